/*
 * Builds a tree of decoration definitions (mask, clipart, photo area) from XML and finds one in a
 * download directory. searchInDownloadDirectory lists each entry under the directory, reads the
 * first .xml file it finds and hands the document element to XMLUnmarshaller. unmarshal is this
 * class's CustomUnmarshalling hook. It descends through wrapper elements, fills type, rect, ratio
 * and file, then unmarshals child elements with known tags and links each one back through parent.
 * findByType then walks the finished tree depth-first.
 */
package de.brilaro.cewe.resources.designstyle.V2.clipart;

import de.brilaro.cewe.wdyppm.v1.Rect;
import de.brilaro.core.lang.RefBoolean;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandle;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

@Root(name = "decoration")
public class DecorationDef implements CustomUnmarshalling {

    /**
     * Null for the root; set only on nodes that unmarshal adds to a parent's children.
     */
    private DecorationDef parent;
    private List<DecorationDef> children = new ArrayList<>();
    private DecorationType type;
    private Rect relativeRect;

    public DecorationDef getParent() {
        return parent;
    }

    public void setParent(DecorationDef parent) {
        this.parent = parent;
    }

    public List<DecorationDef> getChildren() {
        return children;
    }

    public void setChildren(List<DecorationDef> children) {
        this.children = children;
    }

    public DecorationType getType() {
        return type;
    }

    public void setType(DecorationType type) {
        this.type = type;
    }

    public Rect getRelativeRect() {
        return relativeRect;
    }

    public void setRelativeRect(Rect relativeRect) {
        this.relativeRect = relativeRect;
    }

    /**
     * Stays 0 when the element has no ratio attribute.
     */
    private float ratio;
    private String file;

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    /**
     * Each constant pairs an XML tag with a design element type. The "fading" tag maps to
     * "passepartout", and PHOTOAREA has no design element type.
     */
    public enum DecorationType {
        MASK("fading", "passepartout"),
        CLIPART("clipart", "clipart"),
        PHOTOAREA("fotoarea", null);

        DecorationType(String tag, String designElementType) {
            this.tag = tag;
            this.designElementType = designElementType;
        }

        /**
         * Linear scan over all constants. An unknown tag, or null, matches nothing and yields
         * null, which callers use to tell decoration elements from others.
         */
        static DecorationType fromTag(String s) {
            for (DecorationType v : values()) {
                if (v.tag.equals(s)) {
                    return v;
                }
            }
            return null;

        }

        String tag;
        String designElementType;


        String getDesignElementType() {
            return designElementType;
        }
    }

    /**
     * Throws NullPointerException while type is still unset, i.e. before unmarshal or setType.
     * Returns null for PHOTOAREA.
     */
    public String getDesignElementType() {
        return type.getDesignElementType();
    }

    public Rect computeAbsoluteRelativeRect() {
        return relativeRect;

    }


    /**
     * Pre-order search: this node first, then each child's whole subtree in list order. The first
     * match wins, and null means no node in the subtree has that type.
     */
    public DecorationDef findByType(DecorationType others) {
        if (type == others) {
            return this;
        }

        for (DecorationDef child : children) {
            DecorationDef d = child.findByType(others);
            if (d != null) {
                return d;
            }
        }

        return null;
    }

    /**
     * A missing attribute reads as an empty string and keeps its default, giving a unit rect at
     * the origin. For example, x="0.2" width="0.5" with no y or height gives Rect(0.2, 0, 0.7, 1).
     * A malformed number surfaces as UnmarshallingException.
     */
    protected static Rect tryParseRect(Element e) throws UnmarshallingException {

        try {
            String swidth = e.getAttribute("width").trim();
            String sheight = e.getAttribute("height").trim();
            String sx = e.getAttribute("x").trim();
            String sy = e.getAttribute("y").trim();

            float width = 1f;
            float height = 1;
            float x = 0;
            float y = 0;

            if (!swidth.isEmpty()) {
                width = Float.parseFloat(swidth);
            }

            if (!sheight.isEmpty()) {
                height = Float.parseFloat(sheight);
            }

            if (!sx.isEmpty()) {
                x = Float.parseFloat(sx);
            }

            if (!sy.isEmpty()) {
                y = Float.parseFloat(sy);
            }

            // Rect takes two corners, so width and height are added to the origin.
            return new Rect(x, y, x + width, y + height);

        } catch (Exception ex) {
            throw new UnmarshallingException(ex);
        }

    }

    public static class LoadException extends Exception {
        public LoadException() {
            super();
        }

        public LoadException(String detailMessage) {
            super(detailMessage);
        }

