package com.talnovex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager for pages that are PhotoViews. While a page is being pinch-zoomed,
 * onInterceptTouchEvent can throw an IllegalArgumentException (pointer index out of range); this
 * pager swallows it and leaves the event to the page.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Declining to intercept leaves the gesture with the page, so the pinch continues
            // instead of the exception reaching the caller.
            return false;
        }
    }
}
