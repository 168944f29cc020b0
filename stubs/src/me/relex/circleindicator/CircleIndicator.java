// Stand-in for the CircleIndicator library's CircleIndicator: a row of dots, one per page of a
// ViewPager's adapter, with the current page's dot opaque.
package me.relex.circleindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

public class CircleIndicator extends LinearLayout {
    private ViewPager viewPager;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateDots();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The pager may get its adapter, or a new one, after this call: each layout pass of the
        // window recounts the pages.
        getViewTreeObserver().addOnGlobalLayoutListener(this::updateDots);
        updateDots();
    }

    private void updateDots() {
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (getChildCount() != count) {
            removeAllViews();
            int size = (int) (8 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < count; i++) {
                View dot = new View(getContext());
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(Color.WHITE);
                dot.setBackground(circle);
                LayoutParams params = new LayoutParams(size, size);
                params.setMargins(size / 2, 0, size / 2, 0);
                addView(dot, params);
            }
        }
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setAlpha(i == current ? 1f : 0.4f);
        }
    }
}
