/*
 * Shows the gallery's bundled images in a swipeable pager, one PhotoViewerFragment per entry of
 * the photo-files string array, and lets the user toggle captions, share an image, or set it as
 * wallpaper. The caption setting lives in captionsVisible: it is saved and restored with the
 * instance state, passed to each new fragment, and pushed to live fragments through the adapter's
 * weak references. Setting a wallpaper first checks storage permission, then copies the asset to a
 * public Pictures subfolder, finds or inserts its MediaStore row and offers the resulting content
 * URI through an ACTION_ATTACH_DATA chooser. When no chooser target exists, it falls back to a
 * wallpaper chooser or to writing the asset straight through WallpaperManager. In the direct case
 * the wallpaperSetPending flag tells the wallpaper-changed receiver to show a success toast.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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

public class Gallery129589_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Bundle key for captionsVisible, read in both onCreate and onRestoreInstanceState.
     */
    private static final String KEY_CAPTION_STATE = "CaptionState";
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to resume the
     * wallpaper step.
     */
    private final static int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    private final static boolean CAPTIONS_DEFAULT = true;
    /**
     * When true, onCreate opens the pager on the page given by the launching intent's
     * "index_position" extra.
     */
    private final static boolean RESTORE_INITIAL_INDEX = true;
    
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens only while the activity
     * exists.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
    /**
     * Set true just before a direct WallpaperManager.setStream and cleared on IOException or when
     * the receiver reacts. This limits the success toast to wallpaper changes this activity
     * started.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Read once at construction; it gates the menu items, the context menu entry and
     * applyPhotoAsWallpaper.
     */
    private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    private boolean captionsVisible = CAPTIONS_DEFAULT;
    /**
     * One shared cache handed to every fragment the adapter creates.
     */
    private BitmapCache imageCache = null;

    private Uri exportPhotoFile(int position, boolean forWallpaper) {
        Uri newPhotoFileUri = null;

        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String filePart = assetUri.getLastPathSegment();
                // The suffix keeps its dot: "cat.png" gives ".png".
                String fileSuffix = filePart.substring(filePart.lastIndexOf("."));
                if (forWallpaper) {
                    if (filePart == null || "".equals(filePart)) {
                        filePart = "wallpaper";
                        fileSuffix = ".jpg";
                    } else {
                        fileSuffix = filePart.substring(filePart.lastIndexOf("."));
                        filePart = "wallpaper";
                    }
                } else {
                    if (filePart == null || "".equals(filePart)) {
                        filePart = "image";
                        fileSuffix = ".jpg";
                    }
                }

                File folder;
                // FROYO and later use the public Pictures directory API; older builds assemble the
                // same Pictures path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Doraemon Cartoon Wallpaper");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Doraemon Cartoon Wallpaper");
                }
                // Created on the first export; later exports reuse the folder and only need a free
                // file name inside it.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                String fileUrl = folder.getAbsolutePath();
                if (fileUrl != null) {
                    fileUrl = uniqueFileUrl(fileUrl, filePart, fileSuffix);
                }
                if (fileUrl != null) {
                    newPhotoFileUri = Uri.parse(fileUrl);

                    File photoFile = null;
                    if (newPhotoFileUri != null) {
                        photoFile = new File(newPhotoFileUri.getPath());
                    }
                    if (photoFile != null) {
                        try {
                            final AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                            copyAssetToFile(afd, photoFile);
                            // Asks the media scanner to index the new file so gallery apps can see
                            // it.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newPhotoFileUri));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The partly written file is removed and null is returned, so callers
                            // treat the export as failed.
                            photoFile.delete();
                            newPhotoFileUri = null;
                        }
                    }
                }
            }
        }

        return newPhotoFileUri;
    }
    private static String uniqueFileUrl(String photoFolder, String photoFileName, String photoFileSuffix) {
        int index = 0;
        String fileName;
        File file;
        String url;

        fileName = photoFileName + photoFileSuffix;
        file = new File(photoFolder, fileName);
        while (file.exists()) {
            ++index;
            fileName = photoFileName + (index) + photoFileSuffix;
            file = new File(photoFolder, fileName);
        }
        url = "file://" + photoFolder + File.separator + fileName;
        return url;
    }

    /**
     * Kept in a field so the dialog listener, which runs later, requests permission with the same
     * code.
     */
    private int permissionRequestCode;
    /**
     * If write permission is already granted, the current page is applied as wallpaper at once.
     * Otherwise permission is requested and the wallpaper step continues in
     * onRequestPermissionsResult. When the system asks for a rationale, a dialog explains the need
     * first and only its OK button leads to the request; Cancel ends the flow.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // One listener serves both buttons, so only BUTTON_POSITIVE issues the
                        // request.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                        Gallery129589_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).create().show();
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        } else {
            applyPhotoAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    int selectedIndex = -1;
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Refreshes the current and next page during a scroll so the page sliding into view
        // matches captionsVisible. position + 1 past the last page is ignored by the range check
        // in refreshPhotoFragment.
        refreshPhotoFragment(position, captionsVisible, false);
        refreshPhotoFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // A page that has settled clears the pager's pendingState and receives the current caption
        // setting.
        pager.pendingState = null;
        refreshPhotoFragment(position, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery129589_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps the two unpinned detail styles for their pinned counterparts; any other style from
        // super passes through unchanged.
        int styleId = super.getDetailOverridesResId();
        if (styleId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            styleId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (styleId == R.style.DetailOverrides_UnpinnedNoImage) {
            styleId = R.style.DetailOverrides_PinnedNoImage;
        }
        return styleId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Static, so every instance of this activity shares one helper.
     */
    private static AndromoActivity.ParentNavHelper themeHelper = new AndromoActivity.ParentNavHelper();
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // A position of -1 passes the item to super.
        int position = pager.getCurrentItem();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        // Group ids match the ones added in onCreateContextMenu: 1 sets the wallpaper and 3
        // shares. Group 2 is consumed with no action.
        switch (item.getGroupId()) {
            case 1:
                if (canSetWallpaper) {
                    ensureStoragePermission();
                }
                break;
            case 2:
                break;
            case 3:
                if (canShare) {
                    Intent shareIntent = createShareIntent(position);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery129589_activity_title);
        // A saved bundle wins over the default, so the caption state survives rotation.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean(KEY_CAPTION_STATE, CAPTIONS_DEFAULT);
        } else {
            captionsVisible = CAPTIONS_DEFAULT;
        }
        // Obtained before the adapter is set, because getItem passes this cache to each fragment.
        imageCache = BitmapCache.getInstance(this);

        // Registered before any wallpaper can be set, so the broadcast that follows a direct
        // setStream reaches the receiver.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16dp page gap to pixels for the current screen; at density 2.0 this gives
        // 32px.
        int margin = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setPageMargin(margin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        // Without a usable "index_position" extra the pager stays on page 0. The jump does not
        // animate.
        if (RESTORE_INITIAL_INDEX) {
            int position = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }
            if (position != -1) {
                pager.setCurrentItem(position, false);
            }
        }

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adContainer);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids 1 and 3 are read back in onContextItemSelected to pick the action.
        if (canSetWallpaper) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // CAPTIONS_DEFAULT is a true constant, so the captions item is always kept.
            if (!CAPTIONS_DEFAULT) {
                menu.removeItem(R.id.captions);
            }
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (canShare) {
            // The share item is added in code rather than from the menu resource, and it always
            // shows as an action-bar icon.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = false;
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page is updated with menuUpdating true and the other live pages with
                // false. Fragments whose weak references were cleared are skipped. Pages created
                // later get the new value from getItem.
                captionsVisible = !captionsVisible;
                int pagerIndex = pager.getCurrentItem();
                refreshPhotoFragment(pagerIndex, captionsVisible, true);
                for (int index = 0; index < pagerAdapter.getCount(); ++index) {
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(index);
                    Fragment fragment = null;
                    if (fragmentRef != null) {
                        fragment = fragmentRef.get();
                    }
                    if (index != pagerIndex && fragment != null) {
                        ((PhotoViewerFragment) fragment).setCaptionsVisible(captionsVisible, false);
                    }
                }
                status = true;
                break;
            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                status = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                status = true;
                break;
            default:
                status = super.onOptionsItemSelected(item);
                break;
        }
        return status;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Empty result arrays, as when the request is interrupted, are treated like a denial, and
     * nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyPhotoAsWallpaper(pager.getCurrentItem());
                } 
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Same key and default as onCreate, applied before super restores the view hierarchy.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean(KEY_CAPTION_STATE, CAPTIONS_DEFAULT);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Written after super so it sits beside the framework's own saved state under
            // KEY_CAPTION_STATE.
            outState.putBoolean(KEY_CAPTION_STATE, captionsVisible);
        }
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
        setContentView(R.layout.photo_main);
    }

    Gallery129589_Content.PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    private boolean canShare = true;

    /**
     * Streams the asset into the file in 8 KB chunks and closes both streams in finally. Each
     * IOException is logged and rethrown, so exportPhotoFile can delete the file and return null.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];
            int length;
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            throw exception;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
                throw exception;
            }
        }
    }
    /**
     * Builds an ACTION_SEND intent whose stream is a content URI made of the provider authority
     * followed by the asset path, then wraps it in a chooser. It returns null when the position
     * has no asset, so callers skip startActivity.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;

        if (canShare) {
            if (canShare) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    // Sharing hands out this content URI, so nothing is exported to storage for a
                    // share.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.selrevex.cartoon.wallpaper.provider.FileAssetProvider/" + assetPath));
                } else {
                    shareIntent = null;
                }
            }
        }
        if (shareIntent != null) {
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return shareIntent;
    }

    /**
     * Maps a pager position to an asset path under the gallery folder prefix. An out-of-range
     * position or a blank array entry gives an empty string, which every caller checks before
     * using the path.
     */
    private String getPhotoAssetPath(int position) {
        String result = "";
        String[] files = getResources().getStringArray(R.array.Gallery129589_photo_files);
        if (position >= 0 && position < files.length && !"".equals(files[position])) {
            result = "Gallery129589/gallery_749434_693820_129589/" + files[position];
        }
        return result;
    }

    /**
     * On GINGERBREAD and later, or when WallpaperCompat.useAttachData says so, the asset is
     * exported and offered through a "set as" chooser. If no activity accepts it, the code falls
     * back to a wallpaper chooser or a direct setStream. Older platforms always use the direct
     * setStream branch.
     */
    private void applyPhotoAsWallpaper(int position) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.useAttachData()) {
                if (canSetWallpaper) {
                    Uri contentUri = null;
                    String assetPath = getPhotoAssetPath(position);
                    if (assetPath != "") {
                        // canSetWallpaper is true here, so the export uses the "wallpaper" base
                        // name.
                        Uri photoFileUri = exportPhotoFile(position, canSetWallpaper);
                        if (photoFileUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File photoFile = new File(photoFileUri.getPath());
                        String filePath = photoFile.getAbsolutePath();
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (photoFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (contentUri != null) {
                            Intent editIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            editIntent.setDataAndType(contentUri, "image/*");
                            editIntent.putExtra("mimeType", "image/*");
                            // The flags let the chosen app open the content URI through the grant.
                            editIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent intent = Intent.createChooser(editIntent, getString(R.string.set_as_chooser_title));
                            // The chooser starts in a new task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            
                            Analytics.trackEvent("Photo", "Set picture as", assetPath);
                            Analytics.trackAction("Photo", "Set picture as");
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException exception) {
                                if (WallpaperCompat.hasWallpaperChooser()) {
                                    WallpaperCompat.showWallpaperChooser(this);
                                } else {
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                // Set before writing so the ACTION_WALLPAPER_CHANGED
                                                // receiver shows the success toast; an IOException
                                                // below resets it.
                                                wallpaperSetPending = true;
                                                try (InputStream in = getResources().getAssets().open(assetPath)) {
                                                    WallpaperManager.getInstance(this).setStream(in);
                                                }
                                                
                                                Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
                                                Analytics.trackAction("Photo", "Set as wallpaper");
                                            } 
                                            catch (IOException ioe) {
                                                wallpaperSetPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // On platforms below GINGERBREAD without useAttachData, the asset stream is
                // written straight to the wallpaper with no export and no chooser.
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    try {
                        wallpaperSetPending = true;
                        try (InputStream in = getResources().getAssets().open(assetPath)) {
                            WallpaperManager.getInstance(this).setStream(in);
                        }
                                                
                        Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
                        Analytics.trackAction("Photo", "Set as wallpaper");
                    } 
                    catch (IOException exception) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Shows the success toast only for a change this activity started, then clears the flag so
     * later broadcasts stay silent.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }
        
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * instantiateItem returns the fragment already attached for the position or creates one
     * through getItem. Positions outside 0..getCount()-1 are ignored, which covers position + 1 on
     * the last page.
     */
    private void refreshPhotoFragment(int position, boolean captionsVisible, boolean menuUpdating) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            Object item = pagerAdapter.instantiateItem(pager, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                fragment.setCaptionsVisible(captionsVisible, menuUpdating);
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references keyed by position let the caption toggle reach live fragments without
         * keeping destroyed ones in memory. Entries are cleared in destroyItem and replaced in
         * instantiateItem.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }
        
        @Override
        public final int getCount() {
            // Re-read from resources on each call, so it follows the photo-files array length.
            return getResources().getStringArray(R.array.Gallery129589_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            String imageFilePath = null;
            String imageTitle = null;
            String imageCaption = null;
            Fragment fragment = null;

            Resources res = getResources();
            if (res != null) {
                String[] imagePathsArray = res.getStringArray(R.array.Gallery129589_photo_files);
                String[] imageTitlesArray = res.getStringArray(R.array.Gallery129589_photo_titles);
                String[] imageCaptionsArray = res.getStringArray(R.array.Gallery129589_photo_captions);
                if (imagePathsArray != null && imageTitlesArray != null && imageCaptionsArray != null) {
                    // Titles and captions are indexed by the same position as the files, so those
                    // arrays must be at least as long as the files array.
                    imageFilePath = "Gallery129589/gallery_749434_693820_129589/" + imagePathsArray[position];
                    imageTitle = imageTitlesArray[position];
                    imageCaption = imageCaptionsArray[position];
                
                    fragment = PhotoViewerFragment.newInstance(imageFilePath, imageTitle, imageCaption, captionsVisible, imageCache);
                }
            }
            return fragment;
        }
        
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Any previous reference for this position is cleared before the returned fragment is
            // stored, keeping one live entry per position.
            Object objectResult = super.instantiateItem(container, position);
            if (objectResult != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) objectResult;
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference(fragment));
            }

            return objectResult;
        }

    }
}
