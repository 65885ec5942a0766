/*
 * Builds and edits a single-page wall decoration project document for one article. edit wraps an
 * existing document, while create checks that the article is a wall deco, makes an empty document,
 * and fills its Cover group with sub-groups and with bleed, cut and safe planes taken from the
 * article's construction manual, then places a layout template. changeArticleId later swaps the
 * manual, rebuilds the three planes, optionally rescales the areas, and re-creates the production
 * background area for the new bleed bounds. The planes are the shared state: layout, background
 * and rescaling all read them, so the planes must exist before any of these steps runs.
 */
package de.brilaro.cewe.poster;

import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.ModelEditor;
import de.brilaro.cewe.ppm.UtilEditor;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.poster.ConstructionManualPoster;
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

import org.slf4j.LoggerFactory;

import std.datasource.abstractions.dao.Id;

public class WallDecoEditor implements Iterable<Group>, ModelEditor<ProjectDocumentWallDeco> {
	/**
	 * Fixed area id for the production background; the background area is found, removed and
	 * re-added under this id.
	 */
	private static final String PRODUCTION_BACKGROUND = "PRODUCTION_BACKGROUND";
	private CWResources resources;
	/**
	 * Document being edited; the Cover group is the only group this class creates or changes.
	 */
	private ProjectDocumentWallDeco ppm;
	/**
	 * Construction manual of the current article; page size and bleed margins come from it, and
	 * applyNewParams replaces it.
	 */
	private ConstructionManualPoster prodParam;

	private WallDecoEditor(CWResources resources, ProjectDocumentWallDeco ppm, ConstructionManualPoster prodParam) throws EntityNotFoundException {
		this.resources = resources;
		this.ppm = ppm;
		this.prodParam = prodParam;
	}

	/**
	 * Opens an existing document by loading the construction manual for its article id; an unknown
	 * article surfaces as the unchecked WallDecoEditorException.
	 */
	public static WallDecoEditor edit(CWResources resources, ProjectDocumentWallDeco doc) throws WallDecoEditorException {
		try {
			int articleId = doc.getArticleIdAsInt();
			ConstructionManualPoster manual = resources.getConstructionManualsProvider().getConstructionManualPoster(articleId);
			return new WallDecoEditor(resources, doc, manual);

		} catch (EntityNotFoundException e) {
			throw new WallDecoEditorException(e);
		}
	}

	/**
	 * A missing article or manual is wrapped in WallDecoEditorException, while an article without
	 * the WallDeco category throws IllegalArgumentException before any document is built; any
	 * failure during plane and layout setup is wrapped as well.
	 */
	public static WallDecoEditor create(CWResources resources, int articleId, UtilWDYPPM.Orientation orientation) throws WallDecoEditorException {

		// find out what the article actually is
		List<ArticleCategory> cats = null;
		try {
			cats = resources.getArticleProvider().getArticleCategories(articleId);
		} catch (EntityNotFoundException e) {
			throw new WallDecoEditorException(e);
		}
		if (!cats.contains(ArticleCategory.WallDeco)) {
			throw new IllegalArgumentException("can only create wall deco");
		}

		ConstructionManualPoster manual;
		try {
			manual = resources.getConstructionManualsProvider().getConstructionManualPoster(articleId);
		} catch (EntityNotFoundException e) {
			throw new WallDecoEditorException(e);
		}

		ProjectDocumentWallDeco doc = ProjectDocumentWallDeco.createEmpty();
		// The article id is kept as a string, and edit and addLayout parse it back with
		// getArticleIdAsInt or Integer.valueOf.
		doc.setArticleId("" + articleId);
		doc.setVersionModel(1);
		doc.setVersionSpecification(manual.getVersion());
		try {
			WallDecoEditor editor = new WallDecoEditor(resources, doc, manual);
			editor.initEmpty(orientation);
			return editor;
		} catch (Exception e) {
			throw new WallDecoEditorException(e);
		}
	}

	// the safe margin equals the bleed margin
	private float computeSafeX(float right) {
		return right;
	}

	private float computeSafeY(float bottom) {
		return bottom;
	}

