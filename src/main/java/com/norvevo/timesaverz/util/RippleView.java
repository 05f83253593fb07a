package com.norvevo.timesaverz.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

/**
 * A layout that wraps a button-like view and acts as the button itself: a tap anywhere on it
 * draws a ripple that spreads from the touch point (from the centre for a click without a touch,
 * such as {@link #performClick()}), and when the ripple has finished the
 * {@link OnRippleCompleteListener} is called. A plain {@link android.view.View.OnClickListener}
 * set on it is called at once, as on any view.
 * <p>
 * Touches on the wrapped children are taken by this layout, so the children only draw the label.
 * A tap while a ripple runs is ignored, so one tap gives one callback.
 */
public class RippleView extends RelativeLayout {

    /**
     * Called when the ripple of a tap has finished.
     */
    public interface OnRippleCompleteListener {

        /**
         * @param rippleView the view that was tapped
         */
        void onComplete(RippleView rippleView);
    }

    private static final int RIPPLE_DURATION_MS = 250;
    private static final int RIPPLE_COLOR = 0x33000000;

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRippleCompleteListener onRippleCompleteListener;
    private ValueAnimator rippleAnimator;

    private float rippleX;
    private float rippleY;
    private float rippleRadius;
    private boolean touchPointSet;

    /**
     * Creates the view in code.
     */
    public RippleView(Context context) {
        this(context, null);
    }

    /**
     * Creates the view from a layout.
     */
    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        ripplePaint.setColor(RIPPLE_COLOR);
        ripplePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Sets the listener called after the ripple of each tap; null removes it.
     */
    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        this.onRippleCompleteListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The whole layout is one button: its children never receive the touch.
        return isEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && (rippleAnimator == null || !rippleAnimator.isRunning())) {
            rippleX = event.getX();
            rippleY = event.getY();
            touchPointSet = true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!isEnabled()) {
            return handled;
        }
        if (rippleAnimator != null && rippleAnimator.isRunning()) {
            return handled;
        }
        startRipple();
        return true;
    }

    private void startRipple() {
        if (!touchPointSet) {
            rippleX = getWidth() / 2f;
            rippleY = getHeight() / 2f;
        }
        touchPointSet = false;
        float maxRadius = (float) Math.hypot(Math.max(rippleX, getWidth() - rippleX),
                Math.max(rippleY, getHeight() - rippleY));

        rippleAnimator = ValueAnimator.ofFloat(0f, maxRadius);
        rippleAnimator.setDuration(RIPPLE_DURATION_MS);
        rippleAnimator.setInterpolator(new DecelerateInterpolator());
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rippleRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        rippleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rippleRadius = 0f;
                invalidate();
                if (onRippleCompleteListener != null) {
                    onRippleCompleteListener.onComplete(RippleView.this);
                }
            }
        });
        rippleAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (rippleRadius > 0f) {
            canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
        }
    }
}
