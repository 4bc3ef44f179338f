/*
 * Stand-in for the support library's FragmentStatePagerAdapter: each page is the fragment that
 * getItem creates, added to the pager and held until destroyItem removes it.
 */
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    /** Returns the fragment held for the position, or creates and adds it. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = getItem(position);
            fragmentManager.add(container.getId(), fragment, "pager:" + container.getId() + ":" + position);
            fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page's state is dropped. The library's adapter saves it with
        // saveFragmentInstanceState and restores it when the page returns.
        fragmentManager.remove((Fragment) object);
        fragments.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
