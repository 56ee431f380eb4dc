package com.selrevex.cartoon.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Test
    public void homeOpensEachGalleryShowingOneLoadedThumbnailPerIndexEntry() {
        Activity home = Screens.launch();
        assertTrue(home instanceof MainActivity);
        ListView list = home.findViewById(R.id.list);
        Class<?>[] galleries = { Gallery129585.class, Gallery129589.class };
        int[] indexArrays = { R.array.Gallery129585_photo_index_files, R.array.Gallery129589_photo_index_files };

        for (int i = 0; i < galleries.length; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            Activity gallery = Screens.next(home);
            assertEquals(galleries[i], gallery.getClass());

            List<ImageView> thumbnails = Screens.all(gallery.findViewById(R.id.recycler), R.id.thumbnail);
            assertEquals(gallery.getResources().getStringArray(indexArrays[i]).length, thumbnails.size());
            for (ImageView thumbnail : thumbnails) {
                assertEquals(160, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
            }
        }
    }
}
