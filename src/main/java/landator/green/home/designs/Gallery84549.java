/*
 * Shows bundled photo assets as a scrollable grid (or list) of square thumbnails. Tapping a
 * thumbnail opens a detail screen, and long-pressing offers "set as wallpaper" and "share".
 * onCreate sizes the tiles from the display and attaches PhotoAdapter, whose holders build the
 * context menu. onContextItemSelected then routes each choice by its group id. A wallpaper choice
 * first passes a storage-permission check, with pendingItemId carrying the chosen position until
 * onRequestPermissionsResult can resume. applyWallpaper then exports the asset to external
 * storage, registers it with MediaStore and offers a "set as" chooser, falling back to
 * WallpaperManager; a registered receiver confirms wallpaper changes only when wallpaperPending
 * was set here.
 */
package landator.green.home.designs;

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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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

public class Gallery84549 extends AndromoActivity {
    /**
     * Static, so one checker is shared by every instance of this screen; isParentReachable queries
     * it with the key "material".
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    /**
     * Request code sent with the storage permission request. It is set to 2 before asking,
     * matching the case 2 handled in onRequestPermissionsResult.
     */
    int storageRequestCode;
    /**
     * Adapter position of the photo waiting for permission. It is stored before the request
     * because the grant result arrives later in a separate callback.
     */
    private int pendingItemId;
    /**
     * -1 means the colour has not been resolved yet; onCreate fills it in from the theme.
     */
    int themeColor = -1;
    private int selectedIndex = -1;
    /**
     * Evaluated once when the activity object is constructed. It gates both the wallpaper menu
     * entry and every path in applyWallpaper.
     */
    private boolean canSetWallpaper = !DeviceFeatures.isWallpaperRestricted();
    private boolean canShare = true;
    /**
     * Marks a wallpaper change started by this screen, so the receiver's toast appears only for
     * those changes. It is set just before WallpaperManager.setStream and cleared on failure or
     * after the toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Edge length in pixels of each square thumbnail. It is computed in onCreate and applied by
     * ThumbnailHolder.
     */
    private int thumbnailSize = 0;
    /**
     * Number of grid columns, derived together with thumbnailSize in onCreate.
     */
    private int spanCount = 0;
    // Configuratin options....
    // 0 for a list.
    // 1 for a grid.
    private int layoutType = 1;

    /**
     * Inner (non-static) class so it can read and reset the activity's wallpaperPending flag.
     */
    private class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            /*
             * If the wallpaper was set from this screen, confirm it to the user.
             */
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Resetting the flag stops later wallpaper changes made elsewhere from showing
                // this toast.
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the views are set up; onDestroy unregisters it after super.onDestroy.
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        if (themeColor == -1) {
            themeColor = ThemeResolver.getThemeColor(this);
        }

