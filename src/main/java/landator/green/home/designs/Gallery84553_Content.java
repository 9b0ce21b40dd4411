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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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

/**
 * Activity that pages through the photos of a gallery, with options to
 * share a photo or set it as the device's wallpaper.
 */
public class Gallery84553_Content extends AndromoActivity
		implements ViewPager.OnPageChangeListener {
	
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	
	int currentIndex = -1;
	
	private static final String CAPTION_STATE = "CaptionState";
	
	private boolean useIntentIndex = true;
	/**
	 * Flag determining whether to enable setting photos as the device's wallpaper.
	 */
	private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperRestricted();
	/**
	 * Flag determining whether to enable social-sharing of photos from this gallery.
	 */
	private boolean shareEnabled = true;
	/**
	 * Flag determining whether to enable captions in photo displays.
	 */
	private boolean captionsEnabledDefault = true;
	/**
	 * ViewPager that handles page transitions and contains the PhotoViewer instances.
	 */
	PhotoViewPager pager;
	/**
	 * PagerAdapter that is bound to the <code>pager</code> ViewPager object
	 * for this activity.
	 */
	PhotoPagerAdapter pagerAdapter;
	/**
	 * BroadcastReceiver that receives notice of device-wallpaper-changes and
	 * "wallpaper set" success messages.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	
	private ExtraHelper extraHelper = null;
	/**
	 * Flag indicating that a wallpaper set operation is pending subject to
	 * confirmation via a BroadcastReceiver event.
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * Flag indicating whether caption text is currently visible.
	 */
	private boolean captionsVisible = captionsEnabledDefault;
	
	private ImageCache imageCache = null;
	
	private Uri exportPhoto(int index, boolean asWallpaper) {
		
		Uri path = null; // return this
		Uri uri = null;
		File file = null;
		String pathString = getPhotoAssetPath(index); // full path to source asset
		if (pathString != "") {
			uri = Uri.parse(pathString); // now get the |Uri|...
			if (uri != null) {
				// determine |displayName| for exported photo
				String displayName = uri.getLastPathSegment();
				// The extension keeps its dot: "tree.jpg" gives ".jpg".
				String extension = displayName.substring(displayName.lastIndexOf("."));
				String prefix = "";
				if (asWallpaper) {
					if (displayName != null && !"".equals(displayName)) {
						// Wallpaper exports reuse the prefix "wallpaper", so repeated exports
						// become wallpaper.jpg, wallpaper1.jpg, and so on.
						prefix = "wallpaper";
						extension = displayName.substring(displayName.lastIndexOf("."));
					}
					else {
						prefix = "wallpaper";
						extension = ".jpg";
					}
				}
				else {
					if (displayName != null && !"".equals(displayName)) {
						prefix = displayName;
						extension = displayName.substring(displayName.lastIndexOf("."));
					}
					else {
						prefix = "image";
						extension = ".jpg";
					}
				}
				
				// create the destination directory if it doesn't yet exist
				File dir;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Green Home Designs");
				} else {
					// fallback for devices older than API 8
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
							+ File.separator + "Green Home Designs");
				}
				// If the folder cannot be created, the FileOutputStream in copyAsset throws and
				// the IOException is caught below.
				if(!dir.exists()){
					dir.mkdirs();
				}
				String dirString = dir.getAbsolutePath(); // holds destination directory as String
				
				// combine strings into a destination file path
				if (dirString != null) {
					dirString = uniqueFileUrl(dirString, prefix, extension);
				}
				if (dirString != null) {
					path = Uri.parse(dirString);
					if (path != null) {
						file = new File(path.getPath()); // finally, set |path|
					}
				}
				
				// copy asset file to |path| if |path| is valid and we already have a valid |uri|
				if (file != null && uri != null) {
					try {
						AssetFileDescriptor fd = getResources().getAssets().openFd(pathString);
						// do actual export
						copyAsset(fd, file);
						
						// if export was successful, notify the media scanner
						if (path != null) {
							// The scan makes the new file visible to the media store, which
							// setWallpaper queries next.
							Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							mediaScanIntent.setData(path);
							sendBroadcast(mediaScanIntent);
						}
						
					} catch (IOException e) {
						e.printStackTrace();
						file.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
					
				}
			}
		}
		
		return path;
	}
	
	private static String uniqueFileUrl (String dir, String prefix, String ext) {
		
		String name = prefix + ext;
		File path = new File(dir, name);
		
		// ensure that we don't overwrite existing image files;
		// pick a new name if this one already exists
		int i = 0;
		while (path.exists()) {
			name = prefix + ++i + ext;
			path = new File(dir, name);
		}
		
		return "file://" + dir + File.separator + name;
	}
	
	private int storagePermissionRequestCode; // request code used when asking for external-storage-write permission
	
	private void setWallpaperWithPermission() {
		// external-storage-write permission is needed in order to extract
		// the photo from the APK to external storage, which is an
		// intermediate step in the process
		storagePermissionRequestCode = 2;
		// check external-storage-write permissions in the usual way
		// and show explanatory info in user dialog box;
		// otherwise, continue as part of permission callback
		if (ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// display explanation and then request the permission
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
						    // Only the positive button requests the permission; any other choice
						    // ends the flow without setting a wallpaper.
						    case DialogInterface.BUTTON_POSITIVE:
						    	// yes
						    	ActivityCompat.requestPermissions(Gallery84553_Content.this,
										new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
										storagePermissionRequestCode);
						    	
						    	break;
						    case DialogInterface.BUTTON_NEGATIVE:
						    default:
						    	// no
						    	break;
						}
					}
				};
				final AlertDialog dialog = new AlertDialog.Builder(this)
						.setMessage(message)
						.setPositiveButton(android.R.string.yes, listener)
						.setNegativeButton(android.R.string.no, listener)
						.create();
				
				dialog.show();
				
			} else {
				// No explanation needed, can request the permission immediately,
				// which results in the onRequestPermissionsResult() callback when done
				ActivityCompat.requestPermissions(this,
						new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
						2);
			}
		} else {
			// permission is already granted
			setWallpaper(pager.getCurrentItem());
	    }
		return;
	}
	
	private void updateFragmentCaptions(int index, boolean visible, boolean animate) {
		// Out-of-range indexes are ignored, so callers may pass position + 1 on the last page.
		if (index < 0 || index >= pagerAdapter.getCount()) {
			/* skip */
		} else {
			// instantiateItem returns the adapter's fragment for index, creating it when none is
			// attached.
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
			if (fragment != null) {
				fragment.setCaptionVisible(visible, animate);
			}
		}
	}
	
	/**
	 * Convenience utility method that copies an asset file to an external path.
	 * 
	 * @param src
	 *        AssetFileDescriptor of the application asset to copy.
	 * @param dstFile
	 *        File to which the contents of <code>src</code> are copied.
	 * @throws IOException
	 */
	private static void copyAsset(AssetFileDescriptor src, File dstFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			// pipe |src| input stream to |dstFile| output stream
			final int bufSize = 8 << 10; // 8 KiB transfer window
			byte[] buf = new byte[bufSize];
			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dstFile));
			int numRead = 0;
			while ((numRead = in.read(buf)) != -1) {
				out.write(buf, 0, numRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown after logging so exportPhoto skips the media-scanner broadcast.
			throw e;
		} finally {
			// Closing the buffered output stream flushes its last partial buffer to dstFile.
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * Helper method that constructs and returns a share-intent suitable for
	 * inclusion in an apps "share this" menu.
	 * 
	 * @param photoIndex
	 *        Index of the photo to be shared.
	 * @return Configured <code>Intent</code> object for starting the
	 *         "share this" operation.
	 */
	private Intent createShareIntent(int photoIndex) {
		
		// Returns null when sharing is disabled or the index has no asset, so callers must check
		// before starting it.
		Intent shareIntent = null;
		
		if (shareEnabled) {
			Uri assetUri;
			shareIntent = null;
			
			// build a "share" intent that points at the photo asset
			if (shareEnabled) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				// The declared type is always image/jpeg, whatever the asset's extension.
				shareIntent.setType("image/jpeg");
				String assetPath = getPhotoAssetPath(photoIndex); // returns path or empty String ("")			
				if (assetPath != "") {
					assetUri = Uri.parse("content://landator.green.home.designs.provider.FileAssetProvider/" + assetPath);
					shareIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
				} else {
					shareIntent = null;
				}
			} else {
				shareIntent = null;
			}
		}
		// wrap the intent in a chooser
		if (shareIntent != null) {
			shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
		}
		
		return shareIntent; // caller is responsible for actually starting the activity
	}
	
	/**
	 * Convenience utility function that returns the path to an asset inside
	 * this app given the appropriate index into an array of asset filenames.
	 * 
	 * @param index
	 *        Integer index into a <code>String</code> array of asset filenames from which
	 *        the desired filename extracted for return here.
	 * @return Path that locates this photo inside the app's assets, or an empty string.
	 */
	private String getPhotoAssetPath(int index) {
		
		String path = "";
		final String base = "Gallery84553/gallery_582118_182190_84553/";
		String[] photos = getResources().getStringArray(R.array.Gallery84553_photo_files);
		// Any index outside the filename array yields "", which callers treat as "no photo".
		if (0 <= index && index < photos.length && photos[index] != "") {
			path = base + photos[index];
		}
		
		return path;
	}
	
	/**
	 * Convenience utility method that sets the wallpaper
	 * to the photo at the given index.
	 * 
	 * @param index
	 *        Index of the photo to set as wallpaper.
	 */
	private void setWallpaper(int index) {
		
		if (wallpaperEnabled) {
			// Before Gingerbread, unless a chooser is preferred, the asset is streamed straight to
			// WallpaperManager without exporting, so external storage is not touched.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser()) {
				// set the wallpaper straight from the asset
				String assetPath = getPhotoAssetPath(index); // returns path or empty String ("")
				if (assetPath != "") {
					try {
						// The flag is raised before setStream so the change broadcast it triggers
						// is recognised as ours. It is lowered again on failure so a later
						// unrelated change shows no success toast.
						wallpaperSetPending = true;
						InputStream is = getResources().getAssets().open(assetPath);
						try {
							WallpaperManager.getInstance(this).setStream(is);
						} finally {
							is.close();
						}
					} catch (IOException ee) {
						wallpaperSetPending = false;
						Toast.makeText(this,
								R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (wallpaperEnabled) {
				Uri path = null;
				Uri uri = null;
				// export photo to external storage, ready for use as wallpaper
				if (wallpaperEnabled) {
					String assetPath = getPhotoAssetPath(index); // returns path or empty String ("")			
					if (assetPath != "") {
						path = exportPhoto(index, wallpaperEnabled);
					}
				}
				// look up the exported image in the media store, or add it there
				if (path != null) {
					File file = new File(path.getPath());
					// Reset so that, if neither the lookup nor the insert yields a content Uri, no
					// set-as intent is sent.
					path = null;
					ContentResolver cr = getContentResolver();
					String absolutePath = file.getAbsolutePath();
					Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { BaseColumns._ID },
							MediaStore.Images.ImageColumns.DATA + "=? ",
							new String[] { absolutePath },
							null);
					if (cur != null && cur.moveToFirst()) {
						// image is already known to the media store
						int id = cur.getInt(cur.getColumnIndex(BaseColumns._ID));
						path = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else {
						// image not yet in the media store; insert it
						if (file.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.ImageColumns.DATA, absolutePath);
							// insert can return null; path then stays null and nothing further
							// happens.
							path = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}
					if (cur != null) {
						cur.close();
					}
				}
				// hand the image off to the OS via a "set-as" intent
				if (path != null) {
					uri = path;
					if (uri != null) {
						
						// build the intent using an OS-defined "set-as" action
						final String MIME_IMAGE = "image/*";
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(uri, MIME_IMAGE);
						intent.putExtra("mimeType", MIME_IMAGE);
						Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						// NEW_TASK lets the chooser start as its own task.
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						// If no activity handles the set-as chooser, fall back to the registered
						// handler, or else to streaming the asset directly.
						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException e) {
							if (WallpaperSupport.hasFallback()) {
								WallpaperSupport.showFallback(this);
							} else {
								// set the wallpaper straight from the asset
								try {
									String assetPath = getPhotoAssetPath(index); // returns path or empty String ("")			
									if (assetPath != "") {
										try {
											wallpaperSetPending = true;
											InputStream is = getResources().getAssets().open(assetPath);
											WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
											try {
												wallpaperManager.setStream(is);
											} finally {
												is.close();
											}
										} catch (IOException ee) {
											wallpaperSetPending = false;
											Toast.makeText(this,
													R.string.failed_to_set_wallpaper,
													Toast.LENGTH_LONG).show();
										}
									} else {
										/* skip */
									}	
								} catch (NullPointerException ex) {
									/* skip */
								} 
							}
						}
					}
				}
			}
		}
	}
	
	/*
	 * Overrides of AndromoActivity support methods.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	
	/*
	 * Overrides of AndromoActivity support methods.
	 */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
	/*
	 * Overrides of AndromoActivity support methods.
	 */
	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	/*
	 * Overrides of AndromoActivity support methods.
	 */
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	/*
	 * Overrides of AndromoActivity support methods.
	 */
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}
	
	/*
	 * Overrides of AndromoActivity support methods.
	 */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	/*
	 * Overrides of AndromoActivity support methods.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery84553_activity_title);
		
		if (savedInstanceState != null) {
			// With no saved value, captions default to visible.
			captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE, true);
		} else {
			captionsVisible = captionsEnabledDefault;
		}
		
		// obtain the image cache passed to each photo fragment
		imageCache = ImageCache.getInstance(this);
		
		// register the wallpaper-change receiver
		IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy, not onPause, so a wallpaper change that
		// arrives while another activity is in front still shows the toast.
		registerReceiver(wallpaperChangeReceiver, wallpaperChangeFilter);
		
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		
		// The 20dp gap is converted to pixels; at density 2.0 that is 40 px.
		pager.setPageMargin((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics()
				));
		
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		
		// move the ViewPager to the initial image position passed in the intent
		if (useIntentIndex) {
			int initialPosition = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// The "index_position" extra selects the starting photo; without it, -1 leaves the
				// pager where the adapter starts.
				initialPosition = extras.getInt("index_position", -1);
			}
			if (initialPosition != -1) {
				pager.setCurrentItem(initialPosition, false);
			}
		}
		
		AdLoader.loadAd(this,
				(LinearLayout) findViewById(R.id.contentAdLayout),
				AdConfig.AdPlacement.CONTENT);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// Item ids are all 0, so onContextItemSelected dispatches on these group ids (1
			// wallpaper, 3 share).
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if(!captionsEnabledDefault)
				menu.removeItem(R.id.captions);
			if(!wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);	
		} 
		if (shareEnabled) {
			// The share item is added in code rather than in the menu resource; its id R.id.share
			// is matched in onOptionsItemSelected.
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperChangeReceiver);
	}
	
	/*
	 * Implementation of ViewPager.OnPageChangeListener:
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Updates the page at position and the page after it; the second index can be one past the
		// last page.
		updateFragmentCaptions(position, captionsVisible, false);
		updateFragmentCaptions(position + 1, captionsVisible, false);
	}
	
	@Override
	public final void onPageSelected(int position) {
		pager.pendingPageView = null;
		updateFragmentCaptions(position, captionsVisible, false);
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {
		// unused
	}
	/*
	 * End ViewPager.OnPageChangeListener protocol implementation.
	 */
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false; // outcome of this operation returned by caller
		int index = pager.getCurrentItem();
		// With no current page, the event is left to the superclass.
		if (index == -1) {
			result = super.onContextItemSelected(item);
		} else {
			switch (item.getGroupId()) {
			    case 1:
			    	// set-as-wallpaper
					if (wallpaperEnabled) {
						setWallpaperWithPermission();
					}
					result = true;
					break;
			    // Group 2 is never added by onCreateContextMenu here; it is consumed without
			    // action.
			    case 2:
			    	// no action for this group
			    	result = true;
			    	break;
			    case 3:
			    	// launch "share" chooser
			    	if (shareEnabled) {
				    	Intent intent = createShareIntent(index);
				    	if (intent != null) {
				    		startActivity(intent);
				    	}
			    	}
			    	result = true;
			    	break;
			    default:
			    	result = super.onContextItemSelected(item);
		    	}
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		    case R.id.share:
		    	startActivity(createShareIntent(pager.getCurrentItem()));
		    	result = true;
		        break;
		    case R.id.set_as_wallpaper:
		    	setWallpaperWithPermission();
		    	result = true;
		        break;
		    case R.id.captions:
		    	captionsVisible = !captionsVisible;
		    	int currentIndex = this.pager.getCurrentItem();
		    	int n = pagerAdapter.getCount();
		    	// update captions in more than just the current position...
		    	updateFragmentCaptions(currentIndex, captionsVisible, true); // animate fade effect visibly
		    	// Fragments other than the current one are switched without animation through
		    	// fragmentCache. Entries whose weak reference was cleared are skipped; pages
		    	// created later pick up captionsVisible in getItem.
		    	for (int i = 0; i < n; ++i) {
		    		WeakReference<Fragment> ref = pagerAdapter.fragmentCache.get(i);
					PhotoViewerFragment f = ref != null ? (PhotoViewerFragment) ref.get() : null;
		    		if (i != currentIndex && f != null) {
		    			f.setCaptionVisible(captionsVisible, false);
		    		}
		    	}
		    	result = true;
		    	break;
		    default:
		    	result = super.onOptionsItemSelected(item);
		}
	    return result;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		    case 2:{
		            // resume setting the wallpaper once the permission has been granted
		            if (grantResults.length > 0 && grantResults[0]
		                    == PackageManager.PERMISSION_GRANTED) {
		            	// Uses the page current when the result arrives, which may differ from the
		            	// page shown when the request was made.
		            	setWallpaper(pager.getCurrentItem());
		            }
		            break;
		        }
		        default:{
		            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		        }
		    }
		}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    if (savedInstanceState != null) {
	    	captionsVisible =  savedInstanceState.getBoolean(CAPTION_STATE, true);
	    }
	    super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			savedInstanceState.putBoolean(CAPTION_STATE, captionsVisible);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * Position-to-fragment map used to reach live pages when captions are toggled. Weak
		 * references let pages removed by FragmentStatePagerAdapter be collected; destroyItem and
		 * instantiateItem clear stale entries.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> cachedRef = fragmentCache.get(position);
			if (cachedRef != null) {
				cachedRef.clear();
			}
		}
		
		@Override
		public final int getCount() {
            // The count is read from the resource array on every call, so it always equals the
            // number of filenames.
            return getResources().getStringArray(R.array.Gallery84553_photo_files).length;
		}
		
		@Override
		public final Fragment getItem(int index) {
			
			Fragment result = null;
			final Resources resources = getResources();
			
			if (resources != null) {
				final String[] photoFilenames = resources.getStringArray(R.array.Gallery84553_photo_files);
				final String[] photoTitles = resources.getStringArray(R.array.Gallery84553_photo_titles);
				final String[] photoCaptions = resources.getStringArray(R.array.Gallery84553_photo_captions);
				
				// titles and captions are in the same order as the filenames
				do {
					if (photoFilenames == null || photoTitles == null || photoCaptions == null) {
						break;
					}
					String title = photoTitles[index];
					String caption = photoCaptions[index];
	                // captionsVisible is read at creation time so newly created pages match the
	                // current toggle. The title and caption arrays need at least as many entries
	                // as the filename array, or indexing throws.
	                result = PhotoViewerFragment.newInstance("Gallery84553/gallery_582118_182190_84553/" + photoFilenames[index],
	                		title, caption, captionsVisible, imageCache);
				} while (false);
			}
			
			return result;
		}
		
		@Override
		public final Object instantiateItem(ViewGroup container, int index) {
			Object instance = super.instantiateItem(container, index);
			if (instance != null) {
					PhotoViewerFragment fragment = (PhotoViewerFragment) instance;
					if (fragment != null) {
						WeakReference<Fragment> cachedRef = fragmentCache.get(index);
						if (cachedRef != null) {
							cachedRef.clear();
						}
						// Replaces any earlier reference for this position so only the newest
						// fragment is reachable.
						fragmentCache.put(index, new WeakReference<Fragment>(fragment));
					}
			}
			return instance;
		}
		
	}
	
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Only the direct setStream paths in setWallpaper raise this flag; the set-as chooser
			// path does not. Wallpaper changes made elsewhere therefore show no toast, and the
			// flag is cleared after the first change broadcast.
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}
	
}
