/*
 * Holds a book's construction manual as unmarshalled from a manual XML root: version, type and
 * article id attributes plus production, design and density children. After loading,
 * updateWith(Article) rebuilds the cover's spine table and the page settings from an article and
 * then marks the spine as adjusted. A PPMManual view is built lazily from this object on first
 * request and cached. A private diff routine compares this object's density, pages, cover and
 * barcode values against a second set and logs every difference as an old => new pair.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book;

import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.Density;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.RequiresUpdateFromArticle;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.cewe.xtci.model.ProductArticle;
import de.brilaro.core.lang.Pair;
import de.brilaro.core.log.Log;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.UnmarshalledObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

@Root(name = "manual")
public class ConstructionManualPhotobook implements UnmarshalledObject, RequiresUpdateFromArticle {
	/**
	 * The annotated fields are the ones described to the XML mapping; the two transient fields
	 * carry no annotation and hold runtime state only.
	 */
	@Attribute private int version;
	@Attribute private String typeId;
	@Attribute private int articleId;
	@Element private Production production;
	@Element private Design design;
	@Element private Density density;
	/**
	 * Cached result of getPPMManual; it is created at most once per instance and is not rebuilt
	 * when updateWith later changes the production data.
	 */
	private transient PPMManual manual;
	/**
	 * Starts false and becomes true only after updateWith has finished both the cover and the
	 * pages update; nothing shown resets it.
	 */
	private transient boolean spineAdjusted = false;
	
	public int getVersion() {
		return version;
	}
	
	public String getTypeId() {
		return typeId;
	}
	
	public int getArticleId() {
		return articleId;
	}

	public Production getProduction() {
		return production;
	}


	public Design getDesign() {
		return design;
	}


	public Density getDensity() {
		return density;
	}
	
	/**
	 * Empty implementation of the UnmarshalledObject hook; this type does no post-processing of
	 * its unmarshalled fields.
	 */
	@Override
	public void unmarshalComplete() {}


	/**
	 * Synchronized so that concurrent first callers share one cached PPMManual instead of each
	 * building their own.
	 */
	public synchronized PPMManual getPPMManual() {
		if (manual == null) {
			manual = new PPMManual((this));
		}
		return manual;
	}

	public boolean isSpineAdjusted() {
		return spineAdjusted;
	}

	/**
	 * Requires production and both its cover and pages to be non-null, since each is dereferenced
	 * without a check.
	 */
	@Override
	public void updateWith(@Nonnull Article article) {
		production.getCover().setPageStepAndSpineWidth(article);
		// Runs only after the cover's spine table has been rebuilt, so an exception there leaves
		// the pages unchanged.
		production.getPages().updateFromArticle(article);
		// Set last, so the flag is raised only when both updates completed without throwing.
		spineAdjusted = true;
	}

	/**
	 * Builds a map from a dotted field path to an (old, new) string pair, where old is this
	 * object's value and new is the argument's, then logs one line listing every entry. The
	 * article argument supplies only the id and name for that line. Example: a pages cutWidth of
	 * 2100 here and 2150 in the production argument yields production.getPages().getCutWidth[2100
	 * => 2150].
	 */
	private void diff(ProductArticle article, Density density, Production production) {
		Map<String, Pair<String, String>> diffIdentifier2valueDiff = new HashMap<>();

		// With no density of our own, all three density values are recorded against the literal
		// old value null; in that case the density argument must be non-null.
		if (this.density == null) {
			// String concatenation turns each value into its text form, so both sides of every
			// pair are strings and the log line needs no further conversion.
			diffIdentifier2valueDiff.put("density.getProduction", new Pair<>("null", "" + density.getProduction()));
			diffIdentifier2valueDiff.put("density.getYellowAbove", new Pair<>("null", ""
					+ density.getYellowAbove()));
			diffIdentifier2valueDiff.put("density.getGreenAbove", new Pair<>("null", "" + density.getGreenAbove()));
		} else {
			// Values are compared with != and recorded only when they differ, so matching values
			// produce no entry.
			if (this.density.getProduction() != density.getProduction()) {
				diffIdentifier2valueDiff.put("density.getProduction", new Pair<>("" + this.density.getProduction(), ""
						+ density.getProduction()));
			}
			if (this.density.getYellowAbove() != density.getYellowAbove()) {
				diffIdentifier2valueDiff.put("density.getYellowAbove", new Pair<>("" + this.density.getYellowAbove(),
						"" + density.getYellowAbove()));
			}
			if (this.density.getGreenAbove() != density.getGreenAbove()) {
				diffIdentifier2valueDiff.put("density.getGreenAbove", new Pair<>("" + this.density.getGreenAbove(), ""
						+ density.getGreenAbove()));
			}
		}

		// When this object has no pages, every page value of the argument is recorded against
		// null, which requires the argument's pages to be non-null; otherwise the two pages
		// objects are compared field by field.
		if (this.production.getPages() == null) {
			diffIdentifier2valueDiff.put("production.getPages().getBleedMarginHorizontal", new Pair<>("null", ""
					+ production.getPages().getBleedMarginHorizontal()));
			diffIdentifier2valueDiff.put("production.getPages().getBleedMarginVertical", new Pair<>("null", ""
					+ production.getPages().getBleedMarginVertical()));
			diffIdentifier2valueDiff.put("production.getPages().getCutWidth", new Pair<>("null", ""
					+ production.getPages().getCutWidth()));
			diffIdentifier2valueDiff.put("production.getPages().getCutHeight", new Pair<>("null", ""
					+ production.getPages().getCutHeight()));
			diffIdentifier2valueDiff.put("production.getPages().getMaxSinglePages", new Pair<>("null", ""
					+ production.getPages().getMaxSinglePages()));
			diffIdentifier2valueDiff.put("production.getPages().getMinSinglePages", new Pair<>("null", ""
					+ production.getPages().getMinSinglePages()));
			diffIdentifier2valueDiff.put("production.getPages().getStepsSinglePages", new Pair<>("null", ""
					+ production.getPages().getStepsSinglePages()));
			diffIdentifier2valueDiff.put("production.getPages().getSafetyMarginHorizontal", new Pair<>("null", ""
					+ production.getPages().getSafetyMarginHorizontal()));
			diffIdentifier2valueDiff.put("production.getPages().getSafetyMarginVertical", new Pair<>("null", ""
					+ production.getPages().getSafetyMarginVertical()));
		} else {
			// Each comparison reads both pages objects again through their getters; a differing
			// pair stores our value first and the argument's value second.
			if (this.production.getPages().getBleedMarginHorizontal() != production.getPages()
					.getBleedMarginHorizontal()) {
				diffIdentifier2valueDiff.put("production.getPages().getBleedMarginHorizontal", new Pair<>("" + this
								.production.getPages().getBleedMarginHorizontal(),
						"" + production.getPages().getBleedMarginHorizontal()));
			}
			if (this.production.getPages().getBleedMarginVertical() != production.getPages().getBleedMarginVertical()) {
				diffIdentifier2valueDiff.put("production.getPages().getBleedMarginVertical", new Pair<>("" + this
								.production.getPages().getBleedMarginVertical(),
						"" + production.getPages().getBleedMarginVertical()));
			}
			if (this.production.getPages().getCutWidth() != production.getPages().getCutWidth()) {
				diffIdentifier2valueDiff.put("production.getPages().getCutWidth", new Pair<>("" + this
						.production.getPages().getCutWidth(), "" + production.getPages().getCutWidth()));
			}
			if (this.production.getPages().getCutHeight() != production.getPages().getCutHeight()) {
				diffIdentifier2valueDiff.put("production.getPages().getCutHeight", new Pair<>("" + this
						.production.getPages().getCutHeight(), "" + production.getPages().getCutHeight()));
			}
			if (this.production.getPages().getMaxSinglePages() != production.getPages().getMaxSinglePages()) {
				diffIdentifier2valueDiff.put("production.getPages().getMaxSinglePages", new Pair<>("" + this
						.production.getPages().getMaxSinglePages(), "" + production.getPages().getMaxSinglePages()));
			}
			if (this.production.getPages().getMinSinglePages() != production.getPages().getMinSinglePages()) {
				diffIdentifier2valueDiff.put("production.getPages().getMinSinglePages", new Pair<>("" + this
						.production.getPages().getMinSinglePages(), "" + production.getPages().getMinSinglePages()));
			}
			if (this.production.getPages().getStepsSinglePages() != production.getPages().getStepsSinglePages()) {
				diffIdentifier2valueDiff.put("production.getPages().getStepsSinglePages", new Pair<>("" + this
						.production.getPages().getStepsSinglePages(), "" + production.getPages().getStepsSinglePages()));
			}
			if (this.production.getPages().getSafetyMarginHorizontal() != production.getPages()
					.getSafetyMarginHorizontal()) {
				diffIdentifier2valueDiff.put("production.getPages().getSafetyMarginHorizontal", new Pair<>("" + this
								.production.getPages().getSafetyMarginHorizontal(),
						"" + production.getPages().getSafetyMarginHorizontal()));
			}
			if (this.production.getPages().getSafetyMarginVertical() != production.getPages()
					.getSafetyMarginVertical()) {
				diffIdentifier2valueDiff.put("production.getPages().getSafetyMarginVertical", new Pair<>("" + this
								.production.getPages().getSafetyMarginVertical(),
						"" + production.getPages().getSafetyMarginVertical()));
			}
		}

		// Same pattern for the cover: when ours is absent, all six cover values of the argument
		// are logged as new, which needs the argument's cover to be non-null.
		if (this.production.getCover() == null) {
			diffIdentifier2valueDiff.put("production.getCover().getCover().getBleedMarginHorizontal", new Pair<>("null",
					"" + production.getCover().getBleedMarginHorizontal()));
			diffIdentifier2valueDiff.put("production.getCover().getCover().getBleedMarginVertical", new Pair<>("null",
					"" + production.getCover().getBleedMarginVertical()));
			diffIdentifier2valueDiff.put("production.getCover().getCover().getBaseWidth", new Pair<>("null", ""
					+ production.getCover().getBaseWidth()));
			diffIdentifier2valueDiff.put("production.getCover().getCover().getCutHeight", new Pair<>("null", ""
					+ production.getCover().getCutHeight()));
			diffIdentifier2valueDiff.put("production.getCover().getCover().getSafetyMarginHorizontal", new Pair<>(
					"null", "" + production.getCover().getSafetyMarginHorizontal()));
			diffIdentifier2valueDiff.put("production.getCover().getCover().getSafetyMarginVertical", new Pair<>("null",
					"" + production.getCover().getSafetyMarginVertical()));
		} else {
			if (this.production.getCover().getBleedMarginHorizontal() != production.getCover()
					.getBleedMarginHorizontal()) {
				diffIdentifier2valueDiff.put("production.getCover().getBleedMarginHorizontal", new Pair<>("" + this
								.production.getCover().getBleedMarginHorizontal(),
						"" + production.getCover().getBleedMarginHorizontal()));
			}
			if (this.production.getCover().getBleedMarginVertical() != production.getCover().getBleedMarginVertical()) {
				diffIdentifier2valueDiff.put("production.getCover().getBleedMarginVertical", new Pair<>("" + this
								.production.getCover().getBleedMarginVertical(),
						"" + production.getCover().getBleedMarginVertical()));
			}
			if (this.production.getCover().getBaseWidth() != production.getCover().getBaseWidth()) {
				diffIdentifier2valueDiff.put("production.getCover().getBaseWidth", new Pair<>("" + this
						.production.getCover().getBaseWidth(), "" + production.getCover().getBaseWidth()));
			}
			if (this.production.getCover().getCutHeight() != production.getCover().getCutHeight()) {
				diffIdentifier2valueDiff.put("production.getCover().getCutHeight", new Pair<>("" + this
						.production.getCover().getCutHeight(), "" + production.getCover().getCutHeight()));
			}
			if (this.production.getCover().getSafetyMarginHorizontal() != production.getCover()
					.getSafetyMarginHorizontal()) {
				diffIdentifier2valueDiff.put("production.getCover().getSafetyMarginHorizontal", new Pair<>("" + this
								.production.getCover().getSafetyMarginHorizontal(),
						"" + production.getCover().getSafetyMarginHorizontal()));
			}
			if (this.production.getCover().getSafetyMarginVertical() != production.getCover().getSafetyMarginVertical()) {
				diffIdentifier2valueDiff.put("production.getCover().getSafetyMarginVertical", new Pair<>("" + this
								.production.getCover().getSafetyMarginVertical(),
						"" + production.getCover().getSafetyMarginVertical()));
			}
		}

		// The barcode comparison runs only when both our cover and our barcode exist; in every
		// other case the argument's four barcode edges are logged against null, which requires the
		// argument's cover and barcode to be non-null.
		if (this.production.getCover() != null && this.production.getCover().getBarcode() != null) {
			if (this.production.getCover().getBarcode().getLeft() != production.getCover().getBarcode().getLeft()) {
				diffIdentifier2valueDiff.put("production.getCover().getBarcode().getLeft", new Pair<>("" + this
								.production.getCover().getBarcode().getLeft(),
						"" + production.getCover().getBarcode().getLeft()));
			}
			if (this.production.getCover().getBarcode().getTop() != production.getCover().getBarcode().getTop()) {
				diffIdentifier2valueDiff.put("production.getCover().getBarcode().getTop", new Pair<>("" + this
						.production.getCover().getBarcode().getTop(), "" + production.getCover().getBarcode().getTop()));
			}
			if (this.production.getCover().getBarcode().getRight() != production.getCover().getBarcode().getRight()) {
				diffIdentifier2valueDiff.put("production.getCover().getBarcode().getRight", new Pair<>("" + this
								.production.getCover().getBarcode().getRight(),
						"" + production.getCover().getBarcode().getRight()));
			}
			if (this.production.getCover().getBarcode().getBottom() != production.getCover().getBarcode().getBottom()) {
				diffIdentifier2valueDiff.put("production.getCover().getBarcode().getBottom", new Pair<>("" + this
								.production.getCover().getBarcode().getBottom(),
						"" + production.getCover().getBarcode().getBottom()));
			}
		} else {
			// Also reached when our cover exists but has no barcode; the cover values above were
			// then still compared normally.
			diffIdentifier2valueDiff.put("production.getCover().getBarcode().getLeft", new Pair<>("null", ""
					+ production.getCover().getBarcode().getLeft()));
			diffIdentifier2valueDiff.put("production.getCover().getBarcode().getTop", new Pair<>("null", ""
					+ production.getCover().getBarcode().getTop()));
			diffIdentifier2valueDiff.put("production.getCover().getBarcode().getRight", new Pair<>("null", ""
					+ production.getCover().getBarcode().getRight()));
			diffIdentifier2valueDiff.put("production.getCover().getBarcode().getBottom", new Pair<>("null", ""
					+ production.getCover().getBarcode().getBottom()));
		}

		// Entries are formatted as path[old => new], and their order follows HashMap iteration,
		// not the order in which the checks above ran.
		List<String> diff = new ArrayList<>();
		diffIdentifier2valueDiff.forEach((s, p) -> diff.add(s + "[" + p.getFirst() + " => " + p.getSecond() + "]"));

		// An empty map still yields a log line ending in Changes: None., so every call logs
		// exactly once.
		if (diff.size() > 0) {
			// The message names the article by getId and getName, then joins all entries with a
			// comma and a space.
			Log.d(ConstructionManualPhotobook.class, "Updating Article "+article.getId()+" ("+article.getName()+"). Changes: " + String
					.join(", ", diff));
		} else {
			Log.d(ConstructionManualPhotobook.class, "Updating Article "+article.getId()+" ("+article.getName()+"). Changes: None.");
		}
	}
}
