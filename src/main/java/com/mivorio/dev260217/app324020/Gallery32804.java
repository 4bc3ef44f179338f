/*
 * Shows a swipeable gallery of photos bundled as assets, with one PhotoViewerFragment per page.
 * The file, title and caption string arrays are read in parallel, so one index selects a photo's
 * path, title and caption. Caption visibility lives in captionsVisible, survives recreation under
 * the "CaptionState" bundle key, and is pushed into fragments on scroll, on page selection and
 * when the menu toggle is used. Setting a wallpaper first checks write-storage permission. It then
 * either streams the asset straight to WallpaperManager, or copies it into public Pictures
 * storage, registers it with the media store and offers an ACTION_ATTACH_DATA chooser.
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

public class Gallery32804 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }
    
    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        // Detail screens always use the pinned variant of the current style
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        // Any other style id, pinned variants included, is returned unchanged.
        return detailOverridesResId;
    }

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int currentPosition = -1;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra
     * instead of page 0.
     */
    private boolean openAtIndex = false;
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;

    /**
     * Caption state used when nothing was saved; when false, onCreateOptionsMenu also removes the
     * captions toggle from the menu.
     */
    private boolean captionsDefault = true;
    private boolean captionsVisible = captionsDefault;

    /**
     * Obtained in onCreate and passed to each fragment the adapter creates in getItem.
     */
    private ViewerSettings viewerSettings = null;
    
    @Override
    protected void setContentView() {
		setContentView(R.layout.photo_main);
    }


    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on failure or once the
     * change broadcast arrives, so a wallpaper-changed broadcast received while it is false shows
     * no toast.
     */
    private boolean wallpaperPending = false;
    
    /**
     * Shows the success toast for a pending direct wallpaper change and clears the flag, so a
     * later broadcast does not repeat the toast.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context,
                    R.string.wallpaper_set_successfully,
                    Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    
    /**
     * Static, so one helper is shared by every instance of this activity; isParentReachable
     * delegates to it.
     */
    private static MivorioActivity.ParentNavigationHelper parentChecker = new MivorioActivity.ParentNavigationHelper();
    
    @Override
    protected boolean isParentReachable() {
        return Gallery32804.parentChecker.isParentReachable(this, "material");
    }
    
	@Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery32804_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
	/**
	 * Uses the same key and default as onCreate; a missing key restores captions as visible.
	 */
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
		    outState.putBoolean("CaptionState", captionsVisible);
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        setToolbarTitle(R.string.Gallery32804_activity_title);

        // Saved state wins over captionsDefault. This must run before the adapter is built,
        // because getItem reads captionsVisible when it creates each fragment.
        captionsVisible = savedInstanceBundle != null ? savedInstanceBundle.getBoolean("CaptionState", true) : captionsDefault;
        viewerSettings = ViewerSettings.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // whole activity lifetime and not only while it is in the foreground.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts a 16 dp gap between pages to pixels for this screen, for example 32 px at a
        // density of 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (openAtIndex) {
            Bundle bundle = this.getIntent().getExtras();
            // -1 means no bundle or no extra, and leaves the pager on its first page.
            int startPosition = bundle != null ? bundle.getInt("index_position", -1) : -1;
    
            if (startPosition != -1) {
                // false jumps straight to the page without the swipe animation.
                pager.setCurrentItem(startPosition, false);
            }
        }

        // The same content ad placement is requested again in onDelayedAdLoad.
        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adContainer,
                AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adContainer,
                AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onBackPressed() {
      super.onBackPressed();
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
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
    
    @Override
    public final void onPageScrolled(int position, float positionOffset) {
        // While scrolling, the page at position and the one to its right can both be on screen, so
        // both get the current caption state without animation. On the last page position + 1
        // equals getCount() and is skipped.
        setFragmentCaptions(position, captionsVisible, false);
        setFragmentCaptions(position + 1, captionsVisible, false);
    }
    
    @Override
    public final void onPageSelected(int newPos) {
        pager.touchState = null;
        // Brings the settled page in line with captionsVisible without animation.
        setFragmentCaptions(newPos, captionsVisible, false);
    }

    
    /**
     * FragmentStatePagerAdapter keeps only nearby pages' fragments alive and saves the state of
     * the others, so a position may have no live fragment; fragmentRefs records which fragments
     * currently exist.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The page count comes from the files array alone, so the titles and captions arrays
            // need at least as many entries or getItem fails with ArrayIndexOutOfBoundsException.
            return getResources().getStringArray(R.array.Gallery32804_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources res = getResources();
            String[] files;
            String[] titles;
            String[] captions;
            if (res != null 
                    && (files = res.getStringArray(R.array.Gallery32804_photo_files)) != null
                    && (titles = res.getStringArray(R.array.Gallery32804_photo_titles)) != null
                    && (captions = res.getStringArray(R.array.Gallery32804_photo_captions)) != null)
            {
                // Builds an asset-relative path, so the files entry "a.jpg" becomes
                // "Gallery32804/gallery_9/a.jpg", which is later opened through the AssetManager.
                String path = "Gallery32804/gallery_9/" + files[position];
                String title = titles[position];
                String caption = captions[position];
                
                // The caption state at creation time goes into the new fragment; later toggles
                // reach it through setCaptionsVisible.
                return PhotoViewerFragment.newInstance(path, title, caption, captionsVisible, viewerSettings);
            }
            return null;
        }

        // Weak references to the instantiated fragments, keyed by position.
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment it already holds for this position, or calls
            // getItem to create one.
            Object obj = super.instantiateItem(container, position);
            
            if (obj != null) {
                // The cast relies on getItem creating only PhotoViewerFragment instances.
                PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
                // Save a weak reference to the fragment so that we can later get it if necessary
                WeakReference<Fragment> weakFrag = fragmentRefs.get(position);
                if (weakFrag != null) {
                    // The old reference is cleared before it is replaced, so any code still
                    // holding it gets null instead of a replaced fragment.
                    weakFrag.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            
            return obj;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The map entry is kept but its reference is cleared, so the caption loop in
            // onOptionsItemSelected reads null for destroyed pages and skips them.
            WeakReference<Fragment> weakFrag = fragmentRefs.get(position);
            if (weakFrag != null) {
                weakFrag.clear();
            }
        }

    }
    
    /**
     * Ignores positions outside 0 to getCount()-1, which covers position + 1 on the last page. For
     * a valid position, instantiateItem returns the live fragment or has getItem create one, and
     * the caption state is then applied to it.
     */
    private void setFragmentCaptions(int position, boolean showCaptions, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(showCaptions, animate);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // The group id chooses the action in onContextItemSelected (1 for wallpaper, 3 for share);
        // every item id is 0.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Share acts on the page showing at the moment the item is chosen.
        int position = pager.getCurrentItem();

        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch  (item.getGroupId()) {
        case 1:
            if (wallpaperEnabled) {
                requestSavePermission();
            }
            return true;
        case 2:
            return true;
        case 3:
            if (shareEnabled) {
                Intent shareIntent = createShareChooser(position);
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
            }
            return true;
        }  // no default
        return super.onContextItemSelected(item);
    }

    /**
     * Items from the menu resource are removed according to the flags: the captions toggle stays
     * only when captionsDefault is true and set-as-wallpaper only when wallpaperEnabled is true.
     * Share is added in code so it can always show as a toolbar action with its own icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
                    // Add 'Share' option as a separate item
            final MenuItem shareItem = menu.add(0, R.id.share, Menu.NONE, R.string.options_menu_share);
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
        case R.id.captions:
            // The visible page animates its change; every other page switches instantly in the
            // loop below.
            captionsVisible = !captionsVisible;
            int position = pager.getCurrentItem();
            setFragmentCaptions(position, captionsVisible, true);
            // Visits every position, but only fragments still reachable through fragmentRefs are
            // updated; a page with no live fragment picks up the new state when getItem creates
            // it.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment found = null;
                WeakReference<Fragment> weakFrag = pagerAdapter.fragmentRefs.get(i);
                if (weakFrag != null) {
                    found = weakFrag.get();
                }
                PhotoViewerFragment fragment = (PhotoViewerFragment)found;
                // The current page is skipped because it was already updated with animation above.
                if (i != position && fragment != null) {
                    fragment.setCaptionsVisible(captionsVisible, false);
                }
            }
            return true;
        case R.id.set_as_wallpaper:
            requestSavePermission();
            return true;
        case R.id.share:
            Intent shareIntent = createShareChooser(pager.getCurrentItem());
            if (shareIntent != null) {
                startActivity(shareIntent);
            }
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
        
    /**
     * Holds 2, the same code that onRequestPermissionsResult matches and that the direct request
     * below passes as a literal.
     */
    private int permissionRequestCode;
    
    private void requestSavePermission() {
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissionRequestCode = 2;

        // With the permission already granted the wallpaper is set at once; otherwise the flow
        // continues in onRequestPermissionsResult after the user answers.
        if (ContextCompat.checkSelfPermission(this, permission) 
                    == PackageManager.PERMISSION_GRANTED)
        {
            setAsWallpaper(pager.getCurrentItem());
        } else {
            // The rationale dialog requests the permission only when OK is pressed; Cancel ends
            // the flow without a request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showMessageDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery32804.this, new String[] {permission}, permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[] {permission}, 2);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, 
            String[] permissions, int[] grantResults) 
    {
        switch (requestCode) {
        case 2:
            // An empty grantResults array means the request was interrupted; a denial does
            // nothing.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(pager.getCurrentItem());
            }
            break;
            
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showMessageDialog(String message, DialogInterface.OnClickListener listener) {
        // One listener serves both buttons, so it has to check which button was pressed.
        new android.support.v7.app.AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, listener)
        .setNegativeButton(android.R.string.cancel, listener)
        .create()
        .show();
    }

    /**
     * Looks up the image row whose DATA column equals the file's absolute path and returns its
     * content URI; for example, _ID 42 yields EXTERNAL_CONTENT_URI/42. With no row, an existing
     * file gets a new row holding only DATA, and a missing file gives null.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String path = file.getAbsolutePath();
        final Cursor cursor 
            = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[] {path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            final int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            final int id = cursor.getInt(idIndex);
            // The cursor is closed on the match path and on the no-match path below.
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }
    
    /**
     * Copies the asset into the app's private files directory under a name made of the current
     * time in milliseconds plus the original extension, exposes it through FileProviderWrapper
     * with the authority packageName + ".provider", and grants read access to the receiving app.
     * Any exception during the copy or URI lookup returns null, which makes callers skip
     * startActivity.
     */
    private Intent createShareIntent(int position) {
        if (!shareEnabled) {
            return null;
        }
        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        final String filePath = getPhotoPath(position);
        if (filePath != "") {
            final File directory = this.getFilesDir();
            // The asset path must contain a dot; otherwise lastIndexOf returns -1 and substring
            // throws StringIndexOutOfBoundsException.
            final String extension = filePath.substring(filePath.lastIndexOf("."));
            final String fileName = System.currentTimeMillis() + extension;
            final File file = new File(directory, fileName);
            
            try {
                final InputStream in = getAssets().open(filePath);
                try {
                    final byte[] bytes = new byte[1024];
                    int count = 0;
                    final FileOutputStream out = new FileOutputStream(file);
                    try {
                        // Copies in 1 KB chunks until read reports no more bytes.
                        while ((count = in.read(bytes, 0, bytes.length)) > 0) {
                            out.write(bytes, 0, count);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                
                Uri photoUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, photoUri);
                    
            } catch (Exception e) {
            	return null;
            }
            
            return shareIntent;
            
        }
        return null;
    }

    /**
     * Returns null when sharing is off or the copy failed, so callers start no activity.
     */
    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent intent = createShareIntent(position);
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
            return null;
        }
        return null;
    }

    /**
     * Copies through buffered streams in 8 KB chunks until read returns -1, printing and
     * rethrowing any IOException. The descriptor comes from AssetManager.openFd, which only works
     * for assets stored uncompressed in the package.
     */
    private static final void copyStream(AssetFileDescriptor afd, File toFile) throws IOException {
        InputStream from = null;
        OutputStream to = null;
        try {
            byte[] buffer = new byte[8192];
            from = new BufferedInputStream(afd.createInputStream());
            to = new BufferedOutputStream(new FileOutputStream(toFile));
            int count;
            while ((count = from.read(buffer)) != -1) {
                to.write(buffer, 0, count);
            }
        } catch (IOException e) {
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
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Uri copyAssetToPictures(int position, boolean isWallpaper) {
        final String filePath = getPhotoPath(position);
        String fileName = "image";
        String extension = ".jpg";
        File file = null;
        if (filePath != "") {
            Uri assetUri = Uri.parse(filePath);
            if (assetUri != null) {
                fileName = assetUri.getLastPathSegment(); 
                // Keeps the text from the last dot, so "b.jpg" gives ".jpg".
                extension = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }
                    // A wallpaper copy keeps the extension but takes a fixed base name, so "c.png"
                    // is saved as wallpaper.png, or wallpaper1.png if that file already exists.
                    fileName = "wallpaper";
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }
                
                // Use different APIs depending on SDK level
                final File directory;
                // FROYO is API level 8, which added getExternalStoragePublicDirectory; on older
                // releases the Pictures path is built from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "U.S. Classic Stamps");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                        + File.separator + "U.S. Classic Stamps");
                }
                if (! directory.exists()) {
                    // If the folder cannot be created, opening the output file in copyStream fails
                    // and this method returns null.
                    directory.mkdirs();
                }
                
                String photoUri = directory.getAbsolutePath();
                if (photoUri != null) {
                    photoUri = uniqueFileUri(photoUri, fileName, extension);
                }
                
                Uri uri = (photoUri != null) ? Uri.parse(photoUri) : null;
                if (uri != null) {
                    file = new File(uri.getPath());
                }
                if (file != null) 
                {
                    try {
                        copyStream(getResources().getAssets().openFd(filePath), file);
                        // The scan broadcast adds the new file to the media store, where
                        // setPictureAs looks it up.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return uri;
            }
        }
        return null;
    }

    /**
     * Returns an empty string for a position outside the files array; callers test for it and then
     * do nothing.
     */
    private String getPhotoPath(int position) {
        final String[] filesList = 
            getResources().getStringArray(R.array.Gallery32804_photo_files);
        final String filePath;
        if (position >= 0 && position < filesList.length
                && filesList[position] != "") {
            filePath = "Gallery32804/gallery_9/" + filesList[position];
        } else {
            filePath = "";
        }
        return filePath;
    }

	/**
	 * On Gingerbread and later, or when WallpaperSupport prefers it, the chooser in setPictureAs
	 * is used. Otherwise the asset is streamed straight to WallpaperManager, and the success toast
	 * comes from WallpaperReceiver.
	 */
	private void setAsWallpaper(int position) {
		if (!wallpaperEnabled) {
			return;
		}
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersSetAsChooser()) {
            setPictureAs(position);
        } else {
    		final String filePath = getPhotoPath(position);
    		if (filePath != "") {
    	        try {
    	            // Set before setStream so the change broadcast caused by this call finds the
    	            // flag set.
    	            wallpaperPending = true;
    	            InputStream is = getResources().getAssets().open(filePath);
    	            try {
    	                WallpaperManager.getInstance(this).setStream(is);
    	            } finally {
    	                is.close();
    	            }
    	            getActivityTitleForAnalytics();
    				Analytics.logEventWithLabel("Photo", "Set as wallpaper", filePath);
    				Analytics.logEvent("Photo", "Set as wallpaper");
    	        } catch (IOException e) {
    	            wallpaperPending = false;
    		        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    	        }
    		}
        }
	}

    /**
     * Copies the asset to public storage, resolves a MediaStore content URI for the copy, and
     * launches an ACTION_ATTACH_DATA chooser so the user picks the app that applies it. Because
     * wallpaperEnabled is passed as isWallpaper, the copy made here is named "wallpaper".
     */
    private void setPictureAs(int position) {
        if (!wallpaperEnabled) {
            return;
        }
		final String filePath = getPhotoPath(position);
		if (filePath != "") {
    		Uri resUri = copyAssetToPictures(position, wallpaperEnabled);
    		if (resUri == null) {
    			return;
    		}
    	
            File mediaFile = new File(resUri.getPath());
            
            Uri uri = findOrInsertMediaUri(this, mediaFile);
            
            if (uri != null) {
                Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                setAsIntent.setDataAndType(uri, "image/*");
                setAsIntent.putExtra("mimeType", "image/*");
                setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                // NEW_TASK starts the chooser in its own task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                
                getActivityTitleForAnalytics();
				Analytics.logEventWithLabel("Photo", "Set picture as", filePath);
				Analytics.logEvent("Photo", "Set picture as");
                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException ex) {
    				// With no activity to handle the chooser, a WallpaperSupport fallback is shown
    				// if one exists; otherwise the asset is streamed straight to WallpaperManager
    				// as in setAsWallpaper.
    				if (WallpaperSupport.hasWallpaperFallback()) {
    					WallpaperSupport.showWallpaperFallback(this);
    				} else {
    					try {
    						if (filePath == "") {
    							return;
    						}
    			            wallpaperPending = true;
    			            InputStream is = getResources().getAssets().open(filePath);
    			            try {
    			                WallpaperManager.getInstance(this).setStream(is);
    			            } finally {
    			                is.close();
    			            }
    			            getActivityTitleForAnalytics();
    						Analytics.logEventWithLabel("Photo", "Set as wallpaper", filePath);
    						Analytics.logEvent("Photo", "Set as wallpaper");
    			        } catch (IOException ex2) {
    			            wallpaperPending = false;
    				        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    			        } catch (NullPointerException ex2) {
    			        }
    				}
                }
            }
		}
	}

    private static String uniqueFileUri(String path, String name, String extension) {
        String fileName = name + extension;
        File dest = new File(path, fileName);
        int count = 0;
        
        while (dest.exists()) {
            fileName = name + String.valueOf(++count) + extension;
            dest = new File(path, fileName);
        }
        return "file://" + path + File.separator + fileName;
    }
}
