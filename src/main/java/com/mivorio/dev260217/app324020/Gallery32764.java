/*
 * Shows a swipeable gallery of asset images, each page a PhotoViewerFragment built from three
 * parallel string arrays of files, titles and captions, with caption toggling, sharing and
 * set-as-wallpaper actions. PhotoPagerAdapter creates pages on demand and keeps weak references to
 * live pages by position, so a caption toggle can reach every existing page, while the scroll
 * callbacks reapply the current caption state to the visible pages. Wallpaper requests pass a
 * storage permission check, then either open an ACTION_ATTACH_DATA chooser over a copy saved to
 * the public Pictures folder and the MediaStore, or stream the asset straight into
 * WallpaperManager. A receiver registered in onCreate and unregistered in onDestroy shows a toast
 * for a wallpaper change only while a direct set is pending, and sharing copies the asset into
 * internal storage and exposes it through a content URI.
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

public class Gallery32764
    extends MivorioActivity
    implements ViewPager.OnPageChangeListener
{
    int pendingIndex = -1;

    /**
     * When true, onCreate moves the pager to the "index_position" extra of the launching intent.
     */
    private boolean openAtIndex = false;
    /**
     * Gates the wallpaper entries in both menus and is checked again at the top of setAsWallpaper
     * and setPictureAs, so those do nothing while it is false.
     */
    private boolean wallpaperEnabled = false;
    /**
     * Gates the share entries in both menus and both share intent builders, which return null
     * while it is false.
     */
    private boolean shareEnabled = false;
    /**
     * When false, the captions item is removed from the options menu; it also seeds
     * captionsVisible below.
     */
    private boolean captionsDefault = true;

    /**
     * Static, so one helper is shared by every instance of this activity; only isParentReachable
     * uses it.
     */
    private final static MivorioActivity.ParentNavigationHelper parentNavigationHelper = new MivorioActivity.ParentNavigationHelper();

    /**
     * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream and cleared by the receiver or
     * on an IOException, so wallpaper changes made while nothing is pending produce no toast.
     */
    private boolean wallpaperSetPending = false;

    PhotoPagerAdapter adapter;
    PhotoViewPager pager;

    /**
     * captionsDefault is declared above, so its value is already set when this initializer runs;
     * onCreate or onRestoreInstanceState can replace it with the saved state.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Assigned in onCreate before the adapter is attached, because getItem passes it to every new
     * page.
     */
    private ViewerSettings settings = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery32764_activity_title);

        // Restores the caption state before the adapter is created, so the first pages are built
        // with it; a missing key gives true.
        if (savedInstanceState != null)
        {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        settings = ViewerSettings.getInstance(this);

        final IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts a 16dp gap between pages to pixels, e.g. on a density of 2.0 it becomes 32
        // pixels; the cast truncates any fraction.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        // Lets onPageScrolled and onPageSelected keep caption visibility in step on whichever
        // pages come into view.
        pager.setOnPageChangeListener(this);

        if (openAtIndex)
        {
            // -1 stands for "no index"; with no extras or no key the pager stays on the page it
            // starts at.
            int index = -1;

            final Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                index = extras.getInt("index_position", -1);
            }

            if (index != -1)
            {
                // false jumps straight to the page without a scroll animation.
                pager.setCurrentItem(index, false);
            }
        }

        final LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        // The same ad placement is loaded again in onDelayedAdLoad.
        AdLoader.loadAd(this, contentLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    protected void setContentView()
    {
        // The layout must contain the pager and contentAdLayout views that onCreate looks up and
        // casts.
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery32764_activity_title);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        switch (requestCode)
        {
            // Code 2 is the permissionRequestCode used in ensureStoragePermission; only the first
            // result is checked because that request names a single permission, and a denial does
            // nothing.
            case 2 :
                // Request for write external storage permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Can set as wallpaper after granting permission.
                    setAsWallpaper(pager.getCurrentItem());
                }

                break;

            default :
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Same key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // Reads the same key as onCreate, defaulting to true when it is absent.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Wallpaper and captions items come from the XML menu and are removed when disabled, while
        // share is added in code below.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null)
        {
            if (!captionsDefault)
            {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled)
        {
            // Uses R.id.share as the item id, so a tap reaches the share case in
            // onOptionsItemSelected.
            final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.set_as_wallpaper :
                // Only starts the permission check; the wallpaper is set there when permission is
                // already granted, or later in onRequestPermissionsResult.
                ensureStoragePermission();
                break;

            case R.id.share :
                final Intent shareIntent = createShareChooser(pager.getCurrentItem());
                // A null chooser, from sharing being disabled or the copy failing, means the tap
                // does nothing.
                if (shareIntent != null)
                {
                    startActivity(shareIntent);
                }
                break;

            case R.id.captions:
                captionsVisible = !captionsVisible;
                final int currentItem = pager.getCurrentItem();
                // Only the current page animates its caption change.
                refreshPage(currentItem, captionsVisible, true);

                // Pages never created, or whose weak reference was cleared or collected, are
                // skipped here; they pick up captionsVisible when getItem builds them or when a
                // scroll callback refreshes them.
                for (int i = 0; i < adapter.getCount(); i++)
                {
                    // Only update pages that are already created.
                    Fragment fragment = null;
                    final WeakReference<Fragment> reference = adapter.fragments.get(i);
                    if (reference != null)
                    {
                        fragment = reference.get();
                    }

                    // Casting a null fragment yields null, which the check below skips.
                    final PhotoViewerFragment page = (PhotoViewerFragment)fragment;
                    if (i != currentItem && page != null)
                    {
                        page.setCaptionsVisible(captionsVisible, false);
                    }
                }

                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentNavigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected int getDetailOverridesResId()
    {
        final int detailStyleId = super.getDetailOverridesResId();
        // Swaps an unpinned detail style for its pinned counterpart, e.g. UnpinnedNoImage becomes
        // PinnedNoImage; any other style passes through unchanged.
        if (detailStyleId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (detailStyleId == R.style.DetailOverrides_UnpinnedNoImage)
        {
            return R.style.DetailOverrides_PinnedNoImage;
        }

        return detailStyleId;
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled)
        {
            // Both entries use item id 0, so onContextItemSelected tells them apart by group id: 1
            // for wallpaper, 3 for share.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        final int currentItem = pager.getCurrentItem();
        // A current item of -1 skips the actions and hands the item to the base class.
        if (currentItem != -1)
        {
            switch (item.getGroupId())
            {
                case 1 :
                    if (wallpaperEnabled)
                    {
                        ensureStoragePermission();
                    }
                    break;

                // Group 2 is consumed without any action.
                case 2 :
                    break;

                case 3 :
                    if (shareEnabled)
                    {
                        final Intent shareIntent = createShareChooser(currentItem);
                        if (shareIntent != null)
                        {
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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        final LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentLayout, AdConfig.AdPlacement.CONTENT);
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            // Runs for every wallpaper change broadcast, but only toasts when this activity
            // started a direct set.
            if (wallpaperSetPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    private String getPhotoPath(final int position)
    {
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery32764_photo_files);
        // A position outside the array or an empty entry yields "", which every caller treats as
        // "no photo".
        if (position < 0 || position >= photoFiles.length || photoFiles[position] == "")
        {
            return "";
        }

        // E.g. an entry "a.jpg" gives the asset path "Gallery32764/gallery_6/a.jpg", the same
        // prefix getItem uses.
        return "Gallery32764/gallery_6/" + photoFiles[position];
    }

    private void refreshPage(final int position, final boolean showCaptions, final boolean animate)
    {
        if (position >= 0 && position < adapter.getCount())
        {
            // instantiateItem returns the page the adapter already holds for this position,
            // creating it if needed, and records it in the weak-reference map.
            final PhotoViewerFragment pvf = (PhotoViewerFragment)adapter.instantiateItem(pager, position);
            if (pvf != null)
            {
                pvf.setCaptionsVisible(showCaptions, animate);
            }
        }
    }

    /**
     * Copies the asset into a subfolder of the public Pictures directory under a unique name and
     * asks the media scanner to index it. Returns the file URI, or null when the position has no
     * photo or the copy fails.
     */
    private Uri saveImageToPictures(final int position, final boolean wallpaper) {
        final String picturePath = getPhotoPath(position);
        if (picturePath == "")
        {
            return null;
        }

        final Uri pictureUri = Uri.parse(picturePath);
        if (pictureUri != null) {
            // For "Gallery32764/gallery_6/a.jpg" this is "a.jpg", and the extension taken from the
            // last dot is ".jpg".
            final String fileName = pictureUri.getLastPathSegment();
            String baseName;
            String ext = fileName.substring(fileName.lastIndexOf("."));

            if (wallpaper)
            {
                // Wallpaper copies are named "wallpaper" plus the asset's extension, e.g.
                // "wallpaper.jpg", and uniqueFileUri numbers later copies.
                baseName = "wallpaper";
                if (fileName != null && !"".equals(fileName))
                {
                    ext = fileName.substring(fileName.lastIndexOf("."));
                }
                else
                {
                    baseName = "wallpaper";
                    ext = ".jpg";
                }
            }
            else if (fileName == null || "".equals(fileName))
            {
                baseName = "image";
                ext = ".jpg";
            }
            else
            {
                baseName = fileName;
            }

            // Make sure the Pictures directory exists.
            File path;
            // API 8 and above use the platform's public Pictures directory; older versions build
            // the same location from the storage root by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            {
                path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "U.S. Classic Stamps");
            }
            else
            {
                path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "U.S. Classic Stamps");
            }

            if (!path.exists())
            {
                // Creates the folder and any missing parents on first use.
                path.mkdirs();
            }

            Uri imageUri = null;
            String dirPath = path.getAbsolutePath();
            if (dirPath != null)
            {
                dirPath = uniqueFileUri(dirPath, baseName, ext);
            }

            if (dirPath != null)
            {
                imageUri = Uri.parse(dirPath);
            }

            File file = null;
            if (imageUri != null)
            {
                file = new File(imageUri.getPath());
            }

            try
            {
                if (file != null)
                {
                    copyAssetToFile(getResources().getAssets().openFd(picturePath), file);
                    // Asks the media scanner to index the new file so other apps can find it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                }
            }
            catch (final IOException ioe)
            {
                ioe.printStackTrace();
                // Returns null on a failed copy; setPictureAs then stops without opening a
                // chooser.
                return null;
            }

            return imageUri;
        }

        return null;
    }

    /**
     * Turns a file into a MediaStore content URI: looks up the row whose DATA column equals the
     * absolute path and returns ".../images/media/<id>". When no row exists yet, as when the
     * scanner has not indexed the file, it inserts one holding only the path. Returns null if the
     * file does not exist.
     */
    private static Uri getOrInsertMediaUri(final Context context, final File imageFile)
    {
        final String path = imageFile.getAbsolutePath();
        final Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { path }, null);

        if (cursor != null && cursor.moveToFirst())
        {
            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        // The cursor is closed on both the found and not-found paths.
        if (cursor != null) cursor.close();
        if (imageFile.exists())
        {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return null;
    }

    /**
     * Streams the asset through an 8 KB buffer into the destination file; a copy error is printed
     * and rethrown so saveImageToPictures returns null.
     */
    private static void copyAssetToFile(final AssetFileDescriptor source, final File destination) throws IOException
    {
        InputStream is = null;
        OutputStream os = null;

        try
        {
            final byte[] buffer = new byte[8192];
            int bytesRead;
            is = new BufferedInputStream(source.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destination));

            while ((bytesRead = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, bytesRead);
            }
        }
        catch (final IOException ioe)
        {
            ioe.printStackTrace();
            throw ioe;
        }
        finally
        {
            // Closes both streams whether or not the copy succeeded; a close error is rethrown
            // too.
            try
            {
                if (is != null) is.close();
                if (os != null) os.close();
            }
            catch (final IOException ioe)
            {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    private static String uniqueFileUri(final String path, final String name, final String ext)
    {
        int renamed = 0;

        String fileName = name + ext;
        File checkFile = new File(path, fileName);

        while (checkFile.exists())
        {
            renamed++;
            fileName = name + renamed + ext;
            checkFile = new File(path, fileName);
        }

        return "file://" + path + File.separator + fileName;
    }

    private void ensureStoragePermission()
    {
        // Must match case 2 in onRequestPermissionsResult, which finishes the wallpaper set once
        // the user grants the permission.
        final int permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(Gallery32764.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            // Explain why the permission is needed.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery32764.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                final String message = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int selection)
                    {
                        switch (selection)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Request the permission.
                                ActivityCompat.requestPermissions(Gallery32764.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // Cancel request.
                                break;
                        }
                    }
                };

                showPermissionDialog(message, listener);
            }
            else
            {
                // Request the permission.
                ActivityCompat.requestPermissions(Gallery32764.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
            }
        }
        else
        {
            // Permission has been granted. Do the thing.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    private void showPermissionDialog(final String message, final DialogInterface.OnClickListener listener)
    {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        // One listener serves both buttons and tells them apart by the button constant it
        // receives.
        builder
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    private Intent buildShareIntent(final int position)
    {
        // Both this and createShareChooser check the flag, so either can be called alone.
        if (!shareEnabled) return null;

        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        final String localFileName = getPhotoPath(position);

        if (localFileName != "")
        {
            final String extension = localFileName.substring(localFileName.lastIndexOf("."));
            // The share copy is named from the current milliseconds plus the asset's extension, so
            // repeated shares of one photo write distinct files in the app's files directory.
            final String shareFileName = System.currentTimeMillis() + extension;
            final File shareFile = new File(getFilesDir(), shareFileName);

            // Copy the image from assets to a data file so we can access it from outside the app by URI.
            try
            {
                final InputStream in = getAssets().open(localFileName);
                try
                {
                    final byte[] buf = new byte[1024];
                    int len;
                    final FileOutputStream out = new FileOutputStream(shareFile);
                    try
                    {
                        // Copies in 1 KB chunks until read reports no more bytes.
                        while ((len = in.read(buf, 0, 1024)) > 0)
                        {
                            out.write(buf, 0, len);
                        }
                    }
                    finally
                    {
                        out.close();
                    }
                }
                finally
                {
                    in.close();
                }
                // The authority is the package name plus ".provider"; the read-grant flag lets the
                // receiving app open the content URI.
                final Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareFile);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            catch (final Exception e)
            {
                // Any failure while copying or building the URI makes the share action do nothing.
                return null;
            }
        }
        else
        {
            return null;
        }

        return shareIntent;
    }

    private Intent createShareChooser(final int position)
    {
        if (!shareEnabled) return null;

        final Intent shareIntent = buildShareIntent(position);

        if (shareIntent != null)
        {
            // Wraps the send intent in a chooser titled with the share_using string.
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return null;
    }

    private void setAsWallpaper(final int position)
    {
        if (!wallpaperEnabled) return;

        // On Gingerbread and later, or when WallpaperSupport prefers it, the work goes to the
        // set-as chooser; the direct stream below runs only otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersSetAsChooser())
        {
            setPictureAs(position);
            return;
        }

        final String localFileName = getPhotoPath(position);
        if (localFileName != "")
        {
            try
            {
                // Set before setStream so the change broadcast finds it true; the catch clears it
                // when the stream cannot be applied.
                wallpaperSetPending = true;
                final InputStream is = getResources().getAssets().open(localFileName);
                try
                {
                    WallpaperManager.getInstance(this).setStream(is);
                }
                finally
                {
                    is.close();
                }
                // Analytics events are logged only after setStream returns without throwing.
                Analytics.logEventWithLabel(getActivityTypeForAnalytics(), "Set as wallpaper", localFileName);
                Analytics.logEvent(getActivityTypeForAnalytics(), "Set as wallpaper");
            }
            catch (final IOException ioe)
            {
                wallpaperSetPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setPictureAs(final int position)
    {
        if (!wallpaperEnabled) return;

        final String localFileName = getPhotoPath(position);
        if (localFileName != "") {
            // Save the picture to the sdcard so it can be passed on through the MediaStore.
            final Uri imageUri = saveImageToPictures(position, wallpaperEnabled);
            if (imageUri == null) return;
            // The chooser needs a MediaStore content URI rather than the file URI the copy
            // returned.
            final Uri mediaUri = getOrInsertMediaUri(this, new File(imageUri.getPath()));

            if (mediaUri != null) {
                final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(mediaUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // NEW_TASK starts the chosen app in its own task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Analytics.logEventWithLabel(getActivityTypeForAnalytics(), "Set picture as", localFileName);
                Analytics.logEvent(getActivityTypeForAnalytics(), "Set picture as");

                try {
                    startActivity(chooser);
                } catch (final ActivityNotFoundException e) {
                    // No app exists to perform the set as action.
                    if (WallpaperSupport.hasWallpaperFallback()) {
                        WallpaperSupport.showWallpaperFallback(this);
                    } else {
                        try {
                            if (localFileName != "") {
                                // Marks the set as pending so the receiver toasts on the resulting
                                // change broadcast.
                                wallpaperSetPending = true;
                                final InputStream is = getResources().getAssets().open(localFileName);
                                try {
                                    WallpaperManager.getInstance(this).setStream(is);
                                } finally {
                                    is.close();
                                }
                                Analytics.logEventWithLabel(getActivityTypeForAnalytics(), "Set as wallpaper", localFileName);
                                Analytics.logEvent(getActivityTypeForAnalytics(), "Set as wallpaper");
                            }
                        } catch (final IOException ioe) {
                            wallpaperSetPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                        catch (final NullPointerException npe) {
                            // Setting the wallpaper may throw a null pointer exception; ignore it.
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state)
    {
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset)
    {
        // During a drag the page at position and the one after it can both be on screen, e.g.
        // between pages 2 and 3 both are refreshed; position + 1 past the last page is ignored by
        // refreshPage.
        refreshPage(position, captionsVisible, false);
        refreshPage(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(final int position)
    {
        pager.touchState = null;
        // Reapplies the caption state without animation to the newly selected page.
        refreshPage(position, captionsVisible, false);
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Maps each position to its live page; weak references keep this map from holding pages
         * alive after the adapter has destroyed them.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(final FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position)
        {
            final Resources res = getResources();
            if (res != null)
            {
                final String[] photoFiles = res.getStringArray(R.array.Gallery32764_photo_files);
                final String[] photoTitles = res.getStringArray(R.array.Gallery32764_photo_titles);
                final String[] photoCaptions = res.getStringArray(R.array.Gallery32764_photo_captions);

                // All three arrays are indexed by the same position, so titles and captions need
                // at least as many entries as files, which set getCount.
                if (photoFiles != null && photoTitles != null && photoCaptions != null)
                {
                    return PhotoViewerFragment.newInstance("Gallery32764/gallery_6/" + photoFiles[position],
                            photoTitles[position], photoCaptions[position], captionsVisible, settings);
                }
            }

            return null;
        }

        @Override
        public int getCount()
        {
            // The page count is the length of the files array, read fresh on each call.
            return getResources().getStringArray(R.array.Gallery32764_photo_files).length;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position)
        {
            final Object item = super.instantiateItem(container, position);
            if (item != null)
            {
                final PhotoViewerFragment pvf = (PhotoViewerFragment)item;
                final WeakReference<Fragment> old = fragments.get(position);
                if (old != null)
                {
                    // Clears any earlier reference for this position before storing the current
                    // page.
                    old.clear();
                }

                fragments.put(position, new WeakReference<Fragment>(pvf));
            }

            return item;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object)
        {
            super.destroyItem(container, position, object);

            final WeakReference<Fragment> f = fragments.get(position);
            if (f != null)
            {
                // Clearing the reference makes the caption loop in onOptionsItemSelected skip this
                // destroyed page.
                f.clear();
            }
        }
    }
}
