/*
 * On app start it shares the context and a local broadcast manager with InterstitialHelperBase and
 * registers its audio receiver. Only after that does it create the interstitial helper that
 * AdLoader and HomeActivity use.
 */
package com.mivorio.dev260217.app324020;

import android.app.Application;
import android.content.IntentFilter;

/**
 * Starts the app: registers the audio-state receiver with the local broadcast manager and creates
 * the interstitial helper.
 */
public class MivorioApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        InterstitialHelperBase.appContext = this;
        InterstitialHelperBase.localBroadcastManager = new android.support.v4.content.LocalBroadcastManager(this);
        InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
        // The filter takes the receiver's own action.
        InterstitialHelperBase.localBroadcastManager.registerReceiver(InterstitialHelperBase.audioReceiver,
                new IntentFilter(""));
        // Created last, after the receiver is registered. With ON_SHOWN_OR_FAILED, the helper's
        // pending action waits until the ad has shown or failed.
        AdLoader.interstitialHelper = new InterstitialHelper(AdConfig.INTERSTITIAL_STATE);
    }
}
