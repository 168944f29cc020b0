package com.fentatia.kei.utils;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Starts the Play in-app update for the given mode when the store has an update that the mode
 * allows. The result comes back to the activity's onActivityResult with
 * UpdateManagerConstant.REQUEST_CODE.
 */
public class UpdateManager {

    private Activity activity;
    private AppUpdateManager appUpdateManager;
    // UpdateManagerConstant's modes are the Play API's update types: 0 flexible, 1 immediate
    private int mode = UpdateManagerConstant.FLEXIBLE;

    private UpdateManager(Activity activity) {
        this.activity = activity;
        appUpdateManager = AppUpdateManagerFactory.create(activity);
    }

    public static UpdateManager Builder(Activity activity) {
        return new UpdateManager(activity);
    }

    public UpdateManager mode(int mode) {
        this.mode = mode;
        return this;
    }

    public void start() {
        appUpdateManager.getAppUpdateInfo().addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
            @Override
            public void onComplete(@NonNull Task<AppUpdateInfo> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                AppUpdateInfo appUpdateInfo = task.getResult();
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(mode)) {
                    Utils.logDebug("UpdateManager", "update available, starting the update flow");
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, mode, activity, UpdateManagerConstant.REQUEST_CODE);
                }
            }
        });
    }
}
