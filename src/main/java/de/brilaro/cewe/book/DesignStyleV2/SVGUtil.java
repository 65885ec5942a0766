/*
 * Produces recoloured copies of clipart and mask SVGs for design elements. instantiateSVG builds a
 * target id from the element id, the type and a hash of the mappings, and returns that id at once
 * if the file already exists. Otherwise it finds the source SVG with findClipartSVG, which walks
 * element XML descriptors with recurseXMLElements. It then parses each hex colour with
 * translateHtmlColor, compares it with the mapping sources converted by styleV2ColorToVec4f,
 * replaces matches with printColor output, and writes the result. RuntimeData supplies the shared
 * pool and a lock per id, so calls for the same target run one after another.
 */
package de.brilaro.cewe.book.DesignStyleV2;

import com.brilaro.wiz.profiler.ProfilerFactory;

import de.brilaro.cewe.resources.designstyle.V2.model.Color;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignElement;
import de.brilaro.core.math.Vec4f;
import de.brilaro.xml.serializer.reflection.XMLHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import std.BinaryFunction;
import std.Result;
import std.concurrent.LockSet;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public class SVGUtil {
    /**
     * Callback that recurseXMLElements calls once for each visited element.
     */
    interface xmlProcessor {
        /**
         * Return true to stop the whole traversal at this element.
         */
        boolean process(Element element);
    }

    /**
     * Matches '#' followed by 3, 6 or 8 hex digits, with group 1 holding the whole colour; the
     * nested optional groups try the longer run first, so '#aabbcc' matches whole rather than as
     * '#aab'.
     */
    protected static Pattern sHtmlColor = Pattern.compile("(#[0-9a-fA-F][0-9a-fA-F][0-9a-fA-F]([0-9a-fA-F][0-9a-fA-F][0-9a-fA-F]([0-9a-fA-F][0-9a-fA-F])?)?)", Pattern.DOTALL);

    /**
     * Chooses which designElementType value findClipartSVG looks for, and its name becomes part of
     * the target file name.
     */
    public enum SvgType {
        Clipart, Mask;
    }

    /**
     * Shared across instantiateSVG calls: it holds the pool that contains the source SVGs and the
     * locks keyed by target id.
     */
    public static class RuntimeData {
        /**
         * Keying by target id lets different targets proceed in parallel, while calls for the same
         * target wait for each other.
         */
        private LockSet<Id> sLockedId = LockSet.createLockHashSet();
        private DataSourcePool pool;

        public RuntimeData(DataSourcePool pool) {
            this.pool = pool;
        }

        /**
         * Waits for the lock on this id and can be interrupted; each call must be paired with
         * unlockSvg, which instantiateSVG does in a finally block.
         */
        public void lockSvg(Id id) throws InterruptedException {
            sLockedId.lock(id);
        }

        public void unlockSvg(Id id) {
            sLockedId.unlock(id);
        }
        public DataSourcePool getPool() { return pool; }
    }

    /**
     * Returns the id of the recoloured SVG in targetSource and creates it on first request. With
     * empty mappings it returns the source SVG id unchanged, and it returns null when no source
     * SVG is found. The check, the build and the write all happen while the target's lock is held,
     * so a second caller for the same target finds the file already present.
     */
    public static Id instantiateSVG(RuntimeData rtData,SvgType elementType, String elementId, DesignElement.ColorMapping[] mappings, DataSource targetSource) throws IOException, InterruptedException {
        // Example: elementId 'e1', type Mask and a mapping hash of 42 give clipart/e1_Mask_42.svg,
        // so equal mappings reuse the same file.
        final Id targetId = Id.create(targetSource.getId(), Path.create("clipart", elementId + "_" + elementType.name() + "_" + DesignElement.ColorMapping.hashCodeOf(mappings) + ".svg"));
        rtData.lockSvg(targetId);
        try {
            ProfilerFactory.getThreadLocalProfiler().start(SVGUtil.class,"getDTO");
            boolean exists;
            try {
                // Only whether the lookup succeeds matters here; an error is treated as the target
                // not existing yet.
                exists = DS.get(targetSource, targetId).isOk();
            } finally {
                ProfilerFactory.getThreadLocalProfiler().stop();
            }
            if (exists) {
                return targetId;
            } else {
                ProfilerFactory.getThreadLocalProfiler().start(SVGUtil.class,"findSVG");
                Id svgId;
                try {
                    svgId = findClipartSVG(rtData.getPool(), elementId, elementType);
                } finally {
                    ProfilerFactory.getThreadLocalProfiler().stop();
                }
                // With no mappings there is nothing to substitute, so the source id is returned
                // (possibly null) and nothing is written to targetSource.
                if (mappings.length == 0) {
                    return svgId;
                }
                if (svgId == null) {
                    return null;
                }
                // any failure while reading, substituting or writing is reported as IOException
                try {
                    ProfilerFactory.getThreadLocalProfiler().start(SVGUtil.class,"read");
                    String finalStr;
                    String str;
                    try {
                        str = rtData.getPool().execute(svgId, (DataSourceTransaction dsTrx) -> DS.readText(dsTrx, svgId, "UTF-8")).assertOk().get();
                    } finally {
                        ProfilerFactory.getThreadLocalProfiler().stop();
                    }
                    ProfilerFactory.getThreadLocalProfiler().start(SVGUtil.class,"substitute " + elementId);
                    try {
                        StringBuilder sb = new StringBuilder();
                        // Reserves 1.5 times the input length because a replacement can be longer
                        // than its match, for example '#fff' becoming an rgba(...) string.
                        sb.ensureCapacity(str.length() * 3 / 2);
                        Matcher matcher = sHtmlColor.matcher(str);
                        // last marks how far the input has been copied into sb; an unmatched
                        // colour stays in the pending span and is later copied unchanged.
                        int last = 0;
                        while (matcher.find()) {
                            int cs = matcher.start(1);
                            int ce = matcher.end(1);
                            String match = str.substring(cs, ce);
                            Vec4f color = translateHtmlColor(match);
                            // The first mapping whose source equals the colour wins, and later
                            // mappings for the same colour are ignored.
                            for (DesignElement.ColorMapping cm : mappings) {
                                Vec4f src = styleV2ColorToVec4f(cm.getSource());
                                if (sVectorComparator.apply(color, src)) {
                                    Vec4f trgt = styleV2ColorToVec4f(cm.getTarget());
                                    sb.append(str, last, cs);
                                    sb.append(printColor(trgt));
                                    last = ce;
                                    break;
                                }
                            }
                            // Continues the search after this match, whether or not it was
                            // replaced.
                            matcher.region(ce, str.length());
                        }
                        // Copies the tail after the last replacement; if nothing was replaced,
                        // this copies the whole input.
                        if (last < str.length()) {
                            sb.append(str, last, str.length());
                        }
                        finalStr = sb.toString();
                    } finally {
                        ProfilerFactory.getThreadLocalProfiler().stop();
                    }
                    ProfilerFactory.getThreadLocalProfiler().start(SVGUtil.class,"write");
                    try {
                        DS.writeBytes(targetSource, targetId, finalStr.getBytes()).assertOk();
                    } finally {
                        ProfilerFactory.getThreadLocalProfiler().stop();
                    }
                } catch (Throwable e) {
                    throw new IOException(e);
                }
                return targetId;
            }
        } finally {
            rtData.unlockSvg(targetId);
        }
    }

    /**
     * Compares all four channels with exact float equality. translateHtmlColor gives 3- and
     * 6-digit colours alpha 255, so a mapping source with any other alpha never matches them.
     */
    static BinaryFunction<Boolean, Vec4f, Vec4f> sVectorComparator = new BinaryFunction<Boolean, Vec4f, Vec4f>() {

        @Override
        public Boolean apply(Vec4f a, Vec4f b) {
            return a.r == b.r && a.g == b.g && a.b == b.b && a.a == b.a;
        }
    };

    /**
     * Opaque colours print as 6-digit hex, so r=255, g=170, b=0, a=255 gives '#ffaa00'. Otherwise
     * alpha becomes a 0..1 fraction, so a=128 gives 'rgba(255,170,0,0.501961)', and Locale.ROOT
     * keeps the decimal point a dot.
     */
    static String printColor(Vec4f color) {
        if (color.a >= 255) {
            return String.format("#%02x%02x%02x", (int) color.r, (int) color.g, (int) color.b);
        } else {
            return String.format(Locale.ROOT, "rgba(%d,%d,%d,%f)", (int) color.r, (int) color.g, (int) color.b, (color.a / 255));
        }
    }

    /**
     * Returns channels 0..255 with alpha defaulting to 255. The 3-digit form multiplies each digit
     * by 17 and the 4-digit form by 16, so "#fa0" gives r=255, g=170, b=0. Long forms put alpha
     * first: "#80ff0000" gives a=128, r=255. Any other length throws IllegalArgumentException.
     */
    static Vec4f translateHtmlColor(String data) {
        Vec4f color = new Vec4f(0, 0, 0, 255);
        switch (data.length()) {
            case 4:
                color.r = Integer.parseInt(data.substring(1, 2), 16) * 17;
                color.g = Integer.parseInt(data.substring(2, 3), 16) * 17;
                color.b = Integer.parseInt(data.substring(3, 4), 16) * 17;
                break;
            case 5:
                color.a = Integer.parseInt(data.substring(1, 2), 16) * 16;
                color.r = Integer.parseInt(data.substring(2, 3), 16) * 16;
                color.g = Integer.parseInt(data.substring(3, 4), 16) * 16;
                color.b = Integer.parseInt(data.substring(4, 5), 16) * 16;
                break;
            case 7:
                color.r = Integer.parseInt(data.substring(1, 3), 16);
                color.g = Integer.parseInt(data.substring(3, 5), 16);
                color.b = Integer.parseInt(data.substring(5, 7), 16);
                break;
            case 9:
                color.a = Integer.parseInt(data.substring(1, 3), 16);
                color.r = Integer.parseInt(data.substring(3, 5), 16);
                color.g = Integer.parseInt(data.substring(5, 7), 16);
                color.b = Integer.parseInt(data.substring(7, 9), 16);
                break;
            default:
                throw new IllegalArgumentException("unknown format");
        }
        return color;
    }

    /**
     * Splits the packed value from getColor into its four channels; matching against
     * translateHtmlColor results depends on both using the same 0..255 scale.
     */
    public static Vec4f styleV2ColorToVec4f(Color c) {
        return new Vec4f(com.brilaro.wdg.Color.red(c.getColor()), com.brilaro.wdg.Color.green(c.getColor()), com.brilaro.wdg.Color.blue(c.getColor()), com.brilaro.wdg.Color.alpha(c.getColor()));
    }

    /**
     * Visits element nodes depth-first, each parent before its children. Returns true as soon as
     * the processor returns true for any element, which ends the walk, and false if it never does.
     */
    public static boolean recurseXMLElements(Element element, xmlProcessor p) {
        if (p.process(element)) {
            return true;
        }

        Node n = element.getFirstChild();
        while (n != null) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                if (recurseXMLElements((Element) n, p)) {
                    return true;
                }
            }
            n = n.getNextSibling();
        }
        return false;
    }

    /**
     * Lists the entries under cw/cliparts/elements/<elementId>, lists each of them, and parses
     * every file ending in .xml (case-insensitive) as a descriptor. Returns the file named by the
     * first element whose designElementType fits the type, or null if none does. Only a failure of
     * the top-level listing throws; failed sub-listings and unparsable files are skipped.
     */
    public static Id findClipartSVG(DataSourcePool pool, String elementId, SvgType targetType) throws IOException {
        Id clipartsId = Id.create("cw", "cliparts", "elements", elementId);
        // Gives the anonymous processor a holder it can set, since captured locals must be
        // effectively final.
        AtomicReference<Id> found = new AtomicReference<>();
        Result<List<DTO>, DSErr> svgCandidates = DS.list(pool, clipartsId);
        if (svgCandidates.hasErr()) {
            throw new IOException(svgCandidates.getErr().asException());
        }
        for (DTO svgDirDTO : svgCandidates.get()) {

            Result<List<DTO>, DSErr> asd = DS.list(pool, svgDirDTO.get(DTId.class).get());
            if (asd.hasErr()) {
                continue;
            }
            for (DTO dto : asd.get()) {

                Id candidate = dto.get(DTId.class).get();
                String lastSegment = candidate.getSegment(candidate.getSegmentCount() - 1);
                if (!lastSegment.toLowerCase().endsWith(".xml")) {
                    continue;
                }
                Result<Document, DSErr> parsed = DS.read(pool, candidate, (InputStream is) -> {
                    try {
                        Document doc = XMLHelper.load(is);
                        return Result.ok(doc);
                    } catch (Exception e) {
                        return Result.err(DSErr.auto(e));
                    }
                });
                if (parsed.hasErr()) {
                    continue;
                }
                recurseXMLElements(parsed.get().getDocumentElement(), new xmlProcessor() {
                    @Override
                    public boolean process(Element element) {
                        // getAttribute returns an empty string for a missing attribute, so an
                        // element without it matches neither type.
                        String elementType = element.getAttribute("designElementType");
                        boolean isClipart = elementType.equalsIgnoreCase("clipart");
                        // Masks are declared with the value 'passepartout', compared ignoring
                        // case.
                        boolean isMask = elementType.equalsIgnoreCase("passepartout");
                        switch (targetType) {
                            case Clipart:
                                if (isClipart) {
                                    // The file attribute is resolved against the descriptor's
                                    // parent id rather than the descriptor itself.
                                    found.set(Id.createChild(dto.get(DTParentId.class).get(), element.getAttribute("file")));
                                    return true;
                                }
                                break;
                            case Mask:
                                if (isMask) {
                                    found.set(Id.createChild(dto.get(DTParentId.class).get(), element.getAttribute("file")));
                                    return true;
                                }
                                break;
                        }
                        return false;
                    }
                });
                // Stops at the first matching descriptor, so listing order decides which SVG is
                // used when several match.
                if (found.get() != null) {
                    return found.get();
                }
            }
        }
        return null;
    }
}
