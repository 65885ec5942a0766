/*
 * Keeps a color as an alpha value plus three HSV floats, converting to and from a packed int
 * through the Color helpers. Each RGB channel setter rebuilds the packed color, replaces one
 * channel and stores the result again, so every RGB edit round-trips through HSV. The getters
 * likewise rebuild the packed int on each call.
 */
package com.brilaro.wdg;

/**
 * Holds a color as alpha plus HSV components.
 */
public class ColorHSV {
    private int mAlpha;
    /**
     * Filled by Color.colorToHSV; index 0 is read and written as hue by getHue and setHue.
     */
    private final float[] mHsv = new float[3];

    public void setRGBA(int rgba) {
        mAlpha = Color.alpha(rgba);
        Color.colorToHSV(rgba, mHsv);
    }

    public int getRGBA() {
        return Color.HSVToColor(mAlpha, mHsv);
    }


    public void setRed(int red) {
        int rgba = getRGBA();
        int green = Color.green(rgba);
        int blue = Color.blue(rgba);
        // mAlpha is passed unchanged, so only red changes; green and blue are taken from the
        // current color.
        setRGBA(Color.argb(mAlpha, red, green, blue));
    }

    public void setGreen(int green) {
        int rgba = getRGBA();
        int red = Color.red(rgba);
        int blue = Color.blue(rgba);
        setRGBA(Color.argb(mAlpha, red, green, blue));
    }

    public void setBlue(int blue) {
        int rgba = getRGBA();
        int green = Color.green(rgba);
        int red = Color.red(rgba);
        setRGBA(Color.argb(mAlpha, red, green, blue));
    }

    public void setRedScalar(float red) {
        // The cast truncates rather than rounds, so 0.5 gives 127 (from 127.5); no clamping is
        // done here.
        setRed((int) (red * 255));
    }

    public void setGreenScalar(float green) {
        setGreen((int) (green * 255));
    }

    public void setBlueScalar(float blue) {
        setBlue((int) (blue * 255));
    }

    public int getRed() {
        return Color.red(getRGBA());
    }

    public int getBlue() {
        return Color.blue(getRGBA());
    }

    public float getRedScalar() {
        return Color.red(getRGBA()) / 255.f;
    }

    public float getGreenScalar() {
        return Color.green(getRGBA()) / 255.f;
    }

    public float getBlueScalar() {
        return Color.blue(getRGBA()) / 255.f;
    }

    public float getHue() {
        return mHsv[0];
    }

    /**
     * Sets the hue to the given value.
     */
    public void setHue(float hue) {
        // Only hue changes; saturation, value and alpha stay, and the next getRGBA reflects the
        // new hue.
        mHsv[0] = hue;
    }
}
