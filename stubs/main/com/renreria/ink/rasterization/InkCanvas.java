/*
 * Stand-in for the ink engine's GL rasterizer (the engine is not available here): a canvas on a
 * surface that draws nothing.
 */
package com.renreria.ink.rasterization;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import com.renreria.ink.geometry.WRect;
import com.renreria.ink.rendering.EGLRenderingContext;

import java.nio.FloatBuffer;

public class InkCanvas implements Disposable {
    private boolean disposed;

    public static InkCanvas create(SurfaceTexture surface, EGLRenderingContext.EGLConfiguration configuration) {
        return new InkCanvas();
    }

    public Layer createViewLayer(int width, int height) {
        return new Layer(width, height);
    }

    public Layer createLayer(int width, int height) {
        return new Layer(width, height);
    }

    public void setTarget(Layer layer) {
    }

    public void setTarget(Layer layer, WRect clipRect) {
    }

    public void clearLayer(Layer layer) {
    }

    public void setClipRect(WRect clipRect) {
    }

    public void disableClipRect() {
    }

    public void drawLayer(Layer layer, BlendMode blendMode) {
    }

    public void drawLayer(Layer layer, WRect sourceRect, BlendMode blendMode) {
    }

    public void drawStroke(StrokePaint paint, StrokeJoin join, FloatBuffer points, int offset, int length, int stride, float start, float end) {
    }

    public void writePixels(Layer layer, Bitmap bitmap, int srcX, int srcY, int dstX, int dstY, int width, int height) {
    }

    public void loadBitmap(Layer layer, Bitmap bitmap, int filter, int wrap) {
    }

    public void invalidate() {
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
    }
}
