/*
 * Drives the home, gallery and photo screens through Screens. It checks them against the resource
 * arrays that define each gallery: thumbnail counts and sizes, the column layout, the photo a tap
 * opens, and Up navigation to the home with CLEAR_TOP.
 */
package com.selrevex.cartoon.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Test
    public void homeOpensEachGalleryShowingOneLoadedThumbnailPerIndexEntry() {
        assertTrue(Screens.launch() instanceof MainActivity);
        // Both arrays follow the home list's order, so index i names the same gallery in each.
        Class<?>[] galleries = { Gallery129585.class, Gallery129589.class };
        int[] indexArrays = { R.array.Gallery129585_photo_index_files, R.array.Gallery129589_photo_index_files };

        for (int i = 0; i < galleries.length; i++) {
            Activity gallery = Screens.gallery(i);
            assertEquals(galleries[i], gallery.getClass());
            List<ImageView> thumbnails = Screens.thumbnails(gallery);
            // One thumbnail per entry of the gallery's index array.
            assertEquals(gallery.getResources().getStringArray(indexArrays[i]).length, thumbnails.size());
            for (ImageView thumbnail : thumbnails) {
                // Each thumbnail must already show a BitmapDrawable 160 pixels wide. A thumbnail
                // with no drawable yet fails here.
                assertEquals(160, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
            }
        }
    }

    @Test
    public void thumbnailsFillTheDisplayWidthInColumns() {
        Activity gallery = Screens.gallery(0);
        int width = gallery.getResources().getDisplayMetrics().widthPixels;
        List<ImageView> thumbnails = Screens.thumbnails(gallery);
        // A 320-pixel display holds four columns of 80: three thumbnails stand in one row.
        assertEquals(width / 4, thumbnails.get(0).getLayoutParams().width);
        // Cells 0 and 2 sharing a grandparent puts them in the same row.
        assertEquals(thumbnails.get(0).getParent().getParent(), thumbnails.get(2).getParent().getParent());
    }

    @Test
    public void tapOnThumbnailOpensThatGallerysPhotoScreenAtThatPhoto() {
        // Gallery index 1, photo index 2.
        Gallery129589_Content screen = (Gallery129589_Content) Screens.photo(1, 2);
        assertEquals(2, screen.pager.getCurrentItem());
    }

    @Test
    public void upFromEveryScreenGoesToTheHome() {
        Activity[] screens = { Screens.gallery(0), Screens.photo(0, 1), Screens.gallery(1), Screens.photo(1, 0) };
        for (Activity screen : screens) {
            // True only when the screen handled Up. AndromoActivity handles it only when
            // isParentReachable holds.
            assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
            Intent up = shadowOf(screen).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
            // CLEAR_TOP brings back the existing home instead of stacking a second one above it.
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }
}
