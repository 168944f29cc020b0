// Stand-in for AppCompat's AppCompatActivity: a framework Activity that always has a support
// action bar. The app's theme has no window action bar, so, as AppCompat does with its own decor,
// setContentView puts the layout below a bar of its own: a framework Toolbar set as the activity's
// action bar. setSupportActionBar makes the app's Toolbar the bar instead, and the own bar goes.
package androidx.appcompat.app;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {

    private android.widget.Toolbar bar;
    private FrameLayout content;
    private ActionBar supportActionBar;

    @Override
    public void setContentView(int layoutResID) {
        ensureBar();
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    public ActionBar getSupportActionBar() {
        ensureBar();
        return supportActionBar;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        ensureBar();
        bar.setVisibility(View.GONE);
        setActionBar(toolbar);
        supportActionBar = new ActionBar(getActionBar());
    }

    /**
     * Builds the bar and the content frame under it once; later layouts replace only the content,
     * so a hidden bar stays hidden.
     */
    private void ensureBar() {
        if (bar != null) {
            return;
        }
        bar = new android.widget.Toolbar(this);
        TypedValue primary = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.colorPrimary, primary, true)
                && primary.type >= TypedValue.TYPE_FIRST_COLOR_INT && primary.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            bar.setBackgroundColor(primary.data);
            bar.setTitleTextColor(0xFFFFFFFF);
        }
        content = new FrameLayout(this);
        LinearLayout frame = new LinearLayout(this);
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(frame);
        setActionBar(bar);
        supportActionBar = new ActionBar(getActionBar());
    }
}
