/*
 * Stand-in for the Truecaller app's profile sharing screen (com.truecaller.android.sdk), a sign-in
 * service that can't be had here. The shared stand-in account screen
 * (standin.StandInAccountActivity) asks for the phone number, name and email address and hands
 * them back as a TrueProfile; cancelling (button or back) takes the SDK's failure path. Views
 * carry tags for tests: "phone", "name", "email", "ok", "cancel".
 */
package com.truecaller.android.sdk;

import android.content.Intent;

import standin.StandInAccountActivity;

/**
 * The stand-in Truecaller profile screen.
 */
public class ShareProfileActivity extends StandInAccountActivity {

    private static final String EXTRA_FROM_TRUECALLER = "com.truecaller.standin.RESULT";
    private static final String EXTRA_PHONE = "com.truecaller.standin.PHONE";
    private static final String EXTRA_NAME = "com.truecaller.standin.NAME";
    private static final String EXTRA_EMAIL = "com.truecaller.standin.EMAIL";

    /** Truecaller's screen: phone number and name required, email address optional. */
    public ShareProfileActivity() {
        super("Share your Truecaller profile", "Continue", true, true);
    }

    @Override
    protected Intent accountResult(String phone, String name, String email) {
        return new Intent()
                .putExtra(EXTRA_FROM_TRUECALLER, true)
                .putExtra(EXTRA_PHONE, phone)
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_EMAIL, email.isEmpty() ? null : email);
    }

    @Override
    protected Intent cancelResult() {
        return new Intent().putExtra(EXTRA_FROM_TRUECALLER, true);
    }

    static boolean isItsResult(Intent data) {
        return data != null && data.getBooleanExtra(EXTRA_FROM_TRUECALLER, false);
    }

    static TrueProfile profileFrom(Intent data) {
        String phone = data.getStringExtra(EXTRA_PHONE);
        String name = data.getStringExtra(EXTRA_NAME);
        if (phone == null || name == null) {
            return null;
        }
        TrueProfile profile = new TrueProfile();
        int space = name.indexOf(' ');
        profile.firstName = space < 0 ? name : name.substring(0, space);
        profile.lastName = space < 0 ? "" : name.substring(space + 1).trim();
        profile.phoneNumber = phone;
        profile.email = data.getStringExtra(EXTRA_EMAIL);
        return profile;
    }
}
