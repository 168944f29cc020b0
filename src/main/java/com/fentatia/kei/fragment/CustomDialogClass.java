/*
 * Untitled dialog that shows a confirmation message with a tick or cross icon and, when given
 * video HTML, a web view that starts playing it. The constructor keeps the URL string, and
 * onCreate uses it only to choose between the full and the small layout before binding the views.
 * loadHtml reads those views, so it must be called after the dialog has been created, for example
 * after show(). Every click on the OK button dismisses the dialog.
 */
package com.fentatia.kei.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentatia.kei.R;

public class CustomDialogClass extends Dialog implements
        android.view.View.OnClickListener {

    public Activity c;
    public Button yes;
    public WebView webView;
    public ImageView confirmationIcon;
    public TextView confirmationMessage;

    /**
     * Holds the constructor's videoUrl; it is never loaded, only tested for emptiness to pick the
     * layout.
     */
    private String msg3="";

    public CustomDialogClass(Activity a, String videoUrl) {
        super(a);
        this.c = a;
        this.msg3 = videoUrl;
    }

    /**
     * Non-empty HTML is loaded with JavaScript enabled, while null or empty HTML hides the web
     * view. Both layouts must contain views with these IDs, because this runs whichever layout was
     * chosen.
     */
    public void loadHtml(String videoHTML, boolean displayTickOrCross, String msg1) {
        if (videoHTML != null && videoHTML.length() > 0) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs once the page has loaded and calls play() on the first video element,
                    // so playback starts without a tap.
                    webView.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()");
                }
            });
            webView.setWebChromeClient(new WebChromeClient());
            // A fully transparent background lets the dialog's own background show behind the
            // video.
            webView.setBackgroundColor(0x00000000);

            if (videoHTML != null) {
                webView.loadDataWithBaseURL("", videoHTML, "text/html", "UTF-8", "");
            }
        } else {
            webView.setVisibility(View.GONE);
        }

        confirmationMessage.setText(msg1);
        if (displayTickOrCross == true) {
            confirmationIcon.setImageResource(R.drawable.tick);
        } else {
            confirmationIcon.setImageResource(R.drawable.cross);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A non-empty URL selects the layout with room for the video, and null or empty selects
        // the small one.
        if(msg3 != null && msg3.length() > 0) {
            setContentView(R.layout.custom_dialog);
        }
        else{
            setContentView(R.layout.custom_small_layout);
        }

        webView = findViewById(R.id.webView);
        confirmationMessage = findViewById(R.id.confirmationMessage);
        confirmationIcon = findViewById(R.id.confirmationIcon);

        yes = findViewById(R.id.okButton);
        yes.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okButton:
                break;
            default:
                break;
        }
        // The switch has no effect on the outcome: any click that reaches this listener dismisses
        // the dialog.
        dismiss();
    }
}
