/*
 * An error carrying a PicasaErrorType, with either a length-capped description or a wrapped cause.
 */
package de.brilaro.picasa;

import std.Err;

public class PicasaErr extends Err<PicasaErrorType> {

    public PicasaErr(PicasaErrorType id, String description) {
        super(id, truncateDescription(description));
    }

    public PicasaErr(PicasaErrorType id) {
        super(id);
    }

    public PicasaErr(PicasaErrorType id, Err<?> cause) {
        super(id, cause);
    }

    /**
     * Descriptions under 1024 characters are kept; longer ones become the first 1020 characters
     * plus "...", 1023 in all. A null description throws.
     */
    protected static String truncateDescription(String description){
        if (description.length() < 1024){
            return description;
        }
        return description.substring(0, 1020) + "...";
    }
}
