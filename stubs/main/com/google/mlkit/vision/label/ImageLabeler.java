/*
 * Stand-in for ML Kit image labeling (com.google.mlkit:image-labeling, not served here; the
 * on-device model is not rebuilt): the labeler finds no labels.
 */
package com.google.mlkit.vision.label;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.Collections;
import java.util.List;

public class ImageLabeler implements Closeable {
    ImageLabeler() {
    }

    public Task<List<ImageLabel>> process(InputImage image) {
        return Tasks.forResult(Collections.<ImageLabel>emptyList());
    }

    @Override
    public void close() {
    }
}
