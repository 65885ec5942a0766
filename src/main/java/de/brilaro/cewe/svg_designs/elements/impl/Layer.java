/*
 * Parses one SVG layer element into design elements and later turns them into areas of a project
 * document. parseXML resolves the layer transform and layer type, then parseChildren walks the
 * subtree depth-first. Rects with custom_fill (card designs only), text areas, extractable images
 * and groups containing such elements become separate element objects, and all other content is
 * queued in toInline. Before each extracted element is added, flushInlines packs the queued run
 * into one InlineSVG, so every run is placed ahead of the element that ended it. addAreas then
 * converts the finished element array. The transform parser and the unknown-type strategy are
 * static and shared by all instances.
 */
package de.brilaro.cewe.svg_designs.elements.impl;

import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.svg_designs.FileResolver;
import de.brilaro.cewe.svg_designs.NativeTransformParser;
import de.brilaro.cewe.svg_designs.TransformParser;
import de.brilaro.cewe.svg_designs.UtilIndexAttribute;
import de.brilaro.cewe.svg_designs.elements.DesignDocument;
import de.brilaro.cewe.svg_designs.elements.DesignElement;
import de.brilaro.cewe.svg_designs.elements.DesignLayer;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.math.Matrix3f;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import std.Optional;
import std.datasource.DSHandleLocal;

public class Layer implements DesignLayer {

    /**
     * Static, so setUnknownLayerTypeStrategy changes the behaviour of every later parseXML call in
     * the process; with ERROR, an unrecognized or missing layertype aborts parsing.
     */
    private static UnknownLayerTypeStrategy UNKNOWN_LAYER_TYPE_STRATEGY        = UnknownLayerTypeStrategy.ERROR;
    /**
     * Shared by all layers and also read by SVGBaseElement through getTransformParser, so
     * replacing it here affects element transforms as well as layer transforms.
     */
    private static TransformParser          transformParser                    = new NativeTransformParser();
    /**
     * Name des Attributs im cewe-Namespace, das den LayerType eines Layers angibt
     * und damit festlegt, wie der Layer behandelt wird.
     */
    public static final  String             LAYER_TYPE_ATTR                    = "layertype";
    /**
     * parseChildren asks this document whether the design is a card design, which enables the
     * custom_fill rect branch.
     */
    Document                                mDocument;
    /**
     * Set together with mElements under the instance lock at the end of parseXML; null until then.
     */
    DesignLayer.LayerType                   mLayerType;
    /**
     * getElements hands out this array itself, not a copy.
     */
    DesignElement[]                         mElements;
    /**
     * DOM elements waiting to be packed into the next InlineSVG; shared by all recursion levels of
     * parseChildren and emptied by each successful flushInlines.
     */
    private final List<Element>             toInline                           = new LinkedList<>();

    public Layer(Document document) {
        this.mDocument = document;
    }

    public static void setUnknownLayerTypeStrategy(UnknownLayerTypeStrategy strategy) {
        UNKNOWN_LAYER_TYPE_STRATEGY = strategy;
    }

    public static void setTransformParser(TransformParser newTransformParser) {
        transformParser = newTransformParser;
    }

    public static TransformParser getTransformParser() {
        return transformParser;
    }


    @Override
    public LayerType getLayerType() {
        return mLayerType;
    }


    @Override
    public DesignDocument getParentDocument() {
        return mDocument;
    }


    @Override
    public DesignElement[] getElements() {
        return mElements;
    }


