/*
 * Describes the inner-page geometry of a book: cut size, bleed margins and safety margins, read
 * from attributes of a pages element, together with single-page count limits. The count limits
 * carry no XML annotation, so they are filled only through the setters, updateFromArticle or
 * updateWith. updateWith rebuilds every value from a ProductArticle's composition page, and
 * PPMManual reads these values to compute double-page bounds.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book;

import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.UtilProductionConversion;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.cewe.xtci.model.ProductArticle;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "pages")
public class Pages {

	@Attribute
	private int cutWidth;
	@Attribute
	private int cutHeight;
	@Attribute
	private int bleedMarginHorizontal;
	@Attribute
	private int bleedMarginVertical;
	@Attribute
	private int safetyMarginVertical;
	@Attribute
	private int safetyMarginHorizontal;
	
	private int maxSinglePages;
	private int minSinglePages;
	private int stepsSinglePages;
	
	public int getBleedMarginHorizontal() {
		return bleedMarginHorizontal;
	}
	public int getBleedMarginVertical() {
		return bleedMarginVertical;
	}
	public int getCutHeight() {
		return cutHeight;
	}
	public int getCutWidth() {
		return cutWidth;
	}
	
	public int getMaxSinglePages() {
		return maxSinglePages;
	}
	public int getMinSinglePages() {
		return minSinglePages;
	}
	public int getSafetyMarginHorizontal() {
		return safetyMarginHorizontal;
	}
	public int getSafetyMarginVertical() {
		return safetyMarginVertical;
	}
	public int getStepsSinglePages() {
		return stepsSinglePages;
	}
	
	/**
	 * Updates only the page-step and page-count limits; the geometry is left as it is.
	 */
	public void updateFromArticle(Article a) {
		this.stepsSinglePages = a.getPageStep();
		this.maxSinglePages = a.getMaxPages();
		this.minSinglePages = a.getMinPages();
	}
	public void setBleedMarginHorizontal(int bleedMarginHorizontal) {
		this.bleedMarginHorizontal = bleedMarginHorizontal;
	}
	public void setBleedMarginVertical(int bleedMarginVertical) {
		this.bleedMarginVertical = bleedMarginVertical;
	}
	public void setCutHeight(int cutHeight) {
		this.cutHeight = cutHeight;
	}
	public void setCutWidth(int cutWidth) {
		this.cutWidth = cutWidth;
	}
	public void setMaxSinglePages(int maxSinglePages) {
		this.maxSinglePages = maxSinglePages;
	}
	public void setMinSinglePages(int minSinglePages) {
		this.minSinglePages = minSinglePages;
	}
	public void setSafetyMarginHorizontal(int safetyMarginHorizontal) {
		this.safetyMarginHorizontal = safetyMarginHorizontal;
	}
	public void setSafetyMarginVertical(int safetyMarginVertical) {
		this.safetyMarginVertical = safetyMarginVertical;
	}
	public void setStepsSinglePages(int stepsSinglePages) {
		this.stepsSinglePages = stepsSinglePages;
	}
	
	/**
	 * Converts each composition-page measurement with UtilProductionConversion.mmToTenthMmRounded
	 * before storing it.
	 */
	public void updateWith(ProductArticle article) {
		this.setBleedMarginHorizontal(UtilProductionConversion.mmToTenthMmRounded(article.getComposition().getPage().getBleedLeftRight()));
		this.setBleedMarginVertical(UtilProductionConversion.mmToTenthMmRounded(article.getComposition().getPage().getBleedTopBottom()));
		this.setCutWidth(UtilProductionConversion.mmToTenthMmRounded(article.getComposition().getPage().getWidth()));
		this.setCutHeight(UtilProductionConversion.mmToTenthMmRounded(article.getComposition().getPage().getHeight()));
		this.setMaxSinglePages(article.getMaxPages());
		// The minimum comes from article.getPages() here, whereas updateFromArticle takes it from
		// getMinPages().
		this.setMinSinglePages(article.getPages());
		this.setStepsSinglePages(article.getPageStep());
		// Safety margins are copied from the bleed margins, so these two lines must stay after the
		// bleed setters or they would copy the old values.
		this.safetyMarginHorizontal = this.bleedMarginHorizontal;
		this.safetyMarginVertical = this.bleedMarginVertical;
	}
	
	
	
}
