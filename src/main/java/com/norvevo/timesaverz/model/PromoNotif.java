/*
 * Promotional notification content: title, message and service URL, plus a call-to-action label
 * that defaults to "Book Now" and a remind-me switch held as the string "true" rather than a
 * boolean.
 */
package com.norvevo.timesaverz.model;

public class PromoNotif {
    String title;
    String message;
    String serviceURL;
    String ctaTitle = "Book Now";
    /**
     * Kept as text, so setShowRemindMe accepts any string, not only "true" or "false".
     */
    String showRemindMe = "true";

    public PromoNotif() {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public void setCtaTitle(String ctaTitle) {
        this.ctaTitle = ctaTitle;
    }

    public String getCtaTitle() {
        return ctaTitle;
    }

    public void setShowRemindMe(String showRemindMe) {
        this.showRemindMe = showRemindMe;
    }

    public String getShowRemindMe() {
        return showRemindMe;
    }
}
