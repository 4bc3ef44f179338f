/*
 * Integer constants for when the interstitial helper runs its pending action. AdConfig picks
 * ON_SHOWN_OR_FAILED, which InterstitialHelper.getState then returns.
 */
package com.mivorio.dev260217.app324020;

/**
 * When the interstitial helper runs its pending action.
 */
final class AdState {
    /** Before the ad is shown. */
    static final int BEFORE_SHOW = 0;
    /** Right after the ad is asked for, without waiting for it. */
    static final int AFTER_SHOW = 1;
    /** Once the ad has been shown. */
    static final int ON_SHOWN = 2;
    /** Once the ad has been shown, or has failed. */
    static final int ON_SHOWN_OR_FAILED = 3;

    private AdState() {
    }
}
