/*
 * Stand-in for the native SVG engine (not available here): parses an SVG document for its size,
 * stylesheets, rules and elements; render fills its rect and path elements with their fill
 * colour and fill opacity (nothing else: no strokes, text, images, transforms or view box);
 * createBitmap's bitmap stays blank.
 */
package de.brilaro.svg;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.RegionIterator;

import java.io.Closeable;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

/**
 * A parsed SVG document.
 */
public class SVGDocument implements Closeable {
	private static final Pattern sPseudoAttribute = Pattern.compile("(\\w+)\\s*=\\s*[\"']([^\"']*)[\"']");

	private final Document mDocument;
	private final Map<String, Map<String, String>> mRules = new LinkedHashMap<>();

	public SVGDocument(InputStream in) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			mDocument = factory.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IllegalArgumentException("not an SVG document", e);
		}
		clearStyles();
	}

	/**
	 * Drops the rules of the stylesheets applied so far; the document's own style elements stay.
	 */
	public void clearStyles() {
		mRules.clear();
		NodeList styles = mDocument.getElementsByTagNameNS("*", "style");
		for (int i = 0; i < styles.getLength(); i++) {
			CSSRules.parse(styles.item(i).getTextContent(), mRules);
		}
	}

	Map<String, Map<String, String>> rules() {
		return mRules;
	}

	/**
	 * A stylesheet that the document refers to by an xml-stylesheet instruction.
	 */
	public static class Stylesheet {
		private final String mHref;
		private final boolean mAlternate;
		private final String mTitle;

		Stylesheet(String href, boolean alternate, String title) {
			mHref = href;
			mAlternate = alternate;
			mTitle = title;
		}

		public String href() {
			return mHref;
		}

		public boolean alternate() {
			return mAlternate;
		}

		public String title() {
			return mTitle;
		}
	}

	public List<Stylesheet> stylesheets() {
		List<Stylesheet> result = new ArrayList<>();
		NodeList children = mDocument.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (n instanceof ProcessingInstruction && "xml-stylesheet".equals(((ProcessingInstruction) n).getTarget())) {
				Map<String, String> attributes = new LinkedHashMap<>();
				Matcher m = sPseudoAttribute.matcher(((ProcessingInstruction) n).getData());
				while (m.find()) {
					attributes.put(m.group(1), m.group(2));
				}
				if (attributes.containsKey("href")) {
					result.add(new Stylesheet(attributes.get("href"), "yes".equals(attributes.get("alternate")), attributes.get("title")));
				}
			}
		}
		return result;
	}

	/**
	 * Applies the given stylesheets (read through the bindings; none without bindings), or the
	 * document's non-alternate stylesheets if none is given.
	 */
	public void applyStylesheets(InputBindings bindings, String... stylesheetPaths) {
		if (bindings == null) {
			return;
		}
		List<String> paths = new ArrayList<>();
		if (stylesheetPaths.length > 0) {
			for (String path : stylesheetPaths) {
				paths.add(path);
			}
		} else {
			for (Stylesheet stylesheet : stylesheets()) {
				if (!stylesheet.alternate()) {
					paths.add(stylesheet.href());
				}
			}
		}
		for (String path : paths) {
			InputStream in = bindings.openStream(path);
			if (in != null) {
				CSSRules.parse(CSSRules.read(in), mRules);
			}
		}
	}

	/**
	 * The width and height given by the root element (or its view box).
	 */
	public double[] documentSize() {
		Element root = mDocument.getDocumentElement();
		double width = length(root.getAttribute("width"));
		double height = length(root.getAttribute("height"));
		String[] viewBox = root.getAttribute("viewBox").trim().split("[\\s,]+");
		if ((width <= 0 || height <= 0) && viewBox.length == 4) {
			width = Double.parseDouble(viewBox[2]);
			height = Double.parseDouble(viewBox[3]);
		}
		return new double[] { width, height };
	}

	private static double length(String value) {
		String v = value.trim().replaceAll("[a-z%]+$", "");
		try {
			return v.isEmpty() ? 0 : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Receives the elements of a document.
	 */
	public interface ElementVisitor {
		void visit(SVGElement element);
	}

	/**
	 * Visits all elements in document order.
	 */
	public void visitElements(ElementVisitor visitor) {
		visit(mDocument.getDocumentElement(), visitor);
	}

	private void visit(Element element, ElementVisitor visitor) {
		visitor.visit(new SVGElement(this, element));
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				visit((Element) children.item(i), visitor);
			}
		}
	}

	/**
	 * Renders the document into the output context: each rect and path element whose fill is not
	 * none is filled with its fill colour (its alpha times the fill opacity), through the context's
	 * matrix, as the whole units of the output that it covers.
	 */
	public void render(OutputContext context) {
		de.brilaro.bellerophonjni.api.OutputContext target = context.getTarget();
		Matrix matrix = target.getMatrix();
		Region bounds = new Region(0, 0, (int) Math.ceil(target.width()), (int) Math.ceil(target.height()));
		target.setMatrix(new Matrix());
		try {
			visitElements(element -> {
				Path outline = element.outline();
				if (outline == null) {
					return;
				}
				float[] fill = element.fillColor();
				String opacity = element.property("fill-opacity");
				fill[3] *= opacity == null ? 1 : Float.parseFloat(opacity);
				if (fill[3] <= 0) {
					return;
				}
				outline.transform(matrix);
				Region covered = new Region();
				covered.setPath(outline, bounds);
				Rect r = new Rect();
				for (RegionIterator it = new RegionIterator(covered); it.next(r);) {
					target.fillRect(new double[] { r.left, r.top, r.width(), r.height() }, fill);
				}
			});
		} finally {
			target.setMatrix(matrix);
		}
	}

	/**
	 * A bitmap of the document at the given size; the stand-in's is blank (transparent).
	 */
	public Bitmap createBitmap(int width, int height, boolean keepAspectRatio, InputBindings bindings) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	@Override
	public void close() {
	}
}
