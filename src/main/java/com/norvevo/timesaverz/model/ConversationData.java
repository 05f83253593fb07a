/*
 * Holds one message in a conversation: the sender type, the answer text, and the reply time kept
 * as an unparsed string; Serializable lets it travel in a Bundle.
 */
package com.norvevo.timesaverz.model;

import java.io.Serializable;

public class ConversationData implements Serializable {

    private String userType;
    private String ticketAnswer;
    private String replyTimestamp;

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getTicketAnswer() {
        return ticketAnswer;
    }

    public void setTicketAnswer(String ticketAnswer) {
        this.ticketAnswer = ticketAnswer;
    }

    public String getReplyTimestamp() {
        return replyTimestamp;
    }

    public void setReplyTimestamp(String replyTimestamp) {
        this.replyTimestamp = replyTimestamp;
    }


}
