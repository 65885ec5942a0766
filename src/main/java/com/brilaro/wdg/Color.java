/*
 * Packs and unpacks ARGB ints one byte per channel, parses hex colour strings, and converts packed
 * colours to and from HSV arrays; the HSV conversions read channels through red, green and blue
 * and build results through argb.
 */
package com.brilaro.wdg;

/**
 * Colours packed as ARGB ints (alpha in the high byte) and their conversions to and from HSV.
 */
public final class Color {

    private Color() {
    }

    public static int alpha(int color) {
        // The unsigned shift keeps the result in 0..255 even when the high bit is set, as in any
        // opaque colour; a signed shift would give a negative number.
        return color >>> 24;
    }

    public static int red(int color) {
        return (color >> 16) & 0xFF;
    }

    public static int green(int color) {
        return (color >> 8) & 0xFF;
    }

    public static int blue(int color) {
        return color & 0xFF;
    }

    public static int argb(int alpha, int red, int green, int blue) {
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    public static int rgb(int red, int green, int blue) {
        return argb(0xFF, red, green, blue);
    }

    /**
     * Parses "#RRGGBB" or "#AARRGGBB".
     *
     * @throws IllegalArgumentException for any other form
     */
    public static int parseColor(String colorString) {
        if (colorString != null && colorString.startsWith("#") && (colorString.length() == 7 || colorString.length() == 9)) {
            // Parsed as a long because eight hex digits can exceed Integer.MAX_VALUE; "#FF0000"
            // gives 0xFF0000, the OR below makes it 0xFFFF0000, and the cast keeps the low 32
            // bits.
            long color = Long.parseLong(colorString.substring(1), 16);
            if (colorString.length() == 7) {
                color |= 0xFF000000L;
            }
            return (int) color;
        }
        throw new IllegalArgumentException("Unknown color: " + colorString);
    }

    /**
     * hsv[0] is the hue in [0, 360), hsv[1] the saturation and hsv[2] the value in [0, 1].
     */
    public static void colorToHSV(int color, float[] hsv) {
        float r = red(color) / 255f;
        float g = green(color) / 255f;
        float b = blue(color) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float d = max - min;
        float h;
        if (d == 0) {
            h = 0;
        } else if (max == r) {
            h = 60 * (((g - b) / d) % 6);
        } else if (max == g) {
            h = 60 * ((b - r) / d + 2);
        } else {
            h = 60 * ((r - g) / d + 4);
        }
        // Java's % keeps the dividend's sign, so the red branch can give a negative hue: magenta
        // (1, 0, 1) gives 60 * (-1 % 6) = -60, stored as 300.
        hsv[0] = h < 0 ? h + 360 : h;
        hsv[1] = max == 0 ? 0 : d / max;
        hsv[2] = max;
    }

    public static int HSVToColor(int alpha, float[] hsv) {
        float h = ((hsv[0] % 360) + 360) % 360;
        float s = Math.max(0, Math.min(1, hsv[1]));
        float v = Math.max(0, Math.min(1, hsv[2]));
        float c = v * s;
        float x = c * (1 - Math.abs((h / 60) % 2 - 1));
        float m = v - c;
        float r;
        float g;
        float b;
        // The hue's 60-degree sector picks the channel order, with sector 5 taken by default; h =
        // 120, s = v = 1 gives c = 1, x = 0, m = 0, and case 2 yields pure green.
        switch ((int) (h / 60)) {
            case 0: r = c; g = x; b = 0; break;
            case 1: r = x; g = c; b = 0; break;
            case 2: r = 0; g = c; b = x; break;
            case 3: r = 0; g = x; b = c; break;
            case 4: r = x; g = 0; b = c; break;
            default: r = c; g = 0; b = x; break;
        }
        return argb(alpha, Math.round((r + m) * 255), Math.round((g + m) * 255), Math.round((b + m) * 255));
    }
}
