package de.brilaro.cewe.svg_designs.elements;

import de.brilaro.android_native.vut_jni.vec2f;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import std.datasource.DSHandleLocal;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * Represents a design file.
 * 
 */
public interface DesignDocument
{
    /**
     * Returns the design that has loaded this document
     */
    public Design getDesign();

    /**
     * Returns the path where this design document was loaded from. Note that this document might
     * originate from a different CEWE Design (e.g. when loaded as background for a collage or
     * backbook page).
     */
    public Path getFilePath();

    /**
     * Returns a list of layers, in order (first listet element is bottom-most, last in list is top-most).
     */
    public DesignLayer[] getLayers();

    /**
     * Parses the given xml-element and builds the (local) state for this document.
     * @throws Design.ParseException if the xml is malformed or unsupported
     */
    public void parseXML(Element xml) throws Design.ParseException;

    /**
     * Returns a array of zero or more products supported by this document.
     */
    public String[] getSupportedProducts();

    /**
     * Returns the default rotation of this design, in degrees (0, 90, 180, 270).
     */
    public int getDefaultOrientation();

    /**
     * Return the content classes this document belongs to.
     * @return an array of content-classes.
     */
    public String[] getContentClasses();

    /**
     * Returns an array of zero or more fonts required by the design.
     */
    public String[] getRequiredFonts();

    /**
     * Returns the (CEWE-)element id for this Document.
     */
    public String getDesignElementId();

    /**
     * Sets the element id for this document.
     */
    public void setDesignElementId(String elementId);

    /**
     * Returns true if this design is locked, which might influence editing of projects.
     */
    public boolean isLocked();
    /**
     * Returns true if image areas may be added or removed.
     */
    public boolean allowsNewImages();

    /**
     * Returns true if text elements may be added or removed.
     */
    public boolean allowsNewText();
    /**
     * Returns a number to be interpreted as dpi or -1f (for undetermined).
     */
    public float getDPI();

    /**
     * Returns the Id of the underlying file reference by scheme.
     *
     * @param filePath path relative to this document's design location. Segments named "."
     *                 are skipped, segments named ".." are not supported.
     *
     * @return the resolved id
     * @throws Exception if the path contains ".." or cannot be resolved
     */
    Id makeFileReference(Path filePath) throws Exception;

    /**
     * Returns this decumenst number of image-placeholders contained (as found in it's metadata)
     */
    int getImagePlaceholderCount();

    /**
     * Returns this documents number of text-areas
     */
    int getTextAreaCount();

    /**
     * Returns (list of)sizes of this documents image-areas.
     * @return a non-null list of vec2f
     */
    List<vec2f> getImageAreaSizes();

    /**
     * Returns this document's pre-calculated meta-data.
     * @return the document's metadata
     */
    MetaData getMetaData();

    /**
     * Sets this document's meta-data. Note that the meta-data returned by the document
     * is only used as cache, and can be discarded/overwritten at any time.
     */
    void setMetaData(MetaData data);

    /**
     * True only when the design that loaded this document is a calendar design; fixed at
     * construction and not changed by parsing.
     */
    public boolean isCalendarDesign();

    /**
     * True only when the design that loaded this document is a card design; both flags can be true
     * if the design is both kinds.
     */
    public boolean isCardDesign();

    /**
     * Wrapper-type for a documents meta-data
     */
    public static class MetaData {
        /**
         * Built from the parsed width and height; when the root element declares neither, both
         * components are NaN.
         */
        public vec2f svgSize = new vec2f(); // the document's size as in the svg's root-element, or NaN if not set

        /**
         * One entry per counted image area, in layer and element order, so the size of this list
         * equals imageAreas.
         */
        public List<vec2f> imageAreaSizes = new ArrayList<>(); // sergment-count corresponds to this documents imageAreaCount
        // the amount of text-areas this document has
        public int textAreas;
        // the amount of image-areas this document has
        public int imageAreas;
    }
}
