/*
 * Output that adds a file path, read and written through native methods.
 */
package de.brilaro.grendel.integration;

public class FileOutput extends Output
{
    public native String getPath();

    public native void setPath(String path);
}
