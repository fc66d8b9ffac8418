package com.dortazo.stampcamera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.GeomagneticField;

import com.dortazo.stampcamera.NVApplication;

/**
 * The user's choices, read by every screen. load() and save() keep them in SharedPreferences.
 */
public class AppManager {

    private static final String PREFS = "AppSettings";
    private static AppManager instance;

    /** Index of DisplayingCoordActivity's rows, 0 to 6. */
    public int cordType = 0;
    public boolean isTrueNorth = true;
    public boolean isMetric = true;
    public boolean isCelsius = true;
    /** 0 gives month-first dates, 1 day-first. */
    public int dateFormatType = 0;
    /** 0 gives 24-hour time, 1 12-hour time. */
    public int timeFormatType = 0;
    public boolean showGrid = false;
    public boolean isAdsRemoved = false;
    /** Set when an interstitial has been shown in this process; not saved. */
    public boolean isAdShowed = false;
    /** The field at the current fix, set by MainActivity and read by CompassMagnetic. */
    public GeomagneticField geomagneticField;

    public static AppManager getInstance() {
        if (instance == null)
            instance = new AppManager();
        return instance;
    }

    private SharedPreferences prefs() {
        return NVApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void load() {
        SharedPreferences prefs = prefs();
        cordType = prefs.getInt("cordType", 0);
        isTrueNorth = prefs.getBoolean("isTrueNorth", true);
        isMetric = prefs.getBoolean("isMetric", true);
        isCelsius = prefs.getBoolean("isCelsius", true);
        dateFormatType = prefs.getInt("dateFormatType", 0);
        timeFormatType = prefs.getInt("timeFormatType", 0);
        showGrid = prefs.getBoolean("showGrid", false);
        isAdsRemoved = prefs.getBoolean("isAdsRemoved", false);
    }

    public void save() {
        prefs().edit()
                .putInt("cordType", cordType)
                .putBoolean("isTrueNorth", isTrueNorth)
                .putBoolean("isMetric", isMetric)
                .putBoolean("isCelsius", isCelsius)
                .putInt("dateFormatType", dateFormatType)
                .putInt("timeFormatType", timeFormatType)
                .putBoolean("showGrid", showGrid)
                .putBoolean("isAdsRemoved", isAdsRemoved)
                .apply();
    }
}
