// Stand-in for the DialogPlus library's OnClickListener: a tap on a view of the header or footer.
package com.orhanobut.dialogplus;

import android.view.View;

public interface OnClickListener {
    void onClick(DialogPlus dialog, View view);
}
