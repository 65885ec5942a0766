package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.graphics.Typeface;

import org.slf4j.LoggerFactory;

/**
 * The icon font of the app (Material Icons, whose glyphs are named by ligatures), loaded once at
 * start from the assets; without the font asset the default typeface shows the icon names.
 */
public final class MFont {
    private static final String MATERIAL_ICONS = "fonts/MaterialIcons-Regular.ttf";

    private static Typeface sMaterialIcons = Typeface.DEFAULT;

    private MFont() {
    }

    public static void init(Context context) {
        try {
            sMaterialIcons = Typeface.createFromAsset(context.getAssets(), MATERIAL_ICONS);
        } catch (RuntimeException e) {
            LoggerFactory.getLogger(MFont.class).warn("no icon font {}, using the default typeface", MATERIAL_ICONS);
            sMaterialIcons = Typeface.DEFAULT;
        }
    }

    public static Typeface getMaterialIcons() {
        return sMaterialIcons;
    }
}
