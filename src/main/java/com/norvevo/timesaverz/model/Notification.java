/*
 * Plain Serializable holder for one promotion: ID, title, body text, a UTM medium value,
 * call-to-action title, base URL and a flag for whether it has an image. It has no logic; every
 * field has a getter and setter, and the fields are package-private, so code in the same package
 * can also set them directly.
 */
package com.norvevo.timesaverz.model;

import java.io.Serializable;

/**
 * Must stay Serializable because NotificationData, which is Serializable, holds a List of these.
 */
public class Notification implements Serializable {
    String promotionID;
    String promotionTitle;
    String promotionText;
    String promotionUTMMedium;
    String promotionCTATitle;
    String promotionBaseURL;
    boolean promotionImage;

    public String getPromotionID() {
        return promotionID;
    }

    public void setPromotionID(String promotionID) {
        this.promotionID = promotionID;
    }

    public String getPromotionTitle() {
        return promotionTitle;
    }

    public void setPromotionTitle(String promotionTitle) {
        this.promotionTitle = promotionTitle;
    }

    public String getPromotionText() {
        return promotionText;
    }

    public void setPromotionText(String promotionText) {
        this.promotionText = promotionText;
    }

    public String getPromotionUTMMedium() {
        return promotionUTMMedium;
    }

    public void setPromotionUTMMedium(String promotionUTMMedium) {
        this.promotionUTMMedium = promotionUTMMedium;
    }

    public String getPromotionCTATitle() {
        return promotionCTATitle;
    }

    public void setPromotionCTATitle(String promotionCTATitle) {
        this.promotionCTATitle = promotionCTATitle;
    }

    public String getPromotionBaseURL() {
        return promotionBaseURL;
    }

    public boolean isPromotionImage() {
        return promotionImage;
    }

    public void setPromotionImage(boolean promotionImage) {
        this.promotionImage = promotionImage;
    }

    public void setPromotionBaseURL(String promotionBaseURL) {
        this.promotionBaseURL = promotionBaseURL;
    }
}
