/*
 * Bare reply with an error and a Boolean status that stays null until set.
 */
package com.norvevo.timesaverz.model;

public class StatusResponse {
    Error error;
    Boolean status;//status of the response

    public Boolean getStatus() {
        return status;
    }

    public Error getError() {
        return error;
    }
}
