/*
 * Read-only review record holding a user's full name, free-text comments and a float job rating;
 * it defines no setters.
 */
package com.norvevo.timesaverz.model;

public class ReviewItem {
    String userFullName;

    public String getUserFullName() {
        return userFullName;
    }

    public String getAdditionalComments() {
        return additionalComments;
    }

    String additionalComments;

    public float getJobRating() {
        return jobRating;
    }

    float jobRating;
}
