package de.brilaro.cewe.custom_copyrights;

import de.brilaro.xml.serializer.reflection.XMLHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandleLocal;
import std.datasource.abstractions.dao.Path;

public class CustomCopyright {

   public static final String CUSTOM_COPYRIGHT_FILE = "custom_copyright.svg";
   private static final String OLD_COPYRIGHT_REFERENCE = "copyright.svg";
   private static final String XREF_ATTRIB = "xlink:href";
   private static String WIDTH_ATTRIB = "width";
   private static String HEIGHT_ATTRIB = "height";
   private static String X_ATTRIB = "x";
   private static String Y_ATTRIB = "y";
   private static String FILL_ATTRIB = "fill";
   private static String FILL_CLASS = "class";
   private static String BACKGROUND_FILL_ATTRIB = "background_fill";
   private static String BACKGROUND_FILL_CLASS = "background_class";
   private static String TRANSFORM_ATTRIB = "transform";
   private static String LOGO_ELEM_TAG_NAME = "logo";

   /**
    * Any exception from serialisation is wrapped in a DSErr and returned instead of thrown.
    */
   public static final Result<None, DSErr> addCustomCopyrightToProject(DSHandleLocal handle, Document customCopyrightSVG) {
      return DS.write(handle, Path.create(CUSTOM_COPYRIGHT_FILE), out -> {
         try {
            XMLHelper.transform(customCopyrightSVG, out);
         } catch (Exception e) {
            return Result.err(DSErr.auto(e));
         }
         return Result.none();
      });
   }

   public static final Result<Boolean, DSErr> hasCustomCopyright(DSHandleLocal handle) {
      return DS.exists(handle, Path.create(CUSTOM_COPYRIGHT_FILE));
   }

   public static final Result<None, DSErr> removeCustomCopyright(DSHandleLocal handle) {
      return DS.delete(handle, Path.create(CUSTOM_COPYRIGHT_FILE));
   }

   /**
    * Each call parses the file anew, and because Throwable is caught, even errors come back as a
    * DSErr rather than propagating.
    */
   public static final Result<Document, DSErr> getCustomCopyright(DSHandleLocal handle) {
      return DS.read(handle, Path.create(CUSTOM_COPYRIGHT_FILE), is -> {
         try {
            return Result.ok(XMLHelper.load(is));
         } catch (Throwable e) {
            return Result.err(DSErr.auto(e));
         }
      });
   }

   public static final Result<None, DSErr> insertCustomCopyrightIntoSVG(DSHandleLocal handle, Element svg) {
      // The namespace is found through the prefix cewe on the owner document. The logo element,
      // the background fill values and the layertype attribute are all looked up or written with
      // this URI.
      String nsUri = svg.getOwnerDocument().lookupNamespaceURI("cewe");
      Optional<CustomCopyrightAttributes> attributesResult = CustomCopyrightAttributes.parseFromDocument(nsUri, svg);

      if (attributesResult.isEmpty()) {
         return Result.err(DSErr.auto(new IllegalStateException("provided document does not contain a 'cewe:logo' attribute'")));
      }

      CustomCopyrightAttributes attributes = attributesResult.get();

      Result<Document, DSErr> customCopyrightOpt = getCustomCopyright(handle);
      if (customCopyrightOpt.hasErr()) {
         return Result.err(customCopyrightOpt.getErr());
      }
      Document customCopyright = customCopyrightOpt.get();
      Element copyrightRoot = customCopyright.getDocumentElement();

      // Reusing the old logo's parent puts the new logo in the same layer. Without one, a new svg
      // layer is built with layertype render and the logo's x, y, width, height and transform, and
      // appended as the last child of svg.
      Optional<Element> layerOpt = removeOldCopyrightAndReturnParent(svg);
      Element layer;
      if (layerOpt.isPresent()) {
         layer = layerOpt.get();
      } else {
         layer = svg.getOwnerDocument().createElement("svg");
         layer.setAttributeNS(nsUri, "layertype", "render");
         attributes.writeToElement(nsUri, layer);
         svg.appendChild(layer);
      }

      // Attributes are set while the root still belongs to the loaded document. adoptNode then
      // rebinds it and its subtree to the page document, which appendChild needs to avoid a
      // wrong-document DOM error.
      insertLogoAttributes(attributes, copyrightRoot);
      Element logo = (Element) svg.getOwnerDocument().adoptNode(copyrightRoot);
      layer.appendChild(logo);

      return Result.none();
   }

