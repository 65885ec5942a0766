package de.brilaro.android.filepicker;

/**
 * Error kinds of the file picker; only going up past the top is defined.
 */
public enum FPError$FPErrType {
    CannotGoUp,
    ;

    private FPError$FPErrType()
    {
    }
}
