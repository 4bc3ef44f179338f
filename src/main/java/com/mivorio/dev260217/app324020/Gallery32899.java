/*
 * Shows a swipeable set of photos bundled as app assets, whose file names, titles and captions
 * come from three parallel string arrays indexed by page position. A fragment-state pager adapter
 * builds one PhotoViewerFragment per page and keeps weak references to them, so a caption toggle
 * can reach pages that already exist. Caption visibility lives in captionsVisible, is saved and
 * restored under "CaptionState", and is pushed to pages as they scroll, settle or get created.
 * Wallpaper and share actions from the options or context menu copy the selected asset out of the
 * APK. Wallpaper first passes a storage permission check, then either exports the photo and offers
 * a "set as" chooser or streams it into WallpaperManager. A receiver registered in onCreate and
 * unregistered in onDestroy toasts once when a wallpaper change arrives while a set is pending.
 */
package com.mivorio.dev260217.app324020;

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
import android.support.v7.app.AlertDialog;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Detail activity that shows a photo gallery in a view pager.
 *
 */

public class Gallery32899 extends MivorioActivity implements ViewPager.OnPageChangeListener {
	
	// Determines whether the parent activity is reachable
	private static ParentNavigationHelper parentChecker = new ParentNavigationHelper();
	
	// Pager adapter for the view pager
	PhotoPagerAdapter pagerAdapter;

	// View pager for page/position handling
	PhotoViewPager viewPager;
	
    int selectedPosition = -1;
    
