/*
 * Shows a swipeable pager of photos bundled as app assets, with one PhotoViewerFragment per page
 * built from three parallel string arrays of files, titles and captions. A shared captionsShown
 * flag is pushed into fragments as pages scroll or as the captions menu item toggles it, and it
 * survives recreation under the "CaptionState" bundle key. Share and wallpaper actions are gated
 * by shareAllowed and wallpaperAllowed, and both first copy the current asset out to a file.
 * Sharing copies into private storage and sends a provider URI. The wallpaper path needs
 * write-storage permission, copies into public Pictures, registers the copy with MediaStore and
 * opens an attach-data chooser, falling back to a direct wallpaper write. A receiver registered in
 * onCreate and unregistered in onDestroy reports a successful direct write through the
 * wallpaperPending flag.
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

public class Gallery32763 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Besides supplying pages, the adapter keeps weak references to the fragments it has created,
     * which the captions toggle uses to reach pages that are not current.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int currentPosition = -1;

	/**
	 * When true, onCreate reads the starting page from the "index_position" intent extra.
	 */
	private boolean hasIndexExtra = false;
	/**
	 * Gates the wallpaper menu items and every wallpaper path; setAsWallpaper and setAsPicture
	 * return at once while it is false.
	 */
	private boolean wallpaperAllowed = false;
	private boolean shareAllowed = false;
	/**
	 * Starting caption state for a fresh launch; when false, the captions menu item is also
	 * removed.
	 */
	private boolean captionsDefault = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set just before a direct wallpaper write and cleared on failure or when the change broadcast
	 * arrives, so only changes started here show the success toast.
	 */
	private boolean wallpaperPending = false;
    private boolean captionsShown = captionsDefault;
    private ViewerSettings settings = null;
	/**
	 * Set to 2 in ensureStoragePermission; onRequestPermissionsResult compares against the literal
	 * 2, so the two values must stay equal.
	 */
	private int storagePermissionRequestCode;
    private static MivorioActivity.ParentNavigationHelper parentReachability = new MivorioActivity.ParentNavigationHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery32763_activity_title);
        // A recreated activity falls back to true when the key is absent, while a fresh start uses
        // captionsDefault.
        captionsShown = (savedInstanceState != null)
                ? savedInstanceState.getBoolean("CaptionState", true)
                : captionsDefault;
        settings = ViewerSettings.getInstance(this);

	    // Registered for the whole lifetime rather than per resume, so a wallpaper change that
	    // completes while paused still clears the pending flag.
	    IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
	    registerReceiver(wallpaperReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
		// 16 dp gap between pages, converted to pixels for the display; at density 2.0 this is 32
		// px.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
			getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

	    // A missing extra or missing bundle leaves index at -1, and the pager stays on its first
	    // page; a found index is selected without animation.
	    if (hasIndexExtra) {
		    int index = -1;
		    Bundle extras = getIntent().getExtras();
		    if (extras != null) {
			    index = extras.getInt("index_position", -1);
		    }
		    if (index != -1) {
			    pager.setCurrentItem(index, false);
		    }
	    }
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        // While dragging, both the page at position and the one to its right are visible, so both
        // get the current caption state; setFragmentCaptionState ignores position + 1 past the
        // last page.
        setFragmentCaptionState(position, captionsShown, false);
        setFragmentCaptionState(position + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(int position) {
        pager.touchState = null;
        // Reapplies the shared caption state to the newly selected page without animation.
        setFragmentCaptionState(position, captionsShown, false);
    }

    @Override
    public void onResume() {
		super.onResume();
    }

    @Override
    public void onPause() {
		super.onPause();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; dropping it would leak the receiver past the
		// activity.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery32763_activity_title);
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
	protected int getDetailOverridesResId() {
		// Swaps the unpinned detail override styles for their pinned counterparts; any other style
		// passes through unchanged.
		int resource = super.getDetailOverridesResId();

		if (resource == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resource = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resource == R.style.DetailOverrides_UnpinnedNoImage) {
			resource = R.style.DetailOverrides_PinnedNoImage;
		}
		return resource;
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
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return parentReachability.isParentReachable(this, "material");
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItem;
		// Items are removed after inflation according to the flags; the share item is not in the
		// menu resource and is added in code as an always-visible action.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsDefault)
				menu.removeItem(R.id.captions);
			if (!wallpaperAllowed)
				menu.removeItem(R.id.set_as_wallpaper);
		}
		if (shareAllowed) {
			menuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.captions:
				// The current page animates the change; other live fragments found through the
				// adapter's weak-reference map switch instantly, and pages created later read
				// captionsShown in getItem.
				captionsShown = !captionsShown;
				int index = pager.getCurrentItem();
				setFragmentCaptionState(index, captionsShown, true);
				for (int idx = 0; idx < pagerAdapter.getCount(); idx += 1) {
					Fragment registered = null;
					WeakReference<Fragment> ref = pagerAdapter.fragments.get(idx);
					if (ref != null) {
						registered = ref.get();
					}
					// A cleared or missing reference leaves fragment null, which the check below
					// skips.
					PhotoViewerFragment fragment = (PhotoViewerFragment) registered;
					if (idx != index && fragment != null) {
						fragment.setCaptionsVisible(captionsShown, false);
					}
				}
				return true;

			case R.id.share:
				Intent chooserIntent = createShareChooser(pager.getCurrentItem());
				if (chooserIntent != null)
					startActivity(chooserIntent);
				return true;

			case R.id.set_as_wallpaper:
				// The wallpaper is set either right away or later in onRequestPermissionsResult,
				// depending on whether permission is already held.
				ensureStoragePermission();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// Items are told apart by group id, not item id: group 1 is wallpaper and group 3 is
		// share, and every item uses id 0.
		if (wallpaperAllowed)
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		if (shareAllowed)
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = pager.getCurrentItem();
		if (index != -1) {
			switch (item.getGroupId()) {
				// Wallpaper
				case 1:
					if (wallpaperAllowed)
						ensureStoragePermission();
				return true;

				// Group 2 is consumed with no action; no group 2 item is added in
				// onCreateContextMenu.
				case 2:
				return true;

				case 3:
					if (shareAllowed) {
							Intent chooserIntent = createShareChooser(index);
							if (chooserIntent != null)
								startActivity(chooserIntent);
						}
				return true;
			}
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions,
	                                       @android.support.annotation.NonNull int[] grantResults) {
		// Request code 2 matches ensureStoragePermission. Only one permission is requested, so
		// only the first result is checked, and the wallpaper is taken from the page current when
		// the result arrives.
		if (requestCode == 2) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsWallpaper(pager.getCurrentItem());
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * With permission held, the wallpaper is set immediately. Otherwise it is requested, behind a
	 * rationale dialog when the system asks for one. Refusing or cancelling leaves everything
	 * unchanged.
	 */
	private void ensureStoragePermission() {
		storagePermissionRequestCode = 2;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
			!= PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The same listener serves both dialog buttons, so only OK goes on to
							// the request.
							if (which == DialogInterface.BUTTON_POSITIVE) {
								ActivityCompat.requestPermissions(Gallery32763.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
							}
						}
					});
			} else {
				ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
			}
		} else {
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * instantiateItem returns the existing fragment for a position or creates one, so this can
	 * create a fragment for a page that is not on screen. An out-of-range index, such as position
	 * + 1 equal to the count, is ignored.
	 */
	private void setFragmentCaptionState(int index, boolean showCaption, boolean animate) {
		if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
			if (fragment != null) {
				fragment.setCaptionsVisible(showCaption, animate);
			}
		}
	}

	/**
	 * Copies in 8 KB chunks. Read or write failures are printed and rethrown to the caller, as are
	 * failures while closing in the finally block.
	 */
	private static void copyAsset(AssetFileDescriptor assetFd, File destFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		int bufSize = 8192;
		byte[] readBuf = new byte[bufSize];
		int read;
		try {
			in = new BufferedInputStream(assetFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destFile));
			// read returns -1 at the end, and each write sends only the bytes actually read, so a
			// short final chunk is not padded.
			while ((read = in.read(readBuf)) != -1) {
				out.write(readBuf, 0, read);
			}
		}
		catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		}
		finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	/**
	 * Copies the asset into the public pictures folder under a unique name and broadcasts a media
	 * scan so gallery apps list it. Copy failures are logged, and null is returned.
	 */
	private Uri copyAssetToPictures(int index, boolean isWallpaper) {
		String srcFilePath = getPhotoPath(index);
		// getPhotoPath returns an empty string for an invalid index, which ends the copy here.
		if (srcFilePath == "") return null;
		Uri srcUri = Uri.parse(srcFilePath);
		if (srcUri == null) return null;
		// For the path "Gallery32763/gallery_5/a.jpg", the name is "a.jpg" and the extension is
		// ".jpg".
		String fileName = srcUri.getLastPathSegment();
		String extension = fileName.substring(fileName.lastIndexOf("."));
		// setAsPicture passes wallpaperAllowed, which is already true by then, so that caller
		// always takes this branch and gets files named "wallpaper" with the source extension.
		if (isWallpaper) {
			if (fileName == null || "".equals(fileName)) {
				fileName = "wallpaper";
				extension = ".jpg";
			} else {
				extension = fileName.substring(fileName.lastIndexOf("."));
				fileName = "wallpaper";
			}
		} else {
			if (fileName == null || "".equals(fileName)) {
				fileName = "image";
				extension = ".jpg";
			}
		}

		File publicDirectory = null;
		// API 8 and later ask the platform for the public Pictures directory; older builds put
		// together the same location under the external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			publicDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				File.separator + "U.S. Classic Stamps");
		} else {
			publicDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
				+ File.separator + "U.S. Classic Stamps");
		}
		// Creates the album folder, including any missing parents, on first use.
		if (!publicDirectory.exists()) {
			publicDirectory.mkdirs();
		}

		Uri destinationUri = null;
		File destFile = null;
		String destFilePath = publicDirectory.getAbsolutePath();
		if (destFilePath != null) {
			destFilePath = uniqueFileName(destFilePath, fileName, extension);
		}
		if (destFilePath != null) {
			destinationUri = Uri.parse(destFilePath);
			if (destinationUri != null) {
				destFile = new File(destinationUri.getPath());
			}
		}
		if (destFile != null) {
			try {
				copyAsset(getResources().getAssets().openFd(srcFilePath), destFile);
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri);
				sendBroadcast(mediaScanIntent);
			} catch (IOException ex) {
				ex.printStackTrace();
				return null;
			}
		}
		return destinationUri;
	}

	private void setAsPicture(int index) {

		if (!wallpaperAllowed) {
			return;
		}

		String path = getPhotoPath(index);
		if (path == "") return;

		Uri pictureUri = copyAssetToPictures(index, wallpaperAllowed);
		if (pictureUri == null) return;
		File pictureFile = new File(pictureUri.getPath());
		Uri mediaUri = getMediaStoreUri(Gallery32763.this, pictureFile);
		if (mediaUri != null) {
			Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
			setAsIntent.setDataAndType(mediaUri, "image/*");
			setAsIntent.putExtra("mimeType", "image/*");
			setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			Intent chooserIntent = Intent.createChooser(setAsIntent,
				getString(R.string.set_as_chooser_title));
			// The chooser starts in a new task.
			chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivityTitleForAnalytics();
			Analytics.logEventWithLabel("Photo", "Set picture as", path);
			Analytics.logEvent("Photo", "Set picture as");
			// If no activity can handle the chooser, WallpaperSupport's own fallback is shown when
			// available; otherwise the asset is written straight to the wallpaper.
			try {
				startActivity(chooserIntent);
			} catch (ActivityNotFoundException ex) {
				if (WallpaperSupport.hasWallpaperFallback()) {
					WallpaperSupport.showWallpaperFallback(this);
				} else {
					try {
						setWallpaperFromAsset(path);
					} catch (NullPointerException npe) {
						// The wallpaper stays unchanged when it cannot be set directly.
					}
				}
			}
		}
	}

	// Writes the asset straight to the system wallpaper; success is reported by WallpaperReceiver.
	private void setWallpaperFromAsset(String path) {
		if (path == "") return;
		try {
			// Raised before setStream so that the WALLPAPER_CHANGED broadcast finds it true and
			// shows the success toast; an IOException lowers it and shows the failure toast
			// instead.
			wallpaperPending = true;
			InputStream in = getResources().getAssets().open(path);
			try {
				WallpaperManager.getInstance(this).setStream(in);
			} finally {
				// The asset stream is closed even when setStream throws.
				in.close();
			}
			getActivityTitleForAnalytics();
			Analytics.logEventWithLabel("Photo", "Set as wallpaper", path);
			Analytics.logEvent("Photo", "Set as wallpaper");
		} catch (IOException ex) {
			wallpaperPending = false;
			Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns null when sharing is disabled or the share intent could not be built; both callers
	 * check for null before starting anything.
	 */
	private Intent createShareChooser(int index) {
		Intent chooserIntent = null;

		if (shareAllowed) {
			Intent intent = createShareIntent(index);
			if (intent != null) {
				chooserIntent = Intent.createChooser(intent, getString(R.string.share_using));
			}
		}

		return chooserIntent;
	}

	private Intent createShareIntent(int index) {
		if (shareAllowed) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			String path = getPhotoPath(index);
			Uri uri;
			if (path != "") {
				// The copy keeps the asset's extension under a name taken from the current time in
				// milliseconds, so repeated shares of one photo write separate files in
				// getFilesDir().
				String extension = path.substring(path.lastIndexOf("."));
				String filename = String.valueOf(System.currentTimeMillis()) + extension;
				File file = new File(getFilesDir(), filename);
				try {
					InputStream in = getAssets().open(path);
					try {
						byte[] buffer = new byte[1024];
						FileOutputStream out = new FileOutputStream(file);
						try {
							int len = 0;
							// The loop ends when read returns -1 at end of stream, or 0.
							while ((len = in.read(buffer, 0, buffer.length)) > 0) {
								out.write(buffer, 0, len);
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
					// The private file is exposed through a content URI whose authority is the
					// package name plus ".provider", and the receiving app is granted read access
					// to it.
					uri = FileProviderWrapper.getUriForFile(getApplicationContext(),
						getPackageName() + ".provider", file);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					return intent;
				} catch (Exception e) {
					return null;
				}
			}
		}

		return null;
	}

	/**
	 * The asset path joins a fixed folder with the entry at index in the files array; entry
	 * "a.jpg" at index 0 gives "Gallery32763/gallery_5/a.jpg". An out-of-range index or an empty
	 * entry gives "".
	 */
	private String getPhotoPath(int index) {
		String[] images = getResources().getStringArray(R.array.Gallery32763_photo_files);
		String result;
		if (index >= 0 && index < images.length && images[index] != ""){
			result = "Gallery32763/gallery_5/" + images[index];
		} else {
			result = "";
		}
		return result;
	}

	private void setAsWallpaper(int index) {

		if (!wallpaperAllowed) {
			return;
		}

		// Below API 9, unless WallpaperSupport prefers the chooser, the asset is written directly;
		// otherwise the copy-and-chooser path in setAsPicture is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersSetAsChooser()) {
			setWallpaperFromAsset(getPhotoPath(index));
		} else {
			setAsPicture(index);
		}
	}

	private static String uniqueFileName(String pathname, String filename, String extension) {

		String newFileName = filename + extension;
		File f = new File(pathname, newFileName);
		int i = 0;
		while (f.exists()) {
			i += 1;
			newFileName = filename + i + extension;
			f = new File(pathname, newFileName);
		}

		return "file://" + pathname + File.separator + newFileName;
	}

	/**
	 * Finds the image's MediaStore row by its DATA path and builds a content URI from its _ID. If
	 * the file is not indexed yet but exists, it inserts a row holding only the path. Returns null
	 * when neither applies, and closes the cursor in every case.
	 */
	private static Uri getMediaStoreUri(Context context, File file) {
		String path = file.getAbsolutePath();
		Uri retval = null;
		Cursor c = context.getContentResolver().query(
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID },
			MediaStore.Images.ImageColumns.DATA + "=? ",
			new String[] { path }, null
		);
		if (c != null && c.moveToFirst()) {
			// The _ID column index is looked up by name from the one-column projection.
			int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
			retval = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		else if (file.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.ImageColumns.DATA, path);
			retval = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		if (c != null) c.close();

		return retval;
	}

	private class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every wallpaper change reaches this receiver, but only one started here shows the
			// toast, and clearing the flag keeps later changes silent.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// The "CaptionState" key must match the reads in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsShown);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The missing-key default of true matches the one onCreate uses for the same bundle.
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * The one listener is attached to both buttons; the caller tells them apart by the which
	 * argument.
	 */
	private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.create()
			.show();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Weak references keyed by page position let the captions toggle reach live fragments
		 * without keeping them alive. destroyItem clears an entry's referent but leaves the entry
		 * in the map.
		 */
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			Resources res = getResources();
			if (res != null) {
				String[] fileNames = res.getStringArray(R.array.Gallery32763_photo_files);
				String[] titles =res.getStringArray(R.array.Gallery32763_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery32763_photo_captions);
				if (fileNames != null && titles != null && captions != null) {
					fragment = PhotoViewerFragment.newInstance(("Gallery32763/gallery_5/" + fileNames[position]), titles[position], captions[position], captionsShown, settings);
				}
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// The page count comes from the files array alone.
			return getResources().getStringArray(R.array.Gallery32763_photo_files).length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Clears the reference once the state adapter has released the fragment, so the
			// captions loop sees null for it.
			WeakReference<Fragment> ref = fragments.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns the fragment already held for the position or one newly made by
			// getItem, and the map entry is replaced with a reference to it each time.
			Object result = super.instantiateItem(container, position);
			if (result != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) result;
				WeakReference<Fragment> ref = fragments.get(position);
				if (ref != null)
					ref.clear();
				fragments.put(position, new WeakReference<Fragment>(fragment));
			}

			return result;
		}
	}
}
