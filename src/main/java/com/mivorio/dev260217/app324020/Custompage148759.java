/*
 * Hosts one WebView screen inside the app's base activity. onCreate sets up the view, attaches a
 * chrome client and a view client, and loads one of three things: a bundled asset page chosen by
 * an intent extra, the saved state, or the page URL from a string resource. The view client routes
 * each navigation by URL scheme, sends phone, mail, map, store, video and unknown non-web links to
 * other activities, and keeps web links in the view while tracking the last URL for retry and
 * refresh. The chrome client and onRequestPermissionsResult share the pending geolocation callback
 * and origin, linked by request code 1. Lifecycle callbacks pause and resume the WebView and
 * cookie syncing and keep the resumed flag that gates the retry dialog.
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
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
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
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage148759 extends MivorioActivity {
    /**
     * Static, so every instance shares it; only isParentReachable uses it.
     */
    private static MivorioActivity.ParentNavigationHelper themeChecker = new MivorioActivity.ParentNavigationHelper();

    WebView webView;

    MenuItem refreshItem;

    /**
     * -1 means not yet resolved; onCreate fills it once from the helper.
     */
    int themeId = -1;

    /**
     * Set by onPageStarted for every page except about:blank, so it keeps pointing at the real
     * page after an error page is shown; the retry dialog and refresh both reload it.
     */
    private String lastUrl;

    private int pendingResultCode = -1;

    /**
     * True between onResume and onPause; showRetryDialog shows its dialog only while this is true.
     */
    private boolean resumed;

    /**
     * With the value true, sms and smsto links skip their own branch in handleUrlScheme and reach
     * the unknown-scheme branch instead.
     */
    private boolean handleUnknownSchemes = true;

    /**
     * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can start the
     * refresh animation when the menu is built mid-load.
     */
    private boolean loadingPage = false;

    /**
     * While false, onCreate leaves WebView geolocation off and the chrome client denies every
     * location prompt at once.
     */
    private boolean geolocationEnabled = false;

    /**
     * One switch drives built-in zoom, zoom support, overview mode and wide viewport together.
     */
    private boolean zoomEnabled = true;

    /**
     * Held while a permission dialog or request is outstanding, because the answer arrives later
     * in onRequestPermissionsResult, which invokes and then clears both fields.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it;
     * lookup, access and invocation failures are swallowed, so an unavailable method makes the
     * call do nothing. The null check covers the case where onRenderProcessGone has already
     * destroyed the view.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView == null) {
            return;
        }

        try {
            Method method = WebView.class.getMethod(methodName);
            method.invoke(webView);
        } catch (NoSuchMethodException noSuchMethodException) {
            // we'll ignore this
        } catch (IllegalAccessException illegalAccessException) {
            // we'll ignore this
        } catch (InvocationTargetException invocationTargetException) {
            // we'll ignore this
        }
    }

    /**
     * Expanding the refresh item's action view serves as the loading indicator, and onPageFinished
     * collapses it; before the menu exists this does nothing.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves the theme only once; a value set earlier is kept.
        if (themeId == -1) {
            themeId = ParentNavigationHelper.getThemeId(this);
        }

        setToolbarTitle(R.string.Custompage148759_activity_title);

        // The sync manager must exist before onResume, onPause and onPageFinished call getInstance
        // on it.
        CookieSyncManager.createInstance(this);
        webView = (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new CustomWebChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Builds the path from the package name, e.g. a package a.b gives
        // /data/data/a.b/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // From API 21, pages are allowed mixed content in compatibility mode, and third-party
        // cookies are accepted for this view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom stays available through the built-in controls, but the on-screen zoom buttons
        // are hidden.
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Hands each download to an external viewer with its MIME type; if no activity can handle
        // it, the URL is passed to IntentHelper.openUrl instead.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (final ActivityNotFoundException ex) {
                    IntentHelper.openUrl(webView.getContext(), url);
                }
            }
        });

        Intent intent = getIntent();
        // Starts empty so that a missing intent leads to the saved-state or default-URL path
        // below.
        String navigationPage = "";
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev260217.app324020.NAVIGATION_PAGE");
        }

        if (navigationPage != null && !navigationPage.equals("")) {
            String localUrl = "file:///android_asset/Custompage148759" + navigationPage;
            webView.loadUrl(localUrl);
        } else {
            if (savedInstanceState != null) {
                // Restores history written by webView.saveState in onSaveInstanceState.
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage148759_webview_content));
            }
        }

        // The same placement is loaded again in onDelayedAdLoad.
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);

    }

    /**
     * Parent class names come from a resource array rather than from code.
     */
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return themeChecker.isParentReachable(this, "material");
    }

    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage148759_activity_title);
    }

    /**
     * Both location permissions are requested together under request code 1, the code
     * onRequestPermissionsResult checks for.
     */
    private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    final class CustomWebChromeClient extends WebChromeClient {

        /**
         * For example, an estimatedSize of 5 MB sets the quota to 10 MB, regardless of
         * currentQuota or totalQuota.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // double the size estimated
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // With geolocation turned off, the origin is denied without remembering the choice, so
            // the page can ask again.
            if (! geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // check if we have permissions
            int fineLocationResult = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage148759.this, Manifest.permission.ACCESS_FINE_LOCATION);
            int coarseLocationResult = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage148759.this, Manifest.permission.ACCESS_COARSE_LOCATION);

            // Both permissions must already be granted to answer at once; if only one is granted,
            // the code falls through to a new request.
            if (fineLocationResult == PackageManager.PERMISSION_GRANTED && coarseLocationResult ==  PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
                return;
            }

            // Stored before any dialog or request, because the answer comes back asynchronously
            // through the dialog listeners or onRequestPermissionsResult.
            pendingGeoCallback = callback;
            pendingGeoOrigin = origin;

            // check if we should display a permission rationale
            if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage148759.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(Custompage148759.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                String message = getString(R.string.location_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Custompage148759.this, locationPermissions, 1);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                break;
                            default:
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                    }
                };

                android.support.v7.app.AlertDialog.Builder locationAlert = new android.support.v7.app.AlertDialog.Builder(Custompage148759.this);
                locationAlert.setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();

            } else {
                // request the permission without rationale
                ActivityCompat.requestPermissions(Custompage148759.this, locationPermissions, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Other request codes belong to the base class and are passed to it untouched.
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // No prompt is waiting, for example after the fields were already cleared, so there is
        // nothing to answer.
        if ((pendingGeoCallback == null) || (pendingGeoOrigin == null)) {
            // we don't need to do anything
            super.onRequestPermissionsResult(requestCode, permissions,  grantResults);
            return;
        }

        // Every entry must be granted: [GRANTED, DENIED] denies the origin. An empty result array,
        // which can come from an interrupted request, also denies. Every path clears both pending
        // fields.
        if (grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                    pendingGeoCallback = null;
                    pendingGeoOrigin = null;
                    return;
                }
            }
            pendingGeoCallback.invoke(pendingGeoOrigin, true, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
    }

    /**
     * Records in lastLoadedUrl the last target it navigated to or launched, so that about:blank
     * can replay it.
     */
    final class CustomWebViewClient extends WebViewClient {

        String lastLoadedUrl = "";

        /**
         * Returns true when this code has dealt with the navigation itself and false when the
         * WebView should load it. The checks run in a fixed order: internal URIs, then the
         * specific schemes, then the unknown-scheme branch, which with handleUnknownSchemes true
         * catches everything the earlier checks did not match.
         */
        private boolean handleUrlScheme(WebView view, Uri uri) {
            String urlScheme = uri.getScheme();
            String urlStr = uri.toString();

            // Internal URIs open inside the app; a toast shows the display form of the URL if
            // opening fails.
            if (UriChecks.isInternalUri(uri)) {
                if (! IntentHelper.openInternalUri(Custompage148759.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastLoadedUrl = uri.toString();
                return true;
            } else if ("tel".equals(urlScheme)) {
                // tel links open the dialer with the number already filled in rather than calling
                // directly.
                launchActionWithFallback(Intent.ACTION_DIAL, IntentBuilder.buildUri(UriChecks.getDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (! handleUnknownSchemes && ("sms".equals(urlScheme) || "smsto".equals(urlScheme))) {
                launchIntentForUri(IntentBuilder.buildUri(uri, 5432), urlScheme );
                return true;
            } else if ("mailto".equals(urlScheme)) {
                launchActionWithFallback(Intent.ACTION_VIEW, IntentBuilder.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(urlScheme)) {
                launchActionWithFallback(Intent.ACTION_VIEW, IntentBuilder.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(urlScheme)) {
                launchActionWithFallback(Intent.ACTION_VIEW, IntentBuilder.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(urlScheme)) {
                launchActionWithFallback(Intent.ACTION_VIEW, IntentBuilder.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (handleUnknownSchemes) {
                Uri altUri = null;
                String altUrl = null;
                try {
                    if (UriChecks.isWebUri(uri)) {
                        // url was already intended for this webView
                        lastLoadedUrl = urlStr;
                        return false;
                    } else {
                        altUri = IntentBuilder.buildAppUri(uri);
                        altUrl = altUri.toString();
                        try {
                            IntentHelper.openUrl(view.getContext(), altUrl);
                        } catch (final ActivityNotFoundException ex) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastLoadedUrl = altUrl;
                        return true;
                    }
                } catch (final Exception ex) {
                    // On any exception the link is still consumed, and the toast names whichever
                    // URI was available: the web URI, the converted URI if one was built, or else
                    // the raw URI.
                    if (UriChecks.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.formatForDisplay(UriChecks.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                        lastLoadedUrl = urlStr;
                        return true;
                    } else {
                        if (altUri != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(altUri)), Toast.LENGTH_SHORT).show();
                            lastLoadedUrl = altUrl;
                            return true;
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                            lastLoadedUrl = urlStr;
                            return true;
                        }
                    }
                }
            } else if ("file:///android_asset/webkit/".equals(urlStr)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(urlStr)) {
                // go back to the url that was loaded before the blank page
                Uri originalErrorUri = Uri.parse(lastLoadedUrl);
                boolean originalUriIsSpecialScheme = false;
                if (originalErrorUri != null) {
                    String scheme = originalErrorUri.getScheme();
                    if ("mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme) ) {
                        originalUriIsSpecialScheme = true;
                    }
                }
                if (originalUriIsSpecialScheme) {
                    handleUrlScheme(view, originalErrorUri);
                } else {
                    view.loadUrl(lastLoadedUrl);
                }

                return true;
            } else {
                // let the webView load the url itself
                lastLoadedUrl = urlStr;
                return false;
            }
        }

        /**
         * On API 24 and later the request form is called; the string form below covers older
         * platforms.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlScheme(view, request.getUrl());
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed, so nothing is loaded.
            if ((url == null) || (url.equals(""))) {
                lastLoadedUrl = url;
                return true;
            }

            Uri uri = Uri.parse(url);
            return handleUrlScheme(view, uri);
        }

        /**
         * Destroys and nulls the shared webView field and returns true so the app keeps running.
         * Later null checks in onKeyDown, onSaveInstanceState, refresh and invokeWebViewMethod
         * then turn those calls into no-ops.
         */
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        /**
         * Both error overloads end up in showRetryDialog with the failing URL.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showRetryDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            showRetryDialog(view, request.getUrl().toString());
        }

        /**
         * Records the URI before trying, so about:blank can replay it even if the launch fails; a
         * failure shows a toast and returns false.
         */
        private boolean launchIntentForUri(Uri uri, String scheme) {
            boolean intentLaunchedSuccessfully = true;

            lastLoadedUrl = uri.toString();
            try {
                final Intent intent = IntentHelper.createIntent(uri, scheme);
                startActivity(intent);
                intentLaunchedSuccessfully = true;
            } catch (final Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                intentLaunchedSuccessfully = false;
            }
            return intentLaunchedSuccessfully;
        }

        /**
         * A fallbackStringId of 0 suppresses the toast when no activity can handle the intent.
         */
        private boolean launchActionWithFallback(String action, Uri uri, int fallbackStringId) {
            boolean intentLaunchedSuccessfully = true;

            lastLoadedUrl = uri.toString();

            try {
                final Intent intent = new Intent(action, uri);
                startActivity(intent);
                intentLaunchedSuccessfully = true;
            } catch (final Exception ex) {
                if (fallbackStringId != 0) {
                    Toast.makeText(getApplicationContext(), fallbackStringId, Toast.LENGTH_SHORT).show();
                }
                intentLaunchedSuccessfully = false;
            }
            return intentLaunchedSuccessfully;
        }

        private void showRetryDialog(final WebView view, String errorUrl) {
            // Acts only when the failing URL equals the last started page, so errors for resources
            // with a different URL are ignored.
            if (lastUrl != null && lastUrl.equals(errorUrl)) {
                // onPageStarted skips about:blank, so lastUrl still names the failed page for
                // Retry, and onPageFinished clears history so Back cannot return to the blank
                // page.
                view.loadUrl("about:blank");
                // The dialog is shown only while the activity is resumed and not finishing;
                // otherwise the blank page stays and refresh can reload lastUrl.
                if (resumed && !Custompage148759.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder noInternetAlert = new android.support.v7.app.AlertDialog.Builder(Custompage148759.this);
                    noInternetAlert.setTitle("No Internet connection");
                    noInternetAlert.setMessage("Please check your connection and try again.");

                    noInternetAlert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (lastUrl != null) {
                                view.loadUrl(lastUrl);
                            }
                        }
                    });
                    noInternetAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    noInternetAlert.create().show();
                }
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Passes every request through with default handling.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Stops the loading indicator, flushes cookies to storage, and, for the blank error
            // page, clears history.
            loadingPage = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records the page as lastUrl (except about:blank), marks loading, and starts the
            // refresh indicator.
            if (!url.equals("about:blank")) {
                lastUrl = url;
            }
            loadingPage = true;
            startRefreshAnimation();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reloads the content ad into the same layout as onCreate.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history; only when there is none left does the key
        // go to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        // The flag is cleared after pausing, so errors arriving while paused show no dialog.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Pairs with restoreState in onCreate, which is used when no navigation page extra is
            // present.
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

    /**
     * onCreate looks up webView1 and contentAdLayout, so this layout must contain both.
     */
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.refresh:
            {
                if (webView != null) {
                    // Loading lastUrl rather than reloading means refresh after an error leaves
                    // the blank page and retries the failed page; reload is used only before any
                    // page has started.
                    if (lastUrl != null) {
                        webView.loadUrl(lastUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The item is captured here because startRefreshAnimation and onPageFinished use it; a
        // page already loading gets its indicator started at once.
        refreshItem = menu.findItem(R.id.refresh);
        if (loadingPage) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }
}
