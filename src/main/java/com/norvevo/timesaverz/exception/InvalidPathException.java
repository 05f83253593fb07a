/*
 * Checked exception that carries a caller-supplied message, so callers must declare or catch it.
 */
package com.norvevo.timesaverz.exception;

public class InvalidPathException extends Exception {
    /**
     * Serial version id
     */
    private static final long serialVersionUID = 1L;

    //custom constructor
    public InvalidPathException(String message) {
        super(message);
    }
}
