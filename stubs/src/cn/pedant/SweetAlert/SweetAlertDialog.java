// Stand-in for the SweetAlert library's SweetAlertDialog: a dialog with a coloured type icon, a
// title, a multi-line content text and a confirm button.
package cn.pedant.SweetAlert;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class SweetAlertDialog extends android.app.Dialog {
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;

    private final int alertType;
    private String titleText;
    private String contentText;
    private String confirmText;
    private OnSweetClickListener confirmClickListener;
    private TextView titleView;
    private TextView contentView;
    private Button confirmButton;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * This dialog opens without animation and has no cancel button. The SweetAlert library scales
     * the dialog in when it is shown and can show a cancel button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sweet_alert_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView icon = findViewById(R.id.type_icon);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // Only these three types get an icon here, drawn as a still character on a coloured
        // circle. Any other value hides the icon. The library animates its success and error icons
        // and also has progress and custom-image types.
        if (alertType == ERROR_TYPE) {
            icon.setText("\u2715");
            circle.setColor(0xFFF27474);
        } else if (alertType == SUCCESS_TYPE) {
            icon.setText("\u2713");
            circle.setColor(0xFFA5DC86);
        } else if (alertType == WARNING_TYPE) {
            icon.setText("!");
            circle.setColor(0xFFF8BB86);
        } else {
            icon.setVisibility(View.GONE);
        }
        icon.setBackground(circle);
        titleView = findViewById(R.id.title_text);
        contentView = findViewById(R.id.content_text);
        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(v -> {
            if (confirmClickListener != null) {
                confirmClickListener.onClick(this);
            } else {
                dismissWithAnimation();
            }
        });
        showTexts();
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        showTexts();
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText = text;
        showTexts();
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        showTexts();
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    /** Fades and shrinks the dialog, then dismisses it, ready to be shown again. */
    public void dismissWithAnimation() {
        final View decor = getWindow().getDecorView();
        decor.animate().alpha(0f).scaleX(0.8f).scaleY(0.8f).setDuration(150).withEndAction(() -> {
            if (isShowing()) {
                try {
                    dismiss();
                } catch (IllegalArgumentException e) {
                    // the window went away with its activity
                }
            }
            decor.setAlpha(1f);
            decor.setScaleX(1f);
            decor.setScaleY(1f);
        });
    }

    // Copies the texts into the views once onCreate has inflated them.
    private void showTexts() {
        if (titleView == null) {
            return;
        }
        titleView.setText(titleText);
        titleView.setVisibility(titleText == null || titleText.isEmpty() ? View.GONE : View.VISIBLE);
        contentView.setText(contentText);
        contentView.setVisibility(contentText == null || contentText.isEmpty() ? View.GONE : View.VISIBLE);
        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }
    }
}
