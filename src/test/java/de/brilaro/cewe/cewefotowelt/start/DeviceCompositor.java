package de.brilaro.cewe.cewefotowelt.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Plain stand-in for the device's compositor of texture views in the starts (Robolectric's texture
 * view never gets a surface: "TextureView is not supported"). A texture view that is attached and
 * laid out gets its surface texture when it is first drawn, as a device's does (its listener's
 * onSurfaceTextureAvailable with the view's size; a size change and the detach then go as the
 * framework's TextureView has them). A Surface made from the surface texture takes software frames
 * (lockCanvas: a buffer of the texture's default size; unlockCanvasAndPost queues it and tells the
 * texture's frame listener, so the view is drawn again), and the view draws the last queued buffer
 * over its bounds. No GL, no transform of the view's own.
 */
public final class DeviceCompositor {
    private DeviceCompositor() {
    }

    /** A texture view: gets its surface texture when drawn attached and laid out, and shows its last frame. */
    @Implements(TextureView.class)
    public static class TextureLayer extends ShadowTextureView {
        @RealObject
        private TextureView view;

        @Implementation
        protected void draw(Canvas canvas) {
            TextureViewReflector real = reflector(TextureViewReflector.class, view);
            real.draw(canvas);
            SurfaceTexture texture = view.getSurfaceTexture();
            if (texture == null && view.isAttachedToWindow() && view.getWidth() > 0 && view.getHeight() > 0) {
                texture = new SurfaceTexture(false);
                real.setSurface(texture);
                texture.setDefaultBufferSize(view.getWidth(), view.getHeight());
                texture.setOnFrameAvailableListener(real.getUpdateListener(), view.getHandler());
                if (view.getSurfaceTextureListener() != null) {
                    view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
                }
            }
            Bitmap frame = texture == null ? null : ((BufferQueue) Shadow.extract(texture)).queued;
            if (frame != null) {
                canvas.drawBitmap(frame, null, new Rect(0, 0, view.getWidth(), view.getHeight()), null);
            }
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void draw(Canvas canvas);

        @Accessor("mSurface")
        void setSurface(SurfaceTexture texture);

        @Accessor("mUpdateListener")
        SurfaceTexture.OnFrameAvailableListener getUpdateListener();
    }

    /** A surface texture: its default buffer size and the buffer last queued to it. */
    @Implements(SurfaceTexture.class)
    public static class BufferQueue extends ShadowSurfaceTexture {
        private WeakReference<SurfaceTexture> self;
        private volatile int width = 1;
        private volatile int height = 1;
        private volatile Bitmap queued;

        @Implementation
        protected void nativeInit(boolean detached, int texture, boolean singleBuffer, WeakReference<SurfaceTexture> self) {
            this.self = self;
        }

        @Implementation
        protected void nativeSetDefaultBufferSize(int width, int height) {
            this.width = Math.max(1, width);
            this.height = Math.max(1, height);
        }
    }

    /**
     * A surface: one made from a surface texture (a handle of this stand-in, below zero) draws into a
     * new buffer of the texture's size and queues it; any other is Robolectric's own.
     */
    @Implements(value = Surface.class, callNativeMethodsByDefault = true, isInAndroidSdk = false)
    public static class SurfaceOfTexture extends ShadowNativeSurface {
        private static final Map<Long, SurfaceTexture> TEXTURES = new ConcurrentHashMap<>();
        private static final Map<Long, Integer> REFERENCES = new ConcurrentHashMap<>();
        private static final Map<Long, Bitmap> LOCKED = new ConcurrentHashMap<>();
        private static final AtomicLong NEXT = new AtomicLong(-1);

        @Implementation
        protected static long nativeCreateFromSurfaceTexture(SurfaceTexture texture) {
            long handle = NEXT.getAndDecrement();
            TEXTURES.put(handle, texture);
            REFERENCES.put(handle, 1);
            return handle;
        }

        @Implementation
        protected static long nativeLockCanvas(long handle, Canvas canvas, Rect dirty) {
            SurfaceTexture texture = TEXTURES.get(handle);
            if (texture == null) {
                return ShadowNativeSurface.nativeLockCanvas(handle, canvas, dirty);
            }
            BufferQueue queue = Shadow.extract(texture);
            Bitmap buffer = Bitmap.createBitmap(queue.width, queue.height, Bitmap.Config.ARGB_8888);
            LOCKED.put(handle, buffer);
            REFERENCES.merge(handle, 1, Integer::sum);
            canvas.setBitmap(buffer);
            return handle;
        }

        @Implementation
        protected static void nativeUnlockCanvasAndPost(long handle, Canvas canvas) {
            SurfaceTexture texture = TEXTURES.get(handle);
            if (texture == null) {
                ShadowNativeSurface.nativeUnlockCanvasAndPost(handle, canvas);
                return;
            }
            canvas.setBitmap(null);
            BufferQueue queue = Shadow.extract(texture);
            queue.queued = LOCKED.remove(handle);
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, queue.self));
        }

        @Implementation
        protected static boolean nativeIsValid(long handle) {
            return TEXTURES.containsKey(handle) || ShadowNativeSurface.nativeIsValid(handle);
        }

        /** A surface of a texture goes with its last reference (the surface's own, each lock's until its post). */
        @Implementation
        protected static void nativeRelease(long handle) {
            if (!TEXTURES.containsKey(handle)) {
                ShadowNativeSurface.nativeRelease(handle);
            } else if (REFERENCES.merge(handle, -1, Integer::sum) <= 0) {
                TEXTURES.remove(handle);
                REFERENCES.remove(handle);
            }
        }
    }
}