        public LoadException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public LoadException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Searches only one level below downloadDirectory and returns the first .xml file that
     * unmarshals, in the order DS.list yields entries. Returns null when no such file exists. A
     * failure to list the directory itself is fatal.
     */
    public static DecorationDef searchInDownloadDirectory(DSHandle h, Id downloadDirectory) throws LoadException {

        Result<List<DTO>, DSErr> r = DS.list(h, downloadDirectory);
        if (r.hasErr()) {
            throw new LoadException(r.getErr().asException());
        }

        for (DTO folder : r.get()) {

            // Every entry is treated as a folder; entries whose listing fails are skipped.
            Result<List<DTO>, DSErr> files = DS.list(h, folder.get(DTId.class).get());
            if (files.hasErr()) {
                continue; // not listable, e.g. a plain file
            }

            for (DTO file : files.get()) {
                Id fileid = file.get(DTId.class).get();

                // The last id segment is the file name, and the .xml check ignores case.
                String fname = fileid.getSegment(fileid.getSegmentCount() - 1);

                if (fname.toLowerCase().endsWith(".xml")) {

                    // unparsable xml files are skipped, invalid definitions fail
                    RefBoolean parseError=new RefBoolean(false);
                    Result<DecorationDef, DSErr> rf = DS.read(h, fileid, (InputStream in) -> {


                        Document d = null;
                        try {
                            d = XMLHelper.load(in);
                        } catch (Exception e) {
                            parseError.set(true);
                            return Result.err(DSErr.auto(e));
                        }

                        XMLUnmarshaller unmarshaller = new XMLUnmarshaller();

                        try {
                            DecorationDef def = unmarshaller.unmarshal(d.getDocumentElement(), DecorationDef.class);
                            return Result.ok(def);
                        } catch (Exception ex) {
                            return Result.err(DSErr.auto(ex));
                        }
                    });

                    // Only an XML load failure sets the flag, so malformed XML moves on to the
                    // next file. Any unmarshalling error aborts the whole search.
                    if (rf.hasErr()) {
                        if(parseError.get()){
                            continue;
                        } else {
                            throw new LoadException("invalid definition", rf.getErr().asException());
                        }
                    }

                    // Stops at the first success; remaining files and folders are never read.
                    return rf.get();
                }
            }

        }

        return null;
    }

    @Override
    public void unmarshal(Element e) throws UnmarshallingException {
        // Any tag starting with "decoration" counts as a wrapper. Only its first element child
        // that is a wrapper or has a known tag is unmarshalled into this same object, and later
        // siblings are ignored.
        if (e.getTagName().startsWith("decoration")) {

            // skip wrapper elements, recurse down to the first matching child
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) n;
                    if (child.getTagName().startsWith("decoration") || DecorationType.fromTag(child.getTagName()) != null) {
                        unmarshal(child);
                        return;
                    }
                }
            }

            throw new UnmarshallingException("no matching child found " + type);
        } else {

            // The element's own tag decides the type, so an element that is neither a wrapper nor
            // a known tag is rejected here.
            type = DecorationType.fromTag(e.getTagName());
            if (type == null) {
                throw new UnmarshallingException("Unknown decoration type " + e.getTagName());
            }

            relativeRect = tryParseRect(e);

            try {
                // Ratio and file are optional attributes and are left unchanged when blank.
                String sratio = e.getAttribute("ratio").trim();
                if (!sratio.isEmpty()) {
                    ratio = Float.parseFloat(sratio);
                }

                String sfile = e.getAttribute("file").trim();
                if (!sfile.isEmpty()) {
                    file = sfile;
                }
            } catch (Exception ex) {
                throw new UnmarshallingException(ex);
            }

            // Must run after file is parsed: masks and cliparts need a file, while photo areas may
            // omit it.
            if (type != DecorationType.PHOTOAREA && file == null) {
                throw new UnmarshallingException(type + " but no file given!");
            }


            // Only direct children with known tags become child nodes. Wrapper or unknown elements
            // at this level are ignored, and deeper levels are built by each child's own
            // unmarshal.
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) n;
                    if (DecorationType.fromTag(child.getTagName()) != null) {

                        try {
                            // Each child gets a fresh DecorationDef through a new unmarshaller.
                            // Its parent is linked only after it parses fully, and a failing child
                            // aborts the whole parent.
                            DecorationDef def = new XMLUnmarshaller().unmarshal(child, DecorationDef.class);
                            def.setParent(this);
                            children.add(def);
                        } catch (Exception ex) {
                            throw new UnmarshallingException(ex);
                        }

                    }
                }
            }
        }

    }
}
