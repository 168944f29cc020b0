// Stand-in for the DialogPlus library's OnItemClickListener: a tap on one of the adapter's items.
package com.orhanobut.dialogplus;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(DialogPlus dialog, Object item, View view, int position);
}