    /**
     * Results are built in locals and published only at the end, so a failure before that leaves
     * an earlier layer type and element array in place. The cewe namespace URI comes from the
     * prefix bound in the owner document.
     */
    public void parseXML(Element layerElem) throws Design.ParseException {
        String ceweNamespace = layerElem.getOwnerDocument().lookupNamespaceURI("cewe");
        Matrix3f layerTransform = new Matrix3f();
        String transAttrValue = layerElem.getAttribute("transform").trim();
        // A missing transform attribute reads as an empty string, so the identity matrix from the
        // constructor is kept.
        if (!transAttrValue.isEmpty()) {
            try {
                float[] values = transformParser.parseTransform(transAttrValue);
                layerTransform.setValues(values);
            } catch (Throwable th) {
                // Parser failures leave this method unchecked rather than as a ParseException.
                throw new RuntimeException(th);
            }
        }

        // A missing attribute reads as an empty string, which matches none of the three names
        // below and so falls to the configured strategy; with FALLBACK_TO_EMPTY it becomes EMPTY.
        String layerTypeAttrVal = layerElem.getAttributeNS(ceweNamespace, LAYER_TYPE_ATTR);
        LayerType layerType;
        if ("transfer".equals(layerTypeAttrVal)) {
            layerType = LayerType.TRANSFER;
        } else {
            if ("render".equals(layerTypeAttrVal)) {
                layerType = LayerType.RENDER;
            } else {
                if ("reference".equals(layerTypeAttrVal)) {
                    layerType = LayerType.REFERENCE;
                } else if (UNKNOWN_LAYER_TYPE_STRATEGY == UnknownLayerTypeStrategy.FALLBACK_TO_RENDER) {
                    layerType = LayerType.RENDER;
                } else if (UNKNOWN_LAYER_TYPE_STRATEGY == UnknownLayerTypeStrategy.FALLBACK_TO_EMPTY) {
                    layerType = LayerType.EMPTY;
                } else {
                    // The message is the raw attribute value, which may be empty.
                    throw new UnknownLayerType(layerTypeAttrVal);
                }
            }
        }
        final List<DesignElement> tmpElements = new ArrayList<>(64);
        // The layer transform is the base matrix that every nested group concatenates its own
        // transform onto.
        parseChildren(ceweNamespace,layerElem, tmpElements, 0, layerTransform, mDocument.isCardDesign());
        // Flushes the run queued after the last extracted element, so trailing inline content
        // becomes the final element.
        flushInlines(ceweNamespace).map(tmpElements::add);


        synchronized (this) {
            mLayerType = layerType;
            mElements = tmpElements.toArray(new DesignElement[0]);
        }
    }

    /**
     * Starts at the parent, so the node's own layertype is never read, and climbs until it reaches
     * a non-element node such as the Document. The search stops at the nearest non-empty layertype
     * even if getByRepresentation cannot map that value.
     */
    private Optional<LayerType> getParentLayerType(Node childNode, String ceweNamespace) {
        while (true) {
            childNode = childNode.getParentNode();
            if (childNode == null || childNode.getNodeType() != Node.ELEMENT_NODE) {
                return Optional.none();
            }

            String attribute = ((Element) childNode).getAttributeNS(ceweNamespace, LAYER_TYPE_ATTR);
            // getAttributeNS returns an empty string rather than null for a missing attribute, so
            // an empty value means no layertype and the search goes on upward.
            if (attribute != null && !attribute.isEmpty()) {
                return LayerType.getByRepresentation(attribute);
            }
        }
    }
    /**
     * An image becomes its own Image element when its nearest ancestor layertype is transfer or
     * when it carries a cewe content_ref attribute; any other image is inlined. Example: an image
     * without content_ref inside a render group is inlined, but the same image inside a transfer
     * group is extracted.
     */
    private boolean shouldExtractImage(Element layerImageNode, String ceweNamespace) {
        Optional<LayerType> opt;
        LayerType parentLayerType = null;
        opt = getParentLayerType(layerImageNode, ceweNamespace);
        if(opt.isPresent()){
            parentLayerType = opt.get();
        }

        // T LT : keep image
        if (parentLayerType != null && parentLayerType.equals(LayerType.TRANSFER)) {
            return true;
        }

        // Bereich mit Bild ReferenzID : keep image
        if (layerImageNode.hasAttributeNS(ceweNamespace, "content_ref")) {
            return true;
        }

        return false;
    }

