/*
 * Stand-in for ML Kit image labeling (com.google.mlkit:image-labeling, not served here; the
 * on-device model is not rebuilt): the labeler finds no labels.
 */
package com.google.mlkit.vision.label;

public class ImageLabel {
    private final String text;
    private final float confidence;

    ImageLabel(String text, float confidence) {
        this.text = text;
        this.confidence = confidence;
    }

    public String getText() {
        return text;
    }

    public float getConfidence() {
        return confidence;
    }
}
