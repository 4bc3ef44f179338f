/*
 * Switches and one fallback for setting wallpaper. Both switches are fixed to false, and
 * showWallpaperFallback opens a chooser over the system's set-wallpaper activities.
 */
package com.mivorio.dev260217.app324020;

import android.app.Activity;
import android.content.Intent;

/**
 * Setting a photo as wallpaper where the "set as" chooser falls short: on systems before API 9,
 * and when no app takes the chooser's intent.
 */
final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /** Whether systems before API 9 use the chooser too; they write the wallpaper directly. */
    static boolean prefersSetAsChooser() {
        // Always false.
        return false;
    }

    /**
     * Whether a fallback other than writing the wallpaper directly is used when no app takes the
     * chooser's intent; the direct write is preferred.
     */
    static boolean hasWallpaperFallback() {
        // Always false, so showWallpaperFallback is only reached through code that ignores this
        // switch.
        return false;
    }

    /** The fallback: the system's wallpaper pickers. */
    static void showWallpaperFallback(Activity activity) {
        // The chooser lists every activity that handles ACTION_SET_WALLPAPER, under the app's
        // set_as_chooser_title.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }
}
