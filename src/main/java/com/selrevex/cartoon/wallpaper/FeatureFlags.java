package com.selrevex.cartoon.wallpaper;

/**
 * The build's switches.
 */
public class FeatureFlags {
    /**
     * Wallpaper actions are on in this build.
     */
    public static boolean isWallpaperDisabled() {
        // Returning true would turn the wallpaper actions off.
        return false;
    }
}
