package com.selrevex.cartoon.wallpaper;

/**
 * When InterstitialHelperBase runs the caller's action: at once, after the show call, when the
 * ad is shown, or on the first of the shown and closed callbacks.
 */
public class AdType {
    /**
     * Values returned by a helper's getAdType. InterstitialHelper returns RUN_ON_CALLBACK.
     */
    public static final int RUN_IMMEDIATELY = 0;
    public static final int RUN_AFTER_SHOW = 1;
    public static final int RUN_ON_SHOWN = 2;
    public static final int RUN_ON_CALLBACK = 3;
}
