/*
 * Shows the stored debug logs, the previous logs followed by three blank lines and then the
 * current logs from ConfigData, inside a scroll view that is scrolled to the bottom so the newest
 * lines are visible. The text is set only once, when the view is created, and is not refreshed
 * afterwards.
 */
package com.fentatia.kei.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentatia.kei.R;
import com.fentatia.kei.model.ConfigData;

public class DebugFragment extends Fragment {
    ScrollView scrollView;
    TextView logTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_debug, container, false);
        logTextView = layout.findViewById(R.id.logs);
        scrollView = layout.findViewById(R.id.scrollView);
        logTextView.setText(ConfigData.sharedConfigData().getPreviousDebugLogs() + "\n\n\n" + ConfigData.sharedConfigData().getDebugLogs());
                // Posting waits until after layout, when the text's height is known; scrolling
                // earlier would have no content height to scroll to.
                scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
        return layout;
    }
}
