/*
 * Shows the photos of one gallery as swipeable full-screen pages and lets the user toggle
 * captions, share the current photo or set it as the wallpaper. Photo file names come from a
 * string array, and the asset path for each page is built from that array both here and in the
 * pager adapter. Caption visibility is one activity-wide flag: it is saved in the instance state,
 * handed to each new page fragment, and pushed to live fragments through weak references kept by
 * the adapter. Setting a wallpaper first checks the storage-write permission, may wait for the
 * permission callback, then copies the asset into the public Pictures folder and hands it to a
 * chooser, or writes it straight to the wallpaper manager. A wallpaper-changed receiver stays
 * registered from creation to destruction and shows a success toast only when this activity has a
 * direct write pending.
 */
package com.selrevex.cartoon.wallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Detail activity that hosts the photo pager and also acts as its page-change listener, so it can
 * keep captions in sync while the user swipes.
 */
public class Gallery129585_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Set to 2 just before a permission request; onRequestPermissionsResult matches this value
     * with its literal case 2.
     */
    private int permissionRequestCode;
    /**
     * Read once when the activity is constructed. It gates the context-menu entry, the
     * options-menu item and the whole body of setAsWallpaper.
     */
    private boolean canSetWallpaper = ! FeatureFlags.isWallpaperDisabled();
    private boolean canShare = true;
    /**
     * Starting caption state when no saved state exists. When false, the captions toggle is
     * removed from the options menu.
     */
    private boolean captionsDefault = true;
    int startIndex = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean readIndexFromIntent = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only hears wallpaper changes
     * while the activity exists.
     */
    private final BroadcastReceiver changeReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before a direct WallpaperManager write. It is cleared on an IOException or after
     * the receiver shows the success toast, so unrelated wallpaper changes produce no toast.
     */
    private boolean wallpaperSetPending = false;

    // keep track of captions state
    private boolean captionsVisible = captionsDefault;

    // auxiliary helper to perform caching where appropriate
    private BitmapCache imageCache = null;
    /**
     * Created in onCreate. Its weak fragment map lets the caption toggle reach pages that are
     * still alive.
     */
    PhotoPagerAdapter pagerAdapter;
    /**
     * Custom pager whose pendingState field is reset on every page selection.
     */
    PhotoViewPager pager;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery129585_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps the two unpinned detail styles for their pinned equivalents and returns any other id
     * unchanged. For example, UnpinnedNoImage becomes PinnedNoImage.
     */
    @Override
    protected int getDetailOverridesResId() {
        // switch the unpinned detail styles to their pinned counterparts
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    /**
     * Static, so one helper instance is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentNavHelper helper = new AndromoActivity.ParentNavHelper();

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates the reachability check to the shared helper and passes the "material" style
        // key.
        return helper.isParentReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Super runs first so the layout set by setContentView exists before findViewById is
        // called below.
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery129585_activity_title);

        // The caption flag is restored before the adapter is created, because getItem passes
        // captionsVisible into every fragment it builds.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }

        imageCache = BitmapCache.getInstance(this);

        // pay attention to when the wallpaper changes
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Must stay paired with the unregisterReceiver call in onDestroy, otherwise the
        // registration outlives the activity.
        registerReceiver(changeReceiver, filter);

        // initialize the adapter for pager
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // initialize the pager properly
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages. At a density of 2.0 this gives 32
        // px.
        pager.setPageMargin((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()
        ));
        pager.setAdapter(pagerAdapter);
        // Routes scroll and selection events to this activity, which updates captions on the pages
        // being shown.
        pager.setOnPageChangeListener(this);

        // set the correct gallery element
        if (readIndexFromIntent) {
            // A missing extras bundle or a value of -1 leaves the pager on its default first page.
            // Any other value jumps to that page without animation.
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            int idx = -1;
            if (extras != null) {
              idx = extras.getInt("index_position", -1);
            }
            if (idx != -1) {
                pager.setCurrentItem(idx, false);
            }
        }

        // init content ad
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Every entry gets item id 0, so onContextItemSelected tells them apart only by group id:
        // 1 means wallpaper and 3 means share.
        super.onCreateContextMenu(menu, v, menuInfo);

        // set up the context menu
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The selected index drives both actions. Group 2 is never added here but is still
        // consumed; other groups go to the superclass.
        int currPos = pager.getCurrentItem();
        if (currPos != -1) {
            // perform appropriate actions
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        // May only start a permission request. The wallpaper is set later from the
                        // permission callback, or at once if access is already granted.
                        ensureStoragePermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (canShare) {
                        // A null intent means the current page has no file name, so nothing is
                        // launched.
                        Intent intent = createShareIntent(currPos);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the menu
        MenuInflater inflater = getMenuInflater();
        // The XML menu is inflated first; items are then removed according to the flags, so the
        // XML has to declare both the captions and set_as_wallpaper ids.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // toggle captions menu item appropriately
            if (! captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            // toggle 'Set as Wallpaper' item
            if (! canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // add the share item
        if (canShare) {
            // Share is added in code with the R.id.share id, which onOptionsItemSelected handles,
            // and always shown as a toolbar action.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }

        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // The "CaptionState" key is read back in both onCreate and onRestoreInstanceState,
            // with true as the default.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the shared flag and updates the current page with animation. The loop then
                // updates every other still-referenced fragment without animation, skipping the
                // current index so it is not set twice.
                captionsVisible = ! captionsVisible;
                int currItem = this.pager.getCurrentItem();
                setFragmentCaptions(currItem, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    // The map holds only weak references, so a fragment may have been collected.
                    // Such pages get the current flag from getItem when they are built again.
                    PhotoViewerFragment frag = (PhotoViewerFragment) (ref != null ? ref.get() : null);
                    if (i == currItem) {
                        continue;
                    }
                    if (frag != null) {
                        frag.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                Intent shareIntent = createShareIntent(this.pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            case R.id.set_as_wallpaper:
                // Unlike the context menu path, this does not check canSetWallpaper here, but
                // setAsWallpaper checks it again before doing anything.
                ensureStoragePermission();
                return true;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the flag before super so any fragment state restored by super sees the same
        // value.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    // requests the storage write permission before setting the wallpaper
    private void ensureStoragePermission() {
        // The request code used in ActivityCompat.requestPermissions()
        // and returned in the Activity's onRequestPermissionsResult()
        permissionRequestCode = 2;
        // There are three outcomes. If access is already granted, the wallpaper is set at once. If
        // a rationale should be shown, a dialog asks first and only OK sends the request.
        // Otherwise the request goes out directly, and the result arrives in
        // onRequestPermissionsResult.
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        switch (arg1) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the field value, which was set to 2 before the dialog was
                                // shown.
                                ActivityCompat.requestPermissions(Gallery129585_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode
                                );
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                break;
                        }
                    }
                };
                String msg = getString(R.string.file_save_permission_request);
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode
                );
            }
        } else {
            // Permission is already held, so the current page goes straight to setAsWallpaper.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Case 2 is the code used by ensureStoragePermission. An empty or denied result does
        // nothing and shows no message.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Reads the pager position at callback time, so the page set as wallpaper is
                    // whichever one is current when the user answers.
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode,
                        permissions, grantResults);
        }
    }

    // sync up the captions state
    private void setFragmentCaptions(int index, boolean vis, boolean anim) {
        // The range check is needed because onPageScrolled also passes idx + 1. With 10 photos,
        // dragging on the last page (idx 9) asks for 10, which simply returns.
        if (index < 0 || index >= pagerAdapter.getCount()) {
            return;
        }
        // Going through the adapter's instantiateItem returns the existing fragment or builds one,
        // and in both cases records it in fragmentRefs.
        PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
        if (fragment != null) {
            fragment.setCaptionsVisible(vis, anim);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(changeReceiver);
    }

    // returns the asset path of the photo at the given position, or "" if there is none
    private String getPhotoPath(int pos) {
        // Maps a position to an asset path by prefixing the gallery folder to the array entry, for
        // example "a.jpg" becomes the folder path plus "/a.jpg". An out-of-range position or a
        // blank entry yields "", which callers treat as "no photo".
        Resources res = getResources();
        String[] photos = res.getStringArray(R.array.Gallery129585_photo_files);
        String path = "";
        if (pos >= 0 && pos < photos.length) {
            if (!"".equals(photos[pos])) {
                path = "Gallery129585/gallery_749434_693820_129585/" + photos[pos];
            }
        }
        return path;
    }

    private static String buildUniqueFileUri(String directory, String prefix, String postfix) {
        String fileName = prefix + postfix;
        File file = new File(directory, fileName);
        int index = 0;
        while (file.exists()) {
            fileName = prefix + (++index) + postfix;
            file = new File(directory, fileName);
        }
        // return the file URI
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Streams the asset into the destination in 8 KB chunks and closes both streams in finally.
     * Read, write and close failures are printed and rethrown so the caller can delete the partial
     * file.
     */
    private static void copyStream(final AssetFileDescriptor fd, final File dstFile) throws IOException {
        OutputStream os = null;
        InputStream is = null;
        try {
            byte[] buffer = new byte[1024 * 8];
            is = new BufferedInputStream(fd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(dstFile));
            int nBytesRead;
            while ((nBytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, nBytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Copies the asset into a public Pictures subfolder under a unique name and asks the media
     * scanner to index it. Returns the destination file URI, or null for an empty path or a copy
     * that failed.
     */
    private Uri copyPhotoToPictures(final int pos, final boolean isWallpaper) {
        // The steps run in order: resolve the asset path, derive a name and extension, pick the
        // Pictures subfolder, choose an unused file name, copy the asset, then broadcast a media
        // scan.
        Uri uri = null;
        String path = getPhotoPath(pos);
        if (path != "") {
            uri = Uri.parse(path);
            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                // The extension keeps its dot, so "cat.png" gives ".png". For the wallpaper case
                // the base name is replaced, so the copy becomes wallpaper.png, then
                // wallpaper1.png on the next call.
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaper) {
                    // make it as a wallpaper image
                    if (fileName != null && !"".equals(fileName)) {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else {
                    // default image basename and extension
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }
                // use app pictures folder
                File picturesDir;
                // From API 8 the public Pictures directory is used. Older versions build the same
                // Pictures path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                  picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Doraemon Cartoon Wallpaper");
                } else {
                  picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Doraemon Cartoon Wallpaper");
                }
                // create the directory, if it does not exist
                if (!picturesDir.exists()) {
                    // Creates the folder and any missing parents, so the first copy into a fresh
                    // device location does not fail.
                    picturesDir.mkdirs();
                }
                String fileUriString = picturesDir.getAbsolutePath();
                if (fileUriString != null) {
                    fileUriString = buildUniqueFileUri(fileUriString, fileName, fileExtension);
                }
                // parse the Uri
                if (fileUriString != null) {
                    uri = Uri.parse(fileUriString);
                } else {
                    uri = null;
                }
                // obtain the pictures file
                File pictureFile = null;
                if (uri != null) {
                    pictureFile = new File(uri.getPath());
                }
                // copy file to pictures folder
                if (pictureFile != null) {
                  try {
                      AssetFileDescriptor fd = getResources().getAssets().openFd(path);
                      copyStream(fd, pictureFile);
                      // Asks the media scanner to index the new file so galleries and the
                      // MediaStore lookup in setAsWallpaper can find it.
                      Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
                      sendBroadcast(intent);
                  } catch (IOException e) {
                      e.printStackTrace();
                      // A failed copy removes whatever was written and returns null.
                      // setAsWallpaper turns that null into the failure toast.
                      pictureFile.delete();
                      uri = null;
                  }
                }
            }
        }

        // our URI
        return uri;
    }

    private Intent createShareIntent(int pos) {
        // returned intent
        Intent intent = null;

        // check for share support
        if (canShare) {
            // build the first part of the intent
            if (canShare) {
                // The stream extra is a content URI made of the app's asset-provider authority
                // plus the asset path, so the receiving app reads the file through that provider
                // instead of a file copy. The MIME type is always image/jpeg, whatever the file
                // extension.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String path = getPhotoPath(pos);
                if (path != "") {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.selrevex.cartoon.wallpaper.provider.FileAssetProvider/" + path));
                } else {
                    intent = null;
                }
            }

            // wrap it into a chooser intent
            if (intent != null) {
                String title = getString(R.string.share_using);
                // Wrapping the intent in a chooser makes the system always offer the list of apps
                // instead of using a default handler.
                intent = Intent.createChooser(intent, title);
            }
        }

        // return the result
        return intent;
    }

    // attempts to set the photo at the given position as the wallpaper
    private void setAsWallpaper(int pos) {
        if (canSetWallpaper) {
            // From API 9, or when WallpaperCompat asks for it, the photo is copied out and offered
            // to other apps through ATTACH_DATA. Otherwise the asset is written directly through
            // WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.useAttachData()) {
                if (canSetWallpaper) {
                    String path = getPhotoPath(pos);
                    if (path != "") {
                      // canSetWallpaper is known to be true here, so the copy is named after
                      // "wallpaper" rather than the asset file name.
                      Uri uri = copyPhotoToPictures(pos, canSetWallpaper);
                      if (uri == null) {
                          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                          return;
                      }
                      File file = new File(uri.getPath());
                      String fileUriString = file.getAbsolutePath();
                      Uri myImageUri = null;
                      ContentResolver mCR = getContentResolver();

                      Cursor c = mCR.query(
                              MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                              new String[]{ MediaStore.Images.ImageColumns._ID },
                              MediaStore.Images.ImageColumns.DATA + "=? ",
                              new String[]{ fileUriString },
                              null
                      );

                      if (c != null && c.moveToFirst()) {
                          int id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                          myImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                      } else {
                          // The scan requested after the copy may not have finished yet, so if no
                          // row is found but the file exists, a row is inserted for it directly.
                          if (file.exists()) {
                              ContentValues values = new ContentValues();
                              values.put(MediaStore.Images.ImageColumns.DATA, fileUriString);
                              myImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
                          }
                      }
                      if (c != null) {
                          // The cursor is closed after both branches have used it, whether a row
                          // was found or not.
                          c.close();
                      }
                      if (myImageUri != null) {
                          Intent myImageIntent = new Intent("android.intent.action.ATTACH_DATA");

                          myImageIntent.setDataAndType(myImageUri, "image/*");
                          myImageIntent.putExtra("mimeType", "image/*");
                          // Grants the chosen app read and write access to the MediaStore URI for
                          // this intent.
                          myImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                          String title = getString(R.string.set_as_chooser_title);
                          Intent chooser = Intent.createChooser(myImageIntent, title);

                          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                          Analytics.trackEvent("Photo", "Set picture as", path);
                          Analytics.trackAction("Photo", "Set picture as");
                          try {
                              // If no activity can handle the chooser, the fallback is the system
                              // wallpaper chooser when WallpaperCompat reports one. Otherwise the
                              // asset is written directly, as in the older-version branch.
                              startActivity(chooser);
                          } catch (ActivityNotFoundException exc) {
                              if (WallpaperCompat.hasWallpaperChooser()) {
                                  WallpaperCompat.showWallpaperChooser(this);
                              } else {
                                  try {
                                      if (path != "") {
                                          try {
                                              // Set before the write so that the wallpaper-changed
                                              // broadcast that follows is recognised as ours and
                                              // produces the success toast.
                                              wallpaperSetPending = true;

                                              // The try-with-resources block closes the asset
                                              // stream after setStream, whether or not the write
                                              // succeeds.
                                              try (InputStream photoStream = getResources().getAssets().open(path)) {
                                                  WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                                                  wallpaperManager.setStream(photoStream);
                                              }

                                              Analytics.trackEvent("Photo", "Set as wallpaper", path);
                                              Analytics.trackAction("Photo", "Set as wallpaper");
                                          } catch (IOException e) {
                                              wallpaperSetPending = false;

                                              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                          }
                                      }
                                  } catch (NullPointerException e) {
                                      // ignored
                                  }
                              }
                          }
                      }
                    }
                }
            } else {
                // set the wallpaper directly from the asset
                String path = getPhotoPath(pos);
                // Direct path for the other branch: stream the asset into the wallpaper manager
                // and rely on the receiver for the success message.
                if (path != "") {
                    try {
                        wallpaperSetPending = true;

                        try (InputStream photoStream = getResources().getAssets().open(path)) {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                            wallpaperManager.setStream(photoStream);
                        }

                        Analytics.trackEvent("Photo", "Set as wallpaper", path);
                        Analytics.trackAction("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        // Clears the pending flag on failure so a later, unrelated wallpaper
                        // change does not show a success toast.
                        wallpaperSetPending = false;

                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    @Override
    public void onPageScrolled(int idx, float offset, int offsetPixels) {
        // While dragging, both the page at idx and the one to its right can be on screen, so both
        // get the current caption state without animation.
        setFragmentCaptions(idx, captionsVisible, false);
        setFragmentCaptions(idx + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int idx) {
        // Clears the pager's pendingState on every settle, then re-applies the caption state to
        // the page that was selected.
        pager.pendingState = null;
        setFragmentCaptions(idx, captionsVisible, false);
    }

    /**
     * Builds one PhotoViewerFragment per array entry. It also keeps a position-to-fragment map of
     * weak references so the activity can reach live fragments without keeping them from being
     * collected.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;
            Resources res = getResources();

            if (res != null) {
                // load the resources
                String[] files = res.getStringArray(R.array.Gallery129585_photo_files);
                // The titles and captions arrays are indexed by the same position as files, so
                // each must have an entry for every file.
                String[] titles = res.getStringArray(R.array.Gallery129585_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery129585_photo_captions);

                // build the fragment
                if (files != null && titles != null && captions != null) {
                  // Each new fragment gets the current caption flag and the shared bitmap cache,
                  // so pages built later match the last toggle.
                  fragment = PhotoViewerFragment.newInstance("Gallery129585/gallery_749434_693820_129585/" + files[position], titles[position], captions[position], captionsVisible, imageCache);
                }
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Re-reads the string array on each call. The count always equals the number of
            // entries, including blank ones.
            return getResources().getStringArray(R.array.Gallery129585_photo_files).length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Only the reference is cleared; the map key stays until instantiateItem replaces it
            // for that position.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Any earlier reference for this position is cleared and replaced, so the map always
            // points at the fragment the superclass most recently returned.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) obj;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }
            return obj;
        }
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // notify user that the wallpaper has been set
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
