/*
 * Shows a grid of photo thumbnails read from bundled assets and lets the user open a photo, set it
 * as wallpaper or share it. onCreate sizes square thumbnails from the display and builds the grid
 * and PhotoAdapter. Each ThumbnailHolder sends taps to launchActivity and long-press menus to
 * onContextItemSelected, where the menu item id carries the adapter position and the group id
 * picks the action. For wallpaper, the position waits in pendingItemId through a
 * storage-permission request. setWallpaper then exports the asset to public Pictures storage,
 * registers it with MediaStore and offers a set-as chooser, or writes the asset to
 * WallpaperManager directly. wallpaperPending links setSystemWallpaper to WallpaperReceiver, which
 * shows a toast once the system reports a wallpaper change.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

public class Gallery84552 extends AndromoActivity {

	/**
	 * Adapter position saved when the wallpaper action is chosen, so setWallpaper can still run
	 * for the right photo after onRequestPermissionsResult returns.
	 */
	private int pendingItemId;
	private int selectedIndex = -1;
	/**
	 * Setting the wallpaper is offered only on devices that allow setting a wallpaper.
	 */
	private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperRestricted();
	/**
	 * Together with wallpaperEnabled, decides whether each holder registers a context menu and
	 * which entries that menu offers.
	 */
	private boolean shareEnabled = true;
	/**
	 * Set just before setSystemWallpaper writes the stream, and cleared by the receiver or on
	 * failure, so the success toast appears only while such a write is outstanding.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; being final keeps the same instance
	 * for both calls.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Side in pixels of each square thumbnail, 0 until onCreate computes it; it must be set before
	 * the adapter creates holders, because ThumbnailHolder reads it.
	 */
	private int thumbnailSize=0;

	PhotoAdapter adapter;

	private int columnCount=0;
	/**
	 * 1 selects a grid with the spacing decoration; 0 or any other value selects a vertical list.
	 */
	private int layoutType=1;

	/**
	 * Set to 2 before asking for storage permission and used as the request code by the rationale
	 * dialog, matching case 2 in onRequestPermissionsResult.
	 */
	int permissionRequestCode;

	// -1 means no theme colour has been resolved yet.
	int themeColor = -1;
	
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	
	/**
	 * Binds each entry of the photo index array to a thumbnail cell, fetching images through
	 * ImageCache.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {
		private ImageCache imageCache = null;
		private final LayoutInflater inflater;
		private Context context;
	
		 /**
		  * These initialisers run when the adapter is constructed and read the index array from
		  * the activity's resources; getItemCount is its length. getPhotoPath reads
		  * Gallery84552_photo_files by the same position, so the two arrays are indexed in step.
		  */
		 int resid = R.array.Gallery84552_photo_index_files;
		 Resources res = getResources();
		 String[] mPhotoFiles = res.getStringArray(resid);
		
		public PhotoAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		   // create a new view
			View v = LayoutInflater.from(parent.getContext())
		                         .inflate(R.layout.index_grid_entry, parent, false);
		      	return new ThumbnailHolder(v);
		}
		
		@Override
		public int getItemCount() {
			return mPhotoFiles.length;
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
				String photoPath="";
				ThumbnailHolder entry = (ThumbnailHolder) viewHolder;
				if (entry != null && entry.thumbnail != null) {
					// The asset path is the gallery folder plus the index entry, so an entry
					// "x.jpg" becomes "Gallery84552/gallery_582118_182190_84552/x.jpg".
					photoPath = "Gallery84552/gallery_582118_182190_84552/" + mPhotoFiles[position];
					
					ImageLoadTask task = new ImageLoadTask(entry.thumbnail, photoPath);
					// The tag marks the view as waiting for photoPath. On a cache hit the image is
					// set at once and the tag is cleared.
					entry.thumbnail.setTag(photoPath);
					// When getDrawable returns null, the view keeps its tag and stays marked as
					// waiting for this path.
					BitmapDrawable image = imageCache.getDrawable(photoPath, task);
					if (image != null) {
						entry.thumbnail.setImageDrawable(image);
						entry.thumbnail.setTag(null);
					}
				}
		}

		/**
		 * One grid cell, which handles both the tap and the long-press menu for its photo.
		 */
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
				
			public ThumbnailHolder(View v) {
				super(v);
				v.setOnClickListener(this);
				// The menu listener is attached only when at least one action is enabled, so
				// otherwise no context menu is built for the cell.
				if (wallpaperEnabled || shareEnabled) {
					v.setOnCreateContextMenuListener(this);
				}
				this.thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
				if (this.thumbnail != null) {
					// Every cell is forced to the square size computed in onCreate, whatever the
					// inflated layout declares.
					this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public void onClick(View view) {
				// The current adapter position becomes the index_position extra sent by
				// launchActivity.
				int position = getAdapterPosition();
				launchActivity(position);
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
					// Each item id is the adapter position. Group 1 means wallpaper and group 3
					// means share; onContextItemSelected switches on these groups.
					int position = getAdapterPosition();
					menu.setHeaderTitle(R.string.photo_context_menu_title);
					if (wallpaperEnabled) {
						menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
					}
					if (shareEnabled) {
						menu.add(3, position, 0, R.string.photo_context_menu_share);
					}
				}
			}

		}
	 
	/**
	 * Reacts to ACTION_WALLPAPER_CHANGED. It shows the success toast at most once for each pending
	 * write by clearing the flag at once.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}

	}

	/**
	 * Copies the asset at position into a uniquely named file in public Pictures storage and
	 * returns its file URI, or null when the photo path is empty. For wallpaper the base name
	 * becomes "wallpaper" and the asset's extension is kept, so an asset ending in ".png" is saved
	 * as wallpaper.png, or as wallpaper1.png if that file exists. On an IOException the partly
	 * written target is deleted and a failure toast is shown.
	 */
	private Uri exportPhoto(int position, boolean isWallpaper) {
		String photoFilePath = getPhotoPath(position);
		String title="image";
		String extension = ".jpg";
		if (photoFilePath != "") {
			Uri uri = Uri.parse(photoFilePath);
			if (uri != null) {
				title = uri.getLastPathSegment();
				extension = title.substring(title.lastIndexOf("."));
				if (isWallpaper) {
					if (title != null && !"".equals(title)) {
						extension = title.substring(title.lastIndexOf("."));
						title = "wallpaper";
					} else {
						title="wallpaper";
						extension = ".jpg";
					}
				} else {
					if (title == null || "".equals(title)) {
						title="image";
						extension = ".jpg";
					}
				}
				
				File picturesStorage = null;
				// Releases before FROYO have no getExternalStoragePublicDirectory, so the Pictures
				// path is built by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					picturesStorage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Green Home Designs");
				} else {
					picturesStorage = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Green Home Designs");
				}
				
				// Creates the folder and any missing parents before uniqueFileUri checks names
				// inside it.
				if (!picturesStorage.exists()) {
					picturesStorage.mkdirs();
				}
				
				String targetDir = picturesStorage.getAbsolutePath();
				String targetFileUri = null;
				if (targetDir != null) {
					targetFileUri = uniqueFileUri(targetDir, title, extension);
				}
				
				Uri result = null;
				if (targetFileUri != null) {
					result = Uri.parse(targetFileUri);
				}
				File targetFile = null;
				if (result != null) {
					targetFile = new File(result.getPath());
				}
				if (targetFile != null) {
					try {
						AssetFileDescriptor descriptor = this.getResources().getAssets().openFd(photoFilePath);
						copyAsset(descriptor, targetFile);
						// Asks the media scanner to index the new file so that media apps can list
						// it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
					} catch (IOException e) {
						e.printStackTrace();
						targetFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return result;
			}
		}
		return null;
	}

	/**
	 * Reads the photo files array on every call and returns the asset path under the gallery
	 * folder, or "" when the entry is empty. A position outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoPath(int position) {
		String photoFilePath="";
		int resid = R.array.Gallery84552_photo_files;

		String[] mPhotoFiles;
		Resources res = getResources();
		mPhotoFiles = res.getStringArray(resid);
		if (mPhotoFiles[position] != "") {
			photoFilePath = "Gallery84552/gallery_582118_182190_84552/" + mPhotoFiles[position];
		}
		return photoFilePath;
	}	
	
	private static String uniqueFileUri(String directory, String name, String extension) {
		int count=0;
		String uniqueFileName = name + extension;
		File file = new File(directory, uniqueFileName);
		while (file.exists()) {
			count++;
			uniqueFileName = name + count + extension;
			file = new File(directory, uniqueFileName);
		}
		return "file://" + directory + File.separator + uniqueFileName;
	}

	/**
	 * Streams the asset in 8K chunks until read returns -1. Both streams are closed in the finally
	 * block, and any IOException is rethrown so that exportPhoto can delete the target file.
	 */
	private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File target) throws IOException {
		InputStream inputStream=null;
		OutputStream outputStream = null;
		try {
			byte[] buffer = new byte[8192]; // use 8K buffer
			inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(target));
			int bytesRead = inputStream.read(buffer);
			while (bytesRead != -1) {
				outputStream.write(buffer, 0, bytesRead);
				bytesRead = inputStream.read(buffer);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Does nothing when wallpaper is disabled. Otherwise it either goes through a set-as chooser
	 * with a MediaStore content URI or writes the asset straight to the system wallpaper.
	 */
	private void setWallpaper(int position) {
		if (wallpaperEnabled) {
			// On GINGERBREAD and later, or when some app takes images by ACTION_ATTACH_DATA, the photo
			// is exported and offered to a "set as" chooser.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useChooser()) {
				if (wallpaperEnabled) {
					String photoFilePath = getPhotoPath(position);
					if (photoFilePath != "") {
						Uri exportedUri = exportPhoto(position, wallpaperEnabled);

						File file = new File(exportedUri.getPath());
						String pictureFilePath = file.getAbsolutePath();

						String[] projection = { MediaStore.Images.ImageColumns._ID };

						Uri uri = null;
						// Looks up an existing MediaStore row by its DATA path so the chooser gets
						// a content URI. If there is none and the file exists, a new row is
						// inserted for it.
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { pictureFilePath }, null);
						if (cursor != null && cursor.moveToFirst()) {
							int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
						} else if (file.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.ImageColumns.DATA, pictureFilePath);
							uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						// The cursor is closed whichever branch supplied the URI.
						if (cursor != null) {
							cursor.close();
						}

						if (uri != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(uri, "image/*");
							intent.putExtra("mimeType", "image/*");
							Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								if (WallpaperSupport.hasFallback()) {
									WallpaperSupport.showFallback(this);
								} else {
									try {
										setSystemWallpaper(photoFilePath);
									} catch (NullPointerException e1) {}
								}
							}
						}
					}
				}
			} else {
				// Releases before GINGERBREAD that need no chooser set the wallpaper directly from
				// the asset stream.
				setSystemWallpaper(getPhotoPath(position));
			}
		}
	}

	/**
	 * The pending flag is raised before setStream so the receiver's toast follows a successful
	 * change. The inner finally closes the stream even if setStream throws, and an IOException
	 * resets the flag and shows a failure toast.
	 */
	private void setSystemWallpaper(String photoFilePath) {
		if (photoFilePath != "") {
			try {
				wallpaperPending = true;
				InputStream inputStream = this.getResources().getAssets().open(photoFilePath);
				try {
					WallpaperManager.getInstance(this).setStream(inputStream);
				} finally {
					inputStream.close();
				}
			} catch (IOException e) {
				wallpaperPending = false;
				Toast.makeText(Gallery84552.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
	}
    
	@Override
	protected String getActivityTypeForAnalytics() {
		// Label reported through the superclass's analytics hook.
		return "Photo Index";
	}

    
	/**
	 * Group 1 runs the wallpaper flow behind the storage permission, group 2 is consumed with no
	 * action, group 3 shares, and any other group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		{
			boolean handled = false;
			int itemId = item.getItemId();
			// getAdapterPosition returns RecyclerView.NO_POSITION for a holder that is not
			// bound. Such items go to the superclass instead of being used as an index.
			if (itemId != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					// The request code and position are stored before the permission check,
					// because a grant arrives later in onRequestPermissionsResult, which reads
					// pendingItemId.
					permissionRequestCode=2;
					pendingItemId=itemId;
					
					if (ContextCompat.checkSelfPermission(this,
					        Manifest.permission.WRITE_EXTERNAL_STORAGE)
					        != PackageManager.PERMISSION_GRANTED) {
					    // Permission is not granted
					    // Should we show an explanation?
					    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					        // Show an explanation to the user *asynchronously* -- don't block
					        // this thread waiting for the user's response! After the user
					        // sees the explanation, try again to request the permission.
					    	String fileSaveRationale = getString(R.string.file_save_permission_request);
					    	// Only the positive button requests the permission. The negative
					    	// button closes the dialog, and the wallpaper is not set.
					    	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery84552.this,
										        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										        permissionRequestCode);
										break;

									default:
										break;
									}
									
								}
							};
					    	
					    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
					    	builder.setMessage(fileSaveRationale).setPositiveButton(getString(android.R.string.yes), listener)
					    	.setNegativeButton(getString(android.R.string.no), listener);
					    	builder.create().show();
					    	
					    } else {
					        // No explanation needed, we can request the permission.
					        ActivityCompat.requestPermissions(this,
					                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					                2);
					    }
					}
					else
					{
						// The permission is already held, so the wallpaper is set at once.
						setWallpaper(pendingItemId);
					}
				}
				handled = true;
				break;

			case 2:
				handled = true;
				break;

			case 3:
				if (shareEnabled) {
					Intent intent = null;
					if(shareEnabled){
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/jpeg");
						
						String photoFilePath = getPhotoPath(itemId);
						if (photoFilePath != "") {
							// Shares through a content URI made of the provider authority plus the
							// asset path, so the receiving app reads the photo through that
							// provider instead of a file path.
							photoFilePath = "content://landator.green.home.designs.provider.FileAssetProvider/" + photoFilePath;
							intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(photoFilePath));
							intent = Intent.createChooser(intent, getString(R.string.share_using));
						}
						else
						{
							// An empty photo entry leaves intent null, so nothing is started.
							intent = null;
						}
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;

			default:
				handled = super.onContextItemSelected(item);
				break;
			}
			} else {
				handled = super.onContextItemSelected(item);
			}
			return handled;
		}
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Pairs with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperReceiver, intentFilter);

		// The theme colour is resolved only while it still holds -1.
		if (themeColor == -1) {
			themeColor = ThemeResolver.getThemeColor(this);
		}
		setToolbarTitle(R.string.Gallery84552_activity_title);
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		if(recyclerView!=null){
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Worked example for a 1000x1600 display: min(333, 533) gives 333; 1000/333 is 3 in
			// integer division but 3.003 as a double, so columnCount rises to 4 and the final size
			// is 1000/4 = 250. For 1080x1920, 1080/360 is exactly 3 columns of 360 pixels.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < display.getWidth() / (double) thumbnailSize) {
				columnCount++;
			}
			thumbnailSize = display.getWidth() / columnCount;
			// Cell sizes do not depend on content, because every thumbnail gets the same fixed
			// square.
			recyclerView.setHasFixedSize(true);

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
			recyclerView.setLayoutManager(layoutManager);
			// Created only after thumbnailSize is final, since each holder reads it when its view
			// is built.
			adapter = new PhotoAdapter(this);

			if (layoutType == 1) {
				// Add spacing decorator only for grid
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			recyclerView.setAdapter(adapter);
		}

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// Passes the content ad container, which may be null if the layout lacks it, to AdLoader.
		AdLoader.loadAd(this, adLayout);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        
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
	
    /**
     * Code 2 is the storage request from the wallpaper action; when it is granted, the saved
     * pendingItemId is used. Any other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
        	case 2: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	setWallpaper(pendingItemId);	 
	            }
	            return;
        	}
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

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}
  
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
    
	@Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
    
    /**
     * Resolves the detail activity by class name and starts it with CLEAR_TOP, which removes any
     * activities above an instance of it already in the task. The position is passed as
     * index_position. If the class cannot be found, the tap does nothing.
     */
    private void launchActivity(int position) {
    	//open the detail activity for the selected photo
		   Class<?> newActivity;
			try
			{
            	newActivity = Class.forName("landator.green.home.designs.Gallery84552_Content");
        		Intent newIntent = new Intent(this, newActivity);
            	newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
           		newIntent.putExtra("index_position", position);
            	IntentLauncher.launch(this, newIntent);
			}		
			catch (ClassNotFoundException e)
			{
			}        
    }
	
	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static ParentChecker with this activity.
		return parentChecker.isReachable(this, "material");
	}
	
	@Override
    public String[] getParentClassNamesArray() {
      // Parent activity class names come from a resource array.
      return getResources().getStringArray(R.array.activity_000_classes);
    }
    
	/**
	 * A single static checker shared by every instance of this activity.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

}
