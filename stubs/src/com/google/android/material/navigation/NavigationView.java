// Stand-in for Material's NavigationView: a list with the app:headerLayout view on top and the
// visible items of the app:menu menu below it. A tap on an item goes to the listener, and an item
// the listener accepts becomes the checked one when it is checkable.
package com.google.android.material.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.material.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends FrameLayout {

    private static final int MAX_WIDTH_DP = 280;
    private static final int CHECKED_COLOR = 0x1f000000;

    private final List<View> headers = new ArrayList<>();
    private final Menu menu;
    private final ArrayAdapter<MenuItem> adapter;
    private OnNavigationItemSelectedListener listener;

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        ListView list = new ListView(context);
        list.setDivider(null);
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The framework has no public Menu class; a PopupMenu's menu is one, and its click callback
        // also makes performIdentifierAction on getMenu() reach the listener.
        PopupMenu popupMenu = new PopupMenu(context, this);
        menu = popupMenu.getMenu();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return select(item);
            }
        });

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationView);
        int headerLayout = a.getResourceId(R.styleable.NavigationView_headerLayout, 0);
        int menuResource = a.getResourceId(R.styleable.NavigationView_menu, 0);
        a.recycle();
        if (headerLayout != 0) {
            View header = LayoutInflater.from(context).inflate(headerLayout, list, false);
            headers.add(header);
            list.addHeaderView(header, null, false);
        }
        if (menuResource != 0) {
            popupMenu.inflate(menuResource);
        }

        adapter = new ArrayAdapter<MenuItem>(context, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                MenuItem item = getItem(position);
                view.setText(item.getTitle());
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
                view.setCompoundDrawablePadding(view.getPaddingStart());
                view.setEnabled(isEnabled(position));
                view.setBackgroundColor(item.isChecked() ? CHECKED_COLOR : Color.TRANSPARENT);
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                // A submenu's own item is only the heading of the items listed under it.
                return getItem(position).isEnabled() && !getItem(position).hasSubMenu();
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select((MenuItem) parent.getItemAtPosition(position));
            }
        });
        showVisibleItems();
    }

    public View getHeaderView(int index) {
        // An index with no header throws IndexOutOfBoundsException here. Material's NavigationView
        // returns null for such an index.
        return headers.get(index);
    }

    public Menu getMenu() {
        return menu;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    private boolean select(MenuItem item) {
        boolean selected = listener != null && listener.onNavigationItemSelected(item);
        if (selected && item.isCheckable()) {
            item.setChecked(true);
            adapter.notifyDataSetChanged();
        }
        return selected;
    }

    /** Lists the menu's visible items, those of visible submenus following their heading. */
    private void showVisibleItems() {
        adapter.clear();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                adapter.add(item);
                if (item.hasSubMenu()) {
                    for (int j = 0; j < item.getSubMenu().size(); j++) {
                        if (item.getSubMenu().getItem(j).isVisible()) {
                            adapter.add(item.getSubMenu().getItem(j));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The app may hide menu items at any time; the list catches up each time it is shown.
        if (visibility == VISIBLE && adapter != null) {
            showVisibleItems();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = Math.round(MAX_WIDTH_DP * getResources().getDisplayMetrics().density);
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            int size = MeasureSpec.getSize(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mode == MeasureSpec.AT_MOST ? Math.min(size, maxWidth) : maxWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
