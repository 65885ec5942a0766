package com.brilaro.wdg;

import com.brilaro.wdg.bitmap.BitmapLookAndFeel;
import com.brilaro.wdg.ds.DTImageInfo;
import com.brilaro.wdg.internal.Native;
import com.brilaro.wdg.skia.ImageDecoder;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.image_decoder.ExifData;

import io.IOErr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.EnumSet;

import org.slf4j.LoggerFactory;

import std.Err;
import std.ExceptionalFunction;
import std.Lang;
import std.None;
import std.Optional;
import std.Result;
import std.datasource.AccessId;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandle;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTPixelRotatedDimension;
import std.datasource.abstractions.dao.DTPixelUnrotatedDimension;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.implementations.DataSourceCache;

public class UtilBitmap {

	protected static native void n_getAveragePixelValues(ByteBuffer dataBuffer, int w, int h, int startX, int startY, int stopX, int stopY, int[] channelResult);

	protected static native void nExtractAlpha(ByteBuffer src, ByteBuffer dst, long pixelCount);

	private static native boolean nativeContainsTransparentPixelPRE8888(long data, long pixelCount);

	private static native void nativeConvertGrayscaleTo8888(int width, int height, long src, long dst);

	private static native void nativeConvert8888ToGrayscale(int width, int height, long src, long dst);

	static {
		Native.ensure();
	}

	private final static IBitmap sEmpty = new IBitmap() {

		@Override
		public void destroy() {

		}

		@Override
		public boolean isDestroyed() {

			return false;
		}

		@Override
		public void checkDestroyed() {
		}

		@Override
		public Dimension getDimension() {

			return null;
		}

		@Override
		public int getWidth() {

			return 0;
		}

		@Override
		public int getHeight() {

			return 0;
		}

		@Override
		public PixelFormat getPixelFormat() {

			return null;
		}

		@Override
		public void lockBitmap() {
		}

		@Override
		public void unlockBitmap() {
		}

		@Override
		public ByteBuffer lockData() {
			return null;
		}

		@Override
		public void unlockData() {
		}

		@Override
		public void eraseColor(int color) {
		}

		@Override
		public IGraphics getGraphics() {

			return null;
		}

		@Override
		public void setDensity(int gDensity) {
		}

		@Override
		public int getDensity() {
			return 0;
		}
	};

	private UtilBitmap() {
	}

	/**
	 * This kind of bitmap is immutable and does nothing. It represents a singleton scope-less bitmap.
	 */
	public static IBitmap empty() {
		return sEmpty;
	}

	/**
	 * Returns a new bitmap containing the source bitmap scaled to the given size.
	 */
	public static IBitmap createBitmap(IBitmap source, int width, int height, boolean filter) {

		return createBitmap(source.getGraphics(), source, width, height, filter);
	}

	/**
	 * Returns a new bitmap containing the source bitmap scaled to the given size.
	 * If the destination graphics differs from the source's graphics, the result is copied into it.
	 */
	public static IBitmap createBitmap(IGraphics destGraphics, IBitmap sourceBitmap, int width, int height, boolean filter) {
		IMatrix m = sourceBitmap.getGraphics().createMatrix();

		final int neww = sourceBitmap.getWidth();
		final int newh = sourceBitmap.getHeight();
		// Factors from the source size to the requested size. For example, a 200x100 source scaled
		// to 100x100 gives sx 0.5 and sy 1.0. A zero-sized source divides by zero and produces an
		// infinite or NaN scale.
		final float sx = (float) width / neww;
		final float sy = (float) height / newh;
		m.setScale(sx, sy);
		// Passes the whole source so the matrix alone sets the output size. This also means that
		// an identity scale takes the plain copy path inside.
		IBitmap b = createBitmap(sourceBitmap, 0, 0, neww, newh, m, filter);
		// The scaled result lives in the source's graphics. When another graphics is wanted, the
		// result is copied across, and the intermediate bitmap is destroyed so it does not outlive
		// this call.
		if (b.getGraphics() != destGraphics) {
			IBitmap copy = copy(destGraphics, b);
			b.destroy();
			b = copy;
		}

		return b;
	}

