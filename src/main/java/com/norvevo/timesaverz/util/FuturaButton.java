/*
 * A Button that sets the Futura font asset as its typeface in every constructor. The path matches
 * FuturaTextView's, so both get the same cached Typeface.
 */
package com.norvevo.timesaverz.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class FuturaButton extends Button {

    public FuturaButton(Context context) {

        super(context);
        applyCustomFont(context);
    }

    public FuturaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public FuturaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    private void applyCustomFont(Context context) {
        // A failed load makes FontCache return null, which is passed straight to setTypeface.
        Typeface customFont = FontCache.getTypeface("fonts/futura.ttf", context);
        setTypeface(customFont);
    }
}
