// Stand-in for the RatingDialog library's RatingDialog: a star rating that, at or above the
// threshold, opens the app's store page and, below it, asks for feedback. show() counts sessions
// and shows the dialog only on every session-th call.
package com.codemybrainsout.ratingdialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class RatingDialog extends Dialog {
    private static final String PREFS_NAME = "RatingDialog";
    private static final String SESSION_COUNT_KEY = "session_count";

    private final Builder builder;

    private RatingDialog(final Builder builder) {
        super(builder.context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        // Only a title, the stars and, after a low rating, the feedback field and Submit are
        // shown. The library's dialog also offers Never and Maybe Later buttons that close it
        // without a rating.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText("How was your experience with us?");
        title.setTextSize(18);
        root.addView(title);
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        root.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final EditText feedbackField = new EditText(context);
        feedbackField.setHint("Tell us what we can do better");
        feedbackField.setVisibility(View.GONE);
        root.addView(feedbackField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final Button submitButton = new Button(context);
        submitButton.setText("Submit");
        submitButton.setVisibility(View.GONE);
        root.addView(submitButton);
        setContentView(root);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (rating >= builder.threshold) {
                dismiss();
                openStorePage();
            } else {
                feedbackField.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
            }
        });
        submitButton.setOnClickListener(v -> {
            String feedback = feedbackField.getText().toString().trim();
            if (feedback.isEmpty()) {
                feedbackField.setError("Please write your feedback");
                return;
            }
            dismiss();
            if (builder.formListener != null) {
                builder.formListener.onFormSubmitted(feedback);
            }
        });
    }

    /**
     * Counts this call as a session: the dialog shows when the count, kept in SharedPreferences,
     * reaches the session number, and counting starts again from zero.
     */
    @Override
    public void show() {
        SharedPreferences preferences = builder.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int count = preferences.getInt(SESSION_COUNT_KEY, 0) + 1;
        if (count >= builder.session) {
            preferences.edit().putInt(SESSION_COUNT_KEY, 0).apply();
            super.show();
        } else {
            preferences.edit().putInt(SESSION_COUNT_KEY, count).apply();
        }
    }

    private void openStorePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + builder.context.getPackageName()));
        try {
            builder.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no store app on this device
        }
    }

    public static class Builder {
        private final Context context;
        private float threshold = 1;
        private int session = 1;
        private RatingDialogFormListener formListener;

        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        public Builder(Context context) {
            this.context = context;
        }

        /** Ratings at or above this open the store page; lower ones ask for feedback. */
        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener listener) {
            formListener = listener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
