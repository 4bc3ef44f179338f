/*
 * Shows bundled asset photos in a swipeable pager, building one PhotoViewerFragment per page from
 * three parallel string arrays of file names, titles and captions. A caption toggle lives in
 * captionsEnabled, is saved across recreation under "CaptionState", and is pushed to fragments as
 * pages scroll, are selected or are created. Wallpaper and share actions from the options or
 * context menu are gated by the canSetWallpaper and canShare flags. Wallpaper actions pass through
 * a storage-permission check, then either stream the asset straight into WallpaperManager or copy
 * it to public Pictures storage, register it with MediaStore and offer an ATTACH_DATA chooser.
 * Sharing copies the asset into app-private files and hands it out through a FileProvider content
 * URI. A receiver registered in onCreate and unregistered in onDestroy shows a success toast when
 * a wallpaper change arrives while wallpaperPending is set.
 */
package com.mivorio.dev260217.app324020;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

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

public class Gallery32854 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;

    int pendingIndex = -1;

    /**
     * When true, onCreate opens the pager at the "index_position" intent extra instead of the
     * first page.
     */
    private boolean useIndexExtra = false;

    /**
     * Gates both the wallpaper menu entries and the wallpaper methods themselves, so every
     * wallpaper path is a no-op while it is false.
     */
    private boolean canSetWallpaper = false;
    /**
     * Gates the share menu entries, the share handlers and createShareChooser/createShareIntent,
     * which return null while it is false.
     */
    private boolean canShare = false;
    private boolean captionsDefault = true;

    private final WallpaperReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Set to true just before a direct WallpaperManager.setStream call and cleared on IOException
     * or by the receiver, so the success toast follows a change this activity asked for.
     */
    private boolean wallpaperPending = false;

    /**
     * Only a starting value; onCreate and onRestoreInstanceState overwrite it from saved state
     * when there is any.
     */
    private boolean captionsEnabled = captionsDefault;

    /**
     * Obtained in onCreate and handed to every fragment built in getItem, so pages must not be
     * created before onCreate has run.
     */
    private ViewerSettings photoLoader = null;

    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static ParentNavigationHelper sParentChecker = new ParentNavigationHelper();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery32854_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps each unpinned detail style to its pinned counterpart and passes any other style
        // through unchanged, e.g. DetailOverrides_UnpinnedNoImage becomes
        // DetailOverrides_PinnedNoImage.
        int resId = super.getDetailOverridesResId();
        if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if(resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        return sParentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = pager.getCurrentItem();
        if(position != -1) {
            // Group ids match those given in onCreateContextMenu: 1 is wallpaper and 3 is share;
            // group 2 is consumed without any action.
            switch(item.getGroupId()) {
            case 1:
                if(canSetWallpaper) {
                    // Does not set the wallpaper itself; the permission check calls setAsWallpaper
                    // now or after the user grants access.
                    checkStoragePermission();
                }
                return true;
            case 2:
                return true;
            case 3:
                if(canShare) {
                    Intent intent = createShareChooser(position);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                return true;
            default:
                break;
            }
        }
        // Any other group id, or a position of -1, falls through to the superclass.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery32854_activity_title);

        // A saved value wins over the default; if the bundle lacks the key, captions start
        // visible.
        captionsEnabled = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true ): captionsDefault;

        photoLoader = ViewerSettings.getInstance(this);

        // Detect changes to wallpaper
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Must stay paired with unregisterReceiver in onDestroy, or the receiver outlives the
        // activity.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives 32
        // px.
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin((int)pixels);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // An index of -1, whether from a missing bundle or a missing key, leaves the pager on its
        // first page; passing false jumps without a scroll animation.
        if(useIndexExtra) {
            int index = -1;
            Bundle args = getIntent().getExtras();
            if (args != null) {
                index = args.getInt("index_position", -1);
            }
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }
        // The same ad call runs again in onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(canSetWallpaper) {
            // Uses group id 1, which onContextItemSelected maps to the wallpaper action.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if(canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if(menu != null) {
            // Items are removed after inflation, so the menu XML has to declare both captions and
            // set_as_wallpaper.
            if(!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if(!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if(canShare) {
            // Added in code with the R.id.share id so onOptionsItemSelected handles it like an
            // inflated item; it is always shown in the app bar with a share icon.
            MenuItem item = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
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
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case R.id.set_as_wallpaper:
            checkStoragePermission();
            return true;
        case R.id.captions:
            // The current page animates its caption change, and the other live pages switch
            // without animation.
            captionsEnabled = !captionsEnabled;
            int currentPosition = pager.getCurrentItem();
            setFragmentCaptionVisible(currentPosition, captionsEnabled, true);
            for(int i = 0; i < pagerAdapter.getCount(); ++i) {
                Fragment fragment = null;
                // Weak references yield null for destroyed or collected fragments, which are
                // skipped; pages built later read captionsEnabled in getItem instead.
                WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                if(ref != null) {
                    fragment = ref.get();
                }
                PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
                if(i != currentPosition && photoFragment != null) {
                    photoFragment.setCaptionsVisible(captionsEnabled, false);
                }
            }
            return true;
        case R.id.share:
            Intent shareChooser = createShareChooser(pager.getCurrentItem());
            if (shareChooser != null) {
                startActivity(shareChooser);
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset) {
        // While dragging, both the page being left and the page coming in get the current caption
        // state; position + 1 can equal getCount(), which the range check in
        // setFragmentCaptionVisible ignores.
        setFragmentCaptionVisible(position, captionsEnabled, false);
        setFragmentCaptionVisible(position + 1, captionsEnabled, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.touchState = null;
        // Reapplies the caption state so a newly settled page matches the toggle.
        setFragmentCaptionVisible(position, captionsEnabled, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
        case REQUEST_FILE_SAVE_PERMISSION_CODE:
            {
                // An empty grantResults array, as from a cancelled request, counts as a denial; on
                // a grant the wallpaper is taken from whatever page is current when the result
                // arrives.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int position = pager.getCurrentItem();
                    setAsWallpaper(position);
                }
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // Runs after onCreate and reads the same key with the same default, so both restore
            // paths agree.
            captionsEnabled  = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            // Written under the key read back by onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsEnabled);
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

    private void checkStoragePermission() {
        // Stored in a field so the rationale dialog's positive button can send the same request
        // code later.
        permissionRequestCode = REQUEST_FILE_SAVE_PERMISSION_CODE;
        if(ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the user denied access before, an explanation dialog comes first, and only its
            // positive button goes on to request the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
			switch(which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            // No action needed
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Gallery32854.this, new String[]{WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            break;
                        default:
                            break;
			}

                    }
                    });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_FILE_SAVE_PERMISSION_CODE);
            }
        } else {
            // Permission already held: the wallpaper is set for the current page at once, with no
            // dialog.
            int position = pager.getCurrentItem();
            setAsWallpaper(position);
        }
    }

    private void setFragmentCaptionVisible(int position, boolean isVisible, boolean isAnimated) {
        // The range check turns out-of-range positions such as -1 or getCount() into no-ops.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // FragmentStatePagerAdapter.instantiateItem returns the attached fragment for that
            // position if there is one and otherwise builds one through getItem; the override also
            // refreshes fragmentRefs.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(isVisible, isAnimated);
            }
        }
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener) {
        // Both buttons share one listener, which tells them apart by the which argument.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .create()
                .show();
    }
    
    private void setAsWallpaper(int position) {
        if(canSetWallpaper)
        {
            // The direct setStream path runs only below Gingerbread when WallpaperSupport does not
            // prefer a chooser; every other case goes through setPictureAs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersSetAsChooser()) {
                String filePath = getPhotoAssetPath(position);
                if (filePath != "") {
                    try {
                        wallpaperPending = true;
                        // The stream is closed in finally even if setStream fails; an IOException
                        // from open or setStream clears wallpaperPending and shows a failure
                        // toast.
                        InputStream inputStream = getResources().getAssets().open(filePath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                        Analytics.logEventWithLabel("Photo", "Set as wallpaper", filePath);
                        Analytics.logEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else {
                setPictureAs(position);
            }
        }
    }

    private String getPhotoAssetPath(int index) {
        String galleryName = "Gallery32854";

        // Indexes the same resource array that drives getCount, so page positions and asset paths
        // line up.
        String photos[] = getResources().getStringArray(R.array.Gallery32854_photo_files);
        String fileName = "";
        if(index >= 0 && index < photos.length) {
            if(photos[index] != "") {
                // Builds an asset-relative path such as "Gallery32854/gallery_10/" followed by the
                // array entry; an out-of-range index leaves fileName as the empty string.
                fileName = galleryName + "/gallery_10/" + photos[index];
            }
        }
        return fileName;
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by pager position; weak values keep the map from holding fragments alive after the
         * adapter lets them go.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing the reference makes the caption loop in onOptionsItemSelected skip
            // destroyed pages.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if(ref != null) {
                ref.clear();
            }
        }

        @Override
        public int getCount() {
            // Reads the resource array on each call; getItem indexes titles and captions by the
            // same position, so those two arrays need at least this many entries.
            int count = getResources().getStringArray(R.array.Gallery32854_photo_files).length;
            return count;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            Resources res = getResources();
            if(res != null) {
                String fileNames[] = res.getStringArray(R.array.Gallery32854_photo_files);
                String titles[] = res.getStringArray(R.array.Gallery32854_photo_titles);
                String captions[] = res.getStringArray(R.array.Gallery32854_photo_captions);
                if(fileNames != null && titles != null && captions != null) {
                    // The path prefix repeats the one in getPhotoAssetPath, so the two must change
                    // together.
                    String fileName = "Gallery32854/gallery_10/" + fileNames[i];
                    // Passes the current captionsEnabled, so pages created after a toggle start in
                    // the right state.
                    fragment = PhotoViewerFragment.newInstance(fileName, titles[i], captions[i], captionsEnabled, photoLoader);
                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if(item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                // Any older reference for this position is cleared and replaced, so the map holds
                // the latest instance for each page.
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if(ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    private int permissionRequestCode;


    private static final int REQUEST_FILE_SAVE_PERMISSION_CODE = 2; // Used when asking for permission to save a file

    final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Toasts only while a change requested here is pending, then clears the flag so later
            // wallpaper broadcasts stay silent.
            if(wallpaperPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
    }

    private Intent createShareChooser(int position) {
        Intent chooser = null;
        if(canShare) {
            Intent intent = createShareIntent(position);
            if (intent != null) {
                // Wraps the send intent in a system chooser titled with share_using; a null intent
                // means no chooser, and callers then start nothing.
                chooser = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return chooser;
    }

    private Intent createShareIntent(int position) {
        if(canShare) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String filePath = getPhotoAssetPath(position);
            if (filePath != "") {
                // Keeps the extension from the last dot onward, e.g.
                // "Gallery32854/gallery_10/photo.jpg" gives ".jpg".
                String extension = filePath.substring(filePath.lastIndexOf("."));
                // Naming the copy after the current time in milliseconds gives each share its own
                // file in getFilesDir().
                String fileName = System.currentTimeMillis() + extension;
                File shareFile = new File(getFilesDir(), fileName);
                try {
                    InputStream is = getAssets().open(filePath);
                    try {
                        byte[] buffer = new byte[1024];
                        int count;
                        FileOutputStream fos = new FileOutputStream(shareFile);
                        try {
                            // Copies in 1 KB chunks; read returns -1 at end of stream, which ends
                            // the loop.
                            while ((count = is.read(buffer, 0, 1024)) > 0) {
                                fos.write(buffer, 0, count);
                            }
                        } finally {
                            fos.close();
                        }
                    } finally {
                        is.close();
                    }

                    Context context = getApplicationContext();
                    // The authority is the package name plus ".provider" and must match a
                    // FileProvider declared for the app, or getUriForFile fails and the catch
                    // returns null.
                    final Uri uri = FileProviderWrapper.getUriForFile(context, getPackageName() + ".provider", shareFile);
                    // Lets the receiving app open the content URI without holding a storage
                    // permission.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    return intent;
                } catch (Exception e) {
                    // Any failure while copying or building the URI yields null, and callers then
                    // skip the share.
                    return null;
                }
            }
        }
        return null;
    }

    private Uri saveAssetToPictures(int position, boolean useWallpaperName) {
        Uri savedUri = null;

        String imagePath = getPhotoAssetPath(position);
        if (imagePath != "") {
            // copy file here
            Uri file = Uri.parse(imagePath);
            if(file != null) {
                // Takes the last path segment of the asset path, e.g. "photo.png".
                String name = file.getLastPathSegment();
                String fileExtension = name.substring(name.lastIndexOf("."));

                String baseFileName = name;

                // With useWallpaperName the base becomes "wallpaper" and the extension is kept, so
                // "photo.png" is saved as "wallpaper.png" or a numbered variant.
                if(useWallpaperName) {
                    if (name != null && !"".equals(name)) {
                        fileExtension = name.substring(name.lastIndexOf("."));
                        baseFileName = "wallpaper";
                    } else {
                        baseFileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else if (name == null || "".equals(name)) {
                    baseFileName = "image";
                    fileExtension = ".jpg";
                }

                File fileDir;
                // Froyo and later use the platform's public Pictures directory; older releases
                // build the same location by hand under external storage.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES ) + File.separator + "U.S. Classic Stamps";
                    fileDir = new File(dirPath);
                } else {
                    String storagePath = Environment.getExternalStorageDirectory() + "";
                    String dirPath = storagePath + File.separator + "Pictures" + File.separator + "U.S. Classic Stamps";
                    fileDir = new File(dirPath);
                }
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                String dirPath = fileDir.getAbsolutePath();
                String fileUrl = null;
                if (dirPath != null) {
                    fileUrl = uniqueFileName(dirPath, baseFileName, fileExtension);
                }
                Uri newFile = null;
                if (fileUrl != null) {
                    newFile = Uri.parse(fileUrl);
                }
                File targetFile = null;
                if (newFile != null) {
                    targetFile = new File(newFile.getPath());
                    savedUri = newFile;
                }
                if (targetFile != null) {
                    try {
                        // AssetManager.openFd needs the asset stored uncompressed in the APK;
                        // otherwise it throws an IOException and the method returns null.
                        copyAssetToFile(getResources().getAssets().openFd(imagePath), targetFile);
                        // Asks the media scanner to index the new file so gallery apps can see it.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFile);
                        sendBroadcast(scanIntent);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        return null;
                    }
                }
            }
        }
        return savedUri;
    }

    /**
     * Copies an asset descriptor's bytes to a file through 8 KB buffered streams; both streams are
     * closed in finally, and failures are logged and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            byte[] buf = new byte[8192];
            int i = 0;
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(target));
            while ((i = in.read(buf)) != -1) {
                out.write(buf, 0, i);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException el)
            {
                el.printStackTrace();
                throw el;
            }
        }
    }

    private static String uniqueFileName(String fileDir, String baseName, String fileExtension) {
        String fileName = baseName + fileExtension;
        File file = new File(fileDir, fileName);

        int suffix = 0;
        while(file.exists()) {
            ++suffix;
            fileName = baseName + suffix + fileExtension;
            file = new File(fileDir, fileName);
        }
        return "file://" + fileDir + File.separator + fileName;
    }

    /**
     * Looks up the image's MediaStore row by its DATA path and returns its content URI with the
     * _ID appended; if no row matches and the file exists, inserts a row and returns that URI,
     * otherwise returns null.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String path = file.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int imageIdCol = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int imageId = cursor.getInt(imageIdCol);
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
            // The cursor is closed on both the found and not-found paths before anything is
            // returned.
            cursor.close();
            return uri;

        }
        if (cursor != null) {
            cursor.close();
        }
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    /**
     * Saves the asset to Pictures, resolves a MediaStore URI for the copy and offers an
     * ATTACH_DATA chooser so another app can use it, for example as wallpaper.
     */
    private void setPictureAs(int position) {
        if(canSetWallpaper)
        {
            String filePath = getPhotoAssetPath(position);
            if (filePath != "") {
                // Passes canSetWallpaper as useWallpaperName; inside this guard it is true, so the
                // copy is named "wallpaper" plus any number and the extension.
                Uri file = saveAssetToPictures(position, canSetWallpaper);
                if (file == null) {
                    return;
                }
                File imageFile = new File(file.getPath());
                Uri imageUri = findOrInsertMediaUri(this, imageFile);

                if (imageUri != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started with FLAG_ACTIVITY_NEW_TASK, so the chosen app runs
                    // in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    Analytics.logEventWithLabel("Photo", "Set picture as", filePath);
                    Analytics.logEvent("Photo", "Set picture as");

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        // No app handles ATTACH_DATA: fall back to the wallpaper picker or set the wallpaper directly
                        if (WallpaperSupport.hasWallpaperFallback()) {
                            // When WallpaperSupport offers a fallback picker it is used, and the
                            // direct setStream path below is skipped.
                            WallpaperSupport.showWallpaperFallback(this);
                            return;
                        }
                        try {
                            if (filePath != "") {
                                try {
                                    // Repeats the direct setStream path from setAsWallpaper,
                                    // including the pending flag that the receiver's success toast
                                    // depends on.
                                    wallpaperPending = true;
                                    InputStream inputStream = getResources().getAssets().open(filePath);
                                    WallpaperManager manager = WallpaperManager.getInstance(this);
                                    try {
                                        manager.setStream(inputStream);
                                    } finally {
                                        inputStream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                    Analytics.logEventWithLabel("Photo", "Set as wallpaper", filePath);
                                    Analytics.logEvent("Photo", "Set as wallpaper");
                                } catch (IOException ex2) {
                                    wallpaperPending = false;
                                    Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        } catch (NullPointerException e) {
                            // Ignored
                        }
                    }
                }
            }
        }
    }

}
