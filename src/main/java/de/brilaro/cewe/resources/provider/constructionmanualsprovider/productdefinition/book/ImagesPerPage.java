/*
 * Holds the four per-page image-count limits of an images_per_page element: default, warning
 * minimum, warning maximum and maximum. Each limit is read from the XML attribute named in its
 * annotation and is kept as a float. Two instances are equal exactly when all four limits have the
 * same bit pattern.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "images_per_page")
public class ImagesPerPage implements Serializable
{
    /**
     * The XML attribute names differ from the field names, so renaming a field does not change
     * which attribute is read, but changing the annotation name does.
     */
    @Attribute(name = "default")
    private float defaultImages;
    @Attribute(name = "warning_max")
    private float warnMaxImages;
    @Attribute(name = "warning_min")
    private float warnMinImages;
    @Attribute(name = "max")
    private float maxImages;

    public float getDefaultImages() {
        return defaultImages;
    }
    public void setDefaultImages(float defaultImages) {
        this.defaultImages = defaultImages;
    }
    public float getWarnMinImages() {
        return warnMinImages;
    }
    public void setWarnMinImages(float warnMinImages) {
        this.warnMinImages = warnMinImages;
    }
    public float getWarnMaxImages() {
        return warnMaxImages;
    }
    public void setWarnMaxImages(float warnMaxImages) {
        this.warnMaxImages = warnMaxImages;
    }
    public float getMaxImages() {
        return maxImages;
    }
    public void setMaxImages(float maxImages) {
        this.maxImages = maxImages;
    }

    @Override
    public int hashCode() {
        // The four bit patterns are folded in with the multiplier 31; with all limits 0.0f the
        // result is 1 → 31 → 961 → 29791 → 923521.
        final int prime = 31;
        int result = 1;
        result = prime * result + Float.floatToIntBits(defaultImages);
        result = prime * result + Float.floatToIntBits(maxImages);
        result = prime * result + Float.floatToIntBits(warnMaxImages);
        result = prime * result + Float.floatToIntBits(warnMinImages);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing classes rather than using instanceof means an instance of a subclass is never
        // equal to an ImagesPerPage.
        if (getClass() != obj.getClass())
            return false;
        ImagesPerPage other = (ImagesPerPage) obj;
        // Comparing floatToIntBits instead of using == makes NaN equal to NaN and 0.0f unequal to
        // -0.0f, which keeps equals consistent with hashCode.
        if (Float.floatToIntBits(defaultImages) != Float.floatToIntBits(other.defaultImages))
            return false;
        if (Float.floatToIntBits(maxImages) != Float.floatToIntBits(other.maxImages))
            return false;
        if (Float.floatToIntBits(warnMaxImages) != Float.floatToIntBits(other.warnMaxImages))
            return false;
        if (Float.floatToIntBits(warnMinImages) != Float.floatToIntBits(other.warnMinImages))
            return false;
        return true;
    }
}