	/**
	 * Returns a new bitmap from the given subset of the source bitmap. It is
	 * initialized with the same density as the original bitmap.
	 * <p>
	 * <p>If the requested subset is the whole source bitmap and no matrix has to be
	 * applied, a plain copy of the source bitmap is returned.</p>
	 *
	 * @param source   The bitmap we are subsetting
	 * @param x        The x coordinate of the first pixel in source
	 * @param y        The y coordinate of the first pixel in source
	 * @param width    The number of pixels in each row
	 * @param height   The number of rows
	 * @param m        Optional matrix to be applied to the pixels
	 * @param filter   true if the source should be filtered.
	 *                 Only applies if a non-identity matrix is given.
	 * @return A bitmap that represents the specified subset of source
	 * @throws IllegalArgumentException if x + width or y + height exceed the dimensions of the source bitmap
	 */
	@SuppressWarnings("unchecked")
	public static <IBMP extends IBitmap> IBMP createBitmap(IBMP source, int x, int y, int width, int height,
														 IMatrix m, boolean filter) {

		IBitmap bitmap;
		ICanvas srcBitmapCanvas;
		// Only the far edges are checked. Negative x, y, width or height are not rejected here.
		if (x + width > source.getWidth()) {
			throw new IllegalArgumentException("x + width must be <= bitmap.width()");
		}
		if (y + height > source.getHeight()) {
			throw new IllegalArgumentException("y + height must be <= bitmap.height()");
		}

		IGraphics sourceBitmapCanvas = source.getGraphics();

		// the whole bitmap without any transformation: just copy it
		if ((x == 0) && (y == 0) && (width == source.getWidth()) &&
				(height == source.getHeight()) && (m == null || m.isIdentity())) {
			return (IBMP) copy(sourceBitmapCanvas, source);

		}

		IPaint paint;
		Rect srcR = new Rect(x, y, x + width, y + height);
		RectF dstR = new RectF(0, 0, width, height);

		/*
		*  The dst dimensions are the same as the srcR (src-rect),
		*  so we can just create the bitmap in the srcR dimensions.
		*/
		if (m == null || m.isIdentity()) {
			bitmap = sourceBitmapCanvas.createBitmap(width, height, source.getPixelFormat());
			if (bitmap == null) {
				throw new OutOfMemoryError("android was not able to create a bitmap with " + width + "*" + height);
			}
			paint = null;   // not needed
			srcBitmapCanvas = sourceBitmapCanvas.createCanvas(bitmap);

		} else {
			/*  The bitmap gets the size of the dst rect as mapped by the matrix.
			*/
			RectF deviceR = new RectF();
			// Maps the destination rectangle through the matrix to get the output size. For
			// example, a 100x50 rectangle rotated 90 degrees maps to a 50x100 box, possibly with a
			// negative left or top.
			m.mapRect(deviceR, dstR);

			int neww = Math.round(deviceR.width());
			int newh = Math.round(deviceR.height());

			bitmap = sourceBitmapCanvas.createBitmap(neww, newh, source.getPixelFormat());
			if (bitmap == null) {
				throw new OutOfMemoryError("android was not able to create a bitmap with " + neww + "*" + newh);
			}

			// Transparent background, because rotated or skewed content does not cover the whole
			// bounding box.
			bitmap.eraseColor(0x00000000);

			srcBitmapCanvas = sourceBitmapCanvas.createCanvas(bitmap);
			// Moves the mapped box to the origin, so content that the matrix maps to negative
			// coordinates is not clipped away.
			srcBitmapCanvas.translate(-deviceR.left, -deviceR.top);
			srcBitmapCanvas.concat(m);

			paint = sourceBitmapCanvas.createPaint();
			paint.setFilterBitmap(filter);
			// Anti-aliasing is only switched on when the matrix rotates or skews, because edges
			// are then no longer pixel-aligned.
			if (!m.rectStaysRect()) {
				paint.setAntiAlias(true);
			}
		}

		// The density is set before drawing so the result keeps the source's density.
		bitmap.setDensity(source.getDensity());
		srcBitmapCanvas.drawBitmap(source, srcR, dstR, paint);

		return (IBMP) bitmap;
	}

	/**
	 * Raw byte copy of the smaller buffer. Formats, strides and sizes are not compared, so a
	 * mismatched destination gets truncated or partly filled data. The source is locked first and
	 * unlocked last, and the destination lock is nested inside.
	 */
	public static void copy(IBitmap src, IBitmap dst) {
		ByteBuffer srcBuf = src.lockData();
		try {
			ByteBuffer dstBuf = dst.lockData();
			try {
				MemoryManager.memcpy(srcBuf, 0, dstBuf, 0, Math.min(srcBuf.capacity(), dstBuf.capacity()));
			} finally {
				dst.unlockData();
			}
		} finally {
			src.unlockData();
		}
	}

	/**
	 * Very efficient and stupid way to copy a whole bitmap.
	 * This implementation does NOT scale, crop or aligns anything.
	 * It copies the buffer with memcpy only!
	 *
	 * @param src
	 */
	public static IBitmap copy(IBitmap src) {
		IBitmap dst = src.getGraphics().createBitmap(src.getWidth(), src.getHeight(), src.getPixelFormat());
		copy(src, dst);
		return dst;
	}

	/**
	 * Very efficient and stupid way to copy a whole bitmap.
	 * This implementation does NOT scale, crop or aligns anything.
	 * It copies the buffer with memcpy only!
	 *
	 * @param src
	 */
	public static IBitmap copy(IGraphics destGraphics, IBitmap src) {
		IBitmap dst = destGraphics.createBitmap(src.getWidth(), src.getHeight(), src.getPixelFormat());
		copy(src, dst);
		return dst;
	}

