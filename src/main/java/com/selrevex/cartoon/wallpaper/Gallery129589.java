/*
 * Lists the bundled photo assets as square thumbnails in a grid. A tap opens a detail screen, and
 * a long press offers to set the photo as wallpaper or to share it. Thumbnails come from one
 * string array, while wallpaper and share read full-size names from another array at the same
 * adapter position, so the two arrays must line up entry for entry. Setting a wallpaper first
 * needs storage write permission: the chosen position is kept in pendingItemId and used either at
 * once or when the permission callback arrives. On old platforms the asset stream goes straight to
 * the wallpaper manager. Otherwise the asset is copied to public Pictures, registered with the
 * media store and offered through a "set as" chooser, and a broadcast receiver confirms direct
 * sets with a toast.
 */
package com.selrevex.cartoon.wallpaper;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import java.io.OutputStream;

public class Gallery129589 extends AndromoActivity {

    /**
     * Static, so one helper serves every instance of this screen; only isParentReachable uses it.
     */
    private static AndromoActivity.ParentNavHelper navigationHelper = new AndromoActivity.ParentNavHelper();

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoIndexAdapter adapter;

    /**
     * Set to 2 before a permission request so that the rationale dialog's request reaches case 2
     * of onRequestPermissionsResult.
     */
    int pendingRequestCode;
    /**
     * The photo that waits for the permission result; kept in the saved state so that it outlives
     * a rotation while the permission dialog is showing.
     */
    private int pendingItemId;
    /**
     * White works as a "not yet resolved" marker; onCreate replaces it with the theme's window
     * color while it is still white.
     */
    int customWindowColor = Color.WHITE;

    /**
     * Final, so the same receiver instance registered in onCreate is the one unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();

    /**
     * Read once when the activity is constructed. It gates the wallpaper menu entry, whether
     * holders get a context menu, and setAsWallpaper itself.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * True from a direct WallpaperManager.setStream call until the wallpaper-changed broadcast
     * shows the success toast, or until an IOException resets it.
     */
    private boolean wallpaperPending = false;
    private int cachedIndex = -1;
    private boolean shareEnabled = true;
    /**
     * Computed in onCreate before the adapter is attached; every PhotoViewHolder constructor reads
     * it to size its square thumbnail.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    // 0 = LAYOUT_TYPE_LIST;
    // 1= LAYOUT_TYPE_GRID;
    private int layoutType = 1; 
    /**
     * Copies the asset at this index into the public Pictures subfolder under a name that does not
     * collide with an existing file, then asks the media scanner to index it. Returns the file
     * URI, or null when the asset path is empty, the target folder path cannot be resolved or the
     * copy fails.
     */
    private Uri copyPhotoToGallery(int cachedIndex, boolean isForWallpaper) {
        File photoGalleryFile = null;
        Uri photoGalleryUri = null;
        Resources resources = getResources();
        // An empty string here means the full-size name array has an empty entry at this position,
        // and no copy is made.
        String photoAssetPath = getPhotoAssetPath(cachedIndex);
        String ext = null;
        String baseFileName = null;
        if (  photoAssetPath == ""){
            return photoGalleryUri;
        }

        Uri imageUri = Uri.parse(photoAssetPath);
        if (imageUri == null) {
            return photoGalleryUri;
        }
        String filename = imageUri.getLastPathSegment();

        // The extension keeps its dot, so "cat.png" gives ".png".
        ext = filename.substring(filename.lastIndexOf("."));

        // setAsWallpaper, the only caller here, passes wallpaperEnabled, which is true at that
        // point, so its copies are named wallpaper.png, wallpaper1.png and so on.
        if (isForWallpaper) 
        {
            baseFileName = "wallpaper";
            if (filename != null && !"".equals(filename)) {
                baseFileName = "wallpaper";
                ext = filename.substring(filename.lastIndexOf("."));
            } else {
                ext = ".jpg";
            }
        }
        else 
        {
            baseFileName = "image";
            if (filename != null && !"".equals(filename)) {
                baseFileName = filename;
            } else {
                ext = ".jpg";
            }
        }

        File pictures;
        // From FROYO on, the public Pictures directory comes from the platform API; before that,
        // the path is built by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),File.separator + "Doraemon Cartoon Wallpaper");
        }else {
            pictures = new File(
                    Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Doraemon Cartoon Wallpaper");
        }

        // mkdirs failure is not checked; a missing folder surfaces later as an IOException from
        // the copy, which is printed and answered with null.
        if (!pictures.exists()) {
            pictures.mkdirs();
        }

        String picturesPath = pictures.getAbsolutePath();
        String fileUrl = null;
        if (picturesPath != null) {
            fileUrl = uniqueFileUrl(picturesPath, baseFileName, ext);
        }

        if (fileUrl != null) {
            photoGalleryUri = Uri.parse(fileUrl);
            if (photoGalleryUri != null) {
                photoGalleryFile = new File(photoGalleryUri.getPath());
            }
        }

        if (photoGalleryFile != null) {
            try {
                // AssetManager.openFd throws for assets stored compressed in the package; that
                // IOException takes the same delete-and-return-null path as a failed copy.
                AssetFileDescriptor afd = resources.getAssets().openFd(photoAssetPath);
                copyStream(afd, photoGalleryFile);
                // Media scanning runs asynchronously, so the MediaStore query in setAsWallpaper
                // may not find the file yet; that method then inserts the row itself.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoGalleryUri);
                sendBroadcast(intent);                   
            } catch (IOException e) {
                e.printStackTrace();
                // Removes the partly written file so that the name is free again for the next
                // attempt.
                photoGalleryFile.delete();
                return null;
            }
        }
        
        return photoGalleryUri;
    }

