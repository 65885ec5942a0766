/*
 * Turns an SVG transform attribute into a 3x3 matrix returned as nine row-major values.
 * parseTransform walks the string one function at a time, parseArgs splits each argument list into
 * floats, and toMatrix builds that function's matrix. Text the loop cannot consume, or a bad
 * argument count, throws Design.ParseException.
 */
package de.brilaro.cewe.svg_designs;

import de.brilaro.core.math.Matrix3f;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The default transform parser: matrix, translate, scale, rotate, skewX and skewY, applied in
 * the order written (SVG 1.1).
 */
public class NativeTransformParser implements TransformParser {
    /**
     * Matches one function call with an optional leading comma, capturing its name and the raw
     * text between the parentheses.
     */
    private static final Pattern sFunction = Pattern.compile("\\s*,?\\s*([a-zA-Z]+)\\s*\\(([^)]*)\\)");
    private static final Pattern sSeparator = Pattern.compile("[\\s,]+");

    @Override
    public float[] parseTransform(String transform) throws Design.ParseException {
        Matrix3f result = new Matrix3f();
        // A null or blank transform never enters the loop and yields the identity.
        String s = transform == null ? "" : transform.trim();
        Matcher m = sFunction.matcher(s);
        int end = 0;
        // Each match must start where the previous one ended, so unmatched text stops the loop
        // instead of being skipped.
        while (end < s.length() && m.find(end) && m.start() == end) {
            float[] args = parseArgs(m.group(2), transform);
            // SVG applies the functions right to left: each one is concatenated before the
            // previous ones
            result.preConcat(new Matrix3f(toMatrix(m.group(1), args, transform)));
            end = m.end();
        }
        // Leftover text fails the parse, e.g. "scale(2) foo" or an unclosed "scale(2".
        if (!s.substring(end).trim().isEmpty()) {
            throw new Design.ParseException("malformed transform: " + transform);
        }
        float[] values = new float[9];
        result.getValues(values);
        return values;
    }

    private static float[] parseArgs(String list, String transform) throws Design.ParseException {
        String trimmed = list.trim();
        // An empty list gives no arguments, which toMatrix rejects for every function.
        if (trimmed.isEmpty()) {
            return new float[0];
        }
        String[] parts = sSeparator.split(trimmed);
        float[] args = new float[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                args[i] = Float.parseFloat(parts[i]);
            }
        } catch (NumberFormatException e) {
            throw new Design.ParseException("malformed transform: " + transform, e);
        }
        return args;
    }

    private static float[] toMatrix(String name, float[] a, String transform) throws Design.ParseException {
        switch (name) {
            case "matrix":
                if (a.length == 6) {
                    // SVG gives the values a b c d e f column by column; here they are placed row
                    // by row as a c e over b d f.
                    return new float[] { a[0], a[2], a[4], a[1], a[3], a[5], 0, 0, 1 };
                }
                break;
            case "translate":
                // A missing second value defaults to 0 for translate and to the first value for
                // scale; e.g. translate(5) moves by 5, 0.
                if (a.length == 1 || a.length == 2) {
                    return new float[] { 1, 0, a[0], 0, 1, a.length == 2 ? a[1] : 0, 0, 0, 1 };
                }
                break;
            case "scale":
                if (a.length == 1 || a.length == 2) {
                    return new float[] { a[0], 0, 0, 0, a.length == 2 ? a[1] : a[0], 0, 0, 0, 1 };
                }
                break;
            case "rotate":
                if (a.length == 1 || a.length == 3) {
                    Matrix3f r = new Matrix3f();
                    // With one argument the rotation is about the origin; with three it is about
                    // (cx, cy).
                    r.setRotate(a[0], a.length == 3 ? a[1] : 0, a.length == 3 ? a[2] : 0);
                    float[] v = new float[9];
                    r.getValues(v);
                    return v;
                }
                break;
            case "skewX":
                if (a.length == 1) {
                    return new float[] { 1, (float) Math.tan(Math.toRadians(a[0])), 0, 0, 1, 0, 0, 0, 1 };
                }
                break;
            case "skewY":
                if (a.length == 1) {
                    return new float[] { 1, 0, 0, (float) Math.tan(Math.toRadians(a[0])), 1, 0, 0, 0, 1 };
                }
                break;
            default:
                break;
        }
        // Unknown names, names in another case and wrong argument counts all end here.
        throw new Design.ParseException("malformed transform: " + transform);
    }
}
