/*
 * Replaces ViewPager's touch handling with its own drag. A down event records the start point.
 * Each move scrolls to the current page minus the finger's travel, clamped to the first and last
 * pages. Up or cancel settles on the next or previous page when the travel is over a third of the
 * width, and otherwise snaps back.
 */
package com.mivorio.dev260217.app324020;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The gallery pager: the ViewPager plus the horizontal swipe. The pages follow the finger, and a
 * swipe over a third of the width moves one page.
 */
public class PhotoViewPager extends ViewPager {

    /** Where the current swipe began; null when there is none, as after a page is selected. */
    public PointF touchState;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true claims the whole gesture, so the later move and up events come
                // here.
                touchState = new PointF(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchState != null) {
                    // One page plus the margin between pages: the distance from one page's left
                    // edge to the next.
                    int stride = getWidth() + getPageMargin();
                    // The scroll position of the last page. The adapter must be set, or this
                    // fails.
                    int last = (getAdapter().getCount() - 1) * stride;
                    // For example, width 1000 and margin 0 on page 1 with the finger moved 300
                    // left gives 1000 + 300 = 1300. Past either end, the value is clamped to 0 or
                    // last.
                    int scroll = Math.max(0, Math.min(last, getCurrentItem() * stride - (int) (event.getX() - touchState.x)));
                    scrollTo(scroll, 0);
                    // With scroll 1300 and stride 1000, this reports page 1 with offset 0.3, as a
                    // normal drag would.
                    onPageScrolled(scroll / stride, (scroll % stride) / (float) stride);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState != null) {
                    float dx = event.getX() - touchState.x;
                    // A third of 1000 is about 333. A 400 move to the left gives step 1, a 400
                    // move to the right gives -1, and a 300 move gives 0, so the page snaps back.
                    // ViewPager clamps an index past either end.
                    int step = Math.abs(dx) > getWidth() / 3f ? (dx < 0 ? 1 : -1) : 0;
                    // Cleared before the page change, so stray move events can't drag the settled
                    // page again.
                    touchState = null;
                    setCurrentItem(getCurrentItem() + step, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
