/*
 * Pairs a status flag with a list of OfferItem; the accessors say offerData while the field itself
 * is named data, and Serializable lets it be passed whole as an extra.
 */
package com.norvevo.timesaverz.model;

import java.io.Serializable;
import java.util.List;

public class FetchOffersResponse implements Serializable {

    boolean status;
    List<OfferItem> data;

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setOfferData(List<OfferItem> data) {
        this.data = data;
    }

    public boolean isStatus() {
        return status;
    }

    public List<OfferItem> getOfferData() {
        return data;
    }
}
