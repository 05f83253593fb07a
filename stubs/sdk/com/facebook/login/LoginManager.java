/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.login), a sign-in service that can't
 * be had here. Login opens the stand-in screen com.facebook.FacebookActivity with Facebook's login
 * request code 64206; the caller hands the activity result to its CallbackManager, which calls the
 * registered FacebookCallback: onSuccess with the account given there, or onCancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Collections;

/**
 * Logs users in and out of Facebook.
 */
public class LoginManager {

    /** Facebook's request code of the login screen. */
    private static final int LOGIN_REQUEST_CODE = 64206;

    private static LoginManager instance;

    private LoginManager() {
    }

    /**
     * Returns the single instance.
     *
     * @return the instance
     */
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Registers the callback of logins whose results go through the callback manager.
     *
     * @param callbackManager the manager given the activity results
     * @param callback        told how each login ended
     */
    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return onLoginResult(resultCode, data, callback);
                    }
                });
    }

    /**
     * Opens the login screen asking for read permissions.
     *
     * @param activity    the activity whose onActivityResult gets the result
     * @param permissions the permissions asked for
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(FacebookActivity.loginIntent(activity, permissions),
                LOGIN_REQUEST_CODE);
    }

    /**
     * Logs the user out.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private boolean onLoginResult(int resultCode, Intent data,
                                  FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        AccessToken token = FacebookActivity.accessTokenFrom(data);
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.onError(new FacebookException("Login attempt failed."));
            return true;
        }
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(FacebookActivity.profileFrom(data, token));
        callback.onSuccess(new LoginResult(token, token.getPermissions(),
                Collections.<String>emptySet()));
        return true;
    }
}
