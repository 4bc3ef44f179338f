/*
 * Runs every gallery screen under Robolectric. One test covers the title, menu, hidden ad slot,
 * paging, caption toggling across a recreation and up navigation. The other covers swipes at the
 * ends and short swipes. Resources are looked up by the screen name plus a suffix, and photos are
 * checked by type and by the colour of their centre pixel. The static helpers find pages by their
 * left edge, matching the stride PhotoViewPager uses.
 */
package com.mivorio.dev260217.app324020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collection;

/**
 * Native graphics mode decodes real bitmaps, so pixel colours and the bitmap config can be
 * checked.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryScreensTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // Each name is an activity class in this package, and each gets its own run of both tests.
        return Arrays.asList(new Object[][] {
                { "Gallery32745" }, { "Gallery32757" }, { "Gallery32763" }, { "Gallery32764" },
                { "Gallery32770" }, { "Gallery32794" }, { "Gallery32804" }, { "Gallery32854" },
                { "Gallery32857" }, { "Gallery32859" }, { "Gallery32899" }, { "Gallery32909" },
                { "Gallery32922" }, { "Gallery32923" } });
    }

    /**
     * The first three photos are expected to have these colours at their centre pixel, in page
     * order.
     */
    private static final int RED = Color.rgb(200, 40, 40);
    private static final int BLUE = Color.rgb(40, 90, 200);
    private static final int GREEN = Color.rgb(40, 150, 70);

    private final String screen;

    public GalleryScreensTest(String screen) {
        this.screen = screen;
    }

    @Test
    public void pagesThroughItsPhotosAndTogglesCaptions() throws Exception {
        // setup() runs the activity through create, start and resume.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screenClass()).setup();
        Activity activity = controller.get();
        // Runs queued main-thread work, such as fragment transactions, so the pages exist before
        // they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Resources are named after the screen. For example, the screen Gallery32745 reads
        // Gallery32745_photo_titles.
        String[] titles = array(activity, "_photo_titles");
        String[] captions = array(activity, "_photo_captions");

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
        assertEquals(activity.getString(id(activity, "string", "_activity_title")), toolbar.getTitle().toString());
        Menu menu = toolbar.getMenu();
        assertNotNull(menu.findItem(R.id.captions));
        // Neither the wallpaper item nor the share item is in the toolbar menu.
        assertNull(menu.findItem(R.id.set_as_wallpaper));
        assertNull(menu.findItem(R.id.share));
        shadowOf(activity).clickMenuItem(R.id.share);
        // Clicking the absent share item must start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The content slot is expected hidden, which is how AdLoader.loadAd leaves it when no
        // banner is given.
        assertEquals(View.GONE, activity.findViewById(R.id.contentAdLayout).getVisibility());

        PhotoViewPager pager = (PhotoViewPager) activity.findViewById(R.id.pager);
        assertPage(pager, 0, titles[0], captions[0], RED, true);

        // A swipe from 80% to 20% of the width moves 60% to the left, past the one-third
        // threshold, so the pager moves to the next page.
        swipe(pager, 0.8f, 0.2f);
        assertEquals(1, pager.getCurrentItem());
        assertPage(pager, 1, titles[1], captions[1], BLUE, true);
        swipe(pager, 0.8f, 0.2f);
        assertPage(pager, 2, titles[2], captions[2], GREEN, true);
        // At page 2, only pages 1 and 2 remain attached. That holds when the gallery has three
        // photos and ViewPager's default limit of one page either side applies.
        assertEquals("the first page is let go", 2, pager.getChildCount());

        // Toggling captions hides them on every attached page, not just the current one.
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertCaption(pager, 2, false);
        assertCaption(pager, 1, false);

        // After recreation the pager stays on page 2 and the captions stay hidden.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        pager = (PhotoViewPager) activity.findViewById(R.id.pager);
        assertPage(pager, 2, titles[2], captions[2], GREEN, false);
        assertEquals(2, pager.getChildCount());
        // A move to the right past a third of the width goes back one page.
        swipe(pager, 0.2f, 0.8f);
        assertPage(pager, 1, titles[1], captions[1], BLUE, false);

        shadowOf(activity).clickMenuItem(R.id.captions);
        assertCaption(pager, 1, true);
        assertCaption(pager, 0, true);
        // Jumping without animation must still leave the page's caption shown, so pages created
        // later follow the current setting.
        pager.setCurrentItem(0, false);
        assertPage(pager, 0, titles[0], captions[0], RED, true);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Up starts HomeActivity and finishes the gallery, as onOptionsItemSelected does when a
        // parent resolves.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipesStopAtTheEndsAndShortSwipesSnapBack() throws Exception {
        Activity activity = Robolectric.setupActivity(screenClass());
        PhotoViewPager pager = (PhotoViewPager) activity.findViewById(R.id.pager);
        // A rightward swipe on page 0 is clamped at scroll 0, and the resulting step of -1 leaves
        // the pager on page 0.
        swipe(pager, 0.2f, 0.8f);
        assertEquals(0, pager.getCurrentItem());
        // A 20% move is under the one-third threshold, so the pager snaps back to a scroll of
        // exactly 0.
        swipe(pager, 0.6f, 0.4f);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, pager.getScrollX());
        pager.setCurrentItem(2, false);
        // A leftward swipe on the last page is clamped to that page's scroll position, and the
        // pager stays on page 2.
        swipe(pager, 0.8f, 0.2f);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(page(pager, 2).getLeft(), pager.getScrollX());
        assertCaption(pager, 2, true);
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> screenClass() throws ClassNotFoundException {
        // The parameter is the simple class name, resolved in the test's own package.
        return (Class<? extends Activity>) Class.forName(getClass().getPackage().getName() + "." + screen);
    }

    private String[] array(Activity activity, String suffix) {
        return activity.getResources().getStringArray(id(activity, "array", suffix));
    }

    private int id(Activity activity, String type, String suffix) {
        // Returns 0 when no resource of that name and type exists.
        return activity.getResources().getIdentifier(screen + suffix, type, activity.getPackageName());
    }

    static View page(PhotoViewPager pager, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Page positions use the same stride as PhotoViewPager: width plus page margin.
        int left = position * (pager.getWidth() + pager.getPageMargin());
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == left) {
                return pager.getChildAt(i);
            }
        }
        // The page isn't attached, for example because it lies more than one page away from the
        // current item.
        throw new AssertionError("no page " + position);
    }

    static void assertPage(PhotoViewPager pager, int position, String title, String caption, int colour, boolean captionShown) {
        View page = page(pager, position);
        // The scroll equals the page's left edge only when that page fills the view.
        assertEquals("page in view", page.getLeft(), pager.getScrollX());
        Bitmap photo = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.photo)).getDrawable()).getBitmap();
        // ViewerSettings must have decoded in ARGB_8888, which happens when GlideConfiguration
        // asks for PREFER_ARGB_8888.
        assertEquals(Bitmap.Config.ARGB_8888, photo.getConfig());
        assertEquals(colour, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
        assertEquals(title, ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals(caption, ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        assertCaption(pager, position, captionShown);
    }

    static void assertCaption(PhotoViewPager pager, int position, boolean shown) {
        assertEquals(shown, page(pager, position).findViewById(R.id.photo_caption).getVisibility() == View.VISIBLE);
    }

    static void swipe(PhotoViewPager pager, float fromFraction, float toFraction) {
        long now = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        float from = pager.getWidth() * fromFraction;
        float to = pager.getWidth() * toFraction;
        // A down, one move at the midpoint and an up, each 10 ms apart, so every branch of
        // PhotoViewPager.onTouchEvent runs.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, to, y, 0));
        // The up event must have cleared the swipe start, so the next gesture begins fresh.
        assertFalse(pager.touchState != null);
    }
}
