/*
 * Stand-in for the Zopim (Zendesk Chat) SDK (com.zopim.android.sdk), a live chat service that can't
 * be had here. Holds the account key and the visitor's details for the stand-in chat screen
 * (com.zopim.android.sdk.prechat.ZopimChatActivity).
 */
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.PreChatForm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The chat entry point.
 */
public final class ZopimChat {

    private static String accountKey;
    private static VisitorInfo visitorInfo;

    private ZopimChat() {
    }

    /**
     * Sets the chat up with the account key.
     *
     * @param key the account key
     */
    public static synchronized void init(String key) {
        accountKey = key;
    }

    /**
     * Sets the details of the visitor of the following chats.
     *
     * @param info the visitor's details
     */
    public static synchronized void setVisitorInfo(VisitorInfo info) {
        visitorInfo = info;
    }

    /**
     * Returns the visitor's details, as last set.
     *
     * @return the details, null if none were set
     */
    public static synchronized VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }

    /**
     * Returns whether init was called.
     *
     * @return true once set up
     */
    public static synchronized boolean isInitialized() {
        return accountKey != null;
    }

    /**
     * The settings of one chat session.
     */
    public static class SessionConfig implements Serializable {

        private static final long serialVersionUID = 1L;

        private final List<String> tags = new ArrayList<>();
        private PreChatForm preChatForm;

        /**
         * Sets the tags of the chat.
         *
         * @param tags the tags
         * @return this config
         */
        public SessionConfig tags(String... tags) {
            this.tags.clear();
            this.tags.addAll(Arrays.asList(tags));
            return this;
        }

        /**
         * Sets the form asked before the chat.
         *
         * @param form the form
         * @return this config
         */
        public SessionConfig preChatForm(PreChatForm form) {
            preChatForm = form;
            return this;
        }

        /**
         * Returns the chat's tags.
         *
         * @return the tags
         */
        public List<String> getTags() {
            return tags;
        }

        /**
         * Returns the form asked before the chat.
         *
         * @return the form, null for none
         */
        public PreChatForm getPreChatForm() {
            return preChatForm;
        }
    }
}
