/*
 * Stand-in for the Zopim (Zendesk Chat) SDK (com.zopim.android.sdk), a live chat service that can't
 * be had here. Which visitor fields the chat screen asks for before the chat.
 */
package com.zopim.android.sdk.prechat;

import java.io.Serializable;

/**
 * The form shown before a chat starts.
 */
public class PreChatForm implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * How a field of the form behaves.
     */
    public enum Field {
        /** Not asked. */
        NOT_REQUIRED,
        /** Asked, may stay empty. */
        OPTIONAL_EDITABLE,
        /** Asked and must be filled. */
        REQUIRED_EDITABLE
    }

    private final Field name;
    private final Field email;
    private final Field phoneNumber;

    private PreChatForm(Field name, Field email, Field phoneNumber) {
        this.name = name;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    Field getName() {
        return name;
    }

    Field getEmail() {
        return email;
    }

    Field getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Builds a PreChatForm.
     */
    public static class Builder {

        private Field name = Field.NOT_REQUIRED;
        private Field email = Field.NOT_REQUIRED;
        private Field phoneNumber = Field.NOT_REQUIRED;

        /**
         * Sets how the name is asked.
         *
         * @param field how it is asked
         * @return this builder
         */
        public Builder name(Field field) {
            name = field;
            return this;
        }

        /**
         * Sets how the email address is asked.
         *
         * @param field how it is asked
         * @return this builder
         */
        public Builder email(Field field) {
            email = field;
            return this;
        }

        /**
         * Sets how the phone number is asked.
         *
         * @param field how it is asked
         * @return this builder
         */
        public Builder phoneNumber(Field field) {
            phoneNumber = field;
            return this;
        }

        /**
         * Builds the form.
         *
         * @return the form
         */
        public PreChatForm build() {
            return new PreChatForm(name, email, phoneNumber);
        }
    }
}
