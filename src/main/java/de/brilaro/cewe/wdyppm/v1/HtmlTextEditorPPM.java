/*
 * Wraps the HTML markup of an AreaHtml so its text and styling can be read, changed and rendered.
 * The markup is parsed into a DOM (mXml), and an HTMLEngine render tree (mEngine) is built from it
 * and laid out to the area's width and height. Getters and setters walk that tree, either as flat
 * inline text tokens or as block elements. Setters change only the tree, so invalidate must
 * serialize it back into the area's markup before rebuildEngine re-reads that markup, or the
 * changes are lost. Rendering passes the plain text, a TextFormat built from the first styled
 * token and layout properties built from the area to Bellerophon.
 */
package de.brilaro.cewe.wdyppm.v1;

import android.graphics.Bitmap;

import com.brilaro.wdg.Color;
import com.brilaro.wdg.FontFamily;
import com.brilaro.wdg.FontManager;
import com.brilaro.wdg.FontStyle.Slant;
import com.brilaro.wdg.FontStyle.Weight;
import com.brilaro.wdg.ITypeface;
import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.bellerophonjni.api.Bellerophon;
import de.brilaro.bellerophonjni.api.BlockLayoutProperties;
import de.brilaro.bellerophonjni.api.FontDatabase;
import de.brilaro.bellerophonjni.api.ImageOutputContext;
import de.brilaro.bellerophonjni.api.OutputContext;
import de.brilaro.bellerophonjni.api.TextFormat;
import de.brilaro.core.graphics.RectF;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.text.UtilText;
import de.brilaro.core.xml.dom.XML;
import de.brilaro.html.Alignment;
import de.brilaro.html.BlockElement;
import de.brilaro.html.BlockElement.InlineElementLayouter.Mode;
import de.brilaro.html.BlockElement.InlineElementText;
import de.brilaro.html.BlockElement.InlineElementWord;
import de.brilaro.html.Font;
import de.brilaro.html.FormatableElement;
import de.brilaro.html.HTMLEngine;
import de.brilaro.html.Unit;
import de.brilaro.xml.serializer.reflection.XMLHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * Editor bound to one AreaHtml at a time. The area's markup is the persistent state, and the
 * engine and parsed document are caches derived from it.
 */
@Deprecated
public class HtmlTextEditorPPM implements IHtmlTextEditorPPM {

    /**
     * Fraction of the area's width and height used as the margin on each side when the area
     * manages text size automatically. For example, an area 2000 wide and 1000 high gets 200 left
     * and right and 100 top and bottom.
     */
    private static float defaultRelativeMargin = 0.1f;


    /**
     * Full HTML document whose body is vertically centred, with $CONTENT placed directly inside
     * the body.
     */
    private static final String BASE_HTML_SPINETEXT_TEMPLATE =
        "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0//EN\" \"http://www.w3.org/TR/REC-html40/strict.dtd\"> "
            +
            "<html> "
            +
            "<head> "
            +
            "<meta name=\"qrichtext\" content=\"1\" charset=\"UTF-8\" /> "
            +
            "<style type=\"text/css\"> "
            +
            "p,li { "
            +
            "\twhite-space: pre-wrap; "
            +
            "} "
            +
            "</style> "
            +
            "</head> "
            +
            "<body "
            +
            "\tstyle=\"font-family: 'Arial'; vertical-align:middle; font-size: 16pt; font-weight: 400; font-style: normal;\">$CONTENT"
            +
            "</body> "
            +
            "</html>";

    /**
     * One zero-margin, zero-indent, left-aligned paragraph. resetWithText fills $CONTENT with one
     * escaped line of text per copy.
     */
    private static final String BASE_CONTENT_TEMPLATE =
        "<p align=\"left\" style=\"margin-left: 0px;margin-right: 0px;margin-bottom: 0px;text-indent: 0px;margin-top: 0px;-qt-block-indent: 0;\">$CONTENT</p>";

