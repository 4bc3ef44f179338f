/*
 * Hosts one WebView page in an activity. onCreate configures the view, installs a chrome client
 * for storage quota and location prompts and a view client that routes links, then loads a page
 * named in the launching intent, the saved WebView state or a default page from resources.
 * PageViewClient sends dial, mail, map, store, video and sms links to other apps through intents
 * and lets ordinary web URLs load in place, recording each target in lastUrl so a later
 * about:blank load can retry it. The fields currentUrl, loading, resumed and refreshItem are
 * shared between the client callbacks and the lifecycle and menu methods: page start and finish
 * drive the refresh item's expanded state, and a load error shows a retry dialog only while the
 * activity is resumed. A location prompt parks the WebView callback in geoCallback and geoOrigin
 * until onRequestPermissionsResult answers it under request code 1.
 */
package com.mivorio.dev260217.app324020;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.Method;

public class Custompage148738 extends MivorioActivity {
	/**
	 * One helper shared by every instance of this activity, created once in the static initializer
	 * and used by isParentReachable.
	 */
	private static MivorioActivity.ParentNavigationHelper sharedUtil;
	static {
		sharedUtil = new MivorioActivity.ParentNavigationHelper();
	}
	/**
	 * -1 means not yet resolved; onCreate fills it from ParentNavigationHelper.getThemeId only
	 * while it still holds -1.
	 */
	int themeId = -1;
	private int savedIndex = -1;
	WebView webView;
	MenuItem refreshItem;
	/**
	 * URL of the last page that started loading, other than about:blank; refresh and Retry reload
	 * it, and showErrorDialog compares failing URLs against it to tell a main-page failure from a
	 * failed sub-resource.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause; showErrorDialog presents its dialog only while this is
	 * true.
	 */
	private boolean resumed;
	/**
	 * Initialised to true; while true, handleUrl loads web URIs in place and hands other URIs to
	 * IntentHelper, and the sms branch, the asset branch and the about:blank retry are never
	 * reached.
	 */
	private boolean openExternally = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can expand the
	 * refresh item if the menu is built while a page is still loading.
	 */
	private boolean loading = false;
	/**
	 * Both location permissions are requested together under request code 1, which
	 * onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};
	/**
	 * Initialised to false; while false, onCreate leaves geolocation off in the settings and every
	 * location prompt is denied at once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate;
	 * the on-screen zoom buttons stay hidden either way.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Pending location callback and its origin, stored while a permission request or rationale
	 * dialog is outstanding and cleared once onRequestPermissionsResult answers them.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	/**
	 * Looks up a public no-argument WebView method by name through reflection and calls it; a
	 * missing method or a failed call is swallowed, so the call becomes a no-op. Nothing happens
	 * once webView is null, for example after onRenderProcessGone.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			} catch (java.lang.NoSuchMethodException e) {
				// Not interested
			} catch (java.lang.IllegalAccessException e) {
				// Not interested
			} catch (java.lang.reflect.InvocationTargetException e) {
				// Not interested
			}
		}
	}

	/**
	 * Marks a load in progress by expanding the refresh item's action view; onPageFinished
	 * collapses it again. Before the menu exists this does nothing, and onCreateOptionsMenu
	 * catches up using loading.
	 */
	protected final void refreshMenuItem() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
    }

	final class PageChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
				long currentQuota, long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size whatever the current quota is, e.g. an estimate of
			// 5,000,000 bytes yields a quota of 10,000,000.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                final GeolocationPermissions.Callback callback) {
            // Three outcomes when location is enabled: grant at once if both permissions are held,
            // request them directly if no rationale is needed, or first show a rationale dialog.
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Custompage148738.this,
                                Manifest.permission.ACCESS_FINE_LOCATION) ==
                                PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Custompage148738.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) ==
                                PackageManager.PERMISSION_GRANTED) {
                    // Both permissions are already held, so the origin is allowed without asking
                    // the WebView to remember the choice (third argument false).
                    callback.invoke(origin, true, false);
                    return;
                }
                // Kept before asking, because the answer arrives later in
                // onRequestPermissionsResult or in the dialog listeners.
                geoCallback = callback;
                geoOrigin = origin;

                // Neither permission needs a rationale, so the system request goes out straight
                // away with code 1.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        Custompage148738.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(
                                Custompage148738.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(Custompage148738.this,
                            locationPermissions,
                            1);
                    return;
                }

                // A rationale is due: OK starts the system request, while Cancel or dismissing the
                // dialog denies the origin.
                String message = getString(R.string.location_permission_request);
                final DialogInterface.OnClickListener listener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    geoCallback.invoke(geoOrigin, false, false);
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage148738.this,
                                            locationPermissions,
                                            1);
                                    // The callback stays pending here; onRequestPermissionsResult
                                    // invokes and clears it.
                                    return;
                                default:
                                    break;
                            }
                        }
                    };
                final DialogInterface.OnCancelListener cancelListener =
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            geoCallback.invoke(geoOrigin, false, false);
                        }
                    };

                new android.support.v7.app.AlertDialog.Builder(Custompage148738.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .setOnCancelListener(cancelListener)
                        .create()
                        .show();
            } else {
                // Location is disabled for this page, so the origin is denied and the decision is
                // not remembered.
                callback.invoke(origin, false, false);
            }
        }
    }

	final class PageViewClient extends WebViewClient {

        /**
         * Last URL handled, loaded or sent to another app; starts empty and is read when
         * about:blank is loaded, to retry the earlier target.
         */
        String lastUrl = "";

        /**
         * Acts only when the failing URL equals currentUrl, so a failed image or script leaves the
         * page alone. The page is blanked to about:blank, which onPageStarted does not copy into
         * currentUrl, so Retry reloads the page that failed.
         */
        private void showErrorDialog(final WebView webView, final String url) {
            if (currentUrl != null &&
                    currentUrl.equals(url)) {
                // Clear our webview
                webView.loadUrl("about:blank");

                // The page is blanked even when paused or finishing, but a dialog needs a live,
                // foreground activity.
                if (resumed && !isFinishing()) {
                    // Present our error dialog
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                            Custompage148738.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                // Re-request the failing resource
                                webView.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }
            }
        }

        @Override
        public void onLoadResource(final WebView webView, final String url) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
            // Non-empty strings are parsed and routed; a null or empty URL is recorded and its
            // load cancelled by returning true.
            if (url != null && !url.equals("")) {
                return handleUrl(webView, Uri.parse(url));
            } else {
                lastUrl = url;
            }
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, WebResourceRequest request) {
            // Newer callback that receives a Uri directly and shares the same routing.
            return handleUrl(webView, request.getUrl());
        }

        @SuppressWarnings({"SameReturnValue"})
        private boolean handleUrl(final WebView webView, final Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            // Internal URIs open in-app through IntentHelper and never load in the WebView; a
            // false result shows a toast with the URI's display form.
            if (UriChecks.isInternalUri(uri)) {
                if (!IntentHelper.openInternalUri(Custompage148738.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                UriChecks.getDisplayUrl(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                launchIntent(Intent.ACTION_DIAL,
                             IntentBuilder.buildUri(UriChecks.getDialUri(uri), 5432),
                             R.string.dialer_not_available);
                return true;
            } else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // Reached only when openExternally is false; IntentHelper builds a scheme-specific
                // intent for sms and smsto links.
                openUriWithIntent(IntentBuilder.buildUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW,
                             IntentBuilder.buildUri(uri, 5418),
                             R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW,
                             IntentBuilder.buildUri(uri, 5418),
                             R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW,
                             IntentBuilder.buildUri(uri, 5432),
                             R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW,
                             IntentBuilder.buildUri(uri, 5383),
                             R.string.no_app_found_to_open_url);
                return true;
            } else if (openExternally) {
                Uri parsedUri = null;
                String parsedUrl = null;
                try {
                    // Web URIs load in place. Any other URI is converted by
                    // IntentBuilder.buildAppUri and opened through IntentHelper.openUrl, with a
                    // toast when no app can take it.
                    if (UriChecks.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    parsedUri = IntentBuilder.buildAppUri(uri);
                    parsedUrl = parsedUri.toString();
                    try {
                        IntentHelper.openUrl(webView.getContext(), parsedUrl);
                    } catch (android.content.ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(),
                                R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = parsedUrl;
                    return true;
                } catch (Exception e) {
                    // Every path in this handler returns true, so the WebView never loads the URI.
                    // The toast shows the formatted display URL for web URIs, the converted URI if
                    // conversion had succeeded, and otherwise the original URI.
                    if (UriChecks.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                UriChecks.formatForDisplay(UriChecks.getDisplayUrl(uri))),
                            Toast.LENGTH_SHORT).show();
                    } else if (parsedUri != null) {
                        Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                UriChecks.getDisplayUrl(parsedUri)),
                            Toast.LENGTH_SHORT).show();
                        lastUrl = parsedUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                UriChecks.getDisplayUrl(uri)),
                            Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(url)) {
                // Asset pages under the webkit folder load in place.
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // If last link failed because it wasn't a valid web URL intent, retry that last intent
                Uri failedUri = Uri.parse(lastUrl);
                // about:blank, in any case, is a retry signal: if lastUrl has one of the listed
                // intent schemes it is routed through handleUrl again, otherwise lastUrl is loaded
                // directly. about:blank itself is not loaded.
                boolean isIntent = false;
                if (failedUri != null) {
                    String failedScheme = failedUri.getScheme();
                    isIntent =
                            "mivorio".equals(failedScheme) || "tel".equals(failedScheme) ||
                            "mailto".equals(failedScheme) || "geo".equals(failedScheme) ||
                            "market".equals(failedScheme) || "vnd.youtube".equals(failedScheme) ||
                            "sms".equals(failedScheme) || "smsto".equals(failedScheme);
                }
                if (isIntent) {
                    handleUrl(webView, failedUri);
                } else {
                    webView.loadUrl(lastUrl);
                }
                return true;
            } else {
                // Everything else loads in place and is remembered as the last URL.
                lastUrl = url;
                return false;
            }
        }

        /**
         * Records the URI in lastUrl before starting, so an about:blank retry targets it even when
         * no app took it. Any exception becomes a toast unless errorMessage is 0; the boolean
         * reports whether an activity was started.
         */
        private boolean launchIntent(final String action,
                                     final Uri uri,
                                     @StringRes final int errorMessage)
        {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessage != 0) {
                    Toast.makeText(getApplicationContext(),
                            errorMessage,
                            Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Like launchIntent, but IntentHelper builds the intent from the scheme and the toast
         * message is fixed.
         */
        private boolean openUriWithIntent(final Uri uri, final String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),
                        R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView webView, final String url) {
			return super.shouldInterceptRequest(webView, url);
		}

		@Override
		public void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
			// about:blank is excluded so that blanking after an error keeps the failed page's URL
			// for Retry and refresh.
			if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            refreshMenuItem();
		}

		@Override
		public void onPageFinished(final WebView webView, final String url) {
            // Clearing loading here stops a later onCreateOptionsMenu from expanding the refresh
            // item again.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Cookies are flushed after each page. Clearing history on about:blank keeps back
            // navigation in onKeyDown from stepping through the blank page.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                webView.clearHistory();
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(final WebView webView,
                                    final int errorCode,
                                    final String description,
                                    final String failingUrl) {
            // Both error callbacks feed showErrorDialog with the failing URL as a string.
            showErrorDialog(webView, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(final WebView view,
                                    final WebResourceRequest request,
                                    final WebResourceError error) {
            int errorCode = error.getErrorCode();
            String failingUrl = request.getUrl().toString();
            showErrorDialog(view, failingUrl);
        }

        @Override
        public boolean onRenderProcessGone(final WebView view, RenderProcessGoneDetail detail) {
            // Destroys and drops the activity's WebView so the null checks in onKeyDown, refresh,
            // state saving and the reflective lifecycle calls skip it. Returning true tells the
            // framework the loss was handled and the app should not be killed.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage148738_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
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
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// The shared helper decides reachability of the parent screen, given this activity and a
		// style name.
		return sharedUtil.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
        super.onBackPressed();
	}

	@SuppressWarnings({"SameReturnValue"})
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (themeId == -1) {
			themeId = ParentNavigationHelper.getThemeId(this);
		}
		setToolbarTitle(R.string.Custompage148738_activity_title);
		// Creates the cookie sync singleton that onPageFinished, onResume and onPause later fetch
		// with getInstance.
		CookieSyncManager.createInstance(this);
		// Locate the webview
		webView = (WebView) findViewById(R.id.webView1);
		// Clients are installed before any URL is loaded, so the first navigation already goes
		// through PageViewClient.
		webView.setWebChromeClient(new PageChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
		webView.setWebViewClient(new PageViewClient());
		// Enable JavaScript Support
		webView.getSettings().setJavaScriptEnabled(true);
        // Enable dynamic pages to open a window
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Enable light or selection-mode touch
		webView.getSettings().setLightTouchEnabled(true);
        // Enable support for HTML5 local storage and databases
		webView.getSettings().setDatabaseEnabled(true);
		// Database files go under the app's private data directory, built from the package name.
		String storagePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(storagePath);
		// Enable DOM storage API
		webView.getSettings().setDomStorageEnabled(true);
		// Allow mixed-mode doc loads
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and later, mixed HTTP and HTTPS content loads in compatibility mode and
			// third-party cookies are accepted for this view.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
        // Support custom plugins
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			// Plugin state is set only above Eclair MR1.
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
        // Customize zoom controls
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled while the on-screen zoom buttons stay hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads go to a viewer app for the reported MIME type; if no app matches, the URL is
        // handed to IntentHelper.openUrl instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    IntentHelper.openUrl(webView.getContext(), url);
                }
            }
        });
        // Chooses the first page: with no NAVIGATION_PAGE extra or an empty one, restore the saved
        // WebView state when recreating, else load the default URL; an extra that passes
        // isAssetSubPath loads from the assets; any other extra falls back to the default URL.
        String navigationPage = "";
		Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev260217.app324020.NAVIGATION_PAGE");
        }
        if (navigationPage == null || navigationPage.equals("")) {
            // Check whether we're recreating a previously destroyed instance
            if (savedInstanceState != null) {
                // Restore the WebView state
                webView.restoreState(savedInstanceState);
            } else {
                // Load the default page
                webView.loadUrl(getString(R.string.Custompage148738_webview_content));
            }
        } else if (isAssetSubPath(navigationPage)) {
            webView.loadUrl("file:///android_asset/Custompage148738" + navigationPage);
        } else {
            // Load the default page
            webView.loadUrl(getString(R.string.Custompage148738_webview_content));
        }
		// Retrieve the ad layout
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// Loads the content ad into the layout; onDelayedAdLoad repeats the same call later.
		AdLoader.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);
	}

	/**
	 * Rejects any path with a ".." segment. Percent escapes are decoded and backslashes turned
	 * into slashes first, so encoded or Windows-style forms are caught: "/a/%2e%2e/b" becomes
	 * "/a/../b", splits into "", "a", "..", "b" and returns false.
	 */
	private static boolean isAssetSubPath(final String page) {
		String decoded = Uri.decode(page).replace('\\', '/');
		for (String segment : decoded.split("/")) {
			if (segment.trim().equals("..")) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

        // Kept for the page callbacks; if a page is already loading when the menu is built, the
        // item is expanded now.
        refreshItem = menu.findItem(R.id.refresh);

        if (loading) {
            refreshMenuItem();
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
	}

	@SuppressWarnings({"SameReturnValue"})
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back steps through WebView history first and reaches the activity only when no page is
		// left to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int itemId = item.getItemId();
		// Refresh reloads currentUrl rather than calling reload(), so after an error has blanked
		// the view the failed page is requested again; reload() runs only if no page has started
		// yet.
		if (itemId == R.id.refresh) {
			if (webView != null) {
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView through reflection and stops cookie syncing; resumed becomes false,
		// so error dialogs are suppressed while paused.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Handles only a result for a pending location prompt; any other request code, or a result
        // with nothing pending, goes to the superclass.
        if (requestCode == 1 &&
            geoCallback != null &&
            geoOrigin != null)
        {
            boolean granted = false;
            // Granted only when at least one result came back and every result is a grant; an
            // empty array counts as denied.
            if (grantResults.length > 0) {
                granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            geoCallback.invoke(geoOrigin, granted, false);
            // Cleared so a later result with no new prompt is passed to the superclass.
            geoCallback = null;
            geoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// Counterpart of onPause: resumes the WebView, restarts cookie syncing and re-enables
		// error dialogs.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the state of the WebView
        if (webView != null) {
            // Saves the WebView's back and forward state; onCreate restores it only when no
            // navigation page extra was given.
            webView.saveState(outState);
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
		// Uses the webview_main layout, which supplies the webView1 and contentAdLayout views that
		// onCreate looks up.
		setContentView(R.layout.webview_main);
	}

}
