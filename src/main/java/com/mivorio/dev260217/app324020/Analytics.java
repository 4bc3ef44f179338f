/*
 * Turns events into info log lines under the Analytics tag. For example, category "Home" with
 * action "Settings" logs "Home: Settings", and the label "x" appends " (x)".
 */
package com.mivorio.dev260217.app324020;

import android.util.Log;

/**
 * Reports the app's events. There is no analytics service here: events go to the log.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void logEvent(String category, String action) {
        Log.i(TAG, category + ": " + action);
    }

    public static void logEventWithLabel(String category, String action, String label) {
        Log.i(TAG, category + ": " + action + " (" + label + ")");
    }
}
