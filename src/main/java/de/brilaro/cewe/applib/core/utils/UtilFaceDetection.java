package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.media.FaceDetector;

import java.io.BufferedInputStream;
import java.io.InputStream;

import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import std.None;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;

/**
 * Centers the images of a page on the faces they show ("center faces" in the editor). Faces are
 * found with Android's face detector; an image is moved within its frame so that the middle of its
 * faces comes as close to the frame's middle as the image's edges allow.
 */
public class UtilFaceDetection {

    /** Set by the developer console; Android's detector is the one used here. */
    public static boolean USE_ANDROID_FACE_DETECTION = false;

    private static final int MAX_FACES = 8;
    private static final int MAX_DETECTION_SIDE = 1024;

    public static Task<None> runFaceDetection(Context context, DataSourcePool pool, ProjectDocument document, GroupId groupId) {
        return Task.<None>create(Exec.inBackground(), () -> {
            Group group = document.getGroup(groupId);
            for (Area area : group.getSortedAreas()) {
                if (!area.hasAbstraction(AreaImage.class)) {
                    continue;
                }
                AreaImage areaImage = area.getAbstraction(AreaImage.class);
                if (areaImage.isEmpty() || areaImage.getImage() == null) {
                    continue;
                }
                Result<float[], DSErr> faces = DS.read(pool, areaImage.getImage(), in -> Result.ok(findFacesCenter(in)));
                if (faces.isOk() && faces.get() != null) {
                    float[] found = faces.get();
                    centerOn(areaImage, found[0], found[1], found[2], found[3]);
                }
            }
            return Result.none();
        });
    }

    /**
     * Returns {centerX, centerY, imageWidth, imageHeight} in pixels of the original image, or null
     * if the image shows no face.
     */
    static float[] findFacesCenter(InputStream in) {
        BufferedInputStream stream = new BufferedInputStream(in);
        stream.mark(Integer.MAX_VALUE);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        try {
            stream.reset();
        } catch (java.io.IOException e) {
            return null;
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_DETECTION_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap decoded = BitmapFactory.decodeStream(stream, null, options);
        if (decoded == null) {
            return null;
        }
        // The detector needs an RGB_565 bitmap of even width.
        int width = decoded.getWidth() & ~1;
        Bitmap bitmap = decoded;
        if (width != decoded.getWidth() || decoded.getConfig() != Bitmap.Config.RGB_565) {
            bitmap = Bitmap.createBitmap(decoded, 0, 0, Math.max(2, width), decoded.getHeight()).copy(Bitmap.Config.RGB_565, false);
        }
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        int count = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), MAX_FACES).findFaces(bitmap, faces);
        if (count <= 0) {
            return null;
        }
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        PointF mid = new PointF();
        for (int i = 0; i < count; i++) {
            faces[i].getMidPoint(mid);
            minX = Math.min(minX, mid.x);
            maxX = Math.max(maxX, mid.x);
            minY = Math.min(minY, mid.y);
            maxY = Math.max(maxY, mid.y);
        }
        float scaleX = bounds.outWidth / (float) bitmap.getWidth();
        float scaleY = bounds.outHeight / (float) bitmap.getHeight();
        return new float[]{(minX + maxX) / 2 * scaleX, (minY + maxY) / 2 * scaleY, bounds.outWidth, bounds.outHeight};
    }

    /**
     * Moves the image so that the given image point lies in the middle of the frame, keeping the
     * frame covered. Rotated images are left as they are.
     */
    static void centerOn(AreaImage areaImage, float x, float y, float imageWidth, float imageHeight) {
        float[] m = new float[9];
        areaImage.getImageMatrix(m);
        if (m[1] != 0 || m[3] != 0) {
            return;
        }
        float width = areaImage.getArea().getWidth();
        float height = areaImage.getArea().getHeight();
        m[2] = clampOffset(width / 2 - x * m[0], width, imageWidth * m[0], m[2]);
        m[5] = clampOffset(height / 2 - y * m[4], height, imageHeight * m[4], m[5]);
        areaImage.setImageMatrix(m);
        UtilWDYPPM.updateEffectMatrices(areaImage, m);
    }

    /**
     * An image larger than the frame may move between (frame - image) and 0; a smaller one keeps
     * its offset.
     */
    private static float clampOffset(float wanted, float frame, float scaledImage, float current) {
        if (scaledImage < frame) {
            return current;
        }
        return Math.max(frame - scaledImage, Math.min(0, wanted));
    }
}
