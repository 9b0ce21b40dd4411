/*
 * Shows a scrollable grid (or list) of photo thumbnails taken from packaged assets, opens a detail
 * activity when one is tapped, and offers a long-press menu to set the full-size photo as
 * wallpaper or share it. Thumbnails pass through a shared image cache, with the view tagged by the
 * path it is waiting for. A wallpaper request stores the chosen position, checks for storage write
 * permission, and then runs applyWallpaper. That method either streams the asset straight to the
 * WallpaperManager or saves a copy to the public Pictures folder, registers it in the media store
 * and opens an app chooser. The wallpaperChangePending flag is shared with a receiver that is
 * registered in onCreate and unregistered in onDestroy, which shows a success toast when the
 * wallpaper changes.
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

public class Gallery84550 extends AndromoActivity {

	/**
	 * Static, so every instance of this activity uses the same checker; only isParentReachable
	 * reads it.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	PhotoAdapter adapter; 
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Set to 2 before the rationale dialog is shown; the dialog's listener reads it later, so it
	 * must match case 2 in onRequestPermissionsResult.
	 */
	int permissionRequestCode;
    /**
     * The adapter position taken from the context menu item id. It is kept here because the
     * permission result arrives later, in a separate callback.
     */
    private int pendingPosition;
	int themeColor = -1;
    private int pendingIndex = -1; 
    /**
     * Evaluated once, when the instance is created. It decides whether holders get a context menu
     * and whether the wallpaper item is added.
     */
    private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperRestricted();
    private boolean shareEnabled = true;
    /**
     * Set true just before a direct setStream call and reset to false when that call fails.
     * WallpaperChangeReceiver clears it after showing the success toast.
     */
    private boolean wallpaperChangePending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Both stay 0 until onCreate derives them from the display. The adapter is created only after
     * that, so every holder gets the computed size.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a vertical list.
     */
    private int layoutType = 1;
    
    /**
     * One item per entry of the thumbnail index array. The field initializers read the activity's
     * resources, so the adapter can only be built once the activity is set up, as onCreate does.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter
    {
        private final LayoutInflater inflater;
        private Context context;
        private ImageCache imageCache = null;
    	int photoFilesArrayId = R.array.Gallery84550_photo_index_files;
    	Resources resources = getResources();
        /**
         * Thumbnail names. getAssetPath reads the full-size names from a separate array, so the
         * same position must refer to the same photo in both arrays.
         */
        String[] photoIndexFiles = resources.getStringArray(photoFilesArrayId);

    	public PhotoAdapter(Context c)
        {
            context = c;
            
            inflater = LayoutInflater.from(c);
            imageCache = ImageCache.getInstance(c);
        }

        @Override
        public final int getItemCount() 
        {
            return photoIndexFiles.length;
        }

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) 
		{
	        PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
		
			if (photoHolder != null) {				
				if (photoHolder.thumbnailView != null) {
					String thumbnailImage = "Gallery84550/gallery_582118_182190_84550/" + photoIndexFiles[position];
					ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnailView, thumbnailImage);
					// Note the tag
					photoHolder.thumbnailView.setTag(thumbnailImage);
					BitmapDrawable result = imageCache.getDrawable(thumbnailImage, task);
					if (result != null) {
						photoHolder.thumbnailView.setImageDrawable(result);
						photoHolder.thumbnailView.setTag(null);
					}
				}
			}
		}
		
		@Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
        {
            // attachToRoot is false because RecyclerView adds the item view itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(v);
		}
		
	    public final class PhotoViewHolder extends RecyclerView.ViewHolder implements
	            View.OnClickListener, View.OnCreateContextMenuListener {
	        ImageView thumbnailView = null;
	
	        public PhotoViewHolder(View itemView) 
	        {
	            super(itemView);
	            itemView.setOnClickListener(this);
	            
	            // A context menu listener is only attached when at least one action is enabled, so
	            // a long press never opens an empty menu.
	            if (wallpaperEnabled || shareEnabled) {
	            	itemView.setOnCreateContextMenuListener(this);
				}
	            
	            thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
	            
	            if (thumbnailView != null) {
	            	// Square thumbnail sized so that columnCount cells fill the screen width.
	            	thumbnailView.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}
	
	        @Override
	        public final void onClick(View view) {
	            // This is RecyclerView.NO_POSITION (-1) if the holder is not bound, and it is
	            // passed on unchanged.
	            final int position = getAdapterPosition();

	            try {
					// The detail activity is looked up by name. If the class is missing, the catch
					// swallows the error and the tap does nothing.
					Class<?> cls = Class.forName("landator.green.home.designs.Gallery84550_Content");
                    Intent i = new Intent(Gallery84550.this, cls);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The detail activity reads index_position to know which photo to show.
                    i.putExtra("index_position", position);
					
                    IntentLauncher.launch(Gallery84550.this, i);
				} catch (ClassNotFoundException e) {
				}
	        }

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes the menu item id and the group id selects the action (1 =
				// wallpaper, 3 = share), which is how onContextItemSelected decodes both.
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
     * Copies the full-size asset at position into a folder under the public Pictures directory,
     * using a name that does not clash with existing files, then asks the media scanner to index
     * it. With isWallpaper the base name becomes "wallpaper" and the asset's extension is kept:
     * for example, "house.png" becomes "wallpaper.png", or "wallpaper1.png" if that name is taken.
     */
    private Uri saveImageToGallery(int position, boolean isWallpaper)
    {
    	/** Save image to gallery  */

    	Uri dest = null;
    	File destFile = null;
    	String assetPath = getAssetPath(position);
    	
    	if (assetPath != "") {
    		
    		Uri src = Uri.parse(assetPath);

    		if(src != null) {
    			    			
    			String fileName = src.getLastPathSegment();
    			// The extension keeps its dot: "house.png" gives ".png".
    			String fileExt = fileName.substring(fileName.lastIndexOf("."));
    			String defaultFileName = "image";
				String defaultFileExt = ".jpg";
   			
    			if (isWallpaper) {
        			defaultFileName = "wallpaper";
        			if (fileName == null || "".equals(fileName)) {
        				fileName = defaultFileName;
        				fileExt = defaultFileExt;
					}
        			else {
    	    			fileExt = fileName.substring(fileName.lastIndexOf("."));
    	    			fileName = defaultFileName;
    				}
				}
   			
				if (fileName == null || "".equals(fileName)) {
					fileName = defaultFileName;
					fileExt = defaultFileExt;
				}
    			
					// for example: [externalStoragePath]/Pictures/Green Home Designs
    	    		File destDir;
    	    		// From API 8 the platform provides the public Pictures directory. Older builds
    	    		// build the same path by hand under the external storage root.
    	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { 
    	    			destDir = new File(
    	    					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
    	    					File.separator + "Green Home Designs");
    	    	} else {
    	        	destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
    	    			File.separator + "Green Home Designs");
     	    	}
			
    			// Make sure the parent folder exists, we don't want to crash
    			// the app.
    			if (!destDir.exists()) {
    				destDir.mkdirs();
    			}
    			
    			// Obtain a URI for the saved file, check if same name already exists. 
    			// If it does, change the name.
    			String absolutePath = destDir.getAbsolutePath();

   	        	if (absolutePath != null) {
   					String fileUri =  uniqueFileUri(absolutePath, fileName, fileExt);
   					if (fileUri != null) {
   						dest = Uri.parse(fileUri);
   		   	        	if (dest != null) {
   		   	        		destFile = new File(dest.getPath());
   		   	        	}
   					}
   	   	 	    }
    			
				if (destFile != null) {
					try {

		 	         	// openFd throws an IOException for assets that are stored compressed. That
		 	         	// goes to the catch below, which deletes the partial file.
		 	         	copyAssetToFile(
		 	         			getResources().getAssets().openFd(assetPath),
		 	         			destFile);
		 	         	// To ensure that the saved photo is visible in Gallery and other apps, send a notification broadcast
		 	         	sendBroadcast(new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dest));
	    			} catch (IOException e) {
	    	 	         	e.printStackTrace();
	    	 	         	destFile.delete();
	    	 	         	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	    			}
					
				}
 	    	}
    	}
    	// dest is set before the copy and still returned if the copy throws (the partial file is
    	// deleted), so a non-null result does not prove the file exists. It is null when the asset
    	// path is empty.
    	return dest;
    }
    /**
     * Returns the gallery folder prefix plus the full-size file name at position, or an empty
     * string when that array entry is empty. A position outside the array, such as -1, throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int position)
    {
    	String	assetPath = "";
    	String  assetName = "";
    	int photoFilesArrayId = R.array.Gallery84550_photo_files;
    	Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(photoFilesArrayId);
        assetName = photoFiles[position];
        if (assetName != "") {
        	assetPath = "Gallery84550/gallery_582118_182190_84550/" + assetName;
        }
        return assetPath;
    }
    private static String uniqueFileUri(String dir, String fileName, String fileExt)
    {
      
    	String fileUri = null;
    	String tempName = fileName + fileExt;
    	File fileTemp = new File(dir, tempName);
      
    	int n = 0;
      
      	// Append a counter until the name is free
      	while (fileTemp.exists()) {
        	n++;
        	tempName = fileName + n + fileExt;
        	fileTemp = new File(dir, tempName);
        }

      	fileUri = "file://" + dir + File.separator + tempName;
      
      	return fileUri;
    }
    /**
     * Streams the asset to dest in 8 KB chunks. Any IOException is logged and rethrown, and both
     * streams are closed in finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor inputFd, File dest) throws IOException
    {
    	BufferedInputStream is = null;
      	BufferedOutputStream os = null;
      
      	byte[] buffer = new byte[8192];
      	int    read;

      	try {
      		is = new BufferedInputStream(
      			inputFd.createInputStream()); 
      		os = new BufferedOutputStream(
        		new FileOutputStream(dest));

        	while (true) {
        		read = is.read(buffer);
          		// read returns -1 only at the end of the stream; a short read writes just the
          		// bytes that were read.
          		if (read == -1) {
          			break;
          		}
          		os.write(buffer, 0, read);
        	}
      	} catch (IOException e) {
        	e.printStackTrace();
        	throw e;
      	} finally {
        	// Closing the buffered output stream flushes its last buffered bytes, so dest is
        	// complete only after this block runs.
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
    /**
     * Sets the photo at position as wallpaper by one of two routes. The direct route streams the
     * asset into WallpaperManager. The chooser route saves a copy, resolves its media store URI
     * and lets the user pick an app.
     */
    private void applyWallpaper(int position)
    {
    	if (wallpaperEnabled) {
    		Uri image = null;
        	String assetPath;
        	// Android versions older than 2.3 (SDK 9): set the wallpaper directly from the asset.
    		
        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser()) {
        	
 	        	// Direct route, used only on builds before API 9 when WallpaperSupport does not
 	        	// ask for the chooser.
 	        	assetPath = getAssetPath(position);
 	        	if (assetPath != "") {

 	        		// Raised before setStream so that the WALLPAPER_CHANGED broadcast, which may
 	        		// arrive during or just after the call, finds it true.
 	        		wallpaperChangePending = true;
	        
 	        		try {
 	        			InputStream input = getResources().getAssets().open(assetPath);
 	        			// The inner finally closes the asset stream whether setStream succeeds or
 	        			// throws.
 	        			try { WallpaperManager.getInstance(this).setStream(input); } finally { input.close(); }
 	        		} catch (IOException e) {
 	        			wallpaperChangePending = false;
 	        			Toast.makeText(this, R.string.failed_to_set_wallpaper,  Toast.LENGTH_LONG).show();
 	        		}
 	        	}
		} else {
	    		
	        	if (wallpaperEnabled) {
		    		// Copy the image to disk and let the user pick an app to set it as wallpaper.
		        	assetPath = getAssetPath(position);
		        	if (assetPath != "") {
		        		
		        		// Save photo to Gallery
		        		Uri savedImage = saveImageToGallery(position, wallpaperEnabled);
		        		File source = new File(savedImage.getPath());
		        		// Get absolute path of photo to use on search query
		        		String imagePath = source.getAbsolutePath();
		        		
		        		// Look the image up in the media store, or add it there
		        		final Cursor cursor = getContentResolver()
		        			.query(
		        			    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		        			    new String[]{ MediaStore.Images.ImageColumns._ID },
		        			    MediaStore.Images.ImageColumns.DATA + "=? ",
		        			    new String[]{ imagePath }, null);

		        			// Matches the saved file by its path in the DATA column. If a row
		        			// exists, its id gives a content URI; otherwise a row is inserted. If
		        			// the copy failed and the file was deleted, image stays null and
		        			// nothing is launched.
		        			if (cursor != null && cursor.moveToFirst()) {
		        			   final int id = cursor.getInt(
		        			      cursor.getColumnIndex(MediaStore.MediaColumns._ID));
		        			   image = Uri.withAppendedPath(
		        					    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		        			   
		        			} else if (source.exists()) {
		        			   final ContentValues values = new ContentValues();
		        			   values.put(MediaStore.Images.ImageColumns.DATA, imagePath);
		        			   image = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		        			}
		        			// The cursor is closed whichever branch ran.
		        			if (cursor != null) cursor.close();
		        		
			        	if (image != null) {
		                    // ACTION_ATTACH_DATA with an image type lets the user choose any app
		                    // that can use the picture, such as a wallpaper setter.
		                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				        		intent.setDataAndType(image, "image/*");
				        		intent.putExtra("mimeType", "image/*");
				        		Intent chooser = Intent.createChooser(intent,
				        				getString(R.string.set_as_chooser_title));
				        		// NEW_TASK lets the chooser start in its own task.
				        		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        		try {
				        			startActivity(chooser);  
				        		} catch (ActivityNotFoundException e)
				        		{
				        		    // No app handles the chooser: fall back
				        		    if (WallpaperSupport.hasFallback()) {
				        		    	// If no app can handle the chooser, WallpaperSupport's
				        		    	// fallback is used when it has one; otherwise the
				        		    	// wallpaper is set directly from the asset, as on old
				        		    	// builds.
				        		    	WallpaperSupport.showFallback(this);

				        		    } else {
				        			
				        		    	try {

				        		    		if (assetPath != "") {
				        		    			wallpaperChangePending = true;

				        		    			InputStream input2 = getResources().getAssets().open(assetPath);
				        		    			try { WallpaperManager.getInstance(this).setStream(input2); } finally { input2.close(); }
				        		    		}
				        		    	} catch (IOException e2) {
				        		    		wallpaperChangePending = false;
				        		    		Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				        		    	}
				        		    	catch (NullPointerException e2) {

				        		    	}
				        		    }
				        	}
		        		}
		        	}
		    	}
			}
    	}
    }
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	return super.onCreateOptionsMenu(menu);
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	return super.onOptionsItemSelected(item);    	
    }
    /**
     * Layout holding the recycler and ad container views that onCreate looks up.
     */
    @Override
	protected void setContentView() {
    	// Set the content view

		setContentView(R.layout.photo_index_main);
	}
	@Override
    protected String getActivityTypeForAnalytics()
	{
        return "Photo Index";
    }
	@Override
	protected boolean isDetailActivity()
    {
        return false;
    }
	@Override
	public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
	@Override
	protected boolean isParentReachable()
	{
        // Reachability is decided by the shared checker with the "material" key.
        return parentChecker.isReachable(this, "material");
    }
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	@Override
	protected boolean getHandleCustomWindowColor()
	{
			return false;
	}
    @Override
    protected void onPause()
    {
    	super.onPause();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    }
    /**
     * Registers the wallpaper receiver first, then resolves the theme colour, sets the title,
     * sizes the grid, attaches the adapter and loads the ad. The receiver registration is paired
     * with the unregister call in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	// Register wallpaper change receiver
    	IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);
    	
    	// Determine which style should be used.
		if (themeColor == -1) {
			// -1 means no colour resolved yet.
			themeColor = ThemeResolver.getThemeColor(this);
		}
		// Set the activity title
		setToolbarTitle(R.string.Gallery84550_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		
		if (recyclerView != null) {
			// Size the thumbnails so that whole columns fit the screen width.
			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			// Example: a 1080×1920 display gives min(360, 640) = 360 and 3 columns, and 3 < 3.0 is
			// false, so each cell is 360. A 1920×1080 display gives min(640, 360) = 360 and
			// 1920/360 = 5; since 5 < 5.33 this becomes 6 columns of 320.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			// Rounds the column count up so no partial column is left, then shrinks the cell so
			// the columns exactly fill the width.
			if (columnCount < (double) (display.getWidth()) / thumbnailSize) {
				++columnCount;
			}
			thumbnailSize = display.getWidth() / columnCount;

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
			
	        adapter = new PhotoAdapter(this);
	        
			if (layoutType == 1) {
	   	        // Spacing only makes sense between grid cells, so the list layout gets no
	   	        // decoration.
	   	        recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}

	        recyclerView.setAdapter(adapter);
		}
 
		// The ad is loaded whether or not the recycler was found.
		AdLoader.loadAd(this, 
				(LinearLayout)findViewById(R.id.contentAdLayout));

	}
    @Override
    public void onDestroy()
    {
        super.onDestroy();
		// Pairs with registerReceiver in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(wallpaperReceiver);
    }
    @Override
    protected void onStop()
    {
    	super.onStop();
    }
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	/**
	 * The menu item id carries the adapter position and the group id carries the action, both set
	 * in onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		
		switch (itemId) {
			// getAdapterPosition gives RecyclerView.NO_POSITION when the holder is not bound, so that item id goes to
			// super before any asset lookup.
			case RecyclerView.NO_POSITION:
				return super.onContextItemSelected(item);	
		}

		switch (item.getGroupId()) {
			case 1: 
				// Set wallpaper
				if (wallpaperEnabled) {
					permissionRequestCode = 2;
 					// Position saved for applyWallpaper, which may only run after the asynchronous
 					// permission result.
 					pendingPosition = itemId;

					// Saving the image needs write access to external storage
            		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) 
            				!= PackageManager.PERMISSION_GRANTED) {
            			// True when the user has denied the permission before; a dialog explains
            			// why it is needed before asking again.
            			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
            					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							// Explain why the permission is needed
              				String message = getString(R.string.file_save_permission_request);
              				
                        	DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

				                @Override
				                public void onClick(DialogInterface dialog, int which) {
				                    // Both buttons share this listener. Only the positive button
				                    // requests the permission; the negative button just dismisses,
				                    // and no wallpaper is set.
				                    switch (which) {   
				                        case DialogInterface.BUTTON_POSITIVE: {
				                        	ActivityCompat.requestPermissions(
				                				Gallery84550.this,
				                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				                                permissionRequestCode);
				                        	break;
				                        }
				                        default:
				                            break;
				                    }
				                }
                        	};
                        	
                        	new android.support.v7.app.AlertDialog.Builder(this)
				        		.setMessage(message)
				        		.setPositiveButton(android.R.string.yes, positiveListener)
				        		.setNegativeButton(android.R.string.no, positiveListener)
				        		.create()
                        		.show();

            				
            			} else {
                	        ActivityCompat.requestPermissions(this,
          					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            			}
            		} else {
            			// Permission is already granted, so the wallpaper is applied straight
            			// away.
            			applyWallpaper(pendingPosition);
            		}
				}
			    return true;
			case 2: 
			    return true;
			case 3: 
				// Share image
				if (shareEnabled) {
					Intent openFileIntent = null;
					if (shareEnabled) { 
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("image/jpeg");

						String assetPath = getAssetPath(itemId);

						if (assetPath != "") {
							// The asset is served to the receiving app through the file asset provider.
							sendIntent.putExtra(Intent.EXTRA_STREAM,
									Uri.parse("content://landator.green.home.designs.provider.FileAssetProvider/" + assetPath));

							openFileIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
						}
					}
					// Display the chooser
					if (openFileIntent != null ) {
                		startActivity(openFileIntent);
  					}
				}
			    // The menu item counts as handled even when no chooser was started.
			    return true;
			default:
		    	return super.onContextItemSelected(item);
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2 is handled here. A grant applies the stored position; a denial or a
        // cancelled request (empty arrays) does nothing.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                	applyWallpaper(pendingPosition);
                   
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    /**
     * Listens for WALLPAPER_CHANGED. While a direct set is pending, the first broadcast shows the
     * success toast and clears the flag; broadcasts at other times, such as changes made by
     * another app, are ignored.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperChangePending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperChangePending = false;
            }
        }
    }
}
