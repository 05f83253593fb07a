/*
 * Stand-in for the Facebook SDK's login screen (com.facebook.FacebookActivity), a sign-in service
 * that can't be had here. The shared stand-in account screen (standin.StandInAccountActivity)
 * asks for the account's name and email address; LoginManager starts it with Facebook's login
 * request code (64206) and reads its result. Cancelling (button or back) takes the SDK's cancel
 * path. Views carry tags for tests: "name", "email", "ok", "cancel".
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;

import standin.StandInAccountActivity;

/**
 * The stand-in Facebook login screen.
 */
public class FacebookActivity extends StandInAccountActivity {

    private static final String EXTRA_NAME = "com.facebook.standin.NAME";
    private static final String EXTRA_EMAIL = "com.facebook.standin.EMAIL";
    private static final String EXTRA_PERMISSIONS = "com.facebook.standin.PERMISSIONS";

    /** Facebook's screen: name and email address, both required. */
    public FacebookActivity() {
        super("Log in with Facebook", "Continue", false, false);
    }

    @Override
    protected Intent accountResult(String phone, String name, String email) {
        return new Intent()
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_EMAIL, email)
                .putStringArrayListExtra(EXTRA_PERMISSIONS,
                        getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS));
    }

    @Override
    protected Intent cancelResult() {
        return null;
    }

    /**
     * Stand-in wiring for LoginManager: the intent that opens this screen.
     *
     * @param activity    the activity that starts it
     * @param permissions the permissions asked for
     * @return the intent
     */
    public static Intent loginIntent(Activity activity, Collection<String> permissions) {
        return new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
    }

    /**
     * Stand-in wiring for LoginManager: reads this screen's result into an access token whose user
     * id is the same for the same email address.
     *
     * @param data the result intent
     * @return the token, null if the result carries no account
     */
    public static AccessToken accessTokenFrom(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_EMAIL) == null) {
            return null;
        }
        String email = data.getStringExtra(EXTRA_EMAIL);
        UUID uuid = UUID.nameUUIDFromBytes(("facebook:" + email.toLowerCase(Locale.ROOT))
                .getBytes(StandardCharsets.UTF_8));
        String userId = "1" + String.format(Locale.ROOT, "%015d",
                (uuid.getMostSignificantBits() & Long.MAX_VALUE) % 1000000000000000L);
        String token = "standin-" + UUID.randomUUID().toString();
        ArrayList<String> permissions = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
        return new AccessToken(token, userId, data.getStringExtra(EXTRA_NAME), email,
                permissions != null ? new HashSet<>(permissions) : new HashSet<String>());
    }

    /**
     * Stand-in wiring for LoginManager: the public profile of the account in this screen's result.
     *
     * @param data  the result intent
     * @param token the token read from it
     * @return the profile
     */
    public static Profile profileFrom(Intent data, AccessToken token) {
        return new Profile(token.getUserId(), data.getStringExtra(EXTRA_NAME));
    }
}
