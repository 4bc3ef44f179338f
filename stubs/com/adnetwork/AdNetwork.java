/*
 * Stand-in for the ad network's SDK, which is a service and not rebuilt here. It has no ad to give:
 * banners never fill and interstitials never become ready. Initialising it reports ads as ready.
 */
package com.adnetwork;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class AdNetwork {
    private AdNetwork() {
    }

    /** Starts the network; onReady runs on the main thread once ads can be requested. */
    public static void initialize(Runnable onReady) {
        new Handler(Looper.getMainLooper()).post(onReady);
    }

    /** Returns the banner view for the placement, or null when there is no fill: always. */
    public static View loadBanner(Context context, String placement) {
        return null;
    }

    public static final class Interstitial {
        public void load() {
        }

        public boolean isLoaded() {
            return false;
        }

        public boolean isShowing() {
            return false;
        }
    }
}
