/*
 * Position, size, rotation and z setters inherited by every area type interface, plus the owning
 * Area.
 */
package de.brilaro.cewe.wdyppm.v1;

public interface AreaBase {
    Area getArea();

    boolean isEmpty();

    void setHeight(float height);

    void setLeft(float left);

    void setRotation(int rotation);

    void setTop(float top);

    void setWidth(float width);

    void setZ(int z);
}
