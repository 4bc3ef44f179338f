/*
 * Shows a swipeable photo viewer whose pages come from three parallel string arrays of asset file
 * names, titles and captions. A FragmentStatePagerAdapter feeds these pages to a PhotoViewPager.
 * One caption flag, captionsVisible, is shared by every page, saved across restarts under
 * CAPTIONS_KEY, and pushed to the current page and to every still-live fragment tracked by weak
 * references. The options and context menus lead to two actions. Sharing copies the asset into
 * app-private storage and exposes it through a file provider. Setting the wallpaper first checks
 * the write-storage permission, then either saves the image to the public Pictures folder and
 * offers a "set as" chooser or streams the asset straight to WallpaperManager.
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
import android.content.res.AssetManager;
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

public class Gallery32857 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this activity uses the same helper; it is only consulted in
     * isParentReachable.
     */
    private static ParentNavigationHelper parentHelper = new ParentNavigationHelper();

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared either by WallpaperSetReceiver
     * after its toast or by the IOException handlers, so the success toast shows only for changes
     * this activity started through those paths.
     */
    private boolean wallpaperPending = false;

    int selectedPosition = -1;
    /**
     * Only when true does onCreate read the "index_position" extra to choose the first page.
     */
    private boolean hasIndexExtra = false;
    /**
     * Gates the wallpaper menu items, the context-menu wallpaper group and both setWallpaper and
     * setPictureAs, which do nothing while it is false.
     */
    private boolean wallpaperEnabled = false;
    /**
     * Gates the share menu item, the share context-menu group and
     * buildShareIntent/buildShareChooser, which return null while it is false.
     */
    private boolean shareEnabled = false;
    /**
     * Caption state used when no saved state exists; when false, onCreateOptionsMenu also removes
     * the captions toggle item.
     */
    private boolean captionsDefault = true;

    /**
     * Current caption state for all pages, flipped by the captions menu item and written to the
     * saved-state bundle in onSaveInstanceState.
     */
    private boolean captionsVisible = captionsDefault;

    /**
     * Filled in onCreate and handed to every PhotoViewerFragment made by getItem, so it stays null
     * until onCreate runs.
     */
    private ViewerSettings viewerSettings = null;

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery32857_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        int styleResId = super.getDetailOverridesResId();

        // If this is one of the "unpinned" styles then we need to change it to a pinned "compatible" equivalent for this
        // activity to work.
        if (styleResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            styleResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (styleResId == R.style.DetailOverrides_UnpinnedNoImage) {
            styleResId = R.style.DetailOverrides_PinnedNoImage;
        }

        // Any style other than the two unpinned ones is returned unchanged from the base class.
        return styleResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The lifecycle calls this after onStart, so it repeats the value onCreate already
            // read from the same bundle; a missing key yields true here, not captionsDefault.
            captionsVisible = savedInstanceState.getBoolean(CAPTIONS_KEY, true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * An inner, non-static class, so it can read and clear the enclosing activity's
     * wallpaperPending; onCreate registers it for ACTION_WALLPAPER_CHANGED.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Wallpaper changes this activity did not start through a direct WallpaperManager
            // write leave the flag false, so they produce no toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {

        return parentHelper.isParentReachable(this, "material");
    }

    private Uri saveToPictures(int position, boolean isWallpaper) {

        String sourcePath = getPhotoAssetPath(position);
        Uri targetUri = null;
        File targetFile = null;

        if (sourcePath != "") {
            // Sources
            Uri source = Uri.parse(sourcePath);
            if(source != null) {

                File extPicturesDir = null;

                String targetSubFolder = "U.S. Classic Stamps";
                String targetFileName;
                String fileExtension;

                // The last path segment of the asset path is the bare file name, for example
                // "x.jpg" from "Gallery32857/gallery_11/x.jpg".
                String filename = source.getLastPathSegment();

                //get the file extension from the source file URI
                int dotPosition = filename.lastIndexOf(".");
                // The asset name is expected to contain a dot; the extension keeps that dot, so
                // "x.png" gives ".png".
                fileExtension = filename.substring(dotPosition);

                // Wallpaper copies all share the base name "wallpaper", so buildUniqueFileUri
                // numbers them: wallpaper.png, then wallpaper1.png, and so on.
                if (isWallpaper == true) {
                    if (filename != null && !"".equals(filename)) {
                        dotPosition = filename.lastIndexOf(".");
                        targetFileName = "wallpaper";
                        fileExtension = filename.substring(dotPosition);
                    } else {
                        targetFileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else {
                    if (filename != null && !"".equals(filename)) {
                        targetFileName = filename;
                    } else {
                        targetFileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                // FROYO is API 8; below it, the Pictures path is built by hand from the storage
                // root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

                    // Use the Environment API to get the location of the Pictures directory
                    extPicturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + targetSubFolder);
                } else {

                    // Manually construct the path to the external Pictures directory
                    extPicturesDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + targetSubFolder);
                }

                //Create the target folder in the external Pictures directory
                if (!extPicturesDir.exists()) {
                    // mkdirs also creates any missing parent folders.
                    extPicturesDir.mkdirs();
                }
                String capturePath = extPicturesDir.getAbsolutePath();

                //Create a unique filename within the target folder
                if(capturePath!=null){
                    capturePath = buildUniqueFileUri(capturePath, targetFileName,fileExtension);
                }

                //If a unique file was created instantiate a new File referencing that file
                if (capturePath != null) {

                    targetUri = Uri.parse(capturePath);
                    if(targetUri!=null){
                        targetFile = new File(targetUri.getPath());
                    }
                }



                //If a target file is available, copy the asset image into it
                if (targetFile != null) {

                    try {

                        // Transfer the image file between the assets directory APK to the "Pictures" folder in external storage
                        AssetManager assetManager = getResources().getAssets();
                        // openFd works only for assets stored uncompressed in the APK; otherwise
                        // it throws an IOException, which ends here with a null result.
                        AssetFileDescriptor assetFileDescriptor = assetManager.openFd(sourcePath);

                        copyAssetToFile(assetFileDescriptor, targetFile);

                        // The scan broadcast lets MediaStore and gallery apps see the new file;
                        // the scan runs asynchronously, which is why findOrInsertMediaUri may have
                        // to insert the row itself.
                        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScannerIntent.setData(targetUri);
                        sendBroadcast(mediaScannerIntent);

                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }

        return targetUri;
    }

    /**
     * Turns a file path into a MediaStore content Uri. It first queries for a row whose DATA
     * column equals the absolute path and builds EXTERNAL_CONTENT_URI/<id> from the first match.
     * If there is no match, it inserts a new row holding only DATA, but only when the file exists;
     * otherwise it returns null. The cursor is closed on both branches before returning.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {

        String path = file.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);

        final Uri mediaUri;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                mediaUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }

        return mediaUri;
    }

    /* Copies the specified source asset file to the specified target file */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File targetFile) throws IOException {
        // Streams the asset in 8 KB chunks, logs and rethrows any IOException, and closes both
        // streams in the finally block.
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            inStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            byte[] buffer = new byte[8192];
            // read returns -1 at the end, and each write uses the real length, so a 20000-byte
            // asset is written as 8192 + 8192 + 3616 bytes.
            for (int length = 0; (length = inStream.read(buffer)) != -1; ) {
                outStream.write(buffer, 0, length);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inStream != null)
                    inStream.close();
                if (outStream != null)
                    outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private static String buildUniqueFileUri(String folderPath, String fileName, String fileType) {
        // Integer value used to uniquely name the file
        int count = 0;

        // Target file path
        File file = new File(folderPath, fileName + fileType);

        // Test to see if the target file exists, if it does, change the file name and try again
        while (file.exists()) {
            count++;
            file = new File(folderPath, fileName + count + fileType);
        }

        // Create the target File URI and return it
        return "file://" + folderPath +File.separator + file.getName();
    }

    // This holds the index of the permission request so we can continue with the necessary processing
    // once the permissions are granted
    private int permissionRequestCode;
    /**
     * onRequestPermissionsResult handles only this request code and passes every other code to the
     * base class.
     */
    private static final int REQUEST_CODE_WALLPAPER_PERMISSION = 2;

    // Set as wallpaper requires the WRITE_EXTERNAL_STORAGE permission
    private void requestWallpaperPermission() {

        // Kept in a field so the rationale dialog's listener, which runs later, can pass the same
        // code to requestPermissions.
        permissionRequestCode = REQUEST_CODE_WALLPAPER_PERMISSION;

        // check that we have permission to write files
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The listener is shared by both dialog buttons; only OK re-requests the
                        // permission, and Cancel drops the action.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery32857.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                };
                showPermissionRationale(getString(R.string.file_save_permission_request), onClickListener);
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_WALLPAPER_PERMISSION);
            }
        } else {

            // Permission is already held, so the current page's image goes straight to
            // setWallpaper.
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Ignores positions outside the adapter's range, which covers position + 1 on the last page.
     * instantiateItem returns the existing fragment for the position or creates one through
     * getItem, and either way PhotoPagerAdapter records a weak reference to it.
     */
    private void refreshPageFragment(int position, boolean displayCaptions, boolean setAsActive) {

        if (position >= 0 && position < pagerAdapter.getCount()) {

            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {

                fragment.setCaptionsVisible(displayCaptions, setAsActive);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * During a swipe, both the left page (position) and the incoming right page are visible, so
     * both are given the current caption state.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset) {

        // Refresh the current page and the page to its right
        refreshPageFragment(position, captionsVisible, false);

        refreshPageFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {

        // The pager's touchState is reset on every page change, before the newly selected page is
        // refreshed.
        pager.touchState = null;

        refreshPageFragment(position, captionsVisible, false);
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {

        // Both buttons get the same listener; the listener itself checks which button was pressed.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    // Callback with the request from calling requestPermissions(...)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode != REQUEST_CODE_WALLPAPER_PERMISSION) {

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        } else {

            // An empty result array happens when the request is interrupted, and only index 0 is
            // checked because only one permission is requested; a denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                setWallpaper(pager.getCurrentItem());
            }
        }
    }

    private static final String CAPTIONS_KEY = "CaptionState";

    /**
     * Copies the page's asset into the app's private files directory under a name made from the
     * current millisecond time plus the extension, so a time of 5000 with ".png" gives "5000.png".
     * It then wraps that file in a file-provider Uri with authority <package>.provider and grants
     * the receiver read access. Any exception during copying or Uri creation returns null.
     */
    private Intent buildShareIntent(int position) {

        if (shareEnabled) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String sourcePath = getPhotoAssetPath(position);
            if (sourcePath != "") {

                String fileExtension;

                //get the file extension from the source file URI
                int dotPosition = sourcePath.lastIndexOf(".");
                fileExtension = sourcePath.substring(dotPosition);

                String targetFileName = String.valueOf(System.currentTimeMillis()) + fileExtension;

                File tempFile = new File(getFilesDir(), targetFileName);

                try {
                    InputStream is = getAssets().open(sourcePath);
                    try {
                        byte[] buffer = new byte[1024];

                        FileOutputStream fos = new FileOutputStream(tempFile);
                        try {
                            while (true) {
                                // The loop stops when read returns -1 at the end of the stream, or
                                // 0.
                                int count = is.read(buffer, 0, buffer.length);
                                if (count > 0) {
                                    fos.write(buffer, 0, count);
                                } else {
                                    break;
                                }
                            }
                        } finally {
                            fos.close();
                        }
                    } finally {
                        is.close();
                    }
                    final Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", tempFile);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception ex) {
                    // Fail without error
                    return null;
                }

                return shareIntent;
            }
        }

        return null;
    }

    private Intent buildShareChooser(int index) {

        if (shareEnabled) {

            Intent shareIntent = buildShareIntent(index);

            if (shareIntent != null) {

                // A null share intent falls through to null, so callers skip startActivity.
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Builds the asset path for a page. For example, if entry 2 of the file array is "x.jpg",
     * index 2 gives "Gallery32857/gallery_11/x.jpg". An out-of-range index returns "", which the
     * callers treat as no image. getItem builds the same path for the fragments.
     */
    private String getPhotoAssetPath(int index) {

        Resources resources = getResources();
        String[] photoSources = resources.getStringArray(R.array.Gallery32857_photo_files);
        if(index >= 0 && index < photoSources.length && photoSources[index] != "") {

            return "Gallery32857/gallery_11" + "/" + photoSources[index];
        } else {

            return "";
        }
    }

    private void setWallpaper(int index) {

        if (wallpaperEnabled) {

            // GINGERBREAD is API 9. The direct WallpaperManager path runs only below that level,
            // and only when prefersSetAsChooser() is false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersSetAsChooser()) {

                setPictureAs(index);

            } else {

                String sourcePath = getPhotoAssetPath(index);

                if (sourcePath != "") {

                    try {
                        // Set before the write because the receiver's broadcast is handled later
                        // on the main thread, and it must already see the flag then.
                        wallpaperPending = true;

                        InputStream wallpaperIs = getResources().getAssets().open(sourcePath);
                        WallpaperManager wpManager = WallpaperManager.getInstance(this);
                        try {
                            // setStream reads the whole asset stream into the system wallpaper;
                            // the stream is closed even if the call fails.
                            wpManager.setStream(wallpaperIs);
                        } finally {
                            wallpaperIs.close();
                        }

                        String activityTitle = getActivityTitleForAnalytics();
                        // The asset path is sent as the event label, alongside an unlabelled event
                        // of the same action.
                        Analytics.logEventWithLabel("Photo",
                                "Set as wallpaper", sourcePath);
                        Analytics.logEvent("Photo", "Set as wallpaper");

                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery32857.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Saves a public copy of the image and looks up its MediaStore content Uri, then offers an
     * ACTION_ATTACH_DATA chooser so another app can use the picture. It passes wallpaperEnabled to
     * saveToPictures, which is true here, so the copy gets a "wallpaper" file name. If saving or
     * the Uri lookup fails, it returns without any message.
     */
    private void setPictureAs(int index) {

        if (wallpaperEnabled) {

            String sourcePath = getPhotoAssetPath(index);
            if (sourcePath != "") {

                // Copy the image into the external Pictures folder so other apps can use it
                Uri savedUri = saveToPictures(index, wallpaperEnabled);
                // Null means the asset path was empty or the copy failed with IOException.
                if (savedUri == null) {
                    return;
                }

                File targetFile = new File(savedUri.getPath());
                Uri wpUri = findOrInsertMediaUri(this, targetFile);
                if (wpUri != null) {

                    Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                    // The type is set together with the data, because setType alone would clear
                    // the data Uri.
                    setAs.setDataAndType(wpUri, "image/*");
                    setAs.putExtra("mimeType", "image/*");


                    // Grant the receiving app read and write access to the image
                    setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent setAsIntentChooser = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
                    setAsIntentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    String activityTitle = getActivityTitleForAnalytics();
                    Analytics.logEventWithLabel("Photo",
                            "Set picture as", sourcePath);
                    Analytics.logEvent("Photo", "Set picture as");

                    try {

                        // An ActivityNotFoundException means no installed app handles
                        // ACTION_ATTACH_DATA for images.
                        startActivity(setAsIntentChooser);
                    } catch (ActivityNotFoundException e) {

                        // If WallpaperSupport offers a fallback, that fallback replaces the direct
                        // write below.
                        if (WallpaperSupport.hasWallpaperFallback()) {
                            WallpaperSupport.showWallpaperFallback(this);
                            return;
                        }

                        // else, use the WallpaperManager directly
                        try {
                            // Same direct WallpaperManager write as in setWallpaper, including the
                            // wallpaperPending handshake with the receiver.
                            if (sourcePath != "") {
                                try {
                                    wallpaperPending = true;

                                    InputStream wallpaperIs = getResources().getAssets().open(sourcePath);
                                    WallpaperManager wpManager = WallpaperManager.getInstance(this);
                                    try {
                                        wpManager.setStream(wallpaperIs);
                                    } finally {
                                        wallpaperIs.close();
                                    }

                                    activityTitle = getActivityTitleForAnalytics();
                                    Analytics.logEventWithLabel("Photo",
                                            "Set as wallpaper", sourcePath);
                                    Analytics.logEvent("Photo", "Set as wallpaper");
                                } catch (IOException ex) {
                                    wallpaperPending = false;
                                    Toast.makeText(Gallery32857.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException ex) {
                            // Ignored
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen fragments and keeps only their saved state.
     * The weak references let the captions toggle reach the fragments that are still alive without
     * keeping any of them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        // Weak references to the fragments created by this adapter, keyed by position
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {

            // The base class removes the fragment first; clearing the reference afterwards stops
            // later caption updates from reaching a destroyed fragment.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {

                ref.clear();
            }
        }

        @Override
        public final int getCount() {

            // The page count comes from the file array alone; getItem indexes the title and
            // caption arrays with the same i, so they must be at least as long.
            return getResources().getStringArray(R.array.Gallery32857_photo_files).length;
        }

        @Override
        public final Fragment getItem(int i) {

            Resources resources = getResources();
            if(resources != null) {
                String[] sources = resources.getStringArray(R.array.Gallery32857_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery32857_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery32857_photo_captions);


                if(sources != null && titles != null && captions != null) {

                    // The fragment is created with the current captionsVisible, so pages built
                    // after a toggle already match it.
                    return PhotoViewerFragment.newInstance("Gallery32857" + "/" + "gallery_11" + "/" + sources[i], titles[i], captions[i], captionsVisible, viewerSettings);
                }
            }

            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {

            // The base class may return a restored fragment rather than a new one, so the
            // reference is replaced on each call.
            Object o = super.instantiateItem(container, position);

            if (o != null) {

                PhotoViewerFragment fragment = (PhotoViewerFragment) o;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {

                    ref.clear();
                }

                fragmentRefs.put(position, new WeakReference<>(fragment));
            }

            return o;
        }
    }

    PhotoPagerAdapter pagerAdapter;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        // Group ids carry the action: 1 is wallpaper and 3 is share, matching the switch in
        // onContextItemSelected.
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

        // The switch runs only when the current item is not -1; otherwise the item goes to the
        // base class.
        int index = pager.getCurrentItem();
        if (index != -1) {

            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {

                        requestWallpaperPermission();
                    }
                    break;
                // No item in group 2 is added here; the group is still consumed and returns true.
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {

                        Intent shareIntent = buildShareChooser(index);
                        if (shareIntent != null) {

                            startActivity(shareIntent);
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
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.captions: {

                // Pass on to the active fragment
                captionsVisible = !captionsVisible;

                int pagePos = pager.getCurrentItem();
                refreshPageFragment(pagePos, captionsVisible, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {

                    Fragment registered = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        registered = ref.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) registered;
                    // Update all other instantiated Fragments in the adapter
                    if (i != pagePos) {
                        if (fragment != null) {

                            fragment.setCaptionsVisible(captionsVisible, false);
                        }
                    }
                }

                return true;
            }

            case R.id.share: {

                int index = pager.getCurrentItem();

                // Null when sharing is off or the copy failed, in which case nothing is launched.
                Intent shareIntent = buildShareChooser(index);
                if (shareIntent != null) {

                    startActivity(shareIntent);
                }

                return true;
            }

            case R.id.set_as_wallpaper: {

                // Wallpaper actions always pass through the permission check before setWallpaper
                // runs.
                requestWallpaperPermission();

                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {

            // The caption toggle comes from the menu resource and is removed when captionsDefault
            // is false; the wallpaper item is removed when wallpaper is disabled.
            if (!captionsDefault) {

                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {

                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code rather than from the resource, and it is always
            // shown as an action with a share icon.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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

        // Add the contents banner ad
        AdLoader.loadAd(Gallery32857.this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.IMAGE_VIEWER);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a resource array rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery32857_activity_title);

        // recover from possible restart
        // first get stored value from savedInstanceState
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean(CAPTIONS_KEY, true) : captionsDefault;

        // Set before the adapter is attached, so fragments created by getItem receive it.
        viewerSettings = ViewerSettings.getInstance(Gallery32857.this);

        IntentFilter f = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives for the same span
        // as the activity.
        registerReceiver(wallpaperReceiver, f);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16 dp to pixels for the screen density; at a density of 2.0 this gives 32 px
        // between pages.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(Gallery32857.this);

        if(hasIndexExtra) {

            Bundle bundle = getIntent().getExtras();
            int pos = -1;
            if (bundle != null) {
                // -1 marks a missing extra, and the jump to that page is made without smooth
                // scrolling.
                pos = bundle.getInt("index_position", -1);
            }

            if (pos != -1) {
                pager.setCurrentItem(pos, false);
            }
        }

        AdLoader.loadAd(Gallery32857.this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.IMAGE_VIEWER);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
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
    protected void setContentView() {
        // The layout must contain the R.id.pager and R.id.contentAdLayout views that onCreate
        // looks up.
        setContentView(R.layout.photo_main);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Read back both by onCreate and by onRestoreInstanceState.
            outState.putBoolean(CAPTIONS_KEY, captionsVisible);
        }
    }

    /**
     * Assigned in onCreate; the menus, page callbacks and permission callbacks all dereference it,
     * so they depend on onCreate having run.
     */
    PhotoViewPager pager;
}
