package de.torviria.xsvg.xml;

import de.torviria.xsvg.CeWeSVGDocumentException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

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
			Document document = factory.newDocumentBuilder().parse(in);
			document.setDocumentURI(uri.toString());
			return document;
		} catch (Exception e) {
			throw new CeWeSVGDocumentException("cannot load " + uri, e);
		}
	}
}
