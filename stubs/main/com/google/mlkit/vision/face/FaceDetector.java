/*
 * Stand-in for ML Kit face detection (com.google.mlkit:face-detection, not served here; the
 * on-device model is not rebuilt): faces are found by the platform's android.media.FaceDetector
 * (bounding box from eye midpoint and eye distance; it gives no smile, eye-open or head-angle
 * values, so those stay unknown).
 */
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaceDetector implements Closeable {
    private static final int MAX_FACES = 10;

    FaceDetector() {
    }

    public Task<List<Face>> process(InputImage image) {
        Bitmap source = image.getBitmapInternal();
        if (source == null) {
            return Tasks.forResult(Collections.<Face>emptyList());
        }
        // the platform detector needs an even width and RGB_565
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth() & ~1, source.getHeight())
                .copy(Bitmap.Config.RGB_565, false);
        android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
        int count = new android.media.FaceDetector(bitmap.getWidth(), bitmap.getHeight(), MAX_FACES).findFaces(bitmap, found);
        List<Face> faces = new ArrayList<>();
        PointF mid = new PointF();
        for (int i = 0; i < count; i++) {
            found[i].getMidPoint(mid);
            float d = found[i].eyesDistance();
            Rect box = new Rect((int) (mid.x - d), (int) (mid.y - d), (int) (mid.x + d), (int) (mid.y + 1.5f * d));
            faces.add(new Face(box, null, null, null, 0f));
        }
        return Tasks.forResult(faces);
    }

    @Override
    public void close() {
    }
}
