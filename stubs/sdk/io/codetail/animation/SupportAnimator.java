/*
 * Stand-in for io.codetail's CircularReveal (io.codetail.animation), a UI library that no registry
 * serves. A circular reveal that runs: a ValueAnimator grows (or shrinks) a circle that clips the
 * view through its outline, and the listener hears the start, end and cancel.
 */
package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A running or ready circular reveal of a view.
 */
public class SupportAnimator {

    /**
     * Told about the reveal's progress.
     */
    public interface AnimatorListener {

        /** Called when the reveal starts. */
        void onAnimationStart();

        /** Called when the reveal ends. */
        void onAnimationEnd();

        /** Called when the reveal is cancelled. */
        void onAnimationCancel();

        /** Called when the reveal repeats. */
        void onAnimationRepeat();
    }

    private final View target;
    private final int centerX;
    private final int centerY;
    private final float startRadius;
    private final float endRadius;
    private final ValueAnimator animator;
    private final List<AnimatorListener> listeners = new ArrayList<>();
    private float radius;

    SupportAnimator(View target, int centerX, int centerY, float startRadius, float endRadius) {
        this.target = target;
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        this.radius = startRadius;
        animator = ValueAnimator.ofFloat(startRadius, endRadius);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                target.invalidateOutline();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
                clip(true);
                for (AnimatorListener listener : new ArrayList<>(listeners)) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                for (AnimatorListener listener : new ArrayList<>(listeners)) {
                    listener.onAnimationCancel();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clip(false);
                if (!cancelled) {
                    for (AnimatorListener listener : new ArrayList<>(listeners)) {
                        listener.onAnimationEnd();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                for (AnimatorListener listener : new ArrayList<>(listeners)) {
                    listener.onAnimationRepeat();
                }
            }
        });
    }

    /**
     * Sets the interpolator of the reveal.
     *
     * @param interpolator the interpolator
     */
    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    /**
     * Sets the duration of the reveal.
     *
     * @param duration the duration in milliseconds
     */
    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    /**
     * Adds a listener.
     *
     * @param listener the listener
     */
    public void addListener(AnimatorListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns whether the reveal is running.
     *
     * @return true while it runs
     */
    public boolean isRunning() {
        return animator.isRunning();
    }

    /**
     * Starts the reveal.
     */
    public void start() {
        animator.start();
    }

    /**
     * Returns the opposite reveal, from the end radius back to the start radius.
     *
     * @return a new animator, with this one's duration and interpolator
     */
    public SupportAnimator reverse() {
        SupportAnimator reversed = new SupportAnimator(target, centerX, centerY, endRadius, startRadius);
        reversed.animator.setDuration(animator.getDuration());
        reversed.animator.setInterpolator(animator.getInterpolator());
        return reversed;
    }

    private void clip(boolean on) {
        if (on) {
            target.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int r = (int) Math.max(0, radius);
                    outline.setOval(centerX - r, centerY - r, centerX + r, centerY + r);
                }
            });
            target.setClipToOutline(true);
        } else {
            target.setClipToOutline(false);
            target.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        }
        target.invalidateOutline();
    }
}
