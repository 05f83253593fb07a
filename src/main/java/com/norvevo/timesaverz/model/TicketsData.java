/*
 * Carries one support ticket's details as strings: entry and ticket IDs, the question title and
 * text, when it was raised, its answer and read statuses, the admin's name and the category name.
 * Every field has a plain getter and setter, and every field starts as null.
 */
package com.norvevo.timesaverz.model;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances go through Java serialization, for example as an extra
 * in an Intent or Bundle. No serialVersionUID is declared, so the runtime derives one from the
 * class shape, and adding, removing or retyping fields stops older serialized copies from reading
 * back.
 */
public class TicketsData implements Serializable {
    private String entryID;
    private String ticketID;
    private String ticketQuestionTitle;
    /**
     * Kept as raw text, so no date format is checked or parsed here, and sorting on it compares
     * strings.
     */
    private String ticketRaisedTimestamp;
    private String ticketQuestionText;
    private String ticketAnswerStatus;
    private String ticketReadStatus;
    private String adminFullName;
    private String ticketCategoryName;

    public String getEntryID() {
        return entryID;
    }

    public void setEntryID(String entryID) {
        this.entryID = entryID;
    }

    public String getTicketID() {
        return ticketID;
    }

    public void setTicketID(String ticketID) {
        this.ticketID = ticketID;
    }

    public String getTicketQuestionTitle() {
        return ticketQuestionTitle;
    }

    public void setTicketQuestionTitle(String ticketQuestionTitle) {
        this.ticketQuestionTitle = ticketQuestionTitle;
    }

    public String getTicketRaisedTimestamp() {
        return ticketRaisedTimestamp;
    }

    public void setTicketRaisedTimestamp(String ticketRaisedTimestamp) {
        this.ticketRaisedTimestamp = ticketRaisedTimestamp;
    }

    public String getTicketQuestionText() {
        return ticketQuestionText;
    }

    public void setTicketQuestionText(String ticketQuestionText) {
        this.ticketQuestionText = ticketQuestionText;
    }

    public String getTicketAnswerStatus() {
        return ticketAnswerStatus;
    }

    public void setTicketAnswerStatus(String ticketAnswerStatus) {
        this.ticketAnswerStatus = ticketAnswerStatus;
    }

    public String getTicketReadStatus() {
        return ticketReadStatus;
    }

    public void setTicketReadStatus(String ticketReadStatus) {
        this.ticketReadStatus = ticketReadStatus;
    }

    public String getAdminFullName() {
        return adminFullName;
    }

    public void setAdminFullName(String adminFullName) {
        this.adminFullName = adminFullName;
    }

    public String getTicketCategoryName() {
        return ticketCategoryName;
    }

    public void setTicketCategoryName(String ticketCategoryName) {
        this.ticketCategoryName = ticketCategoryName;
    }
}
