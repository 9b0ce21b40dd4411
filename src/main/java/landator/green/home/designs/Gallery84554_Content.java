/*
 * Shows the app's bundled asset photos as a swipeable pager, with one viewer fragment per photo
 * built from three parallel string-array resources holding file names, titles and captions. A
 * shared captionsShown flag is saved and restored under "CaptionState". New pages read it when
 * built, and live pages get it again on every scroll, page selection or caption toggle. The
 * options and context menus let the user toggle captions, share the current photo through a
 * content Uri, or set it as wallpaper after the write-storage permission is checked under request
 * code 2. Setting the wallpaper either streams the asset straight to WallpaperManager, or copies
 * it to a public pictures folder, registers it with MediaStore and opens an attach-data chooser. A
 * receiver for wallpaper-change broadcasts shows a success toast while a direct set is pending.
 */
package landator.green.home.designs;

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
 * The activity listens to its own pager so that caption visibility stays in step while pages are
 * dragged and selected.
 */
public class Gallery84554_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    int selectedIndex = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra instead of the
     * first page.
     */
    private boolean useIntentIndex = true;
    /**
     * Computed once when the activity is constructed; when false, the wallpaper menu entries are
     * never added and setAsWallpaper does nothing.
     */
    private boolean canSetWallpaper = !DeviceFeatures.isWallpaperRestricted();
    private boolean canShare = true;
    /**
     * Serves as the caption state when nothing was saved, and when false onCreateOptionsMenu
     * removes the captions toggle.
     */
    private boolean captionsEnabledByDefault = true;
    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    private ExtraHelper extraHelper = null;
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or by the receiver,
     * so the success toast can show only after this activity asked for a change.
     */
    private boolean wallpaperPending = false;
    /**
     * Field initializers run in declaration order, so captionsEnabledByDefault is already set
     * here; onCreate overwrites this value anyway.
     */
    private boolean captionsShown = this.captionsEnabledByDefault;
    /**
     * Obtained in onCreate and handed to every fragment that getItem creates.
     */
    private ImageCache imageCache = null;
    /**
     * Set to 2 before the rationale dialog is shown, because the dialog's listener reads it later;
     * 2 is also the code that onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;

    /**
     * FragmentStatePagerAdapter keeps only nearby pages alive and recreates the others from
     * getItem, so the weak map below is the only way to reach pages that already exist.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a page position to the last fragment instantiated there. Weak references keep the
         * map from holding destroyed fragments alive. Entries are cleared rather than removed, so
         * a key stays for every position ever shown.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Uses position as an index into three parallel arrays, so all of them must be at least as
         * long as the files array that sets getCount. For example, position 0 becomes the gallery
         * asset prefix plus files[0], with titles[0] and captions[0].
         */
        public final Fragment getItem(int position) {
            Resources resources = Gallery84554_Content.this.getResources();
            PhotoViewerFragment fragment = null;
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery84554_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery84554_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery84554_photo_captions);
                if (files != null && titles != null && captions != null) {
                    // Passes the current captionsShown, so a page created after a toggle starts in
                    // the toggled state.
                    fragment = PhotoViewerFragment.newInstance("Gallery84554/gallery_582118_182190_84554/" + files[position], titles[position], captions[position], Gallery84554_Content.this.captionsShown, Gallery84554_Content.this.imageCache);
                }
            }

            return fragment;
        }

        public final int getCount() {
            // Reads the resource array again on each call; the number of pages is the number of
            // file names.
            return Gallery84554_Content.this.getResources().getStringArray(R.array.Gallery84554_photo_files).length;
        }

        /**
         * super returns the fragment already attached for this position, or one from getItem. Any
         * older reference for the position is cleared before the new one is stored, and
         * refreshFragment relies on this call to reach the live page.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> reference = this.fragments.get(position);
                if (reference != null) {
                    reference.clear();
                }

                this.fragments.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }

        /**
         * Clearing the reference lets the caption loop in onOptionsItemSelected skip pages the
         * pager has dropped.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> reference = this.fragments.get(position);
            if (reference != null) {
                reference.clear();
            }

        }
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        /**
         * Any wallpaper-changed broadcast that arrives while a set is pending counts as success,
         * and the flag is reset so later changes stay silent.
         */
        public final void onReceive(Context context, Intent intent) {
            if (Gallery84554_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery84554_Content.this.wallpaperPending = false;
            }

        }
    }

    private Uri copyAssetToPictures(int position, boolean forWallpaper) {
        String assetPath = this.getAssetPath(position);
        Uri fileUri = null;
        File file = null;
        if (assetPath != "") {
            fileUri = Uri.parse(assetPath);
            if (fileUri != null) {
                String baseName = fileUri.getLastPathSegment();
                // The extension is taken from the last dot onward and includes the dot, for
                // example ".png".
                String extension = baseName.substring(baseName.lastIndexOf("."));
                if (forWallpaper) {
                    if (baseName != null && !"".equals(baseName)) {
                        extension = baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (baseName == null || "".equals(baseName)) {
                    baseName = "image";
                    extension = ".jpg";
                }

                File path;
                // From API 8 on, the shared public Pictures directory is used; older builds build
                // the same Pictures path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Green Home Designs");
                } else {
                    path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Green Home Designs");
                }

                // Creates the whole folder chain on first use so that the copy below has a parent
                // directory.
                if (!path.exists()) {
                    path.mkdirs();
                }

                String target = path.getAbsolutePath();
                if (target != null) {
                    target = uniqueFileUri(target, baseName, extension);
                }

                if (target != null) {
                    fileUri = Uri.parse(target);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }

                if (file != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // APK; any other asset throws IOException and takes the catch branch.
                        copyStream(this.getResources().getAssets().openFd(assetPath), file);
                        // Asks the media scanner to index the new file. Indexing happens in the
                        // background, which is why setAsWallpaper can fall back to inserting the
                        // MediaStore row itself.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        // On a copy failure the partial file is deleted and the failure shown;
                        // the target Uri is still returned.
                        e.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return fileUri;
    }

    // Appends a counter to the base name until no file with that name exists.
    private static String uniqueFileUri(String path, String baseName, String outputExtension) {
        // Numbering starts at 1 only after the plain name is taken: with wallpaper.jpg and
        // wallpaper1.jpg present, the result ends in wallpaper2.jpg.
        String fileName = baseName + outputExtension;
        int counter = 0;

        File file;
        for (file = new File(path, fileName); file.exists(); file = new File(path, fileName)) {
            ++counter;
            fileName = baseName + counter + outputExtension;
        }

        // The path is joined as plain text without any Uri encoding.
        return "file://" + path + File.separator + fileName;
    }

    /**
     * If the permission is held, the wallpaper is set for the current page at once. Otherwise
     * either a rationale dialog or the system prompt appears, and the work resumes in
     * onRequestPermissionsResult.
     */
    private void checkPermissionThenSetWallpaper() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = this.getString(R.string.file_save_permission_request);
                // Only the positive button requests the permission; the negative button just
                // closes the dialog.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery84554_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery84554_Content.this.permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, listener).create().show();
            } else {
                // Uses the same literal 2 as permissionRequestCode, so the result reaches the same
                // branch.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            this.setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    /**
     * Positions outside 0..count-1 are ignored, which lets onPageScrolled pass position + 1 on the
     * last page. instantiateItem returns the existing fragment for the position or creates it.
     */
    private void refreshFragment(int itemPosition, boolean showCaption, boolean animate) {
        if (itemPosition >= 0 && itemPosition < this.adapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.adapter.instantiateItem(this.pager, itemPosition);
            if (fragment != null) {
                fragment.setCaptionVisible(showCaption, animate);
            }

        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1, then closes both streams in finally. Failures
     * are logged and rethrown so the caller can delete the partial file.
     */
    private static void copyStream(AssetFileDescriptor in, File out) throws IOException {
        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;

        try {
            byte[] buf = new byte[8192];
            inStream = new BufferedInputStream(in.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(out));

            int read;
            while((read = inStream.read(buf)) != -1) {
                outStream.write(buf, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }

                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }

    }

    /**
     * Returns a chooser for sharing the page, or null when sharing is off or the page has no asset
     * path. The stream Uri is the app's FileAssetProvider authority followed by the asset path, so
     * the receiving app reads the asset through the provider with no copy, and the type is
     * declared as image/jpeg for every file.
     */
    private Intent createShareIntent(int position) {
        Intent chooser = null;
        if (this.canShare) {
            Intent sendIntent = null;
            if (this.canShare) {
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/jpeg");
                String assetPath = this.getAssetPath(position);
                if (assetPath != "") {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.green.home.designs.provider.FileAssetProvider/" + assetPath));
                } else {
                    sendIntent = null;
                }
            }

            if (sendIntent != null) {
                chooser = Intent.createChooser(sendIntent, this.getString(R.string.share_using));
            }
        }

        return chooser;
    }

    /**
     * Returns "" for a position outside the files array; for example, position 3 becomes the
     * gallery asset prefix plus files[3].
     */
    private String getAssetPath(int position) {
        String assetPath = "";
        String[] files = this.getResources().getStringArray(R.array.Gallery84554_photo_files);
        if (position >= 0 && position < files.length && files[position] != "") {
            assetPath = "Gallery84554/gallery_582118_182190_84554/" + files[position];
        }

        return assetPath;
    }

    /**
     * Takes one of two routes. Before API 9, and when WallpaperSupport does not ask for a chooser,
     * the asset is streamed straight into WallpaperManager. Otherwise it is copied out, given a
     * MediaStore content Uri and offered through an ACTION_ATTACH_DATA chooser.
     */
    private void setAsWallpaper(int position) {
        if (this.canSetWallpaper) {
            String assetPath;
            InputStream stream;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser()) {
                assetPath = this.getAssetPath(position);
                if (assetPath != "") {
                    try {
                        // Set before setStream so that the broadcast the write causes finds the
                        // flag already true.
                        this.wallpaperPending = true;
                        stream = this.getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (this.canSetWallpaper) {
                assetPath = this.getAssetPath(position);
                if (assetPath != "") {
                    // canSetWallpaper is true on this path, so the copy is always named wallpaper
                    // with a counter.
                    Uri copiedUri = this.copyAssetToPictures(position, this.canSetWallpaper);
                    File file = new File(copiedUri.getPath());
                    String filePath = file.getAbsolutePath();
                    // Looks up a MediaStore row whose DATA column equals the copy's absolute path,
                    // which is the row the media scanner creates.
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                    int imageId;
                    Uri contentUri;
                    if (cursor != null && cursor.moveToFirst()) {
                        imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                    } else {
                        // If the scanner has not indexed the copy yet, a row pointing at the file
                        // is inserted directly, provided the copy exists.
                        contentUri = null;
                        if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            contentUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (contentUri != null) {
                        // ACTION_ATTACH_DATA lets the user pick any app that can use the image,
                        // such as a wallpaper picker. The "mimeType" extra repeats the type for
                        // receivers that read it from the extras.
                        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachIntent.setDataAndType(contentUri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        Intent chooser = Intent.createChooser(attachIntent, this.getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            this.startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.showFallback(this);
                            } else {
                                try {
                                    if (assetPath != "") {
                                        try {
                                            this.wallpaperPending = true;
                                            stream = this.getResources().getAssets().open(assetPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            } finally {
                                                stream.close();
                                            }
                                        } catch (IOException ioException) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ignored) {
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * While dragging, the pages at position and position + 1 can both be on screen, so both get
     * the current caption state without animation.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.refreshFragment(position, this.captionsShown, false);
        this.refreshFragment(position + 1, this.captionsShown, false);
    }

    /**
     * Clears pager.pendingPageView, then reapplies the caption state to the page at position.
     */
    @Override
    public final void onPageSelected(int position) {
        this.pager.pendingPageView = null;
        this.refreshFragment(position, this.captionsShown, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Checks through the shared static checker whether the parent screen can be reached, passing
     * "material".
     */
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3 shares.
     * Group 2 is consumed without action, and other groups go to super. Case 3 is last, so it
     * needs no break.
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        int currentItem = this.pager.getCurrentItem();
        if (currentItem == -1) {
            handled = super.onContextItemSelected(item);
        } else {
            switch(item.getGroupId()) {
                case 1:
                    if (this.canSetWallpaper) {
                        this.checkPermissionThenSetWallpaper();
                    }
                    break;
                case 2:
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
                case 3:
                    if (this.canShare) {
                        Intent shareIntent = this.createShareIntent(currentItem);
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
            }
        }

        return handled;
    }

    /**
     * Caption state is restored before the adapter exists, so the first pages are built in the
     * right state. The receiver registered here is paired with the unregister in onDestroy.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery84554_activity_title);
        if (savedInstanceState != null) {
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsShown = this.captionsEnabledByDefault;
        }

        this.imageCache = ImageCache.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperChangeReceiver, filter);
        this.adapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = (PhotoViewPager)this.findViewById(R.id.pager);
        // A 20 dp gap between pages, for example 40 px at density 2.0.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.adapter);
        this.pager.setOnPageChangeListener(this);
        int startIndex;
        if (this.useIntentIndex) {
            Bundle extras = this.getIntent().getExtras();
            startIndex = -1;
            if (extras != null) {
                // A missing extra or -1 keeps the pager on its first page.
                startIndex = extras.getInt("index_position", -1);
            }

            if (startIndex != -1) {
                // Must run after setAdapter, or the pager has no pages to move to; false jumps to
                // the page without animation.
                this.pager.setCurrentItem(startIndex, false);
            }
        }

        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);

    }

    /**
     * Both entries use item id 0, so onContextItemSelected tells them apart only by group id, 1
     * for wallpaper and 3 for share.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.canSetWallpaper) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (this.canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    /**
     * Removes entries for disabled features from the inflated menu, then adds the share action in
     * code with id R.id.share, always shown in the toolbar with an icon.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!this.canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        MenuItem shareItem;
        if (this.canShare) {
            shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperChangeReceiver);
    }

    /**
     * Wallpaper and share act on whichever page is current when the item is tapped.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {
            case R.id.captions:
                // The current page is updated with animate true. Other live pages reached
                // through weak references get false. Pages created later read captionsShown in
                // getItem.
                this.captionsShown = !this.captionsShown;
                int currentItem = this.pager.getCurrentItem();
                this.refreshFragment(currentItem, this.captionsShown, true);

                for(int index = 0; index < this.adapter.getCount(); ++index) {
                    PhotoViewerFragment photoFragment = null;
                    WeakReference<Fragment> reference = this.adapter.fragments.get(index);
                    Fragment fragment;
                    if (reference != null) {
                        fragment = reference.get();
                    } else {
                        fragment = null;
                    }

                    if (index != currentItem && fragment != null) {
                        photoFragment = (PhotoViewerFragment)fragment;
                        photoFragment.setCaptionVisible(this.captionsShown, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                this.checkPermissionThenSetWallpaper();
                break;
            case R.id.share:
                this.startActivity(this.createShareIntent(this.pager.getCurrentItem()));
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Only request code 2 is handled here. An empty grantResults array, as when the request is
     * cancelled, sets nothing, and a grant sets the page that is current when the result arrives.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsWallpaper(this.pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Reads the caption state before super restores the views and fragments, with a default of
     * true if the key is missing.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Writes the key that onCreate and onRestoreInstanceState read back.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", this.captionsShown);
        }

    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * The layout must contain the pager and contentAdLayout views that onCreate looks up by id.
     */
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }
}