    /**
     * Default document: an Arial 16pt body holding a root table with 5px margins and a single cell
     * where $CONTENT goes. It serves as the fallback when markup cannot be parsed and as the
     * wrapper for the paragraphs built by resetWithText.
     */
    private static final String BASE_HTML_TEMPLATE =
        "<html> "
            +
            "<head> "
            +
            "<meta name=\"qrichtext\" content=\"1\" charsetf=\"UTF-8\"/> "
            +
            "<style type=\"text/css\"> "
            +
            "p,li { "
            +
            "\twhite-space: pre-wrap; "
            +
            "} "
            +
            "</style> "
            +
            "</head> "
            +
            "<body "
            +
            "\tstyle=\"font-family: 'Arial'; font-size: 16pt; font-weight: 400; font-style: normal;\"> "
            +
            "\t<table "
            +
            "\t\tstyle=\"-qt-table-type: root; margin-top: 5px; margin-bottom: 5px; margin-left: 5px; margin-right: 5px;\"> "
            +
            "\t\t<tr> "
            +
            "\t\t\t<td style=\"border: none;\"> "
            +
            "\t\t\t\t$CONTENT "
            +
            "\t\t\t</td> "
            +
            "\t\t</tr> "
            +
            "\t</table> "
            +
            "</body> "
            +
            "</html>";
    /**
     * Replaced by every rebuildEngine call, so style changes on an older engine vanish unless they
     * were serialized first.
     */
    private HTMLEngine mEngine;

    /**
     * Cached parse of the area's markup. getFormattedText parses only while this is null, which is
     * why rebuildEngine clears it first.
     */
    private Document mXml;

    /**
     * Both source and sink of the markup. Its area size drives layout, and its auto-size settings
     * drive invalidate and the layout properties.
     */
    private AreaHtml mTextArea;


    /**
     * Creates an editor for the given area. The engine is built at once from the area's current
     * markup.
     */
    public static HtmlTextEditorPPM openAreaForMigration(AreaHtml areaHtml) {
        return new HtmlTextEditorPPM(areaHtml);
    }

    /**
     * The area must be non-null and have an area with a size, because rebuildEngine reads its
     * markup and dimensions right away.
     */
    protected HtmlTextEditorPPM(AreaHtml areaHtml) {
        mTextArea = areaHtml;
        rebuildEngine();
    }

    @Override
    public void setTextArea(AreaHtml areaHtml) {
        // Switching areas drops any style changes on the previous engine that were not serialized
        // by invalidate.
        mTextArea = areaHtml;
        rebuildEngine();
    }

    /**
     * Fits with a minimum of 0 pt, so shrinking continues until the text fits or the size reaches
     * 0.
     */
    private void setTextSizeToFitArea(float maxPt) {
        setTextSizeToFitArea(maxPt, 0);
    }

    // adjusts the text size in 1pt steps until the laid out text fits the area
    private void setTextSizeToFitArea(float maxPt, float minPt) {
        // With maxPt above 0 the search starts at maxPt, and maxReached disables growing, so it
        // only shrinks. For example, max 20, min 8 and a text that fits at 14 gives 20, 19, …, 14,
        // then stops. Without a maximum it grows while the bounds are narrower or shorter than the
        // area. Once both a grow and a shrink have happened, the next fitting state ends the loop,
        // which prevents oscillating between two sizes. Overflowing text is left at minPt when
        // that is reached.
        boolean ready = false;


        boolean lastShrink = false;
        boolean lastGrow = false;
        boolean maxReached = false;
        if (maxPt > 0) {
            maxReached = true;
            setTextSize(maxPt, Unit.POINT);
        }

        while (!ready) {

            // setTextSize only changed the render tree, so it is serialized into the markup and
            // the engine is rebuilt. Only then does getBounds reflect the new size.
            String xml = mEngine.serializeRenderTree();
            mTextArea.setMarkup(xml);
            rebuildEngine();

            if (getBounds().width() > mTextArea.getArea().getWidth()
                || getBounds().height() > mTextArea.getArea().getHeight()) {
                // Shrinking stops once the size is at or below minPt, even if the text still
                // overflows.
                if (getTextSize(Unit.POINT) > minPt) {
                    setTextSize(getTextSize(Unit.POINT) - 1, Unit.POINT); // shrink
                    lastShrink = true;
                } else {
                    ready = true;
                }
            } else if (!maxReached && (getBounds().width() < mTextArea.getArea().getWidth()
                || getBounds().height() < mTextArea.getArea().getHeight()) &&
                (!(lastGrow && lastShrink))) {
                lastGrow = true;
                setTextSize(getTextSize(Unit.POINT) + 1, Unit.POINT); // grow
            } else {
                ready = true;
            }

        }
    }

