/*
 * Shows a swipeable, full-screen gallery of photos stored as app assets, one fragment per page,
 * with actions to toggle captions, share a photo or set it as wallpaper. The pager adapter builds
 * each page from three parallel string arrays (files, titles, captions) at the same index. It also
 * keeps weak references to live fragments, so a caption toggle can reach pages that already exist.
 * A wallpaper request goes through ensureWritePermission and then setAsWallpaper, which either
 * copies the asset into the public Pictures folder for a "set as" chooser or streams it straight
 * to WallpaperManager. The wallpaperPending flag links a direct set to the receiver that shows the
 * success toast, and caption visibility survives recreation under the "CaptionState" key.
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
import android.view.MenuInflater;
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

public class Gallery84552_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
  /**
   * Static, so one checker serves every instance; isParentReachable queries it with the "material"
   * key.
   */
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
  int currentIndex = -1;

  /**
   * When true, onCreate opens the pager at the index passed in the launching intent's
   * "index_position" extra.
   */
  private boolean restorePosition = true;

  /**
   * Gates the share item in both menus and makes createShareIntent return null when false.
   */
  private boolean shareEnabled = true;

  /**
   * Computed once when the activity is constructed. When false, the wallpaper menu items are not
   * offered and setAsWallpaper does nothing.
   */
  private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperRestricted();

  /**
   * Besides seeding captionsVisible, this also decides whether onCreateOptionsMenu keeps the
   * captions toggle item.
   */
  private boolean captionsDefault = true;
  private boolean captionsVisible;

  /**
   * Kept in a final field so the same object registered in onCreate is the one unregistered in
   * onDestroy.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

  private ExtraHelper extraHelper = null;
  /**
   * Set just before a direct WallpaperManager write and cleared when that write fails or when the
   * change broadcast has been handled.
   */
  private boolean wallpaperPending = false;
  /**
   * Both are assigned in onCreate, and the menu, page and permission callbacks use them without
   * null checks.
   */
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  /**
   * Obtained in onCreate and handed to every page fragment that getItem creates.
   */
  private ImageCache imageCache = null;

  public Gallery84552_Content()
  {
    this.captionsVisible = this.captionsDefault;
  }

  private Uri exportToPictures(int photoIndex, boolean fromWallpaper)
  {
    String parentFolderName;
    String photoPath = getPhotoPath(photoIndex);
    if (photoPath != "") {
      Uri photoUri = Uri.parse(photoPath);
      if (photoUri != null) {
        String fileName = photoUri.getLastPathSegment();
        // The extension keeps its dot: "sea.png" gives ".png".
        String fileExtension = fileName.substring(fileName.lastIndexOf("."));
        if (fromWallpaper) {
          if ((fileName == null) || ("".equals(fileName)))
          {
            fileName = "wallpaper";
            fileExtension = ".jpg";
          }
          else {
            fileExtension = fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          }
        } else if ((fileName == null) || ("".equals(fileName)))
        {
          fileName = "image";
          fileExtension = ".jpg";
        }

        File picturesDirectory;
        // getExternalStoragePublicDirectory exists from FROYO on. Older builds compose <external
        // storage>/Pictures by hand, so both branches end in the same subfolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
          parentFolderName = "Green Home Designs";
          picturesDirectory = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
          picturesDirectory = new File(picturesDirectory, File.separator + parentFolderName);
        }
          else
        {
          picturesDirectory = android.os.Environment.getExternalStorageDirectory();
          parentFolderName = "Green Home Designs";
          picturesDirectory = new File(picturesDirectory + File.separator + "Pictures" + File.separator + parentFolderName);
        }

        // Creates the folder and any missing parents before the copy needs them.
        if (!picturesDirectory.exists())
          picturesDirectory.mkdirs();

        String uniqueFilePath = picturesDirectory.getAbsolutePath();
        if (uniqueFilePath != null) {
          uniqueFilePath = Gallery84552_Content.uniqueFilePath(uniqueFilePath, fileName, fileExtension);
        }

        Uri outputUri = null;
        File outputFile = null;

        if (uniqueFilePath != null) {
          outputUri = Uri.parse(uniqueFilePath);
          if (outputUri != null) {
            outputFile = new File(outputUri.getPath());
          }
        }

        if (outputFile != null) {
          try {
            // openFd only works for assets stored uncompressed in the package. Otherwise it throws
            // an IOException, which is handled below.
            Gallery84552_Content.copyAssetToFile(getResources().getAssets().openFd(photoPath), outputFile);
            // The media scan runs asynchronously, so setAsWallpaper may not find the row yet and
            // then inserts one itself.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
            return outputUri;
          }
          catch (IOException e) {
            e.printStackTrace();
            // Removing the half-written file keeps a broken image out of the folder and stops it
            // from pushing later copies to a higher number.
            outputFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }

        }

        return outputUri;
      }
    }

    return null;
  }

  private static String uniqueFilePath(String pictures, String fileName, String fileExtension)
  {
    String suffix = fileName + fileExtension;
    File outputFile = new File(pictures, suffix);

    int suffixNumber = 0;
    while (outputFile.exists()) {
      suffixNumber++;
      suffix = fileName + suffixNumber + fileExtension;
      outputFile = new File(pictures, suffix);
    }

    return "file://" + pictures + File.separator + suffix;
  }

  /**
   * Code 2 is the one ensureWritePermission uses. An empty result array means the request was
   * interrupted. Only a grant sets the current page as wallpaper.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode) {
    case 2:
      if ((grantResults.length <= 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) 
        break;
      setAsWallpaper(pager.getCurrentItem());

      break;
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * Read by the dialog's anonymous listener, which is why ensureWritePermission stores the code
   * here before building the dialog.
   */
  private int permissionRequestCode = 0;

  /**
   * If write access is already granted, the current page is set as wallpaper at once. Otherwise
   * the permission is requested, behind a yes/no rationale dialog when the system asks for one,
   * and the answer arrives in onRequestPermissionsResult.
   */
  private void ensureWritePermission()
  {
    permissionRequestCode = 2;
    if(( ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        String msg = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          public final void onClick(DialogInterface dialog, int which) {
            switch (which) {
              // Both buttons share this listener, and only the positive one requests the permission.
              case DialogInterface.BUTTON_POSITIVE:
              {
                ActivityCompat.requestPermissions(Gallery84552_Content.this, 
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
              }

              break;
              default:
                break;
            }
          }
        };
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, listener).create().show();
      }
      else {
          ActivityCompat.requestPermissions(this, 
                  new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
      }
    }
    else {
      setAsWallpaper(this.pager.getCurrentItem());
    }
  }

  /**
   * Out-of-range indices are ignored, which lets onPageScrolled pass position + 1 while on the
   * last page. instantiateItem returns the fragment the adapter already holds for that position,
   * or creates one.
   */
  private void applyCaptionState(int index, boolean visible, boolean animate) {
    if ((index >= 0) && (index < this.pagerAdapter.getCount())) {
      PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, index);
      if (fragment != null)
        fragment.setCaptionVisible(visible, animate);
    }
  }

  /**
   * Copies the asset in 8 KB chunks until read returns -1. Both streams are closed in finally,
   * input before output, and any IOException is printed and then rethrown to the caller.
   */
  private static void copyAssetToFile(AssetFileDescriptor asset, File destination) throws IOException {
    BufferedInputStream inputStream = null;
    BufferedOutputStream outputStream = null;
    try {
      byte[] buffer = new byte[8192];

      inputStream = new BufferedInputStream(asset.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(destination));
      while (true) {
        int bytesRead = inputStream.read(buffer);
        if (bytesRead == -1)
          break;
        // Only bytesRead bytes are written, because the last read can fill just part of the
        // buffer. A 20000-byte asset is written as 8192, 8192 and 3616 bytes.
        outputStream.write(buffer, 0, bytesRead);
      }
    }
    catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (inputStream != null)
          inputStream.close();
        if (outputStream != null)
          outputStream.close();
      }
      catch (IOException e2) {
        e2.printStackTrace();
        throw e2;
      }
    }
  }

  /**
   * Wraps an image/jpeg ACTION_SEND, whose stream is the asset path appended to the app's
   * file-asset content provider URI, in a chooser. Returns null when sharing is off or the index
   * has no path.
   */
  private Intent createShareIntent(int photoIndex)
  {
    if (shareEnabled) {
      Intent targetIntent = null;
      if (shareEnabled) {
        targetIntent = new Intent(Intent.ACTION_SEND);
        targetIntent.setType("image/jpeg");
        String photoPath = getPhotoPath(photoIndex);
        if (photoPath != "")
          targetIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.green.home.designs.provider.FileAssetProvider/" + photoPath));
        else
          targetIntent = null;
      } else {
        targetIntent = null;
      }

      if (targetIntent != null) {
        return Intent.createChooser(targetIntent, getString(R.string.share_using)); 
      }
      
    } else {
      return null;
    }
    return null;
  }

  /**
   * Maps a page index to its asset path inside the gallery folder. An out-of-range index or an
   * empty array entry gives "", which every caller tests for.
   */
  private String getPhotoPath(int photoIndex) {
    String[] fileNames = getResources().getStringArray(R.array.Gallery84552_photo_files);
    if ((photoIndex >= 0) && (photoIndex < fileNames.length) && (fileNames[photoIndex] != "")) {
        return "Gallery84552/gallery_582118_182190_84552/" + fileNames[photoIndex];
    }
    return "";
  }

  private void setAsWallpaper(int index) {
      String photoPath;
      if (this.wallpaperEnabled) {
          // The chooser route is used from GINGERBREAD on, or on older builds when
          // WallpaperSupport.useChooser() allows it. Otherwise the asset is streamed straight to
          // WallpaperManager.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useChooser()) {
              if (this.wallpaperEnabled) {
                  photoPath = getPhotoPath(index);
                  if (photoPath != "") {

                      // wallpaperEnabled is always true at this point, so the export is named
                      // wallpaper<n>.<ext>.
                      Uri result = exportToPictures(index, this.wallpaperEnabled);
                      File intermediateFile = new File(result.getPath());
                      String path = intermediateFile.getAbsolutePath();
                      // The chooser needs a media-store content URI, so the exported file is
                      // looked up by its path. If no row exists yet but the file does, a row
                      // holding only its path is inserted.
                      Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                              new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", 
                              new String[] { path }, null);
                      Uri uri = null;
                      if ((c != null) && (c.moveToFirst())) {
                          int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                          uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                      }
                      else if (intermediateFile.exists()) {
                          ContentValues values = new ContentValues();
                          values.put(MediaStore.Images.Media.DATA, path);
                          uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                      }
                      // The cursor is closed whether or not a row matched.
                      if (c != null) {
                          c.close();
                      }

                      if (uri != null) {
                          // ACTION_ATTACH_DATA with an image type lists the apps that offer "set
                          // as", wallpaper pickers among them.
                          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                          intent.setDataAndType(uri, "image/*");
                          intent.putExtra("mimeType", "image/*");
                          Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                          try
                          {
                              startActivity(chooser);
                          } catch (ActivityNotFoundException e) {
                              // An exception here means no app accepted the chooser intent, so
                              // WallpaperSupport's own fallback screen is preferred when it has
                              // one.
                              if (WallpaperSupport.hasFallback()) {
                                  WallpaperSupport.showFallback(this);
                              } else {
                                  // No app can handle the chooser: set the wallpaper directly
                                  try {
                                      photoPath = getPhotoPath(index);
                                      if (photoPath != "")
                                          try {
                                              // Raised before setStream, so that the system's
                                              // wallpaper-changed broadcast finds it set and shows
                                              // the success toast.
                                              this.wallpaperPending = true;
                                              InputStream inputStream = getResources().getAssets().open(photoPath);
                                              try {
                                                  WallpaperManager.getInstance(this).setStream(inputStream);
                                              } finally {
                                                  // Closed in finally, so the asset stream is released
                                                  // even when setStream throws.
                                                  inputStream.close();
                                              }
                                          } catch (IOException ioException) {
                                              this.wallpaperPending = false;
                                              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                          }
                                  } catch (NullPointerException npe) {}
                              }
                          }
                      }
                  }
              }
          } else {
              // Path for older builds that don't use the chooser: the asset is written directly,
              // with the same pending flag and failure toast as the fallback above.
              photoPath = getPhotoPath(index);
              if (photoPath != "")
                  try {
                      this.wallpaperPending = true;
                      InputStream inputStream = getResources().getAssets().open(photoPath);
                      try {
                          WallpaperManager.getInstance(this).setStream(inputStream);
                      } finally {
                          inputStream.close();
                      }
                  } catch (IOException ioException) {
                      this.wallpaperPending = false;
                      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
          }
      }
  }

  public void onPageScrollStateChanged(int state)
  {
  }

  /**
   * Clears the pager's pendingPageView and reapplies the current caption state, without animation,
   * to the newly selected page.
   */
  public void onPageSelected(int position)
  {
    this.pager.pendingPageView = null;
    applyCaptionState(position, this.captionsVisible, false);

  }

  /**
   * While dragging, the page at position and the page to its right are both on screen, so both get
   * the current caption state.
   */
  public void onPageScrolled(int position, float offset, int positionOffsetPixels)
  {
    applyCaptionState(position, this.captionsVisible, false);
    applyCaptionState(position + 1, this.captionsVisible, false);

  }

  /**
   * The caption state comes from the saved bundle when there is one, with true as default. The
   * wallpaper receiver registered here must be unregistered in onDestroy.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery84552_activity_title);

    if (savedInstanceState != null)
      this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    else {
      this.captionsVisible = this.captionsDefault;
    }
    this.imageCache = ImageCache.getInstance(this);
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(this.wallpaperReceiver, filter);
    this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    this.pager = ((PhotoViewPager)findViewById(R.id.pager));
    // The margin is 20 dp. At density 2.0 that is 40 px.
    int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, getResources().getDisplayMetrics());
    this.pager.setPageMargin(pageMargin);
    // The adapter is attached before setCurrentItem, so the index from the intent refers to real
    // pages. A missing extra leaves the default of -1 and the pager stays on its first page.
    this.pager.setAdapter(this.pagerAdapter);
    this.pager.setOnPageChangeListener(this);
    if (this.restorePosition) {
      Bundle intentBundle = getIntent().getExtras();
      int index = -1;
      if (intentBundle != null) {
        index = intentBundle.getInt("index_position", -1);
      }

      if (index != -1) {
        // Passing false jumps straight to the page without the scroll animation.
        this.pager.setCurrentItem(index, false);
      }
    }

    LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
    // Loads the content-placement ad into the layout's ad container.
    AdLoader.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);
  }

  protected void onPause()
  {
    super.onPause();
  }

  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }

  /**
   * The group id identifies the action, 1 for wallpaper and 3 for share, because every item uses
   * id 0; onContextItemSelected switches on these groups.
   */
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (this.wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (this.shareEnabled)
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
  }

  /**
   * Groups 1, 2 and 3 count as handled even when their action is switched off. Any other group, or
   * a pager with no current item, is passed to the base class.
   */
  public boolean onContextItemSelected(MenuItem item)
  {
    boolean isHandled = false;
    int photoIndex = this.pager.getCurrentItem();
    if (photoIndex != -1) {
      switch (item.getGroupId()) {
      case 1:
        if (this.wallpaperEnabled) {
          ensureWritePermission();
        }
        isHandled = true;
        break;
      case 2:
        isHandled = true;
        break;
      case 3:
        if (this.shareEnabled) {
          Intent intent = createShareIntent(photoIndex);
          if (intent != null) {
            startActivity(intent);
          }
        }
        isHandled = true;
        break;
      default:
        return super.onContextItemSelected(item);
      }
    } else {
      isHandled = super.onContextItemSelected(item);
    }

    return isHandled;
  }

  /**
   * Inflates the standard viewer menu and then drops the captions item when captions default to
   * off and the wallpaper item when wallpaper is disabled. When sharing is on, it adds a share
   * action that is always shown in the toolbar.
   */
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null) {
      if (!this.captionsDefault)
      {
        menu.removeItem(R.id.captions);
      }
      if (!this.wallpaperEnabled)
      {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (this.shareEnabled) {
      MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);

      if (item != null) {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item.setIcon(R.drawable.ic_share_black_24dp);
      }
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * The captions toggle animates only the current page. Every other live fragment held in
   * fragmentRefs is switched without animation, and pages created later read captionsVisible in
   * getItem.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    case R.id.share:
      // Opens the chooser built for the current page.
      startActivity(createShareIntent(this.pager.getCurrentItem()));
      return true;
    case R.id.captions:
      this.captionsVisible = (!this.captionsVisible);
      int currentItem = this.pager.getCurrentItem();
      applyCaptionState(currentItem, this.captionsVisible, true);
      for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
        WeakReference<Fragment> frag = this.pagerAdapter.fragmentRefs.get(i);
        PhotoViewerFragment fragment = frag != null ? (PhotoViewerFragment)frag.get() : null;
        if ((i != currentItem) && (fragment != null)) {
          fragment.setCaptionVisible(this.captionsVisible, false);
        }
      }
      return true;
    case R.id.set_as_wallpaper:
      // Setting the wallpaper starts with the write-permission check, which calls setAsWallpaper
      // itself once access is available.
      ensureWritePermission();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Reads the caption flag with the same key and default that onCreate uses.
   */
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    if (savedInstanceState != null) {
      this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  protected void onResume() {
    super.onResume();
  }

  public void onSaveInstanceState(Bundle outState)
  {
    // The flag is stored under "CaptionState", the key that onCreate and onRestoreInstanceState
    // read.
    super.onSaveInstanceState(outState);
    if (outState != null)
      outState.putBoolean("CaptionState", this.captionsVisible);
  }

  protected void setContentView()
  {
    setContentView(R.layout.photo_main);
  }

  protected boolean isToolbarEnabled() {
    return true;
  }

  /**
   * Asks the shared checker whether the parent screen can be reached, using the "material" key.
   */
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  protected boolean isDetailActivity() {
    return true;
  }

  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /**
   * The possible parent screens come from a string-array resource.
   */
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  protected void onStart() {
    super.onStart();
  }

  protected void onStop() {
    super.onStop();
  }

  public void onDestroy() {
    super.onDestroy();
    // Balances the registerReceiver call in onCreate; the receiver must not outlive the activity.
    unregisterReceiver(this.wallpaperReceiver);
  }

  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Receives every wallpaper-changed broadcast, but shows the success toast only after a direct
   * set from this screen. It then clears the flag, so each such set gives one toast.
   */
  private final class WallpaperChangeReceiver extends BroadcastReceiver
  {
    private WallpaperChangeReceiver()
    {
    }

    public final void onReceive(Context context, Intent intent) {
      if (Gallery84552_Content.this.wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

        Gallery84552_Content.this.wallpaperPending = false;
      }
    }
  }

  /**
   * Holds weak references to the fragments that currently exist, keyed by position, so the caption
   * toggle can reach them. Weak references let destroyed fragments be collected even though the
   * map keeps their entries.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
  {
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * The file array is read again on every call. Its length sets the page count, and the title
     * and caption arrays are indexed at the same positions.
     */
    public final int getCount() {
      return Gallery84552_Content.this.getResources().getStringArray(R.array.Gallery84552_photo_files).length;
    }

    public final Fragment getItem(int position) {
      Resources res = Gallery84552_Content.this.getResources();
      if (res != null)
      {
        String[] photoFiles = res.getStringArray(R.array.Gallery84552_photo_files);
        String[] photoTitles = res.getStringArray(R.array.Gallery84552_photo_titles);
        String[] photoCaptions = res.getStringArray(R.array.Gallery84552_photo_captions);
        if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
          // Uses the same asset folder prefix as getPhotoPath, and passes the current caption
          // state and the shared image cache to the new fragment.
          String photoPath = "Gallery84552/gallery_582118_182190_84552/" + photoFiles[position];
          return PhotoViewerFragment.newInstance(photoPath, photoTitles[position], photoCaptions[position], Gallery84552_Content.this.captionsVisible, Gallery84552_Content.this.imageCache);
        }
      }

      return null;
    }

    /**
     * Clears the weak reference for a destroyed page, so the caption toggle skips it.
     */
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      WeakReference<Fragment> ref = this.fragmentRefs.get(position);
      if (ref != null)
        ref.clear();
    }

    /**
     * Replaces any earlier reference for this position, so the map always points at the most
     * recently instantiated fragment.
     */
    public final Object instantiateItem(ViewGroup container, int position)
    {
      Object created = super.instantiateItem(container, position);
      if (created != null) {
        PhotoViewerFragment fragment = (PhotoViewerFragment)created;
        WeakReference<Fragment> ref = this.fragmentRefs.get(position);
        if (ref != null)
          ref.clear();
        this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
      }

      return created;
    }
  }
}
