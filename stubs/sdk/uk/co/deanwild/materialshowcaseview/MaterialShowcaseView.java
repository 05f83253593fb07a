/*
 * Stand-in for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview), a UI library that no
 * registry serves. A working overlay: it dims the activity except a circle (or rectangle) around
 * the target view, shows the content text and a dismiss text, and goes away on dismiss (or on a
 * touch of the target when asked to). With singleUse it is shown once per install.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A showcase of one view.
 */
public class MaterialShowcaseView extends FrameLayout {

    static final String PREFS_NAME = "material_showcaseview_prefs";

    private static final int MASK_COLOR = 0xDD335075;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final Rect targetBounds = new Rect();
    private final LinearLayout contentBox;
    private final TextView contentTextView;
    private final TextView dismissTextView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private View target;
    private boolean rectangleShape;
    private boolean dismissOnTargetTouch;
    private boolean targetTouchable;
    private long delay;
    private String singleUseId;
    private Runnable onDismissed;

    MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        maskPaint.setColor(MASK_COLOR);
        maskPaint.setStyle(Paint.Style.FILL);

        int padding = dp(16);
        contentBox = new LinearLayout(context);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        contentBox.setPadding(padding, padding, padding, padding);

        contentTextView = new TextView(context);
        contentTextView.setTextColor(Color.WHITE);
        contentTextView.setTextSize(16);
        contentBox.addView(contentTextView);

        dismissTextView = new TextView(context);
        dismissTextView.setTextColor(Color.WHITE);
        dismissTextView.setTextSize(18);
        dismissTextView.setTypeface(Typeface.DEFAULT_BOLD);
        dismissTextView.setPadding(0, padding, 0, 0);
        dismissTextView.setVisibility(GONE);
        dismissTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        contentBox.addView(dismissTextView);

        addView(contentBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds and shows a MaterialShowcaseView.
     */
    public static class Builder {

        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        /**
         * Starts a showcase for the given activity.
         *
         * @param activity the activity to show it in
         */
        public Builder(Activity activity) {
            this.activity = activity;
            showcaseView = new MaterialShowcaseView(activity);
        }

        /**
         * Sets the view to showcase.
         *
         * @param target the view
         * @return this builder
         */
        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        /**
         * Lets the overlay cover the navigation bar too (it covers the whole window here).
         *
         * @return this builder
         */
        public Builder renderOverNavigationBar() {
            return this;
        }

        /**
         * Sets whether a touch of the target dismisses the showcase.
         *
         * @param dismissOnTargetTouch whether it does
         * @return this builder
         */
        public Builder setDismissOnTargetTouch(boolean dismissOnTargetTouch) {
            showcaseView.dismissOnTargetTouch = dismissOnTargetTouch;
            return this;
        }

        /**
         * Sets whether touches of the target reach the target.
         *
         * @param targetTouchable whether they do
         * @return this builder
         */
        public Builder setTargetTouchable(boolean targetTouchable) {
            showcaseView.targetTouchable = targetTouchable;
            return this;
        }

        /**
         * Showcases the target in a rectangle instead of a circle.
         *
         * @return this builder
         */
        public Builder withRectangleShape() {
            showcaseView.rectangleShape = true;
            return this;
        }

        /**
         * Sets the text that dismisses the showcase when touched.
         *
         * @param dismissText the text
         * @return this builder
         */
        public Builder setDismissText(CharSequence dismissText) {
            showcaseView.dismissTextView.setText(dismissText);
            showcaseView.dismissTextView.setVisibility(VISIBLE);
            return this;
        }

        /**
         * Sets the explanation shown.
         *
         * @param contentText the text
         * @return this builder
         */
        public Builder setContentText(CharSequence contentText) {
            showcaseView.contentTextView.setText(contentText);
            return this;
        }

        /**
         * Sets the delay before the showcase appears.
         *
         * @param delayInMillis the delay in milliseconds
         * @return this builder
         */
        public Builder setDelay(int delayInMillis) {
            showcaseView.delay = delayInMillis;
            return this;
        }

        /**
         * Shows the showcase only once per install.
         *
         * @param showcaseID the id under which it is remembered
         * @return this builder
         */
        public Builder singleUse(String showcaseID) {
            showcaseView.singleUseId = showcaseID;
            return this;
        }

        /**
         * Builds the showcase, to show later or to add to a sequence.
         *
         * @return the showcase
         */
        public MaterialShowcaseView build() {
            return showcaseView;
        }

        /**
         * Builds and shows the showcase.
         *
         * @return the showcase
         */
        public MaterialShowcaseView show() {
            showcaseView.show(activity);
            return showcaseView;
        }
    }

    void setDelay(long delay) {
        this.delay = delay;
    }

    void setOnDismissed(Runnable onDismissed) {
        this.onDismissed = onDismissed;
    }

    boolean show(final Activity activity) {
        if (singleUseId != null && activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("status_" + singleUseId, false)) {
            return false;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || getParent() != null) {
                    return;
                }
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                decor.addView(MaterialShowcaseView.this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (singleUseId != null) {
                    activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                            .putBoolean("status_" + singleUseId, true).apply();
                }
            }
        }, Math.max(0, delay));
        return true;
    }

    private void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (onDismissed != null) {
            Runnable next = onDismissed;
            onDismissed = null;
            next.run();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        updateTargetBounds();
        LayoutParams params = (LayoutParams) contentBox.getLayoutParams();
        int height = bottom - top;
        boolean targetInUpperHalf = targetBounds.centerY() < height / 2;
        int gravity = targetInUpperHalf ? Gravity.TOP : Gravity.BOTTOM;
        int topMargin = targetInUpperHalf && !targetBounds.isEmpty() ? targetBounds.bottom : 0;
        int bottomMargin = !targetInUpperHalf && !targetBounds.isEmpty() ? height - targetBounds.top : 0;
        if (params.gravity != gravity || params.topMargin != topMargin
                || params.bottomMargin != bottomMargin) {
            params.gravity = gravity;
            params.topMargin = topMargin;
            params.bottomMargin = bottomMargin;
            contentBox.setLayoutParams(params);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateTargetBounds();
        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (!targetBounds.isEmpty()) {
            if (rectangleShape) {
                maskPath.addRect(new RectF(targetBounds), Path.Direction.CW);
            } else {
                float radius = Math.max(targetBounds.width(), targetBounds.height()) / 2f + dp(8);
                maskPath.addCircle(targetBounds.exactCenterX(), targetBounds.exactCenterY(), radius,
                        Path.Direction.CW);
            }
        }
        canvas.drawPath(maskPath, maskPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean onTarget = targetBounds.contains((int) event.getX(), (int) event.getY());
        if (onTarget && dismissOnTargetTouch && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Removed after this touch is dispatched, so that the target can still take it.
            post(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            });
        }
        // Touches of the target go through to it when it is touchable; others stop here.
        return !(onTarget && targetTouchable);
    }

    private void updateTargetBounds() {
        targetBounds.setEmpty();
        if (target == null || !target.isShown()) {
            return;
        }
        int[] targetLocation = new int[2];
        int[] ownLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        getLocationInWindow(ownLocation);
        int left = targetLocation[0] - ownLocation[0];
        int top = targetLocation[1] - ownLocation[1];
        targetBounds.set(left, top, left + target.getWidth(), top + target.getHeight());
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
