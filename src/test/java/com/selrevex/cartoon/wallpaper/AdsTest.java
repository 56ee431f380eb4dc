/*
 * Robolectric tests of the ad paths. They cover the banner slot on a gallery, navigation held
 * until an interstitial callback, the moment showAd runs its action for each AdType, and how the
 * audio receiver handles a Paused broadcast. FakeAd replaces AdLoader.interstitialHelper, a static
 * that Navigator reads on every navigation, so the FakeAd installed decides navigation for the
 * rest of that test.
 */
package com.selrevex.cartoon.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /** Stands for the ad network with an ad, or without one. */
    private static final class FakeAd extends InterstitialHelperBase {
        /**
         * adType picks the AdType rule under test. hasAd answers canShowAd, isAdAvailable and
         * isAdLoaded alike, so the helper sees either a ready ad or none.
         */
        private final int adType;
        private final boolean hasAd;

        FakeAd(int adType, boolean hasAd) {
            this.adType = adType;
            this.hasAd = hasAd;
        }

        @Override
        protected int getAdType() {
            return adType;
        }

        @Override
        protected boolean canShowAd(Activity activity) {
            return hasAd;
        }

        @Override
        protected void loadAd() {
        }

        @Override
        protected boolean isAdAvailable() {
            return hasAd;
        }

        @Override
        protected boolean isAdLoaded() {
            return hasAd;
        }
    }

    @Test
    public void navigationRunsThroughTheInterstitialHelperAndTheAdSlotStaysEmptyAndHidden() {
        Activity gallery = Screens.gallery(0);
        LinearLayout slot = gallery.findViewById(R.id.contentAdLayout);
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(0, slot.getChildCount());

        // With an ad and RUN_ON_CALLBACK, the tap must wait: no activity may start until a
        // callback arrives.
        FakeAd ad = new FakeAd(AdType.RUN_ON_CALLBACK, true);
        AdLoader.interstitialHelper = ad;
        ((View) Screens.thumbnails(gallery).get(0).getParent()).performClick();
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // Closing the ad releases the held navigation, which goes to the first gallery's photo
        // screen.
        ad.onAdClosed();
        assertEquals(Gallery129585_Content.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showAdRunsTheActionOnceWhenItsAdTypeSays() {
        // Per ad type, with and without an ad: runs after showAd, then after the first and the
        // second callback, for shown-then-closed and for closed-then-shown.
        int[][] cases = {
                { AdType.RUN_IMMEDIATELY, 0, 1, 1, 1, 1, 1 }, { AdType.RUN_IMMEDIATELY, 1, 1, 1, 1, 1, 1 },
                { AdType.RUN_AFTER_SHOW, 0, 1, 1, 1, 1, 1 }, { AdType.RUN_AFTER_SHOW, 1, 1, 1, 1, 1, 1 },
                { AdType.RUN_ON_SHOWN, 0, 1, 1, 1, 1, 1 }, { AdType.RUN_ON_SHOWN, 1, 0, 1, 1, 0, 1 },
                { AdType.RUN_ON_CALLBACK, 0, 1, 1, 1, 1, 1 }, { AdType.RUN_ON_CALLBACK, 1, 0, 1, 1, 1, 1 } };
        // Each row is type, hasAd, runs after showAd, runs after shown then closed, and runs after
        // closed then shown. For example, RUN_ON_SHOWN with an ad expects 0, 1, 1, 0, 1: only
        // onAdShown triggers the action. Every final count is 1, so no case may run the action
        // twice.
        for (int[] c : cases) {
            for (int closedFirst = 0; closedFirst < 2; closedFirst++) {
                FakeAd ad = new FakeAd(c[0], c[1] == 1);
                // A one-element array, so the lambda can count its runs.
                int[] runs = new int[1];
                // showAd is expected to report true exactly when the fake has an ad.
                assertEquals(c[1] == 1, ad.showAd(() -> runs[0]++));
                String label = "type " + c[0] + " ad " + c[1] + " closedFirst " + closedFirst;
                assertEquals(label, c[2], runs[0]);
                if (closedFirst == 0) {
                    ad.onAdShown();
                    assertEquals(label, c[3], runs[0]);
                    ad.onAdClosed();
                    assertEquals(label, c[4], runs[0]);
                } else {
                    ad.onAdClosed();
                    assertEquals(label, c[5], runs[0]);
                    ad.onAdShown();
                    assertEquals(label, c[6], runs[0]);
                }
            }
        }
    }

    @Test
    public void pausedBroadcastCapturesTheItemOnlyWhileResumeIsPendingAndOnlyOnce() {
        Context app = RuntimeEnvironment.getApplication();
        AudioItem playing = new AudioItem();
        InterstitialHelperBase.currentAudio = playing;
        InterstitialHelperBase.resumePending = true;
        // The broadcast carries the Paused player state under the action and key that the receiver
        // registered for.
        app.sendBroadcast(new Intent("").putExtra("", "Paused"));
        // Delivery is queued, and idling runs the receiver.
        Screens.idle();
        // With a resume pending, the receiver clears both the flag and the held item.
        assertFalse(InterstitialHelperBase.resumePending);
        assertNull(InterstitialHelperBase.currentAudio);

        // resumePending is now false, so a second Paused broadcast must leave the item in place.
        InterstitialHelperBase.currentAudio = playing;
        app.sendBroadcast(new Intent("").putExtra("", "Paused"));
        Screens.idle();
        assertSame(playing, InterstitialHelperBase.currentAudio);
    }
}