    /**
     * Parses the current markup afresh. If the markup is null or both parsers fail, the markup is
     * replaced with the default template and parsed again. The new engine is laid out to the
     * area's width and height, and getBounds reads that layout.
     */
    private void rebuildEngine() {
        mXml = null;
        mXml = getFormattedText();

        if (mXml == null) {
            mTextArea.setMarkup(BASE_HTML_TEMPLATE);

            mXml = getFormattedText();
        }

        mEngine = new HTMLEngine(
            SkiaGraphics
                .getInstance());
        mEngine.buildRenderTree(mXml);

        mEngine.layoutRenderTree(mTextArea.getArea().getWidth(),
            mTextArea.getArea().getHeight());
    }

    /**
     * Bounds from the most recent layoutRenderTree call in rebuildEngine.
     */
    private RectF getBounds() {
        return mEngine.getBounds();
    }

    /**
     * Returns the cached document when present. Otherwise it tries the strict XML parser, then the
     * lenient helper, logging each failure. It returns null when the markup is null or both
     * parsers fail.
     */
    private Document getFormattedText() {
        if (mXml == null && mTextArea.getMarkup() != null) {
            try {
                mXml = XML.load(mTextArea.getMarkup()).getDocumentElement().getDelegate()
                    .getOwnerDocument();
            } catch (Exception xe) {
                LoggerFactory.getLogger(getClass()).error("failed to parse xml using strict parser", xe);
                try {
                    mXml = XMLHelper.loadMisformed(mTextArea.getMarkup(), "UTF-8");
                } catch (Exception e2) {
                    LoggerFactory.getLogger(getClass()).error("failed to parse xml using slurper", e2);
                }
            }
        }

        return mXml;
    }

    /**
     * Flattens the tree into text fragments, with a "\n" token after every block. Nested blocks
     * pile newlines at the end, so trailing ones are stripped. For example, [a, \n, b, \n, \n, \n]
     * becomes [a, \n, b]. Newline tokens carry no render style, so the style methods skip them.
     */
    private List<InlineElementText> getTextElements() {

        ArrayList<InlineElementText> ret = new ArrayList<InlineElementText>();
        getRecursiveElements(ret, mEngine.getRenderTree());
        while (ret.size() > 0 && ret.get(ret.size() - 1).getText().equals("\n")) {
            ret.remove(ret.size() - 1);
        }
        return ret;
    }

    /**
     * Block elements in pre-order, each parent before its children.
     */
    private List<BlockElement> getBlockElements() {
        ArrayList<BlockElement> ret = new ArrayList<BlockElement>();
        getRecursiveBlockElements(ret, mEngine.getRenderTree());
        return ret;
    }

    /**
     * Descent stops at any element that is not a block, so blocks nested inside inline content are
     * not visited.
     */
    private void getRecursiveBlockElements(ArrayList<BlockElement> aHost,
        FormatableElement aElem) {
        // type 2: block element
        if (aElem.getType() == 2) {
            aHost.add((BlockElement) aElem);
            for (FormatableElement child : ((BlockElement) aElem).getChildren()) {
                getRecursiveBlockElements(aHost, child);
            }
        }
    }

    /**
     * Word elements contribute their fragments, blocks recurse and then add a newline token, and
     * elements of any other type are dropped.
     */
    private void getRecursiveElements(ArrayList<InlineElementText> aHost, FormatableElement aElem) {
        // type 1: word element, type 2: block element
        if (aElem.getType() == 1) {
            aHost.addAll(((InlineElementWord) aElem).getTextFragments());
        } else if (aElem.getType() == 2) {
            for (FormatableElement child : ((BlockElement) aElem).getChildren()) {
                getRecursiveElements(aHost, child);
            }
            aHost.add(
                new InlineElementText(null, "\n", null)); // line break after each block
        }
    }

    @Override
    public void setColor(int color) {
        // ensureTokens gives an empty text a placeholder token, so the colour has something to
        // attach to. The change stays in the render tree until invalidate.
        List<InlineElementText> tokens = ensureTokens();
        for (int i = 0, to = tokens.size(); i < to; ++i) {
            InlineElementText text = tokens.get(i);
            if (text.getRenderStyle() != null) {
                text.getRenderStyle().getFont().getColor().setColor(color);
            }
        }
    }

