/*
 * Base for interstitial ad helpers: subclasses report state, readiness and load status, and this
 * class decides when a caller's follow-up action runs relative to the ad. showThen stores the
 * action and runs it at once when the state is BEFORE_SHOW or AFTER_SHOW or the ad is not ready.
 * Otherwise the subclass's calls to onShown or onFailed run it, depending on the state. The class
 * also holds static audio fields that a nested receiver updates when playback pauses while a
 * resume is pending.
 */
package com.mivorio.dev260217.app324020;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase
{
    /**
     * Holds at most one action; each showThen call replaces any stored action that has not run
     * yet.
     */
    private Runnable pendingAction;

    protected abstract boolean canShowOn(final Activity activity);

    public String getDefaultPlacement()
    {
        return "developer_forgot_about_this_one";
    }

    boolean available = true;

    protected abstract int getState();

    protected abstract boolean isReady();

    protected abstract void loadAd();

    protected abstract boolean isLoaded();

    protected abstract boolean isClosed();

    /*
     * Stores the given action and runs it now or later, depending on the current state.
     */
    public final boolean showThen(final Runnable pendingAction)
    {
        // runPendingAction clears the action after running it, so the two checks below can never
        // run the same action twice.
        this.pendingAction = pendingAction;

        if (getState() == AdState.BEFORE_SHOW)
        {
            runPendingAction();
            AdLoader.onInterstitialHandled();
        }

        final boolean isReady = isReady();
        if (!isReady || getState() == AdState.AFTER_SHOW)
        {
            runPendingAction();
            AdLoader.onInterstitialHandled();
        }

        // Tells the caller whether the ad was ready, meaning the action may be deferred until
        // onShown or onFailed.
        return isReady;
    }

    private void runPendingAction()
    {
        if (pendingAction != null)
        {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected final void onShown()
    {
        // Runs the deferred action on show only in the ON_SHOWN and ON_SHOWN_OR_FAILED states;
        // AdLoader is notified in every state.
        if (getState() == AdState.ON_SHOWN || getState() == AdState.ON_SHOWN_OR_FAILED)
        {
            runPendingAction();
        }

        AdLoader.onInterstitialHandled();
    }

    protected final void onFailed()
    {
        // A failed ad releases the action only in the ON_SHOWN_OR_FAILED state; in other states it
        // stays stored until the next showThen replaces it.
        if (getState() == AdState.ON_SHOWN_OR_FAILED)
        {
            runPendingAction();
        }

        AdLoader.onInterstitialHandled();
    }

    /**
     * Static state shared across the process and read or written by AudioServiceReceiver.
     */
    static Context appContext;
    static AudioItem currentAudioItem;
    static boolean resumeAudioPending;

    static android.support.v4.content.LocalBroadcastManager localBroadcastManager;

    public static class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isValidIntent = intent != null && "".equals(intent.getAction());

            if (isValidIntent) {
                String audioStateString = intent.getStringExtra("");
                AudioPlayer.AudioState audioState = AudioPlayer.AudioState.valueOf(audioStateString);

                switch (audioState) {
                    // On a pause while a resume is pending, stores the item carried by the intent
                    // and clears the flag, so only the first such pause is captured; other states
                    // are ignored.
                    case Paused: {
                        if (resumeAudioPending) {
                            currentAudioItem = intent.getParcelableExtra("");
                            resumeAudioPending = false;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    static AudioServiceReceiver audioReceiver;
}
