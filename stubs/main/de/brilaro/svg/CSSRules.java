/*
 * Stand-in for the native SVG engine (not available here): the CSS rules of a document or a
 * stylesheet, read for the font families they use.
 */
package de.brilaro.svg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CSS rules by selector.
 */
public class CSSRules {
	private static final Pattern sRule = Pattern.compile("([^{}]+)\\{([^}]*)\\}");
	private final Map<String, Map<String, String>> mRules;

	/**
	 * The rules of the document's style elements and of the stylesheets applied to it.
	 */
	public CSSRules(SVGDocument document) {
		mRules = document.rules();
	}

	public CSSRules(InputStream stylesheet) {
		mRules = new LinkedHashMap<>();
		parse(read(stylesheet), mRules);
	}

	static String read(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read stylesheet", e);
		}
	}

	/**
	 * Adds the rules of the CSS text; a selector list gives each selector the declarations.
	 */
	static void parse(String css, Map<String, Map<String, String>> into) {
		Matcher m = sRule.matcher(css.replaceAll("(?s)/\\*.*?\\*/", ""));
		while (m.find()) {
			Map<String, String> declarations = parseDeclarations(m.group(2));
			for (String selector : m.group(1).split(",")) {
				into.computeIfAbsent(selector.trim(), s -> new LinkedHashMap<>()).putAll(declarations);
			}
		}
	}

	static Map<String, String> parseDeclarations(String block) {
		Map<String, String> result = new LinkedHashMap<>();
		if (block == null) {
			return result;
		}
		for (String declaration : block.split(";")) {
			int colon = declaration.indexOf(':');
			if (colon > 0) {
				result.put(declaration.substring(0, colon).trim().toLowerCase(), declaration.substring(colon + 1).trim());
			}
		}
		return result;
	}

	/**
	 * The font families that the rules name, each once.
	 */
	public String[] getUsedFontFamilies() {
		Set<String> families = new LinkedHashSet<>();
		for (Map<String, String> rule : mRules.values()) {
			String value = rule.get("font-family");
			if (value != null) {
				for (String family : value.split(",")) {
					String f = family.trim().replace("'", "").replace("\"", "");
					if (!f.isEmpty()) {
						families.add(f);
					}
				}
			}
		}
		return families.toArray(new String[0]);
	}
}
