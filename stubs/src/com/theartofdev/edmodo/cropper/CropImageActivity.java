// Stand-in for the Android Image Cropper library's CropImageActivity: picks an image, shows it
// with the crop window, and on the crop button writes the crop as a JPEG in the cache directory,
// returning its file Uri. Cancelled picking returns RESULT_CANCELED; a failure returns
// CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the exception.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE_REQUEST_CODE = 200;
    private static final String STATE_IMAGE_URI = "image_uri";

    private CropImageView cropImageView;
    private Button cropButton;
    private Uri imageUri;
    private int requestedWidth;
    private int requestedHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        requestedWidth = intent.getIntExtra(CropImage.EXTRA_REQUESTED_WIDTH, 0);
        requestedHeight = intent.getIntExtra(CropImage.EXTRA_REQUESTED_HEIGHT, 0);

        cropImageView = new CropImageView(this);
        String guidelines = intent.getStringExtra(CropImage.EXTRA_GUIDELINES);
        if (guidelines != null) {
            cropImageView.setGuidelines(CropImageView.Guidelines.valueOf(guidelines));
        }
        // The requested output size also fixes the crop window's aspect ratio here, while in the
        // library the aspect ratio and the requested size are separate options.
        cropImageView.setCropAspectRatio(requestedWidth, requestedHeight);
        cropImageView.setOnImageLoadedListener(error -> {
            if (error != null) {
                finishWithError(error);
            } else {
                cropButton.setEnabled(true);
            }
        });
        // The crop action is a plain button under the image here, while the library puts it in the
        // action bar menu next to rotate and flip items, and this activity has no rotate or flip.
        cropButton = new Button(this);
        CharSequence title = intent.getCharSequenceExtra(CropImage.EXTRA_CROP_BUTTON_TITLE);
        cropButton.setText(title != null ? title : "Crop");
        cropButton.setEnabled(false);
        cropButton.setOnClickListener(v -> crop());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(cropButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        if (savedInstanceState == null) {
            // Only ACTION_GET_CONTENT is offered and no source Uri is read from the intent, while
            // the library's activity takes a source Uri or else opens a chooser that also lists
            // camera apps.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            try {
                startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                finishWithError(e);
            }
        } else {
            // recreated, e.g. after a rotation: the picked image is loaded again
            imageUri = savedInstanceState.getParcelable(STATE_IMAGE_URI);
            if (imageUri != null) {
                cropImageView.setImageUriAsync(imageUri);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_IMAGE_URI, imageUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            cropImageView.setImageUriAsync(imageUri);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void crop() {
        if (!cropImageView.hasImage()) {
            return;
        }
        try {
            Bitmap cropped = cropImageView.getCroppedImage(requestedWidth, requestedHeight);
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        } catch (IOException e) {
            finishWithError(e);
        }
    }

    private void finishWithError(Exception error) {
        // The exception goes straight into an extra, while the library wraps it in a
        // CropImage.ActivityResult that is read with CropImage.getActivityResult.
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, error));
        finish();
    }
}
