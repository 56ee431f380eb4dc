/*
 * Robolectric tests of the photo screens that act through real touch events and menu clicks. swipe
 * sends a down, two moves and an up across the pager's middle, then idles. page reaches a page's
 * view through the adapter's fragment references. The second test runs AsyncTask work inline, then
 * checks the captions toggle and the current page across recreation.
 */
package com.selrevex.cartoon.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreenTest {
    private static View page(Gallery129585_Content screen, int position) {
        // Looks up the page's fragment by position. This fails if the adapter holds no live
        // fragment for that position.
        return screen.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private static void swipe(View pager, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        // Half the height, so the touch lands inside the pager.
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, toX, y, 0));
        // Idling lets the pager finish settling before the test reads the current item.
        Screens.idle();
    }

    @Test
    public void swipePagesBetweenPhotosEachWithItsPhotoTitleAndCaption() {
        Gallery129585_Content screen = (Gallery129585_Content) Screens.photo(0, 0);
        PhotoViewPager pager = screen.pager;
        String[] titles = screen.getResources().getStringArray(R.array.Gallery129585_photo_titles);
        String[] captions = screen.getResources().getStringArray(R.array.Gallery129585_photo_captions);

        // From 90% to 10% of the width is a leftward drag of 80%, enough to move to the next page.
        swipe(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
        assertEquals(1, pager.getCurrentItem());
        // Settled: the scroll offset equals page 1's left edge, so the pager stopped exactly on
        // that page.
        assertEquals(pager.getScrollX(), page(screen, 1).getLeft());
        swipe(pager, pager.getWidth() * 0.1f, pager.getWidth() * 0.9f);
        assertEquals(0, pager.getCurrentItem());
        // A drag of 5% of the width is too short to change pages, so the pager returns to page 0.
        swipe(pager, pager.getWidth() * 0.5f, pager.getWidth() * 0.45f);
        assertEquals(0, pager.getCurrentItem());

        // Pages 0 and 1 each show their own title and caption and a decoded photo.
        for (int i = 0; i < 2; i++) {
            View page = page(screen, i);
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.title)).getText().toString());
            assertEquals(captions[i], ((TextView) page.findViewById(R.id.caption)).getText().toString());
            assertNotNull(((BitmapDrawable) ((ImageView) page.findViewById(R.id.photo)).getDrawable()).getBitmap());
        }
    }

    @Test
    public void captionsToggleReachesEveryLivePageAndCaptionsAndPageSurviveRecreation() {
        // AsyncTask background work runs on the calling thread instead of an executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Starts at photo 1 of the second gallery, so pages 0, 1 and 2 are live, as the child
        // count of 3 below confirms.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery129589_Content.class).putExtra("index_position", 1);
        ActivityController<Gallery129589_Content> controller = Robolectric.buildActivity(Gallery129589_Content.class, intent).setup();
        Gallery129589_Content screen = controller.get();

        // The captions item must hide the captions on every live page, not only on the current
        // one.
        shadowOf(screen).clickMenuItem(R.id.captions);
        assertEquals(3, screen.pager.getChildCount());
        for (View caption : Screens.<View>all(screen.pager, R.id.captions)) {
            assertEquals(View.GONE, caption.getVisibility());
        }

        // Swiping to page 2 before recreating means the restore must bring back a page other than
        // the intent's 1.
        swipe(screen.pager, screen.pager.getWidth() * 0.9f, screen.pager.getWidth() * 0.1f);
        controller.recreate();
        Screens.idle();
        screen = controller.get();
        // Page 2, not the intent's 1: the pager's saved page wins over the starting position.
        assertEquals(2, screen.pager.getCurrentItem());
        // Captions are still hidden on every page after recreation.
        for (View caption : Screens.<View>all(screen.pager, R.id.captions)) {
            assertEquals(View.GONE, caption.getVisibility());
        }
        // A second click turns the captions back on for every live page.
        shadowOf(screen).clickMenuItem(R.id.captions);
        for (View caption : Screens.<View>all(screen.pager, R.id.captions)) {
            assertEquals(View.VISIBLE, caption.getVisibility());
        }
    }
}