    /**
     * Maps a position in the full-size name array to a relative asset path, for example entry
     * "a.jpg" to the fixed gallery folder plus "/a.jpg". It returns "" for an empty entry, and a
     * position outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoAssetPath(int cachedIndex) {
        String[] photoFileArray = getResources().getStringArray(R.array.Gallery129589_photo_files);
        String photoFilePath = "";
        if (!"".equals(photoFileArray[cachedIndex])) {
            photoFilePath = "Gallery129589/gallery_749434_693820_129589/" + photoFileArray[cachedIndex];
        }
        return photoFilePath;
    }

    private static String uniqueFileUrl(String path, String baseFileName, String ext) {
        String outFileName;
        File outFile;
        outFileName = baseFileName + ext;
        outFile = new File(path, outFileName);
        for (int j = 1; outFile.exists(); j++) {
            outFileName = baseFileName + j + ext;
            outFile = new File(path, outFileName);
        }
        return "file://" + path + File.separator + outFileName;
    }

    /**
     * Copies the asset into outFile in 8 KB chunks through buffered streams. Both streams are
     * closed in finally, and any IOException, including one from close, is printed and rethrown to
     * copyPhotoToGallery.
     */
    private static void copyStream(AssetFileDescriptor afd, File outFile) throws IOException {
        InputStream source = null;
        OutputStream destination = null;

        try {
            byte[] buffer = new byte[8192];
            source = new BufferedInputStream(afd.createInputStream());
            destination = new BufferedOutputStream(new FileOutputStream(outFile));

            int bytesRead = 0;
            while ((bytesRead = source.read(buffer)) != -1) {
                destination.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Tries three routes in order. On pre-GINGERBREAD devices, when WallpaperCompat does not ask
     * for attach-data, the asset stream is written straight to the wallpaper. Otherwise the photo
     * is copied out and offered through an ACTION_ATTACH_DATA chooser. If no activity can take
     * that chooser, it falls back to WallpaperCompat's own chooser or, failing that, to the direct
     * write.
     */
    @SuppressLint("NewApi")
    private void setAsWallpaper(int cachedIndex) {
        if (wallpaperEnabled == false) {
            return;
        }

        Uri contentUri = null;
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperCompat.useAttachData()) {
            // Set the wallpaper directly instead of offering a chooser.
            String photoAssetPath = getPhotoAssetPath(cachedIndex);
            if (photoAssetPath == ""){
                return;
            }
            try {
                // Raised before setStream so that the wallpaper-changed broadcast, which follows a
                // successful set, finds it true and shows the success toast.
                wallpaperPending = true;
                Resources resources = getResources();
                AssetManager assetManager = resources.getAssets();
                // try-with-resources closes the asset stream whether or not setStream succeeds.
                try (InputStream inputStream = assetManager.open(photoAssetPath)) {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    wallpaperManager.setStream(inputStream);
                }
                Analytics.trackEvent("Photo", "Set as wallpaper", photoAssetPath);
                Analytics.trackAction("Photo", "Set as wallpaper");
            } catch (IOException ioe) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            if (wallpaperEnabled) {
                String photoAssetPath = getPhotoAssetPath(cachedIndex);
                if (photoAssetPath == ""){
                    return;
                }
                // copyPhotoToGallery returns null when the copy could not be made.
                Uri imageUri = copyPhotoToGallery(cachedIndex, wallpaperEnabled);
                if (imageUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                File imageFile = new File(imageUri.getPath());
                String imageFilePath = imageFile.getAbsolutePath();
                String[] columns = { 
                        Images.ImageColumns._ID, 
                };
                // Looks up an existing media store row whose DATA column equals the copy's
                // absolute path, so a content URI can be handed out in place of a file URI.
                String where = Images.ImageColumns.DATA + "=? ";
                String[] args = { imageFilePath };

                ContentResolver resolver = getContentResolver();
                Cursor cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI, columns, where, args, null);
                if (cursor != null && cursor.moveToFirst()) { // entry exists.
                    int id = cursor.getInt(cursor.getColumnIndex(Images.ImageColumns._ID));
                    // The row id is appended to the collection URI; an id of 42 gives
                    // EXTERNAL_CONTENT_URI/42.
                    contentUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else {
                    if (imageFile.exists()) {
                        ContentValues mediaContentValues = new ContentValues();
                        mediaContentValues.put(Images.ImageColumns.DATA, imageFilePath);
                        // Inserted only when the file really exists; otherwise contentUri stays
                        // null and no chooser is shown.
                        contentUri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, mediaContentValues);
                    }
                }
                // Closed on both branches, after both the id read and the insert, so the cursor is
                // released however the URI was found.
                if (cursor != null) {
                    cursor.close();
                }

                if (contentUri != null) {
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    String mimeType = "image/*";
                    setAsIntent.setDataAndType(contentUri, mimeType);
                    setAsIntent.putExtra("mimeType", mimeType);
                    // The read and write grants let the app chosen in the chooser open the media
                    // store entry.
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Analytics.trackEvent("Photo", "Set picture as", photoAssetPath);
                    Analytics.trackAction("Photo", "Set picture as");
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException anfe) {
                        if (WallpaperCompat.hasWallpaperChooser()) {
                            WallpaperCompat.showWallpaperChooser(this);
                        } else {
                            try {
                                if (photoAssetPath == "") {
                                    return;
                                }
                                try {
                                    wallpaperPending = true;
                                    Resources resources = getResources();
                                    AssetManager assetManager = resources.getAssets();
                                    // Same direct write as the pre-GINGERBREAD branch, with the
                                    // same pending flag and error toast.
                                    try (InputStream inputStream = assetManager.open(photoAssetPath)) {
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        wallpaperManager.setStream(inputStream);
                                    }
                                    Analytics.trackEvent("Photo", "Set as wallpaper", photoAssetPath);
                                    Analytics.trackAction("Photo", "Set as wallpaper");
                                } catch (IOException ioe) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG) .show();
                                    return;
                                }
                            } catch (NullPointerException npe) {}
                        }
                    }
                }
            } 
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery129589_activity_title);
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
        // Parent activity class names come from a shared resource array, for use in up navigation.
        String[] parents = getResources().getStringArray(R.array.activity_000_classes);
        return parents;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the static helper with the "material" style key.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The menu built by PhotoViewHolder stores the adapter position as the item id and the action
     * as the group id: 1 for wallpaper, 3 for share. Unknown groups go to the superclass.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        // NO_POSITION is reached when the item was removed before the menu was built.
        if (index == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        boolean itemWasSelected = true;
        switch (item.getGroupId()) {
        case 1: // Wallpaper.
            if (wallpaperEnabled) {
                pendingRequestCode = 2;
                // Stored, and kept across rotation, so that the permission callback still knows
                // which photo was chosen.
                pendingItemId = index;
                String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                boolean haveWriteExternalStorageAccess = (ContextCompat.checkSelfPermission(this,
                        permission) == PackageManager.PERMISSION_GRANTED);
                if (!haveWriteExternalStorageAccess) {
                    // The rationale dialog asks again only when the user taps OK; Cancel drops the
                    // request, and pendingItemId is simply left set.
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    if (showRationale) {
                        String message = getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                                    String[] permissions = { permission };
                                    ActivityCompat.requestPermissions(Gallery129589.this, permissions,
                                            pendingRequestCode);
                                    break;
                                default:
                                    break;
                                }
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                        // Leaves the switch right after showing the dialog; the wallpaper is then
                        // set later from onRequestPermissionsResult, if at all.
                        break;
                    } else {
                        String[] permissions = { permission };
                        // Uses the literal 2, the same value just stored in pendingRequestCode, so
                        // the result lands in case 2.
                        ActivityCompat.requestPermissions(this, permissions, 2);
                    }
                } else {
                    // Permission is already held; pendingItemId equals index here.
                    setAsWallpaper(pendingItemId);
                }
            }
            break;
        case 2:
            break;
        case 3: // Share
            Intent shareIntent = null;
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String photoAssetPath = getPhotoAssetPath(index);
                if (photoAssetPath != "") {
                    // Sharing writes no file and asks for no permission: the stream URI names the
                    // asset path under a content authority of this package.
                    Uri uri = Uri.parse("content://com.selrevex.cartoon.wallpaper.provider.FileAssetProvider/" + photoAssetPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                } else {
                    shareIntent = null;
                }
            }
            if (shareIntent != null) {
                startActivity(shareIntent);
            }
            break;
        default:
            itemWasSelected = super.onContextItemSelected(item);
            break;
        }
        return itemWasSelected;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the position chosen before a rotation so that a late permission result
            // still applies to that photo.
            pendingItemId = savedInstanceState.getInt("pendingItemId");
        }
        IntentFilter wallpaperChangeBroadcastFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole life of the activity; it stays registered until onDestroy.
        registerReceiver(wallpaperChangeReceiver, wallpaperChangeBroadcastFilter);
        if ( customWindowColor == Color.WHITE) {
            customWindowColor = ThemeColorHelper.resolveWindowColor(this);
        }
        setToolbarTitle(R.string.Gallery129589_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
        
            
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Sizes thumbnails from a third of the shorter screen side, rounds the column count
            // up, then spreads the full width over those columns. On 1920x1080: min(640, 360) =
            // 360; 1920/360 = 5, and 5 < 5.33 gives 6 columns; 1920/6 = 320 px each. On 1080x1920:
            // 360, 3 columns, 360 px.
            thumbnailSize = Math.min((display.getWidth()/3),(display.getHeight()/3));

            columnCount = display.getWidth() / thumbnailSize;
            if(columnCount <  ((double)display.getWidth()) / thumbnailSize){
                columnCount++;
            }
            thumbnailSize = display.getWidth() / columnCount;
            
            // Item changes do not resize the RecyclerView itself, so it can skip relayout of its
            // own bounds.
            recyclerView.setHasFixedSize(true);
            
            // choose the layout manager for the layout type
            switch (layoutType) {
                // List
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }
            recyclerView.setLayoutManager(layoutManager);

            // specify an adapter
            adapter = new PhotoIndexAdapter(this);
            if (layoutType == 1) {
                // Spacing decoration is added only for the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
            
        }
        
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Runs whether or not the recycler view was found in the layout.
        AdLoader.load(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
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
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
        case 2: {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                setAsWallpaper(pendingItemId);
            }
            break;
        }
        default: {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        // Saves the chosen position, which onCreate reads back after recreation.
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
        // The layout must contain R.id.recycler for the grid to be set up; onCreate skips all grid
        // setup when that view is missing.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Extends the raw RecyclerView.Adapter, so onBindViewHolder casts each holder back to
     * PhotoViewHolder. Positions index the thumbnail name array, and the same positions are later
     * passed to getPhotoAssetPath for the full-size names.
     */
    public final class PhotoIndexAdapter extends  RecyclerView.Adapter  {
        
        public final class PhotoViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnCreateContextMenuListener {
            
            ImageView thumbnail = null;
            
            /**
             * Every holder handles taps. The context menu listener is attached only when wallpaper
             * or share is enabled, so with both off a long press shows nothing.
             */
            public PhotoViewHolder(View itemView) {
            	super(itemView);
            	itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                	itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
            }

            @Override
            public void onClick(View v) {
                // The adapter position is sent as "index_position"; CLEAR_TOP reuses an existing
                // detail activity in the back stack in place of stacking another.
                int index = getAdapterPosition();
                try {
                    // Resolved by name at runtime, so a missing detail class only makes the tap do
                    // nothing.
                    Class<?> photoContentActivity = Class.forName("com.selrevex.cartoon.wallpaper.Gallery129589_Content");
                    Intent contentIntent = new Intent(Gallery129589.this, photoContentActivity);
                    contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    contentIntent.putExtra("index_position", index);
                    Navigator.start(Gallery129589.this, contentIntent);
                } catch (ClassNotFoundException cnfe) {
                    // Content activity not available; ignore the click.
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, android.view.View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Group ids 1 and 3 and the position as the item id are what onContextItemSelected
                // reads back.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, index, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
        
        private Context context;
        private final LayoutInflater inflater; 
        private BitmapCache imageLoader = null;
        int indexArrayId = R.array.Gallery129589_photo_index_files;
        Resources resources = getResources();
        /**
         * Field initializers run while the adapter is constructed, reading the activity's
         * resources; the thumbnail name array is read once.
         */
        String[] photoFiles = resources.getStringArray(indexArrayId);

        public PhotoIndexAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            // getInstance hands back the cache used for every thumbnail this adapter binds.
            imageLoader = BitmapCache.getInstance(this.context);
        }

        /**
         * Counts the number of media files in the index listing.
         */
        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoIndexAdapter.PhotoViewHolder photoViewHolder = (PhotoIndexAdapter.PhotoViewHolder) holder;
            if (photoViewHolder == null){
            	return;
            }     
            if (photoViewHolder.thumbnail != null) {
                String assetPath = "Gallery129589/gallery_749434_693820_129589/";
                assetPath = assetPath + photoFiles[position];
                BitmapLoadTask task = new BitmapLoadTask(photoViewHolder.thumbnail, assetPath);
                // The tag records which asset this recycled view should show. On a cache hit the
                // drawable is set at once and the tag cleared.
                photoViewHolder.thumbnail.setTag(assetPath);
                // When this returns null, nothing is set here and the tag stays on the view.
                BitmapDrawable cacheBitmapDrawable = imageLoader.loadBitmap(assetPath, task);
                if (cacheBitmapDrawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(cacheBitmapDrawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params but not attached; the RecyclerView
            // attaches the view itself.
            View rowLayout = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.index_grid_entry, parent, false);
            
            PhotoIndexAdapter.PhotoViewHolder holder = new PhotoIndexAdapter.PhotoViewHolder(rowLayout);
            return holder;
        }
    }

    /**
     * Shows a toast only while wallpaperPending is true, so wallpaper changes made elsewhere stay
     * silent. It clears the flag, so a single change yields one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }   
        }
    }
}
