/*
 * Serves files bundled in the app's assets through content URIs, taking the URI path without its
 * leading slash as the asset name. onCreate caches the AssetManager that the open and query
 * methods share. Both open methods return the asset's descriptor or throw FileNotFoundException
 * with a localized message, and query returns one metadata row. Writes change nothing, and every
 * URI is reported as JPEG.
 */
package com.selrevex.cartoon.wallpaper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    private AssetManager assetManager;

    /**
     * Formats a string resource with the URI as its argument, through the application singleton.
     */
    private static String buildOpenErrorMessage(final Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // No rows exist to remove, so zero is always reported.
        return 0;
    }

    @Override
    public String getType(final Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Runs before any open or query call, so those methods can rely on this field being set.
        this.assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException {
        // For example, a path of "/wallpapers/a.jpg" becomes the asset name "wallpapers/a.jpg".
        final String filePath = uri.getPath().substring(1);
        if (filePath != null) {
            try {
                // The caller owns the returned descriptor and must close it. openFd throws
                // IOException for assets stored compressed, which ends in the exception below.
                return this.assetManager.openFd(filePath);
            } catch (final IOException exception) {
                // Fall through to throw exception below
            }
        }
        // Reached whenever the asset could not be opened.
        throw new FileNotFoundException(buildOpenErrorMessage(uri));
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(final Uri uri, final String mimeTypeFilter, final Bundle opts) throws FileNotFoundException {
        // The MIME filter and options are ignored; the lookup matches openAssetFile.
        final String filePath = uri.getPath().substring(1);
        if (filePath != null) {
            try {
                return this.assetManager.openFd(filePath);
            } catch (final IOException exception) {
                // Fall through to throw exception below
            }
        }
        throw new FileNotFoundException(buildOpenErrorMessage(uri));
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        // Zero stands for both an unreadable asset and an empty one.
        long fileSize = 0;
        final String filePath = uri.getPath().substring(1);
        if (filePath != null) {
            try {
                final AssetFileDescriptor fileDescriptor = this.assetManager.openFd(filePath);
                if (fileDescriptor != null) {
                    fileSize = fileDescriptor.getLength();
                    // Only the length is needed here, so the descriptor is closed at once.
                    fileDescriptor.close();
                }
            } catch (final IOException exception) {
                // Size stays 0 when the asset cannot be opened
            }
        }

        final String[] queryProjection;

        // With no known size, the _size column is left out rather than reported as zero.
        if (fileSize == 0) {
            queryProjection = new String[] { "_display_name", "mime_type", "_data" };
        } else {
            queryProjection = new String[] { "_display_name", "_size", "mime_type", "_data" };
        }

        final MatrixCursor cursor = new MatrixCursor(queryProjection);

        if (fileSize == 0) {
            // The last path segment fills both the display name and _data, so "wallpapers/a.jpg"
            // gives "a.jpg" for each.
            cursor.addRow(new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
        } else {
            cursor.addRow(new Object[] { uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment() });
        }
        return cursor;
    }

    @Override
    public int update(final Uri uri, final ContentValues contentValues, final String selection, final String[] selectionArgs) {
        return 0;
    }
}
