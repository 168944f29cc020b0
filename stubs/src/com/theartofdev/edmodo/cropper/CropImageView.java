// Stand-in for the Android Image Cropper library's CropImageView: an ImageView that loads an
// image from a Uri off the main thread and draws the crop window (centred, of the crop aspect
// ratio) over it, with rule-of-thirds guidelines when they are on.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The crop window here is fixed and centred, so the user cannot drag or resize it by touch as the
 * library's view allows.
 */
public class CropImageView extends ImageView {
    /**
     * Only ON exists, while the library also has OFF and ON_TOUCH and defaults to ON_TOUCH, and a
     * stub view with no guidelines set draws none.
     */
    public enum Guidelines {
        ON
    }

    /**
     * Only RECTANGLE exists, while the library also has OVAL.
     */
    public enum CropShape {
        RECTANGLE
    }

    interface OnImageLoadedListener {
        void onImageLoaded(Exception error);
    }

    // Larger images are decoded at a power-of-two fraction of their size.
    private static final int MAX_DECODE_SIZE = 2048;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Guidelines guidelines;
    private int aspectX;
    private int aspectY;
    private Bitmap bitmap;
    private OnImageLoadedListener loadedListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUriAsync(final Uri uri) {
        final Context context = getContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // An earlier load that is still running is not cancelled, so whichever load posts last
        // sets the image, while the library cancels the earlier task.
        new Thread(() -> {
            Bitmap decoded = null;
            Exception error = null;
            try {
                decoded = decode(context, uri);
            } catch (IOException | RuntimeException e) {
                Log.e("CropImageView", "Failed to load " + uri, e);
                error = e;
            }
            final Bitmap result = decoded;
            final Exception failure = error;
            mainHandler.post(() -> {
                if (result != null) {
                    bitmap = result;
                    setImageBitmap(result);
                }
                if (loadedListener != null) {
                    loadedListener.onImageLoaded(failure);
                }
            });
        }).start();
    }

    void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** Gives the crop window this aspect ratio; 0 for either keeps the whole image. */
    void setCropAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        invalidate();
    }

    void setOnImageLoadedListener(OnImageLoadedListener listener) {
        loadedListener = listener;
    }

    /** The crop window's part of the image, scaled to width by height (its own size if 0). */
    Bitmap getCroppedImage(int width, int height) {
        // With no image loaded this throws a NullPointerException in getCropRect, while the
        // library returns null.
        Rect crop = getCropRect();
        Bitmap cropped = Bitmap.createBitmap(width > 0 ? width : crop.width(), height > 0 ? height : crop.height(),
                Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(bitmap, crop, new Rect(0, 0, cropped.getWidth(), cropped.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return cropped;
    }

    boolean hasImage() {
        return bitmap != null;
    }

    // The largest centred rectangle of the image with the crop aspect ratio.
    private Rect getCropRect() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (aspectX <= 0 || aspectY <= 0) {
            return new Rect(0, 0, width, height);
        }
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getDrawable() == null) {
            return;
        }
        // bitmap pixels -> drawable units -> view pixels
        RectF window = new RectF(getCropRect());
        float scale = (float) getDrawable().getIntrinsicWidth() / bitmap.getWidth();
        window.set(window.left * scale, window.top * scale, window.right * scale, window.bottom * scale);
        getImageMatrix().mapRect(window);
        window.offset(getPaddingLeft(), getPaddingTop());

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88000000);
        canvas.drawRect(0, 0, getWidth(), window.top, paint);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, window.top, window.left, window.bottom, paint);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, paint);

        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(window, paint);
        if (guidelines == Guidelines.ON) {
            paint.setStrokeWidth(density);
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3;
                float y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, paint);
                canvas.drawLine(window.left, y, window.right, y, paint);
            }
        }
    }

    private static Bitmap decode(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // No EXIF orientation is applied, while the library rotates the decoded image by it.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("Not an image: " + uri);
            }
            return bitmap;
        }
    }
}
