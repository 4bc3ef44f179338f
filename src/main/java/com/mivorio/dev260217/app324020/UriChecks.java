/*
 * Small checks and string conversions on link URIs for the web-page screens: scheme tests,
 * conversion of tel: links to dial URIs, and display text with escapes decoded or with the scheme
 * and trailing slash removed.
 */
package com.mivorio.dev260217.app324020;

import android.net.Uri;

/**
 * What the web-page screens ask of a link: whether it is the app's own or a web address, the
 * number a tel: link dials, and the text that names it in a message.
 */
final class UriChecks {

    private UriChecks() {
    }

    /** Whether the URI is in the app's own scheme. */
    static boolean isInternalUri(Uri uri) {
        // The comparison is case-sensitive: "mivorio" matches and "Mivorio" does not.
        return "mivorio".equals(uri.getScheme());
    }

    /** Whether the URI is a web address, which the WebView loads itself. */
    static boolean isWebUri(Uri uri) {
        // Case-insensitive, so "HTTPS" counts as well. A null scheme gives false.
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }

    /** The dial URI of a tel: link, written with or without the slashes. */
    static Uri getDialUri(Uri uri) {
        return Uri.fromParts("tel", uri.getSchemeSpecificPart().replaceFirst("^//", ""), null);
    }

    /** The URI as a reader sees it, its escapes decoded. */
    static String getDisplayUrl(Uri uri) {
        // For example, %20 becomes a space.
        return Uri.decode(uri.toString());
    }

    /** A web address without its scheme and trailing slash. */
    static String formatForDisplay(String url) {
        return url.replaceFirst("^(?i)https?://", "").replaceFirst("/$", "");
    }
}
