package de.brilaro.grendel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import de.brilaro.android_native.vut_jni.mat3d;
import de.brilaro.android_native.vut_jni.vec2d;
import de.brilaro.android_native.vut_jni.vec2i;
import de.brilaro.android_native.vut_jni.vec4d;
import de.brilaro.grendel.integration.Input;
import de.brilaro.grendel.integration.InputBindings;
import de.brilaro.grendel.xml.Element;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the native page renderer ({@code de.brilaro.grendel}): its scene elements keep
 * their values, and a context draws the scene onto a bitmap with Android's canvas, asking its
 * input bindings for each image's bitmap at the size it takes on the bitmap. A container places
 * its children at its position and clips them to its size, a matrix maps them by its transform
 * and clips them to its bounds, an image fills its bounds (without bounds it keeps its own size),
 * an alpha mask keeps what its mask image covers, a rectangle is filled and stroked inside its
 * bounds. A swap posts the last frame to the context's surface through the surface's canvas (a
 * texture view's surface, which the start host's compositor shows); a screenshot reads that frame.
 */
public final class ShadowGrendel {
    private ShadowGrendel() {
    }

    private static Paint colorPaint(float[] c, Paint.Style style) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(style);
        p.setARGB(Math.round(c[3] * 255), Math.round(c[0] * 255), Math.round(c[1] * 255), Math.round(c[2] * 255));
        return p;
    }

    /** The render context: the frame it last rendered and its input bindings. */
    @Implements(className = "de.brilaro.grendel.Context", isInAndroidSdk = false)
    public static class ShadowContext {
        private InputBindings bindings;
        private int width;
        private int height;
        private Bitmap frame;
        private android.view.Surface surface;

        @Implementation
        protected void create(InputBindings bindings, int width, int height, Context shared, android.view.Surface surface) {
            this.bindings = bindings;
            this.surface = surface;
            this.width = Math.max(1, width);
            this.height = Math.max(1, height);
        }

        @Implementation
        protected void delete() {
            frame = null;
        }

        @Implementation
        protected void render(Element root) {
            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (root != null) {
                ShadowElement.of(root).draw(new Canvas(b), this);
            }
            frame = b;
        }

        /** Posts the last frame to the surface, if it has a valid one (the device's compositor shows it). */
        @Implementation
        protected void swap() {
            Bitmap shown = frame;
            if (surface == null || shown == null || !surface.isValid()) {
                return;
            }
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawBitmap(shown, 0, 0, null);
            surface.unlockCanvasAndPost(canvas);
        }

        @Implementation
        protected void screenshot(Bitmap bitmap) {
            bitmap.eraseColor(0);
            if (frame != null) {
                new Canvas(bitmap).drawBitmap(frame, 0, 0, null);
            }
        }

        @Implementation
        protected Input createInput(Bitmap bitmap, vec4d region) {
            double[] r = region == null ? new double[4] : region.getValues();
            Bitmap copy = r[2] > r[0] && r[3] > r[1]
                    ? Bitmap.createBitmap(bitmap, (int) r[0], (int) r[1], (int) (r[2] - r[0]), (int) (r[3] - r[1]))
                    : bitmap.copy(Bitmap.Config.ARGB_8888, false);
            try {
                Constructor<Input> c = Input.class.getDeclaredConstructor();
                c.setAccessible(true);
                Input input = c.newInstance();
                ((ShadowInput) Shadow.extract(input)).bitmap = copy;
                return input;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The bitmap of the image's id, decoded for the given size on the frame. */
        Bitmap bitmap(String id, double w, double h) {
            Input input = bindings == null ? null : bindings.getBitmap(id, new vec2d(new double[] {Math.ceil(w), Math.ceil(h)}), new vec4d());
            return input == null ? null : ((ShadowInput) Shadow.extract(input)).bitmap;
        }
    }

    /** An uploaded bitmap. */
    @Implements(className = "de.brilaro.grendel.integration.Input", isInAndroidSdk = false)
    public static class ShadowInput {
        Bitmap bitmap;
    }

    @Implements(className = "de.brilaro.grendel.xml.Element", isInAndroidSdk = false)
    public static class ShadowElement {
        double x;
        double y;
        double width;
        double height;

        static ShadowElement of(Element e) {
            return (ShadowElement) Shadow.extract(e);
        }

        @Implementation
        protected double getX() {
            return x;
        }

        @Implementation
        protected void setX(double x) {
            this.x = x;
        }

        @Implementation
        protected double getY() {
            return y;
        }

        @Implementation
        protected void setY(double y) {
            this.y = y;
        }

        @Implementation
        protected double getWidth() {
            return width;
        }

        @Implementation
        protected void setWidth(double w) {
            width = w;
        }

        @Implementation
        protected double getHeight() {
            return height;
        }

        @Implementation
        protected void setHeight(double h) {
            height = h;
        }

        boolean sized() {
            return width > 0 && height > 0;
        }

        void draw(Canvas canvas, ShadowContext context) {
        }
    }

    @Implements(className = "de.brilaro.grendel.xml.Container", isInAndroidSdk = false)
    public static class ShadowContainer extends ShadowElement {
        final List<Element> children = new ArrayList<>();

        @Implementation
        protected synchronized void clear() {
            children.clear();
        }

        @Implementation
        protected synchronized int size() {
            return children.size();
        }

        @Implementation
        protected synchronized Element get(int idx) {
            return children.get(idx);
        }

        @Implementation
        protected synchronized void set(int idx, Element t) {
            children.set(idx, t);
        }

        @Implementation
        protected synchronized void add(int idx, Element t) {
            children.add(idx, t);
        }

        @Implementation
        protected synchronized void remove(int idx) {
            children.remove(idx);
        }

        @RealObject
        Element real;

        /**
         * The transform from this container to the descendant: the product, top down, of the
         * transforms of the containers on the path to it (this one included, the descendant not):
         * a matrix's transform, another container's position (as {@link #draw} places their
         * children); null if the element is not below this container.
         */
        @Implementation
        protected mat3d relativeTransform(Element e) {
            if (e == real) {
                return new mat3d();
            }
            List<Element> now;
            synchronized (this) {
                now = new ArrayList<>(children);
            }
            for (Element child : now) {
                mat3d below = child == e ? new mat3d() : of(child) instanceof ShadowContainer ? ((ShadowContainer) of(child)).relativeTransform(e) : null;
                if (below != null) {
                    return ownTransform().times(below);
                }
            }
            return null;
        }

        /** The transform that this container applies to its children. */
        mat3d ownTransform() {
            return new mat3d(new double[] {1, 0, x, 0, 1, y, 0, 0, 1});
        }

        void drawChildren(Canvas canvas, ShadowContext context) {
            List<Element> now;
            synchronized (this) {
                now = new ArrayList<>(children);
            }
            for (Element child : now) {
                of(child).draw(canvas, context);
            }
        }

        @Override
        void draw(Canvas canvas, ShadowContext context) {
            int saved = canvas.save();
            canvas.translate((float) x, (float) y);
            if (sized()) {
                canvas.clipRect(0, 0, (float) width, (float) height);
            }
            drawChildren(canvas, context);
            canvas.restoreToCount(saved);
        }
    }

    @Implements(className = "de.brilaro.grendel.xml.Matrix", isInAndroidSdk = false)
    public static class ShadowMatrix extends ShadowContainer {
        private mat3d transform = new mat3d();

        @Implementation
        protected mat3d getTransform() {
            return new mat3d(transform);
        }

        @Implementation
        protected void setTransform(mat3d m) {
            transform = new mat3d(m);
        }

        @Override
        mat3d ownTransform() {
            return new mat3d(transform);
        }

        @Override
        void draw(Canvas canvas, ShadowContext context) {
            int saved = canvas.save();
            if (sized()) {
                canvas.clipRect((float) x, (float) y, (float) (x + width), (float) (y + height));
            }
            float[] v = new float[9];
            double[] m = transform.getValues();
            for (int i = 0; i < 9; i++) {
                v[i] = (float) m[i];
            }
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.setValues(v);
            canvas.concat(matrix);
            drawChildren(canvas, context);
            canvas.restoreToCount(saved);
        }
    }

    @Implements(className = "de.brilaro.grendel.xml.AlphaMask", isInAndroidSdk = false)
    public static class ShadowAlphaMask extends ShadowContainer {
        private String mask;

        @Implementation
        protected String getMask() {
            return mask;
        }

        @Implementation
        protected void setMask(String id) {
            mask = id;
        }

        @Override
        void draw(Canvas canvas, ShadowContext context) {
            int saved = canvas.save();
            canvas.translate((float) x, (float) y);
            RectF bounds = new RectF(0, 0, (float) width, (float) height);
            canvas.saveLayer(sized() ? bounds : null, null);
            drawChildren(canvas, context);
            RectF onFrame = new RectF(bounds);
            canvas.getMatrix().mapRect(onFrame);
            Bitmap m = mask == null || !sized() ? null : context.bitmap(mask, onFrame.width(), onFrame.height());
            if (m != null) {
                Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(m, null, bounds, p);
            }
            canvas.restoreToCount(saved);
        }
    }

    @Implements(className = "de.brilaro.grendel.xml.Image", isInAndroidSdk = false)
    public static class ShadowImage extends ShadowElement {
        private String id;
        private float[] surface = {1, 1, 1, 1};

        @Implementation
        protected String getId() {
            return id;
        }

        @Implementation
        protected void setId(String id) {
            this.id = id;
        }

        @Implementation
        protected void setSurfaceColor(float r, float g, float b, float a) {
            surface = new float[] {r, g, b, a};
        }

        @Override
        void draw(Canvas canvas, ShadowContext context) {
            if (id == null || surface[3] <= 0) {
                return;
            }
            RectF dst;
            if (sized()) {
                dst = new RectF((float) x, (float) y, (float) (x + width), (float) (y + height));
            } else {
                vec2i size = context.bindings == null ? null : context.bindings.getBitmapSize(id);
                if (size == null) {
                    return;
                }
                dst = new RectF((float) x, (float) y, (float) x + size.getValues()[0], (float) y + size.getValues()[1]);
            }
            RectF onFrame = new RectF(dst);
            canvas.getMatrix().mapRect(onFrame);
            if (onFrame.width() < 0.5f || onFrame.height() < 0.5f) {
                return;
            }
            Bitmap b = context.bitmap(id, onFrame.width(), onFrame.height());
            if (b == null) {
                return;
            }
            Paint p = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            p.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
                    surface[0], 0, 0, 0, 0, 0, surface[1], 0, 0, 0, 0, 0, surface[2], 0, 0, 0, 0, 0, surface[3], 0})));
            canvas.drawBitmap(b, null, dst, p);
        }
    }

    @Implements(className = "de.brilaro.grendel.xml.Geometry", isInAndroidSdk = false)
    public static class ShadowGeometry extends ShadowElement {
        private double strokeWidth;
        private float[] fill = new float[4];
        private float[] stroke = new float[4];

        @Implementation
        protected double getStrokeWidth() {
            return strokeWidth;
        }

        @Implementation
        protected void setStrokeWidth(double w) {
            strokeWidth = w;
        }

        @Implementation
        protected void setFillColor(float r, float g, float b, float a) {
            fill = new float[] {r, g, b, a};
        }

        @Implementation
        protected void setStrokeColor(float r, float g, float b, float a) {
            stroke = new float[] {r, g, b, a};
        }

        @Override
        void draw(Canvas canvas, ShadowContext context) {
            RectF r = new RectF((float) x, (float) y, (float) (x + width), (float) (y + height));
            if (fill[3] > 0) {
                canvas.drawRect(r, colorPaint(fill, Paint.Style.FILL));
            }
            if (strokeWidth > 0 && stroke[3] > 0) {
                Paint p = colorPaint(stroke, Paint.Style.STROKE);
                p.setStrokeWidth((float) strokeWidth);
                r.inset((float) strokeWidth / 2, (float) strokeWidth / 2);
                canvas.drawRect(r, p);
            }
        }
    }
}