	/**
	 * Adds every sub-group and the three planes in tenths of a millimetre, then applies the
	 * layout, which reads these planes. Example: width 4000, height 3000 and bleed margins 30 give
	 * bleed (-30,-30,4030,3030), cut (0,0,4000,3000) and safe (30,30,3970,2970).
	 */
	private void initEmpty(UtilWDYPPM.Orientation orientation) throws EntityNotFoundException, IOException {
		ppm.addGroup(GroupId.Cover);

		for (SubGroupId id : SubGroupId.values()) {
			ppm.addSubGroup(GroupId.Cover, id);
		}

		float width = (float) prodParam.getProduction().getPage().getWidth().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		float height = ((float) prodParam.getProduction().getPage().getHeight().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue());

		float sw = prodParam.getProduction().getPage().getBleedMarginHorizontal().getAs(Scalar.UnitLength.TenthsOfAMillimeter).floatValue();

		float sh = prodParam.getProduction().getPage().getBleedMarginVertical().getAs(Scalar.UnitLength.TenthsOfAMillimeter).floatValue();

		ProjectDocument doc = ppm;
		GroupId id = GroupId.Cover;

		doc.putPlane(id, PlaneType.SinglePageBleed, new Plane(new RectF(-sw, -sh, width + sw, height + sh)));
		doc.putPlane(id, PlaneType.SinglePageCut, new Plane(new RectF(0.0F, 0.0F, width, height)));

		float safeRight = computeSafeX(sw);
		float safeBottom = computeSafeY(sh);
		// Because computeSafeX and computeSafeY return their argument, the safe plane is the cut
		// shrunk by the bleed margin on each side.
		doc.putPlane(id, PlaneType.SinglePageSafe, new Plane(new RectF(safeRight, safeBottom, width - safeRight, height - safeBottom)));

		addLayout(orientation);
	}

