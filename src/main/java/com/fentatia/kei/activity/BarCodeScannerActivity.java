/*
 * Drives the camera from the activity lifecycle and the surface callbacks. onResume opens the rear
 * camera and registers this activity for preview frames. The preview starts once both the camera
 * and the surface exist, whichever of the two arrives second. Each frame goes to ZXing's QR
 * reader: the first decode sets the result and finishes, and a camera failure goes through cancel.
 * onPause, success and cancel all release the camera.
 */
package com.fentatia.kei.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fentatia.kei.utils.MVConstants;
import com.fentatia.kei.utils.Utils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the rear camera's preview and decodes each preview frame until a QR code is found. The
 * text goes back under SCAN_RESULT with RESULT_OK; when the camera cannot be used the result is
 * RESULT_CANCELED with a message under ERROR_INFO.
 */
public class BarCodeScannerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "BarCodeScannerActivity";

    private SurfaceHolder surfaceHolder;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume reads it to know whether the
     * preview can start at once.
     */
    private boolean surfaceReady = false;
    private Camera camera;
    /**
     * Read once for each opened camera; onPreviewFrame gives its width and height to the luminance
     * source, so a frame must match this size.
     */
    private Camera.Size previewSize;
    /**
     * One reader serves every frame; onPreviewFrame resets it after each attempt, whether the
     * decode worked or not.
     */
    private final QRCodeReader qrCodeReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // findRearCamera gives -1 on a device with no camera facing back, and the activity then
        // ends with the unavailable-camera error.
        int cameraId = findRearCamera();
        if (cameraId < 0) {
            cancel(MVConstants.ERROR_CAMERA_UNAVAILABLE);
            return;
        }
        try {
            // Camera.open throws a RuntimeException when the camera is in use or cannot be
            // reached; its message goes back under ERROR_INFO.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            cancel("Camera could not be opened: " + e.getMessage());
            return;
        }
        previewSize = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(this);
        // After a pause the surface may still exist, so surfaceCreated does not fire again and the
        // preview has to start here.
        if (surfaceReady) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // When the camera was opened before the surface existed, its preview starts here instead
        // of in onResume.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops, since its display is gone; the camera is kept until onPause
        // releases it.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // preview frames are NV21: the luminance plane comes first
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        try {
            // A frame with no readable QR code makes decode throw a ReaderException, which the
            // catch below swallows; only a successful decode reaches the lines after it.
            Result result = qrCodeReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Utils.logDebug(TAG, "QR code found: " + result.getText());
            Intent intent = new Intent();
            intent.putExtra("SCAN_RESULT", result.getText());
            setResult(RESULT_OK, intent);
            // The camera is released before finish, so no further frame reaches this callback once
            // a result is set.
            releaseCamera();
            finish();
        } catch (ReaderException e) {
            // no QR code in this frame; the next frame is tried
        } finally {
            // The reset clears what the reader kept from this frame, so each frame is decoded on
            // its own.
            qrCodeReader.reset();
        }
    }

    private int findRearCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // The first index facing back wins, so on a device with several rear cameras the lowest
        // index is chosen.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    private void startPreview() {
        try {
            // setPreviewDisplay throws IOException when the surface cannot be used; cancel then
            // ends the activity with that message.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            cancel("Camera preview could not be started: " + e.getMessage());
        }
    }

    /**
     * Common failure exit: logs the message, frees the camera and finishes with RESULT_CANCELED,
     * so the caller sees the reason under ERROR_INFO.
     */
    private void cancel(String error) {
        Utils.logDebug(TAG, error);
        releaseCamera();
        Intent intent = new Intent();
        intent.putExtra("ERROR_INFO", error);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The frame callback is cleared before stop and release, so onPreviewFrame is not
            // handed a released camera. Setting camera to null makes a second call, as from
            // onPause after finish, do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
