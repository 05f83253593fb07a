/*
 * Holds one support-ticket category: its numeric ID, its display name and a flag for whether it
 * concerns a job. Each field has a plain getter and setter that store and return values unchecked.
 */
package com.norvevo.timesaverz.model;

public class SupportTicketCategoriesItem {
    private int ticketCategoryID;
    private String ticketCategoryName;
    /**
     * A primitive, so it reads false until set; its accessors drop the leading "is" from the field
     * name.
     */
    private boolean isCategoryJobRelated;

    public int getTicketCategoryID() {
        return ticketCategoryID;
    }

    public void setTicketCategoryID(int ticketCategoryID) {
        this.ticketCategoryID = ticketCategoryID;
    }

    public String getTicketCategoryName() {
        return ticketCategoryName;
    }

    public void setTicketCategoryName(String ticketCategoryName) {
        this.ticketCategoryName = ticketCategoryName;
    }

    public boolean isCategoryJobRelated() {
        return isCategoryJobRelated;
    }

    public void setCategoryJobRelated(boolean categoryJobRelated) {
        isCategoryJobRelated = categoryJobRelated;
    }
}
