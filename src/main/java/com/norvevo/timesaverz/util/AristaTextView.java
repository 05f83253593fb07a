/*
 * A TextView that sets its typeface from the Arista font asset in every constructor. It takes the
 * font from the shared FontCache, so the asset is loaded once and reused.
 */
package com.norvevo.timesaverz.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class AristaTextView extends TextView {

    public AristaTextView(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public AristaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public AristaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    /**
     * If the asset fails to load, FontCache returns null and null is handed to setTypeface.
     */
    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("fonts/Arista2.0.ttf", context);
        setTypeface(customFont);
    }
}
