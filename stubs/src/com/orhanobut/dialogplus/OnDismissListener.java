// Stand-in for the DialogPlus library's OnDismissListener: the dialog has closed.
package com.orhanobut.dialogplus;

public interface OnDismissListener {
    void onDismiss(DialogPlus dialog);
}
