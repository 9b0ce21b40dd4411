package landator.green.home.designs;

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
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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

public class Gallery84553 extends AndromoActivity {
  /**
   * Holds an instance of AndromoActivity.ParentChecker to calculate
   * isParentReachable.
   */
  private static ParentChecker parentChecker = new ParentChecker();

  private ThumbnailAdapter adapter;

  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  int permissionRequestCode;
  private int pendingItemId;
  int themeColor = Color.WHITE;

  private int savedIndex = -1;

  /**
   * Whether the context menu item for setting wallpaper is enabled or not.
   */
  private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperRestricted();

  /** Whether sharing wallpapers is enabled or not. */
  private boolean shareEnabled = true;

  /** Set while a wallpaper is being applied, so the change broadcast can confirm it. */
  private boolean wallpaperSetPending = false;

  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
  private int thumbnailSize = 0;
  private int columnCount = 0;
  private int layoutType = 1;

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
  protected boolean isToolbarEnabled() {
    return true;
  }

  /**
   * A helper method for setAsWallpaper to export the asset to external
   * storage so it can be used in any app having permission to read files.
   */
  private Uri exportAsset(final int assetIndex, boolean isWallpaper) {
    Uri parsed;

    // get the URI of the asset from itemId
    String uriStr = getPhotoPath(assetIndex);
    if ("" != uriStr) {
      parsed = Uri.parse(uriStr);
      if (null != parsed) {
        // assetName is the filename of the asset
        String assetName = parsed.getLastPathSegment();
        // get the extension (everything after the last index of ".")
        String assetNameExt = assetName.substring(assetName.lastIndexOf("."));

        String baseName = assetName;
        String imageExt = assetNameExt;

        // wallpapers are always saved under the base name "wallpaper"
        if (isWallpaper) {
          if (null != assetName && !"".equals(assetName)) {
            baseName = "wallpaper";
            imageExt = assetNameExt;
          } else {
            baseName = "wallpaper";
            imageExt = ".jpg";
          }
        } else {
          if (null == assetName || "".equals(assetName)) {
            baseName = "image";
            imageExt = ".jpg";
          }
        }

        File directory = null;
        // getExternalStoragePublicDirectory exists only from API 8. Both branches resolve to the
        // same Pictures/Green Home Designs folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          directory = new File(
              Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
              File.separator + "Green Home Designs");
        } else {
          directory = new File(Environment.getExternalStorageDirectory()
              + File.separator
              + "Pictures"
              + File.separator
              + "Green Home Designs");
        }

        if (!directory.exists()) {
          directory.mkdirs();
        }

        // create a unique file with a proper filename, like image.png
        String sdcardFilePath = directory.getAbsolutePath();
        if (sdcardFilePath != null) {
          sdcardFilePath = makeUniqueFileUri(sdcardFilePath, baseName, imageExt);
        }

        // the final parsed filepath will be used to send the intent
        // to a wallpaper setter application
        Uri filePathParsed = null;
        if (sdcardFilePath != null) {
          filePathParsed = Uri.parse(sdcardFilePath);

          File outputFile = null;
          if (filePathParsed != null) {
            outputFile = new File(filePathParsed.getPath());
          }

          if (outputFile != null) {
            try {
              // On an IOException the partial file is deleted and the failure shown. The URI of
              // the intended file is still returned, and the scan broadcast is skipped.
              copyAssetToFile(getResources().getAssets().openFd(uriStr), outputFile);

              // Notify the media scanner on our new file
              Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, filePathParsed);
              // The broadcast lets the media scanner index the new file so other apps can find it.
              sendBroadcast(intent);
            } catch (final IOException e) {
              e.printStackTrace();
              outputFile.delete();
              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
          }
        }

        return filePathParsed;
      }
    }
    return null;
  }

  /**
   * Returns the asset path of the photo at the given index, or an empty
   * string.
   */
  private String getPhotoPath(final int itemId) {
    Resources res = getResources();
    String[] photoFiles = res.getStringArray(R.array.Gallery84553_photo_files);

    // the content path is Gallery84553/gallery_no_code_no_hash/filename
    return (photoFiles[itemId] != "")
        ? "Gallery84553/gallery_582118_182190_84553/" + photoFiles[itemId] : "";
  }

  private static String makeUniqueFileUri(final String directory, final String baseName,
      final String extension) {

    String fileName = baseName + extension;
    File file = new File(directory, fileName);
    int number = 0;

    // This probes names until one is free. If wallpaper.jpg and wallpaper1.jpg exist, the result
    // is wallpaper2.jpg. It never returns null.
    while (file.exists()) {
      fileName = baseName + (++number) + extension;
      file = new File(directory, fileName);
    }

    return "file://" + directory + File.separator + fileName;
  }

  private static void copyAssetToFile(final AssetFileDescriptor afd, final File file)
      throws IOException {
    BufferedInputStream from = null;
    BufferedOutputStream to = null;

    try {
      // The asset is copied in 8 KiB chunks. Both streams are closed in the finally block, and any
      // IOException is rethrown to the caller.
      final byte[] buffer = new byte[8 * 1024];
      int length;

      from = new BufferedInputStream(afd.createInputStream());
      to = new BufferedOutputStream(new FileOutputStream(file));

      while ((length = from.read(buffer)) != -1) {
        to.write(buffer, 0, length);
      }
    } catch (final IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (from != null) {
          from.close();
        }
        if (to != null) {
          to.close();
        }
      } catch (final IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  @Override
  public boolean onContextItemSelected(final MenuItem item) {
    boolean result;
    int itemId = item.getItemId();
    // RecyclerView.NO_POSITION means the menu item carries no adapter position. Such items are left to the superclass.
    if (itemId != RecyclerView.NO_POSITION) {
      // Group ids match those used in onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2
      // is consumed without action.
      switch (item.getGroupId()) {
        case 1:
          if (wallpaperEnabled) {
            // The request code must match case 2 in onRequestPermissionsResult. The item id is
            // kept because the permission answer arrives later, in a separate callback.
            permissionRequestCode = 2;
            pendingItemId = itemId;

            if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
              // asking write storage permission

              // should we give a rationale to the user? (Always return
              // false 'Don't ask again' is checked)
              if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                  android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String permissionString = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(final DialogInterface dialog, final int which) {
                    switch (which) {
                      // Only the positive button requests the permission. Any other button leaves
                      // the wallpaper unset.
                      case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(Gallery84553.this, new String[] {
                          android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, permissionRequestCode);
                        break;
                      default:
                        break;
                    }
                  }
                };
                new android.support.v7.app.AlertDialog.Builder(Gallery84553.this)
                    .setMessage(permissionString)
                    .setPositiveButton(android.R.string.yes, listener)
                    .setNegativeButton(android.R.string.no, listener)
                    .create()
                    .show();
              } else {
                // first time for this permission ask without the
                // rationale
                ActivityCompat.requestPermissions(this, new String[] {
                  android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 2);
              }
            } else {
              // we have the write permission
              setAsWallpaper(pendingItemId);
            }
          }
          result = true;
          break;
        case 2:
          result = true;
          break;
        case 3:
          if (shareEnabled) {
            shareImage(itemId);
          }
          result = true;
          break;
        default:
          result = super.onContextItemSelected(item);
          break;
      }
    } else {
      result = super.onContextItemSelected(item);
    }

    return result;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // listen for wallpaper changes to confirm a wallpaper was set
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered here and unregistered in onDestroy. These calls must stay paired, since
    // unregistering a receiver that was never registered throws.
    registerReceiver(wallpaperReceiver, filter);

    // initialize the theme color here
    if (themeColor == Color.WHITE) {
      themeColor = ThemeResolver.getThemeColor(this);
    }

    setToolbarTitle(R.string.Gallery84553_activity_title);

    // determine what kind of thumbnail size
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    if (recyclerView != null) {
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
          .getDefaultDisplay();
      // Thumbnails are sized to a third of the shorter screen side, then the column count is
      // rounded up. On a 1920x1080 display: min(640, 360) = 360 px, 1920 / 360 = 5 by integer
      // division, and 5 < 5.33, so 6 columns.
      thumbnailSize = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
      columnCount = display.getWidth() / thumbnailSize;
      if (columnCount < (double) display.getWidth() / thumbnailSize) {
        columnCount++;
      }

      // adjust thumbnail size to column span, for horizontal layout
      thumbnailSize = display.getWidth() / columnCount;

      // set has fixed size for recycler view
      recyclerView.setHasFixedSize(true);

      // create the recycler view layout manager
      switch (layoutType) {
        case 0:
          layoutManager = new LinearLayoutManager(this);
          break;
        case 1:
          layoutManager = new GridLayoutManager(this, columnCount);
          break;
        default:
          layoutManager = new LinearLayoutManager(this);
          break;
      }

      // set the layout manager
      recyclerView.setLayoutManager(layoutManager);

      // create and set the adapter
      adapter = new ThumbnailAdapter(this);
      // set item decoration to grid based layout
      if (layoutType == 1) {
        // Spacing is added only for the grid layout. Layout types 0 and other values use a plain
        // list.
        recyclerView.addItemDecoration(new GridSpacingDecoration(this));
      }
      recyclerView.setAdapter(adapter);
    }

    // Load the content ad into its layout
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
      final int[] grantResults) {
    switch (requestCode) {
      case 2: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // pendingItemId was stored when the wallpaper item was chosen.
          setAsWallpaper(pendingItemId);
        }
      }
      break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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

  /**
   * Sets the current content of the activity.
   */
  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_index_main);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Sets the photo at the given index as wallpaper, either directly or
   * through a chooser of apps that accept ACTION_ATTACH_DATA.
   *
   * @param assetIndex The index of the photo.
   */
  private void setAsWallpaper(int assetIndex) {
    // If wallpaper setting is not enabled, do nothing
    if (!wallpaperEnabled) {
      return;
    }

    String uriStr;

    // On old devices without a chooser, set the wallpaper directly
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
        && !WallpaperSupport.useChooser()) {
      uriStr = getPhotoPath(assetIndex);
      if ("" != uriStr) {
        try {
          // The flag is raised before setStream so the WALLPAPER_CHANGED broadcast shows the
          // success toast. It is cleared again if opening or setting fails.
          wallpaperSetPending = true;
          InputStream stream = getResources().getAssets().open(uriStr);
          try {
            WallpaperManager.getInstance(this).setStream(stream);
          } finally {
            stream.close();
          }
        } catch (final IOException e) {
          wallpaperSetPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    } else {

      // If wallpaper setting is not enabled, do nothing
      if (!wallpaperEnabled) {
        return;
      }

      // get the URI of the asset from itemId
      uriStr = getPhotoPath(assetIndex);
      if ("" != uriStr) {

        // wallpaperEnabled is always true at this point, so the export is named wallpaper*.ext.
        Uri filePathParsed = exportAsset(assetIndex, wallpaperEnabled);

        // Look up the exported file in the MediaStore, inserting it if it
        // is not there yet
        File outputFile = new File(filePathParsed.getPath());
        String imagePath = outputFile.getAbsolutePath();
        ContentResolver cr = getContentResolver();
        Uri url = null;
        String[] projection = {
          MediaStore.Images.Media._ID
        };
        // The exported file is looked up by its path in the _data column so an existing MediaStore
        // row is reused, not duplicated.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection, MediaStore.Images.Media.DATA + "=? ", new String[] {
              imagePath
            }, null);
        if (cursor != null && cursor.moveToFirst()) {
          /*
           * The image is already in the MediaStore; build its content URI
           * from the _ID column.
           */
          int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
          url = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              String.valueOf(imageId));
        } else if (outputFile.exists()) {
          /*
           * The image is not in the MediaStore yet but the file exists, so
           * insert it.
           */
          ContentValues values = new ContentValues();
          values.put(MediaStore.MediaColumns.DATA, imagePath);
          url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        }
        if (cursor != null) {
          cursor.close();
        }

        if (url != null) {
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(url, "image/*");
          // The type is also passed as the "mimeType" extra alongside setDataAndType.
          intent.putExtra("mimeType", "image/*");

          // Create the chooser intent and add the FLAG_ACTIVITY_NEW_TASK
          // flag at the same time
          intent = Intent.createChooser(intent,
              getString(R.string.set_as_chooser_title));
          // NEW_TASK is added to the chooser intent itself, which is what gets started.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          try {
            startActivity(intent);
          } catch (final ActivityNotFoundException e) {
            // Fallback order: chooser, then the WallpaperSupport fallback, then WallpaperManager
            // directly from the asset.
            if (WallpaperSupport.hasFallback()) {
              WallpaperSupport.showFallback(Gallery84553.this);
            } else {
              /*
               * The last resort is to use the built-in Android
               * method to set wallpapers
               */
              try {
                if (uriStr != "") {
                  try {
                    wallpaperSetPending = true;
                    InputStream stream = getResources().getAssets()
                        .open(uriStr);
                    try {
                      WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                      stream.close();
                    }
                  } catch (final IOException ex) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }
              } catch (final NullPointerException ex) {
              }
            }

          }
        }
      }
    }
  }

  /**
   * Shares the image corresponding to the given itemId. The itemId is the
   * index of the image in the lists.
   *
   * @param itemId The index of the image to share.
   */
  private void shareImage(final int itemId) {
    if (!shareEnabled) {
      return;
    }

    Intent shareIntent = null;

    if (shareEnabled == true) {
      shareIntent = new Intent(Intent.ACTION_SEND);
      // The share type is always declared as image/jpeg, whatever the asset's extension.
      shareIntent.setType("image/jpeg");
      String uri = getPhotoPath(itemId);
      if ("" != uri) {
        shareIntent.putExtra(Intent.EXTRA_STREAM,
            Uri.parse("content://landator.green.home.designs.provider.FileAssetProvider/" + uri));
        // Create the chooser intent
        shareIntent = Intent.createChooser(shareIntent,
            getString(R.string.share_using));
      } else {
        shareIntent = null;
      }
    }

    if (shareIntent != null) {
      startActivity(shareIntent);
    }
  }

  /**
   * Returns whether the parent activity in the navigation hierarchy can be
   * reached.
   */
  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  private final class WallpaperReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      // A toast is shown only for a change this activity started. The flag is then cleared, so
      // later wallpaper changes by other apps pass silently.
      if (wallpaperSetPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperSetPending = false;
      }
    }
  }

  public final class ThumbnailAdapter extends RecyclerView.Adapter {
    private ImageCache imageCache = null;
    private Context context;
    private final LayoutInflater inflater;
    int photoIndexArrayRes;
    Resources resources;
    String[] photoNames;

    /**
     * Instantiates a new adapter using the specified parameters.
     *
     * @param context The context in which views will be created.
     */
    public ThumbnailAdapter(final Context context) {
      super();
      // Thumbnails come from the photo_index_files array, but wallpaper and share look up
      // photo_files by the same position. The two arrays must stay in the same order and length.
      this.photoIndexArrayRes = R.array.Gallery84553_photo_index_files;
      this.resources = Gallery84553.this.getResources();
      this.photoNames = resources.getStringArray(photoIndexArrayRes);

      this.context = context;
      this.inflater = LayoutInflater.from(context);

      this.imageCache = ImageCache.getInstance(context);
    }

    @Override
    public int getItemCount() {
      return this.photoNames.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
      if (null != thumbnailHolder) {
        if (null != thumbnailHolder.thumbnail) {
          String filePath = "Gallery84553/gallery_582118_182190_84553/"
              + this.photoNames[position];
          ImageLoadTask imageTask = new ImageLoadTask(thumbnailHolder.thumbnail,
              filePath);
          // tag the view with the file path it is loading
          thumbnailHolder.thumbnail.setTag(filePath);
          BitmapDrawable drawable = this.imageCache.getDrawable(filePath, imageTask);
          if (drawable != null) {
            thumbnailHolder.thumbnail.setImageDrawable(drawable);
            // removes the tag
            thumbnailHolder.thumbnail.setTag(null);
          }
        }
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.index_grid_entry, parent, false);
      return new ThumbnailHolder(itemView);
    }

    /**
     * Represents a thumbnail view.
     */
    public final class ThumbnailHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnCreateContextMenuListener {
      /**
       * Holds the view for a thumbnail of the image.
       */
      ImageView thumbnail = null;

      /**
       * Creates a new ThumbnailHolder and initializes its members. It also
       * registers a View.OnClickListener for the view, so clicking each
       * view will take us to the details view.
       *
       * @param view the view that holds an image
       */
      public ThumbnailHolder(View view) {
        super(view);
        // set click listener
        view.setOnClickListener(this);

        // assign context menu if either wallpaper or share feature
        // enabled
        if (wallpaperEnabled || shareEnabled) {
          view.setOnCreateContextMenuListener(this);
        }

        thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        if (null != thumbnail) {
          // Each thumbnail is square, sized from the value computed in onCreate.
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
              thumbnailSize,
              thumbnailSize));
        }
      }

      @Override
      public void onClick(View view) {
        // Count from 0 (no +/- 1 is necessary)
        final int selectedPosition = getAdapterPosition();
        Class<?> contentActivityClass = null;
        final Intent intent;
        try {
          // The content activity is resolved by name. If the class is missing, the click does
          // nothing.
          contentActivityClass = Class.forName("landator.green.home.designs.Gallery84553_Content");
          intent = new Intent(Gallery84553.this, contentActivityClass);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          // The position is zero-based and travels under the "index_position" key.
          intent.putExtra("index_position", selectedPosition);

          IntentLauncher.launch(Gallery84553.this, intent);
        } catch (ClassNotFoundException e) {

        }
      }

      @Override
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The adapter position becomes the menu item id, which onContextItemSelected reads back as
        // the photo index.
        int itemId = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
          // Group 1 is the wallpaper group handled in onContextItemSelected.
          menu.add(1, itemId, 0,
              R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
          // Group 3 is the share group handled in onContextItemSelected.
          menu.add(3, itemId, 0, R.string.photo_context_menu_share);
        }
      }
    }
  }
}
