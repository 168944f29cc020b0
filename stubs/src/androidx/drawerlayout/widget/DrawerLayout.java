// Stand-in for androidx's DrawerLayout: a FrameLayout whose children with a start or end
// layout_gravity are drawers, hidden until opened. An open drawer dims the content behind it, and a
// tap on the content closes it.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    private static final int SCRIM_COLOR = 0x99000000;

    private DrawerListener drawerListener;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the open and close callbacks exist here. androidx's DrawerListener also has
     * onDrawerSlide and onDrawerStateChanged.
     */
    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    public void setDrawerListener(DrawerListener listener) {
        drawerListener = listener;
    }

    public void openDrawer(int gravity) {
        // With no drawer on that side, this does nothing. androidx's openDrawer and closeDrawer
        // throw IllegalArgumentException in that case.
        View drawer = findDrawer(gravity);
        if (drawer != null && drawer.getVisibility() != VISIBLE) {
            // The drawer appears at once, and the listener is told at once. androidx slides it in
            // with an animation by default.
            drawer.setVisibility(VISIBLE);
            if (drawerListener != null) {
                drawerListener.onDrawerOpened(drawer);
            }
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null && drawer.getVisibility() == VISIBLE) {
            drawer.setVisibility(GONE);
            if (drawerListener != null) {
                drawerListener.onDrawerClosed(drawer);
            }
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i))) {
                getChildAt(i).setVisibility(GONE);
            }
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (isDrawer(child)) {
            canvas.drawColor(SCRIM_COLOR);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Only a tap outside an open drawer is caught here. androidx also opens a drawer on an edge
     * swipe and closes one that is dragged back.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View drawer = openDrawerView();
        return drawer != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (ev.getX() < drawer.getLeft() || ev.getX() >= drawer.getRight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View drawer = openDrawerView();
        if (drawer == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            closeDrawer(side(drawer));
        }
        return true;
    }

    private View openDrawerView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && child.getVisibility() == VISIBLE) {
                return child;
            }
        }
        return null;
    }

    private View findDrawer(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i)) && side(getChildAt(i)) == wanted) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean isDrawer(View child) {
        int side = side(child);
        return side == Gravity.LEFT || side == Gravity.RIGHT;
    }

    /** The absolute side (LEFT or RIGHT) a child's layout_gravity puts it on, or other bits if none. */
    private int side(View child) {
        return Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
    }
}
