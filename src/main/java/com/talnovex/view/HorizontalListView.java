package com.talnovex.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling list. It asks the adapter for every row at once (no recycling, so it
 * suits short lists such as category tabs or the goods of one order), lays them out left to
 * right, scrolls sideways on drag and reports a tap on a row to the OnItemClickListener with that
 * row's position. It rebuilds all rows whenever the adapter's data changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * May be null; then the list has no rows.
     */
    private ListAdapter adapter;
    private final GestureDetector gestureDetector;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            addRows();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Claiming the down makes dispatchTouchEvent return true, so the rest of
                        // the gesture keeps coming and scrolls and taps can be detected.
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
                        // Keeps an enclosing vertical scroll view from taking over a sideways drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        // distanceX is positive when the finger moves left, which increases the
                        // scroll; clamping stops at both ends.
                        scrollTo(clampScroll(getScrollX() + (int) distanceX), 0);
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // The tap is in view coordinates; adding the scroll gives content
                        // coordinates, as row bounds use: a tap at 30 with scroll 100 tests 130.
                        clickRowAt((int) e.getX() + getScrollX(), (int) e.getY());
                        return true;
                    }
                });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Without this the old adapter's changes would still rebuild this list.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // A new adapter starts at the left end.
        scrollTo(0, 0);
        addRows();
    }

    /**
     * Rows are not selectable, so there is never a selected view.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Rows are not selectable; this does nothing.
     */
    @Override
    public void setSelection(int position) {
    }

    private void addRows() {
        // All rows are built anew on every change, so any state held in a row view is lost.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // convertView is always null: each row is a fresh view from the adapter.
                View row = adapter.getView(i, null, this);
                LayoutParams params = row.getLayoutParams();
                if (params == null) {
                    params = generateDefaultLayoutParams();
                }
                // Adding without requesting layout per row; a single layout pass is requested
                // after the loop.
                addViewInLayout(row, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        // Unspecified width lets every row take its natural width, whatever the list's own width.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int rowsWidth = 0;
        int rowsHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            LayoutParams params = row.getLayoutParams();
            row.measure(getChildMeasureSpec(unspecified, 0, params.width),
                    getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height));
            rowsWidth += row.getMeasuredWidth();
            rowsHeight = Math.max(rowsHeight, row.getMeasuredHeight());
        }
        // The rows' total width plus padding, limited by the parent: three rows of 100 with 10
        // padding each side want 320.
        setMeasuredDimension(
                resolveSize(rowsWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(rowsHeight + verticalPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Rows sit end to end from the left padding, all top-aligned; shorter rows are not
        // stretched.
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            row.layout(x, getPaddingTop(), x + row.getMeasuredWidth(),
                    getPaddingTop() + row.getMeasuredHeight());
            x += row.getMeasuredWidth();
        }
        // The rows may have become narrower, e.g. after a data change.
        scrollTo(clampScroll(getScrollX()), 0);
    }

    /**
     * Limits a horizontal scroll offset to the range in which the rows still fill the view.
     */
    private int clampScroll(int scrollX) {
        // The last child is the rightmost because rows are laid out in adapter order.
        int rowsRight = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
        // Rows ending at 500 with right padding 10 in a 300-wide view allow up to 210; zero when
        // the rows fit.
        int maxScroll = Math.max(0, rowsRight + getPaddingRight() - getWidth());
        return Math.max(0, Math.min(scrollX, maxScroll));
    }

    /**
     * Reports a click on the row under the given point, in content coordinates, if there is one.
     */
    private void clickRowAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            // Half-open bounds, so a point on the edge two rows share hits only the right-hand
            // row.
            if (x >= row.getLeft() && x < row.getRight()
                    && y >= row.getTop() && y < row.getBottom()) {
                // Children exist only while there is an adapter, and child index equals adapter
                // position because rows are added in order.
                performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
    }

    /**
     * Every touch goes to the gesture detector as well as to the rows, so drags and taps are seen
     * even when a row handles touches itself.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Rows get the event first, so their own touch handling still runs.
        boolean handled = super.dispatchTouchEvent(ev);
        // True if either handled it, so the list keeps receiving the gesture.
        return gestureDetector.onTouchEvent(ev) || handled;
    }
}
