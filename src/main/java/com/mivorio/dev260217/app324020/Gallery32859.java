/*
 * Shows a swipeable gallery of photos bundled as app assets, one PhotoViewerFragment per page,
 * with file names, titles and captions read from three parallel string arrays. PhotoPagerAdapter
 * builds the pages and keeps weak references to them by position, so the caption toggle and the
 * page-change callbacks can push the shared captionsShown flag into pages that already exist. When
 * the share and wallpaper flags allow it, the current page's asset is copied out to a file: for
 * sharing into private storage exposed through a content provider, for wallpaper into the public
 * Pictures folder and the media store before a chooser opens. Wallpaper actions first pass a
 * write-storage permission check, and a receiver registered in onCreate and removed in onDestroy
 * shows a toast when a wallpaper request made here completes.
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

public class Gallery32859 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Intent extra key holding the page to open at; it is read in onCreate only when hasStartIndex
     * is set, and -1 stands for no position.
     */
    public final static String INDEX_POSITION = "index_position";

    int selectedIndex = -1;

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;

    private boolean hasStartIndex = false;
    /**
     * Gates the wallpaper menu items, the context menu entry and both wallpaper paths;
     * setAsWallpaper and setAsPicture return at once when it is false.
     */
    private boolean wallpaperEnabled = false;
    /**
     * Gates the share menu item, the share context entry, createShareChooser and buildShareIntent.
     */
    private boolean shareEnabled = false;
    /**
     * Seeds captionsShown when no saved state exists, and onCreateOptionsMenu removes the captions
     * toggle when it is false.
     */
    private boolean captionsByDefault = true;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired across
     * the activity's life.
     */
    final private BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared either by the receiver or by the
     * failure path, so only wallpaper changes started here produce the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Caption visibility shared by every page: passed to each new fragment, flipped by the
     * captions menu item, and saved under the key "CaptionState".
     */
    private boolean captionsShown = captionsByDefault;
    private ViewerSettings viewerSettings = null;
    /**
     * Request code handed to the rationale dialog's listener; checkPermissionAndSave sets it to 2,
     * the same code onRequestPermissionsResult checks.
     */
    private int permissionRequestCode;


    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentNavigationHelper parentChecker = new MivorioActivity.ParentNavigationHelper();

    public Gallery32859() {
        super();

    }

    /**
     * Supplies the pager's pages and records a weak reference per position, so code outside the
     * pager can reach live fragments without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position; entries are cleared but not removed when a page is destroyed, so
         * a lookup can return a reference whose get() yields null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The superclass removes the fragment first; clearing the weak reference afterwards
            // stops the caption loop from updating a page that no longer exists.
            super.destroyItem(container, position, object);

            final WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count follows the file-name array alone; the title and caption arrays are
            // indexed by the same position in getItem, so they need at least as many entries.
            return getResources().getStringArray(R.array.Gallery32859_photo_files).length;
        }

        /*Returns the PhotoViewerFragment for the requested position*/
        @Override
        public final Fragment getItem(int position) {
            String[] photoFiles, photoTitles, photoCaptions;
            String photoFileName, photoTitle, photoCaption;

            // The three arrays are parallel: entry n of each describes photo n. For position 3 the
            // asset path is the folder prefix plus the fourth file name, with the fourth title and
            // caption.
            Resources res = getResources();
            if (null != res) {
                photoFiles = res.getStringArray(R.array.Gallery32859_photo_files);
                photoTitles = res.getStringArray(R.array.Gallery32859_photo_titles);
                photoCaptions = res.getStringArray(R.array.Gallery32859_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    photoFileName = "Gallery32859/gallery_12/" + photoFiles[position];
                    photoTitle = photoTitles[position];
                    photoCaption = photoCaptions[position];

                    // create the PhotoViewerFragment for this photo
                    PhotoViewerFragment pvf = PhotoViewerFragment.newInstance(
                            photoFileName,
                            photoTitle,
                            photoCaption,
                            captionsShown,
                            viewerSettings);

                    return pvf;
                }
            }
            // Reached only when resources or one of the arrays could not be read.
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns either a fragment restored from its saved state or one just
            // built by getItem; both are recorded below.
            Object f = super.instantiateItem(container, position);

            if (null != f) {
                final PhotoViewerFragment pvf = (PhotoViewerFragment) f;

                // Any earlier reference for this position is cleared before being replaced, so the
                // map holds at most one live reference per position.
                final WeakReference<Fragment> oldRef = fragmentRefs.get(position);
                if (oldRef != null) {
                    oldRef.clear();
                }

                final WeakReference<Fragment> newRef = new WeakReference<Fragment>(pvf);
                fragmentRefs.put(position, newRef);
            }

            return f;
        }
    }

    /**
     * Receives notification that the wallpaper has successfully been set by Android
     *
     * @see Gallery32859#wallpaperReceiver
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper changes not started by this activity arrive here too and are ignored while
            // no request is pending; resetting the flag limits the toast to one per request.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Copies the photo at a position into a Pictures subfolder and returns a file URI for the
     * copy, or null when the position has no asset, the copy fails, or no target file could be
     * named.
     */
    private Uri copyPhotoToPictures(int position, boolean isWallpaper) {
        String assetName = getPhotoPath(position);
        if (assetName == "") {
            return null;
        }
        Uri fileUri = Uri.parse(assetName);
        if (fileUri != null) {
            // For "Gallery32859/gallery_12/rose.png" the last segment is "rose.png" and the
            // extension ".png"; in wallpaper mode the base becomes "wallpaper", giving
            // "wallpaper.png".
            String filename = fileUri.getLastPathSegment();
            String fileExt = filename.substring(filename.lastIndexOf("."));
            if (isWallpaper) {
                if (filename == null || "".equals(filename)) {
                    filename = "wallpaper";
                    fileExt = ".jpg";
                } else {
                    fileExt = filename.substring(filename.lastIndexOf("."));
                    filename = "wallpaper";
                }
            } else {
                if (filename == null || "".equals(filename)) {
                    filename = "image";
                    fileExt = ".jpg";
                }

            }

            File path;

            // On FROYO and later the public Pictures directory comes from the platform call;
            // earlier releases build the same layout under the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                path = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), java.io.File.separator +  "U.S. Classic Stamps" );
            } else {
                path = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "Pictures" +
                        java.io.File.separator + "U.S. Classic Stamps");
            }

            // mkdirs creates any missing parents; its result is not checked, so a failure shows up
            // later when the copy cannot open the target.
            if (!path.exists()) {
                path.mkdirs();
            }

            String newUri = null;

            String dir = path.getAbsolutePath();
            if (dir != null) {
                // Picks a name that does not collide with an existing file, so earlier copies are
                // kept rather than overwritten.
                newUri = uniqueFileUri(dir, filename, fileExt);
            }

            Uri newFileUri = null;
            File targetFile = null;
            if (newUri != null) {
                newFileUri = Uri.parse(newUri);
                if (newFileUri != null) {
                    targetFile = new File(newFileUri.getPath());
                }
            }
            if (targetFile != null) {
                try {
                    // A failed copy is logged, and null is returned.
                    copyAsset(getResources().getAssets().openFd(assetName), targetFile);
                    // Asks the media scanner to index the new file so it appears in gallery apps.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileUri));
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return newFileUri;
        }
        return null;
    }

    /**
     * Streams an asset into a file through an 8192-byte buffer until read returns -1; errors are
     * printed and rethrown, and both streams are closed in the finally block whether or not the
     * copy succeeded.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, java.io.File newFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        byte[] buf = null;
        try {
            buf = new byte[8192];
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(newFile));

            int count;
            while ((count = in.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Finds the Uri in media-images whose _data column matches the given file,
     * inserting a new entry if none is found and the file exists.
     */
    private static Uri findOrInsertMediaUri(Context context, java.io.File newFile) {
        // Looks the file up in the external images table by its absolute path in the DATA column.
        // A match with _ID 42 yields the images content URI with "/42" appended; without a match
        // an existing file is inserted and the new row's URI returned, and a missing file gives
        // null.
        String filePath = newFile.getAbsolutePath();
        Cursor mediaCursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID},
                        MediaStore.Images.ImageColumns.DATA + "=? ",
                        new String[]{filePath}, null);

        if (mediaCursor != null && mediaCursor.moveToFirst()) {
            int id = mediaCursor.getInt(mediaCursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            mediaCursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (mediaCursor != null) {
                mediaCursor.close();
            }
            if (newFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }


    private static String uniqueFileUri(String path, String nameBase, String extension) {
        String fname = nameBase + extension;
        java.io.File fp = new java.io.File(path, fname);
        int i;

        for (i = 1; fp.exists(); i++) {
            fname = nameBase + i + extension;
            fp = new java.io.File(path, fname);
        }
        return "file://" + path + java.io.File.separator + fname;
    }

    /**
     * Entry point for both wallpaper actions: proceeds straight to setAsWallpaper on the current
     * page when write permission is held, otherwise asks for it and lets
     * onRequestPermissionsResult continue.
     */
    private void checkPermissionAndSave() {
        permissionRequestCode = 2;
        int hasWriteExternalPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteExternalPermission != PackageManager.PERMISSION_GRANTED) {
            // When no rationale is called for, the permission is requested directly with code 2;
            // otherwise a dialog explains first and requests only when the positive button is
            // pressed.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
                return;
            }
            showRationaleDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE)
                    ActivityCompat.requestPermissions(Gallery32859.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            permissionRequestCode);
                }
            });
            return;
        }
        // Reached only with the permission granted; the current page is read at this moment.
        setAsWallpaper(pager.getCurrentItem());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

