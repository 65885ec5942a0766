package de.brilaro.cewe.prints.util;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.ImageOrientation;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.math.Vec2f;

import java.io.IOException;

import std.Result;
import std.datasource.DS;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Path;

/**
 * Renders prints as they are produced: the photo, turned by its orientation, scaled to cover the
 * print's cut (its format, or the photo's own aspect ratio for ORIGINAL), moved by the print's
 * matrix, and cut.
 */
public class UtilPrintProduction {

	/**
	 * The size of the print's photo in pixels, turned by its orientation.
	 */
	public static Vec2f getPrintResourceSize(IGraphics graphics, DataSourcePool dsp, Print print) throws IOException {
		Dimension size = getImageInfo(graphics, dsp, print).getRotatedSize();
		return new Vec2f(size.getWidth(), size.getHeight());
	}

	private static ImageInfo getImageInfo(IGraphics graphics, DataSourcePool dsp, Print print) throws IOException {
		Result<ImageInfo, DecErr> info = UtilBitmap.getImageInfo(graphics, dsp, print.resource().get(), false);
		if (info.hasErr()) {
			throw new IOException(info.getErr().toString());
		}
		return info.get();
	}

	/**
	 * The print's photo decoded at fullPrintSize (its turned size) times scale, turned by its
	 * orientation.
	 */
	public static IBitmap getPrintResourceBitmap(IGraphics graphics, DataSourcePool dsp, Print print, Vec2f fullPrintSize, float scale) throws IOException {
		ImageOrientation orientation = getImageInfo(graphics, dsp, print).getOrientation();
		Vec2f size = fullPrintSize.mul(scale);
		int width = Math.max(1, Math.round(size.getX()));
		int height = Math.max(1, Math.round(size.getY()));
		// the decoder scales the stored pixels, which are not turned yet
		Result<IBitmap, DecErr> bitmap = UtilBitmap.decodeBitmap(graphics, dsp, print.resource().get(),
				orientation.isSwappingDimensions() ? Scale.scaleToMatch(height, width) : Scale.scaleToMatch(width, height));
		if (bitmap.hasErr()) {
			throw new IOException(bitmap.getErr().toString());
		}
		if (orientation.getDegree() % 360 == 0) {
			return bitmap.get();
		}
		IBitmap turned = UtilBitmap.rotateBitmap(bitmap.get(), orientation.getDegree());
		bitmap.get().destroy();
		return turned;
	}

	/**
	 * The matrix that draws a bitmap of the photo (of any scale, srcSize) as the print's cut into
	 * destSize: the cut keeps its aspect ratio and is centred in destSize.
	 */
	public static IMatrix getPrintProductionMatrix(IGraphics graphics, CWResources resources, Print print, Vec2f srcSize, Vec2f destSize) {
		Vec2f cutSize;
		try {
			cutSize = UtilPrint.getPrintSizeByConstructionManual(resources, print, srcSize);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// the photo in cut units, covering the cut
		float toFull = UtilWdgMath.scaleFitOutside(srcSize, cutSize);
		Vec2f fullSize = srcSize.mul(toFull);
		IMatrix matrix = graphics.createMatrix();
		matrix.setScale(toFull, toFull);
		// the user's placement is kept in full print space
		matrix.postConcat(UtilPrint.getPrintMatrix(graphics, print));
		IMatrix centerCut = graphics.createMatrix();
		UtilWdgMath.matrixFitOutsideCenter(centerCut, fullSize, cutSize);
		matrix.postConcat(centerCut);
		float toDest = UtilWdgMath.scaleFitInside(cutSize, destSize);
		matrix.postScale(toDest, toDest);
		matrix.postTranslate((destSize.getX() - cutSize.getX() * toDest) / 2f, (destSize.getY() - cutSize.getY() * toDest) / 2f);
		return matrix;
	}

	/**
	 * The print as produced, fitted inside maxSize.
	 */
	public static IBitmap getPrintPreviewBitmap(IGraphics graphics, CWResources resources, DataSourcePool dsp, Print print, Vec2f maxSize)
			throws IOException, InterruptedException {
		Vec2f fullSize = getPrintResourceSize(graphics, dsp, print);
		Vec2f cutSize = UtilPrint.getPrintSizeByConstructionManual(resources, print, fullSize);
		Vec2f destSize = UtilWdgMath.dimFitInside(cutSize, maxSize);
		// decoded just large enough to cover the cut at the destination size
		float scale = Math.min(1f, UtilWdgMath.scaleFitOutside(fullSize, destSize) * UtilPrint.getPrintMatrix(graphics, print).mapRadius(1f));
		IBitmap photo = getPrintResourceBitmap(graphics, dsp, print, fullSize, scale);
		try {
			Interrupt.check();
			Vec2f photoSize = new Vec2f(photo.getWidth(), photo.getHeight());
			IBitmap result = UtilWdgBitmap.createTransformedBitmap(destSize, getPrintProductionMatrix(graphics, resources, print, photoSize, destSize), photo);
			if (result == photo) {
				photo = null;
			}
			return result;
		} finally {
			if (photo != null) {
				photo.destroy();
			}
		}
	}

	/**
	 * Whether the photo has at least the article's production density where it is printed (its
	 * construction manual's density threshold for a warning, in dots per tenth of a millimetre).
	 */
	public static boolean isPrintResourceDensityOkay(IGraphics graphics, CWResources resources, DataSourcePool dsp, Print print) throws IOException {
		float minDensity;
		try {
			minDensity = UtilPrint.getConstructionManual(resources, print).getDensity().getYellowAbove();
		} catch (EntityNotFoundException e) {
			throw new IOException(e);
		}
		Vec2f fullSize = getPrintResourceSize(graphics, dsp, print);
		Vec2f cutSize = UtilPrint.getPrintSizeByConstructionManual(resources, print, fullSize);
		// tenths of a millimetre per photo pixel, enlarged by the user's zoom
		float tenthMMPerPixel = UtilWdgMath.scaleFitOutside(fullSize, cutSize) * UtilPrint.getPrintMatrix(graphics, print).mapRadius(1f);
		return 1f / tenthMMPerPixel >= minDensity;
	}

	/**
	 * Whether the production file of the print (its rendering in the format and quality) lies in
	 * the VFS cache.
	 */
	public static boolean hasPrintProductionFileInCache(Print print, IGraphics.IImageFormat format, int quality) {
		Path path = Path.create("print_production", Integer.toHexString(UtilPrint.getPrintImageDescriptor(print).hashCode())
				+ "_" + quality + format.getExtensions().get(0));
		Result<Boolean, ?> exists = DS.exists(VFS.getCache(), path);
		return exists.isOk() && exists.get();
	}
}
