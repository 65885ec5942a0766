/*
 * Converts SVG attribute strings into values for the rendering and layout layers: colours become
 * packed ARGB ints, preserveAspectRatio text becomes a PreserveAspectRatio record, and length text
 * becomes a number with a unit. Each parser matches the whole input against a precompiled regex
 * and turns any mismatch or bad number into its own subclass of Design.ParseException.
 * translatePreserveAspectRatio takes the record from parsePreserveAspectRatio and maps it onto a
 * scale operation plus a set of gravity flags. The class holds no mutable state, so its static
 * methods can be called in any order.
 */
package de.brilaro.cewe.svg_designs.elements.impl;

import com.brilaro.wdg.Color;
import com.brilaro.wdg.Gravity;
import com.brilaro.wdg.Scale;

import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.core.lang.Pair;
import de.brilaro.html.Unit;

import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SVGUtils {
    public static class MalformedColorException extends Design.ParseException {
        public MalformedColorException() {
        }

        public MalformedColorException(String message) {
            super(message);
        }

        public MalformedColorException(String message, Throwable throwable) {
            super(message, throwable);
        }

        public MalformedColorException(Throwable throwable) {
            super(throwable);
        }

        public MalformedColorException(String message, Throwable throwable, boolean enableSuppression, boolean writableStackTrace) {
            super(message, throwable, enableSuppression, writableStackTrace);
        }
    }

    /**
     * The whole string must match, with surrounding whitespace allowed. The keyword is lowercase
     * only, and nested parentheses are rejected.
     */
    private static final Pattern sRGBPattern = Pattern.compile("\\p{Space}*rgb\\(([^()]+)\\)\\p{Space}*");
    private static final Pattern sRGBAPattern = Pattern.compile("\\p{Space}*rgba\\(([^()]+)\\)\\p{Space}*");
    /**
     * Any number of hex digits is captured here; parseColor checks the length afterwards.
     */
    private static final Pattern sHTMLPattern = Pattern.compile("\\p{Space}*#([0-9A-Fa-f]+)\\p{Space}*");
    /** match[2] is either null or "defer",
     * match[3] is the alignment (e.g. xMidYMid),
     * match[5] is either null, "meet" or "slice". */
    private static final Pattern sMeetOrSlicePattern = Pattern.compile("\\p{Space}*((defer)\\p{Space}+)?(xMinYMin|xMinYMid|xMinYMax|xMidYMin|xMidYMid|xMidYMax|xMaxYMin|xMaxYMid|xMaxYMax)(\\p{Space}+(meet|slice))?\\p{Space}*");
    /** match[1] is a float,
     * match[(3)?] is a unit (pt or px).  */
    private static final Pattern sDimensionPattern = Pattern.compile("\\p{Space}*([0-9]+(\\.[0-9]*)?)\\p{Space}*(pt|px)?\\p{Space}*");

    /**
     * Mutable record of a parsed preserveAspectRatio value. A fresh instance (no defer, no
     * alignment, MEET) is what parsePreserveAspectRatio returns for an empty attribute.
     */
    public static class PreserveAspectRatio {
        public enum Alignment {
            MIN,
            MID,
            MAX
        }
        public enum MeetOrSlice {
            MEET,
            SLICE
        }

        public boolean defer = false;
        public Alignment align_x = null;
        public Alignment align_y = null;

        public MeetOrSlice meet_or_slice = MeetOrSlice.MEET;

        /**
         * The parser sets both axes together, so a parsed record reports false only when it came
         * from an empty attribute.
         */
        public boolean doUniformScaling() {
            return align_x != null && align_y != null;
        }
    }

    public static class MalformedPreserveAspectRatioException extends Design.ParseException {
        public MalformedPreserveAspectRatioException() {
        }

        public MalformedPreserveAspectRatioException(String message) {
            super(message);
        }

        public MalformedPreserveAspectRatioException(String message, Throwable throwable) {
            super(message, throwable);
        }

        public MalformedPreserveAspectRatioException(Throwable throwable) {
            super(throwable);
        }

        public MalformedPreserveAspectRatioException(String message, Throwable throwable, boolean enableSuppression, boolean writableStackTrace) {
            super(message, throwable, enableSuppression, writableStackTrace);
        }
    }

    /**
     * Tries rgb(), rgba(), #hex and then one named colour, in that order. Components are collected
     * as R, G, B, A, with alpha defaulting to 255, and are then reordered for Color.argb.
     */
    public static int parseColor(String colorStr) throws MalformedColorException {
        /* R, G, B, A */
        int[] ARGB = new int[]{0, 0, 0, 255};
        Matcher matcher;
        if ((matcher = sRGBPattern.matcher(colorStr)).matches() && matcher.group(1) != null) {
            // The element count is checked before parsing, so "rgb(1,2)" fails here and never
            // reaches parseInt.
            String[] colorElements = matcher.group(1).split(",");
            if (colorElements.length != 3) {
                throw new MalformedColorException("Malformed color " + colorStr);
            }
            try {
                for (int i = 0; i < colorElements.length; ++i) {
                    // Components are parsed as plain integers without range checks. "50%" or "0.5"
                    // raises NumberFormatException, which is rethrown as MalformedColorException.
                    ARGB[i] = Integer.parseInt(colorElements [i].trim());
                }
            } catch (NumberFormatException e) {
                throw new MalformedColorException("Malformed color " + colorStr, e);
            }
            // Only three slots were filled, so alpha keeps its default of 255.
            return Color.argb(ARGB[3], ARGB[0], ARGB[1], ARGB[2]);
        } else if ((matcher = sRGBAPattern.matcher(colorStr)).matches() && matcher.group(1) != null) {
            String[] colorElements = matcher.group(1).split(",");
            if (colorElements.length != 4) {
                throw new MalformedColorException("Malformed color " + colorStr);
            }
            try {
                for (int i = 0; i < colorElements.length; ++i) {
                    // Alpha is also read as an integer here, so "rgba(1,2,3,128)" parses but a
                    // fractional alpha fails.
                    ARGB[i] = Integer.parseInt(colorElements [i].trim());
                }
            } catch (NumberFormatException e) {
                throw new MalformedColorException("Malformed color " + colorStr, e);
            }
            return Color.argb(ARGB[3], ARGB[0], ARGB[1], ARGB[2]);
        } else if ((matcher = sHTMLPattern.matcher(colorStr)).matches() && matcher.group(1) != null) {
            String hex = matcher.group(1);

            int charWidth;
            // Lengths 3 and 4 use one digit per channel, and 6 and 8 use two; any other length,
            // such as 5, is rejected. The regex guarantees hex digits, so parseInt below cannot
            // fail.
            if (hex.length() == 3 || hex.length() == 4) {
                charWidth = 1;
            } else if (hex.length() == 6 || hex.length() == 8) {
                charWidth = 2;
            } else {
                throw new MalformedColorException(colorStr);
            }

            for (int i = 0; i < hex.length(); i += charWidth) {
                int val = Integer.parseInt(hex.substring(i, i + charWidth), 16);
                if (charWidth == 1) {
                    // A single digit is doubled into a byte: 'a' = 10 becomes 10 + 160 = 170 =
                    // 0xAA.
                    val += val << 4;
                }
                // i / charWidth yields the slots 0..2 or 0..3, so a 4- or 8-digit form supplies
                // alpha as its last channel.
                ARGB[i / charWidth] = val;
            }
            return Color.argb(ARGB[3], ARGB[0], ARGB[1], ARGB[2]);
        } else if (colorStr.trim().equals("lemonchiffon")) {
            return Color.argb(255, 255, 250, 205);
        } else {
            throw new MalformedColorException("Unknown color format: " + colorStr);
        }
    }

    /**
     * Returns the defaults for an empty string. Otherwise the whole string must match the pattern:
     * an optional "defer", one of nine xMin/xMid/xMax and YMin/YMid/YMax combinations, and an
     * optional meet/slice. Any other keyword, or whitespace alone, throws.
     */
    public static PreserveAspectRatio parsePreserveAspectRatio(String ratioStr) throws MalformedPreserveAspectRatioException {
        PreserveAspectRatio ratio = new PreserveAspectRatio();
        if (ratioStr.isEmpty()) {
            return ratio;
        }
        Matcher matcher = sMeetOrSlicePattern.matcher(ratioStr);
        if (!matcher.matches()) {
            throw new MalformedPreserveAspectRatioException(ratioStr);
        }
        String deferStr = matcher.group(2);
        String alignmentStr = matcher.group(3);
        String meetOrSliceStr = matcher.group(5);
        ratio.defer = deferStr != null;
        if (meetOrSliceStr != null) {
            ratio.meet_or_slice = meetOrSliceStr.equals("meet") ? PreserveAspectRatio.MeetOrSlice.MEET : PreserveAspectRatio.MeetOrSlice.SLICE;
        }
        // Runs with i = 1 and then i = 5. For "xMidYMax", substring(1,4) is "Mid" (x) and
        // substring(5,8) is "Max" (y).
        for (int i = 1; i <= 5; i += 4) {
            final String alignment = alignmentStr.substring(i, i + 3);
            PreserveAspectRatio.Alignment parsedAlignment;
            if (alignment.equals("Min")) {
                parsedAlignment = PreserveAspectRatio.Alignment.MIN;
            } else if (alignment.equals("Mid")) {
                parsedAlignment = PreserveAspectRatio.Alignment.MID;
            } else if (alignment.equals("Max")) {
                parsedAlignment = PreserveAspectRatio.Alignment.MAX;
            } else {
                throw new MalformedPreserveAspectRatioException("cannot parse alignment " + alignmentStr);
            }
            if (i == 1) {
                ratio.align_x = parsedAlignment;
            } else {
                ratio.align_y = parsedAlignment;
            }
        }
        return ratio;
    }

    /**
     * Maps the record onto a scale operation and gravity flags, for example "xMidYMax slice"
     * becomes SCALE_FIT_OUTSIDE with {CENTER_HORIZONTAL, BOTTOM}.
     */
    public static Pair<Scale.ScaleOperation, EnumSet<Gravity>> translatePreserveAspectRatio(final PreserveAspectRatio ratio) {
        EnumSet<Gravity> gravity = EnumSet.noneOf(Gravity.class);
        // Without both alignments (the empty-attribute case), the image is stretched with no
        // gravity.
        if (!ratio.doUniformScaling()) {
            return new Pair<Scale.ScaleOperation, EnumSet<Gravity>>(Scale.ScaleOperation.SCALE_STRETCH, gravity);
        }
        Scale.ScaleOperation operation = ratio.meet_or_slice == PreserveAspectRatio.MeetOrSlice.MEET
                ? Scale.ScaleOperation.SCALE_FIT_INSIDE
                : Scale.ScaleOperation.SCALE_FIT_OUTSIDE;
        // Exactly one horizontal flag and one vertical flag are added, because both alignments are
        // non-null past the check above.
        switch (ratio.align_x) {
            case MIN:
                gravity.add(Gravity.LEFT);
                break;
            case MID:
                gravity.add(Gravity.CENTER_HORIZONTAL);
                break;
            case MAX:
                gravity.add(Gravity.RIGHT);
                break;
            default:
                break;
        }
        switch (ratio.align_y) {
            case MIN:
                gravity.add(Gravity.TOP);
                break;
            case MID:
                gravity.add(Gravity.CENTER_VERTICAL);
                break;
            case MAX:
                gravity.add(Gravity.BOTTOM);
                break;
            default:
                break;
        }
        return new Pair<Scale.ScaleOperation, EnumSet<Gravity>>(operation, gravity);
    }

    public static class MalformedDimensionException extends Design.ParseException {
        public MalformedDimensionException() {
        }

        public MalformedDimensionException(String message) {
            super(message);
        }

        public MalformedDimensionException(String message, Throwable throwable) {
            super(message, throwable);
        }

        public MalformedDimensionException(Throwable throwable) {
            super(throwable);
        }

        public MalformedDimensionException(String message, Throwable throwable, boolean enableSuppression, boolean writableStackTrace) {
            super(message, throwable, enableSuppression, writableStackTrace);
        }
    }

    /**
     * Parses a non-negative number with an optional pt/px suffix. The absent suffix and "px" both
     * give PIXEL, so "12.5pt" yields (12.5, POINT) and "10" yields (10, PIXEL).
     */
    public static Pair<Float, Unit> parseDimension(String text) throws MalformedDimensionException {
        // An empty string counts as zero pixels rather than an error; whitespace alone fails the
        // pattern below.
        if (text.isEmpty()) {
            return new Pair<Float, Unit>(0f, Unit.PIXEL);
        }
        // The pattern needs digits before any dot and allows no sign or exponent, so "-1", ".5"
        // and "1e3" are rejected, while "12." is accepted and parses as 12.0.
        final Matcher matcher = sDimensionPattern.matcher(text);
        if (!matcher.matches()) {
            throw new MalformedDimensionException(text);
        }
        String numStr = matcher.group(1);
        String unitStr = matcher.group(3);
        float value;
        try {
            value = Float.parseFloat(numStr);
        } catch (NumberFormatException e) {
            throw new MalformedDimensionException(text, e);
        }
        Unit unit;
        if (unitStr == null) {
            unit = Unit.PIXEL;
        } else if (unitStr.equals("pt")) {
            unit = Unit.POINT;
        } else if (unitStr.equals("px")) {
            unit = Unit.PIXEL;
        } else {
            throw new MalformedDimensionException(text);
        }
        return new Pair<>(value, unit);
    }
}