	/**
	 * Only works on 32 bit pixel formats.
	 *
	 * @param src
	 * @return true if there are pixels which are not opaque
	 */
	public static boolean containsTransparentPixels(IBitmap src) {
		// The native check reads 4 bytes per pixel. Any format with a different size would be read
		// at the wrong offsets.
		if (src.getPixelFormat().getBitsPerPixel() != 32) {
			throw new IllegalArgumentException("can only detect pixels for usual prergba8888");
		}

		ByteBuffer buf = src.lockData();
		try {
			// The pixel count comes from the buffer capacity divided by 4, so row padding is
			// counted as pixels.
			return nativeContainsTransparentPixelPRE8888(MemoryManager.getAddress(buf), buf.capacity() / 4);
		} finally {
			src.unlockData();
		}
	}


	/**
	 * Save memory destroy the bitmap as soon as possible, don't wait for the gc.
	 */
	public static void destroy(IBitmap bmp) {
		if (bmp == null) {
			return;
		}

		// Destroying a bitmap twice is skipped, and failures are only logged. This makes the
		// method usable in cleanup paths that must not throw.
		if (bmp.isDestroyed()) {
			return;
		}

		try {
			bmp.destroy();
		} catch (Throwable t) {
			LoggerFactory.getLogger(UtilBitmap.class).warn("failed to destroy " + bmp, t);
		}
	}

	public static IBitmap convertPixelFormat(IBitmap src, PixelFormat dst) {
		IBitmap result = src.getGraphics().createBitmap(src.getWidth(), src.getHeight(), dst);
		convertPixelFormat(src, result);
		return result;
	}

	public static void extractAlpha(IBitmap src, IBitmap dst) {
		// The bitmaps are locked before their sizes and formats are checked, and released in
		// reverse order. Each data lock is nested inside its bitmap lock.
		src.lockBitmap();
		try {
			dst.lockBitmap();
			try {
				if (src.getWidth() != dst.getWidth() || src.getHeight() != dst.getHeight()) {
					throw new IllegalArgumentException("dimensions do not match");
				}

				// The destination must have one byte per pixel. The source format is not checked,
				// and the native call receives only the pixel count.
				if (dst.getPixelFormat() != PixelFormat.GRAY8 && dst.getPixelFormat() != PixelFormat.N8) {
					throw new IllegalArgumentException("dst is not GRAY8 or N8");
				}

				ByteBuffer srcBuf = src.lockData();
				try {
					ByteBuffer dstBuf = dst.lockData();
					try {
						// Width times height in int. Very large bitmaps overflow before being
						// widened to long.
						int len = src.getWidth() * src.getHeight();
						nExtractAlpha(srcBuf, dstBuf, len);
					} finally {
						dst.unlockData();
					}
				} finally {
					src.unlockData();
				}
			} finally {
				dst.unlockBitmap();
			}
		} finally {
			src.unlockBitmap();
		}
	}

	public static IBitmap extractAlpha(IBitmap src) {
		IBitmap result = src.getGraphics().createBitmap(src.getWidth(), src.getHeight(), PixelFormat.GRAY8);
		extractAlpha(src, result);
		return result;
	}

	/**
	 * Slow and stupid converter between grayscale and 32 bit pixel formats.
	 *
	 * @param src
	 * @param dst
	 */
	public static void convertPixelFormat(IBitmap src, IBitmap dst) {
		if (src.getWidth() != dst.getWidth() || src.getHeight() != dst.getHeight()) {
			throw new IllegalArgumentException("dimensions do not match");
		}

		// With the same format, the conversion reduces to a raw byte copy.
		if (src.getPixelFormat() == dst.getPixelFormat()) {
			copy(src, dst);
			return;
		}

		ByteBuffer srcBuf = src.lockData();
		try {
			ByteBuffer dstBuf = dst.lockData();
			try {
				long srcAddr = MemoryManager.getAddress(srcBuf);
				long dstAddr = MemoryManager.getAddress(dstBuf);

				switch (src.getPixelFormat()) {
					case GRAY8:
					case N8:
						switch (dst.getPixelFormat()) {
							// Grayscale can only become RGBA_8888. Every other target throws.
							case RGBA_8888:
								nativeConvertGrayscaleTo8888(src.getWidth(), src.getHeight(), srcAddr, dstAddr);
								break;
							default:
								throw new NotYetImplementedException();
						}
						break;

					case BGRA_8888:
					case RGBA_8888:
						switch (dst.getPixelFormat()) {
							case GRAY8:
							case N8:
								nativeConvert8888ToGrayscale(src.getWidth(), src.getHeight(), srcAddr, dstAddr);
								break;
							default:
								throw new NotYetImplementedException("Convert to pixel format not implemented");
						}
						break;

					default:
						throw new NotYetImplementedException();
				}


			} finally {
				dst.unlockData();
			}
		} finally {
			src.unlockData();
		}
	}

