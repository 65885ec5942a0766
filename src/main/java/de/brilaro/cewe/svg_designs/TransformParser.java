package de.brilaro.cewe.svg_designs;

/**
 * Parses the value of an SVG transform attribute.
 */
public interface TransformParser {

    /**
     * Returns the 3x3 matrix (row-major, as {@link de.brilaro.core.math.Matrix3f#setValues}) of
     * the given transform list; an empty value gives the identity.
     *
     * @throws Design.ParseException if the value is malformed
     */
    float[] parseTransform(String transform) throws Design.ParseException;
}
