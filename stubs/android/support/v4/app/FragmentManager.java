/*
 * Stand-in for the support library's FragmentManager: adds and removes pages at once through the
 * framework's fragment manager.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;

public class FragmentManager {
    private final android.app.FragmentManager manager;

    /**
     * Offers only add and remove, committed at once. The library's FragmentManager exposes
     * beginTransaction instead.
     */
    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /**
     * Adds the fragment to the container now. A fragment that the framework restored under the
     * same tag after a recreation is replaced, so a page is never shown twice.
     */
    void add(int containerId, Fragment fragment, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        android.app.Fragment restored = manager.findFragmentByTag(tag);
        if (restored != null) {
            transaction.remove(restored);
        }
        transaction.add(containerId, fragment, tag).commitNowAllowingStateLoss();
    }

    void remove(Fragment fragment) {
        manager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
    }
}
