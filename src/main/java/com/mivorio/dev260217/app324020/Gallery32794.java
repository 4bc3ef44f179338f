/*
 * Shows a swipeable pager of photo assets and lets the user toggle captions, share the current
 * photo, or set it as wallpaper. The adapter builds one page fragment per entry of the photo-file
 * array resource, with title and caption taken from two parallel arrays, and keeps weak references
 * to live pages so the caption toggle can reach them. Sharing copies the asset into app-private
 * storage and hands out a provider URI. Setting a wallpaper first passes the storage-permission
 * check, then either copies the asset into the public pictures directory and offers a "set as"
 * chooser, or streams it straight to the WallpaperManager. A receiver registered in onCreate and
 * removed in onDestroy confirms a direct set with a toast.
 */
package com.mivorio.dev260217.app324020;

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

public class Gallery32794 extends MivorioActivity implements ViewPager.OnPageChangeListener {
	private boolean captionsDefault = true;
	/**
	 * One static helper serves every instance; it is read only by isParentReachable.
	 */
	private static MivorioActivity.ParentNavigationHelper themeHelper = new MivorioActivity.ParentNavigationHelper();

	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	int pendingIndex = -1;
	/**
	 * Gates reading the index_position extra in onCreate.
	 */
	private boolean hasIndexExtra = false;



	/**
	 * Gates the wallpaper menu entries and every wallpaper action; each action method checks it
	 * again.
	 */
	private boolean wallpaperEnabled = false;
	/**
	 * Gates the share menu entries, and both buildShareIntent and createShareChooser check it
	 * again.
	 */
	private boolean shareEnabled = false;
	/**
	 * Held in a field so the rationale dialog's listener requests with the same code that
	 * onRequestPermissionsResult matches in case 2.
	 */
	private int permissionRequestCode;

	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();
	/**
	 * Set just before a direct wallpaper write. Cleared on an IOException, or by the receiver once
	 * it has shown the success toast.
	 */
	private boolean wallpaperSetPending = false;

	/**
	 * Field initializers run in textual order, so captionsDefault is already true here.
	 */
	private boolean captionsVisible = captionsDefault;

