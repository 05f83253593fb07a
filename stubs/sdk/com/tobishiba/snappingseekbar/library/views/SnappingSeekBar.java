/*
 * Stand-in for Tobias Schiba's SnappingSeekBar (com.tobishiba.snappingseekbar.library.views), a UI
 * library that no registry serves (the app calls members of a locally changed copy). A working
 * view around a real SeekBar with one step per item (11 items, 0 to 10, by default) and a dot
 * under each item, the reached ones filled; the caller's listener moves it from item to item
 * through setmFromProgress, setmToProgress, initThumbPosition and handleSetFromProgress.
 */
package com.tobishiba.snappingseekbar.library.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * A seek bar that stops on items.
 */
public class SnappingSeekBar extends FrameLayout {

    private static final int DEFAULT_ITEMS_AMOUNT = 11;

    private final SeekBar mSeekBar;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mItemsAmount = DEFAULT_ITEMS_AMOUNT;
    private int mFromProgress;
    private int mToProgress;

    /**
     * Creates the view in code.
     *
     * @param context the context
     */
    public SnappingSeekBar(Context context) {
        this(context, null);
    }

    /**
     * Creates the view from a layout.
     *
     * @param context the context
     * @param attrs   the layout attributes
     */
    public SnappingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        TypedValue accent = new TypedValue();
        indicatorPaint.setColor(context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                ? accent.data : 0xFF3F51B5);
        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(mItemsAmount - 1);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP);
        // Room for the item dots under the bar.
        params.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
        addView(mSeekBar, params);
    }

    /**
     * Returns the inner SeekBar, whose progress is the item index.
     *
     * @return the seek bar
     */
    public SeekBar getmSeekBar() {
        return mSeekBar;
    }

    /**
     * Moves to an item; values past the last item stop at it.
     *
     * @param progress the item index
     */
    public void setProgress(int progress) {
        int item = clamp(progress);
        mSeekBar.setProgress(item);
        mFromProgress = item;
        mToProgress = item;
        invalidate();
    }

    /**
     * Sets the item a move starts from.
     *
     * @param fromProgress the item index
     */
    public void setmFromProgress(int fromProgress) {
        mFromProgress = clamp(fromProgress);
    }

    /**
     * Sets the item a move goes to.
     *
     * @param toProgress the item index
     */
    public void setmToProgress(int toProgress) {
        mToProgress = clamp(toProgress);
    }

    /**
     * Puts the thumb on the item nearest the progress and redraws the item dots.
     *
     * @param progress the progress
     * @param fromUser whether the user moved it
     */
    public void initThumbPosition(int progress, boolean fromUser) {
        int item = clamp(progress);
        if (mSeekBar.getProgress() != item) {
            mSeekBar.setProgress(item);
        }
        invalidate();
    }

    /**
     * Ends a move: the item reached is where the next move starts from.
     *
     * @param progress the item reached
     */
    public void handleSetFromProgress(int progress) {
        mFromProgress = clamp(progress);
        mToProgress = mFromProgress;
    }

    private int clamp(int progress) {
        return Math.max(0, Math.min(mItemsAmount - 1, progress));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft() + mSeekBar.getPaddingLeft();
        int right = getWidth() - getPaddingRight() - mSeekBar.getPaddingRight();
        if (right <= left || mItemsAmount < 2) {
            return;
        }
        float radius = 3 * getResources().getDisplayMetrics().density;
        float y = mSeekBar.getBottom() + 5 * getResources().getDisplayMetrics().density;
        float step = (right - left) / (float) (mItemsAmount - 1);
        for (int i = 0; i < mItemsAmount; i++) {
            indicatorPaint.setStyle(i <= mSeekBar.getProgress() ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(left + i * step, Math.min(y, getHeight() - radius), radius, indicatorPaint);
        }
    }
}
