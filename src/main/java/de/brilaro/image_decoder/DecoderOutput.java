package de.brilaro.image_decoder;

import android.graphics.Bitmap;

/**
 * Result of a decode call
 */
public class DecoderOutput {
    //the requested bitmap
    public Bitmap bitmap;
    public int[] dimensions;
    public int[] originalDimensions;
    /**
     * Region as doubles in left, top, right, bottom order, matching DecoderOptions' ROI layout.
     */
    public double[] ltrbRegion;
    public ExifData exifData;
}
