/*
 * Shows a swipeable pager of photo assets listed in a string-array resource, one
 * PhotoViewerFragment per page, and lets the user set the current photo as wallpaper or share it.
 * Menu and context-menu choices go through a storage-permission check and then to setAsWallpaper.
 * That method either copies the asset into the public Pictures album and offers an attach-data
 * chooser on a MediaStore URI, or writes the asset stream to WallpaperManager. Sharing copies the
 * asset into app-private storage and hands out a file-provider URI. The captionsVisible flag is
 * shared by every page, saved across recreation and pushed to fragments as pages scroll, while
 * wallpaperPending links a direct wallpaper write to the receiver that confirms it.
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

public class Gallery32745 extends MivorioActivity implements ViewPager.OnPageChangeListener {
  /**
   * Static, so one helper serves every instance; isParentReachable asks it whether the parent
   * screen can be reached.
   */
  private static MivorioActivity.ParentNavigationHelper navigationHelper = new MivorioActivity.ParentNavigationHelper();
  int selectedIndex = -1;
  /**
   * When true, onCreate opens the pager at the page given by the index_position intent extra.
   */
  private boolean openAtIndex = false;
  /**
   * Gates the wallpaper entries in both menus and the work done in setAsWallpaper, setAsPicture
   * and the context-menu handler.
   */
  private boolean wallpaperAllowed = false;
  /**
   * Gates the share menu entries and makes buildShareIntent and createShareChooser return null
   * when false.
   */
  private boolean shareAllowed = false;
  /**
   * Caption state used when there is no saved state; when false, the captions toggle is removed
   * from the options menu.
   */
  private boolean defaultCaptionsVisible = true;
  /**
   * Registered in onCreate for ACTION_WALLPAPER_CHANGED and unregistered in onDestroy.
   */
  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
  /**
   * Set true just before a direct WallpaperManager write and cleared on IOException or when the
   * receiver sees the change, so the success toast appears only after a write started here.
   */
  private boolean wallpaperPending = false;
  private boolean captionsVisible = defaultCaptionsVisible;
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  private ViewerSettings viewerSettings = null;
  /**
   * Set to 2 before each permission request; onRequestPermissionsResult matches on that same
   * literal 2.
   */
  private int permissionRequestCode;

  // Copies the photo asset into the public pictures album and returns its file URI, or null when
  // the copy fails.
  final private Uri copyToPictures(int photoIndex, boolean isWallpaper) {
    String assetPath = getPhotoAssetPath(photoIndex);
    String fileName = "image";
    String extension = ".jpg";
    if (assetPath != "") {
      Uri assetURI = Uri.parse(assetPath);
      Uri picturesURI = null;
      if (assetURI != null) {
        // The last segment of the asset path gives the name and extension, e.g.
        // Gallery32745/gallery_3/a.jpg gives a.jpg and .jpg.
        fileName = assetURI.getLastPathSegment();
        extension = fileName.substring(fileName.lastIndexOf("."));
        // Wallpaper copies are always named wallpaper plus the asset's extension, so repeated sets
        // yield wallpaper.jpg, wallpaper1.jpg and so on through uniqueFileName.
        if (isWallpaper) {
          if (fileName != null && !"".equals(fileName)) {
            extension = fileName.substring(fileName.lastIndexOf("."));
          } else {
            extension = ".jpg";
          }
          fileName = "wallpaper";
        } else {
          if (fileName == null || "".equals(fileName)) {
            fileName = "image";
            extension = ".jpg";
          }
        }
        File newImageFile = null;
        File album;
        // From API 8 the public Pictures directory comes from the platform; older builds put
        // together the same Pictures path under external storage by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          File path = Environment.getExternalStoragePublicDirectory(
              Environment.DIRECTORY_PICTURES);
          album = new File(path,  File.separator + "U.S. Classic Stamps");
        } else {
          album = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
              + File.separator + "U.S. Classic Stamps");
        }
        // Creates the album folder on first use so the copy has somewhere to go.
        if (!album.exists()) {
          album.mkdirs();
        }
        String filePath = album.getAbsolutePath();
        if (filePath != null) {
          String newName = uniqueFileName(filePath, fileName, extension);
          picturesURI = Uri.parse(newName);
          if (picturesURI != null) {
            newImageFile = new File(picturesURI.getPath());
          }
        }
        if (newImageFile != null) {
          try {
            // On IOException the error is logged, the media scan is skipped, and null is returned.
            copyAssetToFile(getResources().getAssets().openFd(assetPath), newImageFile);
            // The scan broadcast lets the media store and gallery apps index the new file; it is
            // only sent after a successful copy.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, picturesURI));
          } catch (IOException e) {
            e.printStackTrace();
            return null;
          }
        }
        return picturesURI;
      }
    }
    return null;
  }

  /**
   * Returns the content URI of the MediaStore image row whose DATA column equals the file's
   * absolute path, e.g. row id 42 gives EXTERNAL_CONTENT_URI/42. With no match and an existing
   * file it inserts a row with only DATA set and returns the insert's result; otherwise it returns
   * null.
   */
  private static Uri findOrInsertMediaUri(Context context, File file) {
    String filePath = file.getAbsolutePath();
    ContentResolver resolver = context.getContentResolver();
    Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new String[]{MediaStore.MediaColumns._ID},
        MediaStore.MediaColumns.DATA + "=? ",
        new String[]{filePath}, null);
    if (cursor != null && cursor.moveToFirst()) {
      int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
      // The cursor is closed before returning on the match path and again below when no row
      // matched.
      cursor.close();
      return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }
    if (cursor != null) {
      cursor.close();
    }
    if (file.exists()) {
      ContentValues values = new ContentValues();
      values.put(MediaStore.MediaColumns.DATA, filePath);
      return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    return null;
  }

  // Appends a counter to the name until no file of that name exists in the directory.
  private static String uniqueFileName(String directory, String filename, String extension) {
    int index = 0;
    File file;
    String currentFileName = filename + extension;
    file = new File(directory, currentFileName);
    while (file.exists()) {
      index++;
      currentFileName = filename + index + extension;
      file = new File(directory, currentFileName);
    }
    return "file://" + directory + File.separator + currentFileName;
  }

  /**
   * With the permission granted it goes straight to setAsWallpaper on the current page; otherwise
   * it asks for it, and onRequestPermissionsResult continues the flow once access is granted.
   */
  private void checkStoragePermissionThenSet() {
    permissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showPermissionRationale(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // OK and Cancel share this listener, so only the positive button goes on to the
                // system request; Cancel drops the action.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                  ActivityCompat.requestPermissions(Gallery32745.this,
                      new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                      permissionRequestCode);
                }
              }
            });
        return;
      }
      ActivityCompat.requestPermissions(this,
          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
          permissionRequestCode);
      return;
    }
    setAsWallpaper(pager.getCurrentItem());
  }

  /**
   * Pushes the caption state to the page's fragment. The bounds check lets onPageScrolled pass
   * position + 1 on the last page without effect.
   */
  private void updatePageFragment(int photoIndex, boolean captionsVisible, boolean animate) {
    PhotoViewerFragment f;
    if (photoIndex < 0 || photoIndex >= pagerAdapter.getCount()) {
      return;
    }
    // instantiateItem returns the existing fragment or builds one through getItem, and it also
    // refreshes the adapter's weak cache for that position.
    f = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, photoIndex);
    if (f != null) {
      f.setCaptionsVisible(captionsVisible, animate);
    }
  }

  /**
   * Copies the asset in 8 KB chunks until read returns -1. The streams are closed in finally, and
   * an IOException is logged and rethrown so copyToPictures returns null.
   */
  private static void copyAssetToFile(AssetFileDescriptor assetFile, File file) throws IOException {
    OutputStream os = null;
    InputStream is = null;
    try {
      byte[] buffer = new byte[8192];
      is = new BufferedInputStream(assetFile.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(file));
      int bytesRead = 0;
      while ((bytesRead = is.read(buffer)) != -1) {
          os.write(buffer, 0, bytesRead);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (is != null) {
          is.close();
        }
        if (os != null) {
          os.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * The same listener handles both buttons; the caller tells them apart by the which argument.
   */
  private void showPermissionRationale(String message, android.content.DialogInterface.OnClickListener onClickListener) {
        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, onClickListener)
        .setNegativeButton(android.R.string.cancel, onClickListener)
        .create();
      alertDialog.show();
  }

  /**
   * Copies the asset into getFilesDir under a name made of the current time in milliseconds plus
   * the asset's extension, e.g. <millis>.jpg, then wraps it in a file-provider URI with read
   * permission granted. Any exception during the copy or URI lookup yields null, so callers start
   * nothing.
   */
  private Intent buildShareIntent(int photoIndex) {
    if (!shareAllowed) {
      return null;
    }
    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("image/*");
    final String assetPath = getPhotoAssetPath(photoIndex);
    if (assetPath != "") {
      final String extension = assetPath.substring(assetPath.lastIndexOf("."));
      final String fileName = System.currentTimeMillis() + extension;
      final File photoFile = new File(getFilesDir(), fileName);

      try {
        final InputStream is = getAssets().open(assetPath);
        try {
          final byte[] dataBuffer = new byte[1024];
          final FileOutputStream fos = new FileOutputStream(photoFile);
          try {
            int read;
            // Copies 1 KB at a time and stops on the first read that returns 0 or -1.
            while ((read = is.read(dataBuffer, 0, 1024)) > 0) {
              fos.write(dataBuffer, 0, read);
            }
          } finally {
            fos.close();
          }
        } finally {
          is.close();
        }
        // The authority is the package name plus .provider, which must match the provider declared
        // for the app.
        final Uri shareUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", photoFile);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        return shareIntent;
      } catch (Exception e) {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Wraps the share intent in a chooser titled share_using; it is null when sharing is off or the
   * intent could not be built.
   */
  private Intent createShareChooser(int photoIndex) {
    if (!shareAllowed) {
      return null;
    }
    final Intent shareIntent = buildShareIntent(photoIndex);
    if (shareIntent != null) {
      return Intent.createChooser(shareIntent, getString(R.string.share_using));
    } else {
      return null;
    }
  }

  // Returns the asset path of the photo, or "" when the index is out of range or the entry is empty.
  private String getPhotoAssetPath(int photoIndex) {
    final String[] photoFileNames = getResources().getStringArray(R.array.Gallery32745_photo_files);

    if ((photoIndex >= 0) && (photoIndex < photoFileNames.length)) {
      if (photoFileNames[photoIndex] == "") {
        return "";
      }
      else {
        // Example: entry a.jpg at index 0 gives Gallery32745/gallery_3/a.jpg, the same prefix
        // getItem uses, so the shared or saved file matches the displayed page.
        return "Gallery32745/gallery_3/" + photoFileNames[photoIndex];
      }
    } else {
      return "";
    }
  }

  private void setAsWallpaper(int photoIndex) {
    if (wallpaperAllowed) {
      // From API 9 on, or when WallpaperSupport.prefersSetAsChooser() is true, the choice is handed to
      // other apps through setAsPicture. Otherwise the asset stream is written straight to the
      // wallpaper.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersSetAsChooser()) {
        setAsPicture(photoIndex);
        return;
      }
      String assetPath = getPhotoAssetPath(photoIndex);
      if (assetPath != "") {
        try {
          // Set before the write so the wallpaper-changed broadcast that follows is recognised as
          // this app's own change.
          wallpaperPending = true;
          final InputStream assetInputStream = getResources().getAssets().open(assetPath);
          final WallpaperManager wpManager = WallpaperManager.getInstance(this);
          try {
            wpManager.setStream(assetInputStream);
          } finally {
            // The asset stream is closed even when setStream throws; the IOException then reaches
            // the catch below.
            assetInputStream.close();
          }

          getActivityTitleForAnalytics();
          // Logs a labelled event carrying the asset path, then the same event without a label.
          Analytics.logEventWithLabel("Photo",
              "Set as wallpaper",
              assetPath);
          Analytics.logEvent("Photo",
              "Set as wallpaper");
        } catch (IOException e) {
          wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper,
              Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  /**
   * Copies the photo to Pictures, resolves a MediaStore URI for it, and offers ACTION_ATTACH_DATA
   * with read and write grants. Returns without action when the copy fails or no URI can be found
   * or inserted.
   */
  private void setAsPicture(int photoIndex) {
    if (wallpaperAllowed) {
      String assetPath = getPhotoAssetPath(photoIndex);
      if (assetPath != "") {
        // wallpaperAllowed is always true at this point, so the copy is saved under the wallpaper
        // name.
        Uri pictureFileUri = copyToPictures(photoIndex, wallpaperAllowed);
        if (pictureFileUri == null) {
          return;
        }
        File pictureFile = new File(pictureFileUri.getPath());
        Uri imageUri = findOrInsertMediaUri(this, pictureFile);
        if (imageUri == null) {
          return;
        }
        // The mimeType extra repeats the data type for receivers that read it from the extras
        // instead of the intent type.
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA)
            .setDataAndType(imageUri, "image/*")
            .putExtra("mimeType", "image/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent,
            getString(R.string.set_as_chooser_title));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivityTitleForAnalytics();
        Analytics.logEventWithLabel("Photo",
            "Set picture as",
            assetPath);
        Analytics.logEvent("Photo",
            "Set picture as");
        // If no activity can take the chooser, WallpaperSupport's fallback is shown when
        // available; otherwise the asset is written directly to WallpaperManager as setAsWallpaper
        // does.
        try {
          startActivity(chooser);
        } catch (ActivityNotFoundException e) {
          if (WallpaperSupport.hasWallpaperFallback()) {
            WallpaperSupport.showWallpaperFallback(this);
            return;
          }
          try {
            if (assetPath != "") {
              wallpaperPending = true;
              final InputStream assetInputStream = getResources().getAssets().open(assetPath);
              final WallpaperManager wpManager = WallpaperManager.getInstance(this);
              try {
                wpManager.setStream(assetInputStream);
              } finally {
                assetInputStream.close();
              }

              getActivityTitleForAnalytics();
              Analytics.logEventWithLabel("Photo",
                  "Set as wallpaper",
                  assetPath);
              Analytics.logEvent("Photo",
                  "Set as wallpaper");
            }
          } catch (IOException ioe) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                Toast.LENGTH_LONG).show();
          } catch (NullPointerException npe) {
            return;
          }
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share; group 2
    // is consumed with no action.
    int photoIndex = pager.getCurrentItem();
    if (photoIndex != -1) {
      switch (item.getGroupId()) {
        case 1: {
          if (wallpaperAllowed) {
            checkStoragePermissionThenSet();
          }
          return true;
        }
        case 2: {
          return true;
        }
        case 3: {
          if (shareAllowed) {
            final Intent shareChooser = createShareChooser(photoIndex);
            if (shareChooser != null) {
              startActivity(shareChooser);
            }
          }
          return true;
        }
        default:
          return super.onContextItemSelected(item);
      }
    } else {
      return super.onContextItemSelected(item);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery32745_activity_title);
    if (savedInstanceState != null) {
      // Saved state wins over the default, and a missing key reads as visible.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      captionsVisible = defaultCaptionsVisible;
    }
    viewerSettings = ViewerSettings.getInstance(this);
    final IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperChangeReceiver, wallpaperChangeFilter);
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = (PhotoViewPager)findViewById(R.id.pager);
    // Converts 16 dp to pixels for the gap between pages, e.g. 32 px at density 2.0.
    int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        16, getResources().getDisplayMetrics());
    pager.setPageMargin(marginPx);
    pager.setAdapter(pagerAdapter);
    // Scrolling and selection events drive the caption updates below.
    pager.setOnPageChangeListener(this);
    if (openAtIndex) {
      int startIndex = -1;
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        startIndex = extras.getInt("index_position", -1);
      }
      if (startIndex != -1) {
        pager.setCurrentItem(startIndex, false);
      }
    }
    // Loads an ad into the content ad container on creation; onDelayedAdLoad repeats the same call
    // later.
    AdLoader.loadAd(this,
        (LinearLayout) findViewById(R.id.contentAdLayout),
        AdConfig.AdPlacement.CONTENT);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperAllowed) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareAllowed) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Items are removed after inflation when their feature is off, and share is added in code, so
    // the menu reflects the current flags.
    this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      if (!defaultCaptionsVisible) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperAllowed) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (shareAllowed) {
      MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
      if (shareMenuItem != null) {
        // Keeps the share item on the toolbar as an icon instead of in the overflow.
        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
      }
    }

    return super.onCreateOptionsMenu(menu);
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
    // Pairs with the registration in onCreate.
    unregisterReceiver(wallpaperChangeReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.captions: {
        // Flips the shared flag, animates only the current page, and updates the other cached
        // pages at once. Pages not in the cache pick up the new value from getItem when they are
        // recreated.
        captionsVisible = !captionsVisible;
        final int photoIndex = pager.getCurrentItem();
        updatePageFragment(photoIndex, captionsVisible,
            true);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          PhotoViewerFragment f = (PhotoViewerFragment)pagerAdapter.getFragment(i);
          if (i != photoIndex && f != null) {
            f.setCaptionsVisible(captionsVisible, false);
          }
        }
        return true;
      }

      case R.id.set_as_wallpaper: {
        checkStoragePermissionThenSet();
        return true;
      }
      case R.id.share: {
        final Intent shareChooser = createShareChooser(pager.getCurrentItem());
        if (shareChooser != null) {
          startActivity(shareChooser);
        }
        return true;
      }
      default: {
        return super.onOptionsItemSelected(item);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
        case 2: {
            // Only a grant resumes the wallpaper flow on the current page; a denial does nothing
            // further.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(this.pager.getCurrentItem());
            }
        }
        break;
    default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle state) {
    if (state != null) {
      // Read before the superclass restores fragments, using the same key and default as onCreate.
      captionsVisible = state.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(state);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // Stored under CaptionState, which onCreate and onRestoreInstanceState read back.
      outState.putBoolean("CaptionState", captionsVisible);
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
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery32745_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected int getDetailOverridesResId() {
    int resId = super.getDetailOverridesResId();
    // Maps each unpinned detail style to its pinned counterpart and leaves every other id
    // unchanged.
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
    return navigationHelper.isParentReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset) {
    // During a swipe both the page and the next one are visible, so both get the current caption
    // state without animation.
    updatePageFragment(position, captionsVisible, false);
    updatePageFragment(position + 1, captionsVisible, false);
  }

  @Override
  public void onPageSelected(int position) {
    // Clears the pager's touchState once a page settles, then syncs the new page's captions.
    pager.touchState = null;
    updatePageFragment(position, captionsVisible, false);
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  /**
   * Fragments are built from three parallel string arrays. fragmentCache keeps weak references by
   * position so the activity can reach live pages without holding them in memory.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // Clears the reference when the page is destroyed, so getFragment returns null for it.
      WeakReference<Fragment> fragmentRef = fragmentCache.get(position);
      if (fragmentRef != null) {
        fragmentRef.clear();
      }
    }

    @Override
    public int getCount() {
      // The count is read again from the photo-file array on each call.
      return getResources().getStringArray(R.array.Gallery32745_photo_files).length;
    }

    Fragment getFragment(int position) {
      Fragment fragment = null;
      WeakReference<Fragment> fragmentRef = fragmentCache.get(position);
      if (fragmentRef != null) {
        fragment = fragmentRef.get();
      }
      return fragment;
    }

    /**
     * Titles and captions are indexed by the same position as files, so each array needs at least
     * as many entries as the file array.
     */
    @Override
    public Fragment getItem(int position) {
      Fragment fragment = null;
      final Resources r = getResources();
      if (r != null) {
        String[] photoFiles = r.getStringArray(R.array.Gallery32745_photo_files);
        String[] photoTitles = r.getStringArray(R.array.Gallery32745_photo_titles);
        String[] photoCaptions = r.getStringArray(R.array.Gallery32745_photo_captions);
        if (photoFiles != null && photoTitles != null && photoCaptions != null) {
          fragment = PhotoViewerFragment.newInstance("Gallery32745/gallery_3/" + photoFiles[position], photoTitles[position],
              photoCaptions[position], captionsVisible, viewerSettings);
        }
      }
      return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      final Object fragObject = super.instantiateItem(container, position);
      if (fragObject != null) {
        final PhotoViewerFragment fragment = (PhotoViewerFragment)fragObject;
        WeakReference<Fragment> fragmentRef = fragmentCache.get(position);
        if (fragmentRef != null) {
          fragmentRef.clear();
        }

        // Replaces any older reference for this position with the fragment now attached.
        fragmentCache.put(position, new WeakReference<Fragment>(fragment));
      }
      return fragObject;
    }
  }

  /**
   * Shows the success toast only when wallpaperPending is set, then clears it, so wallpaper
   * changes made elsewhere show nothing.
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
}
