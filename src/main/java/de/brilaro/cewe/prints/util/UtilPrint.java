package de.brilaro.cewe.prints.util;

import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.print.ConstructionManualPrint;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.math.Vec2f;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The print model's geometry: its article's construction manual, the printed size (in tenths of a
 * millimetre) for a photo of some size, and the photo's placement matrix kept in the print.
 */
public class UtilPrint {

	/**
	 * The construction manual of the print's article. The article id is a number, or the string id
	 * of a category with exactly one article (the instant print formats).
	 */
	public static ConstructionManualPrint getConstructionManual(CWResources resources, Print print) throws EntityNotFoundException {
		return resources.getConstructionManualsProvider().getConstructionManualPrint(getArticleId(resources, print));
	}

	/**
	 * The print's article: its number, or the only article of the category that its string id names
	 * (the instant print formats).
	 */
	public static int getArticleId(CWResources resources, Print print) throws EntityNotFoundException {
		String id = print.articleId().get();
		if (id == null || id.isEmpty()) {
			throw new EntityNotFoundException("print without article");
		}
		try {
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			ArticleCategory category = ArticleCategory.fromStringId(id);
			List<Integer> ids = category == null ? new ArrayList<>() : resources.getArticleProvider().getArticles(category);
			if (ids.size() != 1) {
				throw new EntityNotFoundException("Unknown article category: " + id);
			}
			return ids.get(0);
		}
	}

	/**
	 * Whether the print's article has a construction manual, so that it can be rendered.
	 */
	public static boolean isValidArticle(CWResources resources, Print print) {
		if (print == null) {
			return false;
		}
		try {
			getConstructionManual(resources, print);
			return true;
		} catch (EntityNotFoundException e) {
			return false;
		}
	}

	/**
	 * What decides the print's rendering: photo, article, aspect ratio and placement. Two prints
	 * with the same descriptor look the same.
	 */
	public static String getPrintImageDescriptor(Print print) {
		return print.resource().get() + "|" + print.articleId().get() + "|" + print.aspectRatio().get() + "|" + print.matrix().get();
	}

	/**
	 * The printed size of a photo of originalSize on a format of printTypeSize (both sides in any
	 * order), turned like the photo. CLASSIC keeps the format; ORIGINAL keeps the format's short
	 * side and lets the long side follow the photo's aspect ratio.
	 */
	public static Vec2f getPrintSize(Print print, Vec2f printTypeSize, Vec2f originalSize) {
		float shortSide = Math.min(printTypeSize.getX(), printTypeSize.getY());
		float longSide = Math.max(printTypeSize.getX(), printTypeSize.getY());
		float photoShort = Math.min(originalSize.getX(), originalSize.getY());
		float photoLong = Math.max(originalSize.getX(), originalSize.getY());
		if (print.aspectRatio().get() == PrintAspectRatio.ORIGINAL) {
			longSide = shortSide * photoLong / photoShort;
		}
		return originalSize.getX() >= originalSize.getY() ? new Vec2f(longSide, shortSide) : new Vec2f(shortSide, longSide);
	}

	/**
	 * The printed size of the print (tenths of a millimetre) by its article's construction manual,
	 * for its photo of fullPrintSize.
	 */
	public static Vec2f getPrintSizeByConstructionManual(CWResources resources, Print print, Vec2f fullPrintSize) throws IOException {
		try {
			ConstructionManualPrint cm = getConstructionManual(resources, print);
			Vec2f format = new Vec2f(cm.getWidth().getAs(Scalar.UnitLength.TenthsOfAMillimeter).floatValue(),
					cm.getHeight().getAs(Scalar.UnitLength.TenthsOfAMillimeter).floatValue());
			return getPrintSize(print, format, fullPrintSize);
		} catch (EntityNotFoundException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The photo's placement in the print; the identity while the user has not moved it.
	 */
	public static IMatrix getPrintMatrix(IGraphics graphics, Print print) {
		IMatrix matrix = graphics.createMatrix();
		List<Float> values = print.matrix().get();
		if (values != null && values.size() == 9) {
			float[] v = new float[9];
			for (int i = 0; i < 9; i++) {
				v[i] = values.get(i);
			}
			matrix.setValues(v);
		}
		return matrix;
	}

	public static void setPrintMatrix(Print print, IMatrix matrix) {
		float[] v = new float[9];
		matrix.getValues(v);
		Float[] values = new Float[9];
		for (int i = 0; i < 9; i++) {
			values[i] = v[i];
		}
		print.matrix().set(new ArrayList<>(Arrays.asList(values)));
	}
}
