/*
 * Wraps one network interstitial for the helper base class. It starts loading on construction and
 * reports the ad ready only when it is loaded and not on screen. It will not show on a finishing
 * activity, and it hands back the AdState it was built with.
 */
package com.mivorio.dev260217.app324020;

import android.app.Activity;

import com.adnetwork.AdNetwork;

/**
 * The app's interstitial helper, over the ad network's interstitial, running its actions at the
 * time that its AdState gives.
 */
public class InterstitialHelper extends InterstitialHelperBase {

    private final AdNetwork.Interstitial interstitial = new AdNetwork.Interstitial();
    private final int state;

    InterstitialHelper(int state) {
        this.state = state;
        // Loading starts here, so the app's helper begins fetching as soon as MivorioApplication
        // creates it.
        loadAd();
    }

    @Override
    protected boolean canShowOn(Activity activity) {
        // A finishing activity never gets the ad, even when one is ready.
        return isReady() && !activity.isFinishing();
    }

    @Override
    protected int getState() {
        return state;
    }

    @Override
    protected boolean isReady() {
        // Ready means loaded and not currently showing, so an ad already on screen is never
        // treated as ready again.
        return isLoaded() && isClosed();
    }

    @Override
    protected void loadAd() {
        interstitial.load();
    }

    @Override
    protected boolean isLoaded() {
        return interstitial.isLoaded();
    }

    @Override
    protected boolean isClosed() {
        return !interstitial.isShowing();
    }
}
