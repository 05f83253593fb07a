package com.norvevo.timesaverz.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A touch listener that tells a vertical swipe from a tap. It records the last gesture on the view
 * it is set on: {@link #swipeDetected()} says whether that gesture was a swipe, and
 * {@link #getAction()} which way it went. A tap is left to the view's click listener; a swipe
 * consumes its touch events and ends in one click, so that listener reads the swipe.
 */
public class SwipeDetector implements View.OnTouchListener {

    /**
     * Direction of a swipe.
     */
    public enum Action {
        /** Top to bottom (downwards). */
        TB,
        /** Bottom to top (upwards). */
        BT,
        /** No swipe seen yet, or the last gesture was not one. */
        NONE
    }

    /** Smallest vertical travel, in dp, that counts as a swipe. */
    private static final int MIN_SWIPE_DISTANCE_DP = 40;

    private float downX;
    private float downY;
    private Action action = Action.NONE;

    /**
     * Creates a detector that has seen no swipe yet.
     */
    public SwipeDetector() {
    }

    /**
     * Whether the last gesture on the view was a swipe.
     */
    public boolean swipeDetected() {
        return action != Action.NONE;
    }

    /**
     * Direction of the last swipe, or {@link Action#NONE} when there was none.
     */
    public Action getAction() {
        return action;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                action = Action.NONE;
                // Not consumed, so a tap still reaches the click listener.
                return false;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                float minDistance = minSwipeDistance(v);
                boolean wasSwipe = action != Action.NONE;
                if (Math.abs(deltaY) >= minDistance && Math.abs(deltaY) > Math.abs(deltaX)) {
                    action = deltaY > 0 ? Action.TB : Action.BT;
                }
                if (action != Action.NONE && !wasSwipe) {
                    // The view saw the down event: cancel its press so that only the click below
                    // follows the swipe.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    v.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (action != Action.NONE && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return action != Action.NONE;
            }

            default:
                return false;
        }
    }

    private static float minSwipeDistance(View v) {
        float density = v.getResources().getDisplayMetrics().density;
        int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
        return Math.max(touchSlop, MIN_SWIPE_DISTANCE_DP * density);
    }
}
