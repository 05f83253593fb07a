/*
 * Caches Typeface objects by asset path in a static, synchronized Hashtable. Views that share a
 * font path therefore share one Typeface, and each asset is read from disk only on its first
 * successful load.
 */
package com.norvevo.timesaverz.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {

    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static Typeface getTypeface(String fileName, Context context) {
        Typeface typeface = fontCache.get(fileName);

        // if the font is not cached yet, load it from the assets
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fileName);
            }
            catch (Exception e) {
                // A failed load is not cached, so the next call tries the asset again. This caller
                // gets null.
                return null;
            }
            fontCache.put(fileName, typeface);
        }
        return typeface;
    }
}