//        Set the toolbar title
        setToolbarTitle(R.string.Gallery32859_activity_title);

        // Saved caption state wins over the default; a bundle without the key gives true.
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsByDefault;
        }

        viewerSettings = ViewerSettings.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for the system's wallpaper-changed broadcast so the receiver can confirm
        // requests made here.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);

//        Density-corrected page margin
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(margin);

//        Attach the pagerAdapter
        pager.setAdapter(pagerAdapter);

        // This activity receives scroll and selection events to keep caption visibility in step
        // across pages.
        pager.setOnPageChangeListener(this);

        if (hasStartIndex) {
//            Check to see if there was a position from the previous screen
            int newPosition = -1;
            Bundle extras = getIntent().getExtras();
            if (null != extras) {
                newPosition = extras.getInt(INDEX_POSITION, -1);
            }

//        If a new position was found reset the viewpager
            if (newPosition != -1) {
                // Jumps without animation so the pager opens directly on the requested photo.
                pager.setCurrentItem(newPosition, false);
            }
        }

        // The same ad request is repeated in onDelayedAdLoad.
        AdLoader.loadAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                AdConfig.AdPlacement.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the caption flag before the superclass restores state, defaulting to true when the
        // key is absent.
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Stored under the key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.share:
                // createShareChooser returns null when sharing is disabled or the copy fails; the
                // item is consumed either way.
                final Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            case R.id.captions:
                // Flips the shared flag so pages created later also pick it up from getItem.
                captionsShown = !captionsShown;

                // The visible page is updated with animate true; every other page with false.
                int currentItem = pager.getCurrentItem();
                updateFragmentAt(currentItem, captionsShown, true);
                // Walks every position, but only fragments whose weak reference is still live are
                // touched; positions never created or already destroyed are skipped.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // only fragments that already exist are updated
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    if (i != currentItem && photoFragment != null) {
                        photoFragment.setCaptionsVisible(captionsShown, false);
                    }
                }
                return true;

            case R.id.set_as_wallpaper:
                checkPermissionAndSave();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies caption visibility to the page at an index, ignoring indexes outside the adapter's
     * range such as position + 1 on the last page.
     */
    private void updateFragmentAt(int index, boolean visible, boolean animate) {
        if (index < 0 || index >= pagerAdapter.getCount()) {
            return;
        }

        // Going through instantiateItem returns the fragment the adapter holds for that index, or
        // creates one, so the update reaches the page that is shown.
        PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
        if (f != null) {
            f.setCaptionsVisible(visible, animate);
        }
    }

    /**
     * Sets the wallpaper for the photo at a position; before GINGERBREAD, unless WallpaperSupport
     * prefers the chooser, the asset is written straight to WallpaperManager, and in every other
     * case the work goes to setAsPicture.
     */
    private void setAsWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersSetAsChooser()) {
            String assetName = getPhotoPath(position);
            if (assetName != "") {
                try {
                    // Flagged before the write so the wallpaper-changed broadcast that follows
                    // shows the success toast.
                    wallpaperPending = true;
                    InputStream is = this.getResources().getAssets().open(assetName);
                    WallpaperManager wm = WallpaperManager.getInstance(this);
                    try {
                        wm.setStream(is);
                    } finally {
                        // Closing in finally releases the asset stream even when setStream throws.
                        is.close();
                    }

                    getActivityTitleForAnalytics();

                    Analytics.logEventWithLabel("Photo", "Set as wallpaper", assetName);
                    Analytics.logEvent("Photo", "Set as wallpaper");
                } catch (IOException e) {
                    // Clearing the flag on failure keeps a later unrelated wallpaper change from
                    // showing the success toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            setAsPicture(position);
        }
    }

    /**
     * Copies the photo into public storage, finds or creates its media store entry, and offers it
     * through an ACTION_ATTACH_DATA chooser so another app can use it, for example as wallpaper.
     */
    private void setAsPicture(int position) {
        if (!wallpaperEnabled) {
            return;
        }

        String assetName = getPhotoPath(position);
        if (assetName == "") {
            return;
        }
        // Passes wallpaperEnabled, which is true past the guard above, so the copy is named with
        // the "wallpaper" base.
        Uri wallpaperUri = copyPhotoToPictures(position, wallpaperEnabled);
        if (wallpaperUri == null) {
            return;
        }

        Uri mediaUri =findOrInsertMediaUri(this, new java.io.File(wallpaperUri.getPath()));

        if (mediaUri != null) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

            intent.setDataAndType(mediaUri, "image/*");

            intent.putExtra("mimeType", "image/*");

            // Read and write grants let the chosen app open the media entry through the content
            // URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


            String dialogTitle = getString(R.string.set_as_chooser_title);

            Intent wallpaperChooserIntent = Intent.createChooser(intent, dialogTitle);
            // The chooser is started in a new task.
            wallpaperChooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            getActivityTitleForAnalytics();

            Analytics.logEventWithLabel("Photo", "Set picture as", assetName);
            Analytics.logEvent("Photo", "Set picture as");
            try {
                // If no activity can take the chooser, WallpaperSupport's fallback is shown when
                // available; otherwise the asset is written directly to WallpaperManager as in
                // setAsWallpaper.
                startActivity(wallpaperChooserIntent);
            } catch (ActivityNotFoundException ex) {
                // no activity can handle the chooser, fall back
                if (WallpaperSupport.hasWallpaperFallback()) {
                    WallpaperSupport.showWallpaperFallback(this);
                } else {
                    try {
                        if (assetName != "") {
                            wallpaperPending = true;
                            InputStream is = this.getResources().getAssets().open(assetName);
                            WallpaperManager wm = WallpaperManager.getInstance(this);
                            try {
                                wm.setStream(is);
                            } finally {
                                is.close();
                            }

                            getActivityTitleForAnalytics();

                            Analytics.logEventWithLabel("Photo", "Set as wallpaper", assetName);
                            Analytics.logEvent("Photo", "Set as wallpaper");
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    } catch (NullPointerException e) {
                        // ignored
                    }
                }
            }
        }
    }

    /**
     * Wraps the share intent in a chooser titled with the share_using string, or returns null when
     * sharing is off or no intent could be built.
     */
    private Intent createShareChooser(int position) {
        if (!shareEnabled) {
            return null;
        }
        Intent intent = buildShareIntent(position);
        if (intent != null) {
            final String chooserMessage = getString(R.string.share_using);
            return Intent.createChooser(intent, chooserMessage);
        }
        return null;
    }

    /**
     * Builds an ACTION_SEND intent for the photo at a position by copying its asset into the app's
     * private files directory and attaching a content URI for the copy.
     */
    private Intent buildShareIntent(int position) {
        if (!shareEnabled) {
            return null;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        final String assetName = getPhotoPath(position);
        if (assetName == "") {
            return null;
        }
        String fileExt = assetName.substring(assetName.lastIndexOf("."));
        // The copy is named by the current millisecond count plus the asset's extension, such as
        // ".png", so repeated shares get different file names.
        String filename = System.currentTimeMillis() + fileExt;
        java.io.File file = new java.io.File(getFilesDir(), filename);
        try {
            InputStream in = getAssets().open(assetName);
            try {
                byte[] buff = new byte[1024];
                int read = 0;
                FileOutputStream out = new FileOutputStream(file);
                try {
                    // Copies in 1024-byte chunks until read returns 0 or -1; each stream is closed
                    // in its own finally block.
                    while ((read = in.read(buff, 0, buff.length)) > 0) {
                        out.write(buff, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // The authority is the package name plus ".provider", which must match a file provider
            // declared for this app; the read grant lets the receiving app open the URI.
            Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        } catch (final Exception e) {
            return null;
        }
        return shareIntent;
    }

    /**
     * Maps a position to its asset path, prefixing the file name with the gallery folder; an
     * out-of-range position returns the empty string, which callers test to stop early.
     */
    private String getPhotoPath(int position) {
        String photoFile = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery32859_photo_files);
        if ((position >= 0) && (position < photoFiles.length) && (photoFiles[position] != "")) {
            photoFile = "Gallery32859/gallery_12/" + photoFiles[position];
        }
        return photoFile;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The class names that count as parents of this screen come from a string array resource.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected   boolean isParentReachable() {
        // Delegates to the shared static helper with the key "material".
        return Gallery32859.parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected   boolean isDetailActivity() {
        return true;
    }

    @Override
    protected   boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Keeps the superclass's detail style, except that each unpinned variant is swapped for its
     * pinned counterpart; any other style passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int superId = super.getDetailOverridesResId();

        int detailOverrideId = superId;
        if (superId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverrideId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (superId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverrideId = R.style.DetailOverrides_PinnedNoImage;
        }

        return detailOverrideId;
    }

    // page scrolled
    @Override
    public final void onPageScrolled(int position, float positionOffset) {
        // While a swipe is in progress both the page leaving and the one coming in are visible, so
        // both get the current caption state; position + 1 past the end is ignored by
        // updateFragmentAt.
        updateFragmentAt(position, captionsShown, false);
        updateFragmentAt(position + 1, captionsShown, false);
    }

    // page selected
    @Override
    public final void onPageSelected(int position) {
        // Drops any touch state held by the pager once a new page is selected, then applies the
        // caption state to that page.
        pager.touchState = null;
        updateFragmentAt(position, captionsShown, false);
    }

    // scroll state changed
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Items are told apart by group id, not item id: group 1 is wallpaper and group 3 is
        // share, matching onContextItemSelected.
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
        int currentItem = this.pager.getCurrentItem();
        // With no current page the selection is passed to the superclass.
        if (currentItem == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    checkPermissionAndSave();
                }
                return true;

            // Group 2 is consumed without any action.
            case 2:
                return true;

            case 3:
                // share
                if (shareEnabled) {
                    final Intent shareIntent = createShareChooser(currentItem);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (null != menu) {
            // The captions toggle is offered only when captions start shown by default.
            if (!captionsByDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Share is added in code rather than from the menu resource, so it appears only when
            // sharing is enabled, and it is always shown in the action bar with its icon.
            MenuItem shareActionItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareActionItem != null) {
                shareActionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareActionItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery32859_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Make sure it's our original WRITE_EXTERNAL_STORAGE request
        if (requestCode == 2) {
            // An empty result array, as when the request is interrupted, or a denial does nothing;
            // only a grant continues to the wallpaper step on the page current at that moment.
            if (grantResults.length > 0 && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(pager.getCurrentItem());
            }
        } else {
            // Request codes other than 2 belong to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Both buttons share one listener, which must check the button id to tell OK from Cancel.
     */
    private void showRationaleDialog(String message, DialogInterface.OnClickListener onClickListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .create().show();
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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
