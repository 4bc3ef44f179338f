/*
 * Shows a swipeable pager of bundled photo assets, where each page is a PhotoViewerFragment built
 * from parallel resource arrays of file names, titles and captions, and lets the user toggle
 * captions, share the current photo or use it as wallpaper. Options-menu and context-menu choices
 * go through ensureStoragePermission and onRequestPermissionsResult into setAsWallpaper, which
 * either streams the asset to WallpaperManager or exports it to public storage and offers an
 * ATTACH_DATA chooser. Sharing copies the asset into app storage and passes on a content URI.
 * Caption visibility lives in captionsVisible, survives recreation under the "CaptionState" key
 * and is pushed to live fragments through the adapter's weak references. A WALLPAPER_CHANGED
 * receiver, registered in onCreate and unregistered in onDestroy, reports success while
 * wallpaperPending is set.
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

public class Gallery32922
        extends MivorioActivity
        implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one helper instance is shared by every instance of this activity;
     * isParentReachable delegates to it.
     */
    private static MivorioActivity.ParentNavigationHelper parentChecker = new MivorioActivity.ParentNavigationHelper();
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Set to 2 by ensureStoragePermission so the rationale dialog's callback can request with the
     * same code that onRequestPermissionsResult checks for.
     */
    private int permissionRequestCode;
    /**
     * Starts at -1, meaning no position has been recorded yet.
     */
    int lastPosition = -1;
    /**
     * Gates reading the "index_position" extra in onCreate; while it is false, the pager opens on
     * its first page.
     */
    private boolean hasStartIndex = false;
    /**
     * Gates every wallpaper path: the menus only show the wallpaper entries when it is true, and
     * setAsWallpaper and setPhotoAs return at once when it is false.
     */
    private boolean wallpaperEnabled = false;
    /**
     * Gates sharing in the same way: the share menu items, buildShareIntent and buildShareChooser
     * all check it first.
     */
    private boolean shareEnabled = false;
    /**
     * Both the initial caption state when there is no saved state and whether the captions toggle
     * stays in the options menu at all.
     */
    private boolean captionsDefault = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a wallpaper is streamed to WallpaperManager and cleared on failure or when
     * WallpaperReceiver reports the change, so the success toast only appears for wallpapers this
     * activity set.
     */
    private boolean wallpaperPending = false;
    /**
     * Current caption visibility, handed to each new fragment in getItem and flipped by the
     * captions menu item.
     */
    private boolean captionsVisible = this.captionsDefault;
    private ViewerSettings viewerSettings = null;

    private Uri exportPhotoToGallery(int position, boolean forWallpaper) {
        String assetPath = getPhotoAssetPath(position);
        File targetFile = null;
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String baseName = assetUri.getLastPathSegment();
                // The extension keeps its dot: "img.png" gives ".png".
                String extension = baseName.substring(baseName.lastIndexOf("."));
                if (forWallpaper) {
                    if (baseName != null && !"".equals(baseName)) {
                        extension = baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (baseName == null || "".equals(baseName)) {
                    baseName = "image";
                    extension = ".jpg";
                }
                File directory;
                // From FROYO on, the platform's public Pictures directory is used; older releases
                // build the same layout by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "U.S. Classic Stamps");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "U.S. Classic Stamps");
                }
                // mkdirs also creates any missing parent folders; its result is not checked, so a
                // failure shows up later when the copy fails.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String fileUrl = directory.getAbsolutePath();
                if (fileUrl != null) {
                    fileUrl = buildUniqueFileUrl(fileUrl, baseName, extension);
                }
                Uri fileUri;
                if (fileUrl != null) {
                    fileUri = Uri.parse(fileUrl);
                    if (fileUri != null) {
                        targetFile = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }
                // If the copy throws, the exception is printed and null is returned.
                if (targetFile != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), targetFile);
                        // Asks the media scanner to index the new file so that it appears in
                        // gallery apps and can later be found by getMediaStoreUri.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                    } catch (IOException exception) {
                        exception.printStackTrace();
                        return null;
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    /**
     * Finds the MediaStore content URI for a file by matching its absolute path against the
     * "_data" column. If no row matches but the file exists, it inserts a new row and returns the
     * URI of that row; otherwise it returns null. A row with _id 42 gives EXTERNAL_CONTENT_URI/42.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{path}, null);
        if ((cursor != null) && (cursor.moveToFirst())) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            // The cursor is closed on both the found and not-found paths before anything is
            // returned.
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) cursor.close();
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put("_data", path);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    // Appends an increasing counter to the base name until no such file exists.
    private static String buildUniqueFileUrl(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int counter = 0;
        for (; file.exists(); file = new File(directory, fileName)) {
            counter++;
            fileName = baseName + counter + extension;
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Either runs the wallpaper action at once when WRITE_EXTERNAL_STORAGE is already granted, or
     * starts a permission request whose result comes back to onRequestPermissionsResult with code
     * 2. When the system says a rationale is due, the request is only made if the user presses OK
     * in the dialog.
     */
    private void ensureStoragePermission() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showRationaleDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery32922.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery32922.this.permissionRequestCode);
                        }
                    }
                });
                return;
            }
            // The literal 2 matches permissionRequestCode and the code checked in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            return;
        }
        setAsWallpaper(this.pager.getCurrentItem());
    }

    /**
     * Pushes caption visibility to the fragment at a position, and ignores positions outside 0 to
     * getCount() - 1. instantiateItem returns the fragment the adapter already holds for that
     * position, or creates one, and also records it in fragmentRefs.
     */
    private void refreshFragment(int position, boolean showCaptions, boolean animate) {
        if ((position >= 0) && (position < this.pagerAdapter.getCount())) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(showCaptions, animate);
            }
        }
    }

    /**
     * Streams the descriptor's contents into the file in 8 KB chunks. Any IOException from the
     * copy or from closing the streams is printed and rethrown, so callers such as
     * exportPhotoToGallery see the failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            throw exception;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
                throw exception;
            }
        }
    }

    /**
     * Passes the same listener to both buttons, so the listener tells them apart by the `which`
     * argument.
     */
    private void showRationaleDialog(String message, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Builds an ACTION_SEND intent for the photo at a position by first copying the asset into the
     * app's private files directory. It returns null when sharing is off, there is no asset, or
     * any step throws.
     */
    private Intent buildShareIntent(int position) {
        if (this.shareEnabled) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                String extension = assetPath.substring(assetPath.lastIndexOf("."));
                // Names the copy with the current time in milliseconds plus the asset's extension,
                // e.g. 12345.png, so earlier copies are not overwritten.
                String fileName = System.currentTimeMillis() + extension;
                File file = new File(getFilesDir(), fileName);
                try {
                    InputStream input = getAssets().open(assetPath);
                    try {
                        byte[] buffer = new byte[1024];
                        FileOutputStream output = new FileOutputStream(file);
                        try {
                            while (true) {
                                int read = input.read(buffer, 0, 1024);
                                // A read of -1 means end of stream; 0 is treated as the end as
                                // well.
                                if (read <= 0) {
                                    break;
                                }
                                output.write(buffer, 0, read);
                            }
                        } finally {
                            output.close();
                        }
                    } finally {
                        input.close();
                    }
                    // Private files cannot be read by other apps directly, so the copy is exposed
                    // through a content URI under the authority "<package>.provider", and the read
                    // grant below lets the receiving app open it.
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    return intent;
                } catch (Exception exception) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled from R.string.share_using, or returns null so
     * that callers can skip startActivity.
     */
    private Intent buildShareChooser(int position) {
        if (this.shareEnabled) {
            Intent intent = buildShareIntent(position);
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a pager position to an asset path by prefixing the entry in the photo files array.
     * Position 0 with the entry "a.jpg" gives "Gallery32922/gallery_16/a.jpg"; an out-of-range
     * position gives "".
     */
    private String getPhotoAssetPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery32922_photo_files);
        if ((position >= 0) && (position < photoFiles.length) && (photoFiles[position] != "")) {
            return "Gallery32922/gallery_16/" + photoFiles[position];
        }
        return "";
    }

    /**
     * Below GINGERBREAD, unless WallpaperSupport prefers the chooser, streams the asset straight
     * to WallpaperManager. Every other case goes through setPhotoAs, which lets the user pick an
     * app.
     */
    private void setAsWallpaper(int position) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersSetAsChooser()) {
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    try {
                        // Set before setStream so that a WALLPAPER_CHANGED broadcast arriving
                        // during the call still finds it true.
                        this.wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                        Analytics.logEventWithLabel("Photo", "Set as wallpaper", assetPath);
                        Analytics.logEvent("Photo", "Set as wallpaper");
                        return;
                    } catch (IOException exception) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            }
            setPhotoAs(position);
        }
    }

    /**
     * Exports the photo to public storage, resolves its MediaStore URI and opens an ATTACH_DATA
     * chooser with it. If no activity handles the chooser, it shows the WallpaperSupport fallback
     * when one exists, and otherwise sets the wallpaper directly from the asset stream.
     */
    private void setPhotoAs(int position) {
        if (this.wallpaperEnabled) {
            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                // Passes wallpaperEnabled, which is always true at this point, so the exported
                // file takes the "wallpaper" base name.
                Uri exportedUri = exportPhotoToGallery(position, this.wallpaperEnabled);
                if (exportedUri == null) {
                    return;
                }
                Uri mediaUri = getMediaStoreUri(this, new File(exportedUri.getPath()));
                if (mediaUri != null) {
                    Intent attachIntent = new Intent("android.intent.action.ATTACH_DATA");
                    attachIntent.setDataAndType(mediaUri, "image/*");
                    attachIntent.putExtra("mimeType", "image/*");
                    attachIntent.addFlags(3);
                    Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser and the chosen app run in their own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    Analytics.logEventWithLabel("Photo", "Set picture as", assetPath);
                    Analytics.logEvent("Photo", "Set picture as");
                    try {
                        startActivity(chooser);
                        return;
                    } catch (ActivityNotFoundException notFound) {
                        if (WallpaperSupport.hasWallpaperFallback()) {
                            WallpaperSupport.showWallpaperFallback(this);
                            return;
                        }
                        // No app can take the picture; set it as wallpaper directly.
                        try {
                            if (assetPath != "") {
                                try {
                                    this.wallpaperPending = true;
                                    InputStream stream = getResources().getAssets().open(assetPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(stream);
                                    } finally {
                                        stream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                    Analytics.logEventWithLabel("Photo", "Set as wallpaper", assetPath);
                                    Analytics.logEvent("Photo", "Set as wallpaper");
                                    return;
                                } catch (IOException exception) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            return;
                        } catch (NullPointerException exception) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Scroll state changes need no handling; the interface requires this method.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset) {
        refreshFragment(position, this.captionsVisible, false);
        refreshFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        this.pager.touchState = null;
        refreshFragment(position, this.captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery32922_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps the unpinned variants of the parent's detail style to their pinned counterparts
     * (UnpinnedWithBackgroundImage to PinnedWithBackgroundImage, UnpinnedNoImage to PinnedNoImage)
     * and leaves any other style unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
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
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles items by group id, the groups being the ones onCreateContextMenu assigns: 1 is
     * wallpaper and 3 is share. Group 2 is consumed with no action, and other groups go to the
     * parent.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = this.pager.getCurrentItem();
        if (currentItem != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        Intent chooser = buildShareChooser(currentItem);
                        if (chooser != null) {
                            startActivity(chooser);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery32922_activity_title);
        // The saved "CaptionState" wins over captionsDefault, and true is used if the bundle lacks
        // the key.
        this.captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsDefault;
        this.viewerSettings = ViewerSettings.getInstance(this);
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Paired with unregisterReceiver in onDestroy; registering here keeps the receiver alive
        // for the whole life of the activity.
        registerReceiver(this.wallpaperReceiver, filter);
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = ((PhotoViewPager) findViewById(R.id.pager));
        // Converts a 16 dp gap between pages to pixels, e.g. 32 px on a screen with density 2.0.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        // The activity is its own page listener, so onPageScrolled and onPageSelected keep
        // captions in step while swiping.
        this.pager.setOnPageChangeListener(this);
        if (this.hasStartIndex) {
            Bundle extras = getIntent().getExtras();
            int startIndex;
            if (extras != null) {
                startIndex = extras.getInt("index_position", -1);
            } else {
                startIndex = -1;
            }
            // A missing extra, or missing extras, gives -1, which leaves the pager on its first
            // page.
            if (startIndex != -1) {
                this.pager.setCurrentItem(startIndex, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // The group ids given here (1 and 3) are the ones onContextItemSelected switches on.
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Starts from the inflated menu, removes the captions and wallpaper items when those features
     * are off, and adds a share item that is always shown as an action when sharing is on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        MenuItem shareItem;
        if (menu != null) {
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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
        unregisterReceiver(this.wallpaperReceiver);
    }

    /**
     * The captions item flips captionsVisible. The current page animates the change; every other
     * live fragment reached through fragmentRefs is updated without animation, so off-screen pages
     * match when swiped in.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.captions) {
            switch (itemId) {
                case R.id.set_as_wallpaper:
                    ensureStoragePermission();
                    return true;
                case R.id.share:
                    Intent chooser = buildShareChooser(this.pager.getCurrentItem());
                    if (chooser != null) {
                        startActivity(chooser);
                    }
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        this.captionsVisible = !this.captionsVisible;
        int currentItem = this.pager.getCurrentItem();
        refreshFragment(currentItem, this.captionsVisible, true);
        // Positions whose weak reference is missing or already cleared are skipped; fragments
        // created later pick up captionsVisible in getItem.
        for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
            Fragment fragment = null;
            WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(i);
            if (reference != null) {
                fragment = reference.get();
            }
            PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
            if ((i != currentItem) && (photoFragment != null)) {
                photoFragment.setCaptionsVisible(this.captionsVisible, false);
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2, used by ensureStoragePermission, is handled here; other codes go to the
        // parent.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result array means the request was cancelled, so nothing happens; a denial also
        // does nothing.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same "CaptionState" key that onSaveInstanceState writes, with true as the
        // default.
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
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
        if (outState != null) {
            outState.putBoolean("CaptionState", this.captionsVisible);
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

    /**
     * Creates one PhotoViewerFragment per entry of the photo files array and keeps weak references
     * to the live ones by position, so the activity can reach them without keeping destroyed
     * fragments alive.
     */
    public final class PhotoPagerAdapter
            extends FragmentStatePagerAdapter {
        /**
         * Keyed by pager position; filled in instantiateItem and cleared in destroyItem.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> reference = this.fragmentRefs.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the length of the photo files array; the titles and captions
            // arrays are indexed by the same position in getItem.
            return Gallery32922.this.getResources().getStringArray(R.array.Gallery32922_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery32922.this.getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery32922_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery32922_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery32922_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Each new fragment gets the current caption state and the shared
                    // ViewerSettings, so recreated pages match the rest of the pager.
                    return PhotoViewerFragment.newInstance("Gallery32922/gallery_16/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery32922.this.captionsVisible, Gallery32922.this.viewerSettings);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The parent returns the fragment it already holds for the position, or creates one
            // through getItem; either way its reference replaces the old one.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> reference = this.fragmentRefs.get(position);
                if (reference != null) {
                    reference.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }

    /**
     * Listens for WALLPAPER_CHANGED and shows the success toast only when this activity started
     * the change, then clears the flag so later changes from elsewhere stay silent.
     */
    final class WallpaperReceiver
            extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery32922.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery32922.this.wallpaperPending = false;
            }
        }
    }
}
