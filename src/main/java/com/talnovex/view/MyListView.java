package com.talnovex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures itself tall enough to show every row, for use inside a ScrollView or
 * PullToRefreshScrollView, where an ordinary ListView would show only its first row. It does not
 * scroll on its own; the enclosing scroll view does.
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size an AT_MOST spec can carry: the list takes the full height of its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width keeps the parent's spec; only the height limit is lifted, so the list's
        // measured height covers all its rows, with no scrolling inside.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
