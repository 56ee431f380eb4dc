package com.selrevex.cartoon.wallpaper;

import android.app.Activity;
import android.content.Intent;

/**
 * Platform differences in setting a wallpaper.
 */
public class WallpaperCompat {
    /**
     * Whether platforms too old for the "set as" chooser should still get it; they set the
     * wallpaper directly.
     */
    public static boolean useAttachData() {
        return false;
    }

    /**
     * Whether the system offers its own wallpaper chooser.
     */
    public static boolean hasWallpaperChooser() {
        // Asks whether any activity handles ACTION_SET_WALLPAPER. This needs the application to
        // have been created.
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
    }

    public static void showWallpaperChooser(Activity activity) {
        // Call this only when hasWallpaperChooser is true. Otherwise startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
