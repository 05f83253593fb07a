/*
 * Stores in its own preferences file whether the app is starting for the first time. A fresh
 * install reads as a first launch until setFirstTimeLaunch(false) is stored.
 */
package com.norvevo.timesaverz.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstTimeLaunchCheck {

    // Shared preferences file name
    private static final String PREF_NAME = "intro-screen";

    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    /**
     * 0 is the value of Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;

    Context _context;

    SharedPreferences pref;

    SharedPreferences.Editor editor;

    public FirstTimeLaunchCheck(Context context) {

        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
    }

    public void setFirstTimeLaunch(boolean isFirstTimeLaunch) {

        // A new editor is taken on each call and committed in the background with apply.
        editor = pref.edit();
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTimeLaunch);
        editor.apply();
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
