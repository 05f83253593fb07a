/*
 * Stand-in for io.codetail's CircularReveal (io.codetail.animation), a UI library that no registry
 * serves. Makes circular reveals (SupportAnimator).
 */
package io.codetail.animation;

import android.view.View;

/**
 * Factory of circular reveals.
 */
public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    /**
     * Creates a reveal of the view, a circle growing or shrinking around a centre.
     *
     * @param view        the view to reveal
     * @param centerX     the centre's x, in the view's coordinates
     * @param centerY     the centre's y, in the view's coordinates
     * @param startRadius the radius at the start
     * @param endRadius   the radius at the end
     * @return the reveal, ready to start
     */
    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY,
                                                       float startRadius, float endRadius) {
        return new SupportAnimator(view, centerX, centerY, startRadius, endRadius);
    }
}