	/**
	 * One settings instance, passed to every page fragment that getItem builds.
	 */
	private ViewerSettings photoSettings = null;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery32794_activity_title);

		// A saved state wins over the default; a bundle without the key falls back to true.
		captionsVisible = savedInstanceState == null ? captionsDefault : savedInstanceState.getBoolean("CaptionState", true);

		photoSettings = ViewerSettings.getInstance(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(wallpaperChangedReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = (PhotoViewPager)findViewById(R.id.pager);
		// The 16dp gap is converted to pixels for the current density, e.g. 32px at a density of
		// 2.0.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		// The adapter must be attached before setCurrentItem below, since the pager takes its page
		// count from the adapter.
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (hasIndexExtra) {
			Bundle extras = getIntent().getExtras();
			int index = -1;
			if (extras != null) {
				index = extras.getInt("index_position", -1);
			}

			// -1 means the extra was absent, so the pager stays on its first page.
			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}

		// The same ad request is repeated in onDelayedAdLoad.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset) {
		// During a drag, the page at position and the one after it can both be on screen, so both
		// get the caption state without animation.
		refreshFragment(position, captionsVisible, false);
		refreshFragment(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		// Reset the pager's state for the newly selected page
		pager.touchState = null;
		refreshFragment(position, captionsVisible, false);
	}

	/**
	 * Reaches the page through instantiateItem, which returns the page the adapter already holds
	 * or builds one through getItem. The range check drops positions past the ends, e.g. with 10
	 * pages, position + 1 = 10 from onPageScrolled is skipped.
	 */
	private void refreshFragment(int position, boolean showCaption, boolean animate) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
			if (fragment != null) {
				fragment.setCaptionsVisible(showCaption, animate);
			}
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

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null) {
			// Reads the same key and default as onCreate, so both paths agree.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Read back in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery32794_activity_title);
	}


	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// The "material" argument is passed to the shared helper unchanged.
		return themeHelper.isParentReachable(this, "material");
	}

	@Override
	protected int getDetailOverridesResId() {
	    // Swaps each unpinned detail style for its pinned counterpart; any other style id passes
	    // through unchanged.
	    int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }

	    return resId;
    }

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	public void onBackPressed() {
        super.onBackPressed();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// The context items are told apart by group id, 1 for wallpaper and 3 for share, since all
		// item ids are 0.
		if (wallpaperEnabled) menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		if (shareEnabled) menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int position = pager.getCurrentItem();
		if (position != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (wallpaperEnabled) {
						saveWithStoragePermission();
					}
					return true;
				// Group 2 is consumed without any action; no item in that group is added here.
				case 2:
					return true;
				case 3:
					if (shareEnabled) {
						Intent intent = createShareChooser(position);
						if (intent != null) {
							startActivity(intent);
						}
					}
					return true;
				default:
					return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			// With captionsDefault true, the captions item stays in the menu.
			if (!captionsDefault) menu.removeItem(R.id.captions);
			if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
		}

		if (shareEnabled) {
			// The share item is added in code with the R.id.share id, which onOptionsItemSelected
			// matches, and is kept always visible in the toolbar.
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.share:
				Intent shareIntent = createShareChooser(pager.getCurrentItem());
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				return true;
			case R.id.captions:
				// The current page is updated first with animate set to true. Other pages are
				// reached only through the weak references and are never instantiated here. Pages
				// not yet created take captionsVisible from getItem.
				captionsVisible = !captionsVisible;

				// Update the current page first, then the other pages
				int currentItem = pager.getCurrentItem();
				refreshFragment(currentItem, captionsVisible, true);

				// Entries can be missing or already cleared by destroyItem, which gives null and
				// skips that page. The current page is skipped because it was already updated with
				// animation.
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					PhotoViewerFragment fragment = pagerAdapter.fragmentRefs.get(i) != null
							? (PhotoViewerFragment)pagerAdapter.fragmentRefs.get(i).get()
							: null;

					if (i != currentItem) {
						if (fragment != null) {
							fragment.setCaptionsVisible(captionsVisible, false);
						}
					}
				}

				return true;
			case R.id.set_as_wallpaper:
				// The item is removed from the menu when wallpaper is disabled, so this path does
				// not check the flag again.
				saveWithStoragePermission();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Copies the asset into the app's files directory under a new name, then shares that copy.
	 * Returns null when sharing is off, the index maps to no asset, or the copy or URI lookup
	 * fails.
	 */
	private Intent buildShareIntent(int index) {
		if (shareEnabled) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");

			String photoFile = getPhotoAssetPath(index);
			if (photoFile != "") {
				// The extension keeps its dot, e.g. "gallery_8/a.png" gives ".png".
				int i = photoFile.lastIndexOf(".");
				String extension = photoFile.substring(i);

				// A time-based name gives every share its own file, e.g. 1234 milliseconds and
				// ".png" give "1234.png".
				String fileName = System.currentTimeMillis() + extension;
				File file = new File(getFilesDir(), fileName);
				try {
					InputStream inputStream = getAssets().open(photoFile);
					try {
						int size = 1024;
						byte[] buffer = new byte[size];
						FileOutputStream outputStream = new FileOutputStream(file);
						try {
							while (true) {
								int length = inputStream.read(buffer, 0, size);
								// A non-positive read count ends the loop, which covers the -1
								// returned at end of stream.
								if (length <= 0) {
									break;
								}
								outputStream.write(buffer, 0, length);
							}
						} finally {
							// The nested finally blocks close the output before the input, even
							// when a read or write throws.
							outputStream.close();
						}
					} finally {
						inputStream.close();
					}

					// The provider authority is the package name plus ".provider".
					Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);

					// Lets the receiving app open the content URI without a storage permission of
					// its own.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

					return shareIntent;
				} catch (Exception e) {
					return null;
				}
			}
		}

		return null;
	}

	private Intent createShareChooser(int index) {
		if (shareEnabled) {
			Intent shareIntent = buildShareIntent(index);
			if (shareIntent != null) {
				// Wraps the send intent in a chooser titled with the share_using string.
				return Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}

		return null;
	}

	/**
	 * Maps a pager index to its asset path under the gallery folder. An index outside the array
	 * gives an empty string, which callers check before going on.
	 */
	private String getPhotoAssetPath(int index) {
		int resId = R.array.Gallery32794_photo_files;

		String path = "";

		String[] photoFiles = getResources().getStringArray(resId);
		if (index >= 0 && index < photoFiles.length) {
			String file = photoFiles[index];
			if (file != "") {
			    path = "Gallery32794/gallery_8/" + file;
			}
		}

		return path;
	}

	private Uri copyAssetToPictures(int index, boolean wallpaper) {
		String file = getPhotoAssetPath(index);
		if (file != "") {
			Uri assetUri = Uri.parse(file);
			if (assetUri != null) {

				String assetFileName = assetUri.getLastPathSegment();
				int extensionIndex = assetFileName.lastIndexOf(".");
				String extension = assetFileName.substring(extensionIndex);

				String fileName;
				File targetDir;
				File targetFile;
				String targetDirPath;
				Uri targetFileUri = null;


			    // For wallpaper, the base name is fixed and only the asset's extension is kept,
			    // e.g. "a.png" becomes "wallpaper.png", or "wallpaper1.png" if that name is taken.
			    if (wallpaper) {
                    fileName = "wallpaper";
                    extension = assetFileName != null && !"".equals(assetFileName)
                            ? assetFileName.substring(assetFileName.lastIndexOf("."))
					        : ".jpg";
                } else {
                    fileName = assetFileName != null && !"".equals(assetFileName)
                            ? assetFileName
                            : "image";
                    extension = assetFileName != null && !"".equals(assetFileName)
                            ? extension
                            : ".jpg";
                }


				// Before API 8 there is no public-directory call, so the Pictures path is built by
				// hand under external storage.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
					targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "U.S. Classic Stamps");
				} else {
					targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "U.S. Classic Stamps");
				}

				// The folder is created on first use, including any missing parents.
				if (!targetDir.exists())
					targetDir.mkdirs();

				if (targetDir != null) {
					targetDirPath = targetDir.getAbsolutePath();
					if (targetDirPath != null) {
						String targetFileAsFileUri = uniqueFileUri(targetDirPath, fileName, extension);
						if (targetFileAsFileUri != null) {
							targetFileUri = Uri.parse(targetFileAsFileUri);
							if (targetFileUri != null) {
								targetFile = new File(targetFileUri.getPath());
							} else {
								targetFile = null;
							}
						} else {
							targetFile = null;
						}
					} else {
						targetFile = null;
					}
				} else {
					targetFile = null;
				}

				if (targetFile != null) {
					try {
						// openFd needs the asset to be stored uncompressed; otherwise it throws an
						// IOException and the method returns null.
						copyAssetToFile(getResources().getAssets().openFd(file), targetFile);

						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetFileUri);
						// The scan broadcast adds the new file to the media index, which
						// getMediaStoreUri later queries.
						sendBroadcast(mediaScanIntent);
					} catch (IOException ex) {
						ex.printStackTrace();
						return null;
					}
				}

				return targetFileUri;
			}
		}

		return null;
	}

	/**
	 * Copies in 8 KB chunks through buffered streams. A failure is logged and rethrown, and both
	 * streams are closed in the finally block.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFile, File targetFile) throws IOException
	{
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(assetFile.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(targetFile));

			while (true)
			{
				int bytesRead = in.read(buffer);
				if (bytesRead == -1)
					break;

				out.write(buffer, 0, bytesRead);

			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private static String uniqueFileUri(String targetDir, String fileName, String extension) {
		String filenameWithExtension = fileName + extension;
		File dest = new File(targetDir, filenameWithExtension);

		int i = 0;
		while (dest.exists()) {
			i++;
			filenameWithExtension = fileName
					+ i
					+ extension;
			dest = new File(targetDir, filenameWithExtension);
		}

		// Build the unique file URI
		String fileRef = "file://" + targetDir + File.separator
				+ filenameWithExtension;

		return fileRef;
	}

	/**
	 * Finds the media-store row whose DATA column equals the file's absolute path and returns its
	 * content URI with the row id appended. With no row, it inserts one for a file that exists, or
	 * returns null if the file is gone. The cursor is closed on both paths.
	 */
	private static Uri getMediaStoreUri(Context context, File file) {
		String filePath = file.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			return Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			if (file.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}

		}
	}

	/**
	 * Writes directly only on devices below API 9 that do not prefer the chooser; every other case
	 * goes through the "set as" chooser.
	 */
	private void onSetAsWallpaperClick(int index) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                    && !WallpaperSupport.prefersSetAsChooser()) {
				onSetAsOldWallpaperClick(index);
			} else {
				onSetAsPictureClick(index);
			}
		}
	}

	/**
	 * Copies the photo into public storage, looks up its media-store URI, and offers every app
	 * that accepts an ATTACH_DATA image. If none does, it shows the wallpaper fallback when there
	 * is one, else falls back to writing the wallpaper directly.
	 */
	private void onSetAsPictureClick(int index) {
		if (wallpaperEnabled) {
			String photoFile = getPhotoAssetPath(index);
			if (photoFile != "") {
				Uri uri = copyAssetToPictures(index, wallpaperEnabled);
				if (uri == null) {
					return;
				}

				Uri wallpaperUri = getMediaStoreUri(this, new File(uri.getPath()));
				if (wallpaperUri != null) {
					final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(wallpaperUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// The read and write grants let the chosen app open the media-store URI.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					// NEW_TASK lets the chooser run in its own task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					Analytics.logEventWithLabel("Photo", "Set picture as", photoFile);
					Analytics.logEvent("Photo", "Set picture as");

					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException ex) {
						if (WallpaperSupport.hasWallpaperFallback()) {
							WallpaperSupport.showWallpaperFallback(this);
						} else {
							try {
								onSetAsOldWallpaperClick(index);
							} catch (NullPointerException npe) {
								// Ignored, the wallpaper is simply not set
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Streams the asset straight into the system wallpaper.
	 */
	private void onSetAsOldWallpaperClick(int index) {
		if (wallpaperEnabled) {
			String photoFile = getPhotoAssetPath(index);
			if (photoFile != "") {
				try {
					// Set before the write, so the change broadcast finds it true and the success
					// toast is shown.
					wallpaperSetPending = true;
					InputStream inputStream = getResources().getAssets().open(photoFile);
					try {
						WallpaperManager.getInstance(this).setStream(inputStream);
					} finally {
						inputStream.close();
					}
					getActivityTitleForAnalytics();
					Analytics.logEventWithLabel("Photo", "Set as wallpaper", photoFile);
					Analytics.logEvent("Photo", "Set as wallpaper");
				} catch (IOException ex) {
					wallpaperSetPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * With the storage permission already granted, it acts on the current page at once. Otherwise
	 * it requests the permission, after a rationale dialog when the system asks for one, and the
	 * result arrives in onRequestPermissionsResult.
	 */
	private void saveWithStoragePermission() {
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showMessageDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Any button other than the positive one closes the dialog without
							// requesting the permission.
							if (whichButton == DialogInterface.BUTTON_POSITIVE) {
								ActivityCompat.requestPermissions(Gallery32794.this,
										new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
										permissionRequestCode);
							}
						}
					});
			} else {
				ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
			}
		} else {
			onSetAsWallpaperClick(pager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// Acts on the page that is current when the result arrives, which may differ
					// from the page current at request time.
					onSetAsWallpaperClick(pager.getCurrentItem());
				}
				return;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The same listener serves both buttons, so the listener must check which button was pressed.
	 */
	private void showMessageDialog(String message, DialogInterface.OnClickListener listener) {
		android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
		alertBuilder.setMessage(message);
		alertBuilder.setPositiveButton(android.R.string.ok, listener);
		alertBuilder.setNegativeButton(android.R.string.cancel, listener);
		alertBuilder.create().show();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Balances the registration in onCreate.
		unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}


	/**
	 * fragmentRefs maps a position to a weak reference to its live page, so the map does not keep
	 * a destroyed page in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The three arrays are parallel: the same position picks file, title and caption, and
			// the page starts with the current captionsVisible value.
			Fragment fragment = null;
			Resources res = getResources();
			if (res != null) {
				String[] files = res.getStringArray(R.array.Gallery32794_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery32794_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery32794_photo_captions);


				if ((files != null) && (titles != null) && (captions != null)) {
				    String photoFile = "Gallery32794/gallery_8/" + files[position];
					fragment = PhotoViewerFragment.newInstance(photoFile, titles[position], captions[position], captionsVisible, photoSettings);
				}
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// The page count is the length of the file array, read again on each call.
			return getResources().getStringArray(R.array.Gallery32794_photo_files).length;
		}


		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the page it already holds or builds one. Any older reference
			// for this position is cleared before the new one is stored.
			Object fragment = super.instantiateItem(container, position);
			if (fragment != null) {
				PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)fragment;
				if (fragmentRefs.get(position) != null)
					fragmentRefs.get(position).clear();
				fragmentRefs.put(position, new WeakReference<Fragment>(photoViewerFragment));
			}
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The entry stays in the map, but its reference now returns null, which the caption
			// loop treats as no page.
			if (fragmentRefs.get(position) != null)
				fragmentRefs.get(position).clear();
		}
	}

	/**
	 * Shows the success toast for a wallpaper change that arrives while a direct set is pending,
	 * then clears the flag so later changes stay silent.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}
}
