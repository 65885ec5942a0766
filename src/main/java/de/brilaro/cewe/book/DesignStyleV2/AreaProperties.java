/*
 * Applies the rules of a design-style Ruleset to one area of a project document, choosing the work
 * by area type: SVG areas get a clipart, image areas get a passepartout and then a border, and
 * HTML areas get a text rule and then a border. A CounterState counter, taken modulo the list
 * length, picks which clipart, border or passepartout entry each call uses, so repeated calls can
 * cycle through a list. Cliparts are instantiated through SVGUtil, read from the runtime data's
 * pool and parsed once, then cached in AreaPropertiesRuntimeData under a per-id lock. Text rules
 * become calls on the HTML editor for font, style flags, colors, margins, alignment and text size,
 * and a final invalidate.
 */
package de.brilaro.cewe.book.DesignStyleV2;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.FontFamily;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.skia.SkiaGraphics;
import com.brilaro.wiz.Profiler;
import com.brilaro.wiz.profiler.ProfilerFactory;

import de.brilaro.cewe.book.DesignStyleV2.exceptions.ApplicationException;
import de.brilaro.cewe.ppm.UtilEditor;
import de.brilaro.cewe.resources.designstyle.V2.clipart.DecorationDef;
import de.brilaro.cewe.resources.designstyle.V2.model.AlignmentHorizontalEnum;
import de.brilaro.cewe.resources.designstyle.V2.model.Borders;
import de.brilaro.cewe.resources.designstyle.V2.model.Cliparts;
import de.brilaro.cewe.resources.designstyle.V2.model.Color;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignElement;
import de.brilaro.cewe.resources.designstyle.V2.model.FontWeight;
import de.brilaro.cewe.resources.designstyle.V2.model.Passepartouts;
import de.brilaro.cewe.resources.designstyle.V2.model.Ruleset;
import de.brilaro.cewe.resources.designstyle.V2.model.Text;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaBorder;
import de.brilaro.cewe.wdyppm.v1.AreaDecoration;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.Rect;
import de.brilaro.cewe.wdyppm.v1.border.BorderColorStroke;
import de.brilaro.cewe.wdyppm.v1.border.BorderFactory;
import de.brilaro.cewe.wdyppm.v1.border.BorderTemplate;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.html.BlockElement;
import de.brilaro.html.Unit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import std.Result;
import std.concurrent.LockSet;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * This class combines all the functions for applying a design element rule e.g. the text rule to a CEWE text area.
 * <p/>
 * A single system is supposed to instantiate only one instance of {@link AreaPropertiesRuntimeData}.
 */
public class AreaProperties {

    /**
     * AreaPropertiesRuntimeData holds all runtime allocated assets and resources.
     * It is possible, to recycle types or even instances of assets or resources.
     * But they are not required to be immutable!
     */
    public static class AreaPropertiesRuntimeData {
        /**
         * Uses the SVG id as key
         */
        private Map<String, SVG> svgCache = new TreeMap<>();
        /**
         * Per-id locks. The synchronized getters only guard single map calls, so the check, read
         * and put sequence in applyClipartProperties holds this lock to keep two threads from
         * loading the same SVG at once.
         */
        private LockSet<String> svgLocks = LockSet.createLockHashSet();

        /**
         * Pool used to read SVG streams and to search decoration definitions;
         * applyClipartProperties reads through this pool rather than through its DataSource
         * parameter.
         */
        private DataSourcePool dsPool;

        /**
         * SVGUtil state built on the same pool and passed to every instantiateSVG call in this
         * class.
         */
        private SVGUtil.RuntimeData rtdSvg;


        public AreaPropertiesRuntimeData(DataSourcePool pool) {
            this.dsPool = pool;
            rtdSvg = new SVGUtil.RuntimeData(pool);
        }

        public DataSourcePool getDsPool() {
            return dsPool;
        }


        /**
         * Blocks until the id is free and may throw InterruptedException; every lock must be
         * paired with unlockSVG in a finally block, as applyClipartProperties does.
         */
        public void lockSVG(String svgId) throws InterruptedException {
            svgLocks.lock(svgId);
        }

