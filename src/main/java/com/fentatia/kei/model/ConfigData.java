/*
 * Shared, mutable, process-wide state reached through sharedConfigData: the base URL used for
 * requests, the current user, ad banners, location lists, two bitmaps, and the last two debug log
 * entries.
 */
package com.fentatia.kei.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ConfigData {

    public String baseURL;

    public User user;

    public String debugLogs, previousDebugLogs;
    public ArrayList<AdBanner> adBannerUrls = new ArrayList<>();

    public ArrayList<NameId> statesList = new ArrayList<>(), cityList = new ArrayList<>(),
            districtList = new ArrayList<>(), tehsilList = new ArrayList<>();

    public Bitmap imageBackground, imageLogo;

    public String getDebugLogs() {
        return debugLogs;
    }

    public void setDebugLogs(String debugLogs) {
        // Shifting the current entry into previousDebugLogs before overwriting keeps the last two
        // entries, e.g. setting "A" then "B" leaves previous "A" and current "B".
        this.previousDebugLogs = this.debugLogs;
        this.debugLogs = debugLogs;
    }

    public String getPreviousDebugLogs() {
        return previousDebugLogs;
    }

    /**
     * Sets the older entry directly, without the shift that setDebugLogs performs.
     */
    public void setPreviousDebugLogs(String previousDebugLogs) {
        this.previousDebugLogs = previousDebugLogs;
    }

    /**
     * A singleton instance of the Configuration class.
     */
    static ConfigData configData;

    /**
     * Method to fetch a singleton instance of the ConfigData class
     **/
    public static ConfigData sharedConfigData() {

        // The first call creates the instance and later calls return that same object, so every
        // caller reads and writes the same fields.
        if (configData == null)
            configData = new ConfigData();

        return configData;
    }

}
