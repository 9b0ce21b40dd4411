/*
 * Shows a grid (or list) of photo thumbnails read from the app's assets, opens a detail screen
 * when one is tapped, and offers a long-press menu to set a photo as wallpaper or share it.
 * onCreate works out the thumbnail size and column count from the display, and each view holder
 * reads them when it sizes its ImageView. The wallpaper action passes a storage-write permission
 * check first. Once it is granted, the photo is copied from assets into the public pictures
 * folder, looked up in or inserted into the media store, and handed to a system "attach data"
 * chooser. If the chooser cannot start, a direct WallpaperManager stream is used instead. A
 * receiver registered in onCreate and unregistered in onDestroy shows a success toast when the
 * wallpaper changes while wallpaperPending is set, and sharing passes a content URI built from the
 * asset path rather than an exported file.
 */
package landator.green.home.designs;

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

/**
 * Index screen of the gallery; the overrides below give AndromoActivity its layout, toolbar,
 * analytics label and parent-navigation answers, and the rest handles the context-menu actions.
 */
public class Gallery84551 extends AndromoActivity {
    
    /**
     * Chosen in onCreate from layoutType and kept so the RecyclerView and its decoration use the
     * same arrangement.
     */
    RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    
    /**
     * Set to 2 before the storage permission is requested from the rationale dialog;
     * onRequestPermissionsResult recognises the reply by this same value.
     */
    int permissionRequestCode;
    
    /**
     * -1 means not resolved yet; onCreate fills it from ThemeResolver only while it is still -1.
     */
    int themeColor = -1;
    
    private int selectedIndex = -1;
    
