/*
 * Shows the gallery's bundled asset images as square thumbnails in a RecyclerView and opens a
 * detail screen when one is tapped. A long press offers "set as wallpaper" and "share"; each menu
 * item stores the adapter position as its item id and the action as its group id, and
 * onContextItemSelected reads both back. Setting a wallpaper first needs write-storage permission,
 * so the position waits in pendingPosition until onRequestPermissionsResult answers request code
 * 2. applyWallpaper either streams the asset straight into WallpaperManager or exports it to
 * public Pictures storage and hands a MediaStore content URI to a "set as" chooser. A receiver
 * registered in onCreate and unregistered in onDestroy shows a success toast, but only while
 * wallpaperPending is set.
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
import android.graphics.Color;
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

public class Gallery84554 extends AndromoActivity {  
	// activity indexing
	private static ParentChecker parentChecker = new ParentChecker();

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the checker shared by every instance of this activity, passing the key
		// "material".
		return parentChecker.isReachable(this, "material");
	}

	// layout types
	private static final int LIST = 0;
	/**
	 * GRID gives a GridLayoutManager with columnCount columns plus a spacing decoration; LIST and
	 * any other value give a vertical LinearLayoutManager.
	 */
	private static final int GRID = 1;

    /**
     * Set to 2 before the rationale dialog, so the dialog's listener requests permission with the
     * code that onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    /**
     * Adapter position picked for the wallpaper, kept while the permission prompt is open and read
     * again once it is answered.
     */
    private int pendingPosition;
    // main
    GalleryAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
    int themeColor = Color.WHITE;

    private int pendingIndex = -1;
    // wallpaper support
    private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperRestricted();
    private boolean shareEnabled = true;
    /**
     * Set to true just before this activity writes the wallpaper itself, and cleared on
     * IOException or by the receiver. As a result, only changes started here produce the success
     * toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Final, so that onDestroy unregisters the same instance that onCreate registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

	private final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_WALLPAPER_CHANGED also fires for changes made by other apps. The flag filters
			// those out, and clearing it limits each attempt to one toast.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
    // layout "adapter"
    public final class GalleryAdapter extends RecyclerView.Adapter  {

        private final LayoutInflater inflater;
        
        private ImageCache imageCache = null;
        /**
         * Thumbnails come from the photo_index_files array, while export and share use photo_files
         * through getAssetPath. Both arrays are indexed by the same adapter position.
         */
        int photoArrayId = R.array.Gallery84554_photo_index_files;
        Resources resources = getResources();
        String[] photoNames = resources.getStringArray(photoArrayId);
        @Override
        public int getItemCount() {
            // The item count is fixed by the names read when the adapter is built. A position at
            // or beyond this length would overflow both arrays.
            return photoNames.length;
        }

        public GalleryAdapter(Context cxt) {

            this.context = cxt;
            this.inflater = LayoutInflater.from(cxt);
            this.imageCache = ImageCache.getInstance(cxt);
        }       


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder =  (ThumbnailHolder)holder;
              
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {

                String imageFileName = "Gallery84554/gallery_582118_182190_84554/" + photoNames[position];
                ImageLoadTask imageTask  = new ImageLoadTask(thumbnailHolder.thumbnail, imageFileName);

                // The view is tagged with its asset path before the lookup. If the cache already
                // holds the drawable, it is shown at once and the tag is cleared. Otherwise the
                // tag stays, and imageTask is passed to the cache to do the load.
                thumbnailHolder.thumbnail.setTag(imageFileName);
                BitmapDrawable bitmap = this.imageCache.getDrawable(imageFileName, imageTask);
                if (bitmap != null) {
                   thumbnailHolder.thumbnail.setImageDrawable(bitmap);
                   thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,  int viewType){
            // Each row inflates index_grid_entry whatever the layout type; viewType is ignored.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view);
        }

        public final class  ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                
            	// The context-menu listener is attached only when at least one menu action is
            	// enabled, so otherwise a long press opens no menu.
            	if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
            	}

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null){
                    // Sizing uses thumbnailSize, which onCreate computes before it creates the
                    // adapter, so every holder gets the final square size.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row is not
                // bound; that value is passed on unchanged as "index_position".
                int position = this.getAdapterPosition();
				try {
	    			// The detail activity is loaded by name. If the class cannot be found, the tap
	    			// is swallowed and nothing opens. CLEAR_TOP closes any activities stacked
	    			// above an existing instance of it.
	    			Class<?> classToLoad = Class.forName("landator.green.home.designs.Gallery84554_Content");
	                Intent intent = new Intent(Gallery84554.this, classToLoad);
	                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                intent.putExtra("index_position", position);
	                IntentLauncher.launch(Gallery84554.this, intent);
	   			} catch (ClassNotFoundException e1) { 
	    			// class is missing
				}
            }

            @SuppressWarnings("deprecation")
    		@Override
    		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id, which onContextItemSelected uses as the
                // array index. Group 1 means wallpaper and group 3 means share.
                int itemPos = this.getAdapterPosition();
           		menu.setHeaderTitle(R.string.photo_context_menu_title);
           		
           		if (wallpaperEnabled) {
           			menu.add(1, itemPos, Menu.NONE,  R.string.photo_context_menu_wallpaper);
           		}

           		if (shareEnabled) {
           			menu.add(3, itemPos, Menu.NONE,  R.string.photo_context_menu_share);
           		}
           	}
        }

        private Context context;
    }    

    private Uri exportImage(int position, boolean isWallpaper) {
		Uri result = null;
 
    	// resolve the asset path
		String filename = getAssetPath(position);
    	if (filename != "") {
    		Uri sourceUri = Uri.parse(filename);
        	if (sourceUri != null) {
        		String fileName = "";
        		String fileExtension = "";  	

        		// prepare file source and destination names
       			String segment = sourceUri.getLastPathSegment();
       			// The extension is taken from the last dot and keeps the dot; for example,
       			// "sea.png" gives ".png", so a wallpaper export becomes "wallpaper.png".
       			fileExtension = segment.substring(segment.lastIndexOf("."));

       			if (isWallpaper) {
        			if (segment != null && !"".equals(segment)) {
               			fileExtension = segment.substring(segment.lastIndexOf("."));
                		fileName = "wallpaper";
        			} else {
        				fileName = "wallpaper";
        				fileExtension = ".jpg";
        			}
        		} else {
        			if (segment != null && !"".equals(segment)) {
        				fileName = segment;
        			} else {
        				fileName = "image";
        				fileExtension = ".jpg";
        			}
        		}

	            String path;
	            File dirFile;
	            // prepare target output and write content to the target file
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	                dirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Green Home Designs");
            	} else {
	                dirFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Green Home Designs");            		
            	}
            
            	// The folder, including any missing parents, is created on the first export.
            	if (!dirFile.exists()) {
           			dirFile.mkdirs();
            	}
    
            	path = dirFile.getAbsolutePath();
	            if (path != null) {
	            	// Picks a file name not yet taken in the folder, so earlier exports are never
	            	// overwritten.
	            	path = uniqueFileUri(path, fileName, fileExtension);
	            }

	            // perform file access
	            if (path != null) {
	            	result = Uri.parse(path); 
	           	    File file = null;
					if (result != null) {
						file = new File(result.getPath());
					}
					if (file != null) {
	            		try {
							// If copying fails, the partial file is deleted and a failure toast is
							// shown.
							copyAsset(getResources().getAssets().openFd(filename), file);

							// update media scanner info
							Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
							sendBroadcast(mediaScanIntent); // Gives a note to the media scanning service
						} catch (IOException e) {
							e.printStackTrace();
							file.delete();
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
					}
	           	}       	
        	}
    	}

    	return result;
	}
    
    /**
     * Reads photo_files on every call. An empty entry returns "", which the callers treat as "no
     * file"; any other entry is prefixed with the gallery's asset folder.
     */
    private String getAssetPath(int position) {
		// process file provider URIs
		String[] filesArray = getResources().getStringArray(R.array.Gallery84554_photo_files);
		return !"".equals(filesArray[position]) ? "Gallery84554/gallery_582118_182190_84554/" + filesArray[position] : "";
    }
    
	private static String uniqueFileUri(String path, String filename, String extension) {
		int counter = 0;
		String title = filename + extension;
		  
		File file = new File(path, title);
		while (file.exists()) {
			counter++;
			title = filename + counter + extension;
			file = new File(path, title);
		}			
		  
		return "file://" + path + File.separator + title;
	}

	/**
	 * Copies in 8 KB chunks until read returns -1. Both streams are closed in finally, input
	 * before output. Errors are logged and rethrown so that exportImage can delete the target.
	 */
	private static void copyAsset(AssetFileDescriptor asset, File file) throws IOException {
		BufferedOutputStream fos = null;
		InputStream in = null;
			
		try {
			int size;
			final byte[] buffer = new byte[8192];
			in = new BufferedInputStream(asset.createInputStream());
			fos = new BufferedOutputStream(new FileOutputStream(file));
			while ((size = in.read(buffer)) != -1) {
				fos.write(buffer, 0, size);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
		        if (in != null) {
		        	in.close();
		        }
		        if (fos != null) {
		        	fos.close();
		        }
			} catch(IOException ex) {	
				ex.printStackTrace();
				throw ex;
			}
		}
	}
    
    /**
     * Before Gingerbread, and when no chooser is wanted, the asset stream goes straight to
     * WallpaperManager. Otherwise the image is exported, given a MediaStore content URI and
     * offered to a "set as" chooser. If no activity can handle the chooser, WallpaperSupport's
     * fallback is shown or the stream is set directly.
     */
    private void applyWallpaper(int position) {

		// apply wallpaper
       	if (wallpaperEnabled) {
       		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser()) {
           		String filename = getAssetPath(position);
           		if (filename != "") {
               		try {
               			// The flag is raised before setStream so that the change broadcast caused
               			// by it triggers the toast; on failure it is lowered again.
               			wallpaperPending = true;
               			InputStream is = getResources().getAssets().open(filename);
               			try {
               				WallpaperManager.getInstance(this).setStream(is);
               			} finally {
               				is.close();
               			}
               		} catch (IOException ex) {
               			wallpaperPending = false;
               			Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
               		}
           		}
       		} else {
       			if (wallpaperEnabled) {
       				Uri contentUri = null;
       	            
       	            String filename = getAssetPath(position);
       	            if (filename != "") {
       		            // wallpaperEnabled is true on this branch, so the export is named
       		            // "wallpaper" plus the asset's extension.
       		            Uri cachedUri = exportImage(position, wallpaperEnabled);

	                    File file = new File(cachedUri.getPath());
    	            	String absolutePath = file.getAbsolutePath();

        	            // Looks for a MediaStore row whose DATA column equals the exported path.
        	            // If one exists, its id forms the URI; for example, id 42 gives
        	            // EXTERNAL_CONTENT_URI/42. If there is no row and the file exists, a row
        	            // holding only the path is inserted instead.
        	            Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[]{absolutePath}, null);
        	            if (c != null && c.moveToFirst()) {
        	                int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
        	                contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , String.valueOf(id)); 
        	            } else {
        	                if (file.exists()) {
        	                    ContentValues values = new ContentValues();
        	                    values.put(MediaStore.MediaColumns.DATA, absolutePath);
        	                    contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        	                }
        	            }
        	            if (c != null) {
        	                c.close();
        	            }
	                    if(contentUri != null) {	                	
	        	            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
	        				intent.setDataAndType(contentUri, "image/*");
	        	            intent.putExtra("mimeType", "image/*");

	        	            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
	                    	// NEW_TASK starts the chooser in its own task.
	                    	chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
					           	startActivity(chooser);
							} catch (ActivityNotFoundException ex) {
		                    	// Reached only when no activity can handle the chooser intent.
		                    	if (WallpaperSupport.hasFallback()) {
		                    		WallpaperSupport.showFallback(this);
		                    	} else {
				            		try {
				                       	if (filename != "") {
					                       	try {
					                       		wallpaperPending = true;
					                       		InputStream is = getResources().getAssets().open(filename);
					                       		try {
					                       			WallpaperManager.getInstance(this).setStream(is);
					                       		} finally {
					                       			is.close();
					                       		}
					                       	} catch (IOException exception) {
					                       		wallpaperPending = false;
					                       		Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					                       	}
				                       	}
				                	} catch (NullPointerException ex1) { }	
								}
							}
						}
               		}

       	        }
       		}
    	}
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
	protected boolean isToolbarEnabled() {
    	return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
    /* Called when the menu button is pressed */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	return super.onOptionsItemSelected(item);
    }

   @Override 
   protected void onStart(){
      super.onStart();
   }

   @Override 
   protected void onStop() {
	   super.onStop();
   } 

	@Override
    public void onBackPressed() {
		// call superclass standard behavior
	    super.onBackPressed();
    }	

    /**
     * Item ids equal to NO_POSITION go to the superclass. Group 1 handles wallpaper and group 3
     * handles share. Group 2 is consumed without any action, and every other group goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected (MenuItem item) {
		boolean handled = true;
		int positionId = item.getItemId();
		// An item id of RecyclerView.NO_POSITION (no adapter position) is passed to the superclass instead of being used
		// as an index.
		if (positionId != RecyclerView.NO_POSITION) {
	    	switch (item.getGroupId() ) {
			case 1:
				if (wallpaperEnabled) {
					permissionRequestCode = 2;
					
		 			pendingPosition = positionId;
           			// If permission is already granted, the wallpaper is applied immediately.
           			// Otherwise, either a rationale dialog is shown whose "yes" requests the
           			// permission, or the permission is requested directly. Both requests use code
           			// 2, and "no" does nothing.
           			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { 
           				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) { 
           					String message = getString(R.string.file_save_permission_request);
           					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
           						@Override
           						public void onClick(DialogInterface dialog, int which) {
           							switch (which){
           							case DialogInterface.BUTTON_POSITIVE:
           								ActivityCompat.requestPermissions(Gallery84554.this,
           										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
           								break;
           							default:
           								break;
           							}
           						}
           					};
                			new android.support.v7.app.AlertDialog.Builder(this).setMessage(message) 
                			     .setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, listener).create().show();
           				} else { 
							ActivityCompat.requestPermissions(Gallery84554.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
           				}           		
                    }else {
           				applyWallpaper(positionId);
           			}
				}
				break;
			case 2:
				break;
			case 3:
				if (shareEnabled) {
	   	            Intent intent = null;
					if (shareEnabled) {
				    	// The image is shared through the app's FileAssetProvider authority, with
				    	// the asset path appended to the content URI, and is declared as
				    	// image/jpeg.
				    	intent = new Intent(Intent.ACTION_SEND);
		 				intent.setType( "image/jpeg");
			           	String filename = getAssetPath(positionId);
			           	// An empty asset entry sets intent to null, so nothing is started.
			           	if (filename != "") {
			                String imageUri = "content://landator.green.home.designs.provider.FileAssetProvider/" + filename;						                
		                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));

		                    // Wraps the send intent in a chooser titled with the share_using
		                    // string.
		                    intent = Intent.createChooser(intent, getString(R.string.share_using));
						} else {
							intent = null;
						}
					}
					if (intent != null) {
	                    startActivity(intent);    
					}
				}
				break;
			default:
				handled = super.onContextItemSelected (item);
			}
		} else {
			handled = super.onContextItemSelected (item);
		}
		
		return handled;
	}

    @Override 
    public void onDestroy() {
        // Unregistration follows super; it pairs with the registration done in onCreate.
        super.onDestroy();

        // unregister wallpaper change observation
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		// Registered on every creation, so each onDestroy has a matching registration to remove.
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, ifilter);
        
    	// The theme colour is resolved only while it still holds the white default.
    	if (themeColor == Color.WHITE) {
    		themeColor = ThemeResolver.getThemeColor(this);
    	}
                 
        setToolbarTitle(R.string.Gallery84554_activity_title);
        
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        
        // size thumbnails so that they fill the screen width
        if (recyclerView != null) {
	        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
	        Display display = wm.getDefaultDisplay();
	        // Divides the display into roughly thirds, then rounds the column count up so that the
	        // columns fill the width. At 1000x1900, min(333, 633) = 333; 1000/333 is about 3.003,
	        // which truncates to 3 and is bumped to 4, giving a size of 1000/4 = 250. At
	        // 1080x1920, the size is 360 with exactly 3 columns.
	        thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
	        columnCount = (int)(((double)display.getWidth())/thumbnailSize);
	        if (columnCount < ((double)display.getWidth())/thumbnailSize) columnCount++;
	        thumbnailSize = display.getWidth()/columnCount;
	
	        recyclerView.setHasFixedSize(true);
	        
	        switch (layoutType) {
	        case GRID:
	            layoutManager = new GridLayoutManager(this, columnCount);
	        	break;
	        case LIST: 
	            layoutManager = new LinearLayoutManager(this);	        
	        	break;
			default:
		        layoutManager = new LinearLayoutManager(this);	        	
	        }
	        recyclerView.setLayoutManager(layoutManager);
	        
	        // The adapter is created only after thumbnailSize is final, because holders read that
	        // value when they are built.
	        adapter = new GalleryAdapter(this);
	        if (layoutType == GRID) {
	        	recyclerView.addItemDecoration(new GridSpacingDecoration(this));
	        }
	        recyclerView.setAdapter(adapter);

        }

        // initialize ad layout
       	LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
       	// The ad is loaded even when no RecyclerView is found in the layout.
       	AdLoader.loadAd(this, contentAdLayout);
     }

    /**
     * layoutType starts as GRID and is never changed in this class, so the grid branch and the
     * spacing decoration are the ones used.
     */
    private int thumbnailSize = 0, columnCount = 0, layoutType = GRID;
    
   @Override
   protected void onResume() {
    	super.onResume();
   }

    
    @SuppressWarnings("unused")
    @Override
	protected void onPause() {
    	super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 2 is the wallpaper request. An empty result array means the request was cancelled;
        // if permission is granted, the position saved in pendingPosition is applied, and a denial
        // does nothing.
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
        }
    }
}
