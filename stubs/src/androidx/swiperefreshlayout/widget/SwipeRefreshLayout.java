// Stand-in for androidx's SwipeRefreshLayout: a FrameLayout around one scrolling child. Pulling
// down from the top, while the child cannot scroll up, calls the listener and shows a spinner
// until setRefreshing(false).
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

    private static final int PULL_DISTANCE_DP = 64;

    private final int touchSlop;
    private ProgressBar spinner;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (spinner != null) {
            spinner.setVisibility(refreshing ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the child so that it is drawn over it.
        spinner = new ProgressBar(getContext());
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
        addView(spinner, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && isPull(ev, touchSlop);
    }

    /**
     * Nothing moves during the pull. androidx draws a circular spinner that follows the finger
     * down, then springs back if released short of the distance.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                && isPull(ev, PULL_DISTANCE_DP * getResources().getDisplayMetrics().density)) {
            // The spinner is a plain ProgressBar pinned to the top. androidx shows a coloured
            // circular indicator in a circle.
            setRefreshing(true);
            if (listener != null) {
                listener.onRefresh();
            }
        }
        return true;
    }

    private boolean isPull(MotionEvent ev, float distance) {
        return !refreshing && ev.getY() - downY > distance && !getChildAt(0).canScrollVertically(-1);
    }
}