    @Override
    public void setFont(ITypeface type) {
        // Applies the typeface to every styled token. Like the other setters, it changes only the
        // current render tree.
        List<InlineElementText> tokens = ensureTokens();
        for (int i = 0, to = tokens.size(); i < to; ++i) {
            InlineElementText text = tokens.get(i);
            if (text.getRenderStyle() != null) {
                text.getRenderStyle().getFont().setThroughAndroidFont(type);
            }
        }
    }

    /**
     * If the tree yields no tokens, the markup is reset to a single-space paragraph and rebuilt.
     * Because that paragraph always produces a token, InternalError marks a state that should not
     * occur.
     */
    private List<InlineElementText> ensureTokens() {
        List<InlineElementText> tokens = getTextElements();
        if (tokens.size() == 0) {
            resetWithText("");
            tokens = getTextElements();

            if (tokens.size() == 0) {
                throw new InternalError();
            }
        }
        return tokens;
    }

    @Override
    public List<EnumSet<StyleFlags>> getTextStyles() {
        // Returns one set per token, in token order. Inner newline tokens have no render style, so
        // they yield empty sets, and the list can be longer than the number of styled tokens.
        List<EnumSet<StyleFlags>> ret = new ArrayList<EnumSet<StyleFlags>>(4);

        List<InlineElementText> tokens = ensureTokens();
        for (int i = 0, to = tokens.size(); i < to; ++i) {
            InlineElementText text = tokens.get(i);
            EnumSet<IHtmlTextEditorPPM.StyleFlags> flags = EnumSet
                .noneOf(IHtmlTextEditorPPM.StyleFlags.class);

            if (text.getRenderStyle() != null) {
                if (text.getRenderStyle().getFont().getTextDecoration().isUnderline()) {
                    flags.add(IHtmlTextEditorPPM.StyleFlags.UNDERLINED);
                }

                if (text.getRenderStyle().getFont().getFontStyle().isItalic()) {
                    flags.add(IHtmlTextEditorPPM.StyleFlags.ITALIC);
                }

                // Any weight at or above semibold counts as bold.
                if (text.getRenderStyle().getFont().getFontWeight().getWeight().getValue() >= Weight.SEMIBOLD_WEIGHT
                    .getValue()) {
                    flags.add(IHtmlTextEditorPPM.StyleFlags.BOLD);
                }
            }

            ret.add(flags);
        }

        return ret;
    }

    @Override
    public void setTextStyle(EnumSet<StyleFlags> set) {
        // All three attributes are written on every styled token, so a flag missing from the set
        // clears that style. Bold maps to BOLD_WEIGHT and anything else to NORMAL_WEIGHT.
        List<InlineElementText> tokens = ensureTokens();
        for (int i = 0, to = tokens.size(); i < to; ++i) {
            InlineElementText text = tokens.get(i);
            if (text.getRenderStyle() != null) {
                text.getRenderStyle().getFont().getFontWeight().setWeight(
                    set.contains(IHtmlTextEditorPPM.StyleFlags.BOLD)
                        ? Weight.BOLD_WEIGHT
                        : Weight.NORMAL_WEIGHT, true);
                text.getRenderStyle().getFont().getTextDecoration().setUnderline(
                    set.contains(IHtmlTextEditorPPM.StyleFlags.UNDERLINED), true);
                text.getRenderStyle().getFont().getFontStyle().setItalic(
                    set.contains(IHtmlTextEditorPPM.StyleFlags.ITALIC), true);
            }
        }
    }

    @Override
    public void resetWithText(String newText) {
        // Replaces the whole markup with plain paragraphs, discarding all previous styling, and
        // rebuilds the engine.
        resetWithText(newText, true);
    }

    private void resetWithText(String newText, boolean doRebuild) {
        // Blank or null text becomes a single space, so the document always has at least one
        // paragraph token, which ensureTokens relies on.
        boolean blank = newText == null || newText.trim().length() == 0;
        if (blank) {
            // blank text is replaced by a single space
            newText = " ";
        }
        // Escaping comes before splitting and wrapping, so the user's text is never read as tags,
        // while the '\n' separators are unchanged.
        newText = escapeHtml(newText);

        String content = newText;
        String[] lines = UtilText.split(content, '\n', true);
        StringBuffer buffer = new StringBuffer();
        // Each line becomes its own paragraph. For example, "Hi\nyou" yields two <p> elements
        // inside the table cell of the default template.
        for (String line : lines) {
            buffer.append(BASE_CONTENT_TEMPLATE.replace("$CONTENT", line));
        }
        content = buffer.toString();
        String html = HtmlTextEditorPPM.BASE_HTML_TEMPLATE.replace("$CONTENT", content);
        mTextArea.setMarkup(html);
        // With doRebuild false, the engine and cached document still reflect the previous markup.
        if (doRebuild) {
            rebuildEngine();
        }
    }