    /**
     * False when DeviceFeatures reports the wallpaper as restricted; it hides the wallpaper menu
     * entry and makes applyPhotoAsWallpaper do nothing.
     */
    private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperRestricted();
    /**
     * Set true just before a direct WallpaperManager.setStream call and cleared on IOException or
     * after the success toast, so the receiver only reacts to changes this screen started.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; being final, the same instance is used
     * for both calls.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    
    private boolean shareEnabled = true;
    
    /**
     * Static, so one checker is shared by every instance of this screen.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    
    /**
     * Zero until onCreate computes them from the display; view holders read thumbnailSize, so no
     * holder may be created before onCreate has run.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutType = 1; // 0 => Linear, 1 => Grid
    
    /**
     * Copies the photo at the given position from the assets into the
     * "Green Home Designs" folder of the public pictures directory and asks
     * the media scanner to index the copy.
     * 
     * @param position Position of the photo in the photo list.
     * @param forWallpaper If true, "wallpaper" is used as base name of the copy.
     * 
     * @return Uri of the exported photo, or null if the photo has no asset path.
     */
    private Uri exportPhotoToStorage(int position, boolean forWallpaper) {
        File outputFile = null;
        Uri outputFileUri = null;
        // Empty when the matching entry of the photo file array is empty, in which case nothing is
        // exported and null is returned.
        String assetPath = getPhotoAssetPath(position);
        if(assetPath != "") {
            Uri inputFileUri = Uri.parse(assetPath);
            if(inputFileUri != null) {
                String inputFilePath = inputFileUri.getLastPathSegment();
                // Takes the extension with its dot, so "house.png" gives ".png"; the segment must
                // contain a dot, since lastIndexOf would return -1 and substring(-1) throws.
                String inputFileExt = inputFilePath.substring(inputFilePath.lastIndexOf("."));
                String outputFileName;
                String outputFileExt;
                // A wallpaper copy keeps the source extension under the fixed base name, so
                // "house.png" is written as "wallpaper.png", or "wallpaper1.png" if that already
                // exists.
                if(forWallpaper) {
                    outputFileName = "wallpaper";
                    outputFileExt = ".jpg";
                    if(inputFilePath != null && !"".equals(inputFilePath)) {
                        outputFileExt = inputFileExt;
                    }
                } else {
                    outputFileName = "image";
                    outputFileExt = ".jpg";
                    if(inputFilePath != null && !"".equals(inputFilePath)) {
                        outputFileName = inputFilePath;
                        outputFileExt = inputFileExt;
                    }
                }
                
                File outputFolder;
                // On API 8 and above the platform supplies the public pictures directory; older
                // versions build the same "Pictures" path under external storage by hand.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    outputFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Green Home Designs");
                } else {
                    outputFolder = new File(Environment.getExternalStorageDirectory() + File.separator + 
                            "Pictures" + File.separator + "Green Home Designs");
                }
                
                // Creates the folder and any missing parents on the first export; later exports
                // find it present.
                if(!outputFolder.exists()) outputFolder.mkdirs();

                String exportFolderDirectory = outputFolder.getAbsolutePath(); 

                String outputFilePath = null;
                if (exportFolderDirectory != null)
                    outputFilePath = uniqueFilePath(exportFolderDirectory, outputFileName, outputFileExt);
                if(outputFilePath != null) {
                    outputFileUri = Uri.parse(outputFilePath);
                    if(outputFileUri != null) {
                        outputFile = new File(outputFileUri.getPath());
                    }
                }

                if(outputFile != null) {
                    try {
                        // openFd only works on assets stored uncompressed in the APK; a compressed
                        // asset throws FileNotFoundException, an IOException, and ends in the
                        // catch below.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(afd, outputFile);
                        
                        // The scan runs asynchronously, so the new file may not be in MediaStore
                        // yet when applyPhotoAsWallpaper queries it; that is why that method can
                        // insert a row itself.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputFileUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partly written file so it is not left in the pictures folder
                        // and its name is free for the next export.
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } 
        return outputFileUri;
    }
    
    /**
     * Reads the file-name array on every call, so position must be a valid index into it; it is
     * indexed by the same grid position the adapter uses, so both arrays must list photos in the
     * same order. An entry "a.jpg" gives "Gallery84551/gallery_582118_182190_84551/a.jpg".
     */
    private String getPhotoAssetPath(int position) {
        final String[] filenames = getResources().getStringArray(R.array.Gallery84551_photo_files);
        String path = "";

        if (filenames[position] != "")
            path = "Gallery84551" + "/" + "gallery_582118_182190_84551" + "/" + filenames[position];

        return path;
    }
    
    /**
     * Returns a "file://" path in the given folder that does not exist yet,
     * appending a counter to the file name where needed.
     */
    private static String uniqueFilePath(String folderDirectory, String fileName, String ext) {
        // Tries the plain name first, then appends an increasing counter until a free name turns
        // up: with "wallpaper.jpg" and "wallpaper1.jpg" both present, the result ends in
        // "wallpaper2.jpg".
        String currentName = fileName + ext;
        File f = new File(folderDirectory, currentName);
        int i = 0;
        while(f.exists()) {
            currentName = (fileName + (++i) + ext);
            f = new File(folderDirectory, currentName);
        }
        
        return "file://" + folderDirectory + File.separator + currentName;
    }
    
    /**
     * Copies in 8 KB chunks until read returns -1; createInputStream covers only this asset's byte
     * range within the APK.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so exportPhotoToStorage can delete the partial file and show
            // its failure toast.
            throw e;
        } finally {
            try {
                if (in != null) in.close();
                // Closing the buffered output stream flushes the last partial buffer; a file that
                // is copied but never closed may be missing its final bytes.
                if (out != null) out.close();
            } catch(IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }
    
    /**
     * @param position
     *            The position of the photo to use as wallpaper.
     */
    private void applyPhotoAsWallpaper(int position) {
        // On API 9 and above, or when WallpaperSupport asks for a chooser, the photo is exported
        // and offered through a system chooser; otherwise the asset is streamed straight into
        // WallpaperManager.
        if(wallpaperEnabled) {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useChooser()) {
                if(wallpaperEnabled) {
                    Uri wallpaperUri = null;
                    final String assetPath = getPhotoAssetPath(position);
                    if(assetPath != "") {
                        Uri inputFileUri = null;
                        
                        // wallpaperEnabled is true here, so the copy is exported under the
                        // "wallpaper" base name.
                        inputFileUri = exportPhotoToStorage(position, wallpaperEnabled);
                            
                        File outputFile = new File(inputFileUri.getPath());
                        // MediaStore's DATA column holds absolute paths, so the query matches the
                        // exported file by its absolute path.
                        String path = outputFile.getAbsolutePath();
    
                        // Try to get the media id for this image.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.Media._ID } ,
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] { path },
                                null);
                        // A hit gives the row's content URI, e.g. id 42 becomes the images URI
                        // with "/42" appended.
                        if(cursor != null && cursor.moveToFirst()) {
                            int mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
                        } 
                        // If not in the media store, insert an entry ourselves.
                        else if(outputFile.exists()) {
                            // A row holding only the path is enough to give a content URI that the
                            // chooser's target can open.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, path);
                            wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } 
                        if(cursor != null) {
                            cursor.close();
                        }
                    
                        // Null when the file was neither found nor inserted; then no chooser is
                        // shown and nothing else happens.
                        if(wallpaperUri != null) {
                            // ATTACH_DATA offers every app that can "set as" an image, wallpaper
                            // apps among them; the MIME type is given both as the intent type and
                            // as the "mimeType" extra.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(wallpaperUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chosen activity start in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                            } catch(ActivityNotFoundException e) {
                                // Reached only if no activity can take the chooser;
                                // WallpaperSupport's own fallback is tried first, and otherwise
                                // the asset is streamed straight into WallpaperManager.
                                if(WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                } else {
                                    try {
                                        
                                        if(assetPath != "") {
                                            try {
                                                // Set before setStream so that the WALLPAPER_CHANGED
                                                // broadcast it causes is recognised by the receiver
                                                // as this screen's request.
                                                wallpaperPending = true;
                                                // Streams the original asset, not the exported copy.
                                                InputStream is = getResources().getAssets().open(assetPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(is);
                                                } finally {
                                                    // Closed in finally so the asset stream is released
                                                    // even when setStream throws.
                                                    is.close();
                                                }
                                            } catch (IOException e1) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    
                                    } catch(NullPointerException e2) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Direct path for older devices with no chooser: the asset goes straight to
                // WallpaperManager, and the receiver reports success.
                final String assetPath = getPhotoAssetPath(position);
                if(assetPath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                            is.close();
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } // if isSupported
        }
    }
    
    /**
     * Fires on every wallpaper change, including those made by other apps, but only toasts while
     * wallpaperPending is set; clearing the flag limits this to one toast per request, and the
     * chooser path never sets it.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        // Label under which this screen is reported to analytics.
        return "Photo Index";
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    @Override 
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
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
        // The "material" argument is passed through to the shared checker as it stands.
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
    public void onDestroy() {
        super.onDestroy();
        
        // Pairs with registerReceiver in onCreate; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the two calls must
        // stay paired.
        unregisterReceiver(wallpaperReceiver);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position and the group id carries the action (1 for
        // wallpaper, 3 for share), as added in onCreateContextMenu. RecyclerView.NO_POSITION, the id of a holder no
        // longer bound, is passed to the superclass.
        int position = item.getItemId();
        boolean set = true;
        
        if(position == RecyclerView.NO_POSITION) return super.onContextItemSelected(item);

        switch (item.getGroupId()) {
            case 1:
                if(wallpaperEnabled) {
                    // The permission reply arrives later in onRequestPermissionsResult, so the
                    // request code and position are stored first for that callback to use.
                    permissionRequestCode = 2;
                    pendingPosition = position;
                    
                    int permissionCheck = ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Below API 23 the permission is granted at install time and this check
                    // passes, so the wallpaper is applied at once.
                    if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // True after an earlier denial without "don't ask again"; the dialog
                        // explains why the permission is needed, Yes sends the request, and No
                        // leaves the wallpaper unchanged.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked; send the request.
                                        ActivityCompat.requestPermissions(Gallery84551.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;          
                                    }
                                }
                            };
    
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                            builder.setMessage(message)
                                .setPositiveButton(android.R.string.yes, dialogClickListener)
                                .setNegativeButton(android.R.string.no, dialogClickListener)
                                .create().show();
                        } else {
                            // Same request code 2 as permissionRequestCode, so both request paths
                            // end in the same case of onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    }
                    else {
                        applyPhotoAsWallpaper(position);
                    }
                }
                break;
            // onCreateContextMenu never adds group 2, so such an item is taken as handled without
            // any action.
            case 2:
                break;
            case 3:
                if(shareEnabled) {
                    Intent intent = null;
                    if(shareEnabled) {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        final String assetPath = getPhotoAssetPath(position);
                        if(assetPath != "") {
                            // The URI is the provider authority followed by the asset path, e.g.
                            // ".../provider.FileAssetProvider/Gallery84551/gallery_582118_182190_84551/a.jpg",
                            // so the receiving app reads the photo through that provider.
                            intent.putExtra(Intent.EXTRA_STREAM, 
                                Uri.parse("content://landator.green.home.designs.provider.FileAssetProvider/" + assetPath));
                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        } else {
                            intent = null;
                        }
                    }
                    if(intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            default:
                // Any other group, such as items the base activity adds, is left to the
                // superclass, whose result is returned.
                set = super.onContextItemSelected(item);
                break;
        }       
        return set;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registered before any wallpaper can be set from this screen, so the change broadcast is
        // not missed.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        
        if (themeColor == -1) {
            themeColor = ThemeResolver.getThemeColor(this);
        }
        setToolbarTitle(R.string.Gallery84551_activity_title);
        
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if(recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Starts from a third of the shorter side, rounds the column count up, then splits the
            // width evenly. Portrait 1080x1920: min(360, 640)=360, 1080/360=3 columns, size 360.
            // Landscape 1920x1080: min(640, 360)=360, 1920/360=5 but 5.33 > 5 so 6 columns, size
            // 1920/6=320.
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth()/thumbnailSize;
            if(columnCount < display.getWidth()/(double)thumbnailSize) {
                columnCount++;
            }
            thumbnailSize = display.getWidth()/columnCount;
            
            // Item changes never resize the RecyclerView itself, which lets it skip extra layout
            // passes.
            recyclerView.setHasFixedSize(true);

            // layoutType is fixed at 1, so a grid with columnCount columns is built; 0 or any
            // other value gives a vertical list.
            switch(layoutType) {
                case 0:
                    layoutManager = 
                            new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = 
                            new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = 
                            new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this);
            if(layoutType == 1) {
                // Spacing is added only in grid mode, matching the layout manager chosen above.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(adapter);
        }
        
        final LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        // An ad is loaded into the content ad area under the grid.
        AdLoader.loadAd(this, adLayout);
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
    
    /**
     * Adapter for the photo grid/list.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        private Context context;
        
        /**
         * wrapper for per photo UI elements
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
             
            public PhotoViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // The long-press menu is attached only when at least one action is enabled;
                // otherwise a long press opens nothing.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = 
                        (ImageView) itemView.findViewById(R.id.thumbnail);
                if(this.thumbnail != null) {        
                    // Square size from thumbnailSize, so the columns fill the screen width.
                    this.thumbnail.setLayoutParams(
                            new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }
            
            @Override 
            public void onClick(View view) {
                // May be RecyclerView.NO_POSITION while the adapter's data is changing; it is
                // passed on unchanged.
                final int position = getAdapterPosition();
                try {
                    // The detail activity is looked up by name at run time; if it cannot be found,
                    // the tap does nothing.
                    Class targetClass = Class.forName(
                            "landator.green.home.designs.Gallery84551_Content");

                    final Intent intent = new Intent(Gallery84551.this, targetClass);
                    // CLEAR_TOP returns to an existing detail screen in the back stack instead of
                    // stacking another one on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    IntentLauncher.launch(Gallery84551.this, intent);
                } catch (ClassNotFoundException e) {}
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the item id and the action becomes the group id (1
                // wallpaper, 3 share), which onContextItemSelected decodes.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0,
                            R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
        
        /**
         * Constructor for the adapter.
         * 
         * @param context The context used to initialize the adapter.
         */
        public PhotoAdapter(Context context) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
            // ImageCache.getInstance is asked for the cache with the adapter's context.
            this.imageCache = ImageCache.getInstance(context);
        }

        @Override
        public int getItemCount() {
            // The thumbnail name array decides the item count and the order of positions in the
            // grid.
            return photoNames.length;
        }
            
        @Override 
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, 
                int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view);
        }
        
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, 
                int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            // A holder whose layout lacks the thumbnail view is left as it is.
            if(photoHolder == null || photoHolder.thumbnail == null) {
                // Nothing to bind to.
            } else {
                String photoFile = 
                    "Gallery84551" + "/" + "gallery_582118_182190_84551" + "/" 
                        + photoNames[position];

                ImageLoadTask itemTask = 
                        new ImageLoadTask(photoHolder.thumbnail, 
                                photoFile);
                // The view is tagged with the file it now expects before the cache is asked; the
                // tag is cleared only when a drawable comes back at once, so on a miss it stays
                // set alongside the task given for the same file.
                photoHolder.thumbnail.setTag(photoFile);
                BitmapDrawable image 
                    = this.imageCache.getDrawable(photoFile, itemTask);

                if(image != null) {
                    photoHolder.thumbnail.setImageDrawable(image);
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }
        
        /**
         * Field initializers run when the adapter is constructed in onCreate, when the activity's
         * resources are available.
         */
        int indexArrayId = R.array.Gallery84551_photo_index_files;
        Resources resources = getResources();
        String[] photoNames = resources.getStringArray(indexArrayId);

    }
    
    /**
     * Written before the permission request and read when the reply arrives; it holds the grid
     * position to apply.
     */
    private int pendingPosition;
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyPhotoAsWallpaper(pendingPosition);
                }
            }
            break;
            // Other cases
            default: {
                // Codes this screen did not send are passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
