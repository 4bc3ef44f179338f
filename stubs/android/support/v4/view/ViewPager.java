/*
 * Stand-in for the support library's ViewPager. Pages lie side by side, one pager width plus the
 * page margin apart; the current item is scrolled into view, and the adapter holds it and its
 * neighbours. Moves are not animated. The current item is kept in the pager's saved state.
 */
package android.support.v4.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {

    /**
     * onPageScrolled lacks the library's third argument, the offset in pixels.
     * onPageScrollStateChanged is never called here, since nothing is dragged or animated.
     */
    public interface OnPageChangeListener {
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset);

        void onPageSelected(int position);
    }

    private final SparseArray<Object> items = new SparseArray<Object>();
    private PagerAdapter adapter;
    private int currentItem;
    private int pageMargin;
    private OnPageChangeListener listener;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        populate();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setPageMargin(int marginPixels) {
        pageMargin = marginPixels;
        requestLayout();
    }

    public int getPageMargin() {
        return pageMargin;
    }

    /** Moves to the item, kept within the pages; a new item is selected, then scrolled to. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        // smoothScroll is ignored, and with no adapter this throws. The library's ViewPager
        // returns early when there is no adapter or no page.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean selected = item != currentItem;
        currentItem = item;
        populate();
        scrollTo(item * (getWidth() + pageMargin), 0);
        if (selected && listener != null) {
            listener.onPageSelected(item);
        }
        onPageScrolled(item, 0f);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("superState", super.onSaveInstanceState());
        state.putInt("currentItem", currentItem);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("superState"));
        // Needs the adapter to be set already. The library keeps a restored item pending until an
        // adapter is set.
        setCurrentItem(bundle.getInt("currentItem"), false);
    }

    /** Tells the listener which page is leftmost in view and how far it is scrolled off. */
    protected void onPageScrolled(int position, float positionOffset) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset);
        }
    }

    private void populate() {
        int first = Math.max(0, currentItem - 1);
        int last = Math.min(adapter.getCount() - 1, currentItem + 1);
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            if (position < first || position > last) {
                adapter.destroyItem(this, position, items.valueAt(i));
                items.removeAt(i);
            }
        }
        for (int position = first; position <= last; position++) {
            if (items.get(position) == null) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int stride = width + pageMargin;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            for (int j = 0; j < items.size(); j++) {
                if (adapter.isViewFromObject(child, items.valueAt(j))) {
                    int left = items.keyAt(j) * stride;
                    child.layout(left, 0, left + width, b - t);
                }
            }
        }
        scrollTo(currentItem * stride, 0);
    }
}
