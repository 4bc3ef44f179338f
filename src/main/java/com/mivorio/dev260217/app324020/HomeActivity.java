/*
 * The launcher screen: it builds its content in code as a list of screen titles. A tap opens the
 * matching activity class, but only after the interstitial helper has run its action. Analytics
 * reports it with type "Home" and the app name as its title.
 */
package com.mivorio.dev260217.app324020;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home screen, which every screen goes up to: lists the screens by their titles and opens the
 * one picked, through the interstitial helper.
 */
public class HomeActivity extends MivorioActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, because the toolbar only exists once the frame has been
        // built.
        setToolbarTitle(R.string.app_name);
    }

    @Override
    protected void setContentView() {
        // Both arrays are read by the same position, so the screens array must list class names in
        // the same order as the titles. For example, tapping the third title opens screens[2].
        final String[] screens = getResources().getStringArray(R.array.activity_000_screens);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.activity_000_titles)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The screen opens only when the helper runs the action, at the moment its AdState
                // chooses.
                AdLoader.interstitialHelper.showThen(new Runnable() {
                    @Override
                    public void run() {
                        // The class name is resolved within this app. A name with no matching
                        // activity makes startActivity throw ActivityNotFoundException.
                        startActivity(new Intent().setClassName(HomeActivity.this, screens[position]));
                    }
                });
            }
        });
        setContentView(list);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Home";
    }
}