        public void unlockSVG(String svgId) {
            svgLocks.unlock(svgId);
        }

        /**
         * This getter is synchronized, however you should not forget the lock (see {@link #lockSVG(String)}
         */
        public synchronized SVG getSVG(String svgId) {
            return svgCache.get(svgId);
        }

        /**
         * This setter is synchronized, however you should not forget the lock (see {@link #lockSVG(String)}
         */
        public synchronized void putSVG(String svgId, SVG svg) {
            svgCache.put(svgId, svg);

        }


    }

    /**
     * Default text padding, used when a text rule defines none.
     */
    public static final float DEFAULT_PADDING_POINTS = 6;
    /** defines the alignment of the text; corresponds a matrix
     * of 3 rows and 3 columns. Vertical alignment is in order: top, center. bottom. Horizontal alignment is in order: left, center, right.
     * Combining both will result in entry of this array. */
    public static final BlockElement.InlineElementLayouter.Mode[] alignmentMatrix = new BlockElement.InlineElementLayouter.Mode[]{
            BlockElement.InlineElementLayouter.Mode.TOP_LEFT, BlockElement.InlineElementLayouter.Mode.TOP, BlockElement.InlineElementLayouter.Mode.TOP_RIGHT,
            BlockElement.InlineElementLayouter.Mode.LEFT, BlockElement.InlineElementLayouter.Mode.CENTER, BlockElement.InlineElementLayouter.Mode.RIGHT,
            BlockElement.InlineElementLayouter.Mode.BOTTOM_LEFT, BlockElement.InlineElementLayouter.Mode.BOTTOM, BlockElement.InlineElementLayouter.Mode.BOTTOM_RIGHT};

    /**
     * Classifies an area by the x of its horizontal center. With a spine cut at left 500 and width
     * 20, centers 490, 510 and 520 give LeftPageBleed, CoverSpineBleed and RightPageBleed, because
     * the right edge counts as right side. Without a spine cut, the group must have a RightPageCut
     * plane, and a center exactly at that plane's left edge counts as the right page.
     */
    public static PlaneType getAreaPlaneType(Area area) {
        Group group = area.getParentGroup();
        float areaCenterX = area.getLeft() + area.getWidth() / 2;
        if (group.hasPlane(PlaneType.CoverSpineCut)) {
            Rect cutRect = group.getPlane(PlaneType.CoverSpineCut).getInset();
            float coverSpineCutLeft = cutRect.getLeft();
            float coverSpineCutWidth = cutRect.getWidth();
            if (areaCenterX < coverSpineCutLeft) {
                return PlaneType.LeftPageBleed;
            } else if (areaCenterX >= coverSpineCutLeft + coverSpineCutWidth) {
                return PlaneType.RightPageBleed;
            } else {
                return PlaneType.CoverSpineBleed;
            }
        }
        Rect cutRect = group.getPlane(PlaneType.RightPageCut).getInset();
        float rightPageCutLeft = cutRect.getLeft();
        if (areaCenterX < rightPageCutLeft) {
            return PlaneType.LeftPageBleed;
        } else {
            return PlaneType.RightPageBleed;
        }
    }

