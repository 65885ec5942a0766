/*
 * Inlines referenced SVG images into a saved calendar document. Unless the root's embed attribute
 * is "false", each image descendant whose embed attribute parses as true is replaced by a group.
 * The group holds deep copies of the children of the referenced document's root. The root is then
 * set to embed="false", so a second call does nothing.
 */
package de.torviria.xsvg.calendar.updater;

import de.torviria.xsvg.CeWeSVGDocumentException;
import de.torviria.xsvg.calendar.CeWeCalAttribute;
import de.torviria.xsvg.xml.DOMFactory;
import de.torviria.xsvg.xml.DOMUtil;
import de.torviria.xsvg.xml.SVGAttribute;
import de.torviria.xsvg.xml.SVGTag;
import de.torviria.xsvg.xml.SVGUtil;
import de.torviria.xsvg.xml.XLinkAttribute;

import java.net.URI;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class CalendarEmbedder {

	public static void embedIfRequired(final Element savedRoot, final URI contextURL) throws CeWeSVGDocumentException {
		if (!(DOMUtil.hasAttribute(savedRoot, CeWeCalAttribute.EMBED) && DOMUtil.getAttributeString(savedRoot, CeWeCalAttribute.EMBED).equalsIgnoreCase("false"))) {
			for (final Element e : DOMUtil.getDescendentElementsByName(savedRoot, SVGTag.IMAGE)) {
				if (DOMUtil.hasAttribute(e, CeWeCalAttribute.EMBED)) {
					if (Boolean.parseBoolean(DOMUtil.getAttributeString(e, CeWeCalAttribute.EMBED))) {
						embedReferencedImage(e, contextURL);
					}
				}
			}
			DOMUtil.setAttributeString(savedRoot, CeWeCalAttribute.EMBED, "false");
		}
	}

	private static void embedReferencedImage(final Element imageElement, final URI contextURL) throws CeWeSVGDocumentException {
		// The href is resolved against contextURL, so relative references point next to the saved
		// document.
		final URI imageURL = contextURL.resolve(DOMUtil.getAttributeString(imageElement, XLinkAttribute.HREF));
		final Document includeDoc = DOMFactory.createDocument(imageURL);

		// The group adds only the image's transform and a translate, with no scaling, so the sizes
		// must match. A mismatch throws; images embedded earlier stay replaced, and the root is
		// not marked.
		boolean equalsDimension = SVGUtil.readDimension(imageElement).equals(SVGUtil.readDimension(includeDoc.getDocumentElement()));
		if (!equalsDimension) {
			throw new CeWeSVGDocumentException(String.format("Embedding document '%s' into document '%s' not possible, sizes do not match!",
					imageURL, contextURL));
		}

		final Element cloneRoot = DOMUtil.createElement(imageElement.getOwnerDocument(), SVGTag.GROUP);
		// The image's transform comes first, then a translate built from the image's point as read
		// by SVGUtil.readPoint.
		DOMUtil.setAttributeString(cloneRoot, SVGAttribute.TRANSFORM, DOMUtil.getAttributeString(imageElement, SVGAttribute.TRANSFORM));
		SVGUtil.appendTranslate(cloneRoot, SVGUtil.readPoint(imageElement));
		imageElement.getParentNode().replaceChild(cloneRoot, imageElement);

		final NodeList list = includeDoc.getDocumentElement().getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
			final Node item = list.item(i);
			// Each child is deep-cloned and then moved into the target document under the group.
			final Node clone = item.cloneNode(true);
			DOMUtil.moveNodeToDocument(clone, cloneRoot, true);
		}
	}
}
