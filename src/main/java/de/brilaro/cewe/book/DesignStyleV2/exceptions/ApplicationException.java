package de.brilaro.cewe.book.DesignStyleV2.exceptions;

/**
 * A design style could not be applied to a page or an area (a missing clipart, mask or layout, or
 * a failed read of its data).
 */
public class ApplicationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ApplicationException(String message) {
        super(message);
    }

    public ApplicationException(Throwable cause) {
        super(cause);
    }
}
