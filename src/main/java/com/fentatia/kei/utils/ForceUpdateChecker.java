/*
 * Compares Firebase Remote Config's forced-update keys against the installed version name. Callers
 * chain with, then onUpdateNeeded, then check. check reads the values the Remote Config instance
 * currently holds and calls the listener at most once, passing the store URL. The installed
 * version comes from the PackageManager; when the lookup fails an empty string is used instead, so
 * a non-empty remote version then counts as different.
 */
package com.fentatia.kei.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Reads the forced-update keys of the remote config and tells the listener the store URL when an
 * update is required and this app's version name differs from the current version.
 */
public class ForceUpdateChecker {

    public static final String KEY_UPDATE_REQUIRED = "force_update_required";
    public static final String KEY_CURRENT_VERSION = "force_update_current_version";
    public static final String KEY_UPDATE_URL = "force_update_store_url";

    /**
     * Called with the store URL from the remote config only when an update is required and the
     * versions differ.
     */
    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);
    }

    private Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    private ForceUpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * Entry point of the chain; the checker does nothing until check is called.
     */
    public static ForceUpdateChecker with(Context context) {
        return new ForceUpdateChecker(context);
    }

    public ForceUpdateChecker onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
        this.onUpdateNeededListener = onUpdateNeededListener;
        return this;
    }

    public void check() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // getBoolean gives false for a key with no remote or default value, so a missing key means
        // no update is asked for.
        if (remoteConfig.getBoolean(KEY_UPDATE_REQUIRED)) {
            String currentVersion = remoteConfig.getString(KEY_CURRENT_VERSION);
            // TextUtils.equals treats two nulls as equal, and a missing listener skips the call.
            // For example, remote "2.1" against installed "2.0" fires the listener, while "2.0"
            // against "2.0" does not.
            if (!TextUtils.equals(currentVersion, getAppVersion()) && onUpdateNeededListener != null) {
                onUpdateNeededListener.onUpdateNeeded(remoteConfig.getString(KEY_UPDATE_URL));
            }
        }
    }

    private String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.logDebug("ForceUpdateChecker", "version name not found: " + e.getMessage());
            // An empty name makes any non-empty remote version count as different, so a required
            // update is still reported.
            return "";
        }
    }
}