    /**
     * Applies all rules, described by the given ruleset, to the given area.
     */
    public static void applyAreaProperties(AreaPropertiesRuntimeData rtdAreaProperties, ProjectDocument projectDocument, DataSource dsPool, Ruleset designStyle, CounterState cliparts, Area area) throws ApplicationException, InterruptedException {
        // Each profiler start is paired with a stop in finally so the thread-local profiler stays
        // balanced even when a step throws.
        Profiler profiler = ProfilerFactory.getThreadLocalProfiler();
        profiler.start(AreaProperties.class, "applyAreaProps");
        try {
            // Area types other than SVG, Image and Html fall through and are left unchanged.
            switch (area.getType()) {
                case SVG:
                    try {
                        profiler.start(AreaProperties.class, "applyClipartOuter");
                        applyClipartProperties(rtdAreaProperties, dsPool, designStyle, cliparts, area.getAbstraction(AreaSVG.class));
                    } finally {
                        profiler.stop();
                    }
                    break;
                case Image:
                    try {
                        profiler.start(AreaProperties.class, "applyImageOuter");
                        // Passepartout comes first. If it throws, for example when the area has no
                        // decoration abstraction, the border step is skipped.
                        applyPassepartoutsSettings(rtdAreaProperties, dsPool, area, designStyle, cliparts);
                        applyBorderSettings(rtdAreaProperties, projectDocument, area, designStyle, cliparts);
                    } finally {
                        profiler.stop();
                    }
                    break;
                case Html:
                    try {
                        profiler.start(AreaProperties.class, "applyTextOuter");
                        // The text rule is looked up by the area's tag before the border is
                        // applied.
                        applyTextProperties(rtdAreaProperties, projectDocument, designStyle, area.getAbstraction(AreaHtml.class));
                        applyBorderSettings(rtdAreaProperties, projectDocument, area, designStyle, cliparts);
                    } finally {
                        profiler.stop();
                    }
                    break;
            }
        } finally {
            profiler.stop();
        }
    }

