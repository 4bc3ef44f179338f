/*
 * Shows a swipeable set of photos bundled as app assets, with one PhotoViewerFragment for each
 * entry of the Gallery32923_photo_files array and matching title and caption arrays. onCreate
 * builds a PhotoPagerAdapter on a PhotoViewPager, registers a receiver for wallpaper-change
 * broadcasts and, when hasStartIndex is set, jumps to the index_position extra. Menu and
 * context-menu actions toggle captions across live fragments or share a copy of the current asset
 * through a FileProvider URI. They can also go through requestSave, which checks write-storage
 * permission before applyWallpaper either streams the asset to WallpaperManager or copies it into
 * public Pictures storage and offers an attach-data chooser. The flags wallpaperEnabled,
 * shareEnabled and captionsDefault decide which of these actions are offered and run.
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

public class Gallery32923 extends MivorioActivity implements ViewPager.OnPageChangeListener
{

    /**
     * Static, so one helper serves every instance of this screen; only isParentReachable uses it.
     */
    private static MivorioActivity.ParentNavigationHelper parentChecker = new MivorioActivity.ParentNavigationHelper();

    int currentIndex = -1;
    /**
     * onCreate reads the index_position extra only when this is true; otherwise the pager opens at
     * its first page.
     */
    private boolean hasStartIndex = false;

    /**
     * Gates the wallpaper actions: onCreateOptionsMenu, onCreateContextMenu,
     * onContextItemSelected, applyWallpaper and setPictureAs all check it before doing anything.
     */
    private boolean wallpaperEnabled = false;
    /**
     * Gates sharing: the share menu item, the share context item, createShareChooser and
     * buildShareIntent all test it.
     */
    private boolean shareEnabled = false;
    /**
     * Starting caption state when no saved state exists; when false, onCreateOptionsMenu also
     * removes the captions toggle.
     */
    private boolean captionsDefault = true;

    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, which needs the
     * identical object.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream call. It is cleared either on
     * IOException or by WallpaperChangeReceiver, which uses it to show a success toast only for
     * changes this screen started.
     */
    private boolean wallpaperPending = false;

    /**
     * Current caption state: it is toggled from the menu, saved under "CaptionState", passed to
     * each new fragment and pushed to live fragments while paging.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Filled in onCreate and passed to every fragment built by PhotoPagerAdapter.getItem, so it is
     * null only before onCreate runs.
     */
    private ViewerSettings settings = null;

    private Uri copyToGallery(final int index, final boolean isWallpaper)
    {
        final String assetPath = getAssetPath(index);
        Uri copiedFileUri = null;
        if (assetPath != "")
        {
            final Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null)
            {
                String filename = assetUri.getLastPathSegment();
                // The extension is taken from the last dot onward, so "abc.png" gives ".png".
                String fileExtension = filename.substring(filename.lastIndexOf("."));

                if (isWallpaper)
                {
                    if (filename != null && !"".equals(filename))
                    {
                        fileExtension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                    else
                    {
                        filename = "wallpaper";
                        fileExtension = ".jpg";
                    }
                }
                else
                {
                    if (filename == null || "".equals(filename))
                    {
                        filename = "image";
                        fileExtension = ".jpg";
                    }
                }

                final File stampsDir;
                // Uses the public Pictures directory API from API 8 on; older devices build the
                // same path by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    stampsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "U.S. Classic Stamps");
                }
                else
                {
                    stampsDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "U.S. Classic Stamps");
                }

                // Creates the folder and any missing parents the first time a picture is saved.
                if (!stampsDir.exists())
                {
                    stampsDir.mkdirs();
                }

                String galleryFilename = stampsDir.getAbsolutePath();
                File file = null;
                if (galleryFilename != null)
                {
                    galleryFilename = uniqueFileName(galleryFilename, filename, fileExtension);
                }
                if (galleryFilename != null)
                {
                    copiedFileUri = Uri.parse(galleryFilename);
                    if (copiedFileUri != null)
                    {
                        file = new File(copiedFileUri.getPath());
                    }
                }
                if (file != null)
                {
                    try
                    {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package; otherwise it throws an IOException, which is caught below.
                        this.copyAsset(this.getResources().getAssets().openFd(assetPath), file);
                        // The scan broadcast asks the media scanner to index the new file so that
                        // it appears in gallery apps.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, copiedFileUri);
                        this.sendBroadcast(scanIntent);
                    }
                    catch (final IOException e)
                    {
                        e.printStackTrace();
                        // A failed copy returns null, and setPictureAs then stops without showing
                        // a chooser.
                        return null;
                    }
                }
            }
        }

        return copiedFileUri;
    }

    /**
     * Resolves a file to a MediaStore image content URI. It first looks for a row whose DATA
     * column equals the file's absolute path and builds the URI from its _ID. If there is no row
     * but the file exists, it inserts a row holding just the path and returns the insert's URI. If
     * the file is missing, it returns null. The cursor is closed on every branch.
     */
    private static Uri findOrInsertMediaUri(final Context context, final File file)
    {
        final String filePath = file.getAbsolutePath();
        final String where = MediaStore.Images.Media.DATA + "=? ";
        final String[] projection = new String[]{MediaStore.Images.Media._ID};

        final Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst())
        {
            // For example, _ID 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else if (file.exists())
        {
            if (cursor != null)
                cursor.close();
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        else
        {
            if (cursor != null)
                cursor.close();
            return null;
        }
    }

    private static String uniqueFileName(final String path, final String filenameBase, final String filenameExtension)
    {
        int suffix = 0;
        String filename = filenameBase + filenameExtension;
        File file = new File(path, filename);
        while (file.exists())
        {
            suffix++;
            filename = filenameBase + suffix + filenameExtension;
            file = new File(path, filename);
        }
        return "file://" + path + File.separator + filename;
    }

    /**
     * Entry point for both wallpaper actions. If WRITE_EXTERNAL_STORAGE is already granted, it
     * applies the wallpaper for the current page at once. Otherwise it requests the permission
     * with code 2, first showing a rationale dialog when the platform says one is due. A later
     * grant arrives in onRequestPermissionsResult, which makes the same applyWallpaper call.
     */
    private void requestSave()
    {
        // Code 2 is the value onRequestPermissionsResult checks to route the result back to
        // applyWallpaper.
        permissionRequestCode = 2;

        final int status = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (status != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showRationaleDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        // The OK and Cancel buttons share this listener, so only the positive
                        // button leads to the permission request.
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            ActivityCompat.requestPermissions(Gallery32923.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                });
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        else
        {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Indexes outside the adapter's range are ignored, which lets onPageScrolled pass index + 1
     * while on the last page. instantiateItem returns the fragment already held for that position
     * or creates one through getItem, and the adapter's override records it in its fragments map.
     */
    private void updateFragment(final int fragmentIndex, final boolean showCaptions, final boolean animate)
    {
        if (fragmentIndex >= 0 && fragmentIndex < pagerAdapter.getCount())
        {
            final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, fragmentIndex);
            if (fragment != null)
                fragment.setCaptionsVisible(showCaptions, animate);
        }
    }

    /**
     * Streams the asset into targetFile in 8 KB chunks, replacing any existing content. I/O errors
     * are printed and rethrown to the caller, and both streams are closed in the finally block.
     */
    private static void copyAsset(final AssetFileDescriptor srcAFD, final File targetFile) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            byte[] buffer = new byte[8192];

            in = new BufferedInputStream(srcAFD.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));

            int length;
            // read returns -1 at end of stream; every shorter chunk is written with its actual
            // length.
            while ((length = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, length);
            }
        }
        catch (final IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
            catch (final IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Both buttons get the same listener, so the listener must check which button was pressed.
     */
    private void showRationaleDialog(final String messageText, final DialogInterface.OnClickListener onClickListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(messageText).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    /**
     * When sharing is on and the index maps to an asset, copies that asset into the app's private
     * files directory. The copy is named with the current time in milliseconds plus the asset's
     * extension, so repeated shares never overwrite each other. A content URI for the copy is then
     * attached as EXTRA_STREAM with read permission granted to the receiving app. Any exception
     * during the copy or the URI lookup yields null.
     */
    private Intent buildShareIntent(final int index)
    {
        if (shareEnabled)
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            final String assetPath = getAssetPath(index);
            if (assetPath != "")
            {
                final String extension = assetPath.substring(assetPath.lastIndexOf("."));
                final String uniqueFilename = System.currentTimeMillis() + extension;
                final File sharedFile = new File(getFilesDir(), uniqueFilename);
                try
                {
                    // Copy file to new location so we can get public Uri
                    final InputStream is = getAssets().open(assetPath);
                    try
                    {
                        final byte[] buffer = new byte[1024];
                        final FileOutputStream fos = new FileOutputStream(sharedFile);
                        try
                        {
                            int count = 0;
                            // The loop copies 1 KB at a time and ends when read reports no more
                            // bytes.
                            while ((count = is.read(buffer, 0, 1024)) > 0)
                            {
                                fos.write(buffer, 0, count);
                            }
                        }
                        finally
                        {
                            fos.close();
                        }
                    }
                    finally
                    {
                        is.close();
                    }

                    // The content URI uses the authority formed from the package name plus
                    // ".provider"; the read grant on the next line lets the chosen app open it.
                    final Uri sharedFileUri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", sharedFile);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, sharedFileUri);
                    return shareIntent;
                }
                catch (final Exception e)
                {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Wraps buildShareIntent in a system chooser titled with share_using. It returns null when
     * sharing is off or the intent could not be built, and both callers skip startActivity in that
     * case.
     */
    private Intent createShareChooser(final int index)
    {
        if (shareEnabled)
        {
            final Intent shareIntent = buildShareIntent(index);
            if (shareIntent != null)
            {
                return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a page index to an asset path: for an entry "abc.png" at index 0 it returns
     * "Gallery32923/gallery_17/abc.png". An index outside the array yields an empty string, which
     * callers test before doing any work.
     */
    private String getAssetPath(final int index)
    {
        String assetPath = "";
        final String[] files = this.getResources().getStringArray(R.array.Gallery32923_photo_files);
        if (index >= 0 && index < files.length && files[index] != "")
        {
            assetPath = "Gallery32923/gallery_17/" + files[index];
        }
        return assetPath;
    }

    /**
     * Below Gingerbread, and only when WallpaperSupport.prefersSetAsChooser is false, streams the
     * asset straight into WallpaperManager. It marks wallpaperPending so the change broadcast
     * shows a success toast, and logs analytics. An IOException clears the flag and shows a
     * failure toast. On every other device it hands the work to setPictureAs.
     */
    private void applyWallpaper(final int index)
    {
        if (!wallpaperEnabled)
            return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersSetAsChooser())
        {
            final String assetPath = getAssetPath(index);
            if (assetPath != "")
            {
                try
                {
                    wallpaperPending = true;
                    final InputStream is = this.getResources().getAssets().open(assetPath);
                    try
                    {
                        WallpaperManager.getInstance(this).setStream(is);
                    }
                    finally
                    {
                        is.close();
                    }
                    getActivityTitleForAnalytics();
                    Analytics.logEventWithLabel("Photo", "Set as wallpaper", assetPath);
                    Analytics.logEvent("Photo", "Set as wallpaper");
                }
                catch (final IOException e)
                {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
        else
        {
            setPictureAs(index);
        }
    }

    /**
     * Copies the asset to public storage, looks up or inserts its MediaStore row, and opens an
     * ACTION_ATTACH_DATA chooser so the user can pick a wallpaper or other target app. The chooser
     * gets read and write grants on the media URI. If no activity can handle the chooser,
     * WallpaperSupport's fallback is used when available; otherwise the wallpaper is set directly,
     * as in applyWallpaper.
     */
    private void setPictureAs(final int index)
    {
        if (!wallpaperEnabled)
            return;

        final String assetPath = getAssetPath(index);
        if (assetPath != "")
        {
            // wallpaperEnabled is true here because of the early return above, so the copy is
            // always named "wallpaper" plus the asset's extension.
            final Uri copiedFileUri = copyToGallery(index, wallpaperEnabled);
            if (copiedFileUri == null)
            {
                return;
            }
            final Uri mediaUri = findOrInsertMediaUri(this, new File(copiedFileUri.getPath()));
            if (mediaUri != null)
            {
                final Intent photoIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                photoIntent.setDataAndType(mediaUri, "image/*");
                photoIntent.putExtra("mimeType", "image/*");

                photoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                final Intent chooserIntent = Intent.createChooser(photoIntent, this.getString(R.string.set_as_chooser_title));
                // NEW_TASK starts the chooser in its own task.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();
                Analytics.logEventWithLabel("Photo", "Set picture as", assetPath);
                Analytics.logEvent("Photo", "Set picture as");

                try
                {
                    startActivity(chooserIntent);
                }
                catch (final ActivityNotFoundException e)
                {
                    // The WallpaperSupport fallback takes priority over setting the wallpaper
                    // directly.
                    if (WallpaperSupport.hasWallpaperFallback())
                    {
                        WallpaperSupport.showWallpaperFallback(this);
                        return;
                    }

                    // No chooser available, so set the wallpaper directly
                    try
                    {
                        if (assetPath != "")
                        {
                            try
                            {
                                wallpaperPending = true;
                                final InputStream is = this.getResources().getAssets().open(assetPath);
                                try
                                {
                                    WallpaperManager.getInstance(this).setStream(is);
                                }
                                finally
                                {
                                    is.close();
                                }
                                getActivityTitleForAnalytics();
                                Analytics.logEventWithLabel("Photo", "Set as wallpaper", assetPath);
                                Analytics.logEvent("Photo", "Set as wallpaper");
                            }
                            catch (final IOException ioException)
                            {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    catch (final NullPointerException npe)
                    {
                        // Ignored: the wallpaper simply is not set
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return this.getString(R.string.Gallery32923_activity_title);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isParentReachable(this, "material");
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart, so this screen always uses a
     * pinned variant; any other style id passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int overridesResId = super.getDetailOverridesResId();
        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage)
        {
            overridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return overridesResId;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Removes the captions toggle when captionsDefault is false and the wallpaper item when
     * wallpaperEnabled is false. When sharing is on, it adds a share item that always shows in the
     * toolbar with its own icon.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null)
        {
            if (!captionsDefault)
            {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled)
            {
                // This gallery has "set picture as / wallpaper" disabled.
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled)
        {
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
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
            // The current page animates its caption change. The other fragments still alive get
            // the new state without animation, found through the adapter's weak references so that
            // destroyed fragments are skipped.
            case R.id.captions:
                captionsVisible = !captionsVisible;

                final int pos = pager.getCurrentItem();
                updateFragment(pos, captionsVisible, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    Fragment fragment = null;
                    // A missing or cleared reference gives null, and the null check below then
                    // skips that position.
                    final WeakReference<Fragment> weakReference = pagerAdapter.fragments.get(i);
                    if (weakReference != null)
                    {
                        fragment = weakReference.get();
                    }
                    final PhotoViewerFragment f = (PhotoViewerFragment) fragment;
                    if (i != pos && f != null)
                    {
                        f.setCaptionsVisible(captionsVisible, false);
                    }
                }

                return true;

            case R.id.set_as_wallpaper:
                requestSave();
                return true;

            case R.id.share:
                final Intent sharingIntent = createShareChooser(pager.getCurrentItem());
                if (sharingIntent != null)
                {
                    startActivity(sharingIntent);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The group id carries the action: 1 is wallpaper and 3 is share. Both items use item id 0, so
     * onContextItemSelected switches on the group id.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled)
        {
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
        int id;
        final int currentItem = pager.getCurrentItem();
        // With no current page (-1), handling is left to the superclass.
        if (currentItem != -1)
        {
            id = item.getGroupId();
        }
        else
        {
            return super.onContextItemSelected(item);
        }

        switch (id)
        {
            case 1:
                if (wallpaperEnabled)
                {
                    requestSave();
                }
                return true;
            // Group 2 is consumed with no action.
            case 2:
                return true;
            case 3:
                if (shareEnabled)
                {
                    final Intent sharingIntent = createShareChooser(currentItem);
                    if (sharingIntent != null)
                    {
                        startActivity(sharingIntent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state)
    {
    }

    /**
     * During a swipe the current page and the next one can both be on screen, so both get the
     * current caption state.
     */
    @Override
    public void onPageScrolled(final int pagerIndex, final float offset)
    {
        updateFragment(pagerIndex, captionsVisible, false);
        updateFragment(pagerIndex + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(final int pagerIndex)
    {
        pager.touchState = null;
        updateFragment(pagerIndex, captionsVisible, false);
    }

    /**
     * Only code 2, sent by requestSave, is handled here; other codes go to the superclass. Denial,
     * or an empty result from an interrupted request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        if (requestCode != 2)
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // Uses the same key and default as onCreate, so the restored state matches the saved
            // one.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The key "CaptionState" must match the reads in onCreate and onRestoreInstanceState.
        if (outState != null)
        {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    /**
     * Creates one PhotoViewerFragment for each photo file and records the live fragment for each
     * position in weak references. The references let the activity update captions on pages that
     * are built but off screen, without keeping destroyed fragments in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {

        /**
         * Maps a position to its latest fragment. Entries are cleared but never removed, so a
         * lookup can give a reference whose get() returns null.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // Clears the reference for a destroyed page, so a caption toggle skips it until it is
            // instantiated again.
            final WeakReference<Fragment> weakReference = fragments.get(position);
            if (weakReference != null)
            {
                weakReference.clear();
            }
        }

        @Override
        public int getCount()
        {
            // The count is read from the photo-file array on each call; the title and caption
            // arrays are assumed to be at least as long.
            return getResources().getStringArray(R.array.Gallery32923_photo_files).length;
        }

        @Override
        public Fragment getItem(int pagerIndex)
        {
            PhotoViewerFragment fragment = null;
            // get photo file name & create Fragment for it
            final Resources r = Gallery32923.this.getResources();
            if (r != null)
            {
                final String[] photoArray = r.getStringArray(R.array.Gallery32923_photo_files);
                final String[] titleArray = r.getStringArray(R.array.Gallery32923_photo_titles);
                final String[] captionArray = r.getStringArray(R.array.Gallery32923_photo_captions);
                if (photoArray != null && titleArray != null && captionArray != null)
                {
                    // Title and caption come from the same index as the photo. The fragment starts
                    // with the current captionsVisible so new pages match the last toggle.
                    fragment = PhotoViewerFragment.newInstance("Gallery32923/gallery_17/" + photoArray[pagerIndex], titleArray[pagerIndex], captionArray[pagerIndex], captionsVisible, settings);
                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The superclass returns the existing fragment for this position or one newly built by
            // getItem; any older reference for the position is cleared and replaced.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null)
            {
                final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                final WeakReference<Fragment> weakReference = fragments.get(position);
                if (weakReference != null)
                {
                    weakReference.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return fragment;
        }

    }

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    private int permissionRequestCode;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery32923_activity_title);

        // Saved state wins, with true as the default; without saved state the caption state starts
        // from captionsDefault.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;

        settings = ViewerSettings.getInstance(this);

        final IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver's only job is the success
        // toast for a pending wallpaper change.
        registerReceiver(wallpaperChangeReceiver, wallpaperIntentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; for example, a display density of
        // 2.0 gives 32 px.
        final int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pixels);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        if (hasStartIndex)
        {
            final Bundle extras = getIntent().getExtras();
            int index = -1;
            if (extras != null)
            {
                index = extras.getInt("index_position", -1);
            }
            if (index != -1)
            {
                pager.setCurrentItem(index, false);
            }
        }

        // Loads the content ad at creation; onDelayedAdLoad repeats this when a delayed load is
        // triggered.
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Shows the success toast only when this screen set the wallpaper itself, then clears the flag
     * so later wallpaper changes made elsewhere stay silent.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }

    }
}
