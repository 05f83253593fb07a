package com.norvevo.timesaverz.exception;

/**
 * This class is used as a custom exception class to indicate an fatal or
 * attention needed situation needing the crash of a functionality.
 */
public class FileAccessException extends RuntimeException {

    /**
     * Default message
     */
    private static final String MESSAGE =
            "Trying to access a null object, have you called init() of the FileAccessException class prior to calling getInstance() ?";

    /**
     * Serial version id
     */
    private static final long serialVersionUID = 1L;

    /**
     * Custom constructor
     */
    public FileAccessException() {
        // Every instance carries the same fixed message, so callers cannot supply their own text.
        super(MESSAGE);
    }

}
