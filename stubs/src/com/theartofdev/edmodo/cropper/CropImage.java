// Stand-in for the Android Image Cropper library's CropImage: starts CropImageActivity with the
// chosen options and reads its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_GUIDELINES = "guidelines";
    static final String EXTRA_CROP_BUTTON_TITLE = "crop_button_title";
    static final String EXTRA_REQUESTED_WIDTH = "requested_width";
    static final String EXTRA_REQUESTED_HEIGHT = "requested_height";
    static final String EXTRA_ERROR = "error";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The result of CropImageActivity, or null when it returned no data (cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult(data.getData(), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {
        private final Bundle options = new Bundle();

        private ActivityBuilder() {
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putString(EXTRA_GUIDELINES, guidelines.name());
            return this;
        }

        /** RECTANGLE, the only shape, is the crop CropImageActivity always makes. */
        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            options.putCharSequence(EXTRA_CROP_BUTTON_TITLE, title);
            return this;
        }

        /** The cropped image is scaled to this size, and the crop window has its aspect ratio. */
        public ActivityBuilder setRequestedSize(int width, int height) {
            options.putInt(EXTRA_REQUESTED_WIDTH, width);
            options.putInt(EXTRA_REQUESTED_HEIGHT, height);
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtras(options);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
