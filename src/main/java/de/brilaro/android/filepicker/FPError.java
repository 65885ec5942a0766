package de.brilaro.android.filepicker;

/**
 * Errors of the file picker.
 */
public final class FPError {

    private FPError() {
    }

    /**
     * Error kinds of the file picker; only going up past the top is defined.
     */
    public enum FPErrType {
        CannotGoUp,
        ;

        private FPErrType()
        {
        }
    }
}
