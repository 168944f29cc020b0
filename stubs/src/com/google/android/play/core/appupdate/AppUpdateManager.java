// Stand-in for the Play in-app update API's AppUpdateManager. The Play store is not reached: the
// version code it offers is storeVersionCode (0, none, unless a caller sets one), and an update
// is available when that is newer than the installed version code. The update flow opens the
// app's store page for result.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {

    /**
     * The version code the store offers for this app; 0 when it offers none.
     */
    public static long storeVersionCode = 0;

    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        long installedVersionCode;
        try {
            installedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            installedVersionCode = 0;
        }
        int availability = storeVersionCode > installedVersionCode
                ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
        return Tasks.forResult(new AppUpdateInfo(availability));
    }

    public void startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }
}
