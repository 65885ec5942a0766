package com.brilaro.wdg;

/**
 * Runs an effect that depends on the whole image (a vignette, a border) on a bitmap that shows only
 * a part of it (see {@link SubBitmapIntrinsics}).
 */
public final class SubBitmap {

    private SubBitmap() {
    }

    public interface BufferCallback {
        void onBufferAvailable(IBitmap buffer);
    }

    /**
     * Puts the bitmap into a buffer that stands for the whole original image at the bitmap's
     * resolution (transparent where the bitmap shows nothing), hands the buffer to the callbacks in
     * order, and draws the buffer's part back over the bitmap.
     *
     * @param originSize the size of the original image
     * @param toRecycle  the buffer of an earlier call, reused when its size fits; may be null
     * @return the buffer, to be handed in again on the next call and destroyed by the caller in the
     * end
     */
    public static IBitmap merge(Dimension originSize, SubBitmapIntrinsics intrinsics, IBitmap bitmap, IBitmap toRecycle, BufferCallback... callbacks) {
        IGraphics g = bitmap.getGraphics();
        // origin -> bitmap pixels: the intrinsics' matrix into the area, then area -> bitmap
        IMatrix originToBitmap = intrinsics.getMatrix(g);
        originToBitmap.postScale(bitmap.getWidth() / intrinsics.getWidth(), bitmap.getHeight() / intrinsics.getHeight());
        float scale = originToBitmap.mapRadius(1f);
        int w = Math.max(1, Math.round(originSize.getWidth() * scale));
        int h = Math.max(1, Math.round(originSize.getHeight() * scale));

        IBitmap buffer = toRecycle;
        if (buffer == null || buffer.isDestroyed() || buffer.getWidth() != w || buffer.getHeight() != h) {
            if (buffer != null && !buffer.isDestroyed()) {
                buffer.destroy();
            }
            buffer = g.createBitmap(w, h);
        }
        buffer.eraseColor(0);

        // bitmap pixels -> buffer pixels
        IMatrix bitmapToBuffer = g.createMatrix();
        originToBitmap.invert(bitmapToBuffer);
        bitmapToBuffer.postScale(w / (float) originSize.getWidth(), h / (float) originSize.getHeight());

        ICanvas bufferCanvas = g.createCanvas(buffer);
        bufferCanvas.drawBitmap(bitmap, bitmapToBuffer, null);
        bufferCanvas.destroy();

        for (BufferCallback callback : callbacks) {
            callback.onBufferAvailable(buffer);
        }

        IMatrix bufferToBitmap = g.createMatrix();
        bitmapToBuffer.invert(bufferToBitmap);
        ICanvas canvas = g.createCanvas(bitmap);
        canvas.drawBitmap(buffer, bufferToBitmap, null);
        canvas.destroy();
        return buffer;
    }
}
