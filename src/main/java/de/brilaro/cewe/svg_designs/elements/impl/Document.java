/*
 * Holds one parsed SVG design page. parseXML turns the root element's children into Layer objects,
 * reads width, height and the cewe metadata template, publishes all of it together under the
 * object's lock, and then derives cached MetaData counts from the layers. applyToGroup later turns
 * that state into project areas: it builds a matrix from SVG units to the group's page bounds and
 * lets each layer add its areas, removing the collected ones again if any layer fails.
 * makeFileReference resolves paths relative to the design folder through the file resolver's data
 * source. Most getters only return what parseXML stored, so until it has run they give defaults.
 */
package de.brilaro.cewe.svg_designs.elements.impl;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.Gravity;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.android_native.vut_jni.vec2f;
import de.brilaro.cewe.svg_designs.CalendarDesign;
import de.brilaro.cewe.svg_designs.CardDesign;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.svg_designs.FileResolver;
import de.brilaro.cewe.svg_designs.UtilIndexAttribute;
import de.brilaro.cewe.svg_designs.elements.DesignDocument;
import de.brilaro.cewe.svg_designs.elements.DesignElement;
import de.brilaro.cewe.svg_designs.elements.DesignLayer;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.Pair;
import de.brilaro.core.log.Log;
import de.brilaro.core.math.Matrix3f;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandleLocal;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public class Document implements DesignDocument
{
    protected Design mDesign;
    protected Path mPagePath;
    protected FileResolver mFileResolver;
    protected Path mDesignPath;
    /**
     * Starts as an empty array, so getLayers, getRequiredFonts and computeMetaData see no layers
     * rather than null before parseXML has run.
     */
    protected Layer[] mLayers = new Layer[0];
    protected String mElementId;

    /**
     * Parsed from the root's preserveAspectRatio attribute; applyToGroup maps it to a scale
     * operation and an alignment gravity.
     */
    protected SVGUtils.PreserveAspectRatio mPreserveAspectRatio;

    /**
     * Width and height of the SVG root without a px suffix, or NaN when the root declares neither.
     */
    protected float mWidth, mHeight;

    protected String[] mSupportedProducts;
    protected int mDefaultOrientation;

    protected String mContentId;
    protected String mSubclass1;
    protected String mSubclass2;

    /**
     * -1 marks an undetermined DPI; the template's svg_dpi attribute replaces it when present.
     */
    protected float mDPI = -1f;

    protected boolean mLocked;
    /**
     * When the template leaves new_images or new_text unset, these fall back to the inverse of
     * mLocked; see parseXML.
     */
    protected boolean mNewImages;
    protected boolean mNewText;

    /**
     * Cached counts derived from the layers; parseXML replaces them, and so does setMetaData from
     * outside.
     */
    private MetaData mMetaData = new MetaData();
    private boolean mIsCalendarDesign;
    private boolean mIsCardDesign;


    /**
     * Derives the calendar and card flags once from the concrete Design subtype. fullPath is
     * reduced by cleanDesignPath and becomes the base for makeFileReference, while dsFilePath is
     * kept as given and returned by getFilePath.
     */
    public Document(Design design, FileResolver fileResolver, Path fullPath, Path dsFilePath)
    {
        mDesign = design;
        mFileResolver = fileResolver;
        mDesignPath = cleanDesignPath(fullPath);
        mPagePath = dsFilePath;
        if(design instanceof CalendarDesign) {
            mIsCalendarDesign = true;
        }
        if (design instanceof CardDesign) {
            mIsCardDesign = true;
        }
    }

    @Override
    public boolean isCalendarDesign() {
        return mIsCalendarDesign;
    }

    @Override
    public boolean isCardDesign() {
        return mIsCardDesign;
    }

    /**
     * Keeps only the first occurrence of each segment name, in order, so a path a/b/a/c becomes
     * a/b/c; List.contains compares with equals, so the matching is case-sensitive.
     */
    private static Path cleanDesignPath(Path pth) {
        int c = pth.getSegmentCount();
        List<String> segments = new ArrayList<>();
        for(int i = 0; i < c; i++) {
            String s = pth.getSegment(i);
            if(!segments.contains(s)) {
                segments.add(s);
            }
        }
        return Path.create(segments.toArray(new String[0]));
    }

    /**
     * Only path and g elements are rejected, and only in strict parsing mode; any other tag, or
     * any tag in lenient mode, is ignored silently.
     */
    public static void handleUnknownElement(Element el) throws Design.ParseException
    {
        if ("path".equals(el.getTagName()))
        {
            if (Design.isStrictParsing())
            {
                throw new Design.ParseException("<path>-elements are not supported");
            }
        }

        if ("g".equals(el.getTagName()))
        {
            // this is only valid in the context of a design
            if (Design.isStrictParsing())
            {
                throw new Design.ParseException("<g>-elements not supported in this context");
            }
        }
    }

    /**
     * Lets callers send recoverable errors through one switch: the exception is rethrown in strict
     * mode and discarded otherwise.
     */
    public static <T extends Design.DesignException> void handleParseException(T e) throws T
    {
        if (Design.isStrictParsing())
            throw e;
    }

    @Override
    public Id makeFileReference(Path pth) throws Exception {
        // Example: ./img/a.png yields the segments img and a.png, which are appended to
        // mDesignPath; any .. segment throws before the lookup.
        ArrayList<String> segs = new ArrayList<>();
        for(int i = 0; i < pth.getSegmentCount(); i++) {
            String s = pth.getSegment(i);
            if(s.equals("..")) {
                throw new Exception("'..' not supported in paths");
            }
            if(!s.equals(".")) {
                segs.add(s);
            }
        }
        String[] pthSegs = segs.toArray(new String[0]);

        Path absPath = Path.createChild(mDesignPath, pthSegs);
        // The resolver picks the data source for each absolute path. An error result is wrapped
        // into a plain Exception; otherwise the DTId of the returned DTO is the result.
        Result getResult = DS.get(mFileResolver.getDataSourceBehindPath(absPath), absPath);
        if(getResult.hasErr()) {
            throw new Exception(((DSErr) getResult.getErr()).asException());
        }
        return ((DTO) getResult.get()).get(DTId.class).get();
    }

    @Override
    public Path getFilePath() {
        return mPagePath;
    }

    @Override
    public Design getDesign()
    {
        return mDesign;
    }

    @Override
    public Layer[] getLayers()
    {
        return mLayers;
    }


    @Override
    public void parseXML(Element currentElement) throws Design.ParseException
    {
        // Everything is parsed into locals first, so a ParseException leaves the previously
        // published state untouched.
        List<Layer> newLayers = new ArrayList<>(64);
        String ns = currentElement.getOwnerDocument().lookupNamespaceURI("cewe");

        UtilIndexAttribute.tagDocument(ns, currentElement);

        String aspectAttr = currentElement.getAttribute("preserveAspectRatio").trim();
        SVGUtils.PreserveAspectRatio preserveAspectRatio = SVGUtils.parsePreserveAspectRatio(aspectAttr);

        // Only direct element children are inspected: g and svg become layers through parseLayer,
        // other tags go to handleUnknownElement, and text and comment nodes are skipped.
        NodeList childNodeList = currentElement.getChildNodes();
        for (int i = 0; i < childNodeList.getLength(); i++)
        {
            Node n = childNodeList.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE) continue;

            Element el = (Element) n;
            if ("g".equals(el.getTagName()) || "svg".equals(el.getTagName()))
            {
                List<Layer> currentLayers = parseLayer(el);
                newLayers.addAll(currentLayers);
            } else
            {
                handleUnknownElement((Element) n);
            }
        }

        Float docWidth = null, docHeight = null;
        try
        {
            // A px suffix is stripped before parsing, so 210px and 210 both yield 210; other units
            // such as 10mm make parseFloat fail and are reported as bad dimensions.
            String docWidthS = currentElement.getAttribute("width").trim().replace("px", "");
            if (!docWidthS.isEmpty())
            {
                docWidth = Float.parseFloat(docWidthS);
            }

            String docHeightS = currentElement.getAttribute("height").trim().replace("px", "");
            if (!docHeightS.isEmpty())
            {
                docHeight = Float.parseFloat(docHeightS);
            }
        }
        catch (NumberFormatException nfExc)
        {
            throw new Design.ParseException("bad dimensions!", nfExc);
        }

        // Exactly one of the two being set is rejected; when both are missing, the document keeps
        // NaN for both sizes.
        if ((docWidth != null) ^ (docHeight != null))
        {
            throw new Design.ParseException("Need width and height or none!");
        }

        ArrayList<String> newSupportedProducts = new ArrayList<>();

        String newContentId = null;
        String newSubclass1 = null;
        String newSubclass2 = null;
        String newElementId = null;

        // Defaults for documents without metadata: locked, orientation 0, and new text and images
        // left null, so both fall back to !locked, i.e. false.
        int newDefaultOrientation = 0;
        boolean newLocked = true;
        Boolean newNewText = null;
        Boolean newNewImages = null;
        Float newDPIRaw = null;


        // Only the first metadata element in the whole subtree is read, and anything other than an
        // element there aborts parsing.
        NodeList nlMetaData = currentElement.getElementsByTagName("metadata");
        if (nlMetaData.getLength() > 0)
        {
            Node nMetaData = nlMetaData.item(0);
            if (nMetaData.getNodeType() != Node.ELEMENT_NODE)
            {
                Log.e(this.getClass(), "Metadata ain't an element. This seems serious!");
                throw new Design.ParseException("Found non-elemental metadata");
            }

            // The labeled block acts as a one-case switch: a usable template leaves it through
            // break, and reaching its end means no template was found, which aborts parsing.
            elCase: { // switch-like workaround
                NodeList nl = ((Element) nMetaData).getElementsByTagNameNS(ns, "template");
                if (nl.getLength() > 0 && nl.item(0).getNodeType() == Node.ELEMENT_NODE) {
                    // When several template elements exist, the settings come from the last one.
                    Element configElement = (Element) nl.item(nl.getLength()-1);

                    NodeList productNodes = configElement.getElementsByTagNameNS(ns, "product");
                    // Each product may contain only text nodes, whose trimmed pieces are
                    // concatenated; a child element or an empty result aborts parsing. Duplicate
                    // names are kept.
                    for(int i = 0; i < productNodes.getLength(); i++) {
                        Node nProduct = productNodes.item(i);
                        if(nProduct.getNodeType() != Node.ELEMENT_NODE) {
                            throw new Design.ParseException("Non-elemental product node");
                        }

                        StringBuilder inner = new StringBuilder();
                        NodeList productChildren = nProduct.getChildNodes();
                        for(int j = 0; j < productChildren.getLength(); j++) {
                            Node productChild = productChildren.item(j);
                            if(productChild.getNodeType() == Node.TEXT_NODE) {
                                inner.append(productChild.getNodeValue().trim());
                            } else {
                                throw new Design.ParseException("Content of <product> is no text!");
                            }
                        }

                        StringBuilder productName = new StringBuilder(inner.toString().trim());
                        if(productName.length() == 0) {
                            throw new Design.ParseException("Empty <product>!");
                        }

                        newSupportedProducts.add(productName.toString());

                    }

                    // A missing rotation leaves the orientation at 0; a rotation without a
                    // parseable cewe:default attribute aborts parsing.
                    NodeList orientationNodes = configElement.getElementsByTagNameNS(ns, "rotation");
                    if(orientationNodes.getLength() > 0) {
                        // if more orientation-nodes are set we take the last one
                        Node grandpa = orientationNodes.item(orientationNodes.getLength()-1);
                        if(grandpa.getNodeType() != Node.ELEMENT_NODE) {
                            throw new Design.ParseException("strange rotation:"+grandpa.getTextContent());
                        }
                        // TODO verify correct namespace-handling
                        Element rotationElement = (Element)grandpa;
                        String orientationS = rotationElement.getAttributeNS(ns, "default").trim();
                        if(orientationS.isEmpty()) {
                            throw new Design.ParseException("<rotation> has no default-attribute!");
                        }
                        try {
                            newDefaultOrientation = Integer.parseInt(orientationS.trim());
                        } catch (NumberFormatException e) {
                            throw new Design.ParseException("malformed default-rotation "+orientationS, e);
                        }
                    } // end if-rotation
                    else { newDefaultOrientation = 0; }

                    // ref_content_id, ref_subclass1 and ref_subclass2 must each occur exactly
                    // once, since zero or several occurrences abort parsing; designElementId is
                    // optional and stays null otherwise.
                    NodeList contentIdNodeList = configElement.getElementsByTagNameNS(ns, "ref_content_id");
                    if(contentIdNodeList.getLength() == 1 && contentIdNodeList.item(0).getNodeType() == Node.ELEMENT_NODE) {
                        newContentId = contentIdNodeList.item(0).getTextContent().trim();
                    } else {
                        throw new Design.ParseException("ref_content_id not (properly) set");
                    }

                    NodeList subClass1NodeList = configElement.getElementsByTagNameNS(ns, "ref_subclass1");
                    if(subClass1NodeList.getLength() == 1 && subClass1NodeList.item(0).getNodeType() == Node.ELEMENT_NODE) {
                        newSubclass1 = subClass1NodeList.item(0).getTextContent().trim();
                    } else {
                        throw new Design.ParseException("ref_subclass1 not (properly) set");
                    }

                    NodeList subClass2NodeList = configElement.getElementsByTagNameNS(ns, "ref_subclass2");
                    if(subClass2NodeList.getLength() == 1 && subClass2NodeList.item(0).getNodeType() == Node.ELEMENT_NODE) {
                        newSubclass2 = subClass2NodeList.item(0).getTextContent().trim();
                    } else {
                        throw new Design.ParseException("ref_subclass2 not (properly) set");
                    }

                    NodeList designElementIdNodeList = configElement.getElementsByTagNameNS(ns, "designElementId");
                    if(designElementIdNodeList.getLength() == 1 && designElementIdNodeList.item(0).getNodeType() == Node.ELEMENT_NODE) {
                        newElementId = designElementIdNodeList.item(0).getTextContent().trim();
                    }

                    // Locked unless the attribute is literally false, so an absent attribute or
                    // any other value counts as locked.
                    newLocked = !configElement.getAttributeNS(ns, "locked").trim().equals("false");

                    // An empty new_text means allowed, while an empty new_images stays null and
                    // later falls back to !locked; a locked template without new_images therefore
                    // disallows new images but allows new text.
                    String newTextStr = configElement.getAttributeNS(ns, "new_text").trim();
                    if(!newTextStr.isEmpty()) {
                        newNewText = !newTextStr.equals("false");
                    } else {
                        newNewText = true;
                    }

                    String newImagesStr = configElement.getAttributeNS(ns, "new_images").trim();
                    if(!newImagesStr.isEmpty()) {
                        newNewImages = !newImagesStr.equals("false");
                    } else {
                        newNewImages = null;
                    }

                    // svg_dpi is parsed as a float when present; when it is absent, the null
                    // becomes -1 at publication.
                    String newDpiStr = configElement.getAttributeNS(ns, "svg_dpi").trim();
                    if(!newDpiStr.isEmpty()) {
                        newDPIRaw = Float.parseFloat(newDpiStr);
                    } else {
                        newDPIRaw = null;
                    }

                    break elCase;
                }

                Log.e(this.getClass(), "Found no or non-elemental template-data. This is unsupported,");
                throw new Design.ParseException("No template-data -> unknown format?");
            }

        } // endif metadata-decoding
        else {
            Log.d(this.getClass(), "No metadata in svg! What are you parsing?");
        }

        // All fields are swapped in one block synchronized on this, the same lock that
        // applyToGroup holds, so it never sees layers from one parse and sizes from another.
        synchronized (this)
        {
            mLayers = newLayers.toArray(new Layer[newLayers.size()]);
            mWidth = docWidth != null ? docWidth : Float.NaN;
            mHeight = docHeight != null ? docHeight : Float.NaN;
            mPreserveAspectRatio = preserveAspectRatio;
            mSupportedProducts = newSupportedProducts.toArray(new String[0]);
            mDefaultOrientation = newDefaultOrientation;
            mContentId = newContentId;
            mSubclass1 = newSubclass1;
            mSubclass2 = newSubclass2;
            mElementId = newElementId;
            mDPI = (newDPIRaw == null) ? -1f : newDPIRaw;
            mLocked = newLocked;
            // Example: with both the locked and the new_images attributes absent, mLocked is true
            // and mNewImages is false.
            mNewImages = (newNewImages != null) ? newNewImages : !newLocked;
            mNewText = (newNewText != null) ? newNewText : !newLocked;
        }
        // Metadata is computed from the freshly published fields and swapped in under a second
        // lock.
        MetaData newMetaData = computeMetaData();
        synchronized (this) {
            mMetaData = newMetaData;
        }
        return;
    }

    /**
     * Image placeholders are counted only for Image elements on TRANSFER layers, each adding its
     * transformed size, so imageAreaSizes has one entry per counted image area; Text elements
     * count on every layer.
     */
    private MetaData computeMetaData() {
        MetaData newData = new MetaData();
        // first set those which are "obviously" given
        newData.svgSize = new vec2f(mWidth, mHeight);
        for(int i = 0; i < mLayers.length; i++) {
            Layer l = mLayers[i];
            for(DesignElement el : l.mElements) {
                // an image and a transfer layer is count as image-placeholder
                if(el instanceof Image && l.getLayerType() == DesignLayer.LayerType.TRANSFER) {
                    newData.imageAreas++;
                    newData.imageAreaSizes.add(el.getTransformedSize());
                }
                if(el instanceof Text) {
                    newData.textAreas++;
                }
            }
        }
        return newData;
    }

    @Override
    public String[] getContentClasses()
    {
        // Entries are null when no template metadata was parsed.
        return new String[] { mContentId, mSubclass1, mSubclass2 };
    }


    /**
     * An element without a cewe:layertype attribute is treated as a plain container and searched
     * recursively through its element children. The first element that carries the attribute
     * becomes one Layer, and Layer.parseXML handles its subtree. Layers are returned in document
     * order.
     */
    protected List<Layer> parseLayer(Element currentElement) throws Design.ParseException
    {
        String ns = currentElement.getOwnerDocument().lookupNamespaceURI("cewe");
        List<Layer> newLayers = new ArrayList<Layer>();
        if(currentElement.getAttributeNS(ns, "layertype").equals(""))
        {
            NodeList childNodeList = currentElement.getChildNodes();
            for (int i = 0; i < childNodeList.getLength(); i++)
            {
                Node n = childNodeList.item(i);
                if (n.getNodeType() != Node.ELEMENT_NODE) continue;

                newLayers.addAll(parseLayer((Element) n));
            }
        }
        else
        {
            Layer newLayer = new Layer(this);
            newLayer.parseXML(currentElement);
            newLayers.add(newLayer);
        }
        return newLayers;
    }


    public synchronized List<Area> applyToGroup(ProjectDocument project,
                                                Group group,
                                                List<AreaImage> addedImages,
                                                DSHandleLocal handle)
            throws Design.ApplicationException, Design.ParseException
    {
        // Maps the stored preserveAspectRatio to a scale operation plus an alignment gravity.
        Pair<Scale.ScaleOperation, EnumSet<Gravity>> scaleMatrix = SVGUtils.translatePreserveAspectRatio(mPreserveAspectRatio);

        // TODO this is only for SinglePageBleed
        RectF pageBounds = project.getPlaneBounds(group.getId(), PlaneType.SinglePageBleed);

        // TODO per definition the transformation is from svg-space (not pixel!) to (logar) px.
        // since we do not yet fully know how to compute logar-px to svg-px, we use the following step:
        // first, we scale the svg from it's original to the current bounds with the processed scale
        // (as per CSS-rules)
        // second, we scale the whole thing from "current" as computed to logical px

        Matrix3f mat = new Matrix3f();
        // "Centralize" page (and force fill bounds of current, i.e. unscaled page)
        Scale.ScaleOperation so;
        // Both fit modes are handled as SCALE_FIT_OUTSIDE; every other mode becomes SCALE_STRETCH.
        switch (scaleMatrix.getFirst()) {
        case SCALE_FIT_INSIDE:
        case SCALE_FIT_OUTSIDE:
            so = Scale.ScaleOperation.SCALE_FIT_OUTSIDE;
            break;
        default:
            so = Scale.ScaleOperation.SCALE_STRETCH;
            break;
        }
        Scale scale = new Scale(so, pageBounds.width(), pageBounds.height(), true);
        IMatrix m = SkiaGraphics.getInstance().createMatrix();
        RectF fakeRect = new RectF();
        // Source and target sizes are truncated to int before the scale matrix is computed, so a
        // page 210.7 wide counts as 210.
        Dimension dst = new Dimension((int)pageBounds.width(), (int)pageBounds.height());
        scale.applicationMatrix(m, fakeRect, new Dimension((int)mWidth, (int)mHeight), scaleMatrix.getSecond(), dst,
                EnumSet.of(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL));
        float[] matrixValues = new float[9];
        // The nine values are copied from the graphics matrix into a Matrix3f, then translated so
        // that the origin lands at the top-left corner of the page bounds.
        m.getValues(matrixValues);
        mat.setValues(matrixValues);
        mat.postTranslate(pageBounds.left, pageBounds.top);
        List<Area> newAreas = new ArrayList<>(64);
        try
        {
            // Layers add their areas in bottom-to-top order while the group is locked, so areas
            // are created in z-order.
            synchronized (group)
            {
                for (DesignLayer l : mLayers)
                {
                    List<Area> a = l.addAreas(mFileResolver, mat, project, group, addedImages, handle);
                    newAreas.addAll(a);
                }
            }
        } catch (Throwable e) {
            // remove all added areas if operation failed at some point
            // TODO use old-school transactions.
            for(Area a : newAreas) {
                // On any failure, every area collected so far is removed from the project, each
                // under the lock of its own parent group, and the original throwable is rethrown.
                synchronized (a.getParentGroup()) {
                    project.removeArea(a.getId());
                }
            }
            throw e;
        }

        return newAreas;
    }

    @Override
    public String[] getSupportedProducts()
    {
        return mSupportedProducts;
    }

    @Override
    public int getDefaultOrientation()
    {
        return mDefaultOrientation;
    }

    @Override
    public String[] getRequiredFonts()
    {
        // One entry per Text element with a non-null font, in layer and element order; duplicates
        // are not removed.
        ArrayList<String> fontList = new ArrayList<String>(16);
        for(Layer l : mLayers) {
            for(DesignElement el : l.getElements()) {
                if(el instanceof Text) {
                    String f = ((Text)el).getFont();
                    if(f != null) {
                        fontList.add(f);
                    }
                }
            }
        }
        return fontList.toArray(new String[0]);
    }

    @Override
    public String getDesignElementId() {
        return mElementId;
    }

    @Override
    public void setDesignElementId(String elementId) {
        // Overrides the designElementId read by parseXML until the next parse.
        mElementId = elementId;
    }

    @Override
    public boolean isLocked() {
        return mLocked;
    }

    @Override
    public boolean allowsNewImages() { return mNewImages; }

    @Override
    public boolean allowsNewText() { return mNewText; }

    @Override
    public float getDPI() { return mDPI; }

    /**
     * These counts read the cached metadata, so they reflect computeMetaData or whatever
     * setMetaData stored last.
     */
    @Override
    public int getImagePlaceholderCount() { return mMetaData.imageAreas; }

    @Override
    public int getTextAreaCount() {
        return mMetaData.textAreas;
    }

    @Override
    public List<vec2f> getImageAreaSizes() { return mMetaData.imageAreaSizes; }

    @Override
    public MetaData getMetaData() {
        return mMetaData;
    }

    @Override
    public void setMetaData(MetaData data) {
        // Replaces the cache behind getImagePlaceholderCount, getTextAreaCount and
        // getImageAreaSizes; the next parseXML overwrites it again.
        mMetaData = data;
    }
}
