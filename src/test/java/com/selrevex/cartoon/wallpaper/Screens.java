package com.selrevex.cartoon.wallpaper;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as a user does: from the launcher's intent, then each screen from the intent the
 * one before it started.
 */
final class Screens {
    private Screens() {
    }

    /**
     * Starts the launcher activity with nothing cached yet, as in a new process; background loads
     * then run as they are started.
     */
    static Activity launch() {
        // The field is static, so a cache filled by an earlier test would outlive it; clearing it
        // makes each launch start empty.
        BitmapCache.instance = null;
        // AsyncTask bodies then run on the calling thread at once, so their results are already
        // posted when idle() runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the screen that the intent names and lets its work settle. */
    static Activity open(Intent intent) {
        try {
            // The intent must name its component, or this throws NullPointerException; a class
            // that is not an Activity makes asSubclass throw ClassCastException.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and being visible before
            // the looper is idled.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen that the activity asked for last. */
    static Activity next(Activity from) {
        // Each call removes the intent from the queue, so the same started screen is never opened
        // twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return open(intent);
    }

    /** From the home, opens the gallery at this position of its list. */
    static Activity gallery(int position) {
        Activity home = launch();
        ListView list = home.findViewById(R.id.list);
        // getChildAt counts only rows that are laid out, so the position must be on screen; it is
        // passed as the row id too.
        list.performItemClick(list.getChildAt(position), position, position);
        return next(home);
    }

    /** The gallery's thumbnails, in grid order. */
    static List<ImageView> thumbnails(Activity gallery) {
        return all(gallery.findViewById(R.id.recycler), R.id.thumbnail);
    }

    /** From the home, opens the gallery at this position, then taps its photo at that index. */
    static Activity photo(int galleryPosition, int photo) {
        Activity gallery = gallery(galleryPosition);
        ((View) thumbnails(gallery).get(photo).getParent()).performClick();
        return next(gallery);
    }

    /** Long-presses the view and picks the context menu's item with this title. */
    static void pick(View view, int title) {
        view.performLongClick();
        idle();
        // The context menu appears as an AlertDialog list, and the latest dialog is taken to be
        // that menu.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String wanted = view.getContext().getString(title);
        for (int i = 0; i < items.getCount(); i++) {
            if (wanted.equals(items.getAdapter().getItem(i).toString())) {
                // Child i stands for item i only while every item is laid out.
                items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + wanted);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every view with this id under the root, in layout order. */
    static <T extends View> List<T> all(View root, int id) {
        List<T> found = new ArrayList<T>();
        collect(root, id, found);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> void collect(View view, int id, List<T> found) {
        // The root itself can match; children are walked depth first, which gives layout order.
        if (view.getId() == id) {
            found.add((T) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }
}
