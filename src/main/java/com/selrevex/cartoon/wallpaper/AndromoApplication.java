package com.selrevex.cartoon.wallpaper;

import android.app.Application;

/**
 * The app. It keeps its instance for code that has no context of its own, and starts the
 * interstitial ads that every navigation runs through.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        // Navigator.start calls the helper without a null check, so it must exist before any
        // screen navigates.
        AdLoader.interstitialHelper = new InterstitialHelper(this);
    }
}
