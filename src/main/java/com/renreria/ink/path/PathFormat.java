package com.renreria.ink.path;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Enum contains the various representation of a path
 */
public enum PathFormat {
    //0. with only (x, y), each point will be represented as 2 floats
    XY,
    //1. with (x, y, width), each point will be represented 3 floats
    XYW(PathBuilder.PropertyName.Width),
    //2. with (x, y, alpha), each point will be represented 3 floats
    XYA(PathBuilder.PropertyName.Alpha),
    //3. with (x, y, w, a), each point will be represented 4 float
    XYWA(PathBuilder.PropertyName.Width, PathBuilder.PropertyName.Alpha);

    private static Object pathFormat;

    private ArrayList<PathBuilder.PropertyName> properties = new ArrayList<PathBuilder.PropertyName>();
    private int stride;

    private PathFormat(PathBuilder.PropertyName... properties) {
        this.properties.addAll(Arrays.asList(properties));
        stride = this.properties.size() + 2;
    }

    /**
     *
     * @return - an array list with all additional properties associated with the path, can be PropertyName.Width, PropertyName.Alpha
     */
    public ArrayList<PathBuilder.PropertyName> getProperties() {
        return properties;
    }

    /**
     *
     * @param propertyName - {@link PathBuilder.PropertyName}
     * @return - true if the currently represented coordinates of a point contains the searched property
     */
    public boolean hasProperty(PathBuilder.PropertyName propertyName) {
        return properties.contains(propertyName);
    }

    /**
     *
     * @param propertyName - {@link com.renreria.ink.path.PathBuilder.PropertyName}
     * @return - position of the {@link PathBuilder.PropertyName} in the coordinates of the point correct only if
     * {@link #hasProperty(com.renreria.ink.path.PathBuilder.PropertyName)} returns true
     */
    public int getPropertyIndex(PathBuilder.PropertyName propertyName) {
        return properties.indexOf(propertyName);
    }

    /**
     *
     * @return - the coordinates representation of a path point ( at least x,y). Every new added property increases the stride
     */
    public int getStride() {
        return stride;
    }
}
