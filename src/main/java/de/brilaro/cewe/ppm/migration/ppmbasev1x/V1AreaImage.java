/*
 * Reads image-area data from an XML element: a nine-value transform matrix from the
 * innerImageMatrix attribute, plus integer width and height. If the matrix cannot be parsed, a
 * warning is logged and the identity matrix is returned instead.
 */
package de.brilaro.cewe.ppm.migration.ppmbasev1x;

import de.brilaro.core.text.UtilText;
import de.brilaro.core.xml.dom.XMLElement;

import org.slf4j.LoggerFactory;

public class V1AreaImage {
    private final XMLElement mElement;

    public V1AreaImage(XMLElement element) {
        mElement = element;
    }


    /**
     * Any exception from parseMatrix, such as fewer than nine fields or a non-numeric value, is
     * logged and replaced by identity, so callers always receive nine values.
     */
    public float[] getImageMatrix() {
        try {
            return parseMatrix(mElement.getAttribute("innerImageMatrix"));

        } catch (Exception e) {
            LoggerFactory.getLogger(getClass()).warn("failed to parse matrix", e);
        }
        return createIdentityMatrix();
    }

    /**
     * Returns a new array on every call, so callers may change it without affecting other callers.
     */
    public static final float[] createIdentityMatrix() {
        return new float[]{
                1, 0, 0,
                0, 1, 0,
                0, 0, 1
        };
    }

    private String flatten(float[] matrix) {
        StringBuilder sb = new StringBuilder(9 * 2);
        for (int i = 0; i < 9; i++) {
            sb.append(matrix[i]).append(";");

        }
        return sb.toString();
    }

    /**
     * Splits on ';' and fills m[0] to m[8] in order. Fields after the ninth are ignored, and fewer
     * than nine cause an array index exception.
     */
    private float[] parseMatrix(String str) {
        float[] m = createIdentityMatrix();
        String[] fields = UtilText.split(str, ';');
        m[0] = Float.parseFloat(fields[0]);
        m[1] = Float.parseFloat(fields[1]);
        m[2] = Float.parseFloat(fields[2]);

        m[3] = Float.parseFloat(fields[3]);
        m[4] = Float.parseFloat(fields[4]);
        m[5] = Float.parseFloat(fields[5]);

        m[6] = Float.parseFloat(fields[6]);
        m[7] = Float.parseFloat(fields[7]);
        m[8] = Float.parseFloat(fields[8]);

        return m;
    }

    /**
     * Returns 0, the default argument, when the attribute yields no value. getHeight does the
     * same.
     */
    public int getWidth() {
        return mElement.getAttributeAsInt("width", 0);
    }

    public int getHeight() {
        return mElement.getAttributeAsInt("height", 0);
    }
}
