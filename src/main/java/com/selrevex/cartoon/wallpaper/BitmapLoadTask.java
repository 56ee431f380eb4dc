package com.selrevex.cartoon.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one asset off the main thread, keeps it in the BitmapCache, and shows it in the view if
 * the view's tag still names that asset: a recycled view waiting for another asset is left alone.
 */
public class BitmapLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String assetPath;

    public BitmapLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        // Runs on a worker thread. The stream is closed by try-with-resources.
        try (InputStream in = imageView.getContext().getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap != null ? new BitmapDrawable(imageView.getResources(), bitmap) : null;
        } catch (IOException e) {
            // A missing asset, or a stream that does not decode, gives null, which onPostExecute
            // ignores.
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null) {
            // Cached even when the view has moved on, so the next request for this path hits.
            BitmapCache.getInstance(imageView.getContext()).put(assetPath, drawable);
            if (assetPath.equals(imageView.getTag())) {
                imageView.setImageDrawable(drawable);
            }
        }
    }
}
