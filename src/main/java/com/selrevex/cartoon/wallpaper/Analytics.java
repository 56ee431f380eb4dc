package com.selrevex.cartoon.wallpaper;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not part of this build: each event is written to
 * the log.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    /**
     * A null argument shows in the line as the text null. Nothing is sent anywhere.
     */
    public static void trackEvent(String category, String action, String label) {
        Log.i(TAG, category + ": " + action + ": " + label);
    }

    public static void trackAction(String category, String action) {
        Log.i(TAG, category + ": " + action);
    }
}
