/*
 * Builds one photo page from its arguments: the title, the caption, whether the caption block
 * shows, and an asset path whose image comes from the shared cache or from a BitmapLoadTask. The
 * cache passed to newInstance is held only in a field, so a page that the framework rebuilds falls
 * back to the app-wide BitmapCache. setCaptionsVisible writes its flag back into the arguments, so
 * a view built later reads the current state.
 */
package com.selrevex.cartoon.wallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo screen: the photo, loaded through the BitmapCache, with its title and
 * caption. A long press on the photo opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    private BitmapCache cache;
    /**
     * The caption block of the current view. It is null until onCreateView runs, and
     * setCaptionsVisible checks for that.
     */
    private View captions;

    public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionsVisible, BitmapCache cache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // This field is not in the arguments, so it is lost when the framework recreates the
        // fragment.
        fragment.cache = cache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captions = view.findViewById(R.id.captions);
        captions.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

        // A page that the framework restored with its activity comes without the cache.
        if (cache == null) {
            cache = BitmapCache.getInstance(getActivity());
        }
        String path = args.getString(ARG_PATH);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // Tagging before the load lets BitmapLoadTask check, when its decode finishes, that this
        // view still waits for this path.
        photo.setTag(path);
        BitmapDrawable drawable = cache.loadBitmap(path, new BitmapLoadTask(photo, path));
        // On a cache hit no task was started, so the image is set now and the tag is cleared. On a
        // miss the tag stays until the task's result arrives.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        registerForContextMenu(photo);
        return view;
    }

    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Kept in the arguments, so that a page made again later shows the same state.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        // Before the first onCreateView there is no view, so only the argument changes and the
        // next view built reads it.
        if (captions != null) {
            captions.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (animate) {
                // The visibility changes first. The fade only animates a change that has already
                // been applied.
                captions.startAnimation(AnimationUtils.loadAnimation(getActivity(), visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
        }
    }
}
