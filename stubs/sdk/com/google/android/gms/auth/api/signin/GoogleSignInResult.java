/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), which needs Google Play
 * services. The outcome of the stand-in sign-in screen.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * The result of a sign-in: a status and, on success, the account.
 */
public class GoogleSignInResult implements Result {

    private final GoogleSignInAccount account;
    private final Status status;

    GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    /**
     * Returns whether the sign-in succeeded.
     *
     * @return true on success
     */
    public boolean isSuccess() {
        return status.isSuccess();
    }

    /**
     * Returns the signed-in account.
     *
     * @return the account, null unless successful
     */
    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
