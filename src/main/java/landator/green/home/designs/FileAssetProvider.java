/*
 * Exposes files packaged in the app's assets through a content provider, looking each one up by
 * the URI path with its leading slash removed. The open methods and the metadata query all resolve
 * that path through the AssetManager captured in onCreate, so onCreate must run before any of
 * them. Every file is reported with the JPEG MIME type, both by getType and in the query row.
 */
package landator.green.home.designs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves files contained within the app's assets.
 */
public class FileAssetProvider extends ContentProvider {

    /**
     * Set in onCreate and shared by the open and query methods; it stays null until onCreate has
     * run.
     */
    private AssetManager assets;

    /**
     * Formats the URI into the localized unable_to_open_file string, taking the application
     * instance as context so this helper can stay static.
     */
    private static String buildOpenError(Uri uri) {
        Context context = AndromoApplication.getInstance();
        return context.getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Method not supported -> return 0
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // The type is fixed whatever the URI names, matching the MIME_TYPE value that query
        // reports.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Method not supported -> return null
        return null;
    }

    @Override
    public boolean onCreate() {
        // Returning true tells the system the provider loaded successfully.
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath().substring(1);
        if (path == null)
            throw new FileNotFoundException(buildOpenError(uri));
        try {
            // openFd succeeds only for assets stored uncompressed in the package; an absent or
            // compressed asset throws IOException, which falls through to the
            // FileNotFoundException below. That exception is the one the provider contract
            // expects. The mode argument is not consulted.
            return assets.openFd(path);
        } catch (IOException e) {
        }
        throw new FileNotFoundException(buildOpenError(uri));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Method not supported -> return null
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String path = uri.getPath().substring(1);
        if (path == null)
            throw new FileNotFoundException(buildOpenError(uri));
        try {
            // This uses the same lookup as openAssetFile; the MIME filter and options are ignored,
            // so any requested type gets the raw asset.
            return assets.openFd(path);
        } catch (IOException e) {
        }
        throw new FileNotFoundException(buildOpenError(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath().substring(1);
        // The size stays 0 when the asset cannot be opened, and that selects the column set
        // without SIZE below.
        long size = 0;
        if (path != null) {
            try {
                AssetFileDescriptor afd = assets.openFd(path);
                if (afd != null) {
                    size = afd.getLength();
                    // The descriptor is opened only to read its length, so it is closed straight
                    // away.
                    afd.close();
                }
            } catch (IOException e) {
            }
        }
        String[] cols;
        // An asset that opens but has length 0 is treated the same as one that failed, and is
        // reported without a SIZE column.
        if (size == 0)
            cols = new String[]{
                    OpenableColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA,
            };
        else
            cols = new String[]{
                    OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA,
            };
        MatrixCursor cursor = new MatrixCursor(cols);
        // The row values must follow the column order chosen above. Display name and DATA both
        // take the last path segment, for example "a.jpg" for the URI above.
        if (size == 0)
            cursor.addRow(new Object[]{
                    uri.getLastPathSegment(),
                    "image/jpeg",
                    uri.getLastPathSegment(),
            });
        else
            cursor.addRow(new Object[]{
                    uri.getLastPathSegment(),
                    size,
                    "image/jpeg",
                    uri.getLastPathSegment(),
            });
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Method not supported -> return 0
        return 0;
    }
}
