/*
 * Sets up app-wide services once per process: crash reporting, the image loader with memory and
 * disk caching and a placeholder image, FileManager's list of media paths, AppManager's saved
 * settings, mobile ads and the Volley helper. It keeps itself in a static field for getContext. It
 * also follows activity lifecycles to track visibility and to save AppManager on every pause.
 */
package com.dortazo.stampcamera;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.dortazo.stampcamera.utils.AppManager;
import com.dortazo.stampcamera.utils.FileManager;
import com.dortazo.stampcamera.weather.VolleyRequestHelper;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

public class NVApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks{

    /**
     * The action name for local broadcasts that screens send to ask for an ad.
     */
    public static String SHOW_AD = "showAd";
    private static NVApplication instance;

    /**
     * True between an activity's resume and its pause. When switching screens, the old activity
     * pauses before the new one resumes, so the flag is briefly false.
     */
    private static boolean isAnyActivityVisible;

    @Override
    public void onCreate(){
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // Set before the singletons below are initialised, so getContext already returns this
        // application during their setup.
        instance = this;

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_def)
                .showImageForEmptyUri(R.drawable.ic_def)
                .showImageOnFail(R.drawable.ic_def)
                .build();

        // The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes, and the shared options
        // apply the same placeholder while loading, for an empty URI and on failure.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .diskCacheSize(50 * 1024 * 1024)
                .build();

        ImageLoader.getInstance().init(config);

        FileManager.getInstance().initPhotosPaths();

        AppManager.getInstance().load();

        // initialising admob
        MobileAds.initialize(this, getString(R.string.app_id));

        VolleyRequestHelper.initVolley(getApplicationContext());

        registerActivityLifecycleCallbacks(this);
    } // oncreate

    public static Context getContext(){
        return instance;
    }

    @Override
    public void onActivityResumed(Activity a) {
        isAnyActivityVisible = true;
    }

    @Override
    public void onActivityPaused(Activity a) {
        isAnyActivityVisible = false;
        // Saving on every pause persists settings changed in any screen before the app moves to
        // the background.
        AppManager.getInstance().save();
    }

    public static boolean isAnyActivityVisible() {
        return isAnyActivityVisible;
    }

    @Override
    public void onActivityCreated(Activity a, Bundle b) {}

    @Override
    public void onActivityStarted(Activity a) {}

    @Override
    public void onActivityStopped(Activity a) {}

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle b) {}

    @Override
    public void onActivityDestroyed(Activity a) {}
}
