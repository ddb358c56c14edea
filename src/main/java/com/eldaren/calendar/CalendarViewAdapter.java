package com.eldaren.calendar;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages of the sign-in calendar: a few views reused in turn, page n showing views[n % length], so
 * the pager can go back and forth (almost) without end. A view is never dropped, only moved to the
 * page it is asked for next.
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {

    private final V[] views;

    public CalendarViewAdapter(V[] views) {
        this.views = views;
    }

    public V[] getAllItems() {
        return views;
    }

    @Override
    public int getCount() {
        // Endless in practice; position only picks a view through position % length.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        V view = views[position % views.length];
        // A view can have only one parent, so a view still on another page is moved here.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    /**
     * Nothing is removed: instantiateItem detaches a view when its next page asks for it.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
