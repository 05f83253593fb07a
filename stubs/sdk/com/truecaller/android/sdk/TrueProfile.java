/*
 * Stand-in for the Truecaller SDK (com.truecaller.android.sdk), a sign-in service that can't be had
 * here. The profile given on the stand-in screen ShareProfileActivity.
 */
package com.truecaller.android.sdk;

/**
 * A Truecaller user's profile.
 */
public class TrueProfile {

    /** The first name. */
    public String firstName;
    /** The last name, "" when none was given. */
    public String lastName;
    /** The phone number as given. */
    public String phoneNumber;
    /** The email address, null when none was given. */
    public String email;
    /** The avatar's URL, null: the stand-in profiles have none. */
    public String avatarUrl;
}
