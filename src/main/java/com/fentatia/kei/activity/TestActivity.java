/*
 * Opens the image cropper with guidelines as soon as it is created, and shows the cropped image in
 * its CropImageView when the cropper returns.
 */
package com.fentatia.kei.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fentatia.kei.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class TestActivity extends AppCompatActivity {

    private CropImageView mCropImageView;
    private Uri mCropImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        mCropImageView = (CropImageView) findViewById(R.id.CropImageView);

        // Launch the crop activity with guidelines shown
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only results from the cropper's request code are handled here; any other result is
        // ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // The image is loaded asynchronously from the result URI, so it may appear shortly
                // after this call.
                mCropImageView.setImageUriAsync(resultUri);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(this, "Cropping failed: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
