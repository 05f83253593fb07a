/*
 * Stand-in for Trinea's AutoScrollViewPager (cn.trinea.android.view.autoscrollviewpager), a UI
 * library that no registry serves. A real support ViewPager that, once started, moves to the next
 * page every interval, going round from the last page to the first; a touch pauses it until the
 * finger is lifted.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that turns its pages by itself.
 */
public class AutoScrollViewPager extends ViewPager {

    /** The default interval between pages, in milliseconds. */
    public static final int DEFAULT_INTERVAL = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            schedule();
        }
    };

    private long interval = DEFAULT_INTERVAL;
    private boolean autoScroll;
    private boolean pausedByTouch;

    /**
     * Creates the pager in code.
     *
     * @param context the context
     */
    public AutoScrollViewPager(Context context) {
        super(context);
    }

    /**
     * Creates the pager from a layout.
     *
     * @param context the context
     * @param attrs   the layout attributes
     */
    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the time between pages.
     *
     * @param interval the interval in milliseconds
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Starts turning the pages, one every interval.
     */
    public void startAutoScroll() {
        autoScroll = true;
        schedule();
    }

    /**
     * Stops turning the pages.
     */
    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    private void schedule() {
        handler.removeCallbacks(scrollTask);
        if (autoScroll && !pausedByTouch) {
            handler.postDelayed(scrollTask, interval);
        }
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= count) {
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pausedByTouch = true;
            handler.removeCallbacks(scrollTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pausedByTouch = false;
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
