/*
 * Shows one web page in a WebView and routes its links, downloads and location prompts to the
 * right place. onCreate configures the WebView and loads an asset page named by an intent extra,
 * else a saved state, else a URL from a string resource. PageWebViewClient keeps currentUrl and
 * the loading flag up to date; these drive the refresh menu item and the retry dialog. It also
 * passes every navigation through handleUrlLoading, which hands special schemes to other apps and
 * lets web URLs load in place. PageChromeClient answers geolocation prompts, parking the pending
 * callback and origin in fields until onRequestPermissionsResult completes them under request code
 * 1.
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage148720 extends MivorioActivity {
    /**
     * Static, so every instance of this activity shares one helper; only isParentReachable uses it
     * here.
     */
    private static MivorioActivity.ParentNavigationHelper sharedHelper = new MivorioActivity.ParentNavigationHelper();

    /**
     * The value -1 means no theme has been resolved yet; onCreate fills it from the theme id only
     * while it is still -1.
     */
    int colorScheme = -1;
    private int lastPosition = -1;
    /**
     * While false, onCreate leaves geolocation off in the WebView settings and PageChromeClient
     * denies every prompt at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * A single switch that onCreate applies to five zoom and viewport settings.
     */
    private boolean zoomEnabled = true;

    /**
     * The URL of the last page whose load started, never "about:blank". Refresh reloads it, and
     * showConnectionError compares each failing URL against it.
     */
    private String currentUrl;
    /**
     * Set in onPageStarted and cleared in onPageFinished. onCreateOptionsMenu reads it because the
     * menu can be built after a load has already started.
     */
    private boolean loading = false;
    /**
     * True between onResume and onPause; showConnectionError shows its dialog only while this is
     * true.
     */
    private boolean resumed;
    WebView webView;
    MenuItem refreshItem;

    /**
     * geoCallback and geoOrigin hold one pending geolocation prompt between the permission request
     * and its result. onRequestPermissionsResult clears them after answering.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Both location permissions are requested together, always with request code 1.
     */
    private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * When true, sms and smsto links skip openExternalApp, and non-web URIs are turned into app
     * URIs. When false, handleUrlLoading goes on to its asset and about:blank checks instead.
     */
    private boolean handleSchemesInternally = true;

    /**
     * Looks up a public no-argument WebView method by name and calls it. A missing method or any
     * reflection failure is swallowed, so the call then does nothing. It also does nothing once
     * webView is null, for example after the renderer is gone.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
                // The method may not be available on this WebView - ignore it.
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Expanding the refresh item's action view serves as the loading indicator; onPageFinished
     * collapses it. refreshItem stays null until the options menu is created, so calls made
     * earlier do nothing.
     */
    protected final void updateRefreshIcon() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage148720_activity_title);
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
        // The reachability check is handed to the shared helper with the "material" key.
        return sharedHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (colorScheme == -1) {
            colorScheme = ParentNavigationHelper.getThemeId(this);
        }

        setToolbarTitle(R.string.Custompage148720_activity_title);

        // Creates the sync manager instance that onPause, onResume and onPageFinished later get
        // through getInstance.
        CookieSyncManager.createInstance(this);

        // webView1 must exist in the layout that setContentView inflates.
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
         webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, for example
        // "/data/data/<package>/databases/".
        String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);

        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, mixed content is allowed in compatibility mode, and
            // third-party cookies are accepted for this WebView only.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) { //Not available until Android version 8
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Built-in zoom is on while its on-screen controls are hidden, so pinch zoom works without
        // showing zoom buttons.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // A download is offered to any app that can view the URL with its MIME type. If none is
        // found, IntentHelper.openUrl gets the URL instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentHelper.openUrl(webView.getContext(), url);
                }
            }
        });

        String page = "";
        Intent intent = getIntent();
        if (intent != null) {
            page = intent.getStringExtra("com.mivorio.dev260217.app324020.NAVIGATION_PAGE");
        }
        if (page != null && !page.equals("")) {
            String url = "file:///android_asset/" + "Custompage" + "148720" + page;
            webView.loadUrl(url);
        } else if ((null != savedInstanceState)) {
            webView.restoreState(savedInstanceState);
        } else {
             webView.loadUrl(getString(R.string.Custompage148720_webview_content));
        }

        LinearLayout adLayout;
        // Loads the content ad into the same container that onDelayedAdLoad fills again later.
        adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // Keeps the refresh item for the indicator. If a page is already loading, the item is
        // expanded right away so the indicator matches.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            updateRefreshIcon();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout;
        adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the WebView history first. It falls back to the activity only when
        // there is no history or the WebView was destroyed.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            /* ActionBar Items */
            case R.id.refresh: {
                // Loads currentUrl instead of calling reload(). After an error the WebView shows
                // about:blank, which currentUrl never holds, so reload() would only reload the
                // blank page.
                if (webView != null) {
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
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
    public void onPause() {
        super.onPause();
        // Pauses the WebView through reflection and stops cookie syncing. Clearing resumed blocks
        // error dialogs until the next onResume.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the location requests made in PageChromeClient. Other results, or a
            // result with no pending prompt, go to the superclass.
            case 1: {
                if (geoCallback != null && geoOrigin != null) {
                    boolean permissionGranted = false;
                    // The prompt is granted only if every result is granted. An empty result
                    // array, as from an interrupted request, leaves it denied. For example,
                    // {GRANTED, DENIED} stops at the second entry with false.
                    if (grantResults.length > 0) {
                        for (int result : grantResults) {
                            if (result == PackageManager.PERMISSION_GRANTED) {
                                permissionGranted = true;
                            } else {
                                permissionGranted = false;
                                break;
                            }
                        }
                    }
                    // The last argument false tells the WebView not to remember the decision, so
                    // the page asks again next time.
                    geoCallback.invoke(geoOrigin, permissionGranted, false);
                    // Clearing the pending pair means a later code-1 result with nothing pending
                    // goes to the superclass.
                    geoCallback = null;
                    geoOrigin = null;
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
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
            // Saves the WebView history so onCreate can restore it when no page extra is present.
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
        // The layout must provide both webView1 and contentAdLayout, which onCreate and
        // onDelayedAdLoad look up.
        setContentView(R.layout.webview_main);
    }

    /**
     * Handles database quota and geolocation prompts for the page; the geolocation path shares
     * geoCallback and geoOrigin with onRequestPermissionsResult.
     */
    final class PageChromeClient extends WebChromeClient {
        private PageChromeClient() {
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each time the quota is exceeded it is raised to twice the estimate; for example, an
            // estimated 5 MB gives a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled == false) {
                // Geolocation is disabled for this page
                callback.invoke(origin, false, false);
            } else {
                // With both location permissions already held, the prompt is allowed at once
                // without asking the user.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage148720.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage148720.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Allow GPS
                    callback.invoke(origin, true, false);
                } else {
                    // Request GPS permission
                    geoCallback = callback;
                    // The callback and origin are stored before any request, so the result handler
                    // or the dialog below can answer the page later.
                    geoOrigin = origin;
                    // If either permission warrants a rationale, a dialog explains it first. OK
                    // then requests the permissions; Cancel or dismissing the dialog denies the
                    // page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage148720.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Custompage148720.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Show an explanation to the user
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                // The positive button requests the permissions with code 1, so
                                // onRequestPermissionsResult gives the answer.
                                switch (id) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Request permission
                                        ActivityCompat.requestPermissions(Custompage148720.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                    default:
                                        // Do nothing
                                        break;
                                }

                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder =
                                new android.support.v7.app.AlertDialog.Builder(Custompage148720.this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public final void onCancel(DialogInterface dialog) {
                                                geoCallback.invoke(geoOrigin, false, false);
                                            }
                                        });
                        builder.create().show();
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(Custompage148720.this, locationPermissions, 1);
                        // The callback is invoked in onRequestPermissionsResult
                    }
                }
            }
        }
    }

    final class PageWebViewClient extends WebViewClient {
        /**
         * The last URL that was handled, handed off or let through. The about:blank branch of
         * handleUrlLoading uses it to decide between a retry and a reload.
         */
        String lastUrl = "";

        private PageWebViewClient() {
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clears the loading state, collapses the indicator and flushes cookies after each
            // page.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // The blank page that showConnectionError loads would otherwise stay in history; going
            // back would then land on it.
            if (url.equals("about:blank")) {
                // Keep "about:blank" out of the back history
                view.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps currentUrl on the real page after an error, so Retry and
            // refresh reload that page.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            updateRefreshIcon();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older error callback; it only reports main-frame failures, passed on with the
            // failing URL.
            showConnectionError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // This callback also fires for subresources. showConnectionError acts only when the
            // URL equals currentUrl, so a failed image or script does not blank the page.
            showConnectionError(view, request.getUrl().toString());
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Handle renderer crashes by destroying the webView and setting the member to null
            if (webView != null) {
                // After a renderer crash the WebView cannot be used again, so it is destroyed and
                // dropped. Returning true tells the system the app handled the crash, and later
                // null checks on webView skip it.
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest resourceRequest) {
            // Both overloads funnel into handleUrlLoading; this one takes the parsed URI straight
            // from the request.
            return handleUrlLoading(view, resourceRequest.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded and its load is cancelled by returning true.
            if (url != null && !url.equals("")) {
                Uri uri = Uri.parse(url);
                return handleUrlLoading(view, uri);
            } else {
                lastUrl = url;
                return true;
            }

        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Acts only when the failure is for the page in currentUrl. It replaces the error page
         * with about:blank, then offers Retry only while the activity is resumed and not
         * finishing. Retry reloads currentUrl, which still holds the failed URL because
         * about:blank is never recorded.
         */
        private void showConnectionError(final WebView view, String url) {
            if (currentUrl != null && currentUrl.equals(url)) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            switch (id) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Retry
                                    if (currentUrl != null) {
                                        view.loadUrl(currentUrl);
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Dismiss
                                    dialog.dismiss();
                                    break;
                                default:
                                    break;
                            }

                        }
                    };
                    android.support.v7.app.AlertDialog.Builder connectionErrorBuilder =
                            new android.support.v7.app.AlertDialog.Builder(Custompage148720.this)
                                    .setTitle("No Internet connection")
                                    .setMessage("Please check your connection and try again.")
                                    .setPositiveButton("Retry", listener)
                                    .setNegativeButton("Cancel", listener);
                    connectionErrorBuilder.create().show();
                }
            }
        }

        /**
         * Returns true when the WebView must not load the URI itself, because it was handed off or
         * rerouted, and false to let it load. The checks run in order: internal URIs, then fixed
         * schemes, then, if handleSchemesInternally is set, the split between web and app URIs,
         * and otherwise the asset and about:blank cases.
         */
        private boolean handleUrlLoading(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // URLs handed to an external app
            if (UriChecks.isInternalUri(uri)) {
                if (!IntentHelper.openInternalUri(Custompage148720.this, uri)) {
                    // The external app could not be launched
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                // Recording the URI lets a later about:blank load use it in the branch below.
                lastUrl = uri.toString();
                return true;
            }

            // Handle some schemes externally
            if ("tel".equals(scheme)) {
                // A tel link opens the dialer with a dial URI built from the link, and a toast
                // appears if no dialer exists.
                startIntentOrToast("android.intent.action.DIAL", IntentBuilder.buildUri(UriChecks.getDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!handleSchemesInternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openExternalApp(IntentBuilder.buildUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                startIntentOrToast("android.intent.action.VIEW", IntentBuilder.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                startIntentOrToast("android.intent.action.VIEW", IntentBuilder.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                startIntentOrToast("android.intent.action.VIEW", IntentBuilder.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                startIntentOrToast("android.intent.action.VIEW", IntentBuilder.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Web URIs are left to the WebView. Any other URI is rebuilt as an app URI and opened,
            // and returning true stops the WebView from loading it.
            if (handleSchemesInternally) {
                Uri appUrl = null;
                try {
                    if (UriChecks.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    } else {
                        appUrl = IntentBuilder.buildAppUri(uri);
                        // A missing app only shows a toast, while other runtime failures go to the
                        // outer catch.
                        try {
                            IntentHelper.openUrl(view.getContext(), appUrl.toString());
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = appUrl.toString();
                        return true;
                    }
                } catch (Exception e) {
                    // Error Message
                    if (UriChecks.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.formatForDisplay(UriChecks.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    } else {
                        if (appUrl != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(appUrl)), Toast.LENGTH_SHORT).show();
                            lastUrl = appUrl.toString();
                            return true;
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                        }
                    }
                    lastUrl = url;
                    return true;
                }
            }

            // Let the WebView load "file:///android_asset/webkit/" itself
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // If lastUrl was a scheme handed to another app, the blank load is treated as a
                // cancelled hand-off and the earlier URI is dispatched again. For example, lastUrl
                // "tel:123" has scheme tel and reopens the dialer. Otherwise lastUrl is loaded
                // again. Either way the blank page itself is not loaded.
                Uri lastUri = Uri.parse(lastUrl);
                boolean cancelledIntent = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    if ("mivorio".equals(lastScheme) ||
                            "tel".equals(lastScheme) ||
                            "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) ||
                            "market".equals(lastScheme) ||
                            "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) ||
                            "smsto".equals(lastScheme)) {
                        cancelledIntent = true;
                    }
                }
                if (cancelledIntent) {
                    // Retry the Uri handled before "about:blank"
                    handleUrlLoading(view, lastUri);
                } else {
                    // Go back to the last Uri
                    view.loadUrl(lastUrl);
                }
            } else {
                // Any other URL is recorded and loaded normally by the WebView.
                lastUrl = url;
                return false;
            }
            return true;
        }

        /**
         * Records the URI before launching, so a failed launch still counts for the about:blank
         * check. Any exception during the start is caught. A message id of 0 suppresses the toast.
         * The result reports whether the activity started.
         */
        private boolean startIntentOrToast(String action, Uri uri, int message) {
            lastUrl = uri.toString();
            boolean success = false;
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                success = true;
            } catch (Exception e) {
                if (message != 0) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
            return success;
        }

        /**
         * Works like startIntentOrToast, but the intent comes from IntentHelper.createIntent and
         * the toast message is always the generic one.
         */
        private boolean openExternalApp(Uri uri, String scheme) {
            lastUrl = uri.toString();
            boolean success = false;
            try {
                Intent intent = IntentHelper.createIntent(uri, scheme);
                startActivity(intent);
                success = true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return success;
        }
    }

}
