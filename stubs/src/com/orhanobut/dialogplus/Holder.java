// Stand-in for the DialogPlus library's Holder: makes the view that shows the adapter's items.
package com.orhanobut.dialogplus;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public interface Holder {
    View getView(Context context, BaseAdapter adapter, AdapterView.OnItemClickListener listener);
}
