package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of fetchSupportTicketsConversation (v5/services/support/chats): the messages of one
 * ticket and the executive handling it.
 */
public class SupportTicketsConversationDataResponse {

    /**
     * True when the server handled the request; false when it reports an error.
     */
    @Expose
    @SerializedName("status")
    private boolean status;

    /**
     * The chat messages and the executive.
     */
    @Expose
    @SerializedName("data")
    private ConversationDataItem data;

    /**
     * The server's reason when status is false; null otherwise.
     */
    @Expose
    @SerializedName("error")
    private Error error;

    /**
     * @return true when the server handled the request; false when it reports an error.
     */
    public boolean isStatus() {
        return status;
    }

    /**
     * @return the chat messages and the executive.
     */
    public ConversationDataItem getData() {
        return data;
    }

    /**
     * @return the server's reason when status is false; null otherwise.
     */
    public Error getError() {
        return error;
    }
}
