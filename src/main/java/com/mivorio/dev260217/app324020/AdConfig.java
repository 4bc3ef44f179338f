/*
 * Holds the ad slot placements and the AdState value that the app's interstitial helper is built
 * with.
 */
package com.mivorio.dev260217.app324020;

/**
 * Ad settings: the placements of the ad slots, and when the interstitial helper runs its action.
 */
public final class AdConfig {

    public enum AdPlacement {
        CONTENT,
        IMAGE_VIEWER
    }

    static final int INTERSTITIAL_STATE = AdState.ON_SHOWN_OR_FAILED;

    private AdConfig() {
    }
}