	/**
	 * Encodes a Bitmap and writes it to the stream.
	 *
	 * @param bitmap  The bitmap to be encoded
	 * @param out     The stream to write the compressed data.
	 */
	public static Result<None, EncErr> encodeBitmap(IBitmap bitmap, OutputStream out, IGraphics.IImageFormat format, int quality) {
		try {
			bitmap.getGraphics().encodeStream(bitmap, out, format, quality);
			return Result.none();
		} catch (OutOfMemoryError e) {
			return Result.err(new EncErr(EncErrType.OutOfMemory, e));
		} catch (Throwable e) {

			// IOException anywhere in the cause chain is reported as an I/O error. Everything else
			// is reported as an unsupported format. OutOfMemoryError is caught first so it is
			// never misclassified.
			return Lang.matchTrace(e,
					Lang.unmatched(other -> Result.err(new EncErr(EncErrType.UnsupportedFormat, e))),
					Lang.is(IOException.class, ioe -> Result.err(new EncErr(EncErrType.Io, IOErr.fromException(ioe)))));
		}
	}

	/**
	 * Encodes a Bitmap and writes it to the given path within the transaction.
	 */
	@SuppressWarnings("unchecked")
	public static Result<None, EncErr> encodeBitmap(IBitmap bitmap, DataSourceTransaction tx, Path path,
													IGraphics.IImageFormat format, int quality) {
		// An encoding failure fails the write and is kept aside, so a data source failure and an
		// encoding failure stay distinguishable. A successful inner result is unwrapped below.
		EncErr[] encErr = new EncErr[1];
		Result result = DS.write(tx, path, out -> {
			Result<None, EncErr> r = encodeBitmap(bitmap, out, format, quality);
			if (r.hasErr()) {
				encErr[0] = r.getErr();
				return Result.err(DSErr.auto(new IOException("encoding failed")));
			}
			return Result.ok(r);
		}).logErr();
		if (encErr[0] != null) {
			return Result.err(encErr[0]);
		}
		if (result.hasErr()) {
			return Result.err(new EncErr(EncErrType.DataSource, (Err) result.getErr()));
		}
		return (Result<None, EncErr>) result.get();
	}

	/**
	 * Encodes a Bitmap and writes it to the given datasource.
	 *
	 * @param bitmap  The bitmap to be encoded
	 * @param target  The datasource to write the compressed data to.
	 */
	@SuppressWarnings("unchecked")
	public static Result<None, EncErr> encodeBitmap(IBitmap bitmap, DataSource target, Path path,
													IGraphics.IImageFormat format, int quality) {
		// Same wrapping as the transactional overload: a transaction error becomes a DataSource
		// error, otherwise the encode result passes through.
		EncErr[] encErr = new EncErr[1];
		Result result = DS.executeTransaction(target, DataSource.IsolationLevel.Default, tx -> {
			Result<None, EncErr> r = encodeBitmap(bitmap, tx, path, format, quality);
			if (r.hasErr()) {
				encErr[0] = r.getErr();
				return Result.err(DSErr.auto(new IOException("encoding failed")));
			}
			return Result.ok(r);
		});
		if (encErr[0] != null) {
			return Result.err(encErr[0]);
		}
		if (result.hasErr()) {
			return Result.err(new EncErr(EncErrType.DataSource, (Err) result.getErr()));
		}
		return (Result<None, EncErr>) result.get();
	}

	/**
	 * same about BitmapFactory#decodeStream 
	 */
	public static Result<IBitmap, DecErr> decodeBitmap(IGraphics context, InputStream stream) {
		return decodeBitmap(context, stream, new ImageDecoderOptions());
	}

	/**
	 * same about BitmapFactory#decodeStream
	 */
	public static Result<IBitmap, DecErr> decodeBitmap(IGraphics context, InputStream stream, ImageDecoderOptions opts) {
		try {
			return Result.ok(context.decodeStream(stream, opts));
		} catch (OutOfMemoryError e) {
			return Result.err(new DecErr(DecErrType.OutOfMemory, e));
		} catch (Throwable e) {
			return Lang.matchTrace(e,
					Lang.unmatched(other -> Result.err(new DecErr(DecErrType.UnsupportedFormat, e))),
					Lang.is(IOException.class, ioe -> Result.err(new DecErr(DecErrType.DataSource, DSErr.auto(ioe)))));
		}
	}

