// Stand-in for the KProgressHUD library's KProgressHUD: a small dimmed dialog with a spinning
// indicator, a label and a details label.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;
    private final SpinView spinView;
    private final TextView labelView;
    private final TextView detailsLabelView;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = (int) (20 * density);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth((int) (100 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(10 * density);
        box.setBackground(background);
        spinView = new SpinView(context);
        box.addView(spinView, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
        labelView = addText(box, 16);
        detailsLabelView = addText(box, 12);
        dialog.setContentView(box);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Until setDimAmount is called, the dialog theme's default dim amount darkens the screen
        // behind. KProgressHUD starts with a dim amount of 0, so by default nothing behind it is
        // darkened.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** SPIN_INDETERMINATE, the only style, is the spinner shown from the start. */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setLabel(String label) {
        setText(labelView, label);
        return this;
    }

    public KProgressHUD setDetailsLabel(String detailsLabel) {
        setText(detailsLabelView, detailsLabel);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    /** Turns per second of the spinner; 1 is one turn a second. */
    public KProgressHUD setAnimationSpeed(int speed) {
        spinView.speed = speed;
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static TextView addText(LinearLayout box, int sizeSp) {
        TextView text = new TextView(box.getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(sizeSp);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, (int) (8 * box.getContext().getResources().getDisplayMetrics().density), 0, 0);
        text.setVisibility(View.GONE);
        box.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    // A three-quarter ring turning at the given speed while it is drawn.
    private static class SpinView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int speed = 1;

        SpinView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float stroke = getWidth() / 10f;
            paint.setStrokeWidth(stroke);
            float angle = (float) ((SystemClock.uptimeMillis() * 0.36 * speed) % 360);
            canvas.drawArc(stroke, stroke, getWidth() - stroke, getHeight() - stroke, angle, 270, false, paint);
            postInvalidateOnAnimation();
        }
    }
}
