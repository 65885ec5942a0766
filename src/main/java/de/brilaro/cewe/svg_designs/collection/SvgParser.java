package de.brilaro.cewe.svg_designs.collection;

import de.brilaro.svg.CSSRules;
import de.brilaro.svg.SVGDocument;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Provides the ability to parse SVG files in various ways including SVG files as well as CSS files.
 * The implementation can be replaced with {@link #setParser(SvgParser)}
 */
public abstract class SvgParser {

	/**
	 * Process-wide parser; it holds WdySvgParser from class load until setParser replaces it.
	 */
	private static SvgParser sInstance;

	static {
		// default implementation
		setParser(new WdySvgParser());
	}

	/**
	 * Swaps the parser for every later caller of get(). There is no synchronization, and null is
	 * stored as given.
	 */
	public static void setParser(SvgParser instance) {
		sInstance = instance;
	}

	public static SvgParser get() {
		return sInstance;
	}

	/**
	 * Returns the stylesheets referenced in an SVG file.
	 * @param inputStream SVG file
	 * @return List of {@link Stylesheet}
	 */
	public abstract List<Stylesheet> getStylesheets(InputStream inputStream);

	/**
	 * Returns the font-families referenced by the style rules and the elements of the SVG file.
	 * @param inputStream SVG file
	 * @return List of potentially used font-families
	 */
	public abstract String[] getPotentiallyUsedFontsOfSvg(InputStream inputStream);

	/**
	 * Returns the font-families defined in the CSS file.
	 * @param inputStream stylesheet
	 * @return List of potentially used font-families
	 */
	public abstract String[] getPotentiallyUsedFontsOfCss(InputStream inputStream);

	/**
	 * Implementation which uses the de.brilaro.svg library
	 */
	public static class WdySvgParser extends SvgParser {

		@Override
		public List<Stylesheet> getStylesheets(InputStream inputStream) {
			SVGDocument doc = new SVGDocument(inputStream);

			List<Stylesheet> stylesheets = new ArrayList<>(8);
			for (SVGDocument.Stylesheet stylesheet : doc.stylesheets()) {
				stylesheets.add(new Stylesheet(stylesheet.href(), stylesheet.alternate(), stylesheet.title()));
			}

			return stylesheets;
		}

		@Override
		public String[] getPotentiallyUsedFontsOfSvg(InputStream inputStream) {
			SVGDocument doc = new SVGDocument(inputStream);
			// Stylesheets are applied before the fonts are collected, so that element font
			// families reflect the applied style rules.
			doc.applyStylesheets(null);

			// A TreeSet drops duplicates and keeps the names sorted, so a font found both in the
			// rules and on an element is returned only once.
			Set<String> fonts = new TreeSet<>(Arrays.asList(new CSSRules(doc).getUsedFontFamilies()));
			doc.visitElements(svgElement -> {
				fonts.addAll(Arrays.asList(svgElement.fontFamilies()));
			});

			return fonts.toArray(new String[0]);
		}

		@Override
		public String[] getPotentiallyUsedFontsOfCss(InputStream inputStream) {
			// Reads the stylesheet directly, without any SVG document around it.
			return new CSSRules(inputStream).getUsedFontFamilies();
		}
	}
}