	/**
	 * same about BitmapFactory#decodeStream
	 */
	public static Result<ImageInfo, DecErr> decodeInfo(IGraphics context, InputStream stream) {
		try {
			return Result.ok(ImageDecoder.decodeInfo(stream));
		} catch (OutOfMemoryError e) {
			return Result.err(new DecErr(DecErrType.OutOfMemory, e));
		} catch (Throwable e) {
			return Lang.matchTrace(e,
					Lang.unmatched(other -> Result.err(new DecErr(DecErrType.UnsupportedFormat, e))),
					Lang.is(IOException.class, ioe -> Result.err(new DecErr(DecErrType.DataSource, DSErr.auto(ioe)))));
		}
	}

	public static Result<DTO, DSErr> putImageInfoIntoCache(Id id, ImageInfo info) {
		return putImageInfoIntoCache(VFS.getCache(), id, info);
	}

	public static Result<DTO, DSErr> putImageInfoIntoCache(DataSource cache, Id id, ImageInfo info) {
		return DataSourceCache.getDTO(cache, id).ifOk(o -> putImageInfoIntoCache(o, info));
	}

	public static Result<DTO, DSErr> putImageInfoIntoCache(DTO dto, ImageInfo info) {
		return putImageInfoIntoCache(VFS.getCache(), dto, info);
	}

	/**
	 * Caches the given image info along with several facets for dimension information.
	 *
	 * @param cache the given cache datasource, or null to only build the dto.
	 * @param dto the already cached dto instance.
	 * @param info the image info.
	 * @return the dto or a datasource error.
	 */
	public static Result<DTO, DSErr> putImageInfoIntoCache(DataSource cache, DTO dto, ImageInfo info) {

		// Stores the full info plus the rotated and unrotated sizes as separate facets, so size
		// lookups can avoid the full info. Both size facets are built with the rotated-dimension
		// value type.
		DTOBuilder b = DTOBuilder.define(dto)
				.put(DTImageInfo.class, new DTImageInfo(info))
				.put(DTPixelRotatedDimension.class, new DTPixelRotatedDimension(new DTPixelRotatedDimension.Dimension(info.getRotatedSize().getWidth(), info.getRotatedSize().getHeight())))
				.put(DTPixelUnrotatedDimension.class, new DTPixelUnrotatedDimension(new DTPixelRotatedDimension.Dimension(info.getUnrotatedSize().getWidth(), info.getUnrotatedSize().getHeight())))
				;


		// A null cache only builds the DTO and performs no write.
		if (cache == null) {
			return Result.ok(b.create());
		} else {
			return DataSourceCache.putDTO(cache, b.create()).logErr();
		}
	}

	/**
	 * @deprecated use the generic version {@link #decodeInfo(IGraphics, AccessId, Id, BitmapLookAndFeel.LoadFlag...)}
	 */
	@Deprecated
	public static Result<ImageInfo, DecErr> decodeInfo(IGraphics context, DataSourcePool ds, Id id, BitmapLookAndFeel.LoadFlag... flags) {
		return decodeInfo(context, (AccessId) ds, id);
	}

	public static Result<ImageInfo, DecErr> decodeInfo(IGraphics context, DataSource ds, Id id, BitmapLookAndFeel.LoadFlag... flags) {
		try {
			Result<ImageInfo, DSErr> result = DS.read(ds, id, inputStream -> Result.ok(ImageDecoder.decodeInfo(inputStream)));
			// Caching is a side effect. Its outcome does not change the result, and the update
			// goes to the global cache, not to the given source.
			result.ifOk(i -> putImageInfoIntoCache(id, i));
			return result.ifErr(r -> Result.err(DecErr.fromDataSource(r)));
		} catch (Throwable t) {
			DecErr err = DecErr.mapThrowable(t);
			if (err == null) {
				// Throwables that DecErr cannot map are rethrown unchanged rather than turned into
				// a result.
				throw t;
			} else {
				err.enrichErr(id);
				return Result.err(err);
			}
		}
	}

	public static Result<ImageInfo, DecErr> decodeInfo(IGraphics context, AccessId ds, Id id, BitmapLookAndFeel.LoadFlag... flags) {
		try {
			Result<ImageInfo, DSErr> result = ds.read(id, inputStream -> Result.ok(ImageDecoder.decodeInfo(inputStream)));
			result.ifOk(i -> putImageInfoIntoCache(id, i));
			return result.ifErr(r -> Result.err(DecErr.fromDataSource(r)));
		} catch (Throwable t) {
			DecErr err = DecErr.mapThrowable(t);
			if (err == null) {
				throw t;
			} else {
				err.enrichErr(id);
				return Result.err(err);
			}
		}
	}

