/*
 * Groups a CCEItem with the ordered ConversationData messages of one conversation; chats starts
 * empty, so it is non-null unless set to null.
 */
package com.norvevo.timesaverz.model;

import java.util.ArrayList;
import java.util.List;

public class ConversationDataItem {

    private CCEItem cce;

    private List<ConversationData> chats = new ArrayList<>();

    public CCEItem getCce() {
        return cce;
    }

    public void setCce(CCEItem cce) {
        this.cce = cce;
    }

    public List<ConversationData> getChats() {
        return chats;
    }

    public void setChats(List<ConversationData> chats) {
        this.chats = chats;
    }


}
