/*
 * A TextView that sets the bold Futura font asset as its typeface in every constructor. The
 * Typeface comes from the shared FontCache, so all views of this type reuse one loaded instance.
 */
package com.norvevo.timesaverz.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FuturaBoldTextView extends TextView {

    public FuturaBoldTextView(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public FuturaBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public FuturaBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    private void applyCustomFont(Context context) {
        // If the asset cannot be loaded, the cache returns null and that null goes to setTypeface.
        Typeface customFont = FontCache.getTypeface("fonts/FuturaT_Bold.ttf", context);
        setTypeface(customFont);
    }
}
