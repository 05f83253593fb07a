package com.norvevo.timesaverz.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * A "curtain": a layout whose content, background included, is revealed by a circle that grows
 * from a point until it covers the whole layout. Until {@link #show(int, int, int)} is called, and
 * after the reveal ends, the layout draws as a plain FrameLayout.
 */
public class RevealLayout extends FrameLayout {

    private final Path clipPath = new Path();
    private ValueAnimator revealAnimator;

    /** Centre of the circle, in this layout's coordinates. */
    private float centerX;
    private float centerY;
    /**
     * Progress of the reveal from 0 to 1, or a negative value when no reveal is running. The
     * radius is worked out at draw time, so a layout that was GONE until just before the reveal
     * still gets its full size.
     */
    private float revealFraction = -1f;

    /**
     * Creates the layout in code.
     */
    public RevealLayout(Context context) {
        this(context, null);
    }

    /**
     * Creates the layout from a layout file.
     */
    public RevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Reveals the layout with a circle that starts at a point on the screen and grows until it
     * reaches the farthest corner. A reveal already running is replaced.
     *
     * @param x          x of the centre, in screen coordinates (as from getLocationOnScreen)
     * @param y          y of the centre, in screen coordinates
     * @param durationMs length of the reveal in milliseconds
     */
    public void show(int x, int y, int durationMs) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        centerX = x - location[0];
        centerY = y - location[1];

        if (revealAnimator != null) {
            revealAnimator.cancel();
        }
        revealFraction = 0f;
        revealAnimator = ValueAnimator.ofFloat(0f, 1f);
        revealAnimator.setDuration(Math.max(0, durationMs));
        revealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                revealFraction = (Float) animation.getAnimatedValue();
                if (animation.getAnimatedFraction() >= 1f) {
                    revealFraction = -1f; // fully shown: draw without a clip
                }
                invalidate();
            }
        });
        revealAnimator.start();
        invalidate();
    }

    private float farthestCornerDistance() {
        float width = getWidth();
        float height = getHeight();
        float dx = Math.max(Math.abs(centerX), Math.abs(width - centerX));
        float dy = Math.max(Math.abs(centerY), Math.abs(height - centerY));
        return (float) Math.hypot(dx, dy);
    }

    @Override
    public void draw(Canvas canvas) {
        if (revealFraction < 0f) {
            super.draw(canvas);
            return;
        }
        int saveCount = canvas.save();
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, revealFraction * farthestCornerDistance(), Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
