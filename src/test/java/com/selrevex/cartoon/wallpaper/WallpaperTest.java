/*
 * Tests "set as wallpaper" from a gallery thumbnail's context menu and from a photo screen's
 * options and long-press menus. With the storage permission granted, the photo is copied under a
 * new name into one folder under public Pictures, and a chooser that wraps an ATTACH_DATA content
 * request is started. When no app can take that chooser, the system wallpaper chooser is started
 * if it resolves, and otherwise WallpaperManager sets the photo. The tests also cover the
 * permission request and its rationale, the reuse of an existing MediaStore row, the closing of
 * the asset stream, a copy that cannot be written, and a grant that arrives after the gallery is
 * recreated. Most tests loop over four screens through screen(i) and askToSetWallpaper.
 */
package com.selrevex.cartoon.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * This one permission guards every flow here; grant() gives it to the app, and denyPermissions
     * takes it back.
     */
    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
    }

    /** The app's folder under Pictures, which the copies go into. */
    private static File savedFolder() {
        // The test fails unless Pictures holds exactly one entry, so every copy must go into the
        // same folder.
        File[] folders = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, folders.length);
        return folders[0];
    }

    /** The "set as" request inside the chooser that the screen started last. */
    private static Intent setAsRequest(Activity screen) {
        // This consumes the next started activity, so two checks need two starts.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("content", setAs.getData().getScheme());
        return setAs;
    }

    private static View photoOfPage(Gallery129589_Content screen, int position) {
        // The page's fragment must still be held by the adapter, which keeps only the current page
        // and its neighbours.
        return screen.pagerAdapter.fragmentRefs.get(position).get().getView().findViewById(R.id.photo);
    }

    @Test
    public void setAsWallpaperFromEachMenuCopiesThePhotoUnderANewNameAndOffersTheSetAsChooser() throws Exception {
        grant();
        Activity gallery = Screens.gallery(0);
        // Index 1 of gallery 0 is photo_2.jpg of Gallery129585, and its copy, wallpaper.jpg, must
        // have the asset's exact length.
        Screens.pick((View) Screens.thumbnails(gallery).get(1).getParent(), R.string.photo_context_menu_wallpaper);
        setAsRequest(gallery);
        File folder = savedFolder();
        long photoLength = gallery.getAssets().openFd("Gallery129585/gallery_749434_693820_129585/photo_2.jpg").getLength();
        assertEquals(photoLength, new File(folder, "wallpaper.jpg").length());

        Gallery129589_Content screen = (Gallery129589_Content) Screens.photo(1, 2);
        shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
        setAsRequest(screen);
        // Each later copy in the same folder takes the next number, so wallpaper.jpg, then
        // wallpaper1.jpg, then wallpaper2.jpg, and none is overwritten.
        assertTrue(new File(folder, "wallpaper1.jpg").exists());
        Screens.pick(photoOfPage(screen, 2), R.string.photo_context_menu_wallpaper);
        setAsRequest(screen);
        assertTrue(new File(folder, "wallpaper2.jpg").exists());

        List<String> events = new ArrayList<String>();
        // Only the Analytics tag is read. The entries are matched exactly, so the bare entry must
        // be there as well as the two entries with paths.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            events.add(item.msg);
        }
        assertTrue(events.contains("Photo: Set picture as: Gallery129585/gallery_749434_693820_129585/photo_2.jpg"));
        assertTrue(events.contains("Photo: Set picture as: Gallery129589/gallery_749434_693820_129589/photo_3.jpg"));
        assertTrue(events.contains("Photo: Set picture as"));
    }

    @Test
    public void withoutAnAppForTheSetAsChooserTheSystemChooserElseWallpaperManagerSetsIt() {
        grant();
        // With activity checks on, starting an intent that no activity resolves fails, so the
        // set-as chooser cannot start and the fallback runs.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Gallery129585_Content screen = (Gallery129585_Content) Screens.photo(0, 2);

        shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
        // Nothing was started, yet a system wallpaper bitmap now exists, so WallpaperManager did
        // the work.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNotNull(shadowOf(WallpaperManager.getInstance(screen)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(item -> item.msg.equals("Photo: Set as wallpaper")));
        // The system tells of the change; only a change that this screen made is confirmed, once.
        screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        Screens.idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(screen.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        // This registers an activity whose filter takes ACTION_SET_WALLPAPER in the DEFAULT
        // category; once it resolves, the same menu item starts it in place of WallpaperManager.
        ComponentName chooser = new ComponentName("com.android.wallpaper", "ChooserActivity");
        PackageManager packageManager = screen.getPackageManager();
        shadowOf(packageManager).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(packageManager).addIntentFilterForActivity(chooser, filter);
        shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(screen).getNextStartedActivity().getAction());
    }

    /** Picks "Set as wallpaper" on the screen: the menu on a gallery's first thumbnail, or a photo screen's options menu. */
    private static Activity askToSetWallpaper(Activity screen) {
        // A gallery offers the action in its thumbnail's long-press menu, and a photo screen in
        // its options menu.
        if (screen instanceof Gallery129585 || screen instanceof Gallery129589) {
            Screens.pick((View) Screens.thumbnails(screen).get(0).getParent(), R.string.photo_context_menu_wallpaper);
        } else {
            shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
        }
        return screen;
    }

    @Test
    public void missingPermissionIsAskedForAndOnlyAGrantGoesOn() {
        for (int i = 0; i < 4; i++) {
            // The permission is denied again each round, since the grant near the end of a round
            // would otherwise carry into the next screen.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSION);
            Activity screen = askToSetWallpaper(screen(i));
            // Robolectric records a permission request as a started activity with
            // ACTION_REQUEST_PERMISSIONS.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            assertArrayEquals(new String[] { PERMISSION }, request.requestedPermissions);

            // A denied result and an empty result, as from a cancelled request, must both start
            // nothing.
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
            assertNull(shadowOf(screen).getNextStartedActivity());
            grant();
            // Only a GRANTED result with the permission really held goes on to the set-as chooser.
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
            setAsRequest(screen);
        }
    }

    @Test
    public void rationaleDialogAsksForThePermissionFromItsPositiveButtonOnly() {
        // With a rationale due, the screen shows a dialog first instead of asking straight away.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        Activity gallery = Screens.gallery(1);
        View thumbnail = (View) Screens.thumbnails(gallery).get(0).getParent();

        Screens.pick(thumbnail, R.string.photo_context_menu_wallpaper);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request), shadowOf(rationale).getMessage().toString());
        // The negative button closes the dialog and leaves no permission request behind.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        Screens.pick(thumbnail, R.string.photo_context_menu_wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertArrayEquals(new String[] { PERMISSION }, shadowOf(gallery).getLastRequestedPermission().requestedPermissions);
    }

    /** Opens the gallery (0, 1) or the first photo of a gallery's photo screen (2, 3). */
    private static Activity screen(int i) {
        // For example, i = 3 gives photo(1, 0), the first photo of gallery 1's photo screen.
        return i < 2 ? Screens.gallery(i) : Screens.photo(i - 2, 0);
    }

    @Test
    public void theCopysMediaStoreRowIsReusedAndItsCursorClosed() {
        grant();
        for (int i = 0; i < 4; i++) {
            // A new cursor is made each round, because the app must close the one before. It holds
            // one MediaStore row whose _ID is 7.
            RoboCursor row = new RoboCursor();
            row.setColumnNames(Arrays.asList(MediaStore.Images.Media._ID));
            row.setResults(new Object[][] { { 7 } });
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            Activity screen = askToSetWallpaper(screen(i));
            // The copy's existing row is used, so the set-as URI is the external images URI with 7
            // appended.
            assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7), setAsRequest(screen).getData());
            assertTrue(row.isClosed());
        }
    }

    /** Keeps the stream that the app hands to WallpaperManager. */
    @Implements(WallpaperManager.class)
    public static class KeptStreamWallpaperManager extends ShadowWallpaperManager {
        /**
         * The field is static so the test can read the stream after the app's call; each round
         * resets it to null.
         */
        static InputStream stream;

        @Implementation
        @Override
        protected int setStream(InputStream data, Rect visibleCrop, boolean allowBackup, int which) {
            stream = data;
            // The shadow's own handling stays in place, so only the capture is added.
            return super.setStream(data, visibleCrop, allowBackup, which);
        }
    }

    @Test
    @Config(shadows = KeptStreamWallpaperManager.class)
    public void theAssetStreamHandedToWallpaperManagerIsClosed() {
        grant();
        // This forces the WallpaperManager path on all four screens, as the chooser cannot start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int i = 0; i < 4; i++) {
            KeptStreamWallpaperManager.stream = null;
            askToSetWallpaper(screen(i));
            assertNotNull(KeptStreamWallpaperManager.stream);
            try {
                // A read on a closed stream throws, so a read that succeeds means the app left the
                // stream open.
                KeptStreamWallpaperManager.stream.read();
                throw new AssertionError("the asset stream of screen " + i + " is still open");
            } catch (Exception closed) {
                // read fails once the stream is closed
            }
        }
    }

    @Test
    public void aCopyThatCannotBeWrittenIsToldAndNotOffered() throws Exception {
        grant();
        // This first run creates the app's folder, so savedFolder can find and return it.
        setAsRequest(askToSetWallpaper(Screens.gallery(0)));
        File folder = savedFolder();
        for (File copy : folder.listFiles()) {
            assertTrue(copy.delete());
        }
        // A file where the app's folder goes: no copy can be written into it.
        assertTrue(folder.delete() && folder.createNewFile());
        for (int i = 0; i < 4; i++) {
            Activity screen = askToSetWallpaper(screen(i));
            assertNull(shadowOf(screen).getNextStartedActivity());
            // The toast count keeps growing across rounds, so round i has shown i + 1 failure
            // toasts.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals(screen.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aGrantThatComesAfterTheGalleryIsRecreatedSetsThePhotoThatWasPicked() {
        // Only the two galleries are tested here: i gives gallery position i.
        for (int i = 0; i < 2; i++) {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSION);
            Activity opened = Screens.gallery(i);
            // A second instance is built from the first gallery's class and intent, so that the
            // controller can recreate it.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(opened.getClass(), opened.getIntent()).setup();
            // Index 2 is photo_3.jpg, which the analytics entry below must name.
            Screens.pick((View) Screens.thumbnails(controller.get()).get(2).getParent(), R.string.photo_context_menu_wallpaper);
            ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
            // The permission result goes to the new instance, which must still know which photo
            // was picked before the recreate.
            controller.recreate();
            grant();
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
            setAsRequest(controller.get());
            String picked = "Photo: Set picture as: " + (i == 0 ? "Gallery129585/gallery_749434_693820_129585" : "Gallery129589/gallery_749434_693820_129589") + "/photo_3.jpg";
            assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(item -> item.msg.equals(picked)));
        }
    }
}
