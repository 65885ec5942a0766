package de.torviria.xsvg.xml;

import de.torviria.xsvg.CeWeSVGDocumentException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Loads the SVG documents that calendars refer to, through an exchangeable resolver.
 */
public final class DOMFactory {

	/**
	 * Opens the data behind a URI.
	 */
	public interface Resolver {
		InputStream open(URI uri) throws IOException;
	}

	private static volatile Resolver sResolver = uri -> uri.toURL().openStream();

	private DOMFactory() {
	}

	public static void setResolver(Resolver resolver) {
		sResolver = resolver;
	}

	/**
	 * Parses the (namespace aware) document at the URI.
	 */
	public static Document createDocument(URI uri) throws CeWeSVGDocumentException {
		try (InputStream in = sResolver.open(uri)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// These feature names belong to Xerces; other parsers reject them, so they are set
			// only when that factory was chosen.
			if (factory.getClass().getName().contains("xerces")) {
				factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			Document document = factory.newDocumentBuilder().parse(in);
			document.setDocumentURI(uri.toString());
			return document;
		} catch (Exception e) {
			throw new CeWeSVGDocumentException("cannot load " + uri, e);
		}
	}
}
