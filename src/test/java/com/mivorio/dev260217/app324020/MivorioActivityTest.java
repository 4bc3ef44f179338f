/*
 * Checks the screen setup shared by the app's screens, through concrete screens. A gallery screen
 * is only created, then checked for its layout, binding tag, title, up arrow, theme and first
 * analytics log. Draining the main looper must then hide an ad layout that was forced visible. A
 * second test checks that a web page screen has no DetailOverrides theme but does have up, and
 * that the home screen has no up and stays open when home is clicked.
 */
package com.mivorio.dev260217.app324020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MivorioActivityTest {

    @Test
    public void laysTheScreenOutInTheFrameAndLoadsAdsOnceReady() {
        // Only create runs here, so the checks see the state that onCreate leaves.
        Gallery32763 gallery = Robolectric.buildActivity(Gallery32763.class).create().get();
        View pager = gallery.findViewById(R.id.pager);
        // The pager and the content ad layout are expected to share one parent.
        assertSame(gallery.binding.contentAdLayout.getParent(), pager.getParent());
        assertSame(gallery.binding, gallery.binding.drawerLayout.getTag());
        assertEquals("Stamp Gallery 3", gallery.getActionBar().getTitle().toString());
        assertTrue((gallery.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The theme's toString names its style resources, so a substring match is enough to see
        // which style was applied.
        assertTrue(gallery.getTheme().toString().contains("style/DetailOverrides_PinnedNoImage"));
        // Only the first log under the Analytics tag is read. It must name the screen's title.
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.equals("Photo: Stamp Gallery 3"));

        gallery.binding.contentAdLayout.setVisibility(View.VISIBLE);
        // The ad layout is expected to be GONE only after the tasks queued on the main looper have
        // run, not during create.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, gallery.binding.contentAdLayout.getVisibility());
    }

    @Test
    public void keepsOverridesAndUpToTheScreensThatAskForThem() {
        Custompage148738 page = Robolectric.setupActivity(Custompage148738.class);
        assertFalse(page.getTheme().toString().contains("DetailOverrides"));
        assertTrue((page.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        assertFalse((home.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(home).clickMenuItem(android.R.id.home);
        // Clicking home must not finish the home screen.
        assertFalse(home.isFinishing());
    }
}
