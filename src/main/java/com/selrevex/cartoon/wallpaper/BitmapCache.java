package com.selrevex.cartoon.wallpaper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The app's one cache of decoded assets, shared by the galleries and the photo screens. It holds
 * an eighth of the heap, counted in kilobytes.
 */
public class BitmapCache {
    static BitmapCache instance;

    /**
     * Maximum size in kilobytes. For example, a 256 MB heap is 262144 KB, and an eighth of that
     * gives 32768 KB.
     */
    private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String assetPath, BitmapDrawable drawable) {
            // Must use the same unit as the maximum size. A bitmap under 1 KB counts as 0.
            return drawable.getBitmap().getByteCount() / 1024;
        }
    };

    /**
     * The context is not used. Creation is not synchronized.
     */
    public static BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Returns the cached drawable for the asset, or null after starting the task that loads it.
     */
    public BitmapDrawable loadBitmap(String assetPath, BitmapLoadTask task) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null) {
            // Every miss starts a new task. Two misses for one path before the first task finishes
            // decode it twice.
            task.execute();
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        cache.put(assetPath, drawable);
    }
}
