/*
 * Stand-in for Google Sign-In's account picker screen (com.google.android.gms.auth.api.signin),
 * which needs Google Play services. The shared stand-in account screen
 * (standin.StandInAccountActivity) asks for the account's name and email address and hands them
 * back as Google's result; cancelling (button or back) hands back a cancelled status. Views carry
 * tags for tests: "name", "email", "ok", "cancel".
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import standin.StandInAccountActivity;

/**
 * The stand-in Google sign-in screen.
 */
public class SignInHubActivity extends StandInAccountActivity {

    private static final String EXTRA_STATUS = "googleSignInStatus";
    private static final String EXTRA_NAME = "googleSignInDisplayName";
    private static final String EXTRA_EMAIL = "googleSignInEmail";

    /** Google's screen: name and email address, both required. */
    public SignInHubActivity() {
        super("Sign in with Google", "Sign in", false, false);
    }

    @Override
    protected Intent accountResult(String phone, String name, String email) {
        return new Intent()
                .putExtra(EXTRA_STATUS, CommonStatusCodes.SUCCESS)
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_EMAIL, email);
    }

    @Override
    protected Intent cancelResult() {
        return new Intent().putExtra(EXTRA_STATUS, CommonStatusCodes.CANCELED);
    }

    /**
     * Reads this screen's result intent; a missing intent reads as cancelled.
     *
     * @param data the result intent, may be null
     * @return the sign-in result
     */
    public static GoogleSignInResult resultFrom(Intent data) {
        int code = data == null ? CommonStatusCodes.CANCELED
                : data.getIntExtra(EXTRA_STATUS, CommonStatusCodes.CANCELED);
        if (code != CommonStatusCodes.SUCCESS) {
            return new GoogleSignInResult(null, new Status(code));
        }
        String email = data.getStringExtra(EXTRA_EMAIL);
        GoogleSignInAccount account = new GoogleSignInAccount(idFor(email),
                data.getStringExtra(EXTRA_NAME), email);
        return new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS));
    }

    /** A 21-digit id, the same for the same email address, like Google's account ids. */
    private static String idFor(String email) {
        UUID uuid = UUID.nameUUIDFromBytes(("google:" + email.toLowerCase(Locale.ROOT))
                .getBytes(StandardCharsets.UTF_8));
        return "1" + String.format(Locale.ROOT, "%020d", uuid.getMostSignificantBits() & Long.MAX_VALUE);
    }
}
