// Stand-in for the swipe-to-delete list library: a row that slides open to show a menu.
// The last child is the surface; the other (first) child is the menu, kept at the right edge
// behind the surface. Dragging left moves the surface left and reveals the menu; dragging right
// closes it. A tap on a closed row is passed on as an item click of the list holding it.
package swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float startOffset;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The AttributeSet goes only to FrameLayout here, so the library's own attributes, such as
        // drag edge and show mode, are never read; the menu always sits at the right and opens by
        // dragging left.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View menu = menuView();
        if (menu != null) {
            int menuRight = getWidth() - getPaddingRight();
            menu.layout(menuRight - menu.getMeasuredWidth(), menu.getTop(), menuRight,
                    menu.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // The menu behind a closed row takes no taps: the row handles them itself.
                return !isOpen();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isHorizontalDrag(ev)) {
                    startDrag();
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isHorizontalDrag(ev)) {
                    startDrag();
                }
                if (dragging) {
                    setOffset(startOffset + ev.getX() - downX);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    settle(ev.getX());
                } else if (isOpen()) {
                    setOffset(0);
                } else {
                    passOnItemClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle(lastX);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastX = downX;
        View surface = surfaceView();
        startOffset = surface == null ? 0 : surface.getTranslationX();
        dragging = false;
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return menuWidth() > 0 && dx > touchSlop && dx > dy;
    }

    private void startDrag() {
        dragging = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /** Ends a drag: opened fully if the last move went left, closed if it went right. */
    private void settle(float x) {
        // The row jumps to its end position at once, unlike the library, which slides it there
        // with ViewDragHelper and also weighs the release speed.
        if (x < downX) {
            setOffset(-menuWidth());
        } else if (x > downX) {
            setOffset(0);
        } else {
            setOffset(startOffset);
        }
    }

    private void setOffset(float offset) {
        View surface = surfaceView();
        if (surface == null) {
            return;
        }
        float clamped = Math.max(-menuWidth(), Math.min(0, offset));
        surface.setTranslationX(clamped);
    }

    private boolean isOpen() {
        View surface = surfaceView();
        return surface != null && surface.getTranslationX() < 0;
    }

    private void passOnItemClick() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
    }

    private View surfaceView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    private View menuView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int menuWidth() {
        View menu = menuView();
        return menu == null ? 0 : menu.getWidth();
    }
}
