/*
 * Shows a swipeable viewer for photos stored as app assets. The photos are listed by parallel
 * string arrays of file names, titles and captions, and the inner pager adapter builds one
 * fragment per page. The activity keeps one caption-visibility flag, applies it to pages as they
 * scroll into view, and saves it across recreation. Options and context menus offer caption
 * toggling, sharing and set-as-wallpaper. Setting a wallpaper first checks storage permission. It
 * then either exports the asset to the public Pictures folder and offers an attach-data chooser,
 * or streams the asset to the wallpaper manager, with a receiver confirming a pending change.
 */
package landator.green.home.designs;

import android.Manifest;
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
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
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
 * Registers itself as the pager's page-change listener in onCreate, so the three callbacks below
 * run on every swipe.
 */
public class Gallery84550_Content extends AndromoActivity
		implements ViewPager.OnPageChangeListener {

	/**
	 * Keeps a weak reference to each live page fragment by position, so the activity can reach
	 * created pages (for caption toggling) without holding them in memory after the state adapter
	 * destroys them.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Keyed by page position; entries are cleared but never removed, so a key can map to a
		 * reference whose get() returns null.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs;

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		}

		@Override
		public final void destroyItem(ViewGroup container, int position,
				Object object) {
			// After the base class detaches the fragment, its reference is cleared so later
			// lookups see null rather than a destroyed fragment.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public final int getCount() {
			// The page count is the length of the file-name array, so the title and caption arrays
			// need at least as many entries or getItem goes out of bounds.
			Resources r = getResources();
			return r
					.getStringArray(
							R.array.Gallery84550_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {

			// Builds a new page fragment from the three arrays at the same index, with the asset
			// folder prefixed to the file name; it returns null if resources or any array is
			// unavailable.
			PhotoViewerFragment fragment = null;
			Resources r = getResources();

			if (r != null) {

				String[] photoFiles = r
						.getStringArray(
								R.array.Gallery84550_photo_files);
				String[] photoTitles = r
						.getStringArray(
								R.array.Gallery84550_photo_titles);
				String[] captions = 
						r.getStringArray
						(R.array.Gallery84550_photo_captions);

				if (photoFiles != null && photoTitles != null
						&& captions != null) {
					// The shared caption flag and image cache are passed in, so a page created
					// mid-session starts with the current caption state.
					fragment = PhotoViewerFragment.newInstance("Gallery84550/gallery_582118_182190_84550/" 
							+ photoFiles[position],
							photoTitles[position], captions[position],
							captionsShown, imageCache);
				}
			}
			return fragment;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The base class returns the fragment it already holds for this position or calls
			// getItem to create one; either way the stored reference is replaced, so the map
			// always points at the latest instance.
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				// The cast assumes every page is a PhotoViewerFragment, which holds because
				// getItem only creates that type.
				PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null) {
					ref.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return obj;
		}
	}

	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static ParentChecker parentChecker = new ParentChecker();

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	int currentIndex = -1;
	/**
	 * When true, onCreate opens the pager at the "index_position" intent extra if one is given.
	 */
	private boolean useIntentIndex = true;
	/**
	 * Fixed when the activity is constructed; it gates the wallpaper menu entries and
	 * setAsWallpaper itself.
	 */
	private boolean wallpaperEnabled = 
			!DeviceFeatures.isWallpaperRestricted();
	private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

	private final class WallpaperSetReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			// Only a change that this activity started, marked by wallpaperPending, shows the
			// success toast; wallpaper changes from elsewhere are ignored.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	private ExtraHelper extraHelper = null;
	/** If a wallpaper has been set, but we're waiting for completion. */
	private boolean wallpaperPending = false;
	/** The permission request code. */
	private int permissionRequestCode;
	/** Whether photo captions are currently shown. */
	private boolean captionsShown = captionsEnabled;
	/**
	 * Assigned in onCreate before the adapter is attached, because getItem passes this cache to
	 * every fragment it creates.
	 */
	private ImageCache imageCache = null;
    
	public Gallery84550_Content() {
		super();
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		// Do nothing.
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While dragging, the page at position and the next one are both partly visible, so both
		// get the current caption state without animation. On the last page, position + 1 equals
		// the count and updateFragmentCaptions skips it.
		updateFragmentCaptions(position, captionsShown, false);
		updateFragmentCaptions(position + 1, captionsShown, false);	
	}
	
	@Override
	public final void onPageSelected(int position) {
		// Clears the pager's pending page view before re-applying the caption state to the newly
		// selected page.
		viewPager.pendingPageView = null;
		updateFragmentCaptions(position, captionsShown, false);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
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
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static checker with the "material" argument.
		return parentChecker.isReachable(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean toReturn = false;
		// Acts on whichever page is showing when the item is chosen, not on the view the menu was
		// opened from.
		final int index = viewPager.getCurrentItem();
		if (index != -1) {
			// Group ids match those assigned in onCreateContextMenu: 1 is wallpaper and 3 is
			// share. Group 2 is consumed with no action, and any other group goes to the
			// superclass.
			switch (item.getGroupId()) {
			case 2: {
				break;
			}
			case 1: {
				if (wallpaperEnabled) {
					// Wallpaper setting goes through the permission check, which calls
					// setAsWallpaper immediately if storage access is already granted.
					ensureStoragePermission();
				}
				break;
			}
			case 3: {
				if (shareEnabled) {
					Intent intent = createShareIntent(index);
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			}
			default: {
				return super.onContextItemSelected(item);
			}
			}
			toReturn = true;
		} else {
			toReturn = super.onContextItemSelected(item);
		}
		return toReturn;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery84550_activity_title);
		
		// A missing "CaptionState" key falls back to true, while a fresh start uses
		// captionsEnabled.
		if (savedInstanceState != null) {
			captionsShown = savedInstanceState.getBoolean(
					"CaptionState", true);
		} else {
			this.captionsShown = captionsEnabled;
		}
		
        // Must run before setAdapter below, since pages created by the adapter receive this cache.
        this.imageCache = ImageCache.getInstance(this);
        
		final IntentFilter wpFilter = 
				new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wpFilter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts a 20 dp gap between pages to pixels; for example, at a density of 2.0 this
		// gives 40 px.
		viewPager.setPageMargin((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
						.getDisplayMetrics()));
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		if (useIntentIndex) {
			Bundle extras = getIntent().getExtras();
			int index = -1;
			if (extras != null) {
				// A value of -1 means no starting page was requested, and the pager then stays on
				// its default first page.
				index = extras.getInt("index_position", -1);
			}
			if (index != -1) {
				// Jumps without animation so the requested photo appears directly.
				viewPager.setCurrentItem(index, false);
			}
		}

		AdLoader.loadAd(this, (LinearLayout)findViewById(
		        R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		// Items are added with group ids 1 and 3 and item id 0, because onContextItemSelected
		// dispatches on the group id rather than the item id.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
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
		    // Items for disabled features are removed from the inflated menu, so the handlers in
		    // onOptionsItemSelected can assume that a selected item is enabled.
		    if (!captionsEnabled) {
		        menu.removeItem(R.id.captions);
		    }
	        if (!wallpaperEnabled) {
	            menu.removeItem(R.id.set_as_wallpaper);
	        }
	    }
		
		if (shareEnabled) {
			// The share item is added in code with the R.id.share id, which onOptionsItemSelected
			// matches, and is always shown as a toolbar action with an icon.
			MenuItem item = menu.add(0, R.id.share, 0, 
					R.string.options_menu_share);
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
		// Stops delivery of wallpaper-change broadcasts to this activity once it is destroyed.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean toReturn = true;
		switch (item.getItemId()) {
		case R.id.captions: {
			// The toggled flag is also what onSaveInstanceState stores and what pages created
			// later receive.
			captionsShown = !captionsShown;
			int currentIndex = viewPager.getCurrentItem();
			// Only the visible page animates the change.
			updateFragmentCaptions(currentIndex, captionsShown, true);
			// All other pages still held through weak references switch instantly. Positions that
			// were never created, or whose references were cleared, are skipped, and they pick up
			// the flag when they are next built or scrolled to.
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
				PhotoViewerFragment fragment = (PhotoViewerFragment)
						((ref != null) ? ref.get() : null);
				if (i != currentIndex && fragment != null) {
					fragment.setCaptionVisible(captionsShown, false);
				}
			}
			break;
		}
		case R.id.set_as_wallpaper: {
            // No wallpaperEnabled check is needed here, because onCreateOptionsMenu removes this
            // item when the feature is disabled.
            ensureStoragePermission();
			break;
		}
		case R.id.share: {
			// Shares the photo on the page that is currently showing.
			startActivity(createShareIntent(viewPager.getCurrentItem()));
			break;
		}
		default: {
			toReturn = super.onOptionsItemSelected(item);
			break;
		}
		}
		return toReturn;
	}

	/**
	 * Android lifecycle method.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

    /**
     * Permissions handler callback. 
     * 
     * @param requestCode The code passed in 
     *     requestPermissions(android.app.Activity, String[], int)
     * @param permissions The requested permissions.
     * @param grantResults The grant results for the corresponding permissions 
     *     which is either PERMISSION_GRANTED or PERMISSION_DENIED.
     * 
     * @see ActivityCompat#requestPermissions(android.app.Activity, String[], int)
     */
     @Override
    public void onRequestPermissionsResult(int requestCode, 
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the request code that ensureStoragePermission uses on both of its request
            // paths.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the page showing when the result arrives, which can differ from the
                    // page shown when the request was made.
                    setAsWallpaper(viewPager.getCurrentItem());
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, 
                        permissions, grantResults);
                break;
            }
        }
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads the same key with the same default as onCreate, before the superclass restores
			// view state.
			captionsShown = savedInstanceState.getBoolean(
					"CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Stores the caption flag under the key that onCreate and onRestoreInstanceState read
			// back.
			outState.putBoolean("CaptionState", captionsShown);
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

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * Show or hide the caption of the photo fragment at the given position,
	 * if that position is within the adapter's range.
	 */
	private void updateFragmentCaptions(int position, boolean shown,
			boolean animate) {
		// The range check keeps out-of-range neighbours, such as position + 1 on the last page,
		// from being instantiated.
		if (position >= 0 && position < pagerAdapter.getCount()) {
			// instantiateItem returns the existing fragment or creates one, so this call can build
			// a page as well as update it.
			PhotoViewerFragment fragment = (PhotoViewerFragment)
					pagerAdapter.instantiateItem(viewPager, position);
			if (fragment != null) {
				fragment.setCaptionVisible(shown, animate);
			}
		}
	}
	
	/**
	 * Store the specified photo asset to the device Gallery. 
	 * 
	 * The caller is responsible for ensuring that the WRITE_EXTERNAL_STORAGE 
	 * permission has been granted before calling this method. 
	 * 
	 * @return the file URL chosen for the stored photo, or null if there is
	 *     no photo at the given index
	 */
	private final Uri exportPhotoToGallery(int photoIndex, 
	        boolean isWallpaper) {
	    final File newFile;
	    // An index outside the photo array gives an empty path, and the method then returns null
	    // without touching storage.
	    final String photoUrl = getPhotoAssetPath(photoIndex);
	    if (photoUrl != "") {
	        final Uri photoUri = Uri.parse(photoUrl);
	        if (photoUri != null) {
	            final String fileName = photoUri.getLastPathSegment();
    	        String baseName = fileName;
    	        String ext = fileName.substring(fileName.lastIndexOf("."));
    	        // For a wallpaper export the base name becomes "wallpaper" and keeps the asset's
    	        // extension, so "a.png" is stored as "wallpaper.png", or as "wallpaper1.png" if
    	        // that name is taken.
    	        if (isWallpaper) {
    	            if (fileName != null && !"".equals(fileName)) {
    	                ext = fileName.substring(
    	                        fileName.lastIndexOf("."));
    	                baseName = "wallpaper";
    	            } else {
    	                baseName = "wallpaper";
    	                ext = ".jpg";
    	            }
    	        } else if (fileName == null || "".equals(fileName)) {
                    baseName = "image";
                    ext = ".jpg";
    	        }
                final File destination;
                // From Froyo on, the platform's public Pictures directory is used; older versions
                // build the equivalent path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destination = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES), 
                                    File.separator + "Green Home Designs");
                } else {
                    destination = new File(
                            Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator +
                            "Green Home Designs");
                }
                // Creates the whole directory chain on first use.
                if (!destination.exists()) {
                    destination.mkdirs();
                }
                final String targetDir = destination.getAbsolutePath();
                final String newFileUrl = uniqueFileUrl(targetDir, 
                        baseName, ext);
                final Uri newFileUri;
                if (newFileUrl != null) {
                    newFileUri = Uri.parse(newFileUrl);
                    newFile = (newFileUri != null) ? 
                            new File(newFileUri.getPath()) : null;
                } else {
                    newFileUri = null;
                    newFile = null;
                }
                if (newFile != null) {
                        try {
    					    // openFd only works for assets stored uncompressed in the package.
    					    // Otherwise it throws an IOException, which is caught below, and the
    					    // URI is still returned after the partial file is deleted.
    					    final AssetFileDescriptor pfd = getResources()
    							    .getAssets().openFd(photoUrl);
							// The asset is copied before the scan broadcast is sent, so the media
							// scanner indexes the complete file, which setAsWallpaper later looks
							// up in the media store.
							copyAssetToFile(pfd, newFile);
							// Broadcast media scanner intent.
							Intent mediaScanIntent = new Intent(
					                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileUri);
					        sendBroadcast(mediaScanIntent);
						} catch (IOException e) {
							e.printStackTrace();
							newFile.delete();
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
                }
                return newFileUri;
	        }
	    }
        return null;
	}
	
	/**
	 * Streams the asset into dest in 8 KB chunks. Errors are logged and rethrown to the caller,
	 * and both streams are closed in finally, the input first.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File dest) 
            throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            int BUFFER = 8192;
            bis = new BufferedInputStream(assetFd.createInputStream());
            bos = new BufferedOutputStream((new FileOutputStream(dest)));
            byte data[] = new byte[BUFFER];
            int count;
             // read returns -1 at end of stream; a short read writes only the bytes that were
             // filled.
             while ((count = bis.read(data)) != -1) {
            	bos.write(data, 0, count);
            }
        } catch (IOException e) {
        	e.printStackTrace();
        	throw e;
        } finally {
        	try {
        		if (bis != null) {
					bis.close();
				}
        		if (bos != null) {
                    bos.close();
                }
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
        }
    }
	
	/**
	 * Create an Intent to share the specified photo.
	 * @param index photo index
	 * @return the created intent, or null if it could not be created
	 */
	private Intent createShareIntent(int index) {
	    // Builds an ACTION_SEND for a JPEG whose stream is a content URI under this app's provider
	    // authority, with the asset path appended. The intent is wrapped in a chooser, and null is
	    // returned when the index has no photo.
	    Intent intent = null;
		if (shareEnabled) {
			if (shareEnabled) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				String fileToOpen = getPhotoAssetPath(index);
				if (fileToOpen != "") {
	                intent.putExtra(Intent.EXTRA_STREAM, 
	                        Uri.parse("content://landator.green.home.designs.provider.FileAssetProvider/" + 
	                                fileToOpen));
			    } else {
			        intent = null;
			    }
			}
		}
		if (intent != null) {
			intent = Intent.createChooser(intent, getString(R.string.share_using));
		}
		return intent;
	}
	
	private final void ensureStoragePermission() {
        // Stored on the field because the dialog listener below reads it later; the value 2
        // matches the case handled in onRequestPermissionsResult.
        this.permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission
                (this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED) {
            // When the user has denied the permission before, an explanation dialog is shown
            // first. Only its positive button triggers the request, and the negative button does
            // nothing.
            if (ActivityCompat.shouldShowRequestPermissionRationale
                    (this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String storageRequest = getString(
                        R.string.file_save_permission_request);
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface d, 
                            final int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(
                                        Gallery84550_Content.this, 
                                        new String[]
                                                {Manifest.permission.
                                                 WRITE_EXTERNAL_STORAGE}, 
                                        Gallery84550_Content.this.
                                            permissionRequestCode);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(storageRequest)
                        .setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, listener).create().show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, 
                        new String[]{Manifest.permission.
                                     WRITE_EXTERNAL_STORAGE}, 
                                         2);
            }
        } else {
            // With the permission already granted, the wallpaper flow runs at once for the current
            // page.
            setAsWallpaper(viewPager.getCurrentItem());
        }
	}
	
	/**
	 * Returns the asset-relative path for the index, using the same folder prefix as the adapter,
	 * or an empty string for an index outside the array; callers test for that empty result.
	 */
	private String getPhotoAssetPath(int photoIndex) {
		Resources r = getResources();
		String[] photoFiles = r.getStringArray(R.array.Gallery84550_photo_files);
		String photoPath = "";
		if (photoIndex >= 0 && photoIndex < photoFiles.length
				&& photoFiles[photoIndex] != "") {
		    photoPath = "Gallery84550/gallery_582118_182190_84550/" +
		            photoFiles[photoIndex];
		} else {
		    photoPath = "";
		}
		return photoPath;
	}
	
	/**
	 * Get a unique file URL given the target directory, a file name base, and 
	 * the desired extension.
	 * 
	 * @param directoryName the target directory
	 * @param fileNameBase the base of the file name
	 * @param fileNameExt the extension to use
	 * @return a file URL in the target directory for a file that does not 
	 *     exist yet. If base plus extension is taken, an increasing index is 
	 *     appended to the base until the name is free.
	 */
	private static String uniqueFileUrl(String directoryName,
	        String fileNameBase, String fileNameExt) {
		String fileName = fileNameBase + fileNameExt;
		File f = new File(directoryName, fileName);
		int index = 0;
		while (f.exists()) {
			index++;
			fileName = fileNameBase + index + fileNameExt;
			f = new File(directoryName, fileName);
		}
		return "file://" + directoryName + File.separator + fileName;
	}
	
	private void setAsWallpaper(int photoIndex) {
        if (wallpaperEnabled) {
            // The chooser path runs on Gingerbread and later, or when WallpaperSupport asks for
            // it. It exports the photo and lets another app apply it. Other cases stream the asset
            // straight to the wallpaper manager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
                    WallpaperSupport.useChooser()) {
                // Export the specified photo to the Gallery so it can be 
                // handed to other apps through the chooser.
                if (wallpaperEnabled) {
                    String wallpaperPath = getPhotoAssetPath(photoIndex);
                    if (wallpaperPath != "") {
                    	// Passes wallpaperEnabled, which is true inside this block, as the
                    	// isWallpaper flag, so the exported file is named after "wallpaper".
                    	final Uri wallpaperUri = exportPhotoToGallery(photoIndex, 
                                wallpaperEnabled);
                        final File wallpaperFile = new File(
                                wallpaperUri.getPath());
                        final String wallpaperFilePath = 
                                wallpaperFile.getAbsolutePath();
                        final ContentResolver cr = getContentResolver();
                        // Looks up the media store row whose DATA column equals the exported
                        // file's absolute path, fetching only its id.
                        final Cursor wallpaperCursor = cr.query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                                new String[] { 
                                        MediaStore.Images.Media._ID }, 
                                MediaStore.Images.Media.DATA + "=? ", 
                                new String[] { 
                                        wallpaperFilePath 
                                        }, 
                                        null);
                        Uri contentUri = null;
                        // A found row gives a content URI built from its id. Because the scan
                        // broadcast sent during export can still be pending, no row may exist yet,
                        // and one is inserted directly if the file is on disk.
                        if (wallpaperCursor != null && wallpaperCursor.moveToFirst()) {
                            final int id =  
                                    wallpaperCursor.getInt(
                                            wallpaperCursor.
                                            getColumnIndex
                                            (MediaStore.Images.Media._ID));
                            contentUri = 
                                    Uri.withAppendedPath(
                                            MediaStore.Images.Media.
                                            EXTERNAL_CONTENT_URI, 
                                            String.valueOf(id));
                        } else if (wallpaperFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, 
                                    wallpaperFilePath);
                            contentUri = cr.insert(MediaStore.Images.
                                    Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed on both branches, whether or not a row was found.
                        if (wallpaperCursor != null) {
                            wallpaperCursor.close();
                        }
                       
                        if (contentUri != null) {
                            // ACTION_ATTACH_DATA with an image type lets the user pick an app,
                            // such as a wallpaper setter, to use the exported image.
                            final Intent attachIntent = new Intent(
                                    Intent.ACTION_ATTACH_DATA);
                            attachIntent.setDataAndType(
                                    contentUri, "image/*");
                            attachIntent.putExtra("mimeType", "image/*");
                            final Intent chooser = Intent.createChooser(
                                    attachIntent, getString(
                                    R.string.set_as_chooser_title));
                            // The chooser is started in a new task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            
                            try {
                                startActivity(chooser);
                            } catch (final ActivityNotFoundException e) {
                                // Fallback on actual wallpaper mode 
                                // if no activity is available for the 
                                // attach intent.
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                } else {
                                	try {
	                                	if (wallpaperPath != "") {
		                                   try {
		                                        // Set before setStream so the WALLPAPER_CHANGED
		                                        // broadcast that follows shows the success toast. It
		                                        // is reset if opening or setting the stream fails.
		                                        wallpaperPending = true;
		                                        final InputStream wallpaperStream = 
		                                                getResources().getAssets().
		                                                open(wallpaperPath);
		                                        try {
		                                            WallpaperManager.getInstance(this).
		                                                    setStream(wallpaperStream);
		                                        } finally {
		                                            wallpaperStream.close();
		                                        }
		                                    } catch (final IOException ioe) {
		                                        wallpaperPending = false;
		                                        Toast.makeText(this, 
		                                                R.string.failed_to_set_wallpaper, 
		                                                Toast.LENGTH_LONG).show();
		                                    }
	                               }
                                	} catch (NullPointerException npe) {
                                		// Do nothing.
                                	}
                                }
                            }
                        }
                    }
                }
            } else {
            	// Without the chooser, the asset is opened from the package and handed to the
            	// wallpaper manager. The stream is closed in finally, whether setStream succeeds
            	// or throws.
            	String wallpaperPath = getPhotoAssetPath(photoIndex);
                if (wallpaperPath != "") {
                   try {
                        // Marks the change as pending so the receiver confirms it; an IOException
                        // clears the mark and shows a failure toast instead.
                        wallpaperPending = true;
                        final InputStream wallpaperStream = 
                                getResources().getAssets().
                                open(wallpaperPath);
                        try {
                            WallpaperManager.getInstance(this).
                                    setStream(wallpaperStream);
                        } finally {
                            wallpaperStream.close();
                        }
                    } catch (final IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(this, 
                                R.string.failed_to_set_wallpaper, 
                                Toast.LENGTH_LONG).show();
                    }
              }
            }
        }
    }
}
