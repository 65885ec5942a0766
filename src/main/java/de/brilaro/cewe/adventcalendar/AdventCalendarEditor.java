/*
 * Creates or opens an advent calendar project document and edits its Cover group, whose cut, bleed
 * and safe planes come from the article's construction manual. create builds an empty document
 * with those planes and one image area, while edit wraps an existing document. changeArticleId
 * swaps the manual, rebuilds the planes, optionally rescales the areas and then re-applies the
 * production background. The production background lives in one area under a fixed id and is
 * removed and re-added on each change. Lookup failures surface as the unchecked
 * AdventCalendarEditorException.
 */
package de.brilaro.cewe.adventcalendar;

import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.ModelEditor;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.adventcalendar.ConstructionManualAdventCalendar;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.BackgroundAlignment;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.Rect;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.datasource.abstractions.dao.Id;

public class AdventCalendarEditor implements Iterable<Group>, ModelEditor<ProjectDocumentAdventCalendar> {
	/**
	 * Source of construction manuals and article categories for every lookup made by this editor.
	 */
	private CWResources resources;
	private ProjectDocumentAdventCalendar ppm;
	/**
	 * Manual for the current article; applyNewParams replaces it only after the planes are
	 * rebuilt, and setModel leaves it untouched.
	 */
	private ConstructionManualAdventCalendar prodParam;
	/**
	 * Area id used to find, remove and re-add the production background area in the document.
	 */
	private static final String PRODUCTION_BACKGROUND = "PRODUCTION_BACKGROUND";

	private AdventCalendarEditor(CWResources resources, ProjectDocumentAdventCalendar ppm, ConstructionManualAdventCalendar prodParam) throws EntityNotFoundException {
		this.resources = resources;
		this.ppm = ppm;
		this.prodParam = prodParam;
	}

	/**
	 * Opens an existing document by looking up its manual through the document's article id; a
	 * missing manual becomes AdventCalendarEditorException.
	 */
	public static AdventCalendarEditor edit(CWResources resources, ProjectDocumentAdventCalendar ppm) throws AdventCalendarEditorException {
		try {
			final int articleId = ppm.getArticleIdAsInt();
			final ConstructionManualAdventCalendar prodParam = resources.getConstructionManualsProvider().getConstructionManualAdventCalendar(articleId);
			return new AdventCalendarEditor(resources, ppm, prodParam);
		} catch(EntityNotFoundException e) {
			throw new AdventCalendarEditorException(e);
		}
	}

	/**
	 * Starts a new project. The article must carry the AdventCalendar category; otherwise an
	 * unwrapped IllegalArgumentException is thrown. Lookup failures, and any failure while laying
	 * out the empty document, are wrapped in AdventCalendarEditorException. The model version is
	 * set to 1, and the specification version comes from the manual.
	 */
	public static AdventCalendarEditor create(CWResources resources, int articleId, UtilWDYPPM.Orientation orientation) throws AdventCalendarEditorException {
		List<ArticleCategory> categories;
		try {
			categories = resources.getArticleProvider().getArticleCategories(articleId);
		} catch(EntityNotFoundException e) {
			throw new AdventCalendarEditorException(e);
		}

		if(!categories.contains(ArticleCategory.AdventCalendar))
		{
			throw new IllegalArgumentException("can only create adventcalendar");
		}

		final ConstructionManualAdventCalendar prodParam;
		try {
			prodParam = resources.getConstructionManualsProvider().getConstructionManualAdventCalendar(articleId);
		} catch(EntityNotFoundException e) {
			throw new AdventCalendarEditorException(e);
		}

		final ProjectDocumentAdventCalendar ppm = ProjectDocumentAdventCalendar.createEmpty();
		ppm.setArticleId(articleId + "");
		ppm.setVersionModel(1);
		ppm.setVersionSpecification(prodParam.getVersion());

		try {
			AdventCalendarEditor result = new AdventCalendarEditor(resources, ppm, prodParam);
			result.initEmpty(orientation);
			return result;
		} catch(Exception e) {
			throw new AdventCalendarEditorException(e);
		}
	}

