/*
 * Runs the same checks against three web page screens, each named by class. start loads the class
 * by name from this package, sets it up with the given intent and drains the main looper. The
 * tests then drive the WebView's client, chrome client and download listener held by Robolectric's
 * ShadowWebView, and read back the loaded URLs, started intents, toasts and dialogs.
 */
package com.mivorio.dev260217.app324020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Collection;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class WebPageScreensTest {

    /**
     * "{0}" labels each run with the screen's class name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] { { "Custompage148720" }, { "Custompage148738" }, { "Custompage148759" } });
    }

    private final String screen;

    public WebPageScreensTest(String screen) {
        this.screen = screen;
    }

    private Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(getClass().getPackage().getName() + "." + screen);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work posted during setup before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String mainPage() {
        return "file:///android_asset/" + screen + "/index.html";
    }

    @Test
    public void loadsItsPageAndFollowsLinksRefreshBackAndRetry() throws Exception {
        Activity activity = start(null);
        WebView webView = (WebView) activity.findViewById(R.id.webView1);
        ShadowWebView shadowWebView = shadowOf(webView);
        WebViewClient client = shadowWebView.getWebViewClient();
        // Looks up the string named by the screen plus "_webview_content". If it is missing,
        // getIdentifier gives 0 and getString throws. The next assertion ties that string to the
        // asset path.
        assertEquals(activity.getResources().getString(activity.getResources().getIdentifier(screen + "_webview_content", "string", activity.getPackageName())), shadowWebView.getLastLoadedUrl());
        assertEquals(mainPage(), shadowWebView.getLastLoadedUrl());
        // ShadowWebView does not fire page callbacks itself, so the test calls them by hand.
        client.onPageStarted(webView, mainPage(), null);
        client.onPageFinished(webView, mainPage());

        // http(s) links stay in the WebView, so false is expected.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.usps.com/"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+15555550100"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The expected data has the + encoded as %2B.
        assertEquals("tel:%2B15555550100", dial.getData().toString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:stamps@example.com"));
        // Compared as a parsed Uri rather than as a string.
        assertEquals(Uri.parse("mailto:stamps@example.com"), shadowOf(activity).getNextStartedActivity().getData());

        // After leaving the main page, refresh is expected to reload the main page, not the
        // current URL.
        webView.loadUrl("https://www.usps.com/");
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(mainPage(), shadowWebView.getLastLoadedUrl());

        shadowWebView.setCanGoBack(true);
        // With history present, back must be consumed and call goBack once, and the activity must
        // stay open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // An error for a URL other than the main page leaves the loaded URL unchanged.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://www.usps.com/logo.png");
        assertEquals(mainPage(), shadowWebView.getLastLoadedUrl());
        // An error for the main page replaces it with about:blank and shows a Retry dialog.
        // Clicking Retry and draining the looper must reload the main page.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", mainPage());
        assertEquals("about:blank", shadowWebView.getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mainPage(), shadowWebView.getLastLoadedUrl());

        // One-element array so the anonymous callback can write a result back. It starts true, so
        // the assertion fails unless invoke is called with allow false.
        final boolean[] allowed = { true };
        shadowWebView.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://maps.example.com", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                allowed[0] = allow;
            }
        });
        assertFalse(allowed[0]);

        // Empty content disposition and a length of 10. A VIEW intent carrying the PDF MIME type
        // is expected.
        shadowWebView.getDownloadListener().onDownloadStart("https://example.com/stamps.pdf", "agent", "", "application/pdf", 10);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("application/pdf", download.getType());

        // After the renderer is gone, the client reports the loss as handled. Back is still
        // consumed, but the goBack count stays at 1.
        assertTrue(client.onRenderProcessGone(webView, null));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowWebView.getGoBackInvocations());

        // The title comes from the string named by the screen plus "_activity_title".
        assertEquals(activity.getString(activity.getResources().getIdentifier(screen + "_activity_title", "string", activity.getPackageName())),
                activity.getActionBar().getTitle().toString());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Up is expected to start HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadsTheNavigationPageInsteadWhenOneIsGiven() throws Exception {
        // The extra's path is appended to the screen's asset folder, so "/page2.html" gives
        // .../page2.html in place of index.html.
        Intent intent = new Intent().putExtra("com.mivorio.dev260217.app324020.NAVIGATION_PAGE", "/page2.html");
        Activity activity = start(intent);
        assertEquals("file:///android_asset/" + screen + "/page2.html",
                shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void showsEachSchemesToastWhenNoAppAnswers() throws Exception {
        Activity activity = start(null);
        WebView webView = (WebView) activity.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // when no activity resolves, which makes every scheme below hit its fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // tel, mailto, geo and market each have their own message. vnd.youtube and sms share the
        // generic one. An unknown scheme and a malformed intent URI get failed_to_open_url with
        // the link formatted into it.
        String[][] cases = {
                { "tel:5555550100", activity.getString(R.string.dialer_not_available) },
                { "mailto:stamps@example.com", activity.getString(R.string.no_email_clients_configured) },
                { "geo:38.8977,-77.0365", activity.getString(R.string.no_app_found_to_open_map_location) },
                { "market://details?id=stamps", activity.getString(R.string.no_app_found_to_open_market_link) },
                { "vnd.youtube:abc", activity.getString(R.string.no_app_found_to_open_url) },
                { "sms:5555550100", activity.getString(R.string.no_app_found_to_open_url) },
                { "mivorio://gallery", activity.getString(R.string.failed_to_open_url, "mivorio://gallery") },
                { "intent:#Intent;S.broken", activity.getString(R.string.failed_to_open_url, "intent:#Intent;S.broken") },
        };
        for (String[] link : cases) {
            assertTrue(link[0], client.shouldOverrideUrlLoading(webView, link[0]));
            // Toasts pile up across the loop, so the latest one is the one this link produced.
            assertEquals(link[0], link[1], ShadowToast.getTextOfLatestToast());
        }
        // An empty URL is still consumed, and no started intent may be left queued after the whole
        // loop.
        assertTrue(client.shouldOverrideUrlLoading(webView, ""));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