    protected static void applyClipartProperties(AreaPropertiesRuntimeData rtdAreaProperties, DataSource dsPool, Ruleset designStyle, CounterState counterState, AreaSVG areaSVG) throws ApplicationException, InterruptedException {
        Profiler profiler = ProfilerFactory.getThreadLocalProfiler();
        profiler.start(AreaProperties.class, "applyClipartProps");
        try {
            Id SVGId;
            SVG svg;
            DesignElement clipart;
            Cliparts cliparts = designStyle.getCliparts();

            // With no cliparts the area is left untouched; this also keeps the modulo below from
            // dividing by zero.
            if (cliparts == null || cliparts.getClipartCount() == 0) {
                return;
            }

            // The counter wraps over the list, so a counter of 7 with 3 cliparts selects index 1.
            int idx = counterState.getCounter(designStyle, cliparts.getIterate(), cliparts.getReset(), cliparts.getOrder(), CounterState.CounterEnum.CLIPART_AREA);
            idx %= cliparts.getClipartCount();
            clipart = cliparts.getClipart(idx);
            String key = clipart.getDesignElementId();
            try {
                // Produces the id of the clipart instance with its color mappings applied; I/O
                // failures are rethrown as ApplicationException.
                SVGId = SVGUtil.instantiateSVG(rtdAreaProperties.rtdSvg, SVGUtil.SvgType.Clipart, key, clipart.getColorMappings(), dsPool);
            } catch (IOException ex) {
                throw new ApplicationException(ex);
            }
            // The cache is keyed by the design element id, not by the instantiated SVG id.
            rtdAreaProperties.lockSVG(key);
            try {
                svg = rtdAreaProperties.getSVG(key);
                if (svg == null) {
                    // The parsed SVG is read from the instantiated id. A parse error becomes a
                    // DSErr, and a failed read throws before anything is cached, while the finally
                    // block still releases the lock.
                    Result<SVG, DSErr> r = DS.read(rtdAreaProperties.dsPool, SVGId, inputStream -> {
                        ProfilerFactory.getThreadLocalProfiler().start(AreaProperties.class, "readSVGFromStream");
                        try {
                            return Result.ok(SVG.getFromInputStream(inputStream));
                        } catch (SVGParseException ex) {
                            return Result.err(DSErr.auto(ex));
                        } finally {
                            ProfilerFactory.getThreadLocalProfiler().stop();
                        }
                    });
                    if (r.isOk()) {
                        svg = r.get();
                    } else {
                        throw new ApplicationException(r.getErr().asException());
                    }
                    // The SVG is stored while the lock is still held, so any later caller for the
                    // same key finds it.
                    rtdAreaProperties.putSVG(key, svg);
                }
            } finally {
                rtdAreaProperties.unlockSVG(key);
            }

            // now we got svg, apply to area
            areaSVG.setSVG(SVGId);
            // fill in area restrictions and required properties
            Area area = areaSVG.getArea();
            // Area and SVG document sizes are truncated to whole units before scaling.
            Dimension source = new Dimension((int) area.getWidth(), (int) area.getHeight());
            Dimension svgDim = new Dimension((int) svg.getDocumentWidth(), (int) svg.getDocumentHeight());
            Scale s;
            // With a kept aspect ratio the SVG is fitted inside the area; otherwise each axis is
            // scaled to match the area exactly.
            if (clipart.isKeepAspectRatio()) {
                // calc fit inside like for images
                s = Scale.scaleToFitInside(source);
            } else {
                // scale to match the area dimensions
                s = Scale.scaleToMatch(source.getWidth(), source.getHeight());
            }
            // Scaled SVG size; with a kept aspect ratio the area is then shrunk to it below.
            Dimension dest = s.apply(svgDim);

            // The area is shrunk to the scaled size and re-centered. Width 200 with a destination
            // of 150 gives cw 50, so left moves by 25 and width becomes 150. Differences of 0.01
            // or less are ignored.
            if (clipart.isKeepAspectRatio()) {
                float cw = area.getWidth() - dest.getWidth();
                if (Math.abs(cw) > 0.01f) {
                    area.setLeft(area.getLeft() + cw / 2);
                    area.setWidth(area.getWidth() - cw);
                }
                float ch = area.getHeight() - dest.getHeight();
                if (Math.abs(ch) > 0.01f) {
                    area.setTop(area.getTop() + ch / 2);
                    area.setHeight(area.getHeight() - ch);

                }
            }

            // finally, set inner matrix
            IMatrix transMat = SkiaGraphics.getInstance().createMatrix();

            // Mirroring uses pre-concatenation: the scale flips the axis and the translate shifts
            // it back, so x maps to width minus x. With an SVG width of 100, x 10 becomes 90.
            // Sizes come from the SVG document, not the area. With no mirror axis the matrix stays
            // identity.
            if (clipart.getMirrorAxis() != null) {
                switch (clipart.getMirrorAxis()) {
                    case Y:
                        // mirror on Y axis
                        transMat.preTranslate(svgDim.getWidth(), 0);
                        transMat.preScale(-1, 1);
                        break;
                    case X:
                        // mirror on X axis
                        transMat.preTranslate(0, svgDim.getHeight());
                        transMat.preScale(1, -1);
                        break;
                    case BOTH:
                        transMat.preTranslate(svgDim.getWidth(), svgDim.getHeight());
                        transMat.preScale(-1, -1);
                        break;
                }
            }

            // The 3x3 matrix is handed to the area as nine floats.
            float[] nativeMat = new float[9];
            transMat.getValues(nativeMat);
            areaSVG.setInnerMatrix(nativeMat);

            // finally apply restrictions
            Markers.MarkerSet<Markers.AreaRestrictionFlag> restrictions = areaSVG.getArea().getMarkerHelper().getRestrictions();
            // Clipart content cannot be removed from the area; the aspect ratio is fixed only when
            // the rule keeps it.
            restrictions.put(Markers.AreaRestrictionFlag.FIXED_REMOVAL_CONTENT);
            if (clipart.isKeepAspectRatio()) {
                restrictions.put(Markers.AreaRestrictionFlag.FIXED_ASPECT_RATIO);
            }
        } finally {
            profiler.stop();
        }
    }

    /**
     * A null or empty tag is replaced by "content" and written back to the area before lookup.
     * Text stays null when the ruleset has no texts or no match, and then applyTextRule only
     * invalidates the editor.
     */
    public static void applyTextProperties(AreaPropertiesRuntimeData rtdAreaProperties, ProjectDocument projectDocument, Ruleset designStyle, AreaHtml areaHtml) {
        Text text;
        String cewe = areaHtml.getCeweTag();

        if (cewe == null || cewe.isEmpty()) {
            // set default
            cewe = "content";
            areaHtml.setCeweTag(cewe);
        }
        text = null;
        if (designStyle.getTexts() != null) {
            text = designStyle.getTexts().getText(cewe);
        }
        applyTextRule(areaHtml, text);
    }

