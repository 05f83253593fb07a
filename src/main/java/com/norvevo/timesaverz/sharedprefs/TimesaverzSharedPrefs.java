/*
 * Keeps app-wide session settings, a logged-in flag and a city id, in one private
 * SharedPreferences file behind a process-wide singleton. initialize must run once with a Context
 * before any getInstance call: a second initialize throws, and so does getInstance before
 * initialize. Setters write through one shared Editor and commit in the background with apply.
 */
package com.norvevo.timesaverz.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class TimesaverzSharedPrefs {

    private static final String SHARED_PREFS_NAME = "TimesaverzSharedPrefs";

    /**
     * The only instance; it stays null until initialize runs.
     */
    private static TimesaverzSharedPrefs mobSharedPrefs;

    private SharedPreferences sharedPrefs;

    /**
     * Created once in the constructor and reused for every write, so each apply commits whatever
     * has been put on this editor so far.
     */
    private SharedPreferences.Editor editor;

    // Private constructor
    private TimesaverzSharedPrefs(Context context) {
        sharedPrefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        this.editor = sharedPrefs.edit();
    }

    // Creates the single instance; may only be called once
    public static void initialize(Context context) throws Exception {
        if (mobSharedPrefs != null) {
            throw new Exception("The SharedPreference instance is already initialized");
        }
        mobSharedPrefs = new TimesaverzSharedPrefs(context);
    }

    public static TimesaverzSharedPrefs getInstance() throws Exception{

        if(mobSharedPrefs == null){
            throw new Exception("Have You missed initializing the object?");
        }
        return mobSharedPrefs;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.editor.putBoolean("LoggedIn", loggedIn).apply();
    }

    public boolean isLoggedIn() {
        return sharedPrefs.getBoolean("LoggedIn", false);
    }

    public int getCityID() {
        return sharedPrefs.getInt("cityID", 1); //Default is id 1
    }

    public void setCityID(int cityID) {
        this.editor.putInt("cityID", cityID).apply();
    }

    /**
     * SharedPreferences applies clear() before the puts in the same commit, so this empties the
     * file and then leaves only an empty userID and a false LoggedIn; getCityID then falls back to
     * 1.
     */
    public void resetSharedPrefsValue() {

        Log.d(SHARED_PREFS_NAME, "Resetting shared preference");
        this.editor.clear();
        this.editor.putString("userID", "");
        this.editor.putBoolean("LoggedIn", false);
        this.editor.apply();
    }
}
