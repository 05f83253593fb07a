/*
 * Stand-in for the Facebook SDK's login (com.facebook.login), a sign-in service that can't be had
 * here. The outcome of a successful login.
 */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/**
 * A successful login: the token and the permissions granted.
 */
public class LoginResult {

    private final AccessToken accessToken;
    private final Set<String> recentlyGrantedPermissions;
    private final Set<String> recentlyDeniedPermissions;

    /**
     * Creates a login result.
     *
     * @param accessToken                the new token
     * @param recentlyGrantedPermissions permissions granted
     * @param recentlyDeniedPermissions  permissions denied
     */
    public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions,
                       Set<String> recentlyDeniedPermissions) {
        this.accessToken = accessToken;
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
        this.recentlyDeniedPermissions = recentlyDeniedPermissions;
    }

    /**
     * Returns the new access token.
     *
     * @return the token
     */
    public AccessToken getAccessToken() {
        return accessToken;
    }
}
