/*
 * Holds the barcode box as integer edges, read from the barcode element or overwritten from an
 * article's composition by updateWith.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book;

import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.UtilProductionConversion;
import de.brilaro.cewe.xtci.model.ProductArticle;
import de.brilaro.cewe.xtci.model.ProductCompositionBarcode;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

/**
 * The place of the barcode on the cover, in tenths of a millimetre.
 */
@Root(name = "barcode")
public class Barcode {
	@Attribute
	private int left;
	@Attribute
	private int top;
	@Attribute
	private int right;
	@Attribute
	private int bottom;

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}

	public int getWidth() {
		return right - left;
	}

	public int getHeight() {
		return bottom - top;
	}

	/**
	 * Takes the barcode of the article's composition (in millimetres); without one, the barcode
	 * stays empty.
	 */
	public void updateWith(ProductArticle article) {
		ProductCompositionBarcode barcode = article.getComposition().getBarcode();
		// Without a composition barcode, every edge keeps its earlier value, from the XML or zero.
		if (barcode == null) {
			return;
		}
		left = UtilProductionConversion.mmToTenthMmRounded(barcode.getLeft());
		top = UtilProductionConversion.mmToTenthMmRounded(barcode.getTop());
		// Right and bottom add the converted size to the converted origin instead of converting
		// the far edge, so getWidth equals the converted width exactly; e.g. left 120 and width
		// 450 give right 570 and width 450.
		right = left + UtilProductionConversion.mmToTenthMmRounded(barcode.getWidth());
		bottom = top + UtilProductionConversion.mmToTenthMmRounded(barcode.getHeight());
	}
}
