/*
 * Stand-in for the support library's menu item helper, under the shrunk name that the web screens
 * call: the refresh item's two states, shown by its collapsible action view.
 */
package android.support.v4.view;

import android.view.MenuItem;

public final class g {
    private g() {
    }

    /** The page has loaded: the item is shown as the plain refresh item. */
    public static boolean a(MenuItem item) {
        return item.collapseActionView();
    }

    /** A page is loading: the item shows its action view. */
    public static boolean b(MenuItem item) {
        return item.expandActionView();
    }
}
