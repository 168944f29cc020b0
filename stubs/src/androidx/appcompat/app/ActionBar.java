// Stand-in for AppCompat's ActionBar: passes each call to the framework action bar that
// AppCompatActivity made from a Toolbar.
package androidx.appcompat.app;

import android.view.View;
import android.view.ViewGroup;

public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void hide() {
        bar.hide();
    }

    public void show() {
        bar.show();
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    /**
     * Shows the view across the bar in place of the title.
     */
    public void setCustomView(View view) {
        bar.setCustomView(view, new android.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM,
                android.app.ActionBar.DISPLAY_SHOW_CUSTOM | android.app.ActionBar.DISPLAY_SHOW_TITLE);
    }
}
