/*
 * Checks the Set as wallpaper and Share actions on every photo screen: each gallery's index and
 * its viewer opened at position 1, for the galleries in PhotoViewerTest.GALLERIES.
 * MediaStoreProvider stands in for the system media store, so the tests can see which saved files
 * the app registers and which content URI it gets back. The tests cover the storage permission
 * request and its rationale dialog, the saved copy and the chooser that offers it, the fallback to
 * a wallpaper picker or a direct WallpaperManager write, the menus on a device that forbids
 * wallpapers, and the FileAssetProvider that serves the photos.
 */
package landator.green.home.designs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** Plays the system's MediaStore: a row id for each image path inserted. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Row ids are positions in this list plus one, so the first path inserted gets id 1, the
         * second id 2.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            // Only the first selection argument is read, as a file path; a path never inserted
            // gives an empty cursor, and a path inserted twice resolves to its first id.
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The new size is the id: the third insert returns a URI ending in /3, the same id
            // that query gives for that path.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    Application app;
    MediaStoreProvider mediaStore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered under the media store's authority, so the app's content resolver calls land
        // here; each test gets a new one with no paths.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Screens come in pairs, an index then its viewer, in gallery order; the first test's file
     * numbering depends on this order.
     */
    static List<Activity> allScreens() throws Exception {
        List<Activity> screens = new ArrayList<>();
        for (String gallery : PhotoViewerTest.GALLERIES) {
            screens.add(Robolectric.setupActivity((Class<Activity>) Class.forName("landator.green.home.designs." + gallery)));
            screens.add(PhotoViewerTest.start(gallery, 1).get());
        }
        return screens;
    }

    static boolean isIndex(Activity screen) {
        return !screen.getClass().getSimpleName().endsWith("_Content");
    }

    /** The long-press menu of an index's second cell, or of a viewer's photo. */
    static Menu contextMenu(Activity screen) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        if (isIndex(screen)) {
            RecyclerView grid = screen.findViewById(R.id.recycler);
            // Without a measure and a layout, the RecyclerView has no child views and
            // getChildAt(1) is null; the 1080 by 1920 area has to hold at least two cells.
            grid.measure(0, 0);
            grid.layout(0, 0, 1080, 1920);
            grid.getChildAt(1).createContextMenu(menu);
        } else {
            // Runs queued main-thread work so the viewer's pages exist before one is looked up by
            // the second photo's title.
            shadowOf(Looper.getMainLooper()).idle();
            String gallery = screen.getClass().getSimpleName().replace("_Content", "");
            String title = PhotoViewerTest.array((android.support.v4.app.FragmentActivity) screen, gallery, "photo_titles")[1];
            PhotoViewerTest.page((android.support.v4.app.FragmentActivity) screen, title).findViewById(R.id.photo).createContextMenu(menu);
        }
        return menu;
    }

    /**
     * Returns the first item in the group, or null when the menu has none; the tests use group 1
     * for Set as wallpaper and group 3 for Share.
     */
    static MenuItem item(Menu menu, int group) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** Chooses Set as wallpaper for the second photo: the index's long-press menu, the viewer's options menu. */
    static void setAsWallpaper(Activity screen) {
        if (isIndex(screen)) {
            screen.onContextItemSelected(item(contextMenu(screen), 1));
        } else {
            shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
        }
    }

    static String secondPhoto(Activity screen) {
        String gallery = screen.getClass().getSimpleName().replace("_Content", "");
        String[] files = screen.getResources().getStringArray(screen.getResources().getIdentifier(
                gallery + "_photo_files", "array", screen.getPackageName()));
        // substring(7) drops the seven letters of "Gallery": Gallery84551 gives
        // Gallery84551/gallery_582118_182190_84551/ followed by the second file name, the same
        // layout the provider test reads.
        return gallery + "/gallery_582118_182190_" + gallery.substring(7) + "/" + files[1];
    }

    static byte[] asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void withTheStoragePermissionEachScreenSavesThePhotoAndOffersItToSetAs() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Green Home Designs");
        int count = 0;
        for (Activity screen : allScreens()) {
            setAsWallpaper(screen);
            // Names follow a counter: wallpaper.jpg first, then wallpaper1.jpg, wallpaper2.jpg.
            // This holds only if the folder starts empty and each screen saves exactly once, in
            // allScreens order.
            File saved = new File(folder, "wallpaper" + (count == 0 ? "" : count) + ".jpg");
            count++;
            String name = screen.getClass().getSimpleName();
            assertTrue(name + " saves " + saved, saved.exists());
            assertArrayEquals(name, asset(secondPhoto(screen)), Files.readAllBytes(saved.toPath()));
            // Each save must insert exactly one media store row holding the saved file's absolute
            // path, so the nth screen's path sits at index n-1.
            assertEquals(name, saved.getAbsolutePath(), mediaStore.paths.get(count - 1));

            Intent chooser = shadowOf(screen).getNextStartedActivity();
            assertEquals(name, Intent.ACTION_CHOOSER, chooser.getAction());
            Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            // The id equals count because the provider numbers rows by insertion order.
            assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, count), attach.getData());
        }
    }

    /** The next screen started, past the system's permission requests. */
    static Intent nextStarted(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Permission requests are recorded among the started activities, so they are skipped to
        // reach a screen the app itself started.
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(screen).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void withoutThePermissionItIsRequestedAndAGrantGoesOnWhileADenialDoesNothing() throws Exception {
        for (Activity screen : allScreens()) {
            String name = screen.getClass().getSimpleName();
            setAsWallpaper(screen);
            // Without the permission, the action only requests it, with request code 2; the result
            // calls below must repeat that code.
            assertEquals(name, 2, shadowOf(screen).getLastRequestedPermission().requestCode);
            screen.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
            assertNull(name, nextStarted(screen));

            // With a rationale due, the action shows a dialog instead of requesting again, so the
            // last request stays the same object until the positive button is pressed and the
            // looper runs.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
            Object firstRequest = shadowOf(screen).getLastRequestedPermission();
            setAsWallpaper(screen);
            AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(name, rationale.isShowing());
            assertSame(name, firstRequest, shadowOf(screen).getLastRequestedPermission());
            rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotSame(name, firstRequest, shadowOf(screen).getLastRequestedPermission());
            assertEquals(name, 2, shadowOf(screen).getLastRequestedPermission().requestCode);
            // This reset and the denial at the end of the loop return the next screen to the plain
            // no-permission case.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);

            shadowOf(app).grantPermissions(STORAGE);
            // A grant reported under code 2 carries on to the chooser without a second tap.
            screen.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(name, Intent.ACTION_CHOOSER, nextStarted(screen).getAction());
            shadowOf(app).denyPermissions(STORAGE);
        }
    }

    @Test
    public void withNoAppForTheChooserThePickerOpensElseThePhotoIsWrittenAndConfirmedOnce() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // From here, only intents that a registered activity resolves can be started; with the
        // picker registered and no app for the chooser, the app opens the picker.
        shadowOf(app).checkActivities(true);
        List<Activity> screens = allScreens();
        Intent picker = new Intent(Intent.ACTION_SET_WALLPAPER);
        ResolveInfo pickerInfo = new ResolveInfo();
        pickerInfo.activityInfo = new ActivityInfo();
        pickerInfo.activityInfo.packageName = "wallpaper.picker";
        pickerInfo.activityInfo.name = "Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(picker, pickerInfo);
        for (Activity screen : screens) {
            setAsWallpaper(screen);
            assertEquals(screen.getClass().getSimpleName(), Intent.ACTION_SET_WALLPAPER,
                    shadowOf(screen).getNextStartedActivity().getAction());
        }

        // With the picker gone as well, nothing is started and the app writes the wallpaper
        // itself.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(picker, "wallpaper.picker");
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        for (Activity screen : screens) {
            String name = screen.getClass().getSimpleName();
            ShadowToast.reset();
            setAsWallpaper(screen);
            assertNull(name, shadowOf(screen).getNextStartedActivity());
            assertNotNull(name, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
            // Two change broadcasts give one toast, so the confirmation is shown once per set
            // rather than once per broadcast; the looper has to run for the broadcasts to be
            // delivered.
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(name, 1, ShadowToast.shownToastCount());
            assertEquals(name, app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aDeviceThatAllowsNoWallpaperIsOfferedNone() throws Exception {
        // When wallpapers are not allowed, Set as wallpaper is left out of both menus while Share
        // stays.
        shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(false);
        for (Activity screen : allScreens()) {
            String name = screen.getClass().getSimpleName();
            Menu menu = contextMenu(screen);
            assertNull(name, item(menu, 1));
            assertNotNull(name, item(menu, 3));
            if (!isIndex(screen)) {
                assertNull(name, shadowOf(screen).getOptionsMenu().findItem(R.id.set_as_wallpaper));
            }
        }
    }

    @Test
    public void shareFromAnIndexsLongPressMenuSendsThatPhoto() throws Exception {
        for (Activity screen : allScreens()) {
            if (isIndex(screen)) {
                screen.onContextItemSelected(item(contextMenu(screen), 3));
                PhotoViewerTest.assertShares(secondPhoto(screen), shadowOf(screen).getNextStartedActivity());
            }
        }
    }

    @Test
    public void theAssetProviderServesAnAssetsTypeRowAndBytesAndNamesAnUnknownUri() throws Exception {
        // The provider's URI is its authority followed by the asset path, the same path that asset
        // reads for comparison.
        String path = "Gallery84551/gallery_582118_182190_84551/photo2.jpg";
        Uri uri = Uri.parse("content://landator.green.home.designs.provider.FileAssetProvider/" + path);
        assertEquals("image/jpeg", app.getContentResolver().getType(uri));
        try (Cursor row = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            // The row gives the last path segment as the display name, the asset's byte count as
            // the size, and the JPEG type.
            assertEquals("photo2.jpg", row.getString(row.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)));
            assertEquals(asset(path).length, row.getLong(row.getColumnIndex(android.provider.OpenableColumns.SIZE)));
            assertEquals("image/jpeg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        }
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(asset(path), in.readAllBytes());
        }
        Uri unknown = Uri.parse("content://landator.green.home.designs.provider.FileAssetProvider/none.jpg");
        // Opening a path with no asset must throw FileNotFoundException with exactly this message;
        // the assertFalse line fails the test if nothing is thrown.
        try {
            app.getContentResolver().openInputStream(unknown);
            assertFalse("an unknown asset opens", true);
        } catch (java.io.FileNotFoundException expected) {
            assertEquals("Unable to open file: " + unknown, expected.getMessage());
        }
    }
}
