/*
 * Shows a grid of photo thumbnails kept in the app's assets, and lets the user open a photo, share
 * it, or set it as wallpaper from a long-press menu. onCreate sizes square thumbnails from the
 * display width and attaches GridAdapter to the RecyclerView. Each ThumbnailHolder opens a detail
 * screen on tap and builds a context menu whose item id is the adapter position.
 * onContextItemSelected dispatches on the menu group; for wallpaper it asks for storage write
 * permission first and keeps the position in pendingItemId until setAsWallpaper runs.
 * setAsWallpaper either streams the asset into WallpaperManager or copies it to Pictures,
 * registers it with MediaStore and offers an ATTACH_DATA chooser, while wallpaperSetPending is
 * shared with the receiver that shows the success toast.
 */
package com.selrevex.cartoon.wallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery129585 extends AndromoActivity {
    /*
        The parent object describing the photos group within the app.
    */

    private static AndromoActivity.ParentNavHelper sharedHelper = new AndromoActivity.ParentNavHelper();
    private int pendingItemId;      // During a permission request, this holds the id of the item we're handling. It is kept in the saved state, so it outlives a rotation while the permission dialog is presented.

    /**
     * -1 means not resolved yet; onCreate fills it from ThemeColorHelper.resolveWindowColor.
     */
    int customWindowColor = -1;
    /**
     * Only WALLPAPER_SET_REQUEST_CODE is ever stored here, and unlike pendingItemId it is not
     * written to the saved state.
     */
    int permissionRequestCode;      // During a permission request, this will hold the request code (our way of identifying the various calls we issue to Android).

    private int cachedIndex = -1;

    // Wallpaper settings and helpers

    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before this activity writes a wallpaper stream, so that only a change it
     * started produces the success toast in WallpaperChangeReceiver.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Also serves as the permission request code: onContextItemSelected passes it to
     * requestPermissions and onRequestPermissionsResult switches on it.
     */
    public static final int WALLPAPER_SET_REQUEST_CODE = 2;

    // Share settings and helpers

    private boolean shareEnabled = true;
    /**
     * Group id of the share entry in the context menu; the wallpaper entry uses group 1, and
     * onContextItemSelected dispatches on these ids.
     */
    private static final int CONTEXT_MENU_GROUP_SHARING = 3;

    // Layout variables

    private int thumbSize = 0;
    /**
     * Filled in onCreate from the display width, and passed to GridLayoutManager as the span
     * count.
     */
    private int columnCount = 0;
    GridAdapter adapter;

    // RecyclerView Constructs

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * Read once in onCreate to choose the layout manager and whether grid spacing is added.
     */
    private int layoutType = 1; // 0 for linear, 1 for grid

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery129585_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The class names come from a string resource array and are used by the parent activity
        // for up-navigation.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // sharedHelper is static, so every instance of this activity asks the same helper object.
        return sharedHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED, which the system sends after any wallpaper change,
     * including changes made by other apps.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Changes not started by this activity find the flag false and produce no toast.
            if(wallpaperSetPending == false)
                return;

            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            // Cleared after one toast, so later change broadcasts stay silent until the next set.
            wallpaperSetPending = false;
        }
    }

    /**
     * Copies the whole asset behind the descriptor into output, creating or overwriting that file;
     * an IOException is logged and rethrown so the caller can remove a partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor file, File output) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            // Data is moved in 8 KB chunks, so a large asset is never held in memory at once.
            byte[] buff = new byte[8192];

            in = new BufferedInputStream(file.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(output));
            int len = 0;
            // read returns -1 at the end of the stream; only len bytes are written because the
            // last chunk is usually shorter than the buffer.
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // in is closed before out; closing the BufferedOutputStream flushes any bytes still in
            // its buffer to the file.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Picks the first free name in base, trying fileName+extension first and then appending 1, 2,
     * 3 and so on: with wallpaper.jpg and wallpaper1.jpg present, "wallpaper"/".jpg" yields
     * wallpaper2.jpg. The result is returned as a file: URI string.
     */
    private static String buildUniqueFileUri(final String base, final String fileName, final String extension) {
        String fName = fileName + extension;
        File f = new File(base, fName);
        int i = 0;
        while(f.exists()) {
            i++;
            fName = fileName + i + extension;
            f = new File(base, fName);
        }

        return "file://" + base + File.separator + fName;
    }

    /**
     * Copies the asset at position into a folder under the shared Pictures directory and returns
     * the new file's file: URI. It returns null when the position has no photo or the copy fails.
     */
    private Uri saveToPictures(final int position, final boolean asWallpaper) {
        final String photoPath = getPhotoPath(position);

        if (photoPath != "") {
            final Uri src = Uri.parse(photoPath);
            if (src != null) {
                final String srcFileName = src.getLastPathSegment();
                // The extension keeps its dot: a segment "cat.png" gives ".png".
                String extension = srcFileName.substring(srcFileName.lastIndexOf("."));
                String filename = srcFileName;
                // In wallpaper mode the copy is always named "wallpaper" plus the source
                // extension, so repeated sets give wallpaper.png, wallpaper1.png, and so on
                // through buildUniqueFileUri.
                if (asWallpaper) {
                    if (srcFileName != null && !"".equals(srcFileName)) {
                        extension = srcFileName.substring(srcFileName.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        extension = ".jpg";
                        filename = "wallpaper";
                    }
                } else if (srcFileName == null || "".equals(srcFileName)) {
                    extension = ".jpg";
                    filename = "image";
                }

                File dir;
                // From API 8 the public Pictures directory comes from the platform; older builds
                // assemble the same Pictures path by hand, and both branches use the same app
                // folder below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Doraemon Cartoon Wallpaper");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Doraemon Cartoon Wallpaper");
                }
                if (!dir.exists()) {
                    // mkdirs also creates any missing parent directories.
                    dir.mkdirs();
                }

                String outPathStr = dir.getAbsolutePath();
                if (outPathStr != null) {
                    outPathStr = buildUniqueFileUri(outPathStr, filename, extension);
                }
                Uri outPathUri = null;
                File outFile = null;

                if (outPathStr != null) {
                    outPathUri = Uri.parse(outPathStr);
                    if (outPathUri != null) {
                        outFile = new File(outPathUri.getPath());
                    }
                }

                if (outFile != null) {
                    try {
                        // openFd works only on assets stored uncompressed in the APK; for any
                        // other asset it throws an IOException, which is handled below like any
                        // other failed copy.
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), outFile);
                        // Asking the media scanner to index the new file gives it a MediaStore
                        // row, which setAsWallpaper looks up by path.
                        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outPathUri);
                        sendBroadcast(localIntent);
                    } catch (IOException localIOException) {
                        localIOException.printStackTrace();
                        // No Uri for a copy that failed: a partial file is removed.
                        outFile.delete();
                        return null;
                    }
                    // The returned URI is the file: form built by buildUniqueFileUri, not a
                    // content URI.
                    return outPathUri;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing when wallpaper support is off. Before API 9, and only when
     * WallpaperCompat.useAttachData() is false, it writes the asset straight into
     * WallpaperManager. Otherwise it saves a copy to Pictures and offers it to other apps through
     * an ACTION_ATTACH_DATA chooser.
     */
    private void setAsWallpaper(final int position) {
        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperCompat.useAttachData()) {
                // On older devices, set the wallpaper directly from the asset stream
                final String photoPath = getPhotoPath(position);

                if (photoPath != "") {
                    try {
                        // The flag must already be true when the change broadcast reaches
                        // WallpaperChangeReceiver, so it is set before setStream.
                        wallpaperSetPending = true;
                        // try-with-resources closes the asset stream even when setStream throws.
                        try (InputStream is = this.getResources().getAssets().open(photoPath)) {
                            WallpaperManager.getInstance(this).setStream(is);
                        }
                        Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                        Analytics.trackAction("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        // Reset on failure so that a later wallpaper change made elsewhere does
                        // not show a success toast.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    final String photoPath = getPhotoPath(position);

                    if (photoPath != "") {
                        // Passing wallpaperEnabled as asWallpaper names the saved copy "wallpaper"
                        // plus a number. outUri is null when the copy failed.
                        Uri outUri = saveToPictures(position, wallpaperEnabled);
                        if (outUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }

                        final String filename = outUri.getPath();
                        File file = new File(filename);
                        final String absolutePath = file.getAbsolutePath();

                        Uri contentUri = null;

                        // Finds the MediaStore row whose DATA column equals the saved file's
                        // absolute path, selecting only its _ID.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                                              MediaStore.Images.Media.DATA + "=? ",
                                              new String[]{absolutePath}, null);
                        
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            // File isn't in the media database yet, so add it
                            if (file.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, absolutePath);
                                // Inserting a row with only DATA set registers the file; insert
                                // returns the new row's content URI.
                                contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        // The cursor is closed on both the found and not-found paths.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (contentUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags give the chosen app access to the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK is added to the chooser intent before it is started from
                            // this activity.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            Analytics.trackEvent("Photo", "Set picture as", photoPath);
                            Analytics.trackAction("Photo", "Set picture as");

                            try {
                                this.startActivity(chooserIntent);
                            } catch (ActivityNotFoundException ex) {
                                // No activity handles ACTION_ATTACH_DATA; fall back to another way of setting the wallpaper.
                                if (WallpaperCompat.hasWallpaperChooser())
                                {
                                    // When no app accepts ATTACH_DATA, the system wallpaper
                                    // chooser is shown if WallpaperCompat reports one.
                                    WallpaperCompat.showWallpaperChooser(this);
                                }
                                else
                                {
                                    try {
                                        if (photoPath != "") {
                                            // Without a chooser, this falls back to the same
                                            // direct setStream path that older devices use.
                                            wallpaperSetPending = true;
                                            try (InputStream is = this.getResources().getAssets().open(photoPath)) {
                                                WallpaperManager.getInstance(this).setStream(is);
                                            }
                                            Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                                            Analytics.trackAction("Photo", "Set as wallpaper");
                                        }
                                    } catch (IOException ioe) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException npe) {
                                        
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the asset-relative path of the photo at position. position must be a valid index into
     * the photo_files array, and the grid is built from photo_index_files, so the two arrays must
     * have the same order and length. An empty entry yields "".
     */
    private String getPhotoPath(int position) {
        final String[] photos = getResources().getStringArray(R.array.Gallery129585_photo_files);
        if (!"".equals(photos[position])) {
            // Example: an entry "cat.jpg" gives
            // "Gallery129585/gallery_749434_693820_129585/cat.jpg", a path relative to the assets
            // root.
            return "Gallery129585" + "/" + "gallery_749434_693820_129585" + "/" + photos[position];
        } else {
            return "";
        }
    }

    /*
        Activity Life Cycle
    */

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        // onCreateContextMenu sets each menu item's id to the adapter position of the pressed
        // thumbnail.
        int index = item.getItemId();
        // NO_POSITION (-1) means the holder had no bound position when the menu was built, so the
        // superclass handles the item.
        if(index != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                // Group 1 is the "set as wallpaper" entry added in onCreateContextMenu.
                case 1: {
                    if (wallpaperEnabled) {
                        // Remember the request code and item, because the permission result
                        // arrives later in onRequestPermissionsResult. pendingItemId is saved with
                        // the instance state, so it outlives a recreation in between.
                        permissionRequestCode = WALLPAPER_SET_REQUEST_CODE;
                        pendingItemId = index;

                        // Writing the copy to shared Pictures needs WRITE_EXTERNAL_STORAGE; with
                        // it already granted, the wallpaper is set right away.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                String alertMessage = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener alertDialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // permissionRequestCode equals
                                                // WALLPAPER_SET_REQUEST_CODE here, so the result
                                                // arrives in the same case of
                                                // onRequestPermissionsResult as the request made
                                                // without an explanation.
                                                ActivityCompat.requestPermissions(Gallery129585.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                                // The same listener is passed for both buttons, and only
                                // BUTTON_POSITIVE requests the permission.
                                alertBuilder.setMessage(alertMessage)
                                            .setPositiveButton(android.R.string.ok, alertDialogClickListener)
                                            .setNegativeButton(android.R.string.cancel, alertDialogClickListener);
                                alertBuilder.create().show();

                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        WALLPAPER_SET_REQUEST_CODE);

                                // The callback method gets the result of the request.
                            }
                        } else {
                            // Permission has already been granted
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    // The item counts as handled even when wallpaper support is off, so it never
                    // reaches the superclass.
                    handled = true;
                    break;
                }
                case 2: {
                    // Group 2 is consumed with no action; onCreateContextMenu adds only groups 1
                    // and 3.
                    handled = true;
                    break;
                }
                case CONTEXT_MENU_GROUP_SHARING: {
                    Intent shareIntent = null;

                    if (shareEnabled) {

                        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        // index is the adapter position taken from the menu item id.
                        final String photoPath = getPhotoPath(index);

                        if (photoPath != "") {
                            // The asset path is appended to the content provider's authority, so
                            // the receiving app reads the photo through that provider rather than
                            // through a file.
                            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://com.selrevex.cartoon.wallpaper.provider.FileAssetProvider/" + photoPath));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            // No chooser is started for a position with an empty photo entry.
                            shareIntent = null;
                        }
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    handled = true;
                    break;
                }
                default: {
                    // Groups not listed here go to the superclass.
                    handled = super.onContextItemSelected(item);
                    break;
                }
            }
        }
        else
        {
            // The superclass decides whether an item without a position is handled.
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring pendingItemId here lets onRequestPermissionsResult set the correct photo
            // after the activity is recreated while the permission dialog is open.
            pendingItemId = savedInstanceState.getInt("pendingItemId");
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver stays registered for the whole life of the activity, until onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        // customWindowColor starts at -1, so this always runs on first creation.
        if(customWindowColor == -1)
        {
            customWindowColor = ThemeColorHelper.resolveWindowColor(this);
        }

        // Layout helper

        setToolbarTitle(R.string.Gallery129585_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if(recyclerView != null) {

            // COLUMN COUNT + IMAGE SIZE INITIALIZATION

            final WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();

            // The thumbnail starts at a third of the shorter display side. Portrait 1080x1920:
            // min(360, 640) = 360, columnCount = 1080 / 360 = 3, with no remainder.
            thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbSize;
            // A partial column is rounded up. Landscape 1920x1080: thumbSize = 360, 1920 / 360 =
            // 5, and 5 < 5.33, so there are 6 columns.
            if (columnCount < ((double) display.getWidth()/(double) thumbSize)) {
                columnCount++;
            }
            // Recomputed so the columns fill the width exactly: 1920 / 6 = 320 in the landscape
            // example.
            thumbSize = display.getWidth() / columnCount;

            // RECYCLER VIEW INITIALIZATION

            // If we know that changes in content do not change the recycler view layout size...
            recyclerView.setHasFixedSize(true);

            // Pick the layout type. LinearLayout or GridLayout
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // The span count is columnCount, matching the square thumbnails set in
                    // ThumbnailHolder.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // Specify an adapter
            adapter = new GridAdapter(this);

            // The 4.0 spacing decoration is added only to the grid layout.
            if (layoutType == 1)
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));

            recyclerView.setAdapter(adapter);

            // END RECYCLER VIEW INITIALIZATION
        }
        
        final LinearLayout contentAdLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        // contentAdLayout comes from the photo_index_main layout set in setContentView.
        AdLoader.load(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    //Begin Activity Navigation

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only requests made by onContextItemSelected use this code.
            case WALLPAPER_SET_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted
                    setAsWallpaper(pendingItemId);
                }
                break;
            }
            default: {
                // Results for other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here and read back in onCreate, so the position survives a recreation during the
        // permission request.
        outState.putInt("pendingItemId", pendingItemId);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // This layout must contain the views with ids recycler and contentAdLayout, which onCreate
        // looks up.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Feeds the RecyclerView one square thumbnail per entry of the photo_index_files array.
     * Bitmaps come from the shared BitmapCache, and each holder reports taps and long presses back
     * to the activity.
     */
    public final class GridAdapter extends RecyclerView.Adapter {
        private Context context;
        private BitmapCache imageLoader = null;
        int photoIndexArrayId = R.array.Gallery129585_photo_index_files;
        Resources resources = getResources();
        /**
         * The array is read once when the adapter is built, and getItemCount returns its length.
         */
        String[] photoFiles = resources.getStringArray(photoIndexArrayId);

        private final LayoutInflater inflater;

        public GridAdapter(final Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // BitmapCache.getInstance is called with the same context passed to the adapter.
            imageLoader = BitmapCache.getInstance(context);
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder creates only ThumbnailHolder instances, so the cast holds.
            ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;

            if (thumbHolder != null) {
                if (thumbHolder.thumbnail != null) {
                    // Uses the same asset folder prefix as getPhotoPath, but with names from the
                    // photo_index_files array.
                    String file = "Gallery129585" + "/" + "gallery_749434_693820_129585" + "/" + photoFiles[position];
                    BitmapLoadTask loadTask = new BitmapLoadTask(thumbHolder.thumbnail, file);
                    // The view is tagged with the file before loading; the tag stays set whenever
                    // the cache has no drawable ready and loadTask has been handed over.
                    thumbHolder.thumbnail.setTag(file);
                    BitmapDrawable drawable = imageLoader.loadBitmap(file, loadTask);
                    if (drawable != null) {
                        thumbHolder.thumbnail.setImageDrawable(drawable);
                        // When the cache returns a drawable at once, the tag is cleared because
                        // the image is already in place.
                        thumbHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view to its parent itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            ThumbnailHolder th = new ThumbnailHolder(v);
            return th;
        }

        /**
         * Holds one thumbnail view. A tap opens the detail activity for its position, and a long
         * press builds the wallpaper and share menu.
         */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);

                // Without wallpaper or share support, a long press builds no context menu.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Every thumbnail is sized thumbSize by thumbSize, which onCreate computes
                    // before the adapter is created.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition can be NO_POSITION (-1) if the item is no longer bound; that
                // value is passed on unchanged.
                final int itemId = getAdapterPosition();

                Intent intent = null;
                try {
                    // The detail activity class is resolved by name; if it cannot be found, the
                    // click does nothing.
                    Class targetActivityClass = Class.forName("com.selrevex.cartoon.wallpaper." + "Gallery129585" + "_" + "Content");
                    intent = new Intent(Gallery129585.this, targetActivityClass);
                    // CLEAR_TOP means that if the detail activity is already on the back stack,
                    // the activities above it are closed instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", itemId); // Same item via index.
                    Navigator.start(Gallery129585.this, intent);
                } catch (ClassNotFoundException ex) {}

            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is used as each menu item's id, which onContextItemSelected reads
                // back with getItemId.
                final int itemId = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group 1 matches the wallpaper case in onContextItemSelected.
                    menu.add(1, itemId, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(CONTEXT_MENU_GROUP_SHARING, itemId, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
