// Stand-in for the clans FloatingActionButton library's FloatingActionMenu: a vertical column
// holding the menu's FloatingActionButtons.
package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FloatingActionMenu extends LinearLayout {
    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
