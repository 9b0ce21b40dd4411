/*
 * Shows a fixed set of photos, bundled as app assets, in a swipeable pager with one viewer
 * fragment per photo. It also offers caption toggling, sharing and set-as-wallpaper from the
 * options and context menus. The wallpaper path runs through setWallpaperWithPermission, then
 * onRequestPermissionsResult when a prompt is needed, then applyWallpaper. applyWallpaper either
 * streams the asset straight into WallpaperManager, or calls exportPhoto to copy it to shared
 * storage and hands a MediaStore Uri to a "Set as" chooser. Caption visibility is activity state:
 * it is saved under "CaptionState" and pushed to every live fragment. wallpaperPending links a
 * direct wallpaper set to the broadcast receiver that confirms it.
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery84551_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
/**
 * Shared by all instances, created once in the static initializer and used only by
 * isParentReachable.
 */
private static AndromoActivity.ParentChecker parentChecker;
PhotoViewPager pager;
PhotoPagerAdapter pagerAdapter;
private int permissionRequestCode;
int pendingPosition;
/**
 * When true, onCreate opens the pager at the "index_position" extra of the launching intent
 * instead of page 0.
 */
private boolean useIntentPosition;
/**
 * Fixed in the constructor from DeviceFeatures; gates the wallpaper menu entries and makes
 * applyWallpaper return at once when false.
 */
private boolean wallpaperEnabled;
private boolean shareEnabled;
private boolean captionsAllowed;
/**
 * Created in the constructor, registered in onCreate and unregistered in onDestroy, so it lives
 * exactly as long as the activity.
 */
private final BroadcastReceiver wallpaperReceiver;
private ExtraHelper extraHelper;
/**
 * Raised just before a direct WallpaperManager.setStream call and cleared on failure or by the
 * receiver, so the success toast appears only for wallpapers this activity set directly.
 */
private boolean wallpaperPending;
/**
 * Current caption state; every fragment built by the adapter starts with it, and it survives
 * recreation through the saved-state bundle.
 */
private boolean captionsVisible;
/**
 * Fetched in onCreate and handed to every fragment, which all share it.
 */
private ImageCache imageCache;
private Uri exportPhoto (int photoIndex, boolean isWallpaperExport)
{
  Uri result = null;
  String sourceFilePath = getPhotoAssetPath (photoIndex);
  if (sourceFilePath != "")
  {
    Uri sourceUri = Uri.parse (sourceFilePath);
    if (sourceUri != null)
    {
      String sourceName = sourceUri.getLastPathSegment ();
      // The extension keeps the dot, e.g. "beach.jpg" gives ".jpg".
      String fileExt = sourceName.substring (sourceName.lastIndexOf ("."));
      String fileName;

      // Wallpaper exports always use the base name "wallpaper" with the source extension, so
      // repeated exports become wallpaper.jpg, wallpaper1.jpg and so on.
      if (isWallpaperExport)
      {
        if ((sourceName == null) || ("".equals (sourceName)) == true)
        {
          fileName = "wallpaper";
          fileExt = ".jpg";
        }
        else
        {
          fileExt = sourceName.substring (sourceName.lastIndexOf ("."));
          fileName = "wallpaper";
        }
      }
      else
      {
        if ((sourceName == null) || ("".equals (sourceName)) == true)
        {
          fileName = "image";
          fileExt = ".jpg";
        }
        else
          fileName = sourceName;
      }

      // From FROYO the platform gives the public Pictures directory; older builds assemble the
      // same kind of path under the external storage root by hand.
      File dir;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        dir = new File (Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES), File.separator + "Green Home Designs");
      else
        dir = new File (Environment.getExternalStorageDirectory () + File.separator + "Pictures" + File.separator + "Green Home Designs");
      // The folder must exist before uniqueFileUri probes names in it and FileOutputStream creates
      // the file.
      if (dir.exists() == false)
        dir.mkdirs();
      String destDirPath = dir.getAbsolutePath ();
      if (destDirPath != null)
        destDirPath = Gallery84551_Content.uniqueFileUri (destDirPath, fileName, fileExt);
      if (destDirPath != null)
        result = Uri.parse (destDirPath);
      File destFile = null;
      if (result != null)
        destFile = new File (result.getPath ());

      if (destFile != null)
      {
        try
        {
          // AssetManager.openFd works only for assets stored uncompressed; otherwise it throws,
          // which lands in the catch below.
          AssetFileDescriptor sourceAFD = getResources ( ).getAssets ( ).openFd (sourceFilePath);
          Gallery84551_Content.copyAssetToFile (sourceAFD, destFile);
          // The scan broadcast lets MediaStore and gallery apps see the new file; it runs
          // asynchronously.
          Intent scanIntent = new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
          sendBroadcast (scanIntent);
        }
        catch (IOException e)
        {
          e.printStackTrace ();
          destFile.delete ();
          Toast.makeText (this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show ( );
        }
      }
    }
  }
  return result;
}
private static String uniqueFileUri (String destDirPath, String fileNameBase, String fileExt)
{
  int count = 0;
  String fileName;
  fileName = fileNameBase + fileExt;
  File destFile = new File (destDirPath, fileName);
  while (destFile.exists ( ))
  {
    count++;
    fileName = fileNameBase + count + fileExt;
    destFile = new File (destDirPath, fileName);
  }
  return "file://" + destDirPath + File.separator + fileName;
}

