/*
 * Shows a swipeable gallery of photos stored as app assets, with optional caption toggling,
 * sharing and setting a photo as wallpaper. Asset paths come from a string-array resource, and the
 * inner pager adapter builds one viewer fragment per entry from three parallel arrays of files,
 * titles and captions. Menu and context-menu actions route through permission handling, then to
 * asset copying and intents that hand the image to other apps. The caption state is kept in one
 * flag that is saved across recreation and pushed to live fragments through weak references. A
 * wallpaper-change receiver is registered in onCreate and unregistered in onDestroy.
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

public class Gallery32909 extends MivorioActivity implements ViewPager.OnPageChangeListener {
	
	int selectedIndex = -1;

    /**
     * These codes are used both for runtime permission requests and, in the context menu, as menu
     * group ids that pick the action.
     */
    private static final int PERMISSION_REQUEST_WALLPAPER = 1;
    private static final int PERMISSION_REQUEST_PICTURES = 2;
    private static final int PERMISSION_REQUEST_PICTURES_ATTACH = 3;

    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Read by the rationale dialog's listener when it finally requests the permission, so it must
     * be set before that dialog is shown.
     */
    private int permissionRequestCode;

    private boolean useIndexExtra = false;
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;
    private boolean captionsEnabled = true;
    /**
     * Shared by all instances because it is static; it answers whether the parent screen can be
     * reached.
     */
    private static MivorioActivity.ParentNavigationHelper parentChecker = new MivorioActivity.ParentNavigationHelper();

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Set just before a wallpaper is written so that the next wallpaper-changed broadcast shows a
     * success toast; cleared after that toast or on failure.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsEnabled but is set again in onCreate from saved state or from
     * captionsEnabled.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Stays null until onCreate loads it, which happens before the adapter is attached, so
     * fragments built by getItem receive the loaded settings.
     */
    private ViewerSettings fragmentOptions = null;

    /**
     * Builds the asset path by prefixing the folder to the array entry at position, e.g. entry
     * "a.jpg" becomes "Gallery32909/gallery_14/a.jpg". A position outside the array returns an
     * empty string, which callers treat as "no photo".
     */
    private String getPhotoPath(int position) {
        Resources resources = getResources();
		
		
		
        String[] files = resources.getStringArray(R.array.Gallery32909_photo_files);
		
		
		
		
		
		
		
		
		
		
		
        String path = "";
        if (position >= 0 && position < files.length) {
            if (files[position] != "") {
                path = "Gallery32909/gallery_14/" + files[position];
            } else {
                return "";
            }
        }
        return path;
    }

    /**
     * On Gingerbread and later, or when WallpaperSupport prefers it, the work goes to the "set
     * picture as" chooser. Otherwise the asset is streamed straight into WallpaperManager, and
     * success is reported later by the broadcast receiver, not here.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersSetAsChooser()) {
                setPictureAs(position);

            } else {
                String path = getPhotoPath(position);

                if (path != "") {
                    try {
                        // Raised before writing so that the broadcast, which may arrive once
                        // setStream finishes, finds the flag set.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
						getActivityTitleForAnalytics();
                        Analytics.logEventWithLabel("Photo", "Set as wallpaper", path);
                        Analytics.logEvent("Photo", "Set as wallpaper");
                    } catch (IOException ex) {
                        // Cleared on failure so that an unrelated later wallpaper change does not
                        // show a success message.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Turns the system's wallpaper-changed broadcast into a success toast, but only while a
     * wallpaper set started here is pending.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        private WallpaperChangedReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Copies the asset into the app's internal files directory and exposes it through a
     * FileProvider content URI with a read grant, because raw asset paths cannot be handed to
     * other apps. Returns null when sharing is off, the position has no photo, or any step of the
     * copy or URI lookup throws.
     */
    private Intent createShareIntent(int position) {
        if (shareEnabled) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/*");
            String path = getPhotoPath(position);
            if (path != "") {
                String extension = path.substring(path.lastIndexOf("."));
                // The name is the current time in milliseconds plus the asset's extension, so
                // "a.png" becomes a run of digits followed by ".png", making separate shares
                // unlikely to collide.
                String fileName = System.currentTimeMillis() + extension;
                File outputFile = new File(getFilesDir(), fileName);

                try {
                    OutputStream outputStream = null;
                    InputStream inputStream = null;
                    byte[] buffer = new byte[1024];

                    inputStream = getAssets().open(path);
                    try {
                        outputStream = new FileOutputStream(outputFile);
                        try {
                            int len;
                            // Copies in 1024-byte chunks until read returns zero or less; both
                            // streams are closed in nested finally blocks even when the copy
                            // fails.
                            while ((len = inputStream.read(buffer, 0, 1024)) > 0) {
                                outputStream.write(buffer, 0, len);
                            }
                        } finally {
                            outputStream.close();
                        }
                    } finally {
                        inputStream.close();
                    }

                    // The authority is the package name plus ".provider"; it has to match a
                    // provider declared for this package, or this call throws and the method
                    // returns null.
                    Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", outputFile);

                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    i.putExtra(Intent.EXTRA_STREAM, contentUri);
                    return i;
                } catch (Exception e) {
                    // No share intent when the photo can't be copied
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a system chooser with a localised title; yields null whenever
     * createShareIntent does.
     */
    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent i = createShareIntent(position);
            if (i != null) {
                return Intent.createChooser(i, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Copies the photo into the public Pictures folder, finds or creates its MediaStore row, and
     * offers it through an ATTACH_DATA chooser so the user can pick a wallpaper or other target
     * app. If no activity can handle the chooser, it either shows WallpaperSupport's fallback or
     * writes the wallpaper directly, as setAsWallpaper does on older systems.
     */
    private void setPictureAs(int position) {
        if (wallpaperEnabled) {
            String path = getPhotoPath(position);
            if (path != "") {
                Uri copiedUri = copyToPictures(position, wallpaperEnabled);
                if (copiedUri == null) {
                    return;
                }
                // The copy is returned as a file URI, so its path is turned back into a File for
                // the MediaStore lookup; receiving apps get the content URI instead.
                Uri mediaStoreUri = getMediaUri(this, new File(copiedUri.getPath()));
                if (mediaStoreUri != null) {
                    Intent setAs = new Intent("android.intent.action.ATTACH_DATA");
                    setAs.setDataAndType(mediaStoreUri, "image/*");
                    setAs.putExtra("mimeType", "image/*");
                    setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chosen app start in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
                    Analytics.logEventWithLabel("Photo", "Set picture as", path);
                    Analytics.logEvent("Photo", "Set picture as");
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperSupport.hasWallpaperFallback()) {
                            WallpaperSupport.showWallpaperFallback(this);
                        } else {
                            // No activity handles the chooser, so set the wallpaper directly
                            try {
                                if (path != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream stream = getResources().getAssets().open(path);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                        Analytics.logEventWithLabel("Photo", "Set as wallpaper", path);
                                        Analytics.logEvent("Photo", "Set as wallpaper");
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e1) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the asset into a subfolder of the public Pictures directory and returns a file URI of
     * the new copy, or null if there is no photo or the copy fails. When setAsWallpaper is true
     * the copy is named "wallpaper" with the asset's extension, otherwise it keeps the asset's own
     * file name; uniqueFileName adds a number to avoid overwriting.
     */
    private Uri copyToPictures(int position, boolean setAsWallpaper) {
        String path = getPhotoPath(position);
        File outputFile = null;
        if (path != "") {
            Uri assetUri = Uri.parse(path);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // All gallery images seem to have an extension so both these
                // should actually be correct...
                String extension = fileName.substring(fileName.lastIndexOf("."));
                String defaultFileName = "image";
                String defaultExtension = ".jpg";
                if (setAsWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        extension = defaultExtension;
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    }
                    // Either way we'll need to use a new default name so set at the same time...
                    fileName = defaultFileName = "wallpaper";
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = defaultFileName;
                        extension = defaultExtension;
                    }
                }

                File picturePath;
                // Froyo and later provide the standard public Pictures directory; older systems
                // build the same location by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "U.S. Classic Stamps");
                } else {
                    picturePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "U.S. Classic Stamps");
                }
                if (!picturePath.exists()) {
                    // Creates any missing parent folders so the FileOutputStream in
                    // copyAssetToFile can open the target.
                    picturePath.mkdirs();
                }
                String newUri = picturePath.getAbsolutePath();
                if (newUri != null) {
                    newUri = uniqueFileName(newUri, fileName, extension);
                }
                Uri imageUri = null;
                if (newUri != null) {
                    imageUri = Uri.parse(newUri);
                    if (imageUri != null) {
                        outputFile = new File(imageUri.getPath());
                    }
                }
                if (outputFile != null) {
                    try {
                        // openFd reads the asset through a file descriptor, which works only for
                        // assets stored uncompressed in the package; otherwise an IOException
                        // leads to a null return.
                        copyAssetToFile(getResources().getAssets().openFd(path), outputFile);
                        // Asks the media scanner to index the new file so the gallery apps and the
                        // MediaStore lookup in getMediaUri can see it.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", imageUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return imageUri;
            }
        }
        return null;
    }

    /**
     * Copies the whole asset to saveFile through buffered streams in 8 KB chunks until end of
     * stream, closing input then output. Errors are printed and rethrown so the caller can abandon
     * the copy.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFile, File saveFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(assetFile.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(saveFile));

            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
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
     * Looks up the image's MediaStore row by its absolute file path; if found, the row id is
     * appended to the external images URI, e.g. id 42 gives that URI ending in "/42". If no row
     * exists but the file does, a row is inserted with that path and its URI returned. Returns
     * null when neither applies.
     */
    private static Uri getMediaUri(Context context, File saveFile) {
        Uri imageUri = null;
        String filePath = saveFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                        MediaStore.Images.Media._ID },
            MediaStore.Images.Media.DATA + "=? ",
                new String[] {
                        filePath }, null);
        if (cursor != null && cursor.moveToFirst())  {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (saveFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed after both branches so it is released whether or not a row was
        // found.
        if (cursor != null) cursor.close();
        return imageUri;
    }

    /**
     * Tries baseName plus extension, then appends 1, 2 and so on until no file of that name
     * exists, e.g. with "wallpaper.jpg" and "wallpaper1.jpg" present it returns the file URI
     * ending in "wallpaper2.jpg".
     */
    private static String uniqueFileName(String parentFolder, String baseName, String extension) {
        String fileName = baseName + extension;
        File newFile = new File(parentFolder, fileName);
        int duplicateCount = 0;
        while (newFile.exists()) {
            duplicateCount += 1;
            fileName = baseName + duplicateCount + extension;
            newFile = new File(parentFolder, fileName);
        }
        return "file://" + parentFolder + File.separator + fileName;
    }

    /**
     * Write access to external storage is needed before copyToPictures can save the photo. If
     * already granted the wallpaper is set at once for the current page; otherwise the request
     * goes out, with a rationale dialog first when the system asks for one, and the grant is
     * handled in onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = PERMISSION_REQUEST_PICTURES;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != 
                    PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // The listener serves more than one dialog button, and only the positive
                        // button requests the permission.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }

                        ActivityCompat.requestPermissions(Gallery32909.this,
                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                permissionRequestCode);
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        PERMISSION_REQUEST_PICTURES);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
		
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset) {
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    /**
     * instantiateItem hands back the adapter's existing fragment for that position or creates one,
     * so the caption state is applied even to pages not yet shown; positions outside the adapter's
     * range are ignored.
     */
    private void updateFragment(int position, boolean captionsVisible, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment photoFragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.viewPager, position);
			if (photoFragment != null) {
				photoFragment.setCaptionsVisible(captionsVisible, animate);
			}
        }
    }

    @Override
    public final void onPageSelected(int position) {
		// Resets the pager's touch tracking when a new page becomes current.
		viewPager.touchState = null;
        updateFragment(position, captionsVisible, false);
    }

    /**
     * Supplies one viewer fragment per photo entry and keeps weak references to live fragments by
     * position so that the caption toggle can reach them without keeping destroyed pages in
     * memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public final Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources != null) {
                // The files, titles and captions arrays are read at the same index, so the titles
                // and captions arrays must be at least as long as the files array, which sets the
                // page count.
                String[] allFiles = resources.getStringArray(R.array.Gallery32909_photo_files);
				String[] allTitles = resources.getStringArray(R.array.Gallery32909_photo_titles);
				String[] allCaptions = resources.getStringArray(R.array.Gallery32909_photo_captions);
				if (allFiles != null && allTitles != null && allCaptions != null) {
					String path = "Gallery32909/gallery_14/" + allFiles[position];
					String title = allTitles[position];
					String caption = allCaptions[position];
					return PhotoViewerFragment.newInstance(path, title, caption, captionsVisible, fragmentOptions);
				}
            }
            return null;
			
		}

        /**
         * Weak references let fragments be collected after the adapter drops them; destroyItem
         * clears the reference but leaves the key, so a lookup can return a cleared reference.
         */
        Map<Integer, WeakReference<Fragment>> fragmentsByPosition = new HashMap<>();

        public final int getCount() {
            // Re-reads the resource array on each call, so the page count is always the length of
            // the files array.
            return getResources().getStringArray(R.array.Gallery32909_photo_files).length;
        }

        public final Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> fragmentRef = fragmentsByPosition.get(position);
                if (fragmentRef != null) {
                    // Clears any older reference at this position before replacing it.
                    fragmentRef.clear();
                }
                fragmentsByPosition.put(position, new WeakReference<>(fragment));
            }
            return obj;
        }


        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = fragmentsByPosition.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }
    }

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		
        // Items for features that are turned off are removed after inflation, and the share item
        // is added only when sharing is on, shown always as an action icon.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
        if (shareEnabled) {
			
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
			
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the shared flag, animates the change on the visible page, then updates the
                // other live fragments without animation; pages not yet built pick up the flag
                // when created.
                captionsVisible = !captionsVisible;
                int currentPosition = viewPager.getCurrentItem();
                updateFragment(currentPosition, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentsByPosition.get(i);
                    if (fragmentRef != null) {
                        fragment = fragmentRef.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    if (i != currentPosition && photoFragment != null) {
                        photoFragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                Intent i = createShareChooser(viewPager.getCurrentItem());
                if (i != null) {
                    startActivity(i);
                }
                return true;
            case R.id.set_as_wallpaper:
                // Setting a wallpaper first needs storage permission, so the action goes through
                // the permission check.
                ensureStoragePermission();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showDialog(String message, DialogInterface.OnClickListener listener) {
        // The same listener handles both OK and Cancel, which is why the listener checks which
        // button was pressed.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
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
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery32909_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Starts from the parent's style and swaps either unpinned detail style for its pinned
	 * counterpart; any other style is returned unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
			int overridesResId = super.getDetailOverridesResId();
			boolean isImageOrAcrostic = true;
			
			if( isImageOrAcrostic )
			{
				if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
					overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
				}
				else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
					overridesResId = R.style.DetailOverrides_PinnedNoImage;
				}
			}
			
			return overridesResId;
	}
		
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restores the caption state saved under "CaptionState", defaulting to shown.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery32909_activity_title);

        // A saved state wins over the default so that the caption choice survives rotation and
        // process recreation.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }
        fragmentOptions = ViewerSettings.getInstance(this);
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
		viewPager = (PhotoViewPager) findViewById(R.id.pager);
		
		// Set margin using display-independent dp
		
        viewPager.setPageMargin(
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
		
        // When enabled, opens on the page given by the "index_position" extra; -1 or a missing
        // extra leaves the first page current.
        if (useIndexExtra) {
            Bundle extras = getIntent().getExtras();
            int value = -1;
            if (extras != null) {
                value = extras.getInt("index_position", -1);
            }
            if (value != -1) {
                viewPager.setCurrentItem(value, false);
            }
        }	
		
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), /*specifyAdPlacement*/ AdConfig.AdPlacement.CONTENT);
	}
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Group ids mark the action here, and onContextItemSelected switches on them.
            menu.add(PERMISSION_REQUEST_WALLPAPER, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(PERMISSION_REQUEST_PICTURES_ATTACH, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Dispatches on the item's group id: the wallpaper group goes through the permission check,
     * the share group opens the share chooser, and anything unmatched falls through to the parent.
     */
    public boolean onContextItemSelected(MenuItem item) {
        final int position = viewPager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case PERMISSION_REQUEST_WALLPAPER:
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    return true;
                case PERMISSION_REQUEST_PICTURES_ATTACH:
                    if (shareEnabled) {
                        Intent i = createShareChooser(position);
                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    return true;
                case PERMISSION_REQUEST_PICTURES:
                    // Nothing to do
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_PICTURES:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsWallpaper(viewPager.getCurrentItem());
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
	public void onPause() {
		
		
		super.onPause();
		
	}
	
	@Override
	public void onResume() {
		
		
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Stored under the same key that onCreate and onRestoreInstanceState read back.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Loads the content-area ad again into the same layout used in onCreate.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), /*specifyAdPlacement*/ AdConfig.AdPlacement.CONTENT);
	}


}
