// Stand-in for androidx's ViewPager: shows the adapter's current page at full size, one page at a
// time. A horizontal swipe moves to the next or previous page; page changes are not animated.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {

    private final List<OnPageChangeListener> pageChangeListeners = new ArrayList<>();
    private final int touchSlop;
    private PagerAdapter adapter;
    private int currentItem;
    /** The key object the adapter returned for the page shown, or null when none is. */
    private Object currentPage;
    private float downX;
    private float downY;

    /**
     * This stub never calls onPageScrolled or onPageScrollStateChanged; only onPageSelected is
     * called. androidx calls all three as pages move.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        removePage();
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null) {
            showPage(0);
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * smoothScroll is ignored, and the page always switches at once. androidx animates the switch
     * when it is true.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item != currentItem || currentPage == null) {
            removePage();
            showPage(item);
            for (OnPageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    /**
     * Only the current page is ever instantiated. androidx also keeps one page on each side by
     * default, so neighbouring pages already exist.
     */
    private void showPage(int item) {
        currentItem = item;
        if (item < adapter.getCount()) {
            currentPage = adapter.instantiateItem(this, item);
        }
    }

    private void removePage() {
        if (currentPage != null) {
            adapter.destroyItem(this, currentItem, currentPage);
            currentPage = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        float dx = Math.abs(ev.getX() - downX);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The page stays still during the drag. On release, any horizontal move beyond touch slop
        // changes the page. androidx moves the page with the finger and picks the target from the
        // distance and fling speed.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - downX) > touchSlop) {
            // A swipe to the left shows the next page.
            setCurrentItem(currentItem + (ev.getX() < downX ? 1 : -1), true);
        }
        return true;
    }
}
