/*
 * A TextView that sets the Futura font asset as its typeface in every constructor. The path
 * matches FuturaButton's, so both share one cached Typeface.
 */
package com.norvevo.timesaverz.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FuturaTextView extends TextView {

    public FuturaTextView(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public FuturaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public FuturaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    private void applyCustomFont(Context context) {
        // If loading fails, FontCache returns null and setTypeface receives it.
        Typeface customFont = FontCache.getTypeface("fonts/futura.ttf", context);
        setTypeface(customFont);
    }
}
