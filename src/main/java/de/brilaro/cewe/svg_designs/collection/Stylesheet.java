package de.brilaro.cewe.svg_designs.collection;

/**
 * A stylesheet that a design document refers to; alternate stylesheets are the ones the user may
 * choose instead of the default.
 */
public class Stylesheet {
    private final String mFileName;
    private final boolean mAlternate;
    private final String mTitle;

    public Stylesheet(String fileName, boolean alternate, String title) {
        mFileName = fileName;
        mAlternate = alternate;
        mTitle = title;
    }

    public String getFileName() {
        return mFileName;
    }

    public boolean isAlternate() {
        return mAlternate;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Stylesheet && mFileName.equals(((Stylesheet) o).mFileName);
    }

    @Override
    public int hashCode() {
        return mFileName.hashCode();
    }
}
