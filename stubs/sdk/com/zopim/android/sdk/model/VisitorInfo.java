/*
 * Stand-in for the Zopim (Zendesk Chat) SDK (com.zopim.android.sdk), a live chat service that can't
 * be had here. The visitor's details shown on the stand-in chat screen.
 */
package com.zopim.android.sdk.model;

import java.io.Serializable;

/**
 * Who the chat visitor is.
 */
public class VisitorInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String email;
    private final String phoneNumber;

    private VisitorInfo(String name, String email, String phoneNumber) {
        this.name = name;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Returns the visitor's name.
     *
     * @return the name, may be null
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the visitor's email address.
     *
     * @return the email, may be null
     */
    public String getEmail() {
        return email;
    }

    /**
     * Returns the visitor's phone number.
     *
     * @return the phone number, may be null
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Builds VisitorInfo.
     */
    public static class Builder {

        private String name;
        private String email;
        private String phoneNumber;

        /**
         * Sets the name.
         *
         * @param name the name
         * @return this builder
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Sets the email address.
         *
         * @param email the email
         * @return this builder
         */
        public Builder email(String email) {
            this.email = email;
            return this;
        }

        /**
         * Sets the phone number.
         *
         * @param phoneNumber the phone number
         * @return this builder
         */
        public Builder phoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        /**
         * Builds the visitor info.
         *
         * @return the visitor info
         */
        public VisitorInfo build() {
            return new VisitorInfo(name, email, phoneNumber);
        }
    }
}
