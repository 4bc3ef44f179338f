/*
 * The base for every screen. onCreate builds the frame from player_activity, optionally inflates
 * the toolbar with an up arrow, and sets the status bar colour and any detail style. It then calls
 * the subclass's setContentView(), whose views go into the column above the content ad slot. Next
 * it logs the screen, and onDelayedAdLoad runs from the ad network's initialize callback. Up
 * navigation starts the first parent class that resolves, then finishes this screen.
 */
package com.mivorio.dev260217.app324020;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import com.adnetwork.AdNetwork;
import com.mivorio.dev260217.app324020.databinding.PlayerActivityBinding;

import java.util.Locale;

/**
 * The frame of every screen: lays the screen's own content out in the frame layout that
 * PlayerActivityBinding binds, shows the toolbar, offers up to the parent screen, applies the
 * detail overrides, reports the screen to Analytics and calls onDelayedAdLoad once ads are ready.
 */
public abstract class MivorioActivity extends FragmentActivity {

    /**
     * Set at the start of onCreate. Every setContentView variant and getDetailOverridesResId read
     * it, so none of them may run earlier.
     */
    PlayerActivityBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame is inflated with no parent. Its root, drawerLayout, becomes the window content
        // on the next line.
        binding = new PlayerActivityBinding(null, getLayoutInflater().inflate(R.layout.player_activity, null));
        // Uses super's version, because this class's setContentView(View) adds views to the column
        // instead of replacing the window content.
        super.setContentView(binding.drawerLayout);
        if (isToolbarEnabled()) {
            // The toolbar lives in a stub and is only inflated when enabled. Otherwise
            // getActionBar stays null, which setToolbarTitle checks for.
            setActionBar((Toolbar) binding.appBarStub.getViewStub().inflate());
            // The up arrow appears only when isParentReachable is true. onOptionsItemSelected
            // checks the same flag, so the arrow and its handling stay in step.
            getActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
        // A screen that handles its own window colour sets it itself; the others get the theme's.
        TypedValue statusBarColor = new TypedValue();
        if (!getHandleCustomWindowColor()
                && getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, statusBarColor, true)) {
            // data holds the resolved colour integer for colorPrimaryDark.
            getWindow().setStatusBarColor(statusBarColor.data);
        }
        if (isDetailActivity()) {
            // Applied before setContentView, so the screen's own content is inflated with the
            // overrides. The frame inflated above already read its attributes.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        // Dispatches to the subclass, which lays its content out through one of the overloads
        // below.
        setContentView();
        // Logged as type then title. HomeActivity, for example, gives "Home: " followed by the app
        // name.
        Analytics.logEvent(getActivityTypeForAnalytics(), getActivityTitleForAnalytics());
        AdNetwork.initialize(new Runnable() {
            @Override
            public void run() {
                // Runs whenever the network's initialize callback fires, separately from the steps
                // above.
                onDelayedAdLoad();
            }
        });
    }

    /** Lays the screen's own content out with one of the setContentView methods. */
    protected abstract void setContentView();

    @Override
    public void setContentView(int layoutResID) {
        // The content ad slot's parent is the column that screen content is added to.
        ViewGroup column = (ViewGroup) binding.contentAdLayout.getParent();
        // Inflated against the column without attaching, then added through setContentView(View),
        // which replaces the layout params with its own.
        setContentView(getLayoutInflater().inflate(layoutResID, column, false));
    }

    /** The content goes in above the content ad slot and takes the room that is left. */
    @Override
    public void setContentView(View view) {
        ViewGroup column = (ViewGroup) binding.contentAdLayout.getParent();
        // Inserted at the ad slot's index, which pushes the slot down so the ad stays last. A
        // height of 0 with weight 1 makes the content fill whatever the slot leaves. Every call
        // adds another view, so two calls stack two contents.
        column.addView(view, column.indexOfChild(binding.contentAdLayout),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
        // The action bar is null when isToolbarEnabled is false. In that case only the window
        // title is set.
        if (getActionBar() != null) {
            getActionBar().setTitle(titleResId);
        }
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /** The unpinned overrides, with or without the frame's background image. */
    protected int getDetailOverridesResId() {
        // Reads the frame's background image, so the result depends on whether player_activity has
        // given it a drawable.
        return binding.backgroundImage.getDrawable() != null
                ? R.style.DetailOverrides_UnpinnedWithBackgroundImage
                : R.style.DetailOverrides_UnpinnedNoImage;
    }

    /** The screens that up may return to, the first that exists being taken. */
    public String[] getParentClassNamesArray() {
        // Empty by default, so up does nothing here even when the parent is reachable.
        return new String[0];
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isParentReachable() {
        return false;
    }

    /** Called once ads are ready, for screens that load their ads late. */
    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            // Candidates are tried in order. For example, with {"A", "HomeActivity"} and no class
            // A, HomeActivity is opened. CLEAR_TOP reuses an existing instance on the back stack
            // and clears the screens above it.
            for (String className : getParentClassNamesArray()) {
                Intent parent = new Intent().setClassName(this, className);
                if (parent.resolveActivity(getPackageManager()) != null) {
                    startActivity(parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    // This screen finishes after starting its parent, so it is not left behind the
                    // parent.
                    finish();
                    return true;
                }
            }
        }
        // Reached when the item is not home, the parent is not reachable, or no candidate
        // resolves.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether a screen may go up to its parent: only under the named theme family, as read
     * from the app's theme. Also looks the app's theme up.
     */
    public static class ParentNavigationHelper {

        public boolean isParentReachable(Activity activity, String themeName) {
            int themeId = getThemeId(activity);
            // A themeId of 0 means no theme, and the guard keeps getResourceEntryName from being
            // asked for it. The entry name is lowercased but themeName is not, so themeName must
            // be lowercase to match. For example, "AppTheme.Detail" matches "detail".
            return themeId != 0 && activity.getResources().getResourceEntryName(themeId)
                    .toLowerCase(Locale.ROOT).contains(themeName);
        }

        /** The app's theme resource, or 0 when it has none. */
        public static int getThemeId(Context context) {
            // The application-wide theme from the manifest, not the activity's own theme.
            return context.getApplicationInfo().theme;
        }
    }
}
