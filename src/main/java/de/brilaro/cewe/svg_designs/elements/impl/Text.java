/*
 * Models a text element of an SVG design: parseXML reads the "style" attribute into a key/value
 * map and collects the text of an initialText child, and addAsArea later builds an HTML area in
 * the project document from that state. The two fields mStyles and mInitialText are the shared
 * state. They are replaced together under the instance lock in parseXML and read under the same
 * lock in addAsArea, so parseXML has to run first for any style or text to carry over. Style
 * errors are reported through Document.handleParseException per entry rather than aborting the
 * whole element, and colour and size strings are delegated to SVGUtils.
 */
package de.brilaro.cewe.svg_designs.elements.impl;

import com.brilaro.wdg.FontFamily;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.svg_designs.FileResolver;
import de.brilaro.cewe.svg_designs.elements.DesignElement;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.core.lang.Pair;
import de.brilaro.core.log.Log;
import de.brilaro.core.math.Matrix3f;
import de.brilaro.html.BlockElement;
import de.brilaro.html.Unit;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import std.datasource.DSHandleLocal;

public class Text extends ElementBase {

    /**
     * Null until parseXML succeeds, and "" afterwards when the element had no initialText child.
     */
    private String mInitialText;
    /**
     * Style property name to value, with keys kept case-sensitive as written in the attribute.
     */
    private Map<String, String> mStyles = new TreeMap<>();
    /**
     * Matches a string that begins and ends with the same quote character. The match is greedy, so
     * only the outermost pair is taken.
     */
    private static final Pattern sQuotePattern = Pattern.compile("(\".*\"|'.*')");

    public Text(Layer layer) {
        super(layer);
        mParentLayer = layer;
    }

    public static class ImbalancedQuoteException extends Exception {
        public ImbalancedQuoteException() {
        }

        public ImbalancedQuoteException(String message) {
            super(message);
        }

        public ImbalancedQuoteException(String message, Throwable throwable) {
            super(message, throwable);
        }

        public ImbalancedQuoteException(Throwable throwable) {
            super(throwable);
        }

        public ImbalancedQuoteException(String message, Throwable throwable, boolean enableSuppression, boolean writableStackTrace) {
            super(message, throwable, enableSuppression, writableStackTrace);
        }
    }

    /**
     * Trims the input and strips one outer pair of matching quotes, then trims again: "'Arial '"
     * becomes "Arial" and "\"a\"b\"" becomes a"b. A lone quote character does not match and is
     * returned unchanged.
     */
    public static String removeQuotes(final String str) throws ImbalancedQuoteException {
        String trimmed = str.trim();
        final Matcher match = sQuotePattern.matcher(trimmed);
        if (match.matches()) {
            final String quoted = match.group(1);
            return quoted.substring(1, quoted.length() - 1).trim();
        } else {
            return trimmed;
        }
    }

    public static class MalformedStyleException extends Design.ParseException {
        public MalformedStyleException() {
        }

        public MalformedStyleException(String message) {
            super(message);
        }

        public MalformedStyleException(String message, Throwable throwable) {
            super(message, throwable);
        }

        public MalformedStyleException(Throwable throwable) {
            super(throwable);
        }

        public MalformedStyleException(String message, Throwable throwable, boolean enableSuppression, boolean writableStackTrace) {
            super(message, throwable, enableSuppression, writableStackTrace);
        }
    }