	public static Result<ImageInfo, DecErr> decodeInfo(IGraphics context, DSHandle ds, Id id, BitmapLookAndFeel.LoadFlag... flags) {
		try {
			Result<ImageInfo, DSErr> result = DS.read(ds, id, inputStream -> Result.ok(ImageDecoder.decodeInfo(inputStream)));
			result.ifOk(i -> putImageInfoIntoCache(id, i));
			return result.ifErr(r -> Result.err(DecErr.fromDataSource(r)));
		} catch (Throwable t) {
			DecErr err = DecErr.mapThrowable(t);
			if (err == null) {
				throw t;
			} else {
				err.enrichErr(id);
				return Result.err(err);
			}
		}
	}

	/**
	 * Read information about the bitmap, using the cache whenever possible.
	 * If the cache lookup fails, the cache entry is updated from the given handle once.
	 * If the cached entry contains no image info, the info is decoded from the handle.
	 */
	public static Result<ImageInfo, DecErr> getImageInfo(IGraphics g, DSHandle h, Id id, DataSource ds, boolean forceUpdate) {
		Result<DTO, DSErr> toResolve;

		if (forceUpdate) {
			toResolve = DataSourceCache.updateId(ds, h, id);
		} else {
			toResolve = DataSourceCache.getDTO(ds, id);
		}

		if (toResolve.hasErr()) {
			// At most one retry: a failed lookup is retried with a forced update, and a failure of
			// that update is returned as an error.
			if (forceUpdate) {
				return Result.err(DecErr.fromDataSource(toResolve.getErr()));
			} else {
				return getImageInfo(g, h, id, ds, true);
			}
		}

		Result<ImageInfo, ?> result = toResolve.get().get(DTImageInfo.class);
		if (result.isOk()) {
			return Result.ok(result.get());
		}

		// Cache hit but without image info, so the info is decoded from the handle, which also
		// writes it into the global cache.
		return decodeInfo(g, h, id);
	}

	public static Result<ImageInfo, DecErr> getImageInfo(IGraphics g, DataSourcePool ds, Id id, boolean forceUpdate) {
		for (DataSource next : ds.getDataSources()) {
			if (next.getId().equals(id.getDataSourceId())) {
				// A pool without a cache passes null for the cache data source.
				return getImageInfo(g, next, id, ds.getCache().isPresent() ? ds.getCache().get() : null, forceUpdate);
			}
		}

		return Result.err(DecErr.fromDataSource(new DSErr(DSErr.DSErrType.ResourceNotFound, "Unknwon datasource-id: " + id.getDataSourceId())));
	}

	/**
	 * Returns the cached rotated dimension, if any, or null.
	 */
	public static Dimension getRotatedDimension(DTO dto) {
		// A cached dimension facet takes precedence. Full image info is only the fallback, and
		// null means neither is cached.
		DTPixelRotatedDimension.Dimension cached = dto.get(DTPixelRotatedDimension.class, null);
		if (cached != null) {
			 return new Dimension(cached.getWidth(), cached.getHeight());
		}

		ImageInfo info = dto.get(DTImageInfo.class, null);
		if (info == null) {
			return null;
		}
		return info.getRotatedSize();
	}

	public static Result<Dimension, DecErr> getRotatedDimension(IGraphics g, DSHandle h, Id id, DataSource ds, boolean forceUpdate) {
		Result<DTO, DSErr> toResolve;

		if (forceUpdate) {
			toResolve = DataSourceCache.updateId(ds, h, id);
		} else {
			toResolve = DataSourceCache.getDTO(ds, id);
		}

		if (toResolve.hasErr()) {
			if (forceUpdate) {
				return Result.err(DecErr.fromDataSource(toResolve.getErr()));
			} else {
				return getRotatedDimension(g, h, id, ds, true);
			}
		}

		Dimension result = getRotatedDimension(toResolve.get());
		if (result != null) {
			return Result.ok(result);
		}

		// Same cache-then-retry order as getImageInfo, falling back to decoding only when nothing
		// is cached.
		return decodeInfo(g, h, id).ifOk(o -> Result.ok(o.getRotatedSize()));
	}

	/**
	 * same about BitmapFactory#decodeStream
	 */
	public static Result<IBitmap, DecErr> decodeBitmap(IGraphics context, DataSourcePool ds, Id id, final Scale scale) {

		final Optional<DataSource> optionalDataSource = ds.getDataSource(id.getDataSourceId());
		if (!optionalDataSource.isPresent()) {
			return Result.err(DecErr.fromDataSource(new DSErr(DSErr.DSErrType.ResourceNotFound, "no such DataSource: " + id.getDataSourceId())));
		}

		DataSource dataSource = optionalDataSource.get();

		return DS.read(dataSource, id, new ExceptionalFunction<Result<IBitmap, DSErr>, InputStream, IOException>() {
			@Override
			public Result<IBitmap, DSErr> apply(InputStream inputStream) throws IOException {
				try {
					ImageDecoderOptions opts = new ImageDecoderOptions();
					opts.setScale(scale);
					IBitmap bitmap = context.decodeStream(inputStream, opts);
					// The decoder may fill in the image info as a by-product. It is cached so that
					// later info lookups do not decode again.
					if (opts.getOutImageInfo() != null) {
						UtilBitmap.putImageInfoIntoCache(id, opts.getOutImageInfo());
					}		
					return Result.ok(bitmap);
				} catch (Throwable t) {
					// Every decoding failure, including OutOfMemoryError, becomes a data source
					// error here.
					return Result.err(DSErr.auto(t));
				}
			}
		}).ifErr(r -> Result.err(DecErr.fromDataSource(r)));
	}

