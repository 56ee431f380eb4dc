package com.selrevex.cartoon.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Stand-in for the interstitial ad network, which is not part of this build: it never has an ad,
 * so showAd runs the caller's action at once. On creation it keeps the application context and
 * registers the audio receiver there.
 */
public class InterstitialHelper extends InterstitialHelperBase {

    InterstitialHelper(Context context) {
        // The application context, so the receiver outlives every activity.
        appContext = context.getApplicationContext();
        audioReceiver = new AudioServiceReceiver();
        IntentFilter filter = new IntentFilter("");
        // The export flag exists from API 33. RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(audioReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(audioReceiver, filter);
        }
    }

    @Override
    protected int getAdType() {
        // With no ad, this type still runs the action at once; AdsTest checks that case.
        return AdType.RUN_ON_CALLBACK;
    }

    @Override
    protected boolean canShowAd(Activity activity) {
        // Always false, so showAd never waits for a callback here.
        return false;
    }

    @Override
    protected void loadAd() {
        // No ad network: nothing to load.
    }

    @Override
    protected boolean isAdAvailable() {
        return false;
    }

    @Override
    protected boolean isAdLoaded() {
        return false;
    }
}