    /**
     * Turns a CSS-like "k: v; k2: v2" string into a sorted map. A malformed entry is handed to
     * Document.handleParseException, and the loop moves on to the next entry if that call returns.
     */
    protected static Map<String, String> parseStyles(final String text) throws Design.ParseException {
        // Splitting happens before any quote removal, so a ';' inside a quoted value still splits
        // the entry.
        final String[] kvs = text.split(";");
        final TreeMap<String, String> rv = new TreeMap<>();
        for (String kv : kvs) {
            try {
                // Entries that are empty after trimming, such as the one after a trailing ';', are
                // skipped silently.
                kv = removeQuotes(kv);
                if (kv.isEmpty()) {
                    continue;
                }
                // Only the first ':' separates key from value, so "a:b:c" gives key "a" and value
                // "b:c".
                int sep = kv.indexOf(':');
                // there has to be at least one character before :
                // and at least one character after
                if (sep >= 0 && sep < kv.length() - 1) {
                    String key = removeQuotes(kv.substring(0, sep));
                    String value = removeQuotes(kv.substring(sep + 1));
                    if (key.isEmpty() || value.isEmpty()) {
                        Document.handleParseException(new MalformedStyleException(kv));
                    } else {
                        /* Some SVGs have font-family values ending in -bold, -italic, -bolditalic or -regular.
                         * These suffixes are stripped. */
                        if (key.equals("font-family") && (value.toLowerCase().endsWith("-bold") || value.toLowerCase().endsWith("-italic") || value.toLowerCase().endsWith("-bolditalic") || value.toLowerCase().endsWith("-regular"))) {
                            // The suffix check ignores case and cuts at the last '-', so
                            // "Arial-BoldItalic" becomes "Arial" and "My-Font-Regular" becomes
                            // "My-Font".
                            value = value.substring(0, value.lastIndexOf("-"));
                        }
                        // A repeated key overwrites the earlier value, so the last occurrence
                        // wins.
                        rv.put(key, value);
                    }
                } else {
                    Document.handleParseException(new MalformedStyleException(kv));
                }
            } catch (ImbalancedQuoteException e) {
                Document.handleParseException(new MalformedStyleException(kv, e));
            }
        }
        return rv;
    }

    @Override
    public DesignElement.ElementType getElementType() {
        return DesignElement.ElementType.TEXT;
    }

    /**
     * Everything is parsed into locals first and committed to the fields only at the end, so a
     * parse failure leaves an earlier state intact.
     */
    @Override
    public void parseXML(Element xml, Matrix3f layerTransformation) throws Design.ParseException {
        // getAttribute returns an empty string for a missing attribute, so an absent style and an
        // empty one both take the warning branch.
        String _styles = xml.getAttribute("style").trim();
        Map<String, String> styles;
        if (_styles.isEmpty()) {
            Log.w(getClass(), "No styles for text-element. This is most likely an error...");
            styles = new TreeMap<>();
        } else {
            styles = parseStyles(_styles);
        }
        StringBuilder initialText = null;
        for (Node child = xml.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
            Element childElem = (Element) child;
            String childName = childElem.getLocalName();
            // getLocalName is null for DOM trees built without namespace awareness; in that case
            // no child matches and the text stays empty.
            if ("initialText".equals(childName)) {
                // Each initialText child starts a new builder, so with several such children only
                // the last one's text is kept.
                initialText = new StringBuilder();
                for (Node grandChild = childElem.getFirstChild(); grandChild != null; grandChild = grandChild.getNextSibling()) {
                    // Only TEXT_NODE children are appended; CDATA sections and entity references
                    // take the logging branch and are dropped.
                    if (grandChild.getNodeType() == Node.TEXT_NODE) {
                        initialText.append(grandChild.getNodeValue());
                    } else {
                        Log.d(getClass(), "Found stuff under initialText! Ignoring: " + grandChild.getNodeName());
                    }
                }
                if (initialText.length() == 0) {
                    Log.w(getClass(), "Found empty initialText! Looks strange...");
                }
            } else {
                Log.d(getClass(), "Ignoring trash under textarea: " + childElem.getTagName());
            }
        }
        // super.parseXML runs first, so if it throws, neither field is replaced.
        synchronized (this) {
            // Lets not change anything, if the parsing fails.
            super.parseXML(xml, layerTransformation);
            mStyles = styles;
            mInitialText = initialText != null ? initialText.toString() : "";
        }
    }

