/*
 * Works out the URIs that links from the web-page screens are started with. A link in the intent:
 * form is unpacked to the data it carries, and every other link passes through unchanged.
 */
package com.mivorio.dev260217.app324020;

import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/**
 * The URIs that the web-page screens start other apps with.
 */
final class IntentBuilder {

    private IntentBuilder() {
    }

    /** The URI that an intent for the link is started with; the number is a hidden value. */
    static Uri buildUri(Uri uri, int hiddenValue) {
        // Returns the given URI as it is.
        return uri;
    }

    /**
     * The URI that another app is opened with for a link of an unknown scheme: an intent: link
     * becomes the data that it carries, any other link stays as it is.
     */
    static Uri buildAppUri(Uri uri) throws URISyntaxException {
        if ("intent".equals(uri.getScheme())) {
            // Parses the link as an intent and keeps only its data URI. That is null when the link
            // carries no data, and a malformed link throws URISyntaxException.
            return Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME).getData();
        }
        return uri;
    }
}
