package com.selrevex.cartoon.wallpaper;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Loads the app's ads. The ad network is not part of this build: its stand-ins never have an ad,
 * so a screen's banner slot stays empty and hidden, and the interstitial helper runs its action
 * at once.
 */
public class AdLoader {
    /** The interstitial helper, created when the app starts. */
    static InterstitialHelperBase interstitialHelper;

    /**
     * Empties and hides the banner slot on every call. A null layout is skipped, and the activity
     * is not used.
     */
    public static void load(Activity activity, LinearLayout layout) {
        if (layout != null) {
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * An interstitial has been used up: the helper loads the next one.
     */
    public static void resetInterstitialState() {
        // A no-op until AndromoApplication has created the helper.
        if (interstitialHelper != null) {
            interstitialHelper.loadAd();
        }
    }
}
