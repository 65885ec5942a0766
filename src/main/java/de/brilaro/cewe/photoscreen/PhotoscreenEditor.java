/*
 * Builds and edits the single-page Cover group of a photoscreen project document, using the
 * construction manual looked up by article id for page size, bleed and safe margins and frame
 * size. Instances come only from edit, which wraps an existing document, or create, which checks
 * the category, fills an empty document with Cover planes and an initial template layout.
 * changeArticleId swaps in another manual and can rescale every Cover area and image matrix to the
 * new page. The document and the current manual are shared state; the frame-position getters and
 * the production background area both read them.
 */
package de.brilaro.cewe.photoscreen;

import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.ModelEditor;
import de.brilaro.cewe.ppm.UtilEditor;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.photoscreen.ConstructionManualPhotoscreen;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.BackgroundAlignment;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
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

import std.datasource.abstractions.dao.Id;

/**
 * Iterating yields the document's groups in the order given by getGroups.
 */
public class PhotoscreenEditor implements Iterable<Group>,
		ModelEditor<ProjectDocumentPhotoscreen> {

	/**
	 * Source of article categories, construction manuals and layout templates; it is used again
	 * whenever the article changes.
	 */
	private CWResources resources;
	/**
	 * The document being edited; every plane and area change goes straight into this object.
	 */
	private ProjectDocumentPhotoscreen ppm;
	/**
	 * Construction manual of the current article; the frame-position getters read it, and
	 * applyNewParams replaces it only after the planes have been rebuilt.
	 */
	private ConstructionManualPhotoscreen prodParam;
	/**
	 * Fixed area id, so the document holds at most one production background area and it can be
	 * found by this id.
	 */
	private static final String PRODUCTION_BACKGROUND = "PRODUCTION_BACKGROUND";

	/**
	 * Unchecked wrapper that the factory and article-change methods throw, mostly around
	 * EntityNotFoundException from the resource providers.
	 */
	public static class PhotoscreenEditorException extends RuntimeException {
		private static final long serialVersionUID = 844194744045804838L;

		public PhotoscreenEditorException() {
			super();
		}

		public PhotoscreenEditorException(String message, Throwable cause) {
			super(message, cause);
		}

		public PhotoscreenEditorException(String message) {
			super(message);
		}

		public PhotoscreenEditorException(Throwable cause) {
			super(cause);
		}

	}

	/**
	 * Private so that instances come only through edit or create, which resolve the manual first.
	 */
	private PhotoscreenEditor(CWResources resources, ProjectDocumentPhotoscreen ppm,
							  ConstructionManualPhotoscreen cmp) throws EntityNotFoundException {
		super();
		this.resources = resources;
		this.ppm = ppm;
		this.prodParam = cmp;
	}

	/**
	 * Edits the given project with the resources. The construction manual parameter are found by the
	 * {@link ProjectDocument#getArticleId()}
	 *
	 * @param resources
	 * @param ppm
	 * @return
	 */
	public static PhotoscreenEditor edit(CWResources resources, ProjectDocumentPhotoscreen ppm)
			throws PhotoscreenEditorException {
		ConstructionManualPhotoscreen cmp;
		try {
			// The manual is chosen by the document's own article id, so a document whose id has no
			// photoscreen manual cannot be edited.
			int articleId = ppm.getArticleIdAsInt();
			cmp = resources.getConstructionManualsProvider().getConstructionManualsPhotoscreen(
					articleId);
			return new PhotoscreenEditor(resources, ppm, cmp);
		} catch (EntityNotFoundException e) {
			throw new PhotoscreenEditorException(e);
		}
	}

	/**
	 * Creates a new PPM document based on the given construction manual parameter.
	 *
	 * @param resources
	 * @param articleId
	 * @param orientation
	 * @return
	 * @throws PhotoscreenEditorException
	 */
	public static PhotoscreenEditor create(CWResources resources, int articleId,
										   UtilWDYPPM.Orientation orientation) throws PhotoscreenEditorException {
		// Check Category to make sure that it is a PhotoScreen
		List<ArticleCategory> articleCategories;
		try {
			articleCategories = resources.getArticleProvider().getArticleCategories(articleId);
		} catch (EntityNotFoundException e1) {
			throw new PhotoscreenEditorException(e1);
		}
		// A wrong category raises IllegalArgumentException directly and is not wrapped, unlike the
		// lookup failures around it.
		if (!articleCategories.contains(ArticleCategory.Photoscreen)) {
			throw new IllegalArgumentException("can only create photoscreen");
		}

		ConstructionManualPhotoscreen cmp;
		try {
			cmp = resources.getConstructionManualsProvider().getConstructionManualsPhotoscreen(
					articleId);
		} catch (EntityNotFoundException e) {
			throw new PhotoscreenEditorException(e);
		}

		// The article id is stored as a string, model version is fixed at 1 and the specification
		// version is taken from the manual.
		ProjectDocumentPhotoscreen ppm = ProjectDocumentPhotoscreen.createEmpty();
		ppm.setArticleId("" + articleId);
		ppm.setVersionModel(1);
		ppm.setVersionSpecification(cmp.getVersion());

		// Any failure while building planes or the layout is wrapped, so callers receive only
		// PhotoscreenEditorException.
		try {
			PhotoscreenEditor photoScreenEditor = new PhotoscreenEditor(resources, ppm, cmp);
			photoScreenEditor.initEmpty(orientation);
			return photoScreenEditor;
		} catch (Exception e) {
			throw new PhotoscreenEditorException(e);
		}
	}

	/**
	 * Creates the Cover group and adds a subgroup for every SubGroupId value before placing planes
	 * and the layout, because addLayout reads the planes back from the group.
	 */
	private void initEmpty(UtilWDYPPM.Orientation orientation) throws EntityNotFoundException, IOException {
		ppm.addGroup(GroupId.Cover);
		for (SubGroupId subId : SubGroupId.values()) {
			ppm.addSubGroup(GroupId.Cover, subId);
		}
		Scalar<Scalar.UnitLength> width = prodParam.getProduction().getPage().getWidth();
		// Every length is converted to tenths of a millimetre, so all planes and areas share that
		// unit.
		float tWidth = (float) width.getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();

		float tHeight = (float) prodParam.getProduction().getPage().getHeight()
				.getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		float tBleedMarginH = (float) prodParam.getProduction().getPage().getBleedMarginHorizontal()
				.getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		float tBleedMarginV = (float) prodParam.getProduction().getPage().getBleedMarginVertical()
				.getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		float tSafeMarginH = (float) prodParam.getProduction().getPage().getSafeMarginHorizontal()
				.getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		float tSafeMarginV = (float) prodParam.getProduction().getPage().getSafeMarginVertical()
				.getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		// The cut plane is the page itself, with its origin at the top-left corner.
		ppm.putPlane(GroupId.Cover, PlaneType.SinglePageCut, new Plane(new RectF(0, 0, tWidth,
																				 tHeight)));
		// The bleed plane extends past the cut on every side; for example, width 3000 with
		// horizontal bleed 50 gives left -50 and right 3050.
		ppm.putPlane(GroupId.Cover, PlaneType.SinglePageBleed, new Plane(new RectF(-tBleedMarginH,
																				   -tBleedMarginV,
																				   tWidth
																							   + tBleedMarginH,
																				   tHeight
																							   + tBleedMarginV)));
		// The safe plane is inset by the safe margins; for example, width 3000 with horizontal
		// safe margin 100 gives 100 to 2900.
		ppm.putPlane(GroupId.Cover, PlaneType.SinglePageSafe, new Plane(new RectF(tSafeMarginH,
																				  tSafeMarginV,
																				  tWidth
																						  - tSafeMarginH,
																				  tHeight
																						  - tSafeMarginV)));
		// Runs last, because template placement needs all three planes.
		addLayout(orientation);
	}

	/**
	 * Switches the project to another photoscreen article. A new manual is loaded and applied only
	 * when the old and new ids map to different PhotoscreenDimension values; otherwise nothing is
	 * changed.
	 */
	public void changeArticleId(int articleId, boolean scaleAreas) throws PhotoscreenEditorException {
		// Check Category to make sure that it is a PhotoScreen
		try {
			List<ArticleCategory> articleCategories = resources.getArticleProvider()
															   .getArticleCategories(articleId);
			if (!articleCategories.contains(ArticleCategory.Photoscreen)) {
				throw new PhotoscreenEditorException("New Article has to be a Photoscreen");
			}
		} catch (EntityNotFoundException e1) {
			throw new PhotoscreenEditorException(e1);
		}

		PhotoscreenDimension currentDim = PhotoscreenDimension.getDimensionForId(ppm.getArticleIdAsInt());
		PhotoscreenDimension newDim = PhotoscreenDimension.getDimensionForId(articleId);

		if (currentDim != newDim) {
			ConstructionManualPhotoscreen cmp;
			try {
				cmp = resources.getConstructionManualsProvider()
							   .getConstructionManualsPhotoscreen(articleId);
				// The planes are rebuilt before the id is stored; if the manual lookup fails,
				// neither the id nor the planes change.
				this.applyNewParams(cmp, scaleAreas);
				ppm.setArticleId("" + articleId);
			} catch (EntityNotFoundException e) {
				throw new PhotoscreenEditorException(e);
			}
		}
	}

	/**
	 * Returns the first dimension associated with the current article id, or null when none
	 * matches.
	 */
	public PhotoscreenDimension getCurrentDimension() {
		int id = ppm.getArticleIdAsInt();
		for (PhotoscreenDimension psd : PhotoscreenDimension.values()) {
			if (psd.isAssociatedWith(id)){
				return psd;
			}
		}

		return null;
	}

	/**
	 * Applies the new Construction Manual Parameters to the ppm and updates ConstructionManualPhotoscreen
	 * Member variable. Scales the areas in the ppm proportional
	 *
	 * @param cmp
	 */
	private void applyNewParams(ConstructionManualPhotoscreen cmp, boolean scaleAreas) {
		// Read before the cut plane is replaced, since the scale factors compare the new page size
		// with this old one.
		Rect oldInset = ppm.getPlane(GroupId.Cover, PlaneType.SinglePageCut).getInset();

		Scalar<Scalar.UnitLength> width = cmp.getProduction().getPage().getWidth();
		float tWidth = (float) width.getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();

		float tHeight = (float) cmp.getProduction().getPage().getHeight()
				.getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		float tBleedMarginH = (float) cmp.getProduction().getPage().getBleedMarginHorizontal()
				.getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		float tBleedMarginV = (float) cmp.getProduction().getPage().getBleedMarginVertical()
				.getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		float tSafeMarginH = (float) cmp.getProduction().getPage().getSafeMarginHorizontal()
				.getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		float tSafeMarginV = (float) cmp.getProduction().getPage().getSafeMarginVertical()
				.getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();

		// For example, an old cut width of 2000 and a new width of 3000 give factorWidth 1.5, so
		// an area at left 400 and width 800 moves to 600 and becomes 1200 wide.
		float factorWidth = tWidth / oldInset.getWidth();
		float factorHeight = tHeight / oldInset.getHeight();

		this.ppm.putPlane(GroupId.Cover, PlaneType.SinglePageCut, new Plane(new RectF(0, 0, tWidth,
																					  tHeight)));
		this.ppm.putPlane(GroupId.Cover,
						  PlaneType.SinglePageBleed,
						  new Plane(new RectF(-tBleedMarginH,
											  -tBleedMarginV,
											  tWidth
													  + tBleedMarginH,
											  tHeight
													  + tBleedMarginV)));
		this.ppm.putPlane(GroupId.Cover, PlaneType.SinglePageSafe, new Plane(new RectF(tSafeMarginH,
																					   tSafeMarginV,
																					   tWidth
																							   - tSafeMarginH,
																					   tHeight
																							   - tSafeMarginV)));

		if (scaleAreas) {
			// Each Cover area is scaled on its own axes, so unequal width and height factors
			// change its aspect ratio.
			for (Area area : this.ppm.getGroup(GroupId.Cover).getSortedAreas()) {
				// The current bounds are copied into a fresh rect first, because the setters
				// change the area between reads.
				RectF rect = new RectF();
				area.get(rect);
				area.setTop(rect.top * factorHeight);
				area.setHeight(rect.height() * factorHeight);
				area.setLeft(rect.left * factorWidth);
				area.setWidth(rect.width() * factorWidth);

				// The image matrix is post-scaled by the same factors, so the picture keeps its
				// placement relative to its rescaled frame.
				if (area.hasAbstraction(AreaImage.class)) {
					AreaImage ai = area.getAbstraction(AreaImage.class);
					float[] matrixValues = new float[9];
					ai.getImageMatrix(matrixValues);
					IMatrix matrix = SkiaGraphics.getInstance().createMatrix();
					matrix.setValues(matrixValues);
					matrix.postScale(factorWidth, factorHeight);
					matrix.getValues(matrixValues);
					ai.setImageMatrix(matrixValues);
				}
			}
		}

		// Passing null rebuilds any existing background area with its current background id, so it
		// covers the new bleed plane.
		setProductionBackground(null);

		// The manual is swapped last, so the frame getters keep the old sizes until the planes are
		// rebuilt.
		this.prodParam = cmp;
	}

	/**
	 * Replaces the PRODUCTION_BACKGROUND Area on the cover with a new one covering the bleed plane
	 * and holding the id of the background. If the provided id is null, the current background is used.
	 *
	 * @param background
	 * @return
	 */
	public List<String> setProductionBackground(Id background) {
		// The old area is always removed first, so the document never holds two production
		// background areas.
		if (ppm.hasArea(PRODUCTION_BACKGROUND)) {
			if (background == null) {
				background = ppm.getArea(PRODUCTION_BACKGROUND)
								.getAbstraction(AreaProductionBackground.class)
								.getBackground();
			}
			ppm.removeArea(PRODUCTION_BACKGROUND);
		}

		// With no id given and no existing area, nothing is added and an empty list is returned.
		if (background != null) {
			Area area = ppm.addArea(GroupId.Cover, SubGroupId.USER(), PRODUCTION_BACKGROUND,
									AreaType.ProductionBackground);
			AreaProductionBackground abs = area.getAbstraction(AreaProductionBackground.class);
			abs.setBackground(background);
			// The new area always uses CENTER2 alignment and the full bleed bounds, whatever the
			// earlier area had.
			abs.setAlignment(BackgroundAlignment.CENTER2);
			abs.getArea().set(ppm.getPlaneBounds(GroupId.Cover,
												 PlaneType.SinglePageBleed));
			// The returned list holds the id of the area just created.
			List<String> list = new ArrayList<>(1);
			list.add(area.getId());
			return list;
		} else {
			return new ArrayList<>(0);
		}
	}

	/**
	 * Returns the name of the background id's path, or null when there is no production background
	 * area or it holds no background.
	 */
	public String getBackgroundId() {
		if (ppm.hasArea(PRODUCTION_BACKGROUND)) {
			AreaProductionBackground abs = ppm.getArea(PRODUCTION_BACKGROUND)
											  .getAbstraction(AreaProductionBackground.class);
			if (abs.getBackground() != null) {
				Id id = abs.getBackground();
				return id.toPath().getName();
			}
		}
		return null;
	}

	/**
	 * Returns the distance in 10th of a millimeter from border of the product to the left border of
	 * the inner area.
	 *
	 * @return
	 */
	public float getLeftFramePosition() {
		// Left and top use the same frame size, so the frame is equally wide on every side.
		Scalar<Scalar.UnitLength> scalar = prodParam.getEditor().getFrame().getFrameSize();
		return scalar.getAs(Scalar.UnitLength.TenthsOfAMillimeter).floatValue();
	}

	/**
	 * Returns the distance in 10th of a millimeter from border of the product to the upper border of
	 * the inner area.
	 *
	 * @return
	 */
	public float getTopFramePosition() {
		return getLeftFramePosition();
	}

	/**
	 * Returns the distance in 10th of a millimeter from border of the product to the right border of
	 * the inner area.
	 *
	 * @return
	 */
	public float getRightFramePosition() {
		Scalar<Scalar.UnitLength> scalarWidth = prodParam.getProduction().getPage().getWidth();

		// For example, a page width of 6000 with frame size 300 gives 5700.
		return scalarWidth.getAs(Scalar.UnitLength.TenthsOfAMillimeter).floatValue()
				- prodParam.getEditor().getFrame().getFrameSize()
								   .getAs(Scalar.UnitLength.TenthsOfAMillimeter).floatValue();
	}

	/**
	 * Returns the distance in 10th of a millimeter from border of the product to the bottom border of
	 * the inner area.
	 *
	 * @return
	 */
	public float getBottomFramePosition() {
		Scalar<Scalar.UnitLength> scalarHeight = prodParam.getProduction().getPage().getHeight();

		return scalarHeight.getAs(Scalar.UnitLength.TenthsOfAMillimeter).floatValue()
				- prodParam.getEditor().getFrame().getFrameSize()
								   .getAs(Scalar.UnitLength.TenthsOfAMillimeter).floatValue();
	}

	/**
	 * Adds an initial layout to the canvas, chosen by the article id and categories. Falls back to a
	 * full page image area.
	 */
	private void addLayout(UtilWDYPPM.Orientation orientation) {
		// Any failure here, such as a non-numeric article id or a failed template lookup, ends in
		// the full-page fallback.
		try {
			RectF sheetBleed = ppm.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageCut);
			RectF sheetSafe = ppm.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageSafe);
			RectF sheetCut = ppm.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageBleed);
			// The explicit article-id checks come before the category checks, so those ids get
			// their fixed template even if their categories match a later branch.
			boolean is9808x9083x9085 =
					Integer.valueOf(ppm.getArticleId()) == 9808 || Integer.valueOf(ppm.getArticleId())
							== 9083 || Integer.valueOf(ppm.getArticleId()) == 9085
							|| Integer.valueOf(ppm.getArticleId()) == 8947
							|| Integer.valueOf(ppm.getArticleId()) == 9806
							|| Integer.valueOf(ppm.getArticleId()) == 8550
							|| Integer.valueOf(ppm.getArticleId()) == 8941
							|| Integer.valueOf(ppm.getArticleId()) == 8945;
			boolean is9805x9807x9084 =
					Integer.valueOf(ppm.getArticleId()) == 9805 || Integer.valueOf(ppm.getArticleId())
							== 9807 || Integer.valueOf(ppm.getArticleId()) == 9084;

			// check if is Quadratic
			boolean isQuadratic = resources.getArticleProvider()
										   .getArticleCategories(Integer.valueOf(ppm.getArticleId()))
										   .contains(ArticleCategory.PhotoscreenQuadratic);

			boolean isPs2060 = resources.getArticleProvider()
										.getArticleCategories(Integer.valueOf(ppm.getArticleId()))
										.contains(ArticleCategory.PH_SCREEN20x60);

			boolean isPs2080 = resources.getArticleProvider()
										.getArticleCategories(Integer.valueOf(ppm.getArticleId()))
										.contains(ArticleCategory.PH_SCREEN20x80);

			boolean isPs3090 = resources.getArticleProvider()
										.getArticleCategories(Integer.valueOf(ppm.getArticleId()))
										.contains(ArticleCategory.PH_SCREEN30x90);

			boolean is8493 = (Integer.valueOf(ppm.getArticleId()) == 8943);

			Template layout = null;

			if (is9808x9083x9085) {
				layout = resources.getLayoutProvider().getTemplateById("canvas_landscape_122");
			} else if (is9805x9807x9084) {
				layout = resources.getLayoutProvider().getTemplateById("canvas_quad_69");
			} else if (isPs2060) {
				layout = resources.getLayoutProvider().getTemplateById("photoscreen_20x60_3_1");
			} else if (isPs3090) {
				layout = resources.getLayoutProvider().getTemplateById("photoscreen_30x90_3_1");
			} else if (isPs2080) {
				layout = resources.getLayoutProvider().getTemplateById("photoscreen_20x80_4_1");
			} else if (is8493) {
				layout = resources.getLayoutProvider().getTemplateById("canvas_landscape_126");
			} else if (isQuadratic) {
				layout = resources.getLayoutProvider().getTemplateById("canvas_quad_01");
			} else {
				// default is a simple landscape template
				layout = resources.getLayoutProvider().getTemplateById("canvas_landscape_28");
			}
			// A missing template gives the same full-page fallback as an exception.
			if (layout != null) {
				UtilEditor.setTemplate(ppm, GroupId.Cover, null,
									   layout, null, new UtilEditor.TemplateProvider() {

							// Every template area is accepted, so none is dropped for lying
							// outside the sheet.
							@Override
							public boolean isAreaInPlane(Area area, RectF sheetMax) {
								return true;
							}
						}, sheetBleed, sheetSafe, sheetCut, orientation,
									   new UtilEditor.MatrixOperations() {

										   // Left empty, so image matrices stay as the template
										   // placement sets them.
										   @Override
										   public void resetMatrix(Area area) {
										   }
									   });
			} else {
				addFullPageLayout();
			}
		} catch (Exception e) {
			addFullPageLayout();
		}
	}

	/**
	 * Adds a single image area covering the whole bleed plane of the Cover.
	 */
	private void addFullPageLayout() {
		ppm.addArea(GroupId.Cover,
					SubGroupId.USER(), AreaType.Image)
		   .set(ppm.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageBleed));
	}

	public ProjectDocumentPhotoscreen getDocument() {
		return ppm;
	}

	public ConstructionManualPhotoscreen getConstructionManual() {
		return prodParam;
	}

	/**
	 * Right and bottom edges of the group's cut plane, in tenths of a millimetre.
	 */
	public float getRight(GroupId groupId) {
		return ppm.getPlaneBounds(groupId, PlaneType.SinglePageCut).right;
	}

	public float getBottom(GroupId groupId) {
		return ppm.getPlaneBounds(groupId, PlaneType.SinglePageCut).bottom;
	}

	public CWResources getResources() {
		return this.resources;
	}

	@Override
	public Iterator<Group> iterator() {
		return getGroups().iterator();
	}

	public List<Group> getGroups() {
		// Sorts a fresh list, so the document's own group order is left unchanged.
		List<Group> groups = new ArrayList<>(ppm.getGroups());
		Collections.sort(groups, new Comparator<Group>() {

			@Override
			public int compare(Group lhs, Group rhs) {
				// Descending by logical page number: higher page numbers come first.
				return rhs.getId().getLogicalPageNumber() - lhs.getId().getLogicalPageNumber();
			}
		});

		return groups;
	}

	@Override
	public void setModel(ProjectDocumentPhotoscreen model) {
		this.ppm = model;
	}
}