    /**
     * Returns whether this subtree produced at least one extracted element; inlined content does
     * not count. Text, comments and elements without a local name are skipped. curMatrix is the
     * accumulated transform for the children of element.
     */
    private boolean parseChildren(String ceweNamespace, Element element, List<DesignElement> elements, int cnt, Matrix3f curMatrix, boolean isCardDesign) throws Design.ParseException {
        NodeList elemChildren = element.getChildNodes();
        boolean hasElements = false;

        for (int i = 0; i < elemChildren.getLength(); ++i) {
            Node childNode = elemChildren.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                Element childElem = (Element) childNode;
                String childName = childElem.getLocalName();
                if (childName != null) {
                    // This check runs before the name switch and only for card designs; in any
                    // other design a rect reaches the default case and is inlined.
                    if (isCardDesign
                        && childName.equals("rect")
                        && childElem.hasAttributeNS(ceweNamespace, "custom_fill")) {
                        ElementBase elem = new Rect(this);
                        elem.parseXML(childElem, curMatrix);
                        // Each extracted element first closes the pending inline run, so the run
                        // is added before the element just parsed.
                        flushInlines(ceweNamespace).map(elements::add);
                        elements.add(elem);
                    } else {
                        switch (childName) {
                            case "textarea":
                                DesignElement text = (DesignElement) new Text(this);
                                ((ElementBase) text).parseXML(childElem, curMatrix);
                                flushInlines(ceweNamespace).map(elements::add);
                                elements.add(text);
                                break;
                            case "image":


                                if (shouldExtractImage(childElem, ceweNamespace)) {
                                    DesignElement imageElem = (DesignElement) new Image(this);
                                    ((ElementBase) imageElem).parseXML(childElem, curMatrix);
                                    flushInlines(ceweNamespace).map(elements::add);
                                    elements.add(imageElem);
                                } else {
                                    toInline.add(childElem);
                                    continue;
                                }
                                break;
                            case "g":
                                List<DesignElement> nextTmpElements = new ArrayList();
                                // The group's own transform is combined with the accumulated
                                // matrix, so its descendants see the product of all enclosing
                                // transforms.
                                Matrix3f nextMatrix = new Matrix3f(transformParser.parseTransform(childElem.getAttribute("transform")));
                                nextMatrix.postConcat(curMatrix);
                                cnt++;
                                // A group without extracted descendants is queued whole for
                                // inlining. Because toInline is shared, a flush triggered inside
                                // the recursion puts the run queued before the group into
                                // nextTmpElements; the flush below takes whatever is still queued
                                // and adds it ahead of the group's elements.
                                if (!parseChildren(ceweNamespace, childElem, nextTmpElements, cnt, nextMatrix, isCardDesign)){
                                    toInline.add(childElem);
                                }else {
                                    flushInlines(ceweNamespace).map(elements::add);
                                    elements.addAll(nextTmpElements);
                                    hasElements = true;
                                }
                                // continue skips the common hasElements assignment below; a group
                                // marks its parent only when it produced elements.
                                continue;
                            // Every other element name, paths and shapes included, is inlined and
                            // does not mark the subtree as having elements.
                            default:
                                toInline.add(childElem);
                                continue;
                        }
                    }

                    hasElements = true;
                }
            }
        }

