package com.norvevo.timesaverz.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of interval labels under a seek bar: one TextView per interval, the first centred on
 * the left end of the track, the last on the right end and the others evenly between, so that
 * label i sits under progress i. The track is this view's width minus its left and right padding,
 * so a layout gives it the same horizontal padding as the seek bar's track.
 */
public class SeekbarInterval extends FrameLayout {

    private static final float LABEL_TEXT_SIZE_SP = 12f;

    private final List<String> intervals = new ArrayList<>();

    /**
     * Creates the view in code.
     */
    public SeekbarInterval(Context context) {
        this(context, null);
    }

    /**
     * Creates the view from a layout.
     */
    public SeekbarInterval(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the labels with one TextView per interval, in order, and places them.
     *
     * @param intervals the label texts; label i is shown under progress i
     */
    public void setIntervals(List<String> intervals) {
        removeAllViews();
        this.intervals.clear();
        if (intervals != null) {
            this.intervals.addAll(intervals);
        }
        for (String interval : this.intervals) {
            TextView label = new TextView(getContext());
            label.setText(interval);
            label.setGravity(Gravity.CENTER);
            label.setSingleLine();
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, LABEL_TEXT_SIZE_SP);
            addView(label, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP));
        }
        setSpacing(this.intervals);
    }

    /**
     * Places the labels again, centred on their points of the track; needed after a label's text
     * size or style changed its width. Intervals other than the ones shown replace the labels
     * first.
     *
     * @param intervals the label texts, as given to {@link #setIntervals(List)}
     */
    public void setSpacing(List<String> intervals) {
        if (intervals != null && !intervals.equals(this.intervals)) {
            setIntervals(intervals);
            return;
        }
        int width = getWidth();
        if (width == 0) {
            return; // not laid out yet: onSizeChanged places the labels
        }
        int count = getChildCount();
        int trackStart = getPaddingLeft();
        int trackWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < count; i++) {
            View label = getChildAt(i);
            label.measure(unspecified, unspecified);
            int labelWidth = label.getMeasuredWidth();
            float centre = count == 1
                    ? trackStart + trackWidth / 2f
                    : trackStart + trackWidth * (i / (float) (count - 1));
            int left = Math.round(centre - labelWidth / 2f);
            left = Math.max(0, Math.min(left, width - labelWidth));
            LayoutParams params = (LayoutParams) label.getLayoutParams();
            if (params.leftMargin != left) {
                params.leftMargin = left;
                label.setLayoutParams(params);
            }
        }
        requestLayout();
    }

    /**
     * The label at an index, or null when there is none.
     *
     * @param index interval index (the seek bar's progress)
     */
    public TextView getTextView(int index) {
        if (index < 0 || index >= getChildCount()) {
            return null;
        }
        View child = getChildAt(index);
        return child instanceof TextView ? (TextView) child : null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // Placing labels changes their layout params, which must not happen inside a layout
            // pass.
            post(new Runnable() {
                @Override
                public void run() {
                    setSpacing(intervals);
                }
            });
        }
    }
}
