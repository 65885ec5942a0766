/*
 * Immutable combination of weight, width and slant, with equality and hashing over all three,
 * which FontFamily uses to decide when one typeface replaces another. The nested enums map values
 * to constants: Weight picks the nearest hundred step or a keyword, Slant matches exactly, and
 * Width stores its number.
 */
package com.brilaro.wdg;

public class FontStyle {

    /**
     * Normal weight, normal width and upright slant.
     */
    public static final FontStyle DEFAULT = new FontStyle(Weight.NORMAL_WEIGHT, Width.NORMAL_WIDTH, Slant.UPRIGHT_SLANT);


    public enum Weight {
        THIN_WEIGHT(100), //Thin (Hairline)
        EXTRALIGHT_WEIGHT(200), //Ultra Light (Extra Light)
        LIGHT_WEIGHT(300), //Light
        NORMAL_WEIGHT(400), //Normal (Regular)
        MEDIUM_WEIGHT(500), //Medium
        SEMIBOLD_WEIGHT(600), //Semi Bold, Demi Bold
        BOLD_WEIGHT(700), //Bold
        EXTRABOLD_WEIGHT(800), //Ultra Bold, Extra Bold
        BLACK_WEIGHT(900); //Ultra Black, Black (Heavy)

        /**
         * Cached so that lookups do not clone a fresh array from values() on every call.
         */
        private static final Weight[] TMP = values();

        private final int mWeight;

        Weight(int weight) {
            mWeight = weight;
        }

        public int getValue() {
            return mWeight;
        }

        public static Weight getByValue(int value) {
            Weight weight = null;
            for(Weight w : TMP){
                // Keeps the first constant at the smallest distance, so ties go to the lighter
                // weight: 450 gives NORMAL_WEIGHT and 460 gives MEDIUM_WEIGHT, while values
                // outside 100 to 900 fall to THIN_WEIGHT or BLACK_WEIGHT.
                if(weight == null || Math.abs(weight.mWeight - value) > Math.abs(w.mWeight - value)){
                    weight = w;
                }
            }
            return weight;
        }

        /**
         * Keywords are checked before numbers; null text or text that does not parse as an int
         * gives defaultWeight.
         */
        public static Weight getByValue(String text, Weight defaultWeight) {
            if (text == null) {
                return defaultWeight;
            }

            if (text.equalsIgnoreCase("normal")) {
                return NORMAL_WEIGHT;
            }

            if (text.equalsIgnoreCase("bold")) {
                return BOLD_WEIGHT;
            }

            // Returns a fixed weight of 800, not one relative to any other weight.
            if (text.equalsIgnoreCase("bolder")) {
                return EXTRABOLD_WEIGHT;
            }

            if (text.equals("lighter")) {
                return EXTRALIGHT_WEIGHT;
            }

            try {
                Weight weight = getByValue(Integer.parseInt(text));
                // Numeric text such as "650" goes through the nearest-match lookup and yields
                // SEMIBOLD_WEIGHT, since the tie favors 600.
                return weight == null ? defaultWeight : weight;
            } catch (NumberFormatException e) {
                return defaultWeight;
            }
        }
    }

    public enum Slant {
        UPRIGHT_SLANT(0),
        ITALIC_SLANT(1);

        private static final Slant[] TMP = values();

        private final int mValue;

        Slant(int slant) {
            mValue = slant;
        }

        public int getValue() {
            return mValue;
        }

        public static Slant getByValue(int value) {
            for (Slant slant : TMP) {
                if (slant.mValue == value) {
                    return slant;
                }
            }
            // Only exact values match, so anything other than 0 or 1 gives null.
            return null;
        }
    }

    public enum Width {
        ULTRACONDENSED_WIDTH(1),
        EXTRACONDENSED_WIDTH(2),
        CONDENSED_WIDTH(3),
        SEMICONDENSED_WIDTH(4),
        NORMAL_WIDTH(5),
        SEMIEXPANDED_WIDTH(6),
        EXPANDED_WIDTH(7),
        EXTRAEXPANDED_WIDTH(8),
        ULTRAEXPANDED_WIDTH(9);

        private static final Width[] TMP = values();

        private final int mValue;

        Width(int width) {
            mValue = width;
        }
    }

    private final Weight mWeight;
    private final Width mWidth;
    private final Slant mSlant;

    public FontStyle(Weight weight, Width width, Slant slant) {
        mWeight = weight;
        mWidth = width;
        mSlant = slant;
    }

    public Weight getWeight() {
        return mWeight;
    }

    public Slant getSlant() {
        return mSlant;
    }

    public boolean isItalic() {
        return mSlant == Slant.ITALIC_SLANT;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison means an instance of a subclass never equals a FontStyle.
        if (o == null || FontStyle.class != o.getClass()) return false;

        FontStyle that = (FontStyle) o;

        // Enum constants are compared by identity, which is enough because each constant is a
        // single instance.
        if (mSlant != that.mSlant) return false;
        if (mWeight != that.mWeight) return false;
        if (mWidth != that.mWidth) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Null components hash as 0, consistent with equals, which treats two nulls as matching.
        int result = mWeight != null ? mWeight.hashCode() : 0;
        result = 31 * result + (mWidth != null ? mWidth.hashCode() : 0);
        result = 31 * result + (mSlant != null ? mSlant.hashCode() : 0);
        return result;
    }
}
