/*
 * Checks that the style map of SimpleCSSInlineParser shows properties inherited from a parent
 * (font-family, color) alongside the element's own. It also checks that updateDOM writes back only
 * the element's properties, here the changed margin-left and the added text-decoration, leaving
 * the inherited font and color out of the style attribute.
 */
package de.brilaro.html;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/** The style attribute of an element of the html text, changed and written back. */
public class SimpleCSSInlineParserTest {
    @Test
    public void aChildsChangedMarginKeepsItsParentsFontOutOfItsStyle() throws Exception {
        Element span = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("span");
        span.setAttribute("style", "margin-left: 2pt;");
        Map<String, String> inherited = new HashMap<>();
        inherited.put("font-family", "Arial");
        inherited.put("color", "#ff0000");
        SimpleCSSInlineParser css = new SimpleCSSInlineParser(span, inherited);
        assertEquals("Arial", css.getCSSProperties().get("font-family"));

        css.getCSSProperties().put("margin-left", "4pt");
        css.getCSSProperties().put("text-decoration", "underline");
        css.updateDOM();
        assertEquals("margin-left: 4pt; text-decoration: underline;", span.getAttribute("style"));
    }
}
