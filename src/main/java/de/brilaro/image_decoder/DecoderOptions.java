/*
 * Mutable option set for a decode call: the native decoder reads the public fields, and each
 * fluent setter assigns one field and returns the same instance so calls can be chained, as in new
 * DecoderOptions().scale(0.5f).onlyMeta(false).
 */
package de.brilaro.image_decoder;

import android.graphics.Bitmap;

public class DecoderOptions {
    public enum FineScale {
        None,
        Nearest,
        Linear,
        Box;
    }

    public boolean onlyMeta = false;
    /**
     * Stays null until roi() is called, which stores a new four-element array in left, top, right,
     * bottom order, replacing any earlier array instead of editing it.
     */
    public int[] ltrbRegionOfInterest = null; // left, top, right, bottom
    public float scale = 1;
    public FineScale fineScale = FineScale.Linear;
    public boolean applyExifRotation = true;
    public boolean applyColorProfile = true;
    public Bitmap outputBitmap = null;

    public DecoderOptions onlyMeta(boolean onlyMeta) {
        this.onlyMeta = onlyMeta;
        return this;
    }

    public DecoderOptions roi(int left, int top, int right, int bottom) {
        ltrbRegionOfInterest = new int[]{left, top, right, bottom};
        return this;
    }

    public DecoderOptions scale(float scale) {
        this.scale = scale;
        return this;
    }

    public DecoderOptions fineScale(FineScale fineScale) {
        this.fineScale = fineScale;
        return this;
    }

    public DecoderOptions applyExifRotation(boolean doApply) {
        applyExifRotation = doApply;
        return this;
    }

    public DecoderOptions applyColorProfile(boolean doApply) {
        applyColorProfile = doApply;
        return this;
    }

    public DecoderOptions outputBitmap(Bitmap outputBitmap) {
        this.outputBitmap = outputBitmap;
        return this;
    }
}
