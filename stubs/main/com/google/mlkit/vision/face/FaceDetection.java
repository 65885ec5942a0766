/*
 * Stand-in for ML Kit face detection (com.google.mlkit:face-detection, not served here; the
 * on-device model is not rebuilt): faces come from the platform's detector (see FaceDetector).
 */
package com.google.mlkit.vision.face;

public class FaceDetection {
    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }
}
