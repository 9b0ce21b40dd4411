/*
 * Shows a gallery of photos stored as app assets, paging through them full screen. Parallel string
 * arrays list each photo's file name, title and caption. The nested adapter builds one viewer
 * fragment per ViewPager position. The activity keeps one caption-visibility flag, saves it across
 * recreation, and pushes it to fragments on every scroll, page selection and menu toggle. The
 * options and context menus offer sharing, which opens a chooser on a content Uri for the current
 * asset. They also offer setting the photo as wallpaper: after a storage permission check, the
 * asset is copied into the public pictures folder and handed to an attach-data chooser, or in some
 * cases streamed straight to WallpaperManager, while a receiver registered in onCreate reports
 * success.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own page-change listener, so caption state follows the pager while the user
 * swipes.
 */
public class Gallery84549_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this activity shares one checker; isParentReachable queries it
     * with a fixed key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    int lastPosition = -1;
    private PhotoViewPager pager;
    private PhotoPagerAdapter pagerAdapter;

    /**
     * The useIntentIndex flag determines whether the ViewPager
     * opens at the index passed in the incoming intent.
     */
    private boolean useIntentIndex = true;

    /**
     * The wallpaperEnabled flag controls whether the option to
     * set an image as wallpaper is offered to the end user.
     */
    private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperRestricted();

    /**
     * The shareEnabled flag controls whether the option to
     * share a photo is offered to the end user.
     */
    private boolean shareEnabled = true;

    /**
     * The captionsEnabledByDefault flag controls whether captions
     * are shown by default and whether the captions option is
     * offered to the end user.
     */
    private boolean captionsEnabledByDefault = true;

    /**
     * Only an initial value; onCreate overwrites it from the saved bundle or from the default.
     */
    private boolean captionsVisible = captionsEnabledByDefault;

    /**
     * Filled in onCreate before the adapter exists, because getItem hands this cache to every
     * fragment it creates.
     */
    private ImageCache imageCache = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery84549_activity_title);

        if (savedInstanceState != null) {
            // The key matches the one written in onSaveInstanceState; a bundle without the key
            // falls back to showing captions.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabledByDefault;
        }
        // Must run before the pager gets its adapter, since getItem reads imageCache.
        imageCache = ImageCache.getInstance(this);

        /**
         * Listen for wallpaper changes to confirm a wallpaper
         * set from this activity.
         */
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver only toasts while
        // wallpaperPending is true.
        registerReceiver(wallpaperReceiver, filter);

        /**
         * Initialize and configure the ViewPager
         */
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 20 dp to pixels for the gap between pages, e.g. a display density of 2.0 gives
        // a 40 px margin.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        this.pager.setAdapter(pagerAdapter);
        // Registering here routes onPageScrolled and onPageSelected back to this activity, which
        // re-applies captionsVisible to the affected fragments.
        this.pager.setOnPageChangeListener(this);

        /**
         * If a position is passed in the launch intent, the photo viewer
         * opens at that position.
         */
        if (useIntentIndex) {
            Intent intent = this.getIntent();
            int index = -1;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A launch intent without the extra keeps -1, which leaves the pager on its first
                // page.
                index = extras.getInt("index_position", -1);
            }

            // Jumps without animation; ViewPager clamps an index past the end to the last page.
            if (index != -1) this.pager.setCurrentItem(index, false);
        }

        // Load the ad into the content layout
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    protected String getActivityTypeForAnalytics() { return "Photo"; }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from a string array resource rather than being hard coded.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected void setContentView() {
        // The layout must hold the pager and contentAdLayout views that onCreate looks up by id.
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker with the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() { return true; }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The full menu is inflated first; items the flags disable are then removed, and
        // removeItem ignores ids that are absent.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        /**
         * Hide certain menu items, if applicable.
         */
        if (menu != null) {
            // When captions are off by default, the user gets no way to toggle them.
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        /**
         * The share item is added here when sharing is enabled.
         */
        if (shareEnabled) {
            // Share is added in code rather than inflated, in group 0 with order 0, and always
            // shown as a toolbar icon.
            MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (share!=null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                // Only starts the permission flow; the wallpaper is set either at once, when
                // access is already granted, or later in onRequestPermissionsResult.
                requestWritePermission();
                break;
            case R.id.captions:
                // Flips the shared flag first, so fragments created later by getItem also start in
                // the new state.
                captionsVisible = !captionsVisible;
                int current = this.pager.getCurrentItem();
                // Only the visible page animates; the loop below updates the other live pages
                // instantly.
                setFragmentCaptions(current, captionsVisible, true);
                // Positions never instantiated have no map entry, and collected fragments yield
                // null from get(), so both are skipped.
                for (int i=0;i < pagerAdapter.getCount();i++) {
                    WeakReference<Fragment> weakFragment = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment f = (PhotoViewerFragment) ((weakFragment != null) ? weakFragment.get() : null);
                    if (i != current && f != null) {
                        f.setCaptionVisible(captionsVisible, false);
                    }
                }
                break;
            case R.id.share:
                // Shares the page currently on screen.
                Intent shareIntent = createShareIntent(this.pager.getCurrentItem());
                startActivity(shareIntent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Items are told apart by group id, 1 for wallpaper and 3 for share, while every item
            // id is 0; onContextItemSelected switches on the group.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int current = this.pager.getCurrentItem();
        if (current != -1) {
            // Group 2 is consumed with no action; unknown groups go to the base class.
            switch (item.getGroupId()) {
                case 1:
                    // The flags are checked again, so an item only acts when its feature is still
                    // enabled.
                    if (wallpaperEnabled) {
                        requestWritePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(current);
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
        return super.onContextItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Written under the same key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The flag is read before super runs, so it is already set when the base restore runs.
        if (savedInstanceState != null) captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The WallpaperSetReceiver listens for the broadcast sent when
     * the wallpaper has changed and shows a success toast if a
     * wallpaper was being set from this activity.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        /**
         * Runs on every wallpaper change, whatever its source.
         */
        @Override
        public final void onReceive(Context c, Intent i) {
            // wallpaperPending is set only around this activity's direct WallpaperManager calls,
            // so changes made elsewhere raise no toast; clearing it limits each set to one toast.
            if (wallpaperPending) {
                Toast.makeText(c, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Built in the field initialiser so onCreate can register it; being an inner class, it reads
     * this activity's wallpaperPending.
     */
    private final BroadcastReceiver wallpaperReceiver = new Gallery84549_Content.WallpaperSetReceiver();
    private ExtraHelper extraHelper = null;
    private boolean wallpaperPending = false;

    /**
     * Copies the asset through an 8 KiB buffer until read returns -1. For example, a 20000-byte
     * asset is written as 8192, 8192 and 3616 bytes. Errors are logged and rethrown, so
     * savePhotoToPictures can delete the partial file.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File outFile) throws IOException {
        final int bufferSize = 8192;

        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        byte[] buffer = new byte[bufferSize];
        try {
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            int available = in.read(buffer);
            while (available != -1) {
                out.write(buffer, 0, available);
                available = in.read(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in!=null) in.close();
                if (out!=null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns a chooser that wraps an ACTION_SEND intent of type image/jpeg. Its stream extra is a
     * content Uri made of the file provider's authority followed by the asset path from
     * getPhotoPath. It returns null when sharing is disabled or the path is empty.
     */
    private Intent createShareIntent(int index) {
        Intent shareIntent = null;
        if (shareEnabled) {
            if (!shareEnabled) {
                shareIntent = null;
            } else {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String photoAssetPath = getPhotoPath(index);
                if (photoAssetPath!="") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.green.home.designs.provider.FileAssetProvider/" + photoAssetPath));
                } else {
                    shareIntent = null;
                }
            }
            // Wrapping in a chooser makes the user pick the target app each time, under the
            // share_using title.
            if (shareIntent!=null) shareIntent = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
        }
        return shareIntent;
    }

    /**
     * The code sent with the rationale dialog's request; onRequestPermissionsResult handles code
     * 2, the value set here.
     */
    private int permissionRequestCode;

    /**
     * Takes one of three paths. If the permission is already granted, the wallpaper is set at
     * once. If Android wants a rationale shown, a yes/no dialog is shown first and only "yes"
     * sends the request. Otherwise the request is sent directly. After a request, the wallpaper
     * work continues in onRequestPermissionsResult.
     */
    private void requestWritePermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Only the positive button requests the permission; "no" or
                                // dismissing leaves the wallpaper unchanged.
                                ActivityCompat.requestPermissions(Gallery84549_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                break;
                        }
                    }
                };

                android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(Gallery84549_Content.this);
                alert
                        .setMessage(message)
                        .setPositiveButton(android.R.string.yes, alertListener)
                        .setNegativeButton(android.R.string.no, alertListener);
                alert.create().show();
            } else {
                // Uses the same literal code 2 that onRequestPermissionsResult switches on.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setAsWallpaper(this.pager.getCurrentItem());
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions [], int[] grantResults) {
        switch (requestCode) {
            case 2:
                // A cancelled request delivers empty arrays, so the length check comes before
                // reading the first result; the page used is whichever is current when the result
                // arrives.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private static String uniqueFileUri(final String dir, String fileNamePrefix, String fileNameSuffix) {
        String fileName = fileNamePrefix + fileNameSuffix;

        File file = new File(dir, fileName);
        int inum = 0;
        while (file.exists()) {
            inum++;
            fileName = fileNamePrefix + inum + fileNameSuffix;
            file = new File(dir, fileName);
        }

        /**
         * Construct a file Uri for a name that is not taken yet.
         */
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("file://");
        uriBuilder.append(dir);
        uriBuilder.append(File.separator);
        uriBuilder.append(fileName);
        return uriBuilder.toString();
    }

    /**
     * Copies the asset at index into a subfolder of the shared pictures directory and returns the
     * file Uri of the copy. It returns null when the index has no path.
     */
    private Uri savePhotoToPictures(int index, boolean isWallpaper) {
        String path = getPhotoPath(index);
        if (path != "") {
            // The asset path is relative, such as folder/name.jpg, so the last path segment is
            // just the file name.
            Uri saveUri = Uri.parse(path);
            if (saveUri != null) {
                String fileName = saveUri.getLastPathSegment();
                String fileNamePrefix = fileName;
                // The suffix runs from the last dot, e.g. beach.house.jpg gives .jpg.
                String fileNameSuffix = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileNameSuffix = fileName.substring(fileName.lastIndexOf("."));
                        // Wallpaper copies are all named after "wallpaper" plus the original
                        // extension, and uniqueFileUri numbers the repeats.
                        fileNamePrefix = "wallpaper";
                    } else {
                        fileNameSuffix = ".jpg";
                        fileNamePrefix = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileNamePrefix = "image";
                        fileNameSuffix = ".jpg";
                    }
                }

                File saveDir;
                // From API 8 the public Pictures directory is asked for; older builds compose the
                // same Pictures subfolder under external storage by hand.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Green Home Designs");
                } else {
                    saveDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Green Home Designs");
                }

                // Creates the folder and any missing parents on the first save.
                if (!saveDir.exists()) { saveDir.mkdirs(); }
                String saveDirPath = saveDir.getAbsolutePath();
                if (saveDirPath!=null) saveDirPath = uniqueFileUri(saveDirPath, fileNamePrefix, fileNameSuffix);

                Uri outFileUri = null;
                File outFile = null;
                if (saveDirPath!=null) {
                    outFileUri = Uri.parse(saveDirPath);
                    if (outFileUri!=null) {
                        outFile = new File(outFileUri.getPath());
                    }
                }

                if (outFile!=null){
                    try {
                        // The asset is opened by its relative path inside the APK's assets.
                        AssetFileDescriptor descriptor = getResources().getAssets().openFd(path);
                        copyStream(descriptor, outFile);
                        // Asks the media scanner to index the new file so gallery apps and the
                        // MediaStore lookup in setAsWallpaper can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outFileUri));
                        return outFileUri;
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        // Removes the partly written file so no broken image stays in the pictures
                        // folder.
                        outFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // When the copy fails, the partial file is deleted and the planned Uri is still
                // returned. setAsWallpaper checks exists() before inserting it into MediaStore.
                return outFileUri;
            }
        }
        return null;
    }

    private void setAsWallpaper(int index) {
        Uri imgUri = null;
        if (wallpaperEnabled) {
            // Takes the chooser path from Gingerbread on, or when WallpaperSupport asks for a
            // chooser; otherwise it streams the asset directly in the else branch.
            if (((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperSupport.useChooser()))) {
                if (wallpaperEnabled) {
                    String path = getPhotoPath(index);
                    if (path != "") {

                        // Passes wallpaperEnabled, which is true inside this branch, so the copy
                        // gets the "wallpaper" name.
                        Uri img = savePhotoToPictures(index, wallpaperEnabled);

                        File imgFile = new File(img.getPath());
                        String fullPath = imgFile.getAbsolutePath();

                        /**
                         * We first try to query the MediaStore database by the file path.
                         * If the file isn't found there but exists on the card, we insert
                         * it into the database to get its access Uri.
                         */
                        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{fullPath}, null);
                        // Looks up the copy by its DATA path; on a match, the row id is appended
                        // to the external images Uri, e.g. id 42 gives .../images/media/42.
                        if (c != null && c.moveToFirst()) {
                            int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                            imgUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (imgFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, fullPath);
                            // The scan started by the broadcast runs asynchronously, so a fresh
                            // copy may have no row yet; inserting its path creates one and returns
                            // its content Uri.
                            imgUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // Closed after both branches, since the insert branch runs when the query
                        // returned no rows.
                        if (c != null) c.close();
                        if (imgUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            // ACTION_ATTACH_DATA with an image type lists apps that can "set as"
                            // the picture; the mimeType extra repeats the type for receivers that
                            // read it from extras.
                            intent.setDataAndType(imgUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chooser in its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException ignore) {
                                // No app handles the intent: fall back to setting the wallpaper directly
                                if (WallpaperSupport.hasFallback()) {
                                    // With no app to receive the intent, a WallpaperSupport
                                    // fallback is preferred when one exists; otherwise the asset
                                    // is written to WallpaperManager.
                                    WallpaperSupport.showFallback(this);
                                } else {
                                    try {
                                        if (path != "") {
                                            // Set before setStream so the change broadcast that
                                            // follows produces the success toast.
                                            wallpaperPending = true;
                                            InputStream in = getResources().getAssets().open(path);
                                            // The finally block closes the asset stream whether or
                                            // not setStream succeeds.
                                            try { WallpaperManager.getInstance(this).setStream(in); } finally { in.close(); }
                                        }
                                    } catch (IOException ioe) {
                                        // Cleared on failure so a later unrelated wallpaper change
                                        // does not show a success toast.
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException ex) {}
                                }
                            }
                        }
                    }
                }
            } else {
                // Older devices set the wallpaper directly from the asset
                String path = getPhotoPath(index);
                if (path != "") {
                    try {
                        // Same direct route as the chooser fallback: mark pending, stream the
                        // asset, reset the flag and toast on failure.
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(path);
                        try { WallpaperManager.getInstance(this).setStream(in); } finally { in.close(); }
                    } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Maps a pager position to an asset path. For example, index 1 with files ["a.jpg","b.jpg"]
     * gives the gallery folder prefix plus "/b.jpg". A negative index or one past the array
     * returns "".
     */
    private String getPhotoPath(int index) {
        String path = "";
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery84549_photo_files);
        if (index >= 0 && index < photoFiles.length) { if (photoFiles[index]!="") path = "Gallery84549/gallery_582118_182190_84549/" + photoFiles[index]; }
        return path;
    }

    private void setFragmentCaptions(int index, boolean isVisible, boolean animated) {
        // Out-of-range indexes are ignored, for example position + 1 on the last page.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            // instantiateItem returns the fragment the adapter already holds for this position, or
            // creates one through getItem, and records it in fragmentRefs.
            final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(this.pager, index);
            if (fragment!=null) {
                fragment.setCaptionVisible(isVisible, animated);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {}
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Updates page position and the page after it, without animation.
        setFragmentCaptions(position, captionsVisible, false);
        // Also updates the next page, which is the one being dragged into view; on the last page
        // this index is out of range and setFragmentCaptions ignores it.
        setFragmentCaptions(position + 1, captionsVisible, false);
    }
    @Override
    public final void onPageSelected(int position) {
        this.pager.pendingPageView = null;
        // Re-applies the flag once a page settles, without animation.
        setFragmentCaptions(position, captionsVisible, false);
    }

    /**
     * Serves the photo fragments of the Photo Viewer, built from
     * the photo file, title and caption arrays.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        public PhotoPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public final Fragment getItem(int i) {
            Fragment f = null;
            Resources res = Gallery84549_Content.this.getResources();
            if (res != null) {
                // The three arrays are indexed by the same position, but getCount counts only the
                // file array, so the title and caption arrays must be at least as long.
                String[] photoFiles = res.getStringArray(R.array.Gallery84549_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery84549_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery84549_photo_captions);
                if (photoFiles!=null) {
                    if (photoTitles!=null) {
                        if (photoCaptions!=null) {
                            String photoPath = "Gallery84549/gallery_582118_182190_84549/" + photoFiles[i];
                            // Passes the current captionsVisible, so fragments recreated after a
                            // toggle start in the toggled state.
                            f = PhotoViewerFragment.newInstance(photoPath, photoTitles[i], photoCaptions[i], captionsVisible, imageCache);
                        }
                    }
                }
            }
            return f;
        }

        @Override
        public final int getCount() {
            // The page count is the number of file entries, read from resources on each call.
            return Gallery84549_Content.this.getResources().getStringArray(R.array.Gallery84549_photo_files).length;
        }

        /**
         * Weak references to the instantiated fragments, by position.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class reuses or creates the fragment; this override only keeps a weak
            // reference to it for the caption loop in onOptionsItemSelected.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment f = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakFragment = fragmentRefs.get(position);
                // The previous reference for this position is cleared before it is replaced.
                if (weakFragment!=null) weakFragment.clear();
                weakFragment = new WeakReference<Fragment>(f);
                fragmentRefs.put(position, weakFragment);
            }
            return item;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> weakFragment = fragmentRefs.get(position);
            // Clears the referent but leaves the map entry, so later lookups get a reference whose
            // get() returns null, which the caption loop skips.
            if (weakFragment!=null) weakFragment.clear();
        }

    }

    @Override protected void onStart() {
        super.onStart();
    }
    @Override protected void onStop() {
        super.onStop();
    }
    @Override protected void onResume() {
        super.onResume();
    }
    @Override protected void onPause() {
        super.onPause();
    }
    @Override public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }
}