    public static class UnknownFontException extends Design.ApplicationException {
        public UnknownFontException() {
        }

        public UnknownFontException(String message) {
            super(message);
        }

        public UnknownFontException(String message, Throwable throwable) {
            super(message, throwable);
        }

        public UnknownFontException(Throwable throwable) {
            super(throwable);
        }

        public UnknownFontException(String message, Throwable throwable, boolean enableSuppression, boolean writableStackTrace) {
            super(message, throwable, enableSuppression, writableStackTrace);
        }
    }

    public static class UnknownTextAlignmentException extends Design.ParseException {
        public UnknownTextAlignmentException() {
        }

        public UnknownTextAlignmentException(String message) {
            super(message);
        }

        public UnknownTextAlignmentException(String message, Throwable throwable) {
            super(message, throwable);
        }

        public UnknownTextAlignmentException(Throwable throwable) {
            super(throwable);
        }

        public UnknownTextAlignmentException(String message, Throwable throwable, boolean enableSuppression, boolean writableStackTrace) {
            super(message, throwable, enableSuppression, writableStackTrace);
        }
    }

    public static class UnknownTextAnchorException extends Design.ParseException {
        public UnknownTextAnchorException() {
        }

        public UnknownTextAnchorException(String message) {
            super(message);
        }

        public UnknownTextAnchorException(String message, Throwable throwable) {
            super(message, throwable);
        }

        public UnknownTextAnchorException(Throwable throwable) {
            super(throwable);
        }

        public UnknownTextAnchorException(String message, Throwable throwable, boolean enableSuppression, boolean writableStackTrace) {
            super(message, throwable, enableSuppression, writableStackTrace);
        }
    }