   /**
    * Positions the loaded root from the logo values and recolours every rect and path descendant.
    * A colour and a class exclude each other: setting one removes the other attribute. When the
    * logo has both, the class branch runs second and wins, e.g. fill '#fff' and class 'c1' leave a
    * path with only class 'c1'. Absent values leave the element's own colouring untouched.
    */
   private static void insertLogoAttributes(CustomCopyrightAttributes attrs, Element copyrightRoot) {
      // Width and height print as floats, so a width of 40 becomes '40.0', while x and y are
      // written as whole numbers.
      copyrightRoot.setAttribute(X_ATTRIB, String.valueOf(attrs.x));
      copyrightRoot.setAttribute(Y_ATTRIB, String.valueOf(attrs.y));
      copyrightRoot.setAttribute(WIDTH_ATTRIB, String.valueOf(attrs.width));
      copyrightRoot.setAttribute(HEIGHT_ATTRIB, String.valueOf(attrs.height));

      NodeList rectElements = copyrightRoot.getElementsByTagName("rect");
      for (int i = 0; i < rectElements.getLength(); i++) {
         Node rectNode = rectElements.item(i);
         if (rectNode.getNodeType() != Node.ELEMENT_NODE) {
            continue;
         }

         Element rect = (Element) rectNode;

         if (attrs.backgroundFill != null) {
            rect.setAttribute(FILL_ATTRIB, attrs.backgroundFill);
            rect.removeAttribute(FILL_CLASS);
         }

         if (attrs.backgroundFillClass != null) {
            rect.setAttribute(FILL_CLASS, attrs.backgroundFillClass);
            rect.removeAttribute(FILL_ATTRIB);
         }
      }

      NodeList pathElements = copyrightRoot.getElementsByTagName("path");
      for (int i = 0; i < pathElements.getLength(); i++) {
         Node pathNode = pathElements.item(i);
         if (pathNode.getNodeType() != Node.ELEMENT_NODE) {
            continue;
         }
         Element path = (Element) pathNode;

         if (attrs.fill != null) {
            path.setAttribute(FILL_ATTRIB, attrs.fill);
            path.removeAttribute(FILL_CLASS);
         }

         if (attrs.fillClass != null) {
            path.setAttribute(FILL_CLASS, attrs.fillClass);
            path.removeAttribute(FILL_ATTRIB);
         }
      }
   }

   /**
    * Searches the whole owner document, not only the subtree under svg, and removes only the first
    * matching image.
    */
   private static Optional<Element> removeOldCopyrightAndReturnParent(Element svg) {
      NodeList images = svg.getOwnerDocument().getElementsByTagName("image");

      for (int i = 0; i < images.getLength(); i++) {
         Node imgNode = images.item(i);
         if (imgNode.getNodeType() != Node.ELEMENT_NODE) {
            continue;
         }

         Element img = (Element) imgNode;
         if (img.getTagName().equals("image") && img.hasAttribute(XREF_ATTRIB)) {
            if (img.getAttribute(XREF_ATTRIB).equals(OLD_COPYRIGHT_REFERENCE)) {
               Node parent = img.getParentNode();
               // Returning right after the removal matters because the node list is live: removing
               // an item shifts later items down one index.
               img.getParentNode().removeChild(img);
               return Optional.some((Element) parent);
            }
         }
      }

      return Optional.none();
   }

   /**
    * Logo values read from the page's cewe:logo element. Missing or unparseable numbers stay 0 and
    * missing strings stay null.
    */
   private static class CustomCopyrightAttributes {
      private int x;
      private int y;
      private float width;
      private float height;
      private String fill;
      private String fillClass;
      private String transform;
      private String backgroundFill;
      private String backgroundFillClass;