    /**
     * Requires a non-null text and is called only from applyTextRule. Title or headline areas
     * without default text get a maximum of 0 and automatic sizing. Spine areas get 30% of the
     * area height, so height 50 gives 15. All others use the rule's font size converted from dp to
     * points.
     */
    protected static void setAutoTextSize(AreaHtml html, Text text) {
        if (("title".equalsIgnoreCase(text.getType()) || "headline".equalsIgnoreCase(text.getType()))
                && html.getDefaultText() == null) {
            html.setMaxAutoTextSize(0);
            html.setAutomaticallyManagedTextSize(true);
        } else if (text.getType().equalsIgnoreCase("spine")) {
            html.setMaxAutoTextSize((html.getArea().getHeight() / 10) * 3);
        } else {
            html.setMaxAutoTextSize(Scalar.dipToPt(text.getFontSizeDp()));
        }

    }

    /**
     * Applies a text rule through the HTML editor. With a null rule only the invalidate at the end
     * runs.
     */
    public static void applyTextRule(AreaHtml areaHtml, Text text) {
        Profiler profiler = ProfilerFactory.getThreadLocalProfiler();
        profiler.start(AreaProperties.class, "applyTextRule");
        try {
            IHtmlTextEditorPPM ed = IHtmlTextEditorPPM.editHTML(areaHtml);
            if (text != null) {
                ed.setText(ed.getText());

                List<IHtmlTextEditorPPM.StyleFlags> stf = new ArrayList<>();

                // The typeface comes from the named font family, the rule's weight mapped by
                // FontWeight.wdyWeightOf, and the slant.
                FontFamily ff = SkiaGraphics.getInstance().getFontManager().getFontFamily(text.getFont());
                FontStyle.Slant slant = de.brilaro.cewe.resources.designstyle.V2.model.FontStyle.slantFromFontStyle(text.getFontStyle());

                ed.setFont(ff.getTypeface(FontWeight.wdyWeightOf(text.getFontWeight()), slant));

                // Style flags are collected in a list and applied once at the end. Only BOLD,
                // ITALIC_SLANT and UNDERLINE add flags.
                switch (text.getFontWeight()) {
                    case BOLD:
                        stf.add(IHtmlTextEditorPPM.StyleFlags.BOLD);
                        break;
                    default:
                        break;
                }

                switch (slant) {
                    case ITALIC_SLANT:
                        stf.add(IHtmlTextEditorPPM.StyleFlags.ITALIC);
                        break;
                    default:
                        break;
                }

                // A missing font color falls back to a fixed color constant.
                Color fc = text.getFontColor();
                if (fc == null) {
                    fc = new Color(0xFF000000);
                }
                ed.setColor(fc.getColor());

                // A missing background color falls back to a fixed color constant, set on the area
                // rather than through the editor.
                Color bkg = text.getBackgroundColor();
                if (bkg == null) {
                    bkg = new Color(0x00000000);
                }
                areaHtml.setBackgroundColor(bkg.getColor());

                // Missing paddings default to DEFAULT_PADDING_POINTS.
                Float hPaddingDP = text.getPaddingHorizontal();
                Float vPaddingDP = text.getPaddingVertical();
                if (hPaddingDP == null) {
                    hPaddingDP = DEFAULT_PADDING_POINTS;
                }
                if (vPaddingDP == null) {
                    vPaddingDP = DEFAULT_PADDING_POINTS;
                }

                // Each padding is split evenly between opposite sides, so a horizontal padding of
                // 10 gives margins of 5 left and 5 right.
                ed.setTextMargins(hPaddingDP / 2, vPaddingDP / 2, hPaddingDP / 2, vPaddingDP / 2);

                //Alignment:
                int vIdx, hIdx;
                // A null vertical alignment uses row 0.
                vIdx = 0;
                if (text.getAlignmentVertical() != null) {
                    vIdx = text.getAlignmentVertical().ordinal();
                }
                // A null horizontal alignment uses column 0. JUSTIFY is marked with -1 because it
                // has no cell in the matrix.
                hIdx = 0;
                if (text.getAlignmentHorizontal() != null) {
                    if (text.getAlignmentHorizontal() == AlignmentHorizontalEnum.JUSTIFY) {
                        hIdx = -1;
                    } else {
                        hIdx = text.getAlignmentHorizontal().ordinal();
                    }
                }

                // Index is horizontal plus three times vertical, so a vertical ordinal of 1 and a
                // horizontal ordinal of 2 select cell 5, RIGHT. JUSTIFY ignores the vertical
                // alignment.
                ed.setAlignment(hIdx == -1 ? BlockElement.InlineElementLayouter.Mode.JUSTIFY : alignmentMatrix[hIdx + vIdx * 3]);

                if (text.getTextDecoration() != null) {
                    switch (text.getTextDecoration()) {
                        case UNDERLINE:
                            stf.add(IHtmlTextEditorPPM.StyleFlags.UNDERLINED);
                            break;
                        default:
                            break;
                    }
                }

                // Guarded because EnumSet.copyOf throws IllegalArgumentException for an empty
                // collection.
                if (!stf.isEmpty()) {
                    ed.setTextStyle(EnumSet.copyOf(stf));
                }
                // The nominal size is set in dip first, then the auto-size limits are set from the
                // same rule.
                ed.setTextSize(text.getFontSizeDp(), Unit.DIP);
                setAutoTextSize(areaHtml, text);
            }
            // invalidate
            ed.invalidate();
        } finally {
            profiler.stop();
        }
    }