    /**
     * Creates an HTML area in the given group and applies text, alignment, size, colour and font
     * from the parsed styles. Unrecognised values are reported through
     * Document.handleParseException, and if that handler returns, the setting is left at its
     * default. Any throwable removes the area again before propagating, so the document is not
     * left with a half-built area.
     */
    @Override
    public synchronized Area addAsArea(FileResolver fileResolver,
                                       Matrix3f layerTransformation,
                                       ProjectDocument ppm,
                                       Group group,
                                       List<AreaImage> imageAreaList,
                                       DSHandleLocal dsHandleLocal) throws Design.ParseException, UnknownFontException {
        final Area area;
        // Locking the group serialises area creation within it; the instance lock from the method
        // keeps the fields stable meanwhile.
        synchronized (group) {
            area = ppm.addArea(group.getId(), SubGroupId.USER_3, AreaType.Html);
            try {
                AreaHtml html = area.getAbstraction(AreaHtml.class);
                IHtmlTextEditorPPM ihtmlTextEditorPPM = IHtmlTextEditorPPM.editHTML(html);
                // mInitialText is null only when parseXML never completed; a single space is used
                // then.
                if (mInitialText != null) {
                    ihtmlTextEditorPPM.setText(mInitialText);
                } else {
                    ihtmlTextEditorPPM.setText(" ");
                }

                setAreaProperties(layerTransformation, area);

                // Move the alignment value in 2-dimensional representation into 1 dim.
                final BlockElement.InlineElementLayouter.Mode[] alignmentModeValues = new BlockElement.InlineElementLayouter.Mode[]{
                        BlockElement.InlineElementLayouter.Mode.TOP_LEFT, BlockElement.InlineElementLayouter.Mode.TOP, BlockElement.InlineElementLayouter.Mode.TOP_RIGHT,
                        BlockElement.InlineElementLayouter.Mode.LEFT, BlockElement.InlineElementLayouter.Mode.CENTER, BlockElement.InlineElementLayouter.Mode.RIGHT,
                        BlockElement.InlineElementLayouter.Mode.BOTTOM_LEFT, BlockElement.InlineElementLayouter.Mode.BOTTOM, BlockElement.InlineElementLayouter.Mode.BOTTOM_RIGHT
                };

                // Defaults to start/top (index 0), which is also what remains after an unknown
                // value is reported.
                int horizontalAlignment = 0;
                String textAnchor = mStyles.get("text-anchor");
                if ("start".equals(textAnchor)) {
                    horizontalAlignment = 0;
                } else if ("middle".equals(textAnchor)) {
                    horizontalAlignment = 1;
                } else if ("end".equals(textAnchor)) {
                    horizontalAlignment = 2;
                } else if (textAnchor != null) {
                    Document.handleParseException(new UnknownTextAnchorException(textAnchor));
                }

                int verticalAlignment = 0;
                String vertical_align = mStyles.get("vertical-align");
                if ("top".equals(vertical_align)) {
                    verticalAlignment = 0;
                } else if ("middle".equals(vertical_align)) {
                    verticalAlignment = 1;
                } else if ("bottom".equals(vertical_align)) {
                    verticalAlignment = 2;
                } else if (vertical_align != null) {
                    Document.handleParseException(new UnknownTextAlignmentException(vertical_align));
                }
                // The table is row-major with vertical as the row: "middle" anchor with "bottom"
                // alignment gives 3*2 + 1 = 7, which is BOTTOM.
                ihtmlTextEditorPPM.setAlignment(alignmentModeValues[3 * verticalAlignment + horizontalAlignment]);
                {
                    String fontSize = mStyles.get("font-size");
                    if (fontSize != null) {
                        try {
                            Pair<Float, Unit> pair = SVGUtils.parseDimension(fontSize);
                            Unit unit = pair.getSecond();
                            // Pixel sizes are converted to points using the document DPI. With a
                            // DPI of zero or less, the size stays in pixels.
                            if (unit == Unit.PIXEL) {
                                float dpi = getParentDocument().getDPI();
                                if (dpi > 0) {
                                    unit = Unit.POINT;
                                    // For example, 24px at 96 dpi becomes 24 / 96 * 72 = 18pt.
                                    pair.setFirst(pair.getFirst() / dpi * 72);
                                }
                            }
                            ihtmlTextEditorPPM.setTextSize(pair.getFirst(), unit);
                        } catch (Design.ParseException e) {
                            Document.handleParseException(e);
                        }
                    }
                }

                String fill = mStyles.get("fill");
                if (fill != null) {
                    try {
                        int color = SVGUtils.parseColor(fill);
                        ihtmlTextEditorPPM.setColor(color);
                    } catch (Design.ParseException e) {
                        Document.handleParseException(e);
                    }
                }

                String fontFamilyStr = mStyles.get("font-family");
                if (fontFamilyStr != null) {
                    // The family name has already had any -bold/-italic/-regular suffix removed by
                    // parseStyles.
                    FontFamily fontFamily = SkiaGraphics.getInstance().getFontManager().getFontFamily(fontFamilyStr);
                    if (fontFamily != null) {
                        // Weight and slant are always normal and upright, so a stripped
                        // "Arial-Bold" is set as regular Arial.
                        ihtmlTextEditorPPM.setFont(fontFamily.getTypeface(FontStyle.Weight.NORMAL_WEIGHT, FontStyle.Slant.UPRIGHT_SLANT));
                    } else {
                        Document.handleParseException(new UnknownFontException("no such font-family: " + fontFamilyStr));
                    }
                }
                // Margins are zeroed and invalidate is called only after every setter has run.
                ihtmlTextEditorPPM.setTextMargins(0, 0, 0, 0);
                ihtmlTextEditorPPM.invalidate();
                html.setAutomaticallyManagedTextSize(false);
            } catch (Throwable t) {
                // ppm.addArea ran before the try block, so this removal covers every failure after
                // the area was created.
                ppm.removeArea(area.getId());
                throw t;
            }
        }
        return area;
    }

    /**
     * Returns the family after suffix stripping, or null when no font-family style was given or
     * parseXML has not run.
     */
    public String getFont() {
        return mStyles.get("font-family");
    }

}
