/*
 * An AppCompatTextView, so it keeps compat styling, that sets the Brandon Grotesque font asset as
 * its typeface in every constructor. The Typeface comes from the shared FontCache and is reused
 * across views.
 */
package com.norvevo.timesaverz.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class BrandonGrotesqueTextView extends AppCompatTextView {

    public BrandonGrotesqueTextView(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public BrandonGrotesqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public BrandonGrotesqueTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    /**
     * A failed load yields null from FontCache, which is passed on to setTypeface.
     */
    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("fonts/BrandonGrotesque.ttf", context);
        setTypeface(customFont);
    }
}
