/*
 * Stand-in for JetRadar's SnowfallView (com.jetradarmobile.snowfall), a UI library that no registry
 * serves. A working view: white flakes of different sizes fall and drift across it, and start again
 * at the top, while it is shown.
 */
package com.jetradarmobile.snowfall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Falling snow.
 */
public class SnowfallView extends View {

    private static final int FLAKES = 100;
    private static final long FRAME_MILLIS = 16;

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] x = new float[FLAKES];
    private final float[] y = new float[FLAKES];
    private final float[] radius = new float[FLAKES];
    private final float[] speed = new float[FLAKES];
    private final float[] drift = new float[FLAKES];
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            step();
            invalidate();
            if (isShown()) {
                postDelayed(this, FRAME_MILLIS);
            }
        }
    };
    private boolean placed;

    /**
     * Creates the view in code.
     *
     * @param context the context
     */
    public SnowfallView(Context context) {
        this(context, null);
    }

    /**
     * Creates the view from a layout.
     *
     * @param context the context
     * @param attrs   the layout attributes
     */
    public SnowfallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setAlpha(200);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < FLAKES; i++) {
            x[i] = random.nextFloat() * w;
            y[i] = random.nextFloat() * h;
            radius[i] = (1 + random.nextFloat() * 3) * density;
            speed[i] = (1 + random.nextFloat() * 3) * density;
            drift[i] = (random.nextFloat() - 0.5f) * density;
        }
        placed = w > 0 && h > 0;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (frame == null) {
            // Called from View's constructor, before this view's fields are set.
            return;
        }
        removeCallbacks(frame);
        if (isShown()) {
            post(frame);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(frame);
        post(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    private void step() {
        if (!placed) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        for (int i = 0; i < FLAKES; i++) {
            y[i] += speed[i];
            x[i] += drift[i];
            if (y[i] - radius[i] > h || x[i] < -radius[i] || x[i] > w + radius[i]) {
                x[i] = random.nextFloat() * w;
                y[i] = -radius[i];
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!placed) {
            return;
        }
        for (int i = 0; i < FLAKES; i++) {
            canvas.drawCircle(x[i], y[i], radius[i], paint);
        }
    }
}
