/*
 * Groups the pending payment and feedback lists; either getter returns null if its list was never
 * filled.
 */
package com.norvevo.timesaverz.model;

import java.util.List;

public class PendingActions {
    List<PaymentData> payments;
    List<FeedbackData> feedbacks;

    public List<FeedbackData> getFeedbacks() {
        return feedbacks;
    }

    public List<PaymentData> getPayments() {
        return payments;
    }


}
