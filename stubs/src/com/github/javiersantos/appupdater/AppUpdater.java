// Stand-in for the AppUpdater library (com.github.javiersantos.appupdater): the store is not
// reached, so start() finds no newer version, shows nothing and only logs.
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.util.Log;

import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

public class AppUpdater {

    private static final String TAG = "AppUpdater";
    private final Context context;
    private UpdateFrom updateFrom = UpdateFrom.GOOGLE_PLAY;
    private Display display = Display.DIALOG;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdater setDisplay(Display display) {
        this.display = display;
        return this;
    }

    public void start() {
        Log.i(TAG, context.getPackageName() + ": no newer version on " + updateFrom + ", no " + display + " shown");
    }
}