	/**
	 * Adds the Cover group with every SubGroupId, then sets the three planes in tenths of a
	 * millimeter with the cut page at the origin. For example, a 2000 x 3000 cut with a 30 bleed
	 * margin and a 50 safe margin gives a bleed plane of (-30, -30, 2030, 3030) and a safe plane
	 * of (50, 50, 1950, 2950).
	 */
	private void initEmpty(UtilWDYPPM.Orientation orientation) throws EntityNotFoundException, IOException {
		ppm.addGroup(GroupId.Cover);
		for (SubGroupId subGroup : SubGroupId.values()) {
			ppm.addSubGroup(GroupId.Cover, subGroup);
		}

		final float pageCutW = (float) prodParam.getProduction().getPage().getWidth().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		final float pageCutH = (float) prodParam.getProduction().getPage().getHeight().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		final float pageBleedW = (float) prodParam.getProduction().getPage().getBleedMarginHorizontal().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		final float pageBleedH = (float) prodParam.getProduction().getPage().getBleedMarginVertical().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		final float pageSafeW = (float) prodParam.getProduction().getPage().getSafeMarginHorizontal().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		final float pageSafeH = (float) prodParam.getProduction().getPage().getSafeMarginVertical().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();

		ppm.putPlane(GroupId.Cover, PlaneType.SinglePageCut, new Plane(new RectF(0, 0, pageCutW, pageCutH)));
		ppm.putPlane(GroupId.Cover, PlaneType.SinglePageBleed, new Plane(new RectF(-pageBleedW, -pageBleedH, pageBleedW + pageCutW, pageBleedH + pageCutH)));
		ppm.putPlane(GroupId.Cover, PlaneType.SinglePageSafe, new Plane(new RectF(pageSafeW, pageSafeH, pageCutW - pageSafeW, pageCutH - pageSafeH)));
		// The single user image area covers the whole bleed plane, so it reaches past the cut edge
		// on every side.
		final Area areaPageWithImage = ppm.addArea(GroupId.Cover, SubGroupId.USER(), AreaType.Image);
		areaPageWithImage.set(ppm.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageBleed));
	}

	/**
	 * Switches the document to another article. The old and new size categories are used only for
	 * the log line. The document's article id is set only after the new manual has been found and
	 * applied, so a failed manual lookup leaves the id unchanged.
	 */
	public void changeArticleId(int articleId, boolean zoom2fit) {
		final ArticleCategory oldSize = getSizeCategory(ppm.getArticleIdAsInt());
		final ArticleCategory newSize = getSizeCategory(articleId);
		try {
			Logger logger = LoggerFactory.getLogger(getClass());
			logger.info("trying to change AdventCalendar Size");
			final ConstructionManualAdventCalendar prodParam = resources.getConstructionManualsProvider().getConstructionManualAdventCalendar(articleId);
			applyNewParams(prodParam, zoom2fit);

			ppm.setArticleId(articleId + "");

			logger.info("changed from {} to {}", oldSize, newSize);
		} catch(EntityNotFoundException e) {
			throw new AdventCalendarEditorException(e);
		}

	}

	/**
	 * Rebuilds the three Cover planes from the new manual and scales by the new cut size over the
	 * old one. For example, an old cut width of 2000 and a new one of 3000 give wScale 1.5, so an
	 * area at left 100 with width 400 moves to left 150 with width 600.
	 */
	private void applyNewParams(ConstructionManualAdventCalendar prodParam, boolean zoom2fit) {
		// Read before the planes are replaced, because the scale factors need the old cut size.
		final Rect oldRectPageCut = ppm.getPlane(GroupId.Cover, PlaneType.SinglePageCut).getInset();

		final float pageCutW = (float) prodParam.getProduction().getPage().getWidth().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		final float pageCutH = (float) prodParam.getProduction().getPage().getHeight().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		final float pageBleedW = (float) prodParam.getProduction().getPage().getBleedMarginHorizontal().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		final float pageBleedH = (float) prodParam.getProduction().getPage().getBleedMarginVertical().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		final float pageSafeW = (float) prodParam.getProduction().getPage().getSafeMarginHorizontal().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		final float pageSafeH = (float) prodParam.getProduction().getPage().getSafeMarginVertical().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();

		final float wScale = pageCutW / oldRectPageCut.getWidth();
		final float hScale = pageCutH / oldRectPageCut.getHeight();

		ppm.putPlane(GroupId.Cover, PlaneType.SinglePageCut, new Plane(new RectF(0, 0, pageCutW, pageCutH)));
		ppm.putPlane(GroupId.Cover, PlaneType.SinglePageBleed, new Plane(new RectF(-pageBleedW, -pageBleedH, pageBleedW + pageCutW, pageBleedH + pageCutH)));
		ppm.putPlane(GroupId.Cover, PlaneType.SinglePageSafe, new Plane(new RectF(pageSafeW, pageSafeH, pageCutW - pageSafeW, pageCutH - pageSafeH)));

		// Without zoom2fit, areas keep their absolute positions and sizes on the new page.
		if(zoom2fit) {
			for (Area area : ppm.getGroup(GroupId.Cover).getSortedAreas()) {
				final RectF r = new RectF();
				area.get(r);
				area.setTop(r.top * hScale);
				area.setHeight(r.height() * hScale);
				area.setLeft(r.left * wScale);
				area.setWidth(r.width() * wScale);

				if(area.hasAbstraction(AreaImage.class))
				{
					AreaImage img = area.getAbstraction(AreaImage.class);
					final float[] imageMatrix = new float[9];
					// The image matrix is read into the array and post-scaled, so the earlier image
					// transform is kept and only scaled with the area.
					img.getImageMatrix(imageMatrix);
					// Entries 0 to 2 are multiplied by the horizontal factor and entries 3 to 5 by
					// the vertical one; entries 6 to 8 stay as they were.
					for (int i = 0; i < 3; i++) {
						imageMatrix[i] *= wScale;
						imageMatrix[3 + i] *= hScale;
					}
					img.setImageMatrix(imageMatrix);
				}
			}
		}

		// Passing null re-creates any existing background area with the same background, so its
		// bounds follow the new bleed plane.
		setProductionBackground(null);

		// Stored last, once the document already reflects the new manual.
		this.prodParam = prodParam;
	}

	/**
	 * Returns the first category of the article that is not Poster, or null when there is no such
	 * category; the result is used only for logging.
	 */
	private ArticleCategory getSizeCategory(int articleId) {
		try {
			final List<ArticleCategory> categories = resources.getArticleProvider().getArticleCategories(articleId);

			for(ArticleCategory c: categories)
			{
				if(c != ArticleCategory.Poster)
				{
					return c;
				}
			}
		} catch(EntityNotFoundException e) {
			throw new AdventCalendarEditorException(e);
		}
		return null;
	}

	/**
	 * Replaces the production background area. A null argument keeps the current background, if
	 * there is one. When no background results at all, nothing is added and an empty list is
	 * returned. Otherwise a centered area over the bleed plane is added, and its area id is
	 * returned in a one-element list as the id to preload.
	 */
	public List<String> setProductionBackground(Id background) {
		if(ppm.hasArea(PRODUCTION_BACKGROUND)) {
			if(background == null) {
				AreaProductionBackground productionBackground = ppm.getArea(PRODUCTION_BACKGROUND).getAbstraction(AreaProductionBackground.class);
				background = productionBackground.getBackground();
			}
			ppm.removeArea(PRODUCTION_BACKGROUND);
		}

		if(background == null) {
			return new ArrayList<>(0);
		}

		final Area areaProductionBackground = ppm.addArea(GroupId.Cover, SubGroupId.USER(), PRODUCTION_BACKGROUND, AreaType.ProductionBackground);
		final AreaProductionBackground productionBackground = areaProductionBackground.getAbstraction(AreaProductionBackground.class);

		productionBackground.setBackground(background);
		productionBackground.setAlignment(BackgroundAlignment.CENTER2);
		productionBackground.getArea().set(ppm.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageBleed));

		final ArrayList<String> idsToPreload = new ArrayList<>(1);
		idsToPreload.add(areaProductionBackground.getId());

		return idsToPreload;
	}

	/**
	 * Returns the name of the background's path, or null when there is no background area or the
	 * area holds no background.
	 */
	public String getBackgroundId() {
		if(ppm.hasArea(PRODUCTION_BACKGROUND)) {
			AreaProductionBackground productionBackground = ppm.getArea(PRODUCTION_BACKGROUND).getAbstraction(AreaProductionBackground.class);
			if(productionBackground.getBackground() != null)
				return productionBackground.getBackground().toPath().getName();
		}

		return null;
	}

	/**
	 * Right edge of the given group's safe plane, in the units the planes were stored in (tenths
	 * of a millimeter for planes set by this editor).
	 */
	public float getRight(GroupId groupId) {
		return ppm.getPlaneBounds(groupId, PlaneType.SinglePageSafe).right;
	}

	public float getBottom(GroupId groupId) {
		return ppm.getPlaneBounds(groupId, PlaneType.SinglePageSafe).bottom;
	}

	public ProjectDocumentAdventCalendar getDocument() {
		return ppm;
	}

	public ConstructionManualAdventCalendar getConstructionManual() {
		return prodParam;
	}

	public CWResources getResources() {
		return resources;
	}

	@Override
	public Iterator<Group> iterator() {
		return getGroups().iterator();
	}

	/**
	 * Sorts a copy, so the document's own group list keeps its order; groups run from the highest
	 * logical page number to the lowest.
	 */
	public List<Group> getGroups(){
		final List<Group> groups = new ArrayList<>(ppm.getGroups());
		Collections.sort(groups, new Comparator<Group>() {
			@Override
			public int compare(Group lhs, Group rhs) {
				// reverse order
				return rhs.getId().getLogicalPageNumber() - lhs.getId().getLogicalPageNumber();
			}
		});
		return groups;
	}

	/**
	 * Unchecked, so editor methods can report lookup failures without declaring them.
	 */
	public static class AdventCalendarEditorException extends RuntimeException {

		private static final long serialVersionUID = 844194744045804838L;

		public AdventCalendarEditorException() {
			super();
		}

		public AdventCalendarEditorException(String message, Throwable throwable) {
			super(message, throwable);
		}

		public AdventCalendarEditorException(String message) {
			super(message);
		}

		public AdventCalendarEditorException(Throwable throwable) {
			super(throwable);
		}

	}

	/**
	 * Swaps only the document; prodParam stays the manual loaded for the previous document.
	 */
	@Override
	public void setModel(ProjectDocumentAdventCalendar document) {
		this.ppm = document;
	}
}
