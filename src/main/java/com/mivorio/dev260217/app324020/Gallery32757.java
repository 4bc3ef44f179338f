/*
 * Shows a swipeable gallery of bundled photo assets, one PhotoViewerFragment per entry of the
 * Gallery32757_photo_files array, with caption toggling and optional share and set-as-wallpaper
 * actions. PhotoPagerAdapter builds pages from three parallel string arrays and keeps weak
 * references to live fragments by position, which the caption toggle and setFragmentCaptions use
 * to push the shared captionsShown flag into each page. Sharing copies an asset into app-private
 * storage and hands it out through a file provider, gated by shareEnabled. Setting a wallpaper
 * first passes through a storage permission check. It then either streams the asset to
 * WallpaperManager or exports it to the public Pictures folder, registers it in MediaStore and
 * opens a chooser. The wallpaperPending flag links the direct path to WallpaperChangeReceiver,
 * which is registered in onCreate and unregistered in onDestroy.
 */
package com.mivorio.dev260217.app324020;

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
import android.provider.BaseColumns;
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

public class Gallery32757 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static and shared by all instances of this activity; isParentReachable is its only user
     * here.
     */
    private static ParentNavigationHelper parentActivityChecker = new ParentNavigationHelper();

    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    int currentIndex = -1;
    /**
     * Read by the rationale dialog's click listener as the request code, so
     * ensureStoragePermission assigns it before any dialog can be shown.
     */
    private int permissionRequestCode;

    /**
     * When true, onCreate moves to the page given by the "index_position" intent extra; as
     * initialized it is false, so that jump is skipped.
     */
    private boolean openAtIndex = false;

    /**
     * These two flags gate the wallpaper and share paths: context menu entries, the options menu
     * items, and the bodies of setAsWallpaper, setAsPicture, buildShareIntent and
     * createShareChooser all check them before acting.
     */
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;
    /**
     * Decides whether the captions options item is kept, and is the starting caption state when
     * there is no saved state.
     */
    private boolean captionsDefault = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Raised just before a direct WallpaperManager.setStream call and lowered on failure or when
     * the change broadcast arrives, so the success toast appears only for wallpaper changes
     * started by this activity.
     */
    private boolean wallpaperPending = false;

    /**
     * Caption visibility shared by every page; it is saved and restored under the "CaptionState"
     * key and passed to each new fragment in getItem.
     */
    private boolean captionsShown = captionsDefault;
    /**
     * Assigned in onCreate before the adapter exists, because getItem passes it into every
     * fragment it creates.
     */
    private ViewerSettings viewerSettings = null;

    /**
     * Receives ACTION_WALLPAPER_CHANGED; it shows the success toast only while wallpaperPending is
     * set, then clears the flag so later wallpaper changes made elsewhere stay silent.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

                wallpaperPending = false;
            }
        }
    }


    /**
     * Builds one PhotoViewerFragment per photo file and records each instantiated fragment by
     * position in fragmentCache as a weak reference, so the activity can reach live pages without
     * keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        // Keeps track of instantiated fragments by position
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Resources resources = getResources();
            if (resources != null) {
                // The three arrays are parallel and indexed by the same position; getCount uses
                // only photo_files, so titles and captions need at least as many entries or
                // indexing throws.
                String[] photos = resources.getStringArray(R.array.Gallery32757_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery32757_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery32757_photo_captions);

                if (photos != null && photoTitles != null && photoCaptions != null) {
                    // Initialize the fragment based on the photo file resource
                    fragment = PhotoViewerFragment.newInstance("Gallery32757" + '/' + "gallery_4" + '/' + photos[position], photoTitles[position], photoCaptions[position], captionsShown, viewerSettings);
                }
            }
            // Null is returned when resources or any of the arrays is unavailable.
            return fragment;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // The superclass returns the fragment already held for this position if there is one,
            // otherwise it creates one through getItem; either way the cache entry below is
            // pointed at the result.
            final Object obj = super.instantiateItem(container, position);

            if (obj != null) {
                // The cast holds because getItem only ever produces PhotoViewerFragment instances.
                final PhotoViewerFragment fragment = (PhotoViewerFragment) obj;

                WeakReference<Fragment> fragmentWeak = fragmentCache.get(position);
                if (fragmentWeak != null) {
                    // The old weak reference for this slot is cleared and replaced by one to the
                    // current fragment.
                    fragmentWeak.clear();
                }

                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }

            return obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The map entry stays but its reference is cleared, so lookups for this position yield
            // null until the page is instantiated again; the caption loop in onOptionsItemSelected
            // checks for that null.
            WeakReference<Fragment> fragmentWeak = fragmentCache.get(position);
            if (fragmentWeak != null) {
                fragmentWeak.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count is the length of the photo files array, re-read from resources on
            // each call.
            return getResources().getStringArray(R.array.Gallery32757_photo_files).length;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        // make sure both current and next fragments use the correct (current) value
        setFragmentCaptions(position, captionsShown, false);
        // For the last page position + 1 is out of range, and setFragmentCaptions ignores it.
        setFragmentCaptions(position + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Resets the pager's touchState each time a page becomes selected.
        viewPager.touchState = null;
        setFragmentCaptions(position, captionsShown, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery32757_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        int detailResId = super.getDetailOverridesResId();
        // Maps each unpinned detail style to its pinned counterpart, for example
        // DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage; any other style
        // id passes through unchanged.
        if (detailResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailResId;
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
        return parentActivityChecker.isParentReachable(this, "material");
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
        // Get the position of the fragment our menu item was clicked in
        int currentIndex = viewPager.getCurrentItem();
        if (currentIndex != -1) {
            // Items are told apart by group id, since onCreateContextMenu adds every entry with
            // item id 0 in its own group.
            switch (item.getGroupId()) {
            case CONTEXT_MENU_WALLPAPER_ID:
                if (wallpaperEnabled) {
                    ensureStoragePermission();
                }
                break;
            case CONTEXT_MENU_OPEN_ID:
                // The open group is consumed without any action.
                break;
            // Share photo option selected
            case CONTEXT_MENU_SHARE_ID:
                if (shareEnabled) {
                    Intent shareIntent = createShareChooser(currentIndex);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                // Unknown groups fall through to the superclass.
                return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery32757_activity_title);

        // hide or show captions based on saved instance state or configuration default
        captionsShown = savedInstanceState != null? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;

        // Fetched before the adapter is created because getItem hands these settings to each new
        // fragment.
        viewerSettings = ViewerSettings.getInstance(this);

        // Register a BroadcastReceiver to receive notification after the new wallpaper is set
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

        // Initialize a pager adapter with the fragment manager
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // The cast requires the view with id pager in the current layout to be a PhotoViewPager.
        viewPager = (PhotoViewPager) findViewById(R.id.pager);

        // set page margin between photos
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        // The 16 dp gap is converted to pixels for the current screen density, e.g. 32 px at
        // density 2.0.
        viewPager.setPageMargin(margin);

        viewPager.setAdapter(pagerAdapter);
        // This activity receives page change events so the scrolled and selected pages keep the
        // current captionsShown value.
        viewPager.setOnPageChangeListener(this);

        if (openAtIndex) {
            int index = -1;

            // read the start position from the intent extras
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                index = bundle.getInt("index_position", -1);
            }

            // A missing extra leaves index at -1 and the pager unchanged; passing false jumps to
            // the page without the scroll animation.
            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }

        LinearLayout layout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        // Fills the content ad container; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, layout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu,  view,  contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

        // Entries are added only for enabled features, each in its own group so
        // onContextItemSelected can dispatch by group id.
        if (wallpaperEnabled) {
            contextMenu.add(CONTEXT_MENU_WALLPAPER_ID, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            contextMenu.add(CONTEXT_MENU_SHARE_ID, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // remove unavailable items
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share action is added in code rather than from the menu resource, shown in the
            // toolbar with a share icon.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);

            // set menu icon resource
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

        LinearLayout layout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.captions:
            // Toggles the shared flag first so both the current page and the cached pages below
            // receive the new value.
            captionsShown = !captionsShown;
            int currentFragmentIndex = viewPager.getCurrentItem();

            // make sure currently displayed fragment shows/hides caption with animation
            setFragmentCaptions(currentFragmentIndex, captionsShown, true);

            // update captions for existing fragments but without animation
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                // Only fragments still reachable through the weak cache are updated; pages created
                // later pick up captionsShown in getItem.
                Fragment cachedFragment = null;
                WeakReference<Fragment> fragmentWeak = pagerAdapter.fragmentCache.get(i);
                if (fragmentWeak != null) {
                    cachedFragment = fragmentWeak.get();
                }
                final PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                // The current page is skipped because setFragmentCaptions already updated it with
                // animation.
                if (i != currentFragmentIndex && fragment != null) {
                    fragment.setCaptionsVisible(captionsShown, false);
                }
            }
            return true;
        case R.id.set_as_wallpaper:
            // Goes through the permission check first; setAsWallpaper itself does nothing unless
            // wallpaperEnabled is true.
            ensureStoragePermission();
            return true;
        case R.id.share:
            // Shares whatever page is showing; a null chooser means the copy failed or sharing is
            // disabled, and nothing is started.
            Intent shareIntent = createShareChooser(viewPager.getCurrentItem());
            if (shareIntent != null) {
                startActivity(shareIntent);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case PERMISSION_REQUEST_STORAGE_FOR_WALLPAPER:
            // Only the first result is checked since a single permission is requested; a denial
            // needs no handling.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                setAsWallpaper(viewPager.getCurrentItem());
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // restore activity state and layout
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // restore captions state
        if (savedInstanceState != null) {
            // Same key and default as in onCreate, so restoring after onCreate yields the same
            // value.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }

        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // save activity state
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

        // saves captions state
        if (savedInstanceState != null) {
            // Written under the key read back by onCreate and onRestoreInstanceState.
            savedInstanceState.putBoolean("CaptionState", captionsShown);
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
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    // Returns the uri exported to the system photo album, or null when the copy fails
    private Uri exportPhotoToPictures(int index, boolean useWallpaperName) {
        Uri exported = null;

        // The asset path is empty when the index is out of range.
        String photoFileAssetPath = getPhotoAssetPath(index);

        if (photoFileAssetPath != "") {
            Uri uri = Uri.parse(photoFileAssetPath);

            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                String fileExt = fileName.substring(fileName.lastIndexOf("."));
                // With useWallpaperName the base name becomes "wallpaper" and the asset's
                // extension is kept, so asset a.png exports as wallpaper.png, or wallpaper1.png if
                // that exists.
                if (useWallpaperName) {
                    // Build output file name for the image wallpaper file
                    if (fileName != null && !"".equals(fileName)) {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    }
                } else {
                    // Get output file name from the asset uri
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }

                File localFile = null;
                File picturesDir;
                // On API level 8 and above the public Pictures directory comes from the platform;
                // older versions build the same path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "U.S. Classic Stamps");
                } else {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "U.S. Classic Stamps");
                }
                // Create the folder;
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }

                String localFileStr = picturesDir.getAbsolutePath();
                if (localFileStr != null) {
                    localFileStr = buildUniqueFileUri(localFileStr, fileName, fileExt);
                }
                if (localFileStr != null) {
                    exported = Uri.parse(localFileStr);
                    if (exported != null) {
                        localFile = new File(exported.getPath());
                    }
                }

                // The copy is attempted only when a target file was resolved; the media scanner
                // broadcast after it lets the new image show up in photo albums.
                if (localFile != null) {
                    try {
                        // Get an asset file descriptor for the photo
                        AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(photoFileAssetPath);

                        // Copy the asset out to the file
                        copyAssetToFile(assetFileDescriptor, localFile);

                        // Broadcast intent to prompt media scanner to parse the exported image
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exported));
                    } catch (IOException e) {
                        // null is returned when the copy fails, since the file may be missing
                        // or partial.
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }

        return exported;
    }

    /**
     * Copies the asset into app-private storage under a name made of the current time in
     * milliseconds plus the asset's extension, e.g. <millis>.jpg, so each call writes a new file,
     * then wraps it in an ACTION_SEND intent carrying a content URI.
     */
    private Intent buildShareIntent(int index) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            // Share a copy of the photo asset
            String photoFileAssetPath = getPhotoAssetPath(index);
            if (photoFileAssetPath != "") {
                String ext = photoFileAssetPath.substring(photoFileAssetPath.lastIndexOf("."));

                String filename = System.currentTimeMillis() + ext;
                File imagefile = new File(this.getFilesDir(), filename);
                try {
                    InputStream is = getAssets().open(photoFileAssetPath);
                    try {
                        // Copies in 1024-byte chunks until read reports no more data.
                        byte[] buffer = new byte[1024];

                        FileOutputStream fos = new FileOutputStream(imagefile);
                        try {
                            int length;
                            while ((length = is.read(buffer, 0, 1024)) > 0) {
                                fos.write(buffer, 0, length);
                            }
                        } finally {
                            // Nested finally blocks close the output and the asset stream even
                            // when a copy step throws.
                            fos.close();
                        }
                    } finally {
                        is.close();
                    }

                    // The authority is the package name plus ".provider"; the read-grant flag lets
                    // the receiving app open the content URI.
                    Uri photoUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", imagefile);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                    return shareIntent;
                } catch (Exception e) {
                    // Any failure in copying or URI creation yields null, which callers treat as
                    // nothing to share.
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using; null when sharing is
     * disabled or the intent could not be built.
     */
    private Intent createShareChooser(int index) {
        if (shareEnabled) {
            Intent chooser = null;
            Intent shareIntent = buildShareIntent(index);
            if (shareIntent != null) {
                chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }

            return chooser;
        }

        return null;
    }

    private static String buildUniqueFileUri(String directory, String fileName, String fileExt) {

        int i = 0;
        String name = fileName + fileExt;
        File file = new File(directory, name);
        while(file.exists()){
            name = fileName + (++i) + fileExt;
            file = new File(directory, name);
        }

        return "file://" + directory + File.separator + name;
    }

    // Copies the content of the asset to the given file
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File outFile) throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            // Streams in 8 KB blocks until read returns -1; errors are logged and rethrown so
            // exportPhotoToPictures can return null.
            final int BUFFER_SIZE = 8192;
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            inStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(outFile));
            while ((length = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }
        }
        catch(IOException e){
            e.printStackTrace();
            throw e;
        } finally{
            // Each stream is closed only if it was opened; a close failure is logged and rethrown.
            if (inStream != null) {
                try {
                    inStream.close();
                }
                catch(IOException e){
                    e.printStackTrace();
                    throw e;
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                }
                catch(IOException e){
                    e.printStackTrace();
                    throw e;
                }
            }
        }
    }

    /**
     * Three routes: if the permission is already granted the wallpaper is set at once; if the
     * platform asks for a rationale a dialog explains it first; otherwise the system request is
     * made directly, and onRequestPermissionsResult continues on grant.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = PERMISSION_REQUEST_STORAGE_FOR_WALLPAPER;

        // Checking permission status
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both dialog buttons share this listener; only the positive one
                                // leads to a request.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Requesting permission from the user
                                    ActivityCompat.requestPermissions(Gallery32757.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            Gallery32757.this.permissionRequestCode);
                                }
                            }
                        });
            } else {
                // Requesting storage permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE_FOR_WALLPAPER);
            }
        } else {
            // Storage permission already granted
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    // helper method to show or hide caption of a fragment given its position in the view pager
    private void setFragmentCaptions(int index, boolean showFlag, boolean animateFlag) {
        // Out-of-range indices are ignored. instantiateItem returns the existing fragment or
        // creates one, and through the override also refreshes fragmentCache.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(showFlag, animateFlag);
            }
        }
    }

    /**
     * Uses one listener for OK and Cancel; the listener tells them apart by the button id.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Returns "Gallery32757/gallery_4/" plus the file name, e.g. index 0 with photos[0] "a.jpg"
     * gives "Gallery32757/gallery_4/a.jpg", and "" for an out-of-range index; the prefix matches
     * the one used in getItem.
     */
    private String getPhotoAssetPath(int index) {
            // Get image file name by index position from resource array
            String[] photos = getResources().getStringArray(R.array.Gallery32757_photo_files);
            if (index >= 0 && index < photos.length) {
                if (photos[index] != "") {
                    return ("Gallery32757/gallery_4/" + photos[index]);
                }
            }

        return "";
    }

    // Sets the wallpaper directly on Android versions before Gingerbread, otherwise opens a set as dialog
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            // WallpaperSupport.prefersSetAsChooser also sends older versions to the chooser route.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersSetAsChooser()) {
                setAsPicture(index);
            } else {
                String photoFileAssetPath = getPhotoAssetPath(index);

                if (photoFileAssetPath != "") {
                    try {
                        // Flag the pending action for the post action notification
                        wallpaperPending = true;

                        // wallpaperPending is raised before setStream so the
                        // ACTION_WALLPAPER_CHANGED broadcast finds it set and shows the success
                        // toast.
                        InputStream instr = getResources().getAssets().open(photoFileAssetPath);

                        WallpaperManager manager =  WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(instr);
                        } finally {
                            // Closes the asset stream whether or not setStream throws.
                            instr.close();
                        }

                        getActivityTitleForAnalytics();
                        Analytics.logEventWithLabel("Photo", "Set as wallpaper", photoFileAssetPath);
                        Analytics.logEvent("Photo", "Set as wallpaper");

                    } catch (IOException e) {
                        // Lowering the flag on failure stops a later unrelated wallpaper change
                        // from showing the success toast.
                        wallpaperPending = false;

                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    // Opens a set as dialog with a system photo album image uri
    private void setAsPicture(int index) {
        // Exports the asset to the photo album, resolves a MediaStore content URI for it and
        // offers it through an ACTION_ATTACH_DATA chooser; when no activity can handle it, a
        // WallpaperSupport fallback or a direct WallpaperManager call is used.
        if (wallpaperEnabled) {
            String photoFileAssetPath = getPhotoAssetPath(index);

            if (photoFileAssetPath != "") {
                // Get exported photo in the system photo album
                Uri imageUri = exportPhotoToPictures(index, wallpaperEnabled);
                // A failed export ends the action without a message.
                if (imageUri == null) {
                    return;
                }

                // Find or insert the image uri into the MediaStore
                Uri mediaUri = findOrInsertMediaUri(this, new File(imageUri.getPath()));

                // A null media URI, when the file is neither indexed nor present or the insert
                // fails, also ends the action.
                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    // The extra repeats the MIME type for receivers that read it from extras
                    // rather than from the intent type.
                    intent.putExtra("mimeType", "image/*");

                    //  Make sure the selected application can edit the image data
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started as a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    Analytics.logEventWithLabel("Photo", "Set picture as", photoFileAssetPath);
                    Analytics.logEvent("Photo", "Set picture as");

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // Used only when no activity can handle the chooser.
                        if (WallpaperSupport.hasWallpaperFallback()) {
                            WallpaperSupport.showWallpaperFallback(this);
                        } else {
                            // Fall back to setting the wallpaper directly
                            try {
                                if (photoFileAssetPath != "") {
                                    try {
                                        // Same direct path as in setAsWallpaper: the flag goes up
                                        // before setStream and comes down on failure.
                                        wallpaperPending = true;

                                        InputStream instr = getResources().getAssets().open(photoFileAssetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(instr);
                                        } finally {
                                            instr.close();
                                        }

                                        getActivityTitleForAnalytics();
                                        Analytics.logEventWithLabel("Photo", "Set as wallpaper", photoFileAssetPath);
                                        Analytics.logEvent("Photo", "Set as wallpaper");
                                    } catch (IOException e2) {
                                        wallpaperPending = false;

                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e2) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
    }

    // To get the system photo album image uri
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {

        // Find the uri via external image content provider
        String imageFilePath = imageFile.getAbsolutePath();
        ContentResolver cr = context.getContentResolver();
        // Looks for an existing MediaStore row whose DATA column equals the file's absolute path.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { BaseColumns._ID },
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[] { imageFilePath }, null);

        Uri imageUri = null;
        int id = -1;

        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            // A row with id 42 gives EXTERNAL_CONTENT_URI with "42" appended.
            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }

        // Only when no row matched and the file exists is a new row inserted with just its path.
        if (id == -1 && imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, imageFilePath);
            imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        // Null when the file is neither indexed nor present, or when the insert returns null.
        return imageUri;
    }

    // context menu groups and permission request code
    private final static int CONTEXT_MENU_WALLPAPER_ID = 1;

    private final static int CONTEXT_MENU_OPEN_ID = 2;

    private final static int CONTEXT_MENU_SHARE_ID = 3;

    /**
     * Shares the value 2 with CONTEXT_MENU_OPEN_ID without conflict, since one is a permission
     * request code and the other a menu group id.
     */
    private final static int PERMISSION_REQUEST_STORAGE_FOR_WALLPAPER = 2;
}