	/**
	 * Picks a template from the article's size categories and applies it to the Cover group using
	 * the cut, safe and bleed bounds. If no template is found, or any step throws, a single image
	 * area covering the bleed plane is added instead.
	 */
	private void addLayout(UtilWDYPPM.Orientation orientation) {

		try {

			RectF cutSize = ppm.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageCut);
			RectF safeSize = ppm.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageSafe);
			RectF bleedSize = ppm.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageBleed);

			// Each flag queries the article categories again, and all of them are read before the
			// branch below decides.
			boolean is5075 = resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.Size50x75);

			boolean isLandscape = is5075 ||
					resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.Size40x60) ||
					resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.Size60x80) ||
					resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.Size50x60) ||
					resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.Size40x50) ||
					resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.Size60x90) ||
					resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.Size40x80);
			boolean isQuad = resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.Size40x40) ||
					resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.Size50x50) ||
					resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.Size60x60);
			boolean is7020 = resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.WallDecoQuadradic);
			boolean is2060 = resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.WallDeco20x60);
			boolean is2080 = resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.WallDeco20x80);
			boolean is3090 = resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.WallDeco30x90);

			Template layout;

			// The checks run in this order, so an article in several of these categories gets the
			// first matching template, and one in none of them gets the last fallback template.
			if (isLandscape) {
				layout = resources.getLayoutProvider().getTemplateById("canvas_landscape_122");

			} else if (isQuad) {
				layout = resources.getLayoutProvider().getTemplateById("canvas_quad_69");
			} else if (is2060) {
				layout = resources.getLayoutProvider().getTemplateById("photoscreen_20x60_3_1");
			} else if (is3090) {
				layout = resources.getLayoutProvider().getTemplateById("photoscreen_30x90_3_1");
			} else if (is2080) {
				layout = resources.getLayoutProvider().getTemplateById("photoscreen_20x80_4_1");
			} else if (is7020) {
				layout = resources.getLayoutProvider().getTemplateById("canvas_quad_01");
			} else {
				layout = resources.getLayoutProvider().getTemplateById("canvas_landscape_28");
			}
			if (layout != null) {

				// The provider accepts every area as lying inside the plane, and the matrix
				// callback leaves each area's matrix as it is.
				UtilEditor.setTemplate(ppm, GroupId.Cover, null, layout, null,
						new UtilEditor.TemplateProvider() {

							@Override
							public boolean isAreaInPlane(Area area, RectF cut) {

								return true;
							}
						}, cutSize, safeSize, bleedSize, orientation, new UtilEditor.MatrixOperations() {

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
	 * Adds one image area to the USER sub-group spanning the whole bleed plane, so the image runs
	 * past the cut edge on every side.
	 */
	private void addFullPageLayout() {

		RectF bleedSize = ppm.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageBleed);

		Area area = ppm.addArea(GroupId.Cover, SubGroupId.USER(), AreaType.Image);

		AreaImage areaImage = area.getAbstraction(AreaImage.class);
		areaImage.setLeft(bleedSize.left);
		areaImage.setTop(bleedSize.top);
		areaImage.setWidth(bleedSize.width());
		areaImage.setHeight(bleedSize.height());
	}

	/**
	 * The old and new size categories are read only for logging, and getSizeCategory throws
	 * WallDecoEditorException for an unknown article before anything changes. The new manual is
	 * loaded and applied before the article id is stored, so if loading fails the document keeps
	 * its old id and planes.
	 */
	public void changeArticleId(int newArticleId, boolean affectAreas) {

		ArticleCategory oldCat = getSizeCategory(ppm.getArticleIdAsInt());
		ArticleCategory newCat = getSizeCategory(newArticleId);

		try {

			LoggerFactory.getLogger(getClass()).info("trying to change Poster Size");
			ConstructionManualPoster newParams = resources.getConstructionManualsProvider().getConstructionManualPoster(newArticleId);

			applyNewParams(newParams, affectAreas);

			ppm.setArticleId("" + newArticleId);
			LoggerFactory.getLogger(getClass()).info("changed from {} to {}", oldCat, newCat);

		} catch (EntityNotFoundException e) {
			throw new WallDecoEditorException(e);
		}
	}

	/**
	 * Replaces the Cover planes with those of newParams and, when affectAreas is set, scales every
	 * area and image matrix by new cut size over old cut size. The old cut must be read before
	 * putPlane overwrites it. Example: an old cut of 4000 by 3000 and a new one of 6000 by 3000
	 * give scaleX 1.5 and scaleY 1.0, so an area at left 100 with width 800 moves to left 150 with
	 * width 1200.
	 */
	private void applyNewParams(ConstructionManualPoster newParams, boolean affectAreas) {

		// in wall deco we have always only one cut

		Rect oldCut = ppm.getPlane(GroupId.Cover, PlaneType.SinglePageCut).getInset();

		float pwidth = (float) newParams.getProduction().getPage().getWidth().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		float pheight = (float) newParams.getProduction().getPage().getHeight().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();

		float bleedMarginHorizontal = (float) newParams.getProduction().getPage().getBleedMarginHorizontal().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();

		float bleedMarginVertical = (float) newParams.getProduction().getPage().getBleedMarginVertical().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();

		float scaleX = pwidth / oldCut.getWidth();
		float scaleY = pheight / oldCut.getHeight();

		ppm.putPlane(GroupId.Cover, PlaneType.SinglePageCut, new Plane(new RectF(0.0F, 0.0F, pwidth, pheight)));
		ppm.putPlane(GroupId.Cover, PlaneType.SinglePageBleed, new Plane(new RectF(-bleedMarginHorizontal, -bleedMarginVertical, pwidth + bleedMarginHorizontal, pheight + bleedMarginVertical)));

		float safeRight = computeSafeX(bleedMarginHorizontal);
		float safeBottom = computeSafeY(bleedMarginVertical);

		ppm.putPlane(GroupId.Cover, PlaneType.SinglePageSafe, new Plane(new RectF(safeRight, safeBottom, pwidth - safeRight, pheight - safeBottom)));

		// propagate the changes to all areas

		if (affectAreas) {
			Group group = ppm.getGroup(GroupId.Cover);
			for (Area area : group.getSortedAreas()) {
				RectF bounds = new RectF();
				area.get(bounds);

				area.setTop(bounds.top * scaleY);
				area.setHeight(bounds.height() * scaleY);
				area.setLeft(bounds.left * scaleX);
				area.setWidth(bounds.width() * scaleX);

				if (area.hasAbstraction(AreaImage.class)) {
					AreaImage areaImage = area.getAbstraction(AreaImage.class);
					// The image matrix is 3 by 3, stored as nine floats; post-scaling it by the
					// same factors keeps the image content aligned with its stretched area.
					float[] matrix = new float[9];
					areaImage.getImageMatrix(matrix);
					IMatrix skImageMatrix = SkiaGraphics.getInstance().createMatrix();
					skImageMatrix.setValues(matrix);
					skImageMatrix.postScale(scaleX, scaleY);
					skImageMatrix.getValues(matrix);
					areaImage.setImageMatrix(matrix);
				}
			}
		}

		setProductionBackground(null); // re-create the existing background for the new bounds
		// The manual is swapped only after all planes and the background have been built from
		// newParams.
		this.prodParam = newParams;
	}

	/**
	 * Returns the first category that is not Poster, in the order the provider lists them, or null
	 * if there is none.
	 */
	private ArticleCategory getSizeCategory(int articleId) {
		try {
			for (ArticleCategory ac : resources.getArticleProvider().getArticleCategories(articleId)) {
				if (ac != ArticleCategory.Poster) {
					return ac;
				}
			}
		} catch (EntityNotFoundException e) {
			throw new WallDecoEditorException(e);
		}
		return null;
	}

	/**
	 * With a null imgId, the image of an existing background is reused, so a null call rebuilds
	 * the area for the current bleed bounds. If there is no existing area and imgId is null,
	 * nothing is added and an empty list is returned; otherwise the new area spans the bleed plane
	 * and its id is returned in a one-element list.
	 */
	public List<String> setProductionBackground(Id imgId) {

		if (ppm.hasArea(PRODUCTION_BACKGROUND)) {

			if (imgId == null) {
				imgId = ppm.getArea(PRODUCTION_BACKGROUND).getAbstraction(AreaProductionBackground.class).getBackground();
			}

			ppm.removeArea(PRODUCTION_BACKGROUND);
		}

		if (imgId == null) {
			return new ArrayList<>(0);
		}
		Area area = ppm.addArea(GroupId.Cover, SubGroupId.USER(), PRODUCTION_BACKGROUND, AreaType.ProductionBackground);

		AreaProductionBackground bgArea = area.getAbstraction(AreaProductionBackground.class);
		bgArea.setBackground(imgId);
		bgArea.setAlignment(BackgroundAlignment.CENTER2);

		RectF bleedSize = ppm.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageBleed);
		bgArea.getArea().set(bleedSize);

		List<String> areaIds = new ArrayList<>(1);
		areaIds.add(area.getId());
		return areaIds;
	}

	/**
	 * Returns the file name of the background image path, or null when there is no background area
	 * or the area has no image.
	 */
	public String getBackgroundId() {
		if (ppm.hasArea(PRODUCTION_BACKGROUND)) {
			AreaProductionBackground bgArea = ppm.getArea(PRODUCTION_BACKGROUND).getAbstraction(AreaProductionBackground.class);
			if (bgArea.getBackground() != null) {
				return bgArea.getBackground().toPath().getName();
			}
		}
		return null;
	}

	@Override
	public Iterator<Group> iterator() {
		return getGroups().iterator();
	}

	/**
	 * Returns a sorted copy of the groups, highest logical page number first; for example, pages 1
	 * and 3 come back as 3, 1. Sorting the copy leaves the document's own collection in its order.
	 */
	public List<Group> getGroups() {
		List<Group> tmp = new ArrayList<>(ppm.getGroups());
		Collections.sort(tmp, new Comparator<Group>() {
			@Override
			public int compare(Group o1, Group o2) {
				return o2.getId().getLogicalPageNumber() - o1.getId().getLogicalPageNumber(); // -> reverse order
			}
		});
		return tmp;
	}

	/**
	 * Right edge of the group's safe plane; for planes built here, that is the cut width minus the
	 * horizontal bleed margin.
	 */
	public float getRight(GroupId groupId) {
		RectF bounds = ppm.getPlaneBounds(groupId, PlaneType.SinglePageSafe);
		return bounds.right;
	}

	/**
	 * Bottom edge of the safe plane; for planes built here, that is the cut height minus the
	 * vertical bleed margin.
	 */
	public float getBottom(GroupId groupId) {
		RectF bounds = ppm.getPlaneBounds(groupId, PlaneType.SinglePageSafe);
		return bounds.bottom;
	}

	public ProjectDocumentWallDeco getDocument() {
		return ppm;
	}

	public ConstructionManualPoster getConstructionManual() {
		return prodParam;
	}

	/**
	 * Only the document is replaced; prodParam keeps the manual it already had.
	 */
	@Override
	public void setModel(ProjectDocumentWallDeco model) {
		this.ppm = model;
	}

	public CWResources getResources() {
		return resources;
	}

	/**
	 * Unchecked, so the factory methods and changeArticleId can wrap EntityNotFoundException
	 * without declaring it.
	 */
	public static class WallDecoEditorException extends RuntimeException {
		private static final long serialVersionUID = 844194744045804838L;

		public WallDecoEditorException() {
		}

		public WallDecoEditorException(String message, Throwable cause) {
			super(message, cause);
		}

		public WallDecoEditorException(String message) {
			super(message);
		}

		public WallDecoEditorException(Throwable cause) {
			super(cause);
		}
	}
}
