/*
 * Starts activities for links: a view intent for any URL, a view intent confined to this app's
 * package for its own scheme, and a send or view intent for SMS links.
 */
package com.mivorio.dev260217.app324020;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts other apps, and this one, for the links of the web-page screens.
 */
final class IntentHelper {

    private IntentHelper() {
    }

    /** Views the URL in another app; throws ActivityNotFoundException when no app takes it. */
    static void openUrl(Context context, String url) {
        // Uri.parse does no validation, so a bad URL only fails here, when no activity resolves
        // it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Hands a URI of the app's own scheme on to the app; false when nothing in it takes the URI. */
    static boolean openInternalUri(Activity activity, Uri uri) {
        try {
            // setPackage confines the intent to this app, so no other app receives the URI. If no
            // activity here matches it, the result is false rather than an exception.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(activity.getPackageName()));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** The intent for an sms: or smsto: link: smsto: writes a message, sms: views the number. */
    static Intent createIntent(Uri uri, String scheme) {
        // Any scheme other than "smsto", including null, takes ACTION_VIEW.
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }
}
