/*
 * Holds a book cover's production dimensions, its barcode and a table of spine entries, one
 * CoverPages per page count. The setPageStepAndSpineWidth overloads rebuild that table from an
 * article's page range and spine figures. Each page count either reuses the old entry with the
 * same count, giving it a fresh width, or gets a new entry whose content width is interpolated
 * between its old neighbours.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book;

import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.UtilProductionConversion;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.cewe.xtci.model.ProductArticle;
import de.brilaro.cewe.xtci.model.ProductCompositionCover;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.ArrayList;
import java.util.List;

@Root(name = "cover")
public class Cover {
	@Attribute private int baseWidth;
	@Attribute private int bleedMarginHorizontal;
	@Attribute private int bleedMarginVertical;
	@Attribute private int safetyMarginHorizontal;
	@Attribute private int safetyMarginVertical;
	@Attribute private int cutHeight;
	@Attribute private boolean onlyTextOnSpine;
	@Element private Barcode barcode;
	/**
	 * Expected in ascending singlePages order; the rebuild scans it from the front for each page
	 * count.
	 */
	@ElementList(entry = "pages") private List<CoverPages> pages;
	@Attribute private boolean logoOnSpine;

	public int getBaseWidth() {
		return baseWidth;
	}

	public int getBleedMarginHorizontal() {
		return bleedMarginHorizontal;
	}

	public int getBleedMarginVertical() {
		return bleedMarginVertical;
	}

	public int getCutHeight() {
		return cutHeight;
	}

	public boolean isLogoOnSpine() {
		return logoOnSpine;
	}

	public int getSafetyMarginHorizontal() {
		return safetyMarginHorizontal;
	}

	public int getSafetyMarginVertical() {
		return safetyMarginVertical;
	}

	public Barcode getBarcode() {
		return barcode;
	}

	public List<CoverPages> getPages() {
		return pages;
	}

	/**
	 * Adds one blockWidth per full block of pages beyond minPages, plus additionalWith on both
	 * sides. Example: 42 pages, minPages 26, pageStep 2, packagesPerBlock 4 give (16/2)/4 = 2
	 * blocks, so with baseWidth 50, blockWidth 10 and additionalWith 3 the result is 50+20+6 = 76.
	 */
	private static int computeSpineWidth(int pageStep, int minPages, int packagesPerBlock, int baseWidth, int blockWidth, int additionalWith, int singlePages) {
		final int blocks;
		if (pageStep > 0 && packagesPerBlock > 0) {
			blocks = (singlePages - minPages)/pageStep/packagesPerBlock;
		} else {
			blocks = 0;
		}
		return Math.round(baseWidth+blocks*blockWidth)+2*additionalWith;
	}

	/**
	 * Needs below to be non-null. The content width is scaled linearly by where the new spine
	 * width falls between the neighbours' widths, in integer math with the multiplication done
	 * first. Example: below with width 70 and content 100, up with width 90 and content 140, and
	 * new width 76 give 100 + 40*6/20 = 112.
	 */
	protected CoverPages interpolateEntry(int pageStep, int minPages, int packagesPerBlock, int baseWidth, int blockWidth, int additionalWith, int singlePages, CoverPages below, CoverPages up) {
		final int w = computeSpineWidth(pageStep, minPages, packagesPerBlock, baseWidth, blockWidth, additionalWith, singlePages);
		final CoverPages interpolated;

		final int c;
		if (up == null) {
			c = below.getRecommendedContentWidthPT();
		} else {
			int sd = w - below.getWidth();
			int bu = up.getWidth() - below.getWidth();
			// Equal neighbour widths would divide by zero, and a zero offset means the new width
			// equals below's, so below's content width is kept.
			if (sd == 0 || bu == 0) {
				c = below.getRecommendedContentWidthPT();
			} else {
				c = below.getRecommendedContentWidthPT() + (up.getRecommendedContentWidthPT()-below.getRecommendedContentWidthPT()) * sd / (up.getWidth()-below.getWidth());
			}
		}
		interpolated = new CoverPages(c, singlePages, w);
		interpolated.setAdditionalWidth(additionalWith);
		return interpolated;
	}

	/**
	 * The baseWidth parameter is the spine's base width and shadows the cover field of the same
	 * name. The old list must be non-null, non-empty and start at or below minPages, or down is
	 * still null at the exact-match check. If minPages exceeds maxPages, pages ends up empty.
	 */
	public void setPageStepAndSpineWidth(int pageStep, int minPages, int maxPages, int packagesPerBlock, int baseWidth, int blockWidth, int additionalWith) {
		List<CoverPages> oldPages = this.pages;
		// create the new Pages (by reference) list
		pages = new ArrayList<>();

		int sp = minPages;
		CoverPages up = null;
		CoverPages down = null;
		// If pageStep is zero or negative, only the entry for minPages is built.
		while (sp <= maxPages) {
			// After this scan, up is the first entry above sp or else the last entry, and down is
			// the last entry at or below sp, if there is one.
			for (CoverPages coverPages : oldPages) {
				up = coverPages;
				if (up.getSinglePages() > sp) {
					break;
				}
				down = up;
			}

			if (down.getSinglePages() == sp) {
				// we hit the old entry exactly -> re-use that entry
				down.setWidth(computeSpineWidth(pageStep, minPages, packagesPerBlock, baseWidth, blockWidth, additionalWith, sp));
				down.setAdditionalWidth(additionalWith);
				pages.add(down);
			} else {
				// OK, we now have to create a new CoverPages Entry
				pages.add(interpolateEntry(pageStep, minPages, packagesPerBlock, baseWidth, blockWidth, additionalWith, sp, down, up));
			}
			down = up;
			if (pageStep <= 0) {
				break;
			}
			sp += pageStep;
		}
	}

	public void setPageStepAndSpineWidth(Article working) {
		setPageStepAndSpineWidth(
				working.getPageStep().intValue(),
				working.getMinPages().intValue(),
				working.getMaxPages().intValue(),
				working.getSpine().getPackagesPerBlock(),
				working.getSpine().getBaseWidth(),
				working.getSpine().getBlockWidth(),
				working.getSpine().getAdditionalWidth()
		);
	}


	/**
	 * Unlike the Article overload, getPages supplies the minimum and the three spine widths pass
	 * through mmToTenthMmRounded.
	 */
	public void setPageStepAndSpineWidth(ProductArticle working) {
		setPageStepAndSpineWidth(
				working.getPageStep().intValue(),
				working.getPages().intValue(),
				working.getMaxPages().intValue(),
				working.getComposition().getSpine().getPackagesPerBlock().intValue(),
				UtilProductionConversion.mmToTenthMmRounded(working.getComposition().getSpine().getBaseWidth().floatValue()),
				UtilProductionConversion.mmToTenthMmRounded(working.getComposition().getSpine().getBlockWidth().floatValue()),
				UtilProductionConversion.mmToTenthMmRounded(working.getComposition().getSpine().getAdditionalWidth().floatValue())
		);
	}

	public boolean isOnlyTextOnSpine() {
		return onlyTextOnSpine;
	}

	public void setBarcode(Barcode barcode) {
		this.barcode = barcode;
	}


	/**
	 * The barcode is replaced by a fresh one filled from the article; the cover dimensions come
	 * from the composition cover.
	 */
	public void updateWith(ProductArticle altArticle) {
		Barcode referenceBarcode = new Barcode();
		referenceBarcode.updateWith(altArticle);
		setBarcode(referenceBarcode);

		ProductCompositionCover cover = altArticle.getComposition().getCover();
		baseWidth = UtilProductionConversion.mmToTenthMmRounded(cover.getWidth());
		cutHeight = UtilProductionConversion.mmToTenthMmRounded(cover.getHeight());
		bleedMarginHorizontal = UtilProductionConversion.mmToTenthMmRounded(cover.getBleedLeftRight());
		bleedMarginVertical = UtilProductionConversion.mmToTenthMmRounded(cover.getBleedTopBottom());
		// safety margins are taken over from the bleed margins
		safetyMarginHorizontal = bleedMarginHorizontal;
		safetyMarginVertical = bleedMarginVertical;

		// And the pages
		setPageStepAndSpineWidth(altArticle);
	}
}
