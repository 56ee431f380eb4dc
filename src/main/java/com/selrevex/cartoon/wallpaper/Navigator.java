package com.selrevex.cartoon.wallpaper;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens screens. Every navigation runs through the interstitial helper, which may show an ad
 * before it opens the screen.
 */
public class Navigator {
    public static void start(final Activity activity, final Intent intent) {
        // Throws NullPointerException if the helper has not been set. The activity is held until
        // the action runs.
        AdLoader.interstitialHelper.showAd(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