    /**
     * Returns without change when the area has no border abstraction, the ruleset has no borders,
     * no entry matches the area type, or the matching list is empty. The first Borders entry for
     * the area's type wins.
     */
    public static void applyBorderSettings(AreaPropertiesRuntimeData rtdAreaProperties, ProjectDocument projectDocument, Area area, Ruleset designStyle, CounterState cliparts) {
        if(!area.hasAbstraction(AreaBorder.class)){return;}

        Borders[] bListList = designStyle.getBorders();
        if(bListList == null || bListList.length==0){
            return;
        }
        Borders bList = null;
        for (Borders b : bListList) {
            if (b.getAreaType().getAreaType() == area.getType()) {
                bList = b;
                break;
            }
        }
        if (bList == null) {
            return;
        }
        if (bList.getBorderList() == null || bList.getBorderList().size() == 0) {
            return;
        }

        // The border counter wraps modulo the list size like the clipart counter.
        int idx = cliparts.getCounter(designStyle, bList.getIterate(), bList.getReset(), bList.getOrder(), CounterState.CounterEnum.BORDER_AREA);
        idx %= bList.getBorderList().size();
        Borders.Border border = bList.getBorderList().get(idx);
        // A width of 0.01 or less removes any border instead of drawing one.
        if (border.getWidth() > 0.01f) {
            // Settings come from the first template of a new "bordercolorstroke" border and are
            // attached to the area.
            BorderTemplate bt = (BorderTemplate) BorderFactory.createBorder(
                    "bordercolorstroke").getTemplates().get(0);
            BorderColorStroke.BorderSettingsColorStroke bs = (BorderColorStroke.BorderSettingsColorStroke) bt.modifiableSettings();
            int color = border.getColor().getColor(); // AARRGGBB
            float r, g, b;
            // Channels are scaled to 0..1 and the alpha byte is dropped. 0xFF336699 gives red 0.2,
            // green 0.4 and blue 0.6.
            r = ((color >> 16) & 0xFF) / 255f;
            g = ((color >> 8) & 0xFF) / 255f;
            b = (color & 0xFF) / 255f;
            bs.colorBlue().set(b);
            bs.colorGreen().set(g);
            bs.colorRed().set(r);
            bs.width().set(border.getWidth());
            bs.position().set(border.getPosition().getStrokePosition());
            area.getAbstraction(AreaBorder.class).setBorderSettings(bs);
        } else {
            // delete border from template
            area.getAbstraction(AreaBorder.class).setBorderSettings(null);
        }

    }