        setToolbarTitle(R.string.Gallery84549_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Get the screen size so we can layout the  photo index with 3 across, if there's three horizontally.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Worked example: on a 1080x1920 portrait display, min(360, 640) gives 360, spanCount
            // is 1080/360 = 3, and no rounding is needed. On 1920x1080 landscape, min(640, 360)
            // gives 360, and 1920/360 truncates to 5.
            this.thumbnailSize = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
            this.spanCount = display.getWidth() / thumbnailSize;
            // Comparing against the exact quotient detects a remainder and rounds the column count
            // up. In the landscape case, 5 < 5.33, so spanCount becomes 6.
            if (spanCount < ((double) display.getWidth() / thumbnailSize)) {
                spanCount++;
            }
            // Recomputed so that spanCount tiles span the width. In the landscape case this gives
            // 1920/6 = 320, and any integer-division remainder is left unused.
            this.thumbnailSize = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);
            // layoutType is 1 as initialised, so the grid branch is taken unless the field is
            // changed.
            switch (this.layoutType) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    // Default to the Linear Layout Manager.
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this);
            // The spacing decoration is added only for the grid layout, not the list.
            if (this.layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(adapter);
        }
        // The ad container is looked up and loaded whether or not the recycler view was found.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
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
        boolean result = true;
        final int itemId = item.getItemId();
        // NO_POSITION (-1) comes from getAdapterPosition when the holder was no longer bound as
        // the menu was built; such items are passed to the superclass.
        if (itemId != RecyclerView.NO_POSITION) {
            // Item is valid.
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        // Both values are stored before asking, because the dialog button and the
                        // system grant return through separate callbacks that read them later.
                        this.storageRequestCode = 2;
                        this.pendingItemId = itemId;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // When a rationale is due, a yes/no dialog is shown first. Only the
                            // positive button goes on to request the permission; "no" leaves the
                            // wallpaper unapplied.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Uses the stored storageRequestCode, which holds 2
                                                // here, so the result lands in case 2 of
                                                // onRequestPermissionsResult.
                                                ActivityCompat.requestPermissions(Gallery84549.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        storageRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // Canceled.
                                            default:
                                                break;
                                        }
                                    }
                                };
                                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.yes, listener)
                                        .setNegativeButton(android.R.string.no, listener);
                                dialogBuilder.create().show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // Already have permission.
                            applyWallpaper(pendingItemId);
                            break;
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    // Builds a send intent whose stream is a content Uri made from a fixed
                    // provider authority plus the asset path. The chooser is started only when
                    // getPhotoPath returned a non-empty path.
                    if (canShare) {
                        Intent socialIntent = null;
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        final String photoPath = getPhotoPath(itemId);
                        if (photoPath != "") {
                            shareIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://landator.green.home.designs.provider.FileAssetProvider/" + photoPath));
                            socialIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                        if (socialIntent != null) {
                            startActivity(socialIntent);
                        }
                    }
                    break;
                default:
                    // Unknown group ids fall through to the superclass, which decides the return
                    // value.
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 2, the wallpaper flow, is handled here; any other code goes to the
        // superclass.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On denial nothing happens, and pendingItemId keeps its value until the next
                    // request overwrites it.
                    applyWallpaper(pendingItemId);
                }
                break;
            }
            // The default is to just call the inherited version of the function.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // The layout must provide the ids recycler and contentAdLayout that onCreate looks up;
        // onCreate skips the grid setup when recycler is missing.
        setContentView(R.layout.photo_index_main);
    }

    private Uri exportImageUri(int index, boolean forWallpaper) {
        Uri result = null;
        File target = null;
        final String photoPath = getPhotoPath(index);
        if (photoPath != "") {
            final Uri uri = Uri.parse(photoPath);
            if (uri != null) {
                // First get the file name at the end of the path.
                final String lastSegment = uri.getLastPathSegment();
                String title = lastSegment;
                String fileExt;
                String fileName = null;
                File outputDir = null;

                int lastIndex = lastSegment.lastIndexOf(".");
                // The extension is taken from the last dot onward, including the dot, for example
                // ".jpg" from "beach.jpg".
                fileExt = lastSegment.substring(lastIndex);
                // For wallpapers the base name is "wallpaper". Otherwise the title stays the whole
                // last path segment, extension included.
                if (forWallpaper) {
                    title = "wallpaper";
                    if (lastSegment != null && !"".equals(lastSegment)) {
                        lastIndex = lastSegment.lastIndexOf(".");
                        fileExt = lastSegment.substring(lastIndex);
                    } else {
                        fileExt = ".jpg";
                    }
                } else if (lastSegment == null || "".equals(lastSegment)) {
                    title = "image";
                    fileExt = ".jpg";
                }

                // FROYO (API 8) added getExternalStoragePublicDirectory; older devices build the
                // equivalent Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outputDir = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Green Home Designs");
                } else {
                    outputDir = new File(Environment.getExternalStorageDirectory() + File.separator
                            + "Pictures" + File.separator + "Green Home Designs");
                }
                if (!outputDir.exists()) {
                    // Creates the subfolder and any missing parents before a unique name is chosen
                    // inside it.
                    outputDir.mkdirs();
                }
                final String outputPath = outputDir.getAbsolutePath();

                if (outputPath != null) {
                    fileName = uniqueFilePath(outputPath, title, fileExt);
                }
                if (fileName != null) {
                    // This is the file Uri.
                    result = Uri.parse(fileName);

                    // Get the file to write into.
                    if (result != null) {
                        target = new File(result.getPath());
                    }
                }
                if (target != null) {
                    // Copy the source file to the target.
                    try {
                        // openFd works only for assets stored uncompressed in the package.
                        // Otherwise it throws an IOException, which lands in the catch below.
                        AssetFileDescriptor descriptor = getResources().getAssets().openFd(photoPath);
                        copyStream(descriptor, target);
                        // Asks the media scanner to index the new file. Scanning runs
                        // asynchronously, which is why applyWallpaper may still need to insert the
                        // row itself.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partially written copy before reporting the failure.
                        target.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }

                }
            }
        }
        return result;
    }

    /**
     * Maps an adapter position to an asset path by prefixing the folder to an entry of the
     * photo_files array. An empty entry yields "". The adapter shows thumbnails from a separate
     * array, so both arrays must list photos in the same order.
     */
    private String getPhotoPath(int index) {
        final String[] files = getResources().getStringArray(R.array.Gallery84549_photo_files);
        return files[index] != "" ? "Gallery84549/gallery_582118_182190_84549/" + files[index] : "";
    }

    private static String uniqueFilePath(final String dirName, String fileName, String ext) {
        String result = fileName + ext;
        /*
         * Make sure that the initial value of result is always unique... We'll use increments if not.
         */
        int counter = 0;
        File newFile = new File(dirName, result);
        while (newFile.exists()) {
            counter++;
            result = fileName + counter + ext;
            newFile = new File(dirName, result);
        }

        // Here we should be fine.
        result = "file://" + dirName + File.separator + result;
        return result;
    }

    /**
     * Copies an asset into target in 8 KB chunks. Both streams are closed in the finally block,
     * and any IOException is printed and rethrown so exportImageUri can delete the target and show
     * a toast.
     */
    private static void copyStream(AssetFileDescriptor file, final File target) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        BufferedInputStream is = null;
        BufferedOutputStream os = null;

        try {
            is = new BufferedInputStream(file.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(target));
            // read returns -1 at end of stream; only the bytes actually read are written, since
            // the last chunk is usually partial.
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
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

    private void applyWallpaper(int index) {
        Uri contentUri = null;
        if (canSetWallpaper) {
            // GINGERBREAD is API 9. From there on, or when WallpaperSupport.useChooser() returns
            // true, the export-and-chooser route is used; otherwise the else branch streams the
            // asset straight to WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useChooser()) {
                final String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    if (canSetWallpaper) {
                        /*
                         * Wallpapers are applied from a local copy of the image, passed on
                         * through a content Uri.
                         */
                        final Uri uri = exportImageUri(index, canSetWallpaper);
                        final File imageFile = new File(uri.getPath());

                        // Make sure the image exists, and is available to the content provider.
                        final String path = imageFile.getAbsolutePath();

                        ContentResolver cr = this.getContentResolver();
                        // Looks up an existing MediaStore row whose DATA column equals the
                        // exported file's absolute path, selecting only its _ID.
                        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{path}, null);
                        // The scan requested during export may not have finished yet. When no row
                        // is found, the file is inserted directly, provided it exists on disk.
                        if (cur != null && cur.moveToFirst()) {
                            final int id = cur.getInt(cur
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            // The file is already indexed; build its content Uri.
                            contentUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String
                                            .valueOf(id));
                        } else {
                            // File isn't indexed for this collection. Add as a photo.
                            if (imageFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, path);
                                contentUri = cr.insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (cur != null) {
                            // The cursor is closed on both the found and not-found paths, after
                            // the id has been read.
                            cur.close();
                        }
                        if (contentUri != null) {
                            // Apply as a wallpaper using the Intent method.
                            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            final Intent chooser = Intent.createChooser(intent,
                                    getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                this.startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // When no app accepts the chooser intent, WallpaperSupport's
                                // fallback screen is shown if available. Otherwise the asset is
                                // written with WallpaperManager.
                                if (WallpaperSupport.hasFallback()) {
                                    // Start the wallpaper intent.
                                    WallpaperSupport.showFallback(this);
                                } else {
                                    try {
                                        final InputStream bitmapStream;
                                        if (photoPath != "") {
                                            // Set before setStream so the wallpaper-changed
                                            // broadcast it triggers produces the confirmation
                                            // toast.
                                            wallpaperPending = true;
                                            bitmapStream = this.getResources().getAssets().open(
                                                    photoPath);
                                            WallpaperManager m = WallpaperManager
                                                    .getInstance(this);
                                            try {
                                                m.setStream(bitmapStream);
                                            } finally {
                                                bitmapStream.close();
                                            }
                                        }
                                    } catch (IOException ex) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException ex) {
                                        // Do nothing!
                                    }

                                }
                            }
                        }
                    }
                }
            } else {
                // Older devices without chooser support set the wallpaper directly.
                final String photoPath = getPhotoPath(index);
                try {
                    final InputStream bitmapStream;
                    if (photoPath != "") {
                        wallpaperPending = true;
                        bitmapStream = this.getResources().getAssets().open(photoPath);
                        WallpaperManager m = WallpaperManager.getInstance(this);
                        try {
                            m.setStream(bitmapStream);
                        } finally {
                            bitmapStream.close();
                        }
                    }
                } catch (IOException ex) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                            .show();
                }

            }
        }
    }

    /**
     * Supplies one square thumbnail per entry of the photo_index_files array, loading images
     * through ImageCache. Its holders handle taps and build the long-press menu.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {

        private Context context;
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;

        public PhotoAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
        }

        /**
         * These initialisers run before the constructor body and read resources from the enclosing
         * activity, so the adapter is created in onCreate once resources are available.
         */
        int photoArrayRes = R.array.Gallery84549_photo_index_files;
        Resources resources = Gallery84549.this.getResources();
        String[] photoFiles = resources.getStringArray(photoArrayRes);

        public final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener,
                View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // The menu listener is attached only when at least one menu action is enabled, so
                // long-press offers nothing otherwise.
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // LinearLayout params make the thumbnail square at thumbnailSize, so its
                    // parent in index_grid_entry is expected to be a LinearLayout.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
                            thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                // The detail activity is loaded by class name and given the position as
                // "index_position". CLEAR_TOP brings an existing instance forward instead of
                // stacking another one, and a missing class is silently ignored.
                final int position = getAdapterPosition();
                try {
                    Class activityClass = Class.forName("landator.green.home.designs.Gallery84549_Content");
                    Intent launchIntent = new Intent(Gallery84549.this, activityClass);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchIntent.putExtra("index_position", position);
                    IntentLauncher.launch(Gallery84549.this, launchIntent);
                } catch (ClassNotFoundException e) {
                    // Failed to find the content activity!
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // The item id is the adapter position and the group id the action code;
                    // onContextItemSelected reads both back.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // Determine what image we'll load for the current index.
                final String photoPath = "Gallery84549/gallery_582118_182190_84549/" + this.photoFiles[index];

                // Create a loader task, in case we need it.  This will be run only if we don't find the image in the cache.
                ImageLoadTask loadTask = new ImageLoadTask(thumbnailHolder.thumbnail, photoPath);
                // The tag records the path this view currently expects; it is cleared once a
                // cached drawable has been applied.
                thumbnailHolder.thumbnail.setTag(photoPath);

                // Attempt to find an image.
                BitmapDrawable drawable = imageCache.getDrawable(photoPath, loadTask);
                // On a null result nothing more is done here, and the thumbnail keeps its tag and
                // current image.
                if (drawable != null) {
                    // OK, we found one in the cache.
                    thumbnailHolder.thumbnail.setImageDrawable(drawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for correct layout params but not attached (false),
            // since RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(itemView);
        }


    }
}
