package de.brilaro.cewe.wdyppm.v1;

import java.util.HashMap;
import java.util.Map;

public enum EffectType {
    WeightedGrayscale,
    Grayscale,
    WhiteBalance,
    SepiaACV,
    SepiaNew,
    Sepia,
    Vignette,
    VignetteNew,
    TuneImage,
    BoostUp,
    Hue,
    WelraNoDefault,
    WelraNoFixTint,
    WelraNoFixDark,
    Border4x9,
    BorderSolid,
    BorderRounded,
    BorderAlternative,
    BorderArtistic,
    BorderTape,
    BorderBrush,
    FilmStrip;


    /**
     * Keys are the lower-cased constant names, so lookups ignore case, e.g. "sepiaacv" and
     * "SEPIAACV" both give SepiaACV.
     */
    private static final Map<String, EffectType> stringToEnum = new HashMap<>();

    static {
        synchronized (EffectType.class) {
            // Initialize map from lower-cased constant name to enum constant
            for (EffectType op : values())
                stringToEnum.put(op.toString().toLowerCase(), op);
        }
    }

    /**
     * Returns null both for a null name and for a name that matches no constant.
     */
    public static synchronized EffectType fromString(String v) {
        if (v == null) {
            return null;
        }

        return stringToEnum.get(v.toLowerCase());
    }

    /**
     * Any name starting with "welrano" counts as the same effect as each of the three
     * WelraNo variants, e.g. "WelraNoFixDark" matches WelraNoDefault. name
     * and e must not be null.
     */
    public static synchronized boolean isSameEffect(EffectType e, String name) {
        if (name.equalsIgnoreCase(e.name())) {
            return true;
        }

        return name.toLowerCase().startsWith("welrano") &&
                (e == WelraNoDefault ||
                        e == WelraNoFixDark ||
                        e == WelraNoFixTint);
    }
}