      private static Optional<CustomCopyrightAttributes> parseFromDocument(String nsUri, Element parent) {
         // Only the first logo in document order is used; any further logo elements are ignored.
         NodeList logosInDoc = parent.getOwnerDocument().getElementsByTagNameNS(nsUri, LOGO_ELEM_TAG_NAME);
         if (logosInDoc.getLength() == 0) {
            return Optional.none();
         }
         Element logoElement = (Element) logosInDoc.item(0);
         return Optional.some(parseFromElement(nsUri, logoElement));
      }

      private static CustomCopyrightAttributes parseFromElement(String nsUri, Element element) {
         CustomCopyrightAttributes result = new CustomCopyrightAttributes();
         // Unparseable numbers are silently skipped, leaving the field at 0; fractional x and y
         // values are rounded to the nearest integer, e.g. x="12.5" becomes 13.
         if (element.hasAttribute(X_ATTRIB)) {
            parseFloatSafe(element.getAttribute(X_ATTRIB)).map(aFloat -> result.x = Math.round(aFloat));
         }
         if (element.hasAttribute(Y_ATTRIB)) {
            parseFloatSafe(element.getAttribute(Y_ATTRIB)).map(aFloat -> result.y = Math.round(aFloat));
         }
         if (element.hasAttribute(WIDTH_ATTRIB)) {
            parseFloatSafe(element.getAttribute(WIDTH_ATTRIB)).map(aFloat -> result.width = aFloat);
         }
         if (element.hasAttribute(HEIGHT_ATTRIB)) {
            parseFloatSafe(element.getAttribute(HEIGHT_ATTRIB)).map(aFloat -> result.height = aFloat);
         }
         // The two background values are namespaced attributes, while fill, class, transform and
         // the geometry are read as plain attributes.
         if (element.hasAttributeNS(nsUri, BACKGROUND_FILL_ATTRIB)) {
            result.backgroundFill = element.getAttributeNS(nsUri, BACKGROUND_FILL_ATTRIB);
         }
         if (element.hasAttribute(FILL_ATTRIB)) {
            result.fill = element.getAttribute(FILL_ATTRIB);
         }
         if (element.hasAttribute(TRANSFORM_ATTRIB)) {
            result.transform = element.getAttribute(TRANSFORM_ATTRIB);
         }
         if (element.hasAttributeNS(nsUri, BACKGROUND_FILL_CLASS)) {
            result.backgroundFillClass = element.getAttributeNS(nsUri, BACKGROUND_FILL_CLASS);
         }
         if (element.hasAttribute(FILL_CLASS)) {
            result.fillClass = element.getAttribute(FILL_CLASS);
         }
         return result;
      }

      /**
       * Called only for a newly created layer. The transform goes on the layer, not on the logo,
       * so the logo's x and y are placed inside that transform.
       */
      private void writeToElement(String nsUri, Element p) {
         p.setAttribute(X_ATTRIB, Integer.toString(x));
         p.setAttribute(Y_ATTRIB, Integer.toString(y));
         p.setAttribute(WIDTH_ATTRIB, Float.toString(width));
         p.setAttribute(HEIGHT_ATTRIB, Float.toString(height));
         if (transform != null) {
            p.setAttribute(TRANSFORM_ATTRIB, transform);
         }
      }

      /**
       * A value such as '12px' or an empty string throws NumberFormatException and yields none, so
       * the caller keeps the default 0.
       */
      private static Optional<Float> parseFloatSafe(String in) {
         try {
            return Optional.some(Float.parseFloat(in));
         } catch (NumberFormatException e) {
            return Optional.none();
         }
      }

      private static Optional<Integer> parseIntSafe(String integer) {
         try {
            return Optional.some(Integer.parseInt(integer));
         } catch (NumberFormatException e) {
            return Optional.none();
         }
      }
   }
}