	// Adapter class for paging of photos
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Maps a page position to the fragment last instantiated there. The references are weak so
		 * the map never keeps a destroyed fragment alive; onOptionsItemSelected reads it to update
		 * pages other than the current one.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
			super.destroyItem(viewGroup, position, object);
			// The base adapter has already removed the fragment; clearing the reference makes
			// later map lookups for this position return null instead of a detached fragment. The
			// map entry itself stays.
			WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
			if (fragmentRef != null) {
				fragmentRef.clear();
			}
		}

		@Override
		public final int getCount() {
			// The page count is the length of the file-name array, re-read from resources on every
			// call; the title and caption arrays are indexed with the same position, so they must
			// be at least this long.
			Resources resources = getResources();
			String[] photosNames = resources.getStringArray(R.array.Gallery32899_photo_files);
			return photosNames.length;
		}

		@Override
		public final Fragment getItem(int position) {
	        Resources resources = getResources();
	        if (resources != null) {
	        	// Get photo filenames and titles from resource array
	        	String[] photosNames = resources.getStringArray(R.array.Gallery32899_photo_files);
	        	String[] photosTitles = resources.getStringArray(R.array.Gallery32899_photo_titles);
	        	String[] photosCaptions = resources.getStringArray(R.array.Gallery32899_photo_captions);
	    		if (photosNames != null && photosTitles != null && photosCaptions != null) {
		            // Uses the same asset prefix as getPhotoAssetPath and passes the current
		            // captionsVisible, so a freshly created page starts in the caption state the
		            // user last chose.
		            return PhotoViewerFragment.newInstance("Gallery32899/gallery_13/" + photosNames[position], photosTitles[position], photosCaptions[position], captionsVisible, viewerPrefs);
	    		}
	        }
	        return null;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The base class returns the fragment already added for this position or builds one
			// through getItem; the cast assumes every page is a PhotoViewerFragment. Any older
			// reference for the position is cleared and replaced so the map tracks the newest
			// fragment.
			Object object = super.instantiateItem(container, position);
			if (object != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) object;
				WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
				if (fragmentRef != null) {
					fragmentRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return object;
		}
	}
	
	// Flag indicating whether an open at the selected index is to be performed
	private boolean openAtIndex = false;
	
	// Feature Flags
	private boolean wallpaperEnabled = false;
	/**
	 * Feature switches that gate the share and wallpaper menu items, their handlers and the helper
	 * methods behind them.
	 */
	private boolean shareEnabled = false;
	
	/**
	 * Decides the caption state of a fresh launch and whether the captions menu item is kept at
	 * all.
	 */
	private boolean captionsEnabledByDefault = true;
	
	// Variables for request for permissions response
	private int permissionRequestCode;

	/**
	 * Created with the activity; its registration lasts from onCreate to onDestroy.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();
	/**
	 * Set just before a direct WallpaperManager write and consumed by the receiver, so only
	 * changes caused by this screen produce a toast.
	 */
	private boolean wallpaperPending = false;

    final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
           // Wallpaper changes made elsewhere while this screen is open arrive with the flag false
           // and are ignored; resetting it limits each set to one toast.
           if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		// The analytics title is the same string resource used for the toolbar title.
		return getString(R.string.Gallery32899_activity_title);
	}


    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }


    @Override
	protected int getDetailOverridesResId() {
 		// Only the two unpinned detail styles are swapped for their pinned counterparts, for
 		// example UnpinnedNoImage becomes PinnedNoImage; any other style from the superclass
 		// passes through unchanged.
 		int detailOverridesResId = super.getDetailOverridesResId();

		if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
			detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
		}

		return detailOverridesResId;
	}

    // Handle context menu selections
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    int position = viewPager.getCurrentItem();
	    if (position != -1) {
	        // Group ids match those added in onCreateContextMenu: 1 is wallpaper, 3 is share.
	        // Groups 1 to 3 all return true, even when their feature is off, while any other group
	        // goes to the superclass.
	        switch (item.getGroupId()) {
	        case 1:
	            if (wallpaperEnabled) {
	                checkStoragePermissionAndSave();
	            }
	            break;
	        case 2:
	            break;
	        case 3:
	            if (shareEnabled) {
	                Intent intent = createShareChooser(position);
	                if (intent != null) {
	                    startActivity(intent);
	                }
	            }
	            break;
	        default:
	            return super.onContextItemSelected(item);
	        }
	        return true;
	    }
	    return super.onContextItemSelected(item);
	}

	// Required implementation for the ViewPager.OnPageChangeListener interface
	@Override
	public final void onPageScrolled(int position, float positionOffset) {
		// During a drag the current page and the one to its right are both visible, so both get
		// the current caption state without animation; applyFragmentState skips position+1 when it
		// is past the last page.
		applyFragmentState(position, captionsVisible, false);
		applyFragmentState(position+1, captionsVisible, false);
	}

	// Method to implement the ViewPager.OnPageChangeListener interface
	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	// Method to implement the ViewPager.OnPageChangeListener interface
	@Override
	public final void onPageSelected(int position) {
	    
	    // Clears PhotoViewPager's touchState once a page is selected, before the caption state is
	    // applied.
	    viewPager.touchState = null;
	    
		// Apply the current caption state to the page at this position
		applyFragmentState(position, captionsVisible, false);
	}
	
	// Apply a caption state change to the fragment at a position
	private void applyFragmentState(int position, boolean isVisible, boolean animate) {
		// Positions outside 0..count-1 are ignored. Going through instantiateItem returns the
		// existing fragment or creates one, and in both cases refreshes its weak-map entry.
		if (position >= 0 && position < pagerAdapter.getCount()) {
			Object object = pagerAdapter.instantiateItem(viewPager, position);
			if (object != null) {
				PhotoViewerFragment viewerFragment = (PhotoViewerFragment) object;
				if (viewerFragment != null) {
					viewerFragment.setCaptionsVisible(isVisible, animate);
				}
			}
		}
	}

    @Override
	protected boolean isDetailActivity() {
		return true;
	}

	// Handle back button
    @Override
    public void onBackPressed(){

        // Perform default function
        super.onBackPressed();

    }	
    
    
    // Handle menu selections
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Stays false for ids not handled here, which then fall through to the superclass.
    	boolean handled = false;
    	switch (item.getItemId()) {
    		case R.id.captions:
    			handled = true;
    			// The current page changes with animation; other pages found in the weak map are
    			// set instantly. Cleared or collected references give null and are skipped, and
    			// those pages pick up the state later from getItem or the page callbacks.
    			captionsVisible = !captionsVisible;
    			
    			// Update fragment state to reflect the change
    			int position = viewPager.getCurrentItem();
    			applyFragmentState(position, captionsVisible, true);
    			for (int index=0; index<pagerAdapter.getCount(); index++) {
    			    PhotoViewerFragment fragment = null;
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(index);
                    if (fragmentRef != null) {
                        fragment = (PhotoViewerFragment)fragmentRef.get();
                    }
    				if (index != position && fragment != null) {
    					fragment.setCaptionsVisible(captionsVisible, false);
    				}
    			}
    			break;
    		case R.id.set_as_wallpaper:
    			handled = true;
    			// Goes through the permission check, which on success calls setAsWallpaper for the
    			// current page.
    			checkStoragePermissionAndSave();
    			break;
    		case R.id.share:
    			handled = true;
    			Intent intent = createShareChooser(viewPager.getCurrentItem());
    			if (intent != null) {
    				startActivity(intent);
    			}
    			break;
    	}
    	if (!handled) {
    		handled = super.onOptionsItemSelected(item);
    	}
    	return handled;
    }

    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // On GINGERBREAD or later, or when WallpaperSupport prefers it, this always takes the
            // chooser path in setAsPicture; the direct stream below runs only on older levels
            // without that preference.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersSetAsChooser()) {
                setAsPicture(position);
                return;
            }
            String photoAssetPath = getPhotoAssetPath(position);
            if (photoAssetPath != "") {
                try {
                    // The flag is raised before setStream so the WALLPAPER_CHANGED broadcast that
                    // follows finds it, and lowered on IOException so a later unrelated change
                    // doesn't show a success toast.
                    wallpaperPending = true;
                    InputStream inputAssetStream = getResources().getAssets().open(photoAssetPath);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    try {
                        wallpaperManager.setStream(inputAssetStream);
                    } finally {
                        // The asset stream is closed in finally even when setStream throws.
                        inputAssetStream.close();
                    }
                    Analytics.logEventWithLabel(getActivityTypeForAnalytics(), "Set as wallpaper", photoAssetPath);
                    Analytics.logEvent(getActivityTypeForAnalytics(), "Set as wallpaper");
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void setAsPicture(int position) {
        if (wallpaperEnabled) {
            String photoAssetPath = getPhotoAssetPath(position);
            if (photoAssetPath != "") {
                Intent intent = new Intent("android.intent.action.ATTACH_DATA").addFlags(3);
                // The photo must exist as a real file in shared storage before other apps can
                // receive it; a null result means the copy failed and nothing is launched.
                Uri exportedUri = exportPhotoToPictures(position, wallpaperEnabled);
                if (exportedUri == null) {
                    return;
                }
                // Chooser targets get a MediaStore content URI rather than the file path; when no
                // URI can be found or created, the method ends without showing anything.
                Uri mediaStoreUri = getMediaStoreUri(this, new File(exportedUri.getPath()));
                if (mediaStoreUri != null) {
                    intent.setDataAndType(mediaStoreUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // FLAG_ACTIVITY_NEW_TASK is added to the chooser intent.
                    intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Analytics.logEventWithLabel(getActivityTypeForAnalytics(), "Set picture as", photoAssetPath);
                    Analytics.logEvent(getActivityTypeForAnalytics(), "Set picture as");
                    try {
                        startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException e2) {
                        // With no handler for the chooser, a WallpaperSupport fallback is used
                        // when one exists; otherwise the asset is streamed straight into
                        // WallpaperManager, the same way setAsWallpaper does.
                        if (WallpaperSupport.hasWallpaperFallback()) {
                            WallpaperSupport.showWallpaperFallback(this);
                            return;
                        }
                        // No activity can take the picture, so set the wallpaper directly
                        try {
                            if (photoAssetPath != "") {
                                try {
                                    wallpaperPending = true;
                                    InputStream inputAssetStream = getResources().getAssets().open(photoAssetPath);
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                    try {
                                        wallpaperManager.setStream(inputAssetStream);
                                    } finally {
                                        inputAssetStream.close();
                                    }
                                    Analytics.logEventWithLabel(getActivityTypeForAnalytics(), "Set as wallpaper", photoAssetPath);
                                    Analytics.logEvent(getActivityTypeForAnalytics(), "Set as wallpaper");
                                    return;
                                } catch (IOException e) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            return;
                        } catch (NullPointerException e) {
                            return;
                        }
                    }
                }
            }
        }
    }

    private Uri exportPhotoToPictures(int position, boolean isWallpaper) {
        Uri resultUri = null;
        File outputFile = null;
        String photoAssetPath = getPhotoAssetPath(position);
        if (photoAssetPath != "") {
            Uri assetUri = Uri.parse(photoAssetPath);
            if (assetUri != null) {
                File outputDirectory;
                String filename = assetUri.getLastPathSegment();
                // The extension is everything from the last dot, for example ".png" from
                // "flower.png".
                String fileExtension = filename.substring(filename.lastIndexOf("."));
                if (isWallpaper) {
                    if (filename == null || "".equals(filename)) {
                        filename = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else if (filename == null || "".equals(filename)) {
                    filename = "image";
                    fileExtension = ".jpg";
                }
                // FROYO and later use the platform's public Pictures directory; older levels build
                // the same Pictures path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outputDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "U.S. Classic Stamps");
                } else {
                    outputDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "U.S. Classic Stamps");
                }
                if (!outputDirectory.exists()) {
                    // The folder is created on the first export and reused afterwards.
                    outputDirectory.mkdirs();
                }
                String outputPath = outputDirectory.getAbsolutePath();
                if (outputPath != null) {
                    outputPath = findUniqueFilePath(outputPath, filename, fileExtension);
                }
                if (outputPath != null) {
                    resultUri = Uri.parse(outputPath);
                    if (resultUri != null) {
                        outputFile = new File(resultUri.getPath());
                    }
                }
                if (outputFile != null) {
                    try {
                        AssetFileDescriptor assetFd = getResources().getAssets().openFd(photoAssetPath);
                        copyAssetToFile(assetFd, outputFile);
                        // Asks the media scanner to index the new copy so it shows in galleries
                        // and can be found by getMediaStoreUri.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", resultUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy returns null, which makes setAsPicture stop.
                        return null;
                    }
                }
            }
        }
        return resultUri;
    }

    /**
     * Looks up the image row whose _data column equals the file's absolute path. A match gives the
     * external images URI with the row id appended, for example id 42 gives ".../42". With no
     * match but an existing file, a new row holding only _data is inserted and its URI returned.
     * Otherwise the result is null. The cursor is closed on both paths.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String absFilePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absFilePath}, null);
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) cursor.close();
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put("_data", absFilePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } else {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        return null;
    }

    private static String findUniqueFilePath(String directory, String name, String extension) {
        int count = 0;
        String filename = name + extension;
        File f = new File(directory, filename);
        while (f.exists()) {
            count++;
            filename = name + count + extension;
            f = new File(directory, filename);
        }
        return "file://" + directory + File.separator + filename;
    }

    // Copy an asset into a file; I/O errors are printed and rethrown
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File outputFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // Copies in 8 KB chunks until read reports end of stream with -1. The buffered output
            // is flushed only when it is closed, so the file is complete only after the finally
            // block runs.
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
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

    private void checkStoragePermissionAndSave() {
        // The request code is kept in a field for the rationale dialog's callback, while
        // onRequestPermissionsResult and the direct request below use the literal 2; all three
        // must stay equal.
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale appears only when the system says one should be shown. Both dialog
            // buttons share the listener, and only the positive button goes on to request the
            // permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery32899.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // With the permission already held, the current page is processed at once.
            int position = this.viewPager.getCurrentItem();
            setAsWallpaper(position);
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener) {
        // OK and Cancel share one listener, so the listener must check which button was pressed.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .create()
                .show();
    }

    /**
     * Wraps the send intent in a chooser titled with the share string; null when sharing is off or
     * the copy failed, and callers then start nothing.
     */
    private Intent createShareChooser(int position) {
        Intent intent = null;
        if (shareEnabled) {
            intent = createShareIntent(position);
            if (intent != null) {
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return intent;
    }

    private Intent createShareIntent(int position) {
        if (shareEnabled) {
            // Copies the asset into the app's private files directory as "<current
            // millis><extension>", for example "<millis>.jpg", then shares it through a
            // FileProvider URI.
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            String photoAssetPath = getPhotoAssetPath(position);
            if (photoAssetPath != "") {
                String extension = photoAssetPath.substring(photoAssetPath.lastIndexOf("."));
                String filename = String.valueOf(System.currentTimeMillis()) + extension;
                File shareFile = new File(getFilesDir(), filename);
                try {
                    InputStream inputAssetStream = getAssets().open(photoAssetPath);
                    try {
                        byte[] buf = new byte[1024];
                        FileOutputStream fos = new FileOutputStream(shareFile);
                        try {
                            while (true) {
                                int len = inputAssetStream.read(buf, 0, 1024);
                                // read returns -1 at end of stream, so any value of zero or less
                                // ends the copy.
                                if (len <= 0) {
                                    break;
                                }
                                fos.write(buf, 0, len);
                            }
                        } finally {
                            fos.close();
                        }
                    } finally {
                        inputAssetStream.close();
                    }
                    // The authority is the package name plus ".provider" and must match the
                    // provider declared for the app. Any exception in the copy or here makes the
                    // method return null.
                    Uri shareFileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareFile);
                    // Lets the receiving app read the shared file.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("android.intent.extra.STREAM", shareFileUri);
                    return intent;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
	protected boolean isParentReachable() {
		// Determine whether parent is reachable
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Call superclass first
		super.onCreate(savedInstanceState);

		// Configure action bar
		setToolbarTitle(R.string.Gallery32899_activity_title);

		//
		// Begin Activity-specific setup
		//

        if (savedInstanceState != null) {
            // A saved state without the key falls back to true.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            // A fresh launch takes its caption state from the feature default.
            captionsVisible = captionsEnabledByDefault;
        }

		// Initialize view preferences
		viewerPrefs = ViewerSettings.getInstance(this);

        // Add wallpaper change listener
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two calls must stay matched.
        registerReceiver(wallpaperChangedReceiver, filter);

		// Establish viewpager adapter for the content pane of this activity.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		// Establish UI elements
		viewPager = (PhotoViewPager)findViewById(R.id.pager);
		// A 16 dp gap between pages converted to pixels; at a density of 2.0 this is 32 px.
		viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		viewPager.setAdapter(pagerAdapter);
		// This listener drives the caption updates in onPageScrolled and onPageSelected.
		viewPager.setOnPageChangeListener(this);
		
		// Open at specific index if specified
		if (openAtIndex) {
		    // The start page comes from the "index_position" extra, where -1 or a missing extra
		    // leaves the pager on page 0.
		    int index = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
            	index = extras.getInt("index_position", -1);
            }
    		if (index != -1) {
    			viewPager.setCurrentItem(index,  false);
    		}
		}

		// The ad goes into the content layout; onDelayedAdLoad repeats the same call into the same
		// layout.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}
	
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Group ids 1 and 3 here are the ones onContextItemSelected switches on.
		super.onCreateContextMenu(menu,  v, menuInfo);
		// Add menu items
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	// Method to setup the options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflate the menu
		MenuInflater inflater = getMenuInflater();
		// Items are removed after inflation for disabled features; the captions item goes only
		// when captions are off by default.
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		
	    // Remove items for disabled features
	    if (menu != null) {
    		if (captionsEnabledByDefault == false) {
                menu.removeItem(R.id.captions);
    		}

    		if (wallpaperEnabled == false) {
    			menu.removeItem(R.id.set_as_wallpaper);
    		}
	    }
		
		if (shareEnabled) {
		    // Added in code with the R.id.share id so onOptionsItemSelected routes it to the share
		    // chooser.
		    MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
		    if (shareItem != null) {
		        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		        shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // The receiver registered in onCreate is released here, after the superclass teardown.
	    unregisterReceiver(wallpaperChangedReceiver);
	}

    @Override
	public void onPause() {
		super.onPause();
	}

    // Handle permission requests
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
		// grantResults can be empty when the request is interrupted, so the length is checked
		// before reading the first entry.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				int position = viewPager.getCurrentItem();
		    setAsWallpaper(position);
			}
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Emergency blow off if passed state is invalid
        if (savedInstanceState == null) {
            // A null bundle is handed to the superclass unchanged and no caption state is read.
            super.onRestoreInstanceState(savedInstanceState);
            return;
        }

        // Restore the state
        captionsVisible = savedInstanceState.getBoolean("CaptionState", true);

        super.onRestoreInstanceState(savedInstanceState);
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Uses the same key that onCreate and onRestoreInstanceState read.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }	
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}	
	
	// Method to set the content view
	@Override
	protected void setContentView() {
		// The layout must contain R.id.pager as a PhotoViewPager and R.id.contentAdLayout as a
		// LinearLayout, because onCreate casts both.
		setContentView(R.layout.photo_main);
	}

    @Override
	public String[] getParentClassNamesArray() {
		Resources resources = getResources();
		// The candidate parent classes come from a string array resource.
		return resources.getStringArray(R.array.activity_000_classes);
	}
	
	// The toolbar is enabled for this activity
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	// Whether captions are currently shown
	private boolean captionsVisible = captionsEnabledByDefault;
	
	// Settings object for user preferences
	private ViewerSettings viewerPrefs = null;
	
    /**
     * Maps a page position to its asset path, for example file "a.jpg" at position 0 gives
     * "Gallery32899/gallery_13/a.jpg". A negative or too-large position, or an empty file name,
     * gives the empty string, which the callers test for.
     */
    private String getPhotoAssetPath(int position) {
        Resources resources = getResources();
        String[] photosNames = resources.getStringArray(R.array.Gallery32899_photo_files);
        if (position < 0 || position >= photosNames.length || photosNames[position] == "") {
            return "";
        }
        return "Gallery32899/gallery_13/" + photosNames[position];
    }
	
}
