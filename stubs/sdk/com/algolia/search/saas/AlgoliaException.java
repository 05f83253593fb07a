/*
 * Stand-in for the Algolia search client (com.algolia.search.saas), a search service that can't be
 * had here. A failed search.
 */
package com.algolia.search.saas;

/**
 * A search that failed: an HTTP error, an I/O error or an unreadable answer.
 */
public class AlgoliaException extends Exception {

    private final int statusCode;

    /**
     * Creates an exception with a message and an HTTP status.
     *
     * @param message    the message
     * @param statusCode the HTTP status, 0 when there was none
     */
    public AlgoliaException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    /**
     * Creates an exception with a message and a cause.
     *
     * @param message the message
     * @param cause   the cause
     */
    public AlgoliaException(String message, Throwable cause) {
        super(message, cause);
        this.statusCode = 0;
    }

    /**
     * Returns the HTTP status of the failed search.
     *
     * @return the status, 0 when there was none
     */
    public int getStatusCode() {
        return statusCode;
    }
}
