package com.talnovex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that moves to the next page every interval once startAutoScroll is called. It
 * always goes to getCurrentItem() + 1, so it is meant for adapters that loop; on an adapter with
 * a fixed count it stops at the last page. The timer is dropped when the view leaves the window.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Bound to the main looper, so page moves run on the UI thread whichever thread starts the
     * timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Zero until setInterval is called, in which case moves are posted with no delay.
     */
    private long interval;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Past the adapter's last page the pager stays where it is.
            setCurrentItem(getCurrentItem() + 1);
            // Reposts itself, so the timer runs until removed; interval is read here, which is why
            // a new one applies from the next move.
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the delay between page moves, in milliseconds. Takes effect from the next move.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Starts moving one page forward every interval. Calling it again restarts the timer instead
     * of adding a second one.
     */
    public void startAutoScroll() {
        // Removing first keeps a repeated call from running two timers at once.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