    /**
     * Returns when there are no passepartouts, but throws NotYetImplementedException when the area
     * lacks a decoration abstraction. The passepartout counter picks the entry modulo the list
     * size.
     */
    public static void applyPassepartoutsSettings(AreaPropertiesRuntimeData rtdAreaProperties, DataSource dsPool, Area area, Ruleset designStyle, CounterState cliparts) throws ApplicationException, InterruptedException {
        Passepartouts passepartoutsList = designStyle.getPassepartouts();
        if (passepartoutsList == null || passepartoutsList.getPassepartoutsCount() == 0) {
            return;
        }
        if(!area.hasAbstraction(AreaDecoration.class)){
            // currently, we don't support to replace alternative objects other than the area abstraction, we have to fail
            throw new NotYetImplementedException();
        }

        int idx = cliparts.getCounter(designStyle, passepartoutsList.getIterate(), passepartoutsList.getReset(), passepartoutsList.getOrder(), CounterState.CounterEnum.PASSPARTOUTS_AREA);
        idx %= passepartoutsList.getPassepartoutsCount();
        AreaDecoration areaDecoration = area.getAbstraction(AreaDecoration.class);
        DesignElement pp = passepartoutsList.getPassepartout(idx);

        DecorationDef composite;
        try{
            // The decoration definition is looked up in the runtime pool under
            // cw/cliparts/elements and the element id. Load failures are rethrown as
            // ApplicationException.
            composite = DecorationDef.searchInDownloadDirectory(rtdAreaProperties.dsPool, Id.create("cw","cliparts","elements", pp.getDesignElementId()));
        }catch(DecorationDef.LoadException ex){
            throw new ApplicationException(ex);
        }

        {
            // The mask is instantiated as a Mask SVG with no color mappings, and a null id is an
            // error. Its rectangle and ratio are copied to the decoration.
            DecorationDef mask = composite.findByType(DecorationDef.DecorationType.MASK);
            if (mask != null) {
                Id svgId;
                try {
                    svgId = SVGUtil.instantiateSVG(rtdAreaProperties.rtdSvg, SVGUtil.SvgType.Mask, passepartoutsList.getPassepartout(idx).getDesignElementId(), new DesignElement.ColorMapping[0], dsPool);
                } catch (IOException e) {
                    throw new ApplicationException(e);
                }
                if (svgId == null) {
                    throw new ApplicationException("no mask for " + pp.getDesignElementId());
                }
                areaDecoration.setMask(svgId);
                areaDecoration.setMaskRelativeRect(mask.computeAbsoluteRelativeRect());
                areaDecoration.setMaskRatio(mask.getRatio());
            }
        }

        {
            // The overlay is instantiated as a clipart with the entry's color mappings, and it
            // sets the origin rectangle.
            DecorationDef overlay = composite.findByType(DecorationDef.DecorationType.CLIPART);
            if (overlay != null) {
                Id svgId;
                try {
                    svgId = SVGUtil.instantiateSVG(rtdAreaProperties.rtdSvg, SVGUtil.SvgType.Clipart, passepartoutsList.getPassepartout(idx).getDesignElementId(), passepartoutsList.getPassepartout(idx).getColorMappings(), dsPool);
                } catch (IOException e) {
                    throw new ApplicationException(e);
                }
                if (svgId == null) {
                    throw new ApplicationException("no clipart for " + pp.getDesignElementId());
                }
                areaDecoration.setOverlay(svgId);
                areaDecoration.setOriginRelativeRect(overlay.computeAbsoluteRelativeRect());
                areaDecoration.setOverlayRatio(overlay.getRatio());
            }

        }

        {
            // cut is not required to be available
            DecorationDef cutArea = composite.findByType(DecorationDef.DecorationType.PHOTOAREA);
            // Runs after the overlay and uses the same origin setter, so a photo area's rectangle
            // replaces the overlay's when both exist.
            if (cutArea != null) {
                areaDecoration.setOriginRelativeRect(cutArea.computeAbsoluteRelativeRect());
            }
        }

        // After the decoration parts are set, the area is passed to
        // UtilEditor.shrinkForDecoration.
        UtilEditor.shrinkForDecoration(area);
    }
}
