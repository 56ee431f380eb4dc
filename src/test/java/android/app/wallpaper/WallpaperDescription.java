/*
 * Placeholder for an SDK 36 class: Robolectric 4.18.1's WallpaperManager shadow names it, and
 * android-all 15 lacks it, so WallpaperManager.getInstance could not load without it.
 */
package android.app.wallpaper;

/**
 * Empty: the class only has to exist so that loading succeeds.
 */
public final class WallpaperDescription {
}