	public static Result<IBitmap, DecErr> decodeBitmap(IGraphics context, AccessId ds, Id id, final Scale scale) {
		try {
			ImageDecoderOptions opts = new ImageDecoderOptions();
			opts.setScale(scale);
			return ds.read(id, inputStream -> {
				IBitmap bitmap = context.decodeStream(inputStream, opts);
				if (opts.getOutImageInfo() != null) {
					putImageInfoIntoCache(id, opts.getOutImageInfo());
				}
				return Result.ok(bitmap);
			}).ifErr(r -> Result.err(DecErr.fromDataSource(r)));
		} catch (DecodingException e) {
			return Result.err(DecErr.mapThrowable(e));
		}
	}

	public static Result<IBitmap, DecErr> decodeBitmap(IGraphics context, DataSource ds, Id id, final Scale scale) {
		try {
			ImageDecoderOptions opts = new ImageDecoderOptions();
			opts.setScale(scale);
			return DS.read(ds, id, inputStream -> {
				IBitmap bitmap = context.decodeStream(inputStream, opts);

				if (opts.getOutImageInfo() != null) {
					putImageInfoIntoCache(id, opts.getOutImageInfo());
				}
				return Result.ok(bitmap);
			}).ifErr(r -> Result.err(DecErr.fromDataSource(r)));
		} catch (DecodingException e) {
			return Result.err(DecErr.mapThrowable(e));
		}
	}

	/**
	 * Scale the bitmap and render it onto another bitmap
	 */
	public static void scaleBitmap(IBitmap bitmap, EnumSet<Gravity> gravity, Scale scale, IBitmap dstbmp, EnumSet<Gravity> dstGravity, IPaint harness) {
		ICanvas canvas = dstbmp.getGraphics().createCanvas(dstbmp);

		Scale.MatrixAndRect matrixAndRect = scale.applicationMatrix(dstbmp.getGraphics(), bitmap.getDimension(), gravity, dstbmp.getDimension(), dstGravity);

		// The clip is applied before the matrix, so it is in destination coordinates and limits
		// drawing to the area chosen by the gravity.
		canvas.clipRect(matrixAndRect.rect);
		canvas.concat(matrixAndRect.matrix);
		canvas.drawBitmap(bitmap, 0, 0, harness);
	}

	/**
	 * Scales the bitmap into a new bitmap of the scale's size, centered.
	 */
	public static IBitmap scaleBitmapProportionally(IBitmap srcBmp, EnumSet<Gravity> gravity, Scale scale) {

		// The scale values are truncated to whole pixels. For example, 99.7 becomes 99.
		IBitmap dstbmp = srcBmp.getGraphics().createBitmap((int) scale.getX(), (int) scale.getY());
		IPaint paint = srcBmp.getGraphics().createPaint();
		scaleBitmap(srcBmp, gravity, scale, dstbmp, EnumSet.of(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL), paint);

		return dstbmp;
	}

	public static Dimension getRotatedSize(IBitmap src, int degree) {

		int outWidth;
		int outHeight;
		switch (degree) {
			case 0:
			case 180:
				outWidth = src.getWidth();
				outHeight = src.getHeight();
				break;
			case 90:
			case 270:
				outWidth = src.getHeight();
				outHeight = src.getWidth();
				break;
			default:
				throw new IllegalArgumentException("can only use right angles");
		}

		return new Dimension(outWidth, outHeight);
	}

