package com.mivorio.dev260217.app324020;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void listsEveryScreenAndOpensThePickedOne() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ListView list = findList(home.getWindow().getDecorView());
        assertEquals(17, list.getAdapter().getCount());
        assertEquals("Stamp Gallery 1", list.getAdapter().getItem(0));
        list.performItemClick(null, 14, 14);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Custompage148720.class.getName(), started.getComponent().getClassName());
    }

    static ListView findList(android.view.View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