        return hasElements;
    }

    /**
     * Builds a standalone SVG document from the queued elements and wraps it as one InlineSVG;
     * returns none when nothing is queued or the document ends up without a root. The queue is
     * cleared only after a successful build.
     */
    private Optional<InlineSVG> flushInlines(String ceweNamespace){
        if (toInline.isEmpty()) {
            return Optional.none();
        }
        // Sorting happens before the first element is picked, so the ancestor chain below comes
        // from the element that sorts first.
        UtilIndexAttribute.sortElementsByIndexAttribute(toInline);
        org.w3c.dom.Document cutDom = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            cutDom = dBuilder.newDocument();

            List<Element> elemList = new ArrayList<>(16);
            Node lastParent = cutDom;
            // Shallow clones copy each ancestor's attributes, such as transforms and namespace
            // declarations, but none of its children; the list runs from the direct parent up to
            // the topmost element.
            Node curNode = toInline.get(0).getParentNode();
            while (curNode != null) {
                Node cloned = curNode.cloneNode(false);
                elemList.add((Element) cloned);
                curNode = curNode.getParentNode();

                // The walk ends at the first non-element ancestor, normally the source Document
                // node.
                if (curNode.getNodeType() != Node.ELEMENT_NODE) {
                    curNode = null;
                }
            }

            // Appending from the topmost clone downward rebuilds the chain, so the source root
            // element becomes the new document element.
            for (int i = elemList.size() - 1; i >= 0; --i) {
                Element e = elemList.get(i);
                Node imported =  cutDom.adoptNode(e);
                lastParent.appendChild(imported);
                lastParent = imported;
            }

            // Every queued element is placed under the clone of the first element's parent, even
            // one that had a different parent in the source.
            for (Element child : toInline) {
                Node imported = cutDom.importNode(child, true);
                elemList.get(0).appendChild(imported);
            }

            // Copies each defs element of the source document to the new root, so references from
            // inlined content can still resolve; only elements whose tag name is exactly defs
            // match.
            NodeList defsElements = toInline.get(0).getOwnerDocument().getDocumentElement().getElementsByTagName("defs");
            for (int i = 0; i < defsElements.getLength(); ++i) {
                if (defsElements.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Node imported = cutDom.importNode(defsElements.item(i), true);
                    cutDom.getDocumentElement().appendChild(imported);
                }
            }
        } catch (Throwable th) {
            throw new RuntimeException("failed to flush inline svg", th);
        }

        // repeat until nothing more is removed
        while (UtilIndexAttribute.cleanDocument(cutDom.getDocumentElement(), new HashSet<>()) > 0) {

        }
        // Index attributes are stripped after cleaning, so they do not reach the InlineSVG.
        UtilIndexAttribute.removeIndexAttributes(cutDom.getDocumentElement());

        toInline.clear();
        if (cutDom.getDocumentElement() == null) {
            return Optional.none();
        } else {
            try {
                return Optional.some(new InlineSVG(this, cutDom, ceweNamespace));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Requires a completed parseXML, since it iterates mElements. Areas are added in element order
     * while holding the target group's lock; if any element fails, each area already added by this
     * call is removed from the project document and the original throwable is rethrown.
     */
    public List<Area> addAreas(FileResolver resolver, Matrix3f parentMatrix, ProjectDocument pd, Group targetGroup, List<AreaImage> imagesOut, DSHandleLocal localDir) throws Design.ApplicationException, Design.ParseException {

        List<Area> addedAreas = new ArrayList<>(16);

        synchronized (targetGroup) {
            try {
                for (DesignElement designElement : getElements()) {
                    Area newArea = designElement.addAsArea(resolver, parentMatrix, pd, targetGroup, imagesOut, localDir);
                    addedAreas.add(newArea);
                }
            } catch (Throwable throwable) {
                for (Area area : addedAreas) {
                    pd.removeArea(area.getId());
                }
                throw throwable;
            }
        }
        return addedAreas;
    }

    /**
     * Decides what parseXML does with a layertype that is not transfer, render or reference,
     * including a missing one.
     */
    public static enum UnknownLayerTypeStrategy {
        FALLBACK_TO_RENDER,
        FALLBACK_TO_EMPTY,
        ERROR;
    }

    /**
     * Thrown by parseXML under the ERROR strategy; as a ParseException subclass it is caught
     * together with other parse failures.
     */
    public static class UnknownLayerType extends Design.ParseException {
        public UnknownLayerType() {
        }

        public UnknownLayerType(String message) {
            super(message);
        }

        public UnknownLayerType(String message, Throwable cause) {
            super(message, cause);
        }

        public UnknownLayerType(Throwable cause) {
            super(cause);
        }

        public UnknownLayerType(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
            super(message, cause, enableSuppression, writableStackTrace);
        }
    }
}
