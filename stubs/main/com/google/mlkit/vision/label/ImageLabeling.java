/*
 * Stand-in for ML Kit image labeling (com.google.mlkit:image-labeling, not served here; the
 * on-device model is not rebuilt): the labeler finds no labels.
 */
package com.google.mlkit.vision.label;

import com.google.mlkit.vision.label.defaults.ImageLabelerOptions;

public class ImageLabeling {
    private ImageLabeling() {
    }

    public static ImageLabeler getClient(ImageLabelerOptions options) {
        return new ImageLabeler();
    }
}
