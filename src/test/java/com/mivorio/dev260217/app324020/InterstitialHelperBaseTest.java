/*
 * Checks when InterstitialHelper.showThen runs the action it is given, counting runs in a
 * per-instance field. With no ad ready, the action is expected to run at once whatever the state.
 * With isReady forced to true, the AdState passed to the constructor decides whether the action
 * runs during the call or on a later onShown or onFailed callback, and it runs at most once. The
 * last test checks how the static resumeAudioPending flag reacts to broadcasts sent through the
 * shared local broadcast manager.
 */
package com.mivorio.dev260217.app324020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {

    /**
     * Starts at zero in every test, because JUnit makes a new test instance for each test method.
     */
    private int runs;

    private final Runnable action = new Runnable() {
        @Override
        public void run() {
            runs++;
        }
    };

    /** The program's helper, as it is with an ad ready to show. */
    private static InterstitialHelper withAdReady(int state) {
        // Anonymous subclass that only overrides isReady, so showThen takes its ad-ready path
        // without any real ad.
        return new InterstitialHelper(state) {
            @Override
            protected boolean isReady() {
                return true;
            }
        };
    }

    @Test
    public void runsTheActionAtOnceWhenNoAdIsReady() {
        // Relies on the shared helper having no ad ready in this test. false and one run are
        // expected.
        assertFalse(AdLoader.interstitialHelper.showThen(action));
        assertEquals(1, runs);
        for (int state : new int[] { AdState.BEFORE_SHOW, AdState.AFTER_SHOW, AdState.ON_SHOWN, AdState.ON_SHOWN_OR_FAILED }) {
            new InterstitialHelper(state).showThen(action);
        }
        // One run from the shared helper plus one for each of the four states gives 5.
        assertEquals(5, runs);
    }

    @Test
    public void runsTheActionWhenItsStateSaysWithAnAdReady() {
        // true is expected when an ad is ready. BEFORE_SHOW runs the action within the call: 0 to
        // 1.
        assertTrue(withAdReady(AdState.BEFORE_SHOW).showThen(action));
        assertEquals(1, runs);
        withAdReady(AdState.AFTER_SHOW).showThen(action);
        assertEquals(2, runs);

        InterstitialHelper onShown = withAdReady(AdState.ON_SHOWN);
        onShown.showThen(action);
        // ON_SHOWN ignores a failure (runs stay 2), runs the action on the first onShown (3), and
        // does not run it again on a second onShown (still 3).
        onShown.onFailed();
        assertEquals(2, runs);
        onShown.onShown();
        assertEquals(3, runs);
        onShown.onShown();
        assertEquals(3, runs);

        InterstitialHelper onShownOrFailed = withAdReady(AdState.ON_SHOWN_OR_FAILED);
        onShownOrFailed.showThen(action);
        // ON_SHOWN_OR_FAILED waits for a callback: the count stays at 3 after the call, and
        // onFailed brings it to 4.
        assertEquals(3, runs);
        onShownOrFailed.onFailed();
        assertEquals(4, runs);
    }

    @Test
    public void pausedAudioClearsThePendingResumeAndOtherStatesLeaveIt() {
        // The flag is static, so the value set here outlives this test unless a later broadcast
        // clears it.
        InterstitialHelperBase.resumeAudioPending = true;
        // Empty action and an empty extra key. "Playing" is expected to leave the flag set, and
        // "Paused" to clear it.
        InterstitialHelperBase.localBroadcastManager.sendBroadcast(new Intent("").putExtra("", "Playing"));
        assertTrue(InterstitialHelperBase.resumeAudioPending);
        InterstitialHelperBase.localBroadcastManager.sendBroadcast(new Intent("").putExtra("", "Paused"));
        assertFalse(InterstitialHelperBase.resumeAudioPending);
        InterstitialHelperBase.localBroadcastManager.sendBroadcast(new Intent("other").putExtra("", "Paused"));
    }
}
