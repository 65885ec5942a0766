/*
 * Stand-in for ML Kit image labeling (com.google.mlkit:image-labeling, not served here; the
 * on-device model is not rebuilt): the labeler finds no labels.
 */
package com.google.mlkit.vision.label.defaults;

public class ImageLabelerOptions {
    public static final ImageLabelerOptions DEFAULT_OPTIONS = new ImageLabelerOptions();

    private ImageLabelerOptions() {
    }
}
