/*
 * Tests that a photo is shared as a content URI from the app's asset provider, from each of three
 * places: a gallery thumbnail's context menu, the photo screen's options menu, and the long-press
 * menu on the photo itself. They also read that URI back through the ContentResolver as another
 * app would, and check the query columns and the bytes against the raw asset. A missing asset is
 * checked too: it gives no size column and fails to open.
 */
package com.selrevex.cartoon.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * A shared URI is this prefix followed by the asset path as it stands; PHOTO, for example,
     * gives the URI that the photo screen checks below.
     */
    private static final String PROVIDER = "content://com.selrevex.cartoon.wallpaper.provider.FileAssetProvider/";
    private static final String PHOTO = "Gallery129589/gallery_749434_693820_129589/photo_2.jpg";

    /**
     * This takes the next started activity from the screen, so each call needs one new start since
     * the last check.
     */
    private static void assertShared(Activity screen, String assetPath) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(PROVIDER + assetPath), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * The try-with-resources closes the stream that was passed in, whatever opened it, once all
     * its bytes are read.
     */
    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void shareFromEachMenuHandsOnThePhotosProviderUri() {
        Activity gallery = Screens.gallery(0);
        // The thumbnail's parent is the view that carries the context menu. Index 2 of gallery 0
        // is photo_3.jpg of Gallery129585, so file names count from 1.
        Screens.pick((View) Screens.thumbnails(gallery).get(2).getParent(), R.string.photo_context_menu_share);
        assertShared(gallery, "Gallery129585/gallery_749434_693820_129585/photo_3.jpg");

        // Gallery position 1, photo index 1 gives photo_2.jpg of Gallery129589, which is PHOTO.
        // The cast lets the test reach the pager's fragments.
        Gallery129589_Content screen = (Gallery129589_Content) Screens.photo(1, 1);
        shadowOf(screen).clickMenuItem(R.id.share);
        assertShared(screen, PHOTO);
        // Page 1 is the page that was opened, so its long-press menu must share the same photo as
        // the options menu did.
        Screens.pick(screen.pagerAdapter.fragmentRefs.get(1).get().getView().findViewById(R.id.photo), R.string.photo_context_menu_share);
        assertShared(screen, PHOTO);
    }

    @Test
    public void anotherAppReadsTheSharedPhotoThroughTheProvider() throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(PROVIDER + PHOTO);
        // The expected bytes come straight from the AssetManager, not through the provider.
        byte[] photo = read(RuntimeEnvironment.getApplication().getAssets().open(PHOTO));

        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The three columns with a null projection are name, size and type; the size must
            // equal the asset's full length.
            assertEquals("photo_2.jpg", cursor.getString(cursor.getColumnIndex("_display_name")));
            assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex("_size")));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        }
        try (AssetFileDescriptor file = resolver.openAssetFileDescriptor(uri, "r")) {
            assertArrayEquals(photo, read(file.createInputStream()));
        }
        try (AssetFileDescriptor file = resolver.openTypedAssetFileDescriptor(uri, "image/*", null)) {
            assertArrayEquals(photo, read(file.createInputStream()));
        }
    }

    @Test
    public void aMissingAssetHasNoSizeAndFailsToOpenWithTheMessage() throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(PROVIDER + "Gallery129589/missing.jpg");

        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            // For a missing asset the size column is left out altogether, yet the row still
            // carries the name taken from the URI's last segment.
            assertEquals(-1, cursor.getColumnIndex("_size"));
            assertTrue(cursor.moveToFirst());
            assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndex("_display_name")));
        }
        try {
            resolver.openAssetFileDescriptor(uri, "r");
            fail("a missing asset opened");
        } catch (FileNotFoundException expected) {
            // The message holds the whole URI, as in "Unable to open " followed by it.
            assertEquals("Unable to open " + uri, expected.getMessage());
        }
    }
}
