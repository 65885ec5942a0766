package de.brilaro.cewe.prints.model;

/**
 * How a photo fills its print: CLASSIC crops it to the print format, ORIGINAL prints the whole
 * photo, the print's length following the photo's aspect ratio.
 */
public enum PrintAspectRatio {
    CLASSIC,
    ORIGINAL
}
