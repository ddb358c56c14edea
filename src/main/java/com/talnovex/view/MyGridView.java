package com.talnovex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures itself tall enough to show every row of cells, for use inside a
 * ScrollView or PullToRefreshScrollView, where an ordinary GridView would show only one row. It
 * does not scroll on its own; the enclosing scroll view does.
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size an AT_MOST spec can carry: the grid takes the full height of its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width keeps the parent's spec; only the height limit is lifted, so the grid's
        // measured height covers all its rows, with no scrolling inside.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
