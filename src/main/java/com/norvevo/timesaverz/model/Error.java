package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The error object of the backend's answers ({"error":{"message":...}}). The response classes of
 * this package declare their error field as plain {@code Error}, which resolves to this class
 * rather than java.lang.Error because it is in the same package.
 */
public class Error {

    /**
     * The text to show the user; may be null.
     */
    @Expose
    @SerializedName("message")
    private String message;

    /**
     * @return the text to show the user; may be null.
     */
    public String getMessage() {
        return message;
    }
}
