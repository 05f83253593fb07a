package com.norvevo.timesaverz.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;
import android.util.Patterns;

/**
 * Reads the email address of an account on the device, to prefill the sign-up form. The caller
 * holds the GET_ACCOUNTS permission.
 */
public class UserEmailFetcher {

    private static final String TAG = UserEmailFetcher.class.getSimpleName();

    /**
     * The account type of Google accounts, whose names are email addresses.
     */
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private UserEmailFetcher() {
    }

    /**
     * @param context any context
     * @return the name of the device's first Google account that is an email address, else that
     * of any account that is one, or null when there is none (or the accounts cannot be read)
     */
    public static String getEmail(Context context) {
        try {
            AccountManager accountManager = AccountManager.get(context);
            String email = firstEmail(accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE));
            if (email == null) {
                email = firstEmail(accountManager.getAccounts());
            }
            return email;
        } catch (SecurityException e) {
            Log.w(TAG, "No permission to read the accounts", e);
            return null;
        }
    }

    private static String firstEmail(Account[] accounts) {
        if (accounts == null) {
            return null;
        }
        for (Account account : accounts) {
            if (account.name != null && Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return null;
    }
}
