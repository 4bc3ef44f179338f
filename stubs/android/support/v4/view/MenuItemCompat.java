/*
 * Stand-in for the support library's MenuItemCompat: the refresh item's two states, shown by its
 * collapsible action view.
 */
package android.support.v4.view;

import android.view.MenuItem;

public final class MenuItemCompat {
    private MenuItemCompat() {
    }

    /** The page has loaded: the item is shown as the plain refresh item. */
    public static boolean collapseActionView(MenuItem item) {
        return item.collapseActionView();
    }

    /** A page is loading: the item shows its action view. */
    public static boolean expandActionView(MenuItem item) {
        return item.expandActionView();
    }
}
