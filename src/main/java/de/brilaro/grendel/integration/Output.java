/*
 * Base output description whose id, width and height are held and accessed only through native
 * methods.
 */
package de.brilaro.grendel.integration;

public class Output
{
    public native String getId();

    public native void setId(String id);

    public native int getWidth();

    public native void setWidth(int w);

    public native int getHeight();

    public native void setHeight(int h);
}