/**
 * Writing to shared storage needs WRITE_EXTERNAL_STORAGE. If it is already granted, the current
 * page is applied at once. Otherwise permission is requested with code 2, which
 * onRequestPermissionsResult matches, and a rationale dialog comes first when the platform asks
 * for one. Choosing "no" there does nothing further.
 */
private void setWallpaperWithPermission ( )
{
  permissionRequestCode = 2;
  if (ContextCompat.checkSelfPermission (this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
  {
    if (ActivityCompat.shouldShowRequestPermissionRationale (this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
    {
      String message = getString (R.string.file_save_permission_request);
      DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener ( )
      {
        @Override
        public final void onClick (DialogInterface dialog, int which)
        {
          switch (which)
          {
            case DialogInterface.BUTTON_POSITIVE:
              // Uses the field set to 2 above, the same code the direct request uses.
              ActivityCompat.requestPermissions (Gallery84551_Content.this, new String[]
              {Manifest.permission.WRITE_EXTERNAL_STORAGE},  permissionRequestCode);
              break;
            case DialogInterface.BUTTON_NEGATIVE:
              break;
            default:
              break;
          }
        }
      };
      android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder (this);
      builder.setMessage (message).setPositiveButton (android.R.string.yes, okListener).setNegativeButton (android.R.string.no, okListener).create ().show ();
    }
    else
      ActivityCompat.requestPermissions (this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
  }
  else
    applyWallpaper (pager.getCurrentItem ());
}
/**
 * Builds one PhotoViewerFragment per position from three parallel string arrays: files, titles and
 * captions. It also tracks weak references to live fragments by position, so caption toggles can
 * reach pages the pager keeps alive without holding on to fragments the state adapter has
 * discarded.
 */
public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
{
  /**
   * Keyed by page position; an entry is replaced whenever that position is instantiated again, and
   * cleared on destroy.
   */
  Map<Integer, WeakReference<Fragment>> fragmentRefs;
  public PhotoPagerAdapter (FragmentManager fm)
  {
    super (fm);
    fragmentRefs = new HashMap<Integer, WeakReference<Fragment>> ();
  }

  /**
   * All three arrays are indexed by the same position, so titles and captions must be at least as
   * long as the files array, which defines getCount. Returns null only if resources are
   * unavailable. The asset path uses the same prefix as getPhotoAssetPath, and the new fragment
   * starts with the current captionsVisible.
   */
  @Override
  public final Fragment getItem (int position)
  {
    PhotoViewerFragment photoFragment = null;
    String [ ] imageAssetPaths = null;
    String [ ] imageTitles = null;
    String [ ] imageCaptions = null;
    Resources resources =  getResources ( );
    if (resources != null)
    {
      imageAssetPaths =  resources.getStringArray (R.array.Gallery84551_photo_files);
      imageTitles =  resources.getStringArray (R.array.Gallery84551_photo_titles);
      imageCaptions =  resources.getStringArray (R.array.Gallery84551_photo_captions);
  }
  if (imageAssetPaths != null && imageTitles != null && imageCaptions != null)
    photoFragment = PhotoViewerFragment.newInstance ("Gallery84551/" + "gallery_582118_182190_84551" + "/" + imageAssetPaths [position], imageTitles [position], imageCaptions [position], captionsVisible, imageCache);
  return photoFragment;
  }
  /**
   * Reads the files array each time, so the page count always matches the array length.
   */
  @Override
  public final int getCount ( )
  {
    return getResources ( ).getStringArray (R.array.Gallery84551_photo_files).length;
  }
  /**
   * The superclass returns the already-attached fragment for this position when one exists and
   * builds one through getItem otherwise. Either way the stored reference is replaced, so the map
   * points at the fragment currently shown.
   */
  @Override
  public final Object instantiateItem (ViewGroup container, int position)
  {
    Object fragment = super.instantiateItem (container, position);
    if (fragment != null)
    {
      PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
      WeakReference<Fragment> fragmentRef = fragmentRefs.get (position);
      if (fragmentRef != null)
        fragmentRef.clear();
      fragmentRefs.put (position, new WeakReference<Fragment>(photoFragment));
    }
    return fragment;
  }
  @Override
  public final void destroyItem(ViewGroup container, int position, Object object)
  {
    // The entry stays in the map after its reference is cleared, so lookups in
    // onOptionsItemSelected get null and skip that page.
    super.destroyItem(container, position, object);
    WeakReference<Fragment> fragmentRef = fragmentRefs.get (position);
    if (fragmentRef != null)
      fragmentRef.clear ();
  }
}
 /**
  * Copies in 8 KB chunks. On success both streams are closed and nulled so the finally block does
  * not close them again; on failure the finally block closes whichever is still open. The
  * IOException is rethrown so exportPhoto can delete the partial file.
  */
 private static void copyAssetToFile (AssetFileDescriptor sourceFile, File destFile) throws IOException
 {
   InputStream source = null;
   OutputStream destination = null;
   try
   {
    byte[ ] buffer = new byte[8192];
    source = new BufferedInputStream(sourceFile.createInputStream());
    destination = new BufferedOutputStream(new FileOutputStream(destFile));
    int bytesRead;
    while ((bytesRead = source.read(buffer)) != -1)
       destination.write(buffer, 0, bytesRead);
    source.close();
    destination.close();
    source = null;
    destination = null;
  }
  catch(IOException e)
  {
    e.printStackTrace();
    throw e;
  }
  finally
  {
    try
    {
      if (source != null)
        source.close();
      if (destination != null)
          destination.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw e;
      }
    }
  }

  /**
   * Runs on every ACTION_WALLPAPER_CHANGED while registered, but acts only when the outer
   * wallpaperPending flag is set, then clears it so one set gives one toast.
   */
  private final class WallpaperChangeReceiver extends BroadcastReceiver
  {
    @Override
    public final void onReceive (Context context, Intent intent)
    {
      if (wallpaperPending)
      {
        Toast.makeText (context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show ();
        wallpaperPending = false;
      }
    }
  }
  @Override
  public final void onPageScrolled (int position, float offset, int positionOffsetPixels)
  {
    // Both the page at position and the next one can be visible during a drag, so both are set
    // to the current caption state without animation.
    updateFragmentCaption (position, captionsVisible, false);
    updateFragmentCaption (position + 1, captionsVisible, false);
  }

  /**
   * Drag-state changes need no caption work, since onPageScrolled and onPageSelected already keep
   * captions in step.
   */
  @Override
  public final void onPageScrollStateChanged (int state)
  {
    // Ignore
  }

  @Override
  public final void onPageSelected (int position)
  {
    pager.pendingPageView = null;
    // The newly selected page is forced to the current caption state without animation, in case it
    // was built before a toggle.
    updateFragmentCaption (position, captionsVisible, false);
  }

  private void updateFragmentCaption (int i, boolean state, boolean animate)
  {
    // The bounds check also covers position + 1 on the last page. For a page that already
    // exists, instantiateItem returns the existing fragment.
    if (i >= 0 && i < pagerAdapter.getCount ())
    {
      PhotoViewerFragment newFragment = (PhotoViewerFragment)pagerAdapter.instantiateItem (pager, i);
      if (newFragment != null)
        newFragment.setCaptionVisible (state, animate);
    }
  }
  @Override
  public void onBackPressed ( )
  {
    super.onBackPressed();
  }

  /**
   * Reports false so the base activity does not apply its custom window colour here.
   */
  @Override
  protected boolean getHandleCustomWindowColor ( )
  {
    return false;
  }

  /**
   * Reports true to the base activity, marking this as a detail screen.
   */
  @Override
  protected boolean isDetailActivity ( )
  {
    return true;
  }

  @SuppressWarnings({"unused"})
  private Intent createShareIntent (int position)
  {
    Intent result = null;
    if (shareEnabled)
    {
      if (shareEnabled)
      {
        Intent shareIntent = new Intent (Intent.ACTION_SEND);
        shareIntent.setType ("image/jpeg");
        String photoPath = getPhotoAssetPath (position);
        if (photoPath != "")
          shareIntent.putExtra (Intent.EXTRA_STREAM, Uri.parse ("content://landator.green.home.designs.provider.FileAssetProvider/" + photoPath));
        else
          shareIntent = null;
        result = shareIntent;
      }
      if (result != null)
        result = Intent.createChooser (result, getString (R.string.share_using));
    }
    return result;
  }
  /**
   * Maps a page position to its asset path, e.g. entry "a.jpg" gives
   * "Gallery84551/gallery_582118_182190_84551/a.jpg". Returns "" for an out-of-range position or
   * an empty entry.
   */
  private String getPhotoAssetPath (int position)
  {
    String[ ] photoFileNames = getResources ( ).getStringArray (R.array.Gallery84551_photo_files);
    if (position >= 0 && position < photoFileNames.length)
    {
      String fileName = photoFileNames [position];
      if (fileName != "")
        return "Gallery84551/" + "gallery_582118_182190_84551" + "/" + fileName;
      else
        return "";
    }
    else
      return "";
  }
  /**
   * Below GINGERBREAD, unless WallpaperSupport asks for a chooser, the asset is streamed straight
   * into WallpaperManager. Otherwise the photo is exported to a file and given a MediaStore Uri,
   * then offered to an ACTION_ATTACH_DATA ("Set as") chooser. If no activity can handle that, it
   * shows WallpaperSupport's fallback when there is one, or else sets the wallpaper directly as on
   * old builds.
   */
  @SuppressWarnings({"unused", "deprecation"})
  private void applyWallpaper (int position)
  {
    if (wallpaperEnabled == false)
      return;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && WallpaperSupport.useChooser() == false)
    {
      String photoPath = getPhotoAssetPath (position);
      if (photoPath != "")
      {
        try
        {
          // Raised before setStream so the wallpaper-changed broadcast that follows finds the flag
          // and shows the success toast.
          wallpaperPending = true;
          InputStream wallpaperStream = getResources ( ).getAssets ( ).open (photoPath);
          try
          {
            WallpaperManager.getInstance (this).setStream (wallpaperStream);
          }
          finally
          {
            wallpaperStream.close ( );
          }
        }
        catch (IOException e1)
        {
          wallpaperPending = false;
          Toast.makeText (this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show ( );
        }
      }
    }
    else
    {
      if (wallpaperEnabled == true)
      {
        String photoPath = getPhotoAssetPath (position);
        if (photoPath != "")
        {
          // wallpaperEnabled is true on this branch, so the export uses the "wallpaper" base name.
          Uri sourceUri = exportPhoto (position, wallpaperEnabled);
          File f = new File (sourceUri.getPath ());
          String fileName = f.getAbsolutePath ();
          Uri resultUri = null;
          // Looks up an existing MediaStore row whose DATA column equals the exported path. The
          // scan exportPhoto requested may not have finished, so when no row is found and the file
          // exists, a row is inserted directly.
          Cursor c = getContentResolver ( ).query (MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                   new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                                                   new String[] {fileName}, null);
          if (c != null && c.moveToFirst ( ) == true)
          {
            int id = c.getInt (c.getColumnIndex (MediaStore.Images.Media._ID));
            // The content Uri is the images collection Uri with the row id appended.
            resultUri = Uri.withAppendedPath (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf (id));
          }
          else if (f.exists ( ))
          {
            ContentValues values = new ContentValues ( );
            values.put (MediaStore.Images.Media.DATA, fileName);
            resultUri = getContentResolver ( ).insert (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          }
          if (c != null)
            c.close ( );

          if (resultUri != null)
          {
            Intent wallpaperIntent = new Intent (Intent.ACTION_ATTACH_DATA);
            wallpaperIntent.setDataAndType (resultUri, "image/*");
            wallpaperIntent.putExtra ("mimeType", "image/*");
            wallpaperIntent = Intent.createChooser (wallpaperIntent, getString (R.string.set_as_chooser_title));
            wallpaperIntent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
            try
            {
              startActivity (wallpaperIntent);
            }
            catch (ActivityNotFoundException e2)
            {
              if (WallpaperSupport.hasFallback ( ))
                WallpaperSupport.showFallback (this);
              else
              {
                try
                {
                  if (photoPath != "")
                  {
                    try
                    {
                      wallpaperPending = true;
                      InputStream wallpaperStream = getResources ( ).getAssets ( ).open (photoPath);
                      try
                      {
                        WallpaperManager.getInstance (this).setStream (wallpaperStream);
                      }
                      finally
                      {
                        wallpaperStream.close ( );
                      }
                    }
                    catch (IOException e)
                    {
                      wallpaperPending = false;
                      Toast.makeText (this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show ( );
                    }
                  }
                }
                catch (NullPointerException e)
                {
                  // Ignore
                }
              }
            }
          }
        }
      }
    }
  }
  /**
   * Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed with
   * no action. Other groups, or a pager with no current item, go to the superclass.
   */
  @Override
  public boolean onContextItemSelected (MenuItem item)
  {
    boolean callSuper = true;
    boolean result = true;
    int currentPosition = pager.getCurrentItem ( );
    if (currentPosition == -1)
      result = super.onContextItemSelected (item);
    else
    {
      switch (item.getGroupId ( ))
      {
        case 1:
          if (wallpaperEnabled == true)
          {
            setWallpaperWithPermission ( );
          }
          callSuper = false;
          break;
        case 3:
          if (shareEnabled == true)
          {
            Intent shareIntent = createShareIntent (currentPosition);
            if (shareIntent != null)
            {
              startActivity (shareIntent);
            }
          }
          callSuper = false;
          break;
        case 2:
          callSuper = false;
          break;
        default:
          break;
      }
      if (callSuper == true)
        result = super.onContextItemSelected (item);
    }
    return result;
  }
  @Override
  protected String getActivityTypeForAnalytics ( )
  {
    return "Photo";
  }

  @Override
  protected boolean isToolbarEnabled ( )
  {
    return true;
  }

  /**
   * captionsVisible is settled before the adapter exists, so the first fragments start in the
   * right state. The receiver is registered before any wallpaper action can run. The page margin
   * is 20dp converted to pixels, e.g. 40 px at density 2.0. An intent position jumps to its page
   * without animation.
   */
  @Override
  public void onCreate (Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);
    setToolbarTitle (R.string.Gallery84551_activity_title);
    if (savedInstanceState != null)
    {
      captionsVisible = savedInstanceState.getBoolean ("CaptionState", true);
    }
    else
    {
      captionsVisible = captionsAllowed;
    }
    imageCache = ImageCache.getInstance (this);
    IntentFilter filter = new IntentFilter (Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver (wallpaperReceiver, filter);
    pagerAdapter = new PhotoPagerAdapter (getSupportFragmentManager ( ));
    pager = (PhotoViewPager)findViewById (R.id.pager);
    float pageMargin = TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 20, getResources ( ).getDisplayMetrics ( ));
    pager.setPageMargin ((int)pageMargin);
    pager.setAdapter (pagerAdapter);
    pager.setOnPageChangeListener (this);
    // The -1 default means no position was passed, and the pager then stays on page 0.
    if (useIntentPosition)
    {
      int position = -1;
      Bundle bundle = getIntent ( ).getExtras ( );
      if (bundle != null)
        position = bundle.getInt ("index_position", -1);
      if (position != -1)
        pager.setCurrentItem (position, false);
    }
  AdLoader.loadAd (this, (LinearLayout)findViewById (R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
  }

  /**
   * Supplies the layout that holds the pager and the ad container looked up in onCreate.
   */
  @Override
  protected void setContentView ( )
  {
    setContentView (R.layout.photo_main);
  }
  @Override
  protected boolean isParentReachable ( )
  {
    return parentChecker.isReachable (this, "material");
  }
  @Override
  public String [ ] getParentClassNamesArray ( )
  {
    return getResources ( ).getStringArray (R.array.activity_000_classes);
  }
  /**
   * Entries are added only for enabled features; their group ids are what onContextItemSelected
   * switches on.
   */
  @Override
  public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu (menu, v, menuInfo);
    menu.setHeaderTitle (R.string.photo_context_menu_title);
    if (wallpaperEnabled)
      menu.add (1, 0, 0, R.string.photo_context_menu_wallpaper);
    if (shareEnabled)
      menu.add (3, 0, 0, R.string.photo_context_menu_share);
  }
 /**
  * Inflated items for disabled features are removed. Share is added in code with id R.id.share, so
  * onOptionsItemSelected handles it like an inflated item, and it always shows as an action icon.
  */
 @Override
 public boolean onCreateOptionsMenu (Menu menu)
 {
   getMenuInflater ( ).inflate (R.menu.photo_viewer_options_menu, menu);
   if (menu != null)
   {
     if (captionsAllowed == false)
       menu.removeItem (R.id.captions);
     if (wallpaperEnabled == false)
       menu.removeItem (R.id.set_as_wallpaper);
   }
   if (shareEnabled)
   {
     MenuItem shareItem = menu.add (0, R.id.share, 0, R.string.options_menu_share);
     if (shareItem != null)
     {
       shareItem.setShowAsAction (MenuItem.SHOW_AS_ACTION_ALWAYS);
       if (shareItem != null)
       {
         shareItem.setShowAsAction (MenuItem.SHOW_AS_ACTION_ALWAYS);
         shareItem.setIcon (R.drawable.ic_share_black_24dp);
         }
       }
   }
   return super.onCreateOptionsMenu (menu);
 }
 @Override
 public void onDestroy ( )
 {
   super.onDestroy ( );
   // Pairs with the registration in onCreate.
   unregisterReceiver (wallpaperReceiver);

 }
  /**
   * Toggling captions animates only the visible page. Other live pages are updated instantly
   * through the adapter's weak references, and pages whose fragments are gone skip the update;
   * they pick up captionsVisible when rebuilt. Handled items return true without calling the
   * superclass.
   */
  @Override
  public boolean onOptionsItemSelected (MenuItem item)
  {
    boolean callSuper = false;
    boolean result = true;
    switch (item.getItemId ( ))
    {
      case R.id.captions:
        captionsVisible = !captionsVisible;
        int currentViewedItemIndex = pager.getCurrentItem ( );
        updateFragmentCaption (currentViewedItemIndex, captionsVisible, true);
        for (int i = 0; i < pagerAdapter.getCount (); i++)
        {
          WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get (i);
          PhotoViewerFragment fragment = null;
          if (fragmentRef != null)
            fragment = (PhotoViewerFragment)fragmentRef.get ( );
          if (i != currentViewedItemIndex && fragment != null)
            fragment.setCaptionVisible (captionsVisible, false);
        }
        break;
      case R.id.share:
        startActivity (createShareIntent (pager.getCurrentItem ( )));
        break;
      case R.id.set_as_wallpaper:
      setWallpaperWithPermission ( );
        break;
      default:
        callSuper = true;
        break;
    }
    if (callSuper)
      result = super.onOptionsItemSelected (item);
    return result;
  }
  @Override
  protected void onPause ( )
  {
    super.onPause ( );
  }
  /**
   * Code 2 comes from setWallpaperWithPermission. On grant the page current at that moment is
   * applied; on denial nothing happens.
   */
  @Override
  public void onRequestPermissionsResult (int requestCode, String permissions[ ], int[ ] grantResults)
  {
    switch (requestCode)
    {
      case 2:
        if (grantResults.length > 0 && grantResults [0] == PackageManager.PERMISSION_GRANTED)
          applyWallpaper (pager.getCurrentItem ());
        break;
      default:
        super.onRequestPermissionsResult (requestCode, permissions, grantResults);
        break;
    }
  }
  /**
   * Uses the same key and default as onCreate, so the state agrees whichever restore path runs.
   */
  @Override
  protected void onRestoreInstanceState (Bundle savedInstanceState)
  {
    if (savedInstanceState != null)
    {
      captionsVisible = savedInstanceState.getBoolean ("CaptionState", true);
    }
    super.onRestoreInstanceState (savedInstanceState);
  }
  @Override
  protected void onResume ( )
  {
    super.onResume ( );
  }
  /**
   * Written after the superclass so the caption flag sits alongside the base state under
   * "CaptionState".
   */
  @Override
  public void onSaveInstanceState (Bundle outState)
  {
    super.onSaveInstanceState (outState);
    if (outState != null)
      outState.putBoolean ("CaptionState", captionsVisible);
  }
  @Override
  protected void onStart ( )
  {
    super.onStart ( );
  }
  @Override
  protected void onStop ( )
  {
    super.onStop ( );
  }
  /**
   * Sets feature flags before onCreate runs. captionsVisible starts from captionsAllowed, and
   * onCreate sets it again from saved state when there is any.
   */
  public Gallery84551_Content ( )
  {
    super ( );
    pendingPosition = -1;
    useIntentPosition = true;
    wallpaperEnabled = DeviceFeatures.isWallpaperRestricted() == false;
    shareEnabled = true;
    captionsAllowed = true;
    wallpaperReceiver = new WallpaperChangeReceiver ( );
    extraHelper = null;
    wallpaperPending = false;
    captionsVisible = captionsAllowed;
  }
  /**
   * Creates the shared parent checker once, when the class is loaded.
   */
  static
  {
    parentChecker = new AndromoActivity.ParentChecker ( );
  }

}
