package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of continueBooking (v5/services/booking/leadbook): the cart item of a booking lead, so
 * a deep link can put it back into the cart.
 */
public class ContinueBookingResponse {

    /**
     * True when the server handled the request; false when it reports an error.
     */
    @Expose
    @SerializedName("status")
    private boolean status;

    /**
     * The lead's cart item, with its customisations.
     */
    @Expose
    @SerializedName("data")
    private CartItem data;

    /**
     * @return true when the server handled the request; false when it reports an error.
     */
    public boolean getStatus() {
        return status;
    }

    /**
     * @return the lead's cart item, with its customisations.
     */
    public CartItem getData() {
        return data;
    }
}
