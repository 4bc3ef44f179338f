/*
 * Drives the app from its launcher entry under Robolectric. It asks the package manager which
 * activity answers MAIN/LAUNCHER in this package, starts it and prints its visible content. It
 * then clicks the list row at the index of the chosen title and starts the activity that the click
 * requested, using the click's own intent. The printing helpers and find walk the decor view tree
 * depth-first, and find returns the first view of the wanted type in that order.
 */
package com.mivorio.dev260217.app324020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Starts the app as a user does: the launcher activity, then the screen picked by its title
 * (-Dscreen="title", the first screen when none is given), printing what each one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void opensTheScreenPickedByTitle() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Limiting the intent to the app's own package keeps launchers of other packages from
        // answering. When nothing matches, resolveActivity gives null and this chain throws.
        String launcherClass = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Activity home = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launcherClass)).setup().get();
        print(home);

        List<String> titles = Arrays.asList(home.getResources().getStringArray(R.array.activity_000_titles));
        // Pins the size of the titles array, so adding or removing a screen title fails here
        // before any screen is opened.
        assertEquals(17, titles.size());
        // Without -Dscreen the first title is used, which is position 0.
        String picked = System.getProperty("screen", titles.get(0));
        int position = titles.indexOf(picked);
        // indexOf gives -1 for a title that is not in the array, and that case is reported here
        // with the name that was asked for.
        assertTrue("no screen titled " + picked, position >= 0);
        // The first ListView in depth-first order is taken to be the screen list. If there is
        // none, find gives null and the next line throws.
        ListView list = (ListView) find(home.getWindow().getDecorView(), ListView.class);
        // Checks that the list rows follow the order of the titles array, so the position found in
        // the array is the row to click.
        assertEquals(picked, list.getAdapter().getItem(position));
        // No row view is passed, and the id is the position, so the item click listener gets
        // position in both arguments.
        list.performItemClick(null, position, position);

        // Takes the intent that the click started. It is null if the click started nothing.
        Intent started = shadowOf(home).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        // Passing the started intent keeps any extras the home screen put on it.
        Activity screen = Robolectric.buildActivity(type, started).setup().get();
        assertEquals(picked, screen.getActionBar().getTitle().toString());
        print(screen);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getActionBar().getTitle() + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // GONE and INVISIBLE views are skipped together with their whole subtrees.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // WebView is a ViewGroup, so it has to be tested first. Its URL is printed instead of
        // walking its children.
        if (view instanceof WebView) {
            System.out.println("   page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("   " + list.getAdapter().getItem(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Pre-order search: the view itself is checked before its children, and children are checked
     * left to right. Gives null when no view in the tree is an instance of type.
     */
    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
