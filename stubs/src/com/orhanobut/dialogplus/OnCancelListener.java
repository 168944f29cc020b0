// Stand-in for the DialogPlus library's OnCancelListener: the dialog was closed by back or by a
// tap outside its content.
package com.orhanobut.dialogplus;

public interface OnCancelListener {
    void onCancel(DialogPlus dialog);
}
