/*
 * Checked base exception for this CMP client, with the four standard constructor forms that pass
 * straight to Exception.
 */
package de.brilaro.cewe.cmp2.exceptions;

public class CMPException extends Exception {

    public CMPException() {
        super();
    }

    public CMPException(String message) {
        super(message);
    }

    public CMPException(String message, Throwable cause) {
        super(message, cause);
    }

    public CMPException(Throwable cause) {
        super(cause);
    }

}
