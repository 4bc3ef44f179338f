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

public class Gallery32770 extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    /**
     *  Shared checker for whether the parent activity is reachable.
     */
    static private ParentNavigationHelper parentChecker = new ParentNavigationHelper();

    /**
     *	Direct reference to the view pager.
     */
    PhotoViewPager pager;

    /**
     *	Adapter used to generate fragments for the view pager.
     */
    PhotoPagerAdapter pagerAdapter;

    /**
     *	The currently selected index.
     */
    int selectedIndex = -1;

    /**
     *	Store value of parameter indicating whether to open the gallery at the specified position
     *  rather than the first image.
     */
    private boolean openAtIndex = false;

    /**
     *	Store value of parameter indicating whether wallpapers can be set from within the gallery.
     */
    private boolean wallpaperAllowed = false;

    /**
     *	Store value of parameter indicating whether photos can be shared from within the gallery.
     */
    private boolean shareAllowed = false;

    /**
     *	Store value of parameter indicating whether captions are available and visible by default.
     */
    private boolean captionsDefault = true;

    /**
     *  Broadcast receiver that can be used to display a "wallpaper set successfully" message after
     *  the user interacts with the media picker.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /*
     *  Flag to make sure a wallpaper operation actually completed before showing 'success' toast.
     */
    private boolean wallpaperPending = false;

    /**
     *	Store 'show captions' state while rotating between portrait and landscape.
     */
    private boolean captionsVisible = captionsDefault;

    /**
     *	Store a reference to the global app preferences.
     */
    private ViewerSettings preferences = null;
    
	/*
	 * The code that runs when this activity starts
	 * 
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Call the base method first
        super.onCreate(savedInstanceState);
        
        // Set the page title
        setToolbarTitle(R.string.Gallery32770_activity_title);
        
        //	Restore the captions visibility state if applicable.
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
        
        //	Load preferences.
        preferences = ViewerSettings.getInstance(this);

        //  Register for changes to the wallpaper.
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

        // Initialize the view pager.
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager)findViewById(R.id.pager);
        // 16dp is converted to pixels for the current screen, for example 32 pixels at a density
        // of 2.0.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        // The listener is attached after the adapter, so page callbacks always find pagerAdapter
        // set.
        this.pager.setOnPageChangeListener(this);

        // Navigate to specific position if requested.
        if (openAtIndex)
        {
            Bundle extras = getIntent().getExtras();
            int galleryIndex = (extras != null) ? extras.getInt("index_position", -1) : -1;
            // -1 stands for "no position supplied" and leaves the pager on its first page.
            if (galleryIndex != -1) this.pager.setCurrentItem(galleryIndex, false);
        }

        // finally, try and load the ad
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

	/*
	 * The code that runs when this activity resumes
	 * 
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onResume()
	 */
    @Override
    public void onResume() {
        // Call the base method
        super.onResume();
    }

    /*
     * The code that runs when the activity pauses
     * 
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }
    
	/*
	 * The code that runs when this activity stops
	 * 
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onStop()
	 */
    @Override
    public void onStop() {
    	super.onStop();
    }

	/*
	 * The code that runs when this activity starts
	 * 
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onStart()
	 */
    @Override
    public void onStart() {
        // Call the base method
        super.onStart();
    }
    
	/*
	 * The code that runs when this activity restores state.
	 * 
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onRestoreInstanceState(android.os.Bundle)
	 */
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
    	//  Restore the visibility state for the captions.
    	if(savedInstanceState != null)
    		captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    	
    	//  Call the base method.
    	super.onRestoreInstanceState(savedInstanceState);
	}

	/*
	 * The code that runs when this activity saves state.
	 * 
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onSaveInstanceState(android.os.Bundle)
	 */
    @Override
    public void onSaveInstanceState(Bundle saveState)
    {
    	//  Call the base method first.
    	super.onSaveInstanceState(saveState);

    	//  Save the visibility state for the captions.
    	if(saveState != null)
    		saveState.putBoolean("CaptionState", captionsVisible);
    }

	/*
	 * The code that runs when this activity is destroyed
	 * 
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onDestroy()
	 */
    @Override
    public void onDestroy() {
        // Call the base method first (VERY IMPORTANT)
    	super.onDestroy();
    	
    	//  Make sure we cleanup any media receiver that was registered.
        unregisterReceiver(wallpaperReceiver);
    }
    
	/*
	 * The code that runs after a delayed ad load.
	 * 
	 * (non-Javadoc)
	 * @see com.mivorio.dev260217.app324020.MivorioActivity#onDelayedAdLoad()
	 */
	@Override
	public void onDelayedAdLoad()
	{
		//	Call the base method.
		super.onDelayedAdLoad();

		//	Make sure we try and load the ad.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	/*
	 * The code that runs when a menu option is created
	 * 
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreateOptionsMenu(android.view.Menu)
	 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflate the menu.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        //  Depending on our configuration remove some menu options.
        if(menu != null)
        {
        	//  Hide the captions and wallpaper options if not available.
        	if (!captionsDefault) menu.removeItem(R.id.captions);
        	// Removing the items here also keeps their cases in onOptionsItemSelected from being
        	// reached.
        	if(!wallpaperAllowed) menu.removeItem(R.id.set_as_wallpaper);
        }
        
        //  Add our custom share option if enabled as a toolbar icon.
        if(shareAllowed)
        {
        	// The runtime-added item reuses R.id.share, so selecting it lands in the share case of
        	// onOptionsItemSelected.
        	MenuItem share = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
        	if(share != null)
        	{
	        	share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        	share.setIcon(R.drawable.ic_share_black_24dp);
        	}
        }

        //  Call the base implementation so that other menu options will get filled in.
        return super.onCreateOptionsMenu(menu);
    }

	/*
	 * The code that runs when a menu item is selected
	 * 
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onOptionsItemSelected(android.view.MenuItem)
	 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	//  Presume we'll be handling the action.
        boolean handled = true;
        
    	// Handle item selection
        switch (item.getItemId()) {
	        case R.id.share:
	        	Intent shareIntent = this.createShareChooser(pager.getCurrentItem());
	        	if(shareIntent != null) startActivity(shareIntent);
	        	break;

	        case R.id.captions:
	        	// The toggled value is what onSaveInstanceState stores under "CaptionState", so it
	        	// survives rotation.
	        	captionsVisible = !captionsVisible;
            	int currentIndex = pager.getCurrentItem();
            	// The current page is updated with animation first, which is why the loop below
            	// skips currentIndex and updates every other live page without animation.
            	this.updateFragmentAt(currentIndex, captionsVisible, true);
            	for(int i = 0; i < pagerAdapter.getCount(); i++)
            	{
            		//  Look up the fragment remembered by the adapter, if still alive.
            		Fragment cached = null;
            		// A position that was never built has no entry and a released one has a
            		// cleared entry; both give null here and are skipped.
            		WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
            		if(ref != null) cached = ref.get();
            		PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
            		if((i != currentIndex) && (fragment != null))
            	        fragment.setCaptionsVisible(captionsVisible, false);
            	}
            	break;

	        case R.id.set_as_wallpaper:
	        	// Storage permission is required because the chooser path writes a copy of the
	        	// photo into public storage before other apps can use it.
	        	this.ensureStoragePermission();
	        	break;
	        	
	        default:
	            handled = super.onOptionsItemSelected(item);
        }

        //	Return whether the item was handled.
        return handled;
    }
    
    /*
     *  Handles extra context menus
     
     * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Each option's group id is its identity, 1 for wallpaper and 3 for share, while the item
		// id is 0 for both, so onContextItemSelected has to switch on the group id and these
		// numbers must stay in step with the cases there.
		super.onCreateContextMenu(menu, v, menuInfo);
		
		//  Setup the menu title.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		//  Setup the wallpaper menu option.
		if(wallpaperAllowed) menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		
		//  Add the share menu option.
		if(shareAllowed) menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}
    
    /*
     *  Handles extra context menus

     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
	public boolean onContextItemSelected(MenuItem item) {
		//  If we have a selected photo then handle the selection.
		int currentIndex = pager.getCurrentItem();
		if(currentIndex != -1)
		{
			//  Figure out what option was selected.
			switch (item.getGroupId())
			{
				case 1: //  Set as wallpaper.
					if(wallpaperAllowed) this.ensureStoragePermission();
					break;
					
				case 2: // Save photo.
					break;
					
				case 3: //  Share photo.
					if(shareAllowed)
					{
						Intent intent = this.createShareChooser(currentIndex);
						if(intent != null) startActivity(intent);
					}
					break;
					
				default:
					// Groups not added in onCreateContextMenu go to the base handler.
					return super.onContextItemSelected(item);
			}
		
			//  Return true so no other code runs for the command.
			return true;
		}

		// Otherwise, call the base context menu item handler.
    	return super.onContextItemSelected(item);
	}
    
    /*
     *  Make sure permissions are OK for storing the image in the SdCard before setting the
     *  wallpaper.
     */
    private void ensureStoragePermission()
    {
    	//  Keep track of what we requested permission for so we can continue there when done.
    	permissionRequestCode = MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
    
    	// Check if we have write permission for the SdCard
    	int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    	// When the permission is already held the wallpaper is set at once; otherwise the answer
    	// arrives later in onRequestPermissionsResult. Both the rationale path and the direct path
    	// ask with request code 2, so either one lands in the same case there; changing one code
    	// without the other would hand the result to the base handler instead.
    	if (writePermission != PackageManager.PERMISSION_GRANTED)
    	{
    		//  Check if we need to explain the use of this permission.
    		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
    		{
    			// Show an explanation to the user asynchronously.
    	        showPermissionRationale(getString(R.string.file_save_permission_request),
    	        		new DialogInterface.OnClickListener()
				{
					// Only the positive button asks for the permission again; any other button
					// closes the dialog and nothing is set.
					public void onClick(DialogInterface dialog, int which)
					{
						//  If positive then ask for permission again.
						if(which == DialogInterface.BUTTON_POSITIVE)
							ActivityCompat.requestPermissions(	Gallery32770.this,
									new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
					}
				});
    	    }
    		else
    		{
    			// No explanation needed, we can request the permission.
    			ActivityCompat.requestPermissions(	this,
    					new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
    					MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

    			//  MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE is an
    			//  app-defined int constant. The callback method gets the
    			//  result of the request.
    		}
    	}
    	else
    	{
    		//	Set the picture as wallpaper.
	        setAsWallpaper(pager.getCurrentItem());
    	}
    }
    
    /*
     *  Request code used when asking for the storage permission.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    /*
     *  Keep track of information about the permission request so that a request code can be reused
     *  with the same dialog and we know what to do when permission is granted.
     */
	private int permissionRequestCode;

	/*
	 *  Displays a rationale for the permission requested.
	 */
    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener responder)
    {
    	new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale)
    		.setPositiveButton(android.R.string.ok, responder)
    		.setNegativeButton(android.R.string.cancel, responder)
    		.create()
    		.show();
    }

	/*
	 * (non-Javadoc)
	 * @see com.mivorio.dev260217.app324020.MivorioActivity#onRequestPermissionsResult(int, java.lang.String[], int[])
	 */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults)
    {
    	switch (requestCode)
        {
	        // This case serves both request paths, because permissionRequestCode and this constant
	        // both hold 2. A denied or cancelled request does nothing, so no wallpaper is set.
	        case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	
	                // permission was granted
	            	setAsWallpaper(pager.getCurrentItem());
	            }
	            return;
	        }
	
        // Request codes other than 2 belong to the base activity.
        default:
        {
              super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
     }
   }
    
	/*
	 * Copies the photo at the given index into private storage and builds a share intent for it.
	 */
	private Intent createShareIntent(int currentIndex)
	{
		//  If sharing not enabled then don't construct the intent.
		if(!shareAllowed) return null;
		
		// Setup the basic intent.
		Intent intent = new Intent(Intent.ACTION_SEND);

		// All photos are images so we can setup the mime type directly:
		intent.setType("image/*");

		// Determine the file name to create.
	    String photoPath = getPhotoPath(currentIndex);
		if(photoPath != "")
		{
			// The extension keeps its dot, so "Gallery32770/gallery_7/a.png" gives ".png".
			String extension = photoPath.substring(photoPath.lastIndexOf("."));
			// A millisecond timestamp name gives each share its own copy, for example "12345.png",
			// so a receiving app still reading an earlier share is unaffected.
			String fileName = Long.toString(System.currentTimeMillis()) + extension;
			
		    //  Create the file.
			File imageFile = new File(getFilesDir(), fileName);
		    
			//	Copy the file into the new location.
			try
			{
				//	Open an input stream for the asset.
				InputStream assetInputStream = getAssets().open(photoPath);
				try
				{
					//	Now do the copy over the asset.
				    byte[] buffer = new byte[1024];
				    int read = 0;
				    FileOutputStream outFile = new FileOutputStream(imageFile);
				    try
				    {
					    while ((read = assetInputStream.read(buffer, 0, buffer.length)) > 0) {
							outFile.write(buffer, 0, read);
					    }
				    }
				    finally
				    {
					    //	Cleanup the resources, on failure too.
					    outFile.close();
				    }
				}
				finally
				{
					assetInputStream.close();
				}
				
				//	Now we handle creating a content provider for the file.
				Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", imageFile);
				
				// Set the intent's data and type.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			catch (Exception e)
			{
				// Any failure in opening, copying or building the URI yields null.
				// createShareChooser passes that null on to its callers.
				intent = null;
			}
	    }
		//  Else no file for tracking.
		else
		{
			intent = null;
		}
		
		//  Finally, return the resulting intent.
		return intent;
	}
	
	/*
	 * Wraps the share intent for the given index in a chooser.
	 */
	private Intent createShareChooser(int currentIndex)
	{
		//  If sharing not enabled then don't construct the intent.
		if(!shareAllowed) return null;
		
		//	Do the base creation of the share intent.
		Intent intent = this.createShareIntent(currentIndex);
		// Null comes back when sharing is disabled, the index has no photo, or the copy failed.
		if(intent != null)
		{
			//	Now wrap it in a dialog to choose the handler application.
			return Intent.createChooser(intent,
					getString(R.string.share_using));
		}
		
		//	Return null to signal failure.
		return null;
	}

    /*
     *  Implements the page change listener interface.
     */
    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset)
    {
    	//  Make sure any captions are updated appropriately as we scroll.
    	// The page at position and the page after it both get the current caption state without
    	// animation. For the last page, position + 1 equals getCount() and updateFragmentAt
    	// returns without doing anything.
    	this.updateFragmentAt(position, captionsVisible, false);
    	this.updateFragmentAt(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position)
    {
    	//  Reset the pager's touch state once a page is selected.
    	pager.touchState = null;

    	//  Update any captions as the page changes.
    	this.updateFragmentAt(position, captionsVisible, false);
    }

    /*
     *  Update fragment state at the specified index position.
     */
    private void updateFragmentAt(int position, boolean captionsVisible, boolean animate)
    {
    	//	Verify the position.
    	if((position < 0) || (position >= pagerAdapter.getCount())) return;
    	
    	//	Now get the photo viewer fragment and tell it to update the caption visibility state.
		PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
    	if(fragment != null) fragment.setCaptionsVisible(captionsVisible, animate);
    }

    /*
     *  Get the appropriate path to the asset for the current selection. 
     */
    private String getPhotoPath(int currentIndex)
	{
		String[] photoFiles = getResources().getStringArray(R.array.Gallery32770_photo_files);
		// An empty string tells callers there is no photo for this index. Otherwise the asset
		// folder prefix is added, so entry "b.jpg" becomes "Gallery32770/gallery_7/b.jpg".
		if((currentIndex < 0) || (currentIndex >= photoFiles.length) || (photoFiles[currentIndex] == "")) return "";
		return "Gallery32770/gallery_7/" + photoFiles[currentIndex];
	}

    /*
     *  Sets the currently selected image as the wallpaper
     */
    @SuppressWarnings("deprecation")
	private void setAsWallpaper(int currentIndex)
	{
		//  Only do the rest if we are allowed to do wallpaper operations.
		if(!wallpaperAllowed) return;

		//	Before API 9, set the wallpaper directly from the asset stream unless the chooser
		//	flow is preferred; otherwise go through the "set picture as" chooser.
		if((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperSupport.prefersSetAsChooser())
		{
			//	Get the photo path.
	    	String photoPath = getPhotoPath(currentIndex);
	    	if(photoPath != "")
	    	{
	    		//	Set the wallpaper using the built-in OS method.
		        try
		        {
		        	//  Signal we're expecting a wallpaper will be set.
		        	wallpaperPending = true;
		        	
		        	// wallpaperPending is set before setStream, so the wallpaper-changed broadcast
		        	// this call causes finds the flag raised and shows the success toast.
		        	InputStream assetInputStream = getResources().getAssets().open(photoPath);
		        	WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		        	try
		        	{
		        		wallpaperManager.setStream(assetInputStream);
		        	}
		        	finally
		        	{
		        		assetInputStream.close();
		        	}
		        	
		        	//  Log the operation
		        	getActivityTitleForAnalytics();
		        	Analytics.logEventWithLabel("Photo", "Set as wallpaper", photoPath);
		        	Analytics.logEvent("Photo", "Set as wallpaper");
		        }
		        catch (IOException e)
		          {
		        	// Lowering the flag on failure keeps a later wallpaper change by another app
		        	// from showing a success message.
		        	wallpaperPending = false;
		        	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		        }
	    	}
		}
		else setPictureAs(currentIndex);
	}
		
    /*
     *  Offers the currently selected image to other apps via a "set picture as" chooser
     */
	private void setPictureAs(int currentIndex)
	{
		//  Only do the rest if we are allowed to do wallpaper operations.
		if(!wallpaperAllowed) return;

		//  Get the filename and path for the currently selected photo.
		String photoPath = getPhotoPath(currentIndex);
		if(photoPath != "")
		{
			// Copy the file from the assets into a public area of the SdCard so that other apps
			// can read it, then look up its media store entry.
			Uri uri = exportPhoto(currentIndex, wallpaperAllowed),
					finalUri = (uri != null) ? findOrInsertMediaUri(this, new File(uri.getPath())) : null;
			if(finalUri != null)
			{
				//  Now perform the rest.
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(finalUri, "image/*");
			    intent.putExtra("mimeType", "image/*");
				// Read and write grants go to whichever app the user picks, and the chooser is
				// started in a new task.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); 
			    intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	            //  Log the operation
	            getActivityTitleForAnalytics();
	        	Analytics.logEventWithLabel("Photo", "Set picture as", photoPath);
	        	Analytics.logEvent("Photo", "Set picture as");
	            
	            // ActivityNotFoundException means no app accepts the chooser. The system wallpaper
	            // picker is tried next, and failing that the asset stream is set directly, just as
	            // in setAsWallpaper.
	            try
	            {
					startActivity(intent);
	            }
	            catch(ActivityNotFoundException exception)
        		{
        			//	If the better approach is available for setting wallpapers, use it.
        			if(WallpaperSupport.hasWallpaperFallback())
        			{
        				WallpaperSupport.showWallpaperFallback(this);
        			}
        			else
        			{
	            		//	Fallback to simple approach if possible.
	            		try
	            		{
	    		        	if(photoPath != "")
	    		        	{
	    		        		try
	    		        		{
	    		        			//  Signal we're expecting a wallpaper will be set.
	    		        			wallpaperPending = true;
	
	    		        			InputStream assetInputStream = getResources().getAssets().open(photoPath);
	    		        			WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
	    		        			try
	    		        			{
	    		        				wallpaperManager.setStream(assetInputStream);
	    		        			}
	    		        			finally
	    		        			{
	    		        				assetInputStream.close();
	    		        			}
    		        					
	    		        			//  Log the operation
	    		        			getActivityTitleForAnalytics();
	    		        			Analytics.logEventWithLabel("Photo", "Set as wallpaper", photoPath);
	    		        			Analytics.logEvent("Photo", "Set as wallpaper");
	    		        		}
	    		        		catch (IOException e)
	    		        		{
	    		        			wallpaperPending = false;
	    		                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	    		                }
	    		        	}
	            		}
	            		catch(NullPointerException innerException)
	            		{
	            			//  Just cancel the operation.
	            		}
        			}
                }
			}
		}
			
	}
	
    /*
     *  Export the specified photo from the assets into a public area of the SDCard.  
     */
	private Uri exportPhoto(int currentIndex, boolean wallpaper)
	{
		//  Get the asset path for the photo.
		String photoPath = getPhotoPath(currentIndex);
		if(photoPath != "")
		{
			//	Extract a normalized URI so we can reliably get the last path segment which is the
			//	filename.
			Uri photoUri = Uri.parse(photoPath);
			if(photoUri != null)
			{
				// Determine the file name to create.
				String lastSegment = photoUri.getLastPathSegment();
				// The extension keeps its dot, so "photo.jpg" gives ".jpg".
				String extension = lastSegment.substring(lastSegment.lastIndexOf("."));
				String fileName;
				
		        // Every wallpaper export is named "wallpaper" and keeps the original extension.
		        // For "gallery_7/photo.png" that gives wallpaper.png, then wallpaper1.png on the
		        // next export.
		        if (wallpaper) {
		            if (lastSegment != null && !"".equals(lastSegment)) {
		                // keep the extension of the original for the wallpaper
		                fileName = "wallpaper";
		                extension = lastSegment.substring(lastSegment.lastIndexOf("."));
		            } else {
		                fileName = "wallpaper";
		                extension = ".jpg";
		            }
		        } else if (lastSegment == null || "".equals(lastSegment)) {
		            fileName = "image";
		            extension = ".jpg";
		        } else {
		            // use the same name as the original
		            fileName = lastSegment;
		        }
				
				// Determine the path where to place the new image in.
				File targetDirectory;
				String path;

				//	We must be careful not to use some methods if running on an old device.  So we must take this
				//	slightly out of the way approach to creating the path string if running on v2.1 or older.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					/*
					 * 	getExternalStoragePublicDirectory() is only available in v8 and later and that method
					 *  automatically appends the proper path components required for finding the directory.
					 */
					path = Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES) + File.separator +
								"U.S. Classic Stamps";
				}
				else
				{
					//	For v2.1 and older, the proper path would just be "/Pictures" without the Environment
					//  virtual constant included.
					path = Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
							File.separator + "U.S. Classic Stamps";
				}
				
				//	We can now assign the targeted directory value.
				targetDirectory = new File(path);

		        // Make sure the directory exists if it doesn't already.
		        if(!targetDirectory.exists()) targetDirectory.mkdirs();
		        
		        //  Create a safe and unique target path for the new file.
				String directory = targetDirectory.getAbsolutePath();
		        if(directory != null)
		        	directory = uniqueFileUri(directory, fileName, extension);
		    
		        //  Create a target Uri referencing it.
		        Uri targetUri = (directory != null) ? Uri.parse(directory) : null;
		        File targetFile = (targetUri != null) ? new File(targetUri.getPath()) : null;
		        
		        //	Done if null target file.
		        if(targetFile != null)
		        {
					//	Save the file into the SD card.
					try
					{
						//	Open an input stream for the asset file descriptor.
						AssetFileDescriptor descriptor = getResources().getAssets().openFd(photoPath);
						// openFd only succeeds for assets stored uncompressed. An IOException here
						// is logged, and null is returned.
						copyAsset(descriptor, targetFile);
						
						//	Make sure we notify the media scanner that there is stuff to scan.
						sendBroadcast(new Intent(
				                "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
				                targetUri));
					}
					catch (IOException e)
					{
						//	Log the exception stack trace and signal failure.
						e.printStackTrace();
						return null;
					}
				}
				
				//  And finally return the new Uri.
				return targetUri;
			}
	    }
		
		//  Return null on failure.
		return null;
	}
	
	/*
	 *  Finds the media store entry for the file, or inserts one if the file exists.
	 */
	private static Uri findOrInsertMediaUri(Context context, File imageFile)
	{
		// The lookup matches the DATA column against the file's absolute path, and when several
		// rows match, the first one is used.
		String[] contentTypeProjection = new String[] { MediaStore.Images.Media._ID };
		Cursor c = context.getContentResolver().query(
		    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentTypeProjection,
		    MediaStore.Images.Media.DATA + "=? ",
		    new String[] { imageFile.getAbsolutePath() }, null);
		boolean fileExists = false;

		String contentUri = null;
		if (c != null && c.moveToFirst()) {
		    // get the _Id and build content Uri from it.
		    int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
		    c.close();
		    contentUri = Uri.withAppendedPath(
		            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id))
		            .toString();
		    fileExists = true;
		}
		else {
		    if (c != null) c.close();
		    // file isn't in the media store
		    if (fileExists = imageFile.exists()) {
		        // The scan request sent by exportPhoto runs asynchronously, so the freshly copied
		        // file may not be indexed yet; inserting a row by its absolute path gives the
		        // chooser a content URI right away. The insert result is returned as is and may be
		        // null.
		        ContentValues values = new ContentValues();
		        values.put(MediaStore.Images.Media.DATA,
		                imageFile.getAbsolutePath());

		        Uri contentUriObj = context.getContentResolver().insert(
		            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		        return contentUriObj;
		    }
		}

		if (fileExists) {
		    return Uri.parse(contentUri);
		}
		
		// Null here means the file is neither indexed nor present on disk, so setPictureAs starts
		// no chooser.
		return null;
	}
	
	/**
     * @param parent parent directory path
     * @param fileName File name
     * @param extension file extension
     * @return The file Uri
     */
    private static String uniqueFileUri(String parent, String fileName, String extension) {
        String filePath = fileName + extension;
        File target = new File(parent, filePath);
        int i = 0;

        while (target.exists()) {
            i++;
            filePath = fileName + i + extension;
            target = new File(parent, filePath);
        }

        return "file://" + parent + File.separator + filePath;
    }
    
	/*
	 *  Copy the contents of an asset into a file by copying one chunk at a time.
	 */
	private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException
	{
	    InputStream in = null;
	    // Both streams start as null so that the finally block only closes those that were
	    // actually opened.
	    OutputStream out = null;
	    try
	    {
	      in = new BufferedInputStream(src.createInputStream());
	      out = new BufferedOutputStream(new FileOutputStream(dst));

	      // Transfer bytes from in to out
	      byte[] buf = new byte[8192];
	      int len;
	      // read returns -1 only at end of stream, and each chunk of up to 8192 bytes is written
	      // with its real length.
	      while ((len = in.read(buf)) != -1)
	      {
	        out.write(buf, 0, len);
	      }
	    }
	    catch(IOException exception)
	    {
	    	//	Log the exception.
	    	exception.printStackTrace();
	    	
	    	//	Rethrow it.
	    	throw exception;
	    }
	    finally
	    {
	      try
	      {
	        if(in != null) in.close();
	        if(out != null) out.close();
	      }
	      catch(IOException exception)
	      {
	    	//	Log the exception.
		    exception.printStackTrace();
	    	
	    	//	Rethrow it.
	    	throw exception;
	      }
	    }
	  }

	/*
	 * 	A descendant of Adapter that we use to make sure our fragment list is cleaned up nicely.
	 */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /*
         *  The list of fragments.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        /*
         *  Constructor.
         */
        public PhotoPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        /*
		 * (non-Javadoc)
		 * @see android.support.v4.app.FragmentStatePagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
		 */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Let the base implementation do it's thing.
            super.destroyItem(container, position, object);

            // Now clear out any weak reference.
            WeakReference<Fragment> reference = fragmentRefs.get(position);
            // Clearing the reference makes the caption loop in onOptionsItemSelected see null for
            // a fragment the adapter has released, so it stops updating it.
            if(reference != null) reference.clear();
        }

        /*
		 * (non-Javadoc)
		 * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
		 */
        @Override
        public final Fragment getItem(int position)
        {
            //	The photo path.
            final String photoPath;
            
            //	Get an access to the resources.
            Resources rsrc = getResources();
            if(rsrc != null)
            {
	            // Get the data needed to create the fragment.
	            final String[] photoFiles = rsrc.getStringArray(R.array.Gallery32770_photo_files);
	            final String[] photoTitles = rsrc.getStringArray(R.array.Gallery32770_photo_titles);
	            final String[] photoCaptions = rsrc.getStringArray(R.array.Gallery32770_photo_captions);
	            // The titles and captions arrays are indexed with the same position as the files
	            // array, and getCount() uses the files array's length, so both of the others need
	            // at least that many entries or this throws ArrayIndexOutOfBoundsException.
	            if((photoFiles == null) || (photoTitles == null) || (photoCaptions ==  null)) return null;
	            
	            //  Get the file.
	            photoPath = "Gallery32770/gallery_7/" + photoFiles[position];

	        	//  Create the fragment using the factory method.
	        	return PhotoViewerFragment.newInstance(photoPath,
            			photoTitles[position], photoCaptions[position],
            			captionsVisible, preferences);
            }
            
            //	Return null on failure.
            return null;
        }

		/*
		 * (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		@Override
		public final int getCount()
		{
		    //  Return the number of entries available.
            return getResources().getStringArray(R.array.Gallery32770_photo_files).length;
		}

                /**
                 * Whatever the base returns for this position, whether reused or newly built
                 * through getItem, is remembered only weakly, so the caption toggle can reach
                 * pages that are still alive without keeping released fragments in memory. Keys
                 * are page positions, so the map never holds more than getCount() entries; entries
                 * are cleared, never removed.
                 */
                @Override
                public Object instantiateItem(ViewGroup container, int position)
                {
                    // Intercept the instantiation to remember the fragments we create.
                    Object obj = super.instantiateItem(container, position);
                    if(obj != null)
                    {
                        // The cast holds because getItem only ever creates PhotoViewerFragment
                        // instances.
                        PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                        WeakReference<Fragment> ref = fragmentRefs.get(position);

                        // Clear the old reference if found.
                        if(ref != null) ref.clear();

                        // Add a new weak reference to our list for the fragment
                        ref = new WeakReference<Fragment>(fragment);
                        fragmentRefs.put(position, ref);
                }
                return obj;
            }
    }

    /**
     *  Sets the layout used by this activity.
     *
     * @see com.mivorio.dev260217.app324020.MivorioActivity#setContentView()
     */
    @Override
    protected void setContentView() { setContentView(R.layout.photo_main); }

    /**
     *  This is a photo viewer activity.
     */
    @Override
    protected String getActivityTypeForAnalytics() { return "Photo"; }

    /**
     *  This is a detail activity.
     */
    @Override
    protected boolean isDetailActivity() { return true; }

    /**
     *  Tells whether the parent activity can be reached.
     */
    @Override
    protected boolean isParentReachable() {
        // The shared static checker is used with the theme name "material".
        return parentChecker.isParentReachable(this, "material");
}

    /**
     *  Returns parent activity names specific to this activity module.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        // Fill in array of layout type names:
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * @see com.mivorio.dev260217.app324020.MivorioActivity#getDetailOverridesResId()
     */
    @Override
    protected int getDetailOverridesResId()
    {
        //	First, call the base method.
        int value = super.getDetailOverridesResId();
        
        //  Next, use modified overrides that aren't used for all activities.
        value = (value == R.style.DetailOverrides_UnpinnedWithBackgroundImage) ? R.style.DetailOverrides_PinnedWithBackgroundImage : value;
        // Both unpinned variants map to their pinned counterparts; any other style passes through
        // unchanged.
        value = (value == R.style.DetailOverrides_UnpinnedNoImage) ? R.style.DetailOverrides_PinnedNoImage : value;

        // Return the resulting value.
        return value;
    }

    /**
     *  Tells us if we have a Toolbar enabled theme in use.
     *
     * @see com.mivorio.dev260217.app324020.MivorioActivity#isToolbarEnabled()
     */
    @Override
    protected boolean isToolbarEnabled() { return true; }

    /**
     *  This activity does not handle the custom window color.
     * @see com.mivorio.dev260217.app324020.MivorioActivity#getHandleCustomWindowColor()
     */
    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    /**
     * @see com.mivorio.dev260217.app324020.MivorioActivity#getActivityTitleForAnalytics()
     */
    @Override
    protected String getActivityTitleForAnalytics() { return getString(R.string.Gallery32770_activity_title); }

    /**
     * Handles the back button using the default behavior.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     *  Monitors wallpaper changes when they occur.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        /*
         *  Override to handle wallpaper changes.
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
         */
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            //	If waiting for a wallpaper, then signal the event was received.
            if(wallpaperPending)
            {
            	// The flag is lowered after the first toast, so a single operation shows one
            	// message and changes made elsewhere while this activity is alive stay silent. The
            	// receiver exists from onCreate until onDestroy.
            	Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            	wallpaperPending = false;
            }
        }
    }
}