	/**
	 * Draws the source bitmap rotated onto the destination bitmap, with bitmap filtering enabled.
	 * The bitmap must be already allocated with the correct size.
	 *
	 * @param src    source bitmap
	 * @param dest   must be initialized. You may only rotate by 0, 90, 180, 270.
	 * @param degree
	 */
	public static void rotateBitmap(IBitmap src, IBitmap dest, int degree) throws IllegalArgumentException {
		// Turns the clockwise angle into the counter-clockwise one used for canvas rotation: 90
		// becomes 270, 270 becomes 90, 0 and 180 stay. Only 0, 90, 180 and 270 pass the check
		// below, so negative or larger angles are rejected unless they map onto these values.
		degree = (360 - degree) % 360;

		Dimension size = getRotatedSize(src, degree);
		if (dest.getWidth() != size.getWidth() || dest.getHeight() != size.getHeight()) {
			throw new IllegalArgumentException("dest-bitmap has wrong dimensions");
		}

		IPaint paint = dest.getGraphics().createPaint();
		paint.setFilterBitmap(true);

		ICanvas srcBitmapCanvas;

		srcBitmapCanvas = dest.getGraphics().createCanvas(dest);

		switch (degree) {
			case 0:
				break;

			case 90:
				// After rotating, the drawn image would lie outside the destination. This shift
				// moves it back into view. For a 100x50 source rotated by 90, the destination is
				// 50 wide, so the shift is 50 along x.
				srcBitmapCanvas.translate(src.getHeight(), 0);
				break;
			case 180:
				// A half turn mirrors the image through the origin, so moving by the full source
				// size returns it to the visible quadrant.
				srcBitmapCanvas.translate(src.getWidth(), src.getHeight());
				break;
			case 270:
				// For 270 the image ends up above the origin. The destination height equals the
				// source width, so shifting by the width brings it back.
				srcBitmapCanvas.translate(0, src.getWidth());
				break;
			default:
				break;
		}

		srcBitmapCanvas.rotate(degree);
		srcBitmapCanvas.drawBitmap(src, 0, 0, paint);
	}


	/**
	 * Only right angle rotations are supported. For that we use the canvas to draw the rotated bitmap and do not just copy a raw buffer.
	 *
	 * @param rotation degree
	 */
	public static IBitmap rotateBitmap(IBitmap src, int rotation) {

		Dimension size = getRotatedSize(src, rotation);
		IBitmap dest = src.getGraphics().createBitmap(size.getWidth(), size.getHeight());

		rotateBitmap(src, dest, rotation);

		return dest;
	}

	/**
	 * Computes the average pixel values over a given area.
	 * @param src
	 * @param area here left = start X, top = start Y, right = stopX, bottom = stopY. As always, bottom and right is outside of range.
	 *             null means the whole bitmap.
	 * @param v receives the average values per channel
	 */
	public static void getAveragePixelValues(IBitmap src, Rect area, int[] v) {
		// The native averaging only handles premultiplied 32-bit formats.
		if (src.getPixelFormat() != PixelFormat.PM_BGRA_8888 && src.getPixelFormat() != PixelFormat.PM_RGBA_8888) {
			throw new NotYetImplementedException("cannot do that");
		}

		if (area == null) {
			// Right and bottom are exclusive, so the default covers every pixel.
			area = new Rect(0, 0, src.getWidth(), src.getHeight());
		}

		final ByteBuffer buf = src.lockData();
		try {
			n_getAveragePixelValues(buf, src.getWidth(), src.getHeight(), area.left, area.top, area.right, area.bottom, v);
		} finally {
			src.unlockData();
		}
	}

	/**
	 * Returns the corrected digital zoom.
	 * 
	 * @param exif
	 *            The exif data.
	 *            If the exif data is null, a fall back zoom value is returned.
	 * @return
	 *         The digital zoom used to take the picture.
	 */
	public static float getDigitalZoom(ExifData exif) {
		if (exif == null) {
			return 1.0f;
		}
		Double d = exif.digitalZoom();
		// The zoom is clamped to at least 1. Missing or smaller values fall back to 1.
		return d == null ? 1.0f : Math.max((float) d.doubleValue(), 1.0f);
	}

	/**
	 * Returns the digital zoom for the given image. If necessary, the image information gets enriched and put into the cache.
	 * 
	 * @param ds
	 *            The DataSourceHandle of it's data
	 * @param id
	 *            The id.
	 * @return
	 *         The digital zoom used to take the picture.
	 * @throws Exception
	 *             If the image information can neither be read from the cache nor decoded.
	 */
	public static float getDigitalZoomFactor(DSHandle ds, Id id) throws Exception {
		if (id == null) {
			return 1.0f;
		}
		ImageInfo info = null;
		Result<DTO, DSErr> dto = DataSourceCache.getDTO(VFS.getCache(), ds, id);
		if (dto.hasErr()) {
			// A cache miss triggers exactly one forced update. A second failure is thrown.
			dto = DataSourceCache.updateId(VFS.getCache(), ds, id);
			if (dto.hasErr()) {
				throw dto.getErr().asException();
			}
		}
		Result<DTImageInfo, ?> cachedInfo = dto.get().getAbstraction(DTImageInfo.class);
		if (cachedInfo.isOk()) {
			info = cachedInfo.get().getValue();
		}
		if (info == null) {
			// Decodes only when the cache has no info, then stores the info for later calls.
			Result<ImageInfo, DecErr> decInfo = decodeInfo(SkiaGraphics.getInstance(), ds, id);
			if (decInfo.hasErr()) {
				throw decInfo.getErr().asException();
			}
			info = decInfo.get();
			putImageInfoIntoCache(id, info);
		}
		return getDigitalZoom(info.getExif());
	}

}
