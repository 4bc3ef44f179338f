/*
 * Puts a network banner into a layout slot, or hides the slot when the network gives none. It also
 * holds the one interstitial helper that MivorioApplication creates, so each handled interstitial
 * starts the next load.
 */
package com.mivorio.dev260217.app324020;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.adnetwork.AdNetwork;

/**
 * Fills the ad slots from the ad network, and keeps the app's interstitial helper loaded.
 */
public final class AdLoader {

    static InterstitialHelper interstitialHelper;

    private AdLoader() {
    }

    /** Shows the network's banner for the placement in the slot; a slot with no ad is hidden. */
    public static void loadAd(Activity activity, LinearLayout layout, AdConfig.AdPlacement placement) {
        View banner = AdNetwork.loadBanner(activity, placement.name());
        // Old views are cleared first, so loading again into the same slot never stacks banners.
        layout.removeAllViews();
        if (banner == null) {
            layout.setVisibility(View.GONE);
        } else {
            layout.addView(banner);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /** An interstitial has been dealt with: the next one is loaded. */
    static void onInterstitialHandled() {
        // Does nothing until MivorioApplication has set the helper.
        if (interstitialHelper != null) {
            interstitialHelper.loadAd();
        }
    }
}
