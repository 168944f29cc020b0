// Stand-in for the LovelyDialog library's LovelyTextInputDialog: a dialog with a coloured top
// holding an icon, a title, a message, a text field and a confirm button that checks the input.
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * There is no negative button here, while the library's dialog offers setNegativeButton.
 */
public class LovelyTextInputDialog {
    public interface TextFilter {
        boolean check(String text);
    }

    public interface OnTextInputConfirmListener {
        void onTextInputConfirmed(String text);
    }

    private final Dialog dialog;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final EditText inputField;
    private final TextView errorView;
    private final Button confirmButton;
    private String errorMessage;
    private TextFilter filter;
    private OnTextInputConfirmListener confirmListener;

    public LovelyTextInputDialog(Context context, int themeRes) {
        dialog = new Dialog(context, themeRes);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context themed = dialog.getContext();
        int padding = (int) (16 * themed.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(themed);
        root.setOrientation(LinearLayout.VERTICAL);
        iconView = new ImageView(themed);
        iconView.setPadding(padding, padding, padding, padding);
        iconView.setColorFilter(Color.WHITE);
        iconView.setVisibility(View.GONE);
        root.addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding * 5));

        LinearLayout body = new LinearLayout(themed);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(padding, padding, padding, padding / 2);
        titleView = new TextView(themed);
        titleView.setTextSize(20);
        titleView.setVisibility(View.GONE);
        body.addView(titleView);
        messageView = new TextView(themed);
        messageView.setVisibility(View.GONE);
        body.addView(messageView);
        inputField = new EditText(themed);
        body.addView(inputField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        errorView = new TextView(themed);
        errorView.setTextColor(Color.RED);
        errorView.setVisibility(View.GONE);
        body.addView(errorView);
        confirmButton = new Button(themed);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(v -> confirm());
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        body.addView(confirmButton, buttonParams);
        root.addView(body);
        dialog.setContentView(root);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public LovelyTextInputDialog setTopColorRes(int colorRes) {
        iconView.setBackgroundColor(dialog.getContext().getColor(colorRes));
        iconView.setVisibility(View.VISIBLE);
        return this;
    }

    public LovelyTextInputDialog setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
        iconView.setVisibility(View.VISIBLE);
        return this;
    }

    public LovelyTextInputDialog setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public LovelyTextInputDialog setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public LovelyTextInputDialog setInitialInput(String text) {
        inputField.setText(text);
        inputField.setSelection(inputField.getText().length());
        return this;
    }

    /** Input the filter rejects shows errorMessage and keeps the dialog open. */
    public LovelyTextInputDialog setInputFilter(String errorMessage, TextFilter filter) {
        this.errorMessage = errorMessage;
        this.filter = filter;
        return this;
    }

    public LovelyTextInputDialog setInputType(int inputType) {
        inputField.setInputType(inputType);
        return this;
    }

    public LovelyTextInputDialog setConfirmButton(int textRes, OnTextInputConfirmListener listener) {
        confirmButton.setText(textRes);
        confirmListener = listener;
        return this;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    private void confirm() {
        String text = inputField.getText().toString();
        if (filter != null && !filter.check(text)) {
            errorView.setText(errorMessage);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        dialog.dismiss();
        if (confirmListener != null) {
            confirmListener.onTextInputConfirmed(text);
        }
    }
}
