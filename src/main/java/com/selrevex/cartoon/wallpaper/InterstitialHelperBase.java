/*
 * Base class for interstitial ad helpers. Subclasses report the ad type, availability and load
 * state, and showAd holds the caller's action until the point that type names: immediately, right
 * after the call, or on the ad's shown or closed callback. Every run clears the stored action.
 * Static audio fields, updated by the nested receiver, keep the last paused item while a resume is
 * pending.
 */
package com.selrevex.cartoon.wallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    private Runnable pendingAction;

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    boolean enabled = true;
    protected abstract int getAdType();

    protected abstract boolean canShowAd(Activity activity);

    /**
     * With the ad type RUN_ON_CALLBACK and an ad available, the action is held and true is
     * returned, so the caller waits for onAdShown or onAdClosed to run it. With no ad available,
     * the action runs at once and false is returned.
     */
    public final boolean showAd(Runnable action) {
        pendingAction = action;

        if (getAdType() == AdType.RUN_IMMEDIATELY) {
            runPendingAction();
            AdLoader.resetInterstitialState();
        }

        boolean shouldWaitForCallback = isAdAvailable();
        if (!shouldWaitForCallback || getAdType() == AdType.RUN_AFTER_SHOW) {
            runPendingAction();
            AdLoader.resetInterstitialState();
        }

        return shouldWaitForCallback;
    }

    protected abstract void loadAd();

    protected void onAdDismissed() {
    }

    protected abstract boolean isAdAvailable();

    protected abstract boolean isAdLoaded();

    /**
     * Runs the held action for the RUN_ON_SHOWN and RUN_ON_CALLBACK types, so a RUN_ON_CALLBACK
     * action has already run and been cleared by the time onAdClosed fires.
     */
    protected final void onAdShown() {
        if (getAdType() == AdType.RUN_ON_SHOWN || getAdType() == AdType.RUN_ON_CALLBACK) {
            runPendingAction();
        }
        AdLoader.resetInterstitialState();
    }

    /**
     * The interstitial state is reset on close whether or not an action was still pending.
     */
    protected final void onAdClosed() {
        if (getAdType() == AdType.RUN_ON_CALLBACK) {
            runPendingAction();
        }
        AdLoader.resetInterstitialState();
    }

    static Context appContext;
    static AudioServiceReceiver audioReceiver;
    static AudioItem currentAudio;
    static boolean resumePending;
    /**
     * When the action matches and the reported player state is Paused while resumePending is set,
     * stores the carried audio item in currentAudio and clears resumePending, so only the first
     * such pause is kept.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("".equals(action)) {
                    String playerStateName = intent.getStringExtra("");
                    switch (PlayerEvents.PlayerState.valueOf(playerStateName)) {
                        case Paused:
                            if (resumePending) {
                                currentAudio = (AudioItem) intent.getParcelableExtra("");
                                resumePending = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