    /**
     * Ensure that stuff looking like html-tags is properly escaped such that it is not further interpreted by spinetext
     * engine
     */
    private String escapeHtml(String newText) {
        // Every "&", "<" and ">" is escaped, "&" first. For example, "a<b>&c" becomes
        // "a&lt;b&gt;&amp;c".
        return newText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public void setText(String text) {
        updateText(text);
    }

    /**
     * The current first colour, font, alignment, size and style are captured before resetWithText,
     * because the reset discards them. They are then reapplied to the new text. invalidate
     * serializes the restyled tree into the markup and fits the size, and rebuildEngine re-reads
     * the result.
     */
    @Override
    public void updateText(String text) {
        List<Integer> colors = getColors();
        List<ITypeface> fonts = getFonttypes(SkiaGraphics.getInstance().getFontManager());
        List<Alignment> alignments = getAlignments();
        List<Float> sizes = getSizes(Unit.POINT);
        List<EnumSet<StyleFlags>> styles = getTextStyles();

        resetWithText(text, true);
        if (colors.size() > 0) {
            setColor(colors.get(0));
        }
        if (fonts.size() > 0) {
            setFont(fonts.get(0));
        }
        if (alignments.size() > 0) {
            setAlignment(alignments.get(0).getMode());
        }
        if (sizes.size() > 0) {
            setTextSize(sizes.get(0), Unit.POINT);
        }
        if (styles.size() > 0) {
            setTextStyle(styles.get(0));
        }
        invalidate();
        rebuildEngine();
    }

    @Override
    public void invalidate() {
        // Writes the render tree back into the area's markup, which persists every setter's
        // changes made since the last rebuild.
        String xml = mEngine.serializeRenderTree();
        mTextArea.setMarkup(xml);
        mXml = getFormattedText();

        // Auto-sized areas get margins of defaultRelativeMargin on each side and a size fit
        // between the area's minimum and maximum. The fitting loop serializes again at its start,
        // so the new margins reach the markup. In the manual branch, the zero margins stay in the
        // render tree until the next serialization.
        if (mTextArea.isAutomaticallyManagedTextSize()) {
            float mL = mTextArea.getArea().getWidth() * defaultRelativeMargin;
            float mT = mTextArea.getArea().getHeight() * defaultRelativeMargin;
            setTextMargins(mL, mT, mL, mT);


            setTextSizeToFitArea(mTextArea.getMaxAutoTextSize(), mTextArea.getMinAutoTextSize());
        } else {
            setTextMargins(0, 0, 0, 0);
        }
    }

    @Override
    public void setTextMargins(float l, float t, float r, float b) {
        // Uses getTextElements rather than ensureTokens, so an empty text is left unchanged.
        List<InlineElementText> tokens = getTextElements();
        for (InlineElementText text : tokens) {
            if (text.getRenderStyle() != null) {
                // Divides by the length of one point in tenth millimetres, converting the inputs
                // from tenth millimetres to points. With 1 pt ≈ 3.528 tenth-mm, an input of 100
                // becomes about 28.35 pt.
                float pt2view = 1f / Unit.pointTo0_1mm(1f);
                text.getRenderStyle().getSurroundData().margin.left
                    .setValue(l * pt2view, Unit.POINT);
                text.getRenderStyle().getSurroundData().margin.top
                    .setValue(t * pt2view, Unit.POINT);
                text.getRenderStyle().getSurroundData().margin.right
                    .setValue(r * pt2view, Unit.POINT);
                text.getRenderStyle().getSurroundData().margin.bottom
                    .setValue(b * pt2view, Unit.POINT);
            }
        }
    }

    @Override
    public float[] getTextMargins() {
        // All four sides come from the area's single margin value, converted with pt_to_mm10. The
        // margins stored on the tokens are not read.
        float mL = IHtmlTextEditorPPM.pt_to_mm10(mTextArea.getMargin());
        float mT = IHtmlTextEditorPPM.pt_to_mm10(mTextArea.getMargin());
        float mR = IHtmlTextEditorPPM.pt_to_mm10(mTextArea.getMargin());
        float mB = IHtmlTextEditorPPM.pt_to_mm10(mTextArea.getMargin());
        return new float[] {
            mL, mT, mR, mB
        };
    }

    @Override
    public void setTextSize(float size, Unit unit) {
        // convert dip to pt
        if (unit == Unit.DIP) {
            size = Scalar.dipToPt(size);
            unit = Unit.POINT;
        }

        if (unit != Unit.POINT) {
            throw new IllegalArgumentException(
                "currently only supporting pt, because we are in mcf");
        }

        // An empty text has no tokens, so the call then does nothing.
        List<InlineElementText> tokens = getTextElements();
        for (int i = 0, to = tokens.size(); i < to; ++i) {
            InlineElementText text = tokens.get(i);
            if (text.getRenderStyle() != null) {
                text.getRenderStyle().getFont().getSize().setValue(size, unit);
            }
        }
    }

    @Override
    public float getTextSize(Unit unit) {
        if (unit != Unit.POINT) {
            throw new IllegalArgumentException(
                "currently only supporting pt, because we are in mcf");
        }

        // Returns the size of the first styled token, or 0 when there is none.
        float ret = 0f;
        List<InlineElementText> tokens = getTextElements();
        for (int i = 0, to = tokens.size(); i < to; ++i) {
            InlineElementText text = tokens.get(i);
            if (text.getRenderStyle() != null) {
                ret = text.getRenderStyle().getFont().getSize().getValue();
                break;
            }
        }

        return ret;
    }


    @Override
    public List<Integer> getColors() {
        // One colour per styled token in document order, with repeats kept.
        ArrayList<Integer> ret = new ArrayList<Integer>();
        List<InlineElementText> tokens = getTextElements();
        for (int i = 0, to = tokens.size(); i < to; ++i) {
            InlineElementText token = tokens.get(i);
            if (token.getRenderStyle() != null) {
                int color = token.getRenderStyle().getFont().getColor().getColor();
                ret.add(color);
            }
        }
        return ret;
    }

    @Override
    public Integer getFirstColor() {
        List<InlineElementText> tokens = getTextElements();

        // An empty text, or one without a styled token, yields colour 0. Otherwise the colour of
        // the first token that carries a render style is returned.
        for (InlineElementText token : tokens) {
            if (token.getRenderStyle() != null) {
                return token.getRenderStyle().getFont().getColor().getColor();
            }
        }
        return 0;
    }


    /**
     * Looks up the family by name, then the typeface for the token's weight and its slant, italic
     * or upright. An unknown family yields null.
     */
    private ITypeface convert(FontManager fontManager, Font font) {
        String familyName = font.getFontFamily().getName();
        Weight weight = font.getFontWeight().getWeight();
        Slant slant =
            font.getFontStyle().isItalic() ? Slant.ITALIC_SLANT : Slant.UPRIGHT_SLANT;
        FontFamily fontFamily = fontManager.getFontFamily(familyName);
        if (fontFamily == null) {
            return null;
        } else {
            return fontFamily.getTypeface(weight, slant);
        }
    }

    @Override
    public List<ITypeface> getFonttypes(FontManager fontManager) {
        // One entry per styled token. Entries are null where convert found no family.
        ArrayList<ITypeface> ret = new ArrayList<ITypeface>();
        List<InlineElementText> tokens = getTextElements();
        for (int i = 0, to = tokens.size(); i < to; ++i) {
            InlineElementText token = tokens.get(i);
            if (token.getRenderStyle() != null) {
                ret.add(convert(fontManager, token.getRenderStyle().getFont()));
            }
        }
        return ret;
    }

    @Override
    public List<Float> getSizes(Unit sizeunit) {
        // Only points are accepted. Sizes are listed per styled token, in document order.
        if (sizeunit != Unit.POINT) {
            throw new IllegalArgumentException(
                "currently only supporting pt, because we are in mcf");
        }
        ArrayList<Float> ret = new ArrayList<Float>();
        List<InlineElementText> tokens = getTextElements();
        for (int i = 0, to = tokens.size(); i < to; ++i) {
            InlineElementText token = tokens.get(i);
            if (token.getRenderStyle() != null) {
                ret.add(token.getRenderStyle().getFont().getSize().getValue());
            }
        }
        return ret;
    }

    @Override
    public String getText() {
        // Inner newline tokens keep paragraphs on separate lines. For example, paragraphs "a" and
        // "b" give "a\nb". The trim turns the single-space placeholder paragraph into "".
        StringBuilder ret = new StringBuilder();
        List<InlineElementText> tokens = getTextElements();
        for (int i = 0, to = tokens.size(); i < to; ++i) {
            InlineElementText token = tokens.get(i);
            ret.append(token.getText());
        }
        return ret.toString().trim();
    }


    @Override
    public void setAlignment(Mode mode) {
        // Applied to every block, including the outer body and table blocks, not only to
        // paragraphs.
        List<BlockElement> tokens = getBlockElements();
        for (int i = 0, to = tokens.size(); i < to; ++i) {
            BlockElement token = tokens.get(i);
            if (token.getRenderStyle() != null) {
                token.getRenderStyle().setAlignment(mode);
                LoggerFactory.getLogger(getClass()).debug("#-# setAlignment: {}", mode);
            }
        }
    }

    @Override
    public List<Alignment> getAlignments() {
        // Listed in pre-order, so the first entry belongs to the outermost styled block.
        ArrayList<Alignment> ret = new ArrayList<Alignment>();
        List<BlockElement> tokens = getBlockElements();
        for (int i = 0, to = tokens.size(); i < to; ++i) {
            BlockElement token = tokens.get(i);
            if (token.getRenderStyle() != null) {
                ret.add(token.getRenderStyle().getAlignment());
            }
        }
        return ret;
    }

    @Override
    public List<String> getFontFamilies() {
        // Family names per styled token, with duplicates kept.
        List<String> ret = new ArrayList<String>(8);

        List<InlineElementText> tokens = getTextElements();
        for (int i = 0, to = tokens.size(); i < to; ++i) {
            InlineElementText token = tokens.get(i);
            if (token.getRenderStyle() != null) {
                ret.add(token.getRenderStyle().getFont().getFontFamily().getName());
            }
        }

        return ret;
    }

    private TextFormat createTextFormat(String text) {
        // the first color, size and font are used for the whole text

        TextFormat format = new TextFormat();

        int color = getFirstColor();
        // Each channel of the packed colour is scaled to 0..1, in red, green, blue, alpha order.
        // For example, 255 becomes 1.0 and 128 about 0.502.
        float[] cf = new float[] {
            (float) Color.red(color) / 255f,
            (float) Color.green(color) / 255f,
            (float) Color.blue(color) / 255f,
            (float) Color.alpha(color) / 255f
        };
        format.setFillColor(cf);

        float tsize = getTextSize(Unit.POINT);
        // A size of 0, meaning no styled token, leaves the format's own default size in place.
        if (tsize > 0) {
            format.setSize(tsize);
        }

        // One typeface per styled token. Only the first entry is used below.
        List<ITypeface> types = getFonttypes(SkiaGraphics.getInstance().getFontManager());
        for (InlineElementText token : getTextElements()) {
            // A family the font manager does not know is drawn in the typeface that the text
            // engine fell back to for it, the one the layout measured with.
            if (token.getRenderStyle() != null && types.get(0) == null) {
                types.set(0, token.getRenderStyle().getFont().getTypeface());
            }
        }
        try {

            // The font chain is built from the first token's typeface only. An empty list fails
            // here with a runtime exception.
            format.setFonts(FontDatabase.getInstance().createFontChainFor(types.get(0).getUniqueId(), text));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return format;
    }

    /**
     * Auto-sized areas get relative margins of defaultRelativeMargin on every side. Other areas
     * get the area's absolute margin on all four sides. The auto-fit size range is always passed
     * along.
     */
    private BlockLayoutProperties createLayoutProperties() {
        BlockLayoutProperties properties = new BlockLayoutProperties();
        properties.setAutoFitSize(mTextArea.isAutomaticallyManagedTextSize());
        if (mTextArea.isAutomaticallyManagedTextSize()) {
            properties.setRelativeMargin(defaultRelativeMargin, defaultRelativeMargin,
                defaultRelativeMargin,
                defaultRelativeMargin);
        } else {
            properties.setMargin(mTextArea.getMargin(), mTextArea.getMargin(),
                mTextArea.getMargin(),
                mTextArea.getMargin());
        }
        properties.setAutoFitTextSizes(mTextArea.getMinAutoTextSize(),
            mTextArea.getMaxAutoTextSize());
        // Takes the alignment of the first, outermost block, and fails when there are no blocks.
        // Each mode maps to a horizontal and vertical START, CENTER or END pair. JUSTIFY is
        // treated as top-left, and an unmatched mode keeps the properties' defaults.
        Alignment alignment = getAlignments().get(0);
        switch (alignment.getMode()) {
            case JUSTIFY:
            case TOP_LEFT:
                properties.setHorizontalAlignment(BlockLayoutProperties.Alignment.START);
                properties.setVerticalAlignment(BlockLayoutProperties.Alignment.START);
                break;
            case TOP:
                properties.setHorizontalAlignment(BlockLayoutProperties.Alignment.CENTER);
                properties.setVerticalAlignment(BlockLayoutProperties.Alignment.START);
                break;
            case TOP_RIGHT:
                properties.setHorizontalAlignment(BlockLayoutProperties.Alignment.END);
                properties.setVerticalAlignment(BlockLayoutProperties.Alignment.START);
                break;
            case LEFT:
                properties.setHorizontalAlignment(BlockLayoutProperties.Alignment.START);
                properties.setVerticalAlignment(BlockLayoutProperties.Alignment.CENTER);
                break;
            case CENTER:
                properties.setHorizontalAlignment(BlockLayoutProperties.Alignment.CENTER);
                properties.setVerticalAlignment(BlockLayoutProperties.Alignment.CENTER);
                break;
            case RIGHT:
                properties.setHorizontalAlignment(BlockLayoutProperties.Alignment.END);
                properties.setVerticalAlignment(BlockLayoutProperties.Alignment.CENTER);
                break;
            case BOTTOM_LEFT:
                properties.setHorizontalAlignment(BlockLayoutProperties.Alignment.START);
                properties.setVerticalAlignment(BlockLayoutProperties.Alignment.END);
                break;
            case BOTTOM:
                properties.setHorizontalAlignment(BlockLayoutProperties.Alignment.CENTER);
                properties.setVerticalAlignment(BlockLayoutProperties.Alignment.END);
                break;
            case BOTTOM_RIGHT:
                properties.setHorizontalAlignment(BlockLayoutProperties.Alignment.END);
                properties.setVerticalAlignment(BlockLayoutProperties.Alignment.END);
                break;
            default:
                break;
        }

        return properties;
    }

    @Override
    public Bitmap createBitmap(float wmm, float hmm, float dpi) {
        // pt are the internal units used by bellerophon; 1/10 mm to pt
        final float mm10topt = 0.28346458f;

        // Sizes are given in tenth millimetres. For example, 1000 becomes 283.46 pt, and dpi 300
        // becomes 300 / 0.2835 ≈ 1058.3. try-with-resources closes the context after the bitmap
        // has been created from it.
        try (ImageOutputContext ctx = new ImageOutputContext(wmm * mm10topt, hmm * mm10topt,
            dpi / mm10topt,
            ImageOutputContext.ColorFormat.RGBA)) {
            // A null hint makes render lay the text out over the whole context.
            render(ctx, null);

            Bitmap bmp = ctx.createBitmap();
            return bmp;
        }
    }

    @Override
    public void render(OutputContext out, double[] hint) {
        // Empty text draws nothing. This includes the single-space placeholder, which getText
        // trims away.
        String text = getText();
        if (text.isEmpty()) {
            return;
        }

        if (hint == null) {
            // The default hint covers the full output as x, y, width and height.
            hint = new double[] {
                0, 0, out.width(), out.height()
            };
        }
        // initialize fonts, layout and markup styles

        try (final TextFormat format = createTextFormat(text);
            final BlockLayoutProperties properties = createLayoutProperties();
            final Bellerophon bellerophon = new Bellerophon(out)) {


            bellerophon.layout(text, format, hint, properties);
        } catch (Throwable t) {
            // Any throwable, checked or not, propagates unchanged rather than wrapped.
            throw softenException(t);
        }
    }

    @Override
    public double[] measure(OutputContext aOut) {
        // Not supported here; every call throws.
        throw new NotYetImplementedException("measure() is not ported to the old HtmlEditor");
    }

    /**
     * The unchecked cast lets any throwable, including checked exceptions, be thrown without a
     * throws clause. It never returns, and the return type only lets callers write throw
     * softenException(t).
     */
    private static <T extends Throwable> RuntimeException softenException(Throwable t) throws T {
        throw (T) t;
    }
}
