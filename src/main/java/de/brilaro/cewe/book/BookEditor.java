/*
 * Wraps a photobook project document and edits it from a construction manual and an optional
 * design style: it builds empty books, adds, removes and moves double pages, keeps the cover
 * spine, barcode and non-editable first and last page sides up to date, and applies layouts and
 * design rules. Static factories edit() and create() load the article's categories and
 * construction manual and construct the editor. The constructor starts loading the document's
 * design style on a background thread, and getDesignStyle() blocks until that load finishes. Most
 * page edits end in the same sequence: updateEmptyPages, then updateCoverAreas for the new spine
 * width, then applyDesignStyle over the affected page range. Lock order is ppm, then this, then
 * mDesignStyleLoaded, as in getDesignStyle and movePage.
 */
package de.brilaro.cewe.book;

import com.example.layoutalgorithm.data.Page;
import com.example.layoutalgorithm.data.Picture;
import com.example.layoutalgorithm.data.Settings;
import com.example.layoutalgorithm.data.Style;
import com.example.layoutalgorithm.instruction.Instruction;
import com.example.layoutalgorithm.layout.AestheticLayout;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.ITypeface;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.RectPointsF;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.ds.DTFaces;
import com.brilaro.wdg.ds.DTImageInfo;
import com.brilaro.wdg.skia.SkiaGraphics;
import com.brilaro.wiz.Profiler;
import com.brilaro.wiz.profiler.ProfilerFactory;

import de.brilaro.cewe.ModelEditor;
import de.brilaro.cewe.book.DesignStyleV2.AreaProperties;
import de.brilaro.cewe.book.DesignStyleV2.CounterState;
import de.brilaro.cewe.book.DesignStyleV2.PageProperties;
import de.brilaro.cewe.book.DesignStyleV2.SVGUtil;
import de.brilaro.cewe.book.DesignStyleV2.exceptions.ApplicationException;
import de.brilaro.cewe.ppm.UtilEditor;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.model.Orientation;
import de.brilaro.cewe.resources.designstyle.V2.model.OrientationEnum;
import de.brilaro.cewe.resources.designstyle.V2.model.Ruleset;
import de.brilaro.cewe.resources.designstyle.V2.util.UtilDownload;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book.Barcode;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book.ConstructionManualPhotobook;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaDecoration;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.AreaRefinement;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.BackgroundAlignment;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesRefinement;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.wdyppm.v1.SubGroup;
import de.brilaro.cewe.wdyppm.v1.SubGroupCategory;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.UID;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.lang.ComposedProgress;
import de.brilaro.core.lang.Predicate;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.core.log.Log;
import de.brilaro.html.BlockElement;
import de.brilaro.html.Unit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.LoggerFactory;

import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTTakenAt;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.implementations.DataSourceCache;

public class BookEditor implements Iterable<Group>, ModelEditor<ProjectDocumentBook>
{

	/**
	 * Prefix for the HTML areas of the non-editable page notice; full ids append 1 (title) or 2
	 * (description) and then "_first" or "_last", e.g. ARTWORK_EMPTY_PAGE_TEXT_2_last.
	 */
	private static final String ARTWORK_EMPTY_PAGE_TEXT_TEMPLATE = "ARTWORK_EMPTY_PAGE_TEXT_";
	/**
	 * Ids of the white artwork images that cover the left side of the first double page and the
	 * right side of the last one; updateEmptyPages recreates both.
	 */
	public static final String ARTWORK_IMAGE_WHITE_PAGE_FIRST = "ARTWORK_IMAGE_WHITE_PAGE_FIRST";
	public static final String ARTWORK_IMAGE_WHITE_PAGE_LAST = "ARTWORK_IMAGE_WHITE_PAGE_LAST";
	private static String ARTWORK_IMAGE_EMPTY_PAGE_FIRST = "ARTWORK_IMAGE_EMPTY_PAGE_FIRST";
	private static String ARTWORK_IMAGE_EMPTY_PAGE_LAST = "ARTWORK_IMAGE_EMPTY_PAGE_LAST";

	/**
	 * Minimum automatic text size set on refinable cover title areas in setTextOnCover when the
	 * document has a refinement type other than NONE.
	 */
	public static final int REFINEMENT_MIN_TEXT_SIZE = 20;
	/**
	 * Area id of the single production background on the cover, recreated by
	 * setProductionBackgroundCover and skipped when front-cover areas are shifted.
	 */
	public static final String UID_PRODUCTION_BACKGROUND_COVER = "cover_production_background";
	public static final String UID_SPINE_TEXT = UID.SPINE_TEXT;
	private CWResources resources;
	private ProjectDocumentBook ppm;
	private ConstructionManualPhotobook prodParam;
	private DataSource dataSource;
	private DataSourcePool pool;
	private Integer designTextColor;
	/**
	 * Background thread currently loading a design style; replaced and joined under the monitor of
	 * this in loadDesignStyle.
	 */
	private Thread mDesignStyleLoader;

	/**
	 * Stays null until setOrientation sees a Portrait, Landscape or Quadratic category; a list
	 * without one leaves the previous value in place.
	 */
	private OrientationEnum mOrientation;

	/**
	 * Stores the collaborators, then starts the asynchronous design style load for the document's
	 * style id; an interrupt while replacing an earlier loader becomes a BookEditorException.
	 */
	public BookEditor(
			CWResources resources,
			ProjectDocumentBook ppm,
			ConstructionManualPhotobook prodParam,
			DataSource dataSource,
			DataSourcePool pool,
			List<ArticleCategory> categories
	) throws EntityNotFoundException
	{
		this.resources = resources;
		this.ppm = ppm;

		this.prodParam = prodParam;
		this.dataSource = dataSource;
		this.pool = pool;
		// Orientation must be known before any design style rules are applied, so it is set before
		// loading starts.
		setOrientation(categories);
		try {
			loadDesignStyle(this.ppm.getDesignStyle());
		} catch (InterruptedException e) {
			throw new BookEditorException(e);
		}
	}

	/**
	 * Convenience constructor that takes data source and pool from bpp, or nulls when bpp is null,
	 * and afterwards points bpp's model at this editor's document.
	 */
	public BookEditor(
			CWResources resources,
			ProjectDocumentBook ppm,
			ConstructionManualPhotobook prodParam,
			CWProjectBook bpp, List<ArticleCategory> categories
	) throws EntityNotFoundException
	{
		this(resources, ppm, prodParam, (bpp != null ? bpp.getData() : null), (bpp != null ? bpp.getDSPool() : null), categories);
		if (bpp != null) {
			bpp.setModel(this.ppm);
		}
	}

	/**
	 * Scans every category and keeps the last orientation category found; the continue statements
	 * only move on to the next element.
	 */
	protected void setOrientation(List<ArticleCategory> categories)
	{

		ArticleCategory orientation = null;

		for (ArticleCategory c : categories) {
			switch (c) {
				case Portrait:
					orientation = c;
					continue;
				case Landscape:
					orientation = c;
					continue;
				case Quadratic:
					orientation = c;
					continue;
				default:
					continue;
			}
		}

		// No orientation category: mOrientation keeps whatever it held before, which matters when
		// changeArticleId calls this again.
		if (orientation == null) {
			return;
		}

		mOrientation = OrientationEnum.fromArticleCategory(orientation);
	}

	public OrientationEnum getOrientation()
	{
		return mOrientation;
	}

	/**
	 * Opens an existing document: loads the construction manual and categories for its article id,
	 * builds the editor and reads back the current notice texts so later rebuilds of the empty
	 * pages keep them.
	 */
	public static BookEditor edit(CWResources resources, ProjectDocumentBook ppm, CWProjectBook bpp) throws
			BookEditorException
	{
		try {
			int articleId = ppm.getArticleIdAsInt();
			ConstructionManualPhotobook specs = resources.getConstructionManualsProvider().getConstructionManualPhotobook(articleId);
			List<ArticleCategory> cl = resources.getArticleProvider().getArticleCategories(
					articleId);

			BookEditor bookEditor = new BookEditor(resources, ppm, specs, bpp, cl);
			// Requires the "_first" notice areas to exist in the document, since
			// readEmptyPageTexts reads them without checking.
			bookEditor.readEmptyPageTexts();
			return bookEditor;
		} catch (EntityNotFoundException e) {
			throw new BookEditorException(e);
		}

	}

	/**
	 * Simplest create variant: no progress callback, design style applied to the whole book, and
	 * -1 image counts so each plane's image areas are counted from the document.
	 */
	public static BookEditor create(CWResources resources, int articleId, int pageCount,
																	DesignStyleV2 designStyle, CWProjectBook bpp) throws
			BookEditorException, InterruptedException
	{
		return create(resources, articleId, pageCount, designStyle, bpp, null, false);
	}

	public static BookEditor create(CWResources resources, int articleId, int pageCount,
																	DesignStyleV2 designStyle, CWProjectBook bpp,
																	ProgressCallback callback, boolean newDesignedBook) throws
			BookEditorException,
			InterruptedException
	{
		return create(resources, articleId, pageCount, designStyle, bpp, callback, -1, -1, newDesignedBook);
	}

	/**
	 * Creates the book on bpp's data source and pool, then hands the new document to bpp as its
	 * model.
	 */
	public static BookEditor create(CWResources resources, int articleId, int pageCount,
																	DesignStyleV2 designStyle, CWProjectBook bpp,
																	ProgressCallback callback,
																	int imageAreaCount, int maxImageAreaCount,
																	boolean newDesignedBook) throws BookEditorException,
			InterruptedException
	{
		BookEditor editor = create(resources, articleId, pageCount, designStyle, bpp.getData(), bpp.getDSPool(), callback,
				imageAreaCount, maxImageAreaCount, newDesignedBook);
		bpp.setModel(editor.ppm);
		return editor;
	}

	/**
	 * Creates a new empty photobook: rejects articles without the Photobook category, builds a
	 * fresh document tagged with article id, model version 1 and the manual's specification
	 * version, then lets initEmpty lay out cover and pages. pageBlocks is the requested single
	 * page count.
	 */
	public static BookEditor create(CWResources resources, int articleId, int pageBlocks,
																	DesignStyleV2 designStyle, DataSource bpp, DataSourcePool pool,
																	ProgressCallback callback,
																	int imageAreaCount, int maxImageAreaCount,
																	boolean newDesignedBook) throws BookEditorException,
			InterruptedException
	{
		List<ArticleCategory> cl;
		try {
			cl = resources.getArticleProvider().getArticleCategories(articleId);
		} catch (EntityNotFoundException e) {
			throw new BookEditorException(e);
		}
		// Thrown as IllegalArgumentException, not BookEditorException, so callers see it
		// separately from lookup failures.
		if (!cl.contains(ArticleCategory.Photobook)) {
			throw new IllegalArgumentException("can only create photobooks");
		}

		ConstructionManualPhotobook specs;
		try {
			specs = resources.getConstructionManualsProvider().getConstructionManualPhotobook(articleId);
		} catch (EntityNotFoundException e) {
			throw new BookEditorException(e);
		}

		// designStyle may be null; then the document gets no style id and initEmpty skips design
		// rules unless newDesignedBook is set.
		ProjectDocumentBook ppm = ProjectDocumentBook.createEmpty();
		ppm.setDesignStyle(designStyle == null ? null : designStyle.getDesignElementId());
		// set the articleId
		ppm.setArticleId(articleId + "");

		ppm.setVersionModel(1);
		ppm.setVersionSpecification(specs.getVersion());
		BookEditor ppme;
		try {
			// The constructor already starts loading the style by id; initEmpty later waits for it
			// through getDesignStyle.
			ppme = new BookEditor(resources, ppm, specs, bpp, pool, cl);
		} catch (EntityNotFoundException e) {
			throw new BookEditorException(e);
		}
		try {
			// imageAreaCount and maxImageAreaCount pass through to applyDesignStyle; -1 makes it
			// count image areas per plane itself.
			ppme.initEmpty(pageBlocks, designStyle, callback,
					imageAreaCount, maxImageAreaCount, newDesignedBook);

		} catch (ApplicationException e) {
			throw new BookEditorException(e);
		}
		return ppme;
	}

	@Override
	public Iterator<Group> iterator()
	{
		// Iterates over a copy that includes the cover, so changing the document while iterating
		// does not disturb the iterator.
		ArrayList<Group> copy = new ArrayList<Group>(getGroups(true));
		return copy.iterator();
	}

	/**
	 * Returns all groups sorted by logical page number, the cover group with the id {@link GroupId#Cover}
	 * only if includeCover is set
	 */
	public List<Group> getGroups(boolean includeCover)
	{
		return getGroups(ppm, includeCover);
	}

	/**
	 * Copies the document's groups and sorts them by logical page number using subtraction, which
	 * is fine for small page numbers.
	 */
	public static List<Group> getGroups(ProjectDocumentBook ppm, boolean includeCover)
	{
		ArrayList<Group> ret = new ArrayList<Group>(ppm.getGroups());
		Collections.sort(ret, new Comparator<Group>() {
			@Override
			public int compare(Group lhs, Group rhs)
			{
				return lhs.getId().getLogicalPageNumber() - rhs.getId().getLogicalPageNumber();
			}
		});
		// Dropping index 0 relies on the cover having the smallest logical page number of all
		// groups.
		if (!includeCover) {
			ret.remove(0);
		}
		return ret;
	}

	/**
	 * Reads the flag straight from the construction manual's cover definition;
	 * updateSpineLogoAndText uses the same flag.
	 */
	public boolean hasTextOnSpine()
	{
		return this.prodParam.getProduction().getCover().isLogoOnSpine();
	}


	/**
	 * Current notice title and description plus their point sizes; addEmptyPageTextBoxes
	 * overwrites the sizes from the page width each time the boxes are rebuilt.
	 */
	private String emptyPageTitle = "-";
	private String emptyPageDesc = "-";
	private int emptyPageTextSizeSmall = 12;
	private int emptyPageTextSizeBig = 16;


	/**
	 * Stores the texts and writes them into all four notice areas: title in bold at the big size,
	 * description in normal weight at the small size; areas that do not exist are skipped.
	 */
	public void setTextNonEditablePageDisclaimer(String title, String moreText)
	{
		emptyPageTitle = title;
		emptyPageDesc = moreText;

		setEmptyPageText(title, ARTWORK_EMPTY_PAGE_TEXT_TEMPLATE + 1 + "_first", true);
		setEmptyPageText(emptyPageTitle, ARTWORK_EMPTY_PAGE_TEXT_TEMPLATE + 1 + "_last", true);

		setEmptyPageText(emptyPageDesc, ARTWORK_EMPTY_PAGE_TEXT_TEMPLATE + 2 + "_first", false);
		setEmptyPageText(emptyPageDesc, ARTWORK_EMPTY_PAGE_TEXT_TEMPLATE + 2 + "_last", false);
	}

	/**
	 * Creates the refinement properties on first use, so repeated calls update the same object.
	 */
	public void setRefinement(RefinementType rt, int countAddon)
	{
		PropertiesRefinement pr = this.ppm.getPropertiesRefinementOrNull();
		if (pr == null) {
			pr = this.ppm.createProperties(PropertiesRefinement.class);
		}
		pr.setRefinementType(rt);
		pr.setRefinementAddon(countAddon);
	}

	/**
	 * Reads text and size of the "_first" title and description areas; the "_last" copies are
	 * assumed to hold the same text.
	 */
	private void readEmptyPageTexts()
	{

		Area area1 = this.ppm.getArea(ARTWORK_EMPTY_PAGE_TEXT_TEMPLATE + 1 + "_first");
		Area area2 = this.ppm.getArea(ARTWORK_EMPTY_PAGE_TEXT_TEMPLATE + 2 + "_first");

		IHtmlTextEditorPPM htmlEditor = IHtmlTextEditorPPM.editHTML(area1.getAbstraction(AreaHtml.class));
		this.emptyPageTitle = htmlEditor.getText();
		this.emptyPageTextSizeBig = (int) htmlEditor.getTextSize(Unit.POINT);

		htmlEditor = IHtmlTextEditorPPM.editHTML(area2.getAbstraction(AreaHtml.class));
		this.emptyPageDesc = htmlEditor.getText();
		this.emptyPageTextSizeSmall = (int) htmlEditor.getTextSize(Unit.POINT);

	}

	/**
	 * Returns quietly when the area is missing, which lets setTextNonEditablePageDisclaimer run
	 * before the empty pages exist.
	 */
	private void setEmptyPageText(String text, String artworkHtmlId, boolean big)
	{
		if (!this.ppm.hasArea(artworkHtmlId)) {
			return;
		}
		AreaHtml html = this.ppm.getArea(artworkHtmlId).getAbstraction(AreaHtml.class);
		IHtmlTextEditorPPM htmlEditor = IHtmlTextEditorPPM.editHTML(html);
		htmlEditor.setText(text);

		// Uses the current emptyPageTextSize fields, so addEmptyPageTextBoxes must set them before
		// this runs.
		if (big) {
			htmlEditor.setTextSize(emptyPageTextSizeBig, Unit.POINT);
			htmlEditor.setFont(SkiaGraphics.getInstance().getFontManager()
					.getFontFamily("Arial")
					.getTypeface(FontStyle.Weight.BOLD_WEIGHT, FontStyle.Slant.UPRIGHT_SLANT));
		} else {
			htmlEditor.setTextSize(emptyPageTextSizeSmall, Unit.POINT);
			htmlEditor.setFont(SkiaGraphics.getInstance().getFontManager()
					.getFontFamily("Arial")
					.getTypeface(FontStyle.Weight.NORMAL_WEIGHT, FontStyle.Slant.UPRIGHT_SLANT));
		}
		// Fixed grey with full alpha in ARGB form, centred, then invalidate so the HTML layout is
		// recomputed.
		htmlEditor.setColor(0xFF666666);
		htmlEditor.setAlignment(BlockElement.InlineElementLayouter.Mode.CENTER);
		htmlEditor.invalidate();
	}

	public ProjectDocumentBook getDocument()
	{
		return ppm;
	}

	public void setDocument(ProjectDocumentBook ppm)
	{
		this.ppm = ppm;
	}


	public ConstructionManualPhotobook getConstructionManual()
	{
		return prodParam;
	}

	public CWResources getResources()
	{
		return resources;
	}

	/**
	 * Answers whether shuffling can give a different layout: false for a null group; with
	 * templateOnly, true at once for any non-cover page with image areas; otherwise counts
	 * matching templates, where two or more means true and exactly one is true only if it differs
	 * from the current arrangement of image areas.
	 */
	public boolean isMoreThanOneLayoutAvailable(GroupId groupId, PlaneType planeType, boolean templateOnly) throws
			InterruptedException, ApplicationException
	{
		if (groupId == null) {
			return false;
		}
		AreaInfos areaInfos = calculateAreaInfos(groupId, planeType);

		// Short cut that skips the template search for non-cover pages that already hold images.
		if (templateOnly) {
			if (areaInfos.imageAreaCount > 0 && groupId != GroupId.Cover) {
				return true;
			}
		}

		// holt alle passenden Templates mit filter zusammen
		LayoutProvider.LayoutFilterRef[] ref = new LayoutProvider.LayoutFilterRef[1];

		// get matching Orientation
		Orientation orientation = PageProperties.findMatchingOrientation(
				getDesignStyle(),
				getDocument(),
				getResources(),
				groupId,
				planeType);


		List<String> filteredTemplateIds = PageProperties.findMatchingTemplateIds(
				null,
				this.getDesignStyle(),
				this.getDocument(),
				groupId,
				planeType,
				this.getResources(),
				areaInfos.imageAreaCount,
				areaInfos.maxImageAreaCount,
				areaInfos.textAreaCount,
				ref);

		// Zero matching templates gives false; one needs the comparison with the present image
		// areas, since reapplying the same template changes nothing.
		if (filteredTemplateIds.size() > 0) {
			if (filteredTemplateIds.size() == 1) {
				return ShuffleHelper.isTemplateDifferentFromCurrentLayout(areaInfos.imageAreasInPlane, resources
						.getLayoutProvider(), orientation, filteredTemplateIds.get(0));
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts image and HTML areas of the USER sub group whose horizontal centre lies inside the
	 * plane, and collects those image areas for shuffle and aesthetic layout.
	 */
	private AreaInfos calculateAreaInfos(GroupId groupId, PlaneType planeType)
	{
		AreaInfos resultElement = new AreaInfos();
		Group group = this.ppm.getGroup(groupId);
		List<Area> sortedAreas = group.getSortedAreas();

		RectF planeRect = this.ppm.getPlaneBounds(groupId, planeType);

		resultElement.imageAreasInPlane = new ArrayList<>();

		for (Area area : sortedAreas) {
			// Membership is tested by horizontal centre only, see isAreaInPlane; vertical position
			// is ignored.
			if (!isAreaInPlane(area, planeRect)) {
				continue;
			}
			SubGroup subgroup = this.ppm.getSubGroupOfArea(area.getId());
			// Artwork, background and other sub groups are not counted, so only user content
			// drives the template choice.
			if (subgroup.getId() != SubGroupId.USER()) {
				continue;
			}
			if (area.hasAbstraction(AreaImage.class)) {
				resultElement.imageAreaCount++;
				resultElement.imageAreasInPlane.add(area);
			} else if (area.hasAbstraction(AreaHtml.class)) {
				resultElement.textAreaCount++;
			}

		}

		// With existing content the maximum equals the present image count, so templates keep
		// exactly that number of images.
		resultElement.maxImageAreaCount = resultElement.imageAreaCount;

		// An empty plane falls back to the manual's assistant defaults, e.g. default 2 and max 4
		// images, so a layout can still be chosen.
		if (resultElement.imageAreaCount == 0 && resultElement.textAreaCount == 0) {
			resultElement.maxImageAreaCount = (int) this.getConstructionManual().getDesign().getAssistent()
					.getImagesPerPage()
					.getMaxImages();
			resultElement.imageAreaCount = (int) this.getConstructionManual().getDesign().getAssistent()
					.getImagesPerPage()
					.getDefaultImages();
		}
		return resultElement;
	}

	/**
	 * Applies another template to one plane, then reapplies the design style's area rules to SVG
	 * areas in that plane. Counters are advanced over every area of the group in sorted order, as
	 * applyDesignStyle does, so counter-driven properties match a full pass.
	 */
	public void shuffleLayout(GroupId groupId, PlaneType planeType, UtilEditor.MatrixOperations matrixOperations) throws
			InterruptedException,
			PageProperties.MissingLayoutsException
	{
		try {
			AreaInfos areaInfos = calculateAreaInfos(groupId, planeType);
			PageProperties.LayoutChooser layoutChooser = ShuffleHelper.getLayoutChooserForShuffle(resources, groupId, planeType,
					areaInfos.imageAreasInPlane, getDesignStyle(), this.ppm);
			// Empty planes have no current layout to compare with, so any template is acceptable
			// and the random chooser is used.
			if (areaInfos.imageAreaCount == 0 && areaInfos.textAreaCount == 0) {
				layoutChooser = PageProperties.randomLayoutChooser;
			}
			// wendet choosed Template and appropriate Background an
			Ruleset rs = PageProperties.applyLayout(
					new PageProperties.PagePropertiesRuntimeData(),
					this.getDesignStyle(),
					this.getDocument(),
					groupId,
					planeType,
					this.getResources(),
					areaInfos.imageAreaCount,
					areaInfos.maxImageAreaCount,
					areaInfos.textAreaCount,
					layoutChooser,
					matrixOperations);

			// Pre-counting up to this plane lets counter-based rules, such as alternating
			// decorations, continue from the pages before it.
			CounterState state = new CounterState();
			state.countTo(getDesignStyle(), getOrientation(), this.ppm, groupId, planeType, null);
			AreaProperties.AreaPropertiesRuntimeData runtimeData = new AreaProperties.AreaPropertiesRuntimeData(getDSPool());
			// wendet designstyle regeln an
			RectF planeRect = this.ppm.getPlaneBounds(groupId, planeType);
			for (Area area : this.ppm.getGroup(groupId).getSortedAreas()) {
				if (isAreaInPlane(area, planeRect)) {
					if (area.hasAbstraction(AreaSVG.class)) {
						AreaProperties.applyAreaProperties(runtimeData, this.ppm, this.dataSource, rs, state, area);
					}
				}
				// Runs for areas outside the plane too, keeping the counters aligned with the
				// sorted area order.
				state.incrementByArea(rs, area);
			}
		} catch (Throwable e) {
			Interrupt.rethrow(e);
			if (e instanceof PageProperties.MissingLayoutsException) {
				throw (PageProperties.MissingLayoutsException) e;
			} else {
				throw new RuntimeException(e);
			}
		}

	}

	/**
	 * Result of calculateAreaInfos; imageAreasInPlane holds only user image areas inside the
	 * plane, before the empty-plane defaults are applied to the counts.
	 */
	private static class AreaInfos
	{
		List<Area> imageAreasInPlane;
		int maxImageAreaCount;
		int imageAreaCount = 0;
		int textAreaCount = 0;
	}

	/**
	 * Per double page style state for the aesthetic layout, advanced by getNewLayoutSettings: left
	 * side cycles 0..7, where 4..7 are double page styles, and right side cycles 0..3. A stored
	 * null means uninitialised.
	 */
	private HashMap<GroupId, Integer> settingsStateLeft = new HashMap();
	private HashMap<GroupId, Integer> settingsStateRight = new HashMap();

	/**
	 * Lays out one side of a double page with the aesthetic layout algorithm using the images of
	 * that side; each call moves on to the next style. Double page styles delegate to
	 * generateAestheticLayoutForDoublePage, planes without usable images fall back to
	 * shuffleLayout, and afterwards the other side may be redone so both sides stay consistent.
	 */
	public void generateAestheticLayout(GroupId groupId, PlaneType planeType, UtilEditor.MatrixOperations matrixOperations) throws
			InterruptedException
	{
		try {
			// Read before getNewLayoutSettings advances the state: 7 is the last double page
			// style, so this call wraps the left side back to single page style 0.
			boolean leftStateWasLast = false;
			if (settingsStateLeft.get(groupId) != null) {
				Integer integer = settingsStateLeft.get(groupId);
				leftStateWasLast = integer == 7;
			}
			// The gap of 60 is the default; cases 2 and 3 of getNewLayoutSettings override it with
			// 0 and 20.
			Settings settings = getNewLayoutSettings(60, PageProperties.isLeftPlane(planeType), groupId, planeType);
			// Double page styles lay out both sides at once, so the follow-up checks at the end of
			// this method do not apply.
			if (settings.isDoublePage()) {
				generateAestheticLayoutForDoublePage(groupId, planeType, matrixOperations, settings);
				return;
			}

			AreaInfos infos = calculateAreaInfos(groupId, planeType);
			List<Picture> pictureList = new ArrayList<>();
			// Only user image areas of this plane with an image set become pictures; the algorithm
			// gets the taken-at date and the rotated pixel size of each.
			for (Area area : infos.imageAreasInPlane) {
				if (area.hasAbstraction(AreaImage.class) && area.getAbstraction(AreaImage.class)
						.getImage() != null) {
					try {
						DTO dto = DataSourceCache.getDTO(VFS.getCache(), pool,
								area.getAbstraction(AreaImage.class).getImage()).get();
						// The image id's hash code only labels the picture for the layout
						// algorithm.
						String fileName = ""+area.getAbstraction(AreaImage.class).getImage().hashCode();
						Date date = new Date(dto.get(DTTakenAt.class).get());
						float width = dto.getAbstraction(DTImageInfo.class).get().getValue().getRotatedSize()
								.getWidth();
						float height = dto.getAbstraction(DTImageInfo.class).get().getValue().getRotatedSize()
								.getHeight();
						Picture newPicture = new Picture(fileName, date, width, height, 1);
						pictureList.add(newPicture);
					} catch (Throwable t) {
						LoggerFactory.getLogger(BookEditor.class)
								.error("Image can not be used: " + area.getAbstraction(AreaImage.class).getImage(), t);
					}
				}
			}

			// No usable picture, e.g. all images failed to load or the side is empty: a template
			// shuffle is used instead.
			if (pictureList.size() == 0) {
				shuffleLayout(groupId, planeType, matrixOperations);
				return;
			}


			// Inset rectangles of the safe, cut and bleed planes of the chosen side, in document
			// coordinates.
			RectF safeRect = this.ppm.getPlane(groupId, PageProperties.isLeftPlane(planeType) ? PlaneType.LeftPageSafe : PlaneType.RightPageSafe).getInset().asRectF();
			RectF cutRect = this.ppm.getPlane(groupId, PageProperties.isLeftPlane(planeType) ? PlaneType.LeftPageCut : PlaneType.RightPageCut).getInset().asRectF();
			RectF bleedRect = this.ppm.getPlane(groupId, PageProperties.isLeftPlane(planeType) ? PlaneType.LeftPageBleed : PlaneType.RightPageBleed).getInset().asRectF();

			Page page;
			// Borderless style with several pictures: the page spans the bleed rectangle and gets
			// one margin only on the gutter side, the right for a left page and the left for a
			// right page.
			if (settings.getNoEdge() && pictureList.size() != 1) {
				RectF bleedPlane = this.ppm.getPlane(groupId, PlaneType.LeftPageBleed).getInset().asRectF();
				float width = bleedPlane.width();
				// width minus right equals minus left, so the offset is the magnitude of the left
				// bleed plane's left edge, e.g. left -30 and right 2100 give width 2130 and offset
				// 30.
				float offset = Math.abs(width - bleedPlane.right);
				page = new Page(bleedRect.width(), bleedRect.height(),
						PageProperties.isLeftPlane(planeType)?0: offset,
						0,
						PageProperties.isLeftPlane(planeType)?offset: 0,
						0,
						true, PageProperties.isLeftPlane(planeType));
			} else {
				// Other cases use the cut rectangle with margins equal to the distance from cut to
				// safe edge plus a 60 gap, e.g. safe left 150 and cut left 100 give a left margin
				// of 110.
				float gapSize = 60;
				page = new Page(cutRect.width(), cutRect.height(),
						Math.abs(safeRect.left - cutRect.left) + gapSize,
						Math.abs(safeRect.top - cutRect.top) + gapSize,
						Math.abs(safeRect.right - cutRect.right) + gapSize,
						Math.abs(safeRect.bottom - cutRect.bottom) + gapSize,
						true, PageProperties.isLeftPlane(planeType));
				// These pages keep no extra border around the pictures.
				settings.setBorderRect(new com.example.layoutalgorithm.instruction.RectF(0, 0, 0, 0));
			}

			page.setBleedRect(new com.example.layoutalgorithm.instruction.RectF(bleedRect.left, bleedRect.top, bleedRect.right, bleedRect.bottom));
			page.setCutRect(new com.example.layoutalgorithm.instruction.RectF(cutRect.left, cutRect.top, cutRect.right, cutRect.bottom));
			page.setSafeRect(new com.example.layoutalgorithm.instruction.RectF(safeRect.left, safeRect.top, safeRect.right, safeRect.bottom));

			// The algorithm turns the page geometry, pictures and settings into an instruction
			// that applyAestheticLayout maps back onto the document's areas.
			AestheticLayout aestheticLayout = new AestheticLayout(page, pictureList);
			Instruction instruction = aestheticLayout.createInstruction(settings);
			LoggerFactory.getLogger(BookEditor.class).info("Page: " + page.getWidth() + " x " + page.getHeight() + "\nInstruction \n" + instruction.getInformation());

			PageProperties.applyAestheticLayout(
					new PageProperties.PagePropertiesRuntimeData(),
					this.getDesignStyle(),
					this.getDocument(),
					groupId,
					planeType,
					this.getResources(),
					infos.imageAreaCount,
					infos.maxImageAreaCount,
					infos.textAreaCount,
					instruction,
					matrixOperations);
			// After a right side: if the left side of this group currently has a double page style
			// (state 4 or more), it is reset to null and laid out again, which gives it single
			// page style 0. The first double page is excluded because its left side is not
			// editable.
			if (!PageProperties.isLeftPlane(planeType) && settingsStateLeft.get(groupId) != null && groupId != getFirstDoublePage()) {
				if (settingsStateLeft.get(groupId) >= 4) {
					settingsStateLeft.put(groupId, null);
					generateAestheticLayout(groupId, PlaneType.LeftPageBleed, matrixOperations);
				}
			} else
			if (PageProperties.isLeftPlane(planeType) && leftStateWasLast && groupId != getLastDoublePage()) {
				// Adding 3 makes the next (state + 1) % 4 in getNewLayoutSettings land on the
				// present right state, e.g. 2 becomes 5 and then (5 + 1) % 4 = 2, so the right
				// side is redone with its current style.
				settingsStateRight.put(groupId, settingsStateRight.get(groupId) != null ? settingsStateRight.get(groupId) + 3 : null);
				generateAestheticLayout(groupId, PlaneType.RightPageBleed, matrixOperations);
			}

		} catch (Throwable e) {
			Interrupt.rethrow(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Lays out a double page style across both sides: pictures are collected from every image area
	 * of the group, and the page rectangles of the chosen side are widened to the outer edge of
	 * the opposite side.
	 */
	private void generateAestheticLayoutForDoublePage(GroupId groupId, PlaneType planeType, UtilEditor.MatrixOperations matrixOperations, Settings settings) throws InterruptedException
	{
		try {


			AreaInfos infos = calculateAreaInfos(groupId, planeType);
			Group group = this.ppm.getGroup(groupId);
			List<Area> sortedAreas = group.getSortedAreas();

			List<Picture> pictureList = new ArrayList<>();
			// Unlike the single side path this scans all areas of the group, whatever their sub
			// group or side, while the counts passed on still come from calculateAreaInfos for the
			// given plane.
			for (Area area : sortedAreas) {
				if (area.hasAbstraction(AreaImage.class) && area.getAbstraction(AreaImage.class)
						.getImage() != null) {
					try {
						DTO dto = DataSourceCache.getDTO(VFS.getCache(), pool,
								area.getAbstraction(AreaImage.class).getImage()).get();
						String fileName = ""+area.getAbstraction(AreaImage.class).getImage().hashCode();
						Date date = new Date(dto.get(DTTakenAt.class).get());
						float width = dto.getAbstraction(DTImageInfo.class).get().getValue().getRotatedSize()
								.getWidth();
						float height = dto.getAbstraction(DTImageInfo.class).get().getValue().getRotatedSize()
								.getHeight();
						Picture newPicture = new Picture(fileName, date, width, height, 1);
						pictureList.add(newPicture);
					} catch (Throwable t) {
						LoggerFactory.getLogger(BookEditor.class)
								.error("Image can not be used: " + area.getAbstraction(AreaImage.class).getImage(), t);
					}
				}
			}

			if (pictureList.size() == 0) {
				shuffleLayout(groupId, planeType, matrixOperations);
				return;
			}

			RectF safeRect = this.ppm.getPlane(groupId, PageProperties.isLeftPlane(planeType) ? PlaneType.LeftPageSafe : PlaneType.RightPageSafe).getInset().asRectF();
			RectF cutRect = this.ppm.getPlane(groupId, PageProperties.isLeftPlane(planeType) ? PlaneType.LeftPageCut : PlaneType.RightPageCut).getInset().asRectF();
			RectF bleedRect = this.ppm.getPlane(groupId, PageProperties.isLeftPlane(planeType) ? PlaneType.LeftPageBleed : PlaneType.RightPageBleed).getInset().asRectF();

			// A left plane takes its right edges from the right side planes, a right plane its
			// left edges from the left side planes, so each rectangle spans the full spread.
			if (PageProperties.isLeftPlane(planeType)) {
				bleedRect.right = this.ppm.getPlane(groupId, PlaneType.RightPageBleed).getInset().asRectF().right;
				safeRect.right = this.ppm.getPlane(groupId, PlaneType.RightPageSafe).getInset().asRectF().right;
				cutRect.right = this.ppm.getPlane(groupId, PlaneType.RightPageCut).getInset().asRectF().right;
			} else {
				bleedRect.left = this.ppm.getPlane(groupId, PlaneType.LeftPageBleed).getInset().asRectF().left;
				safeRect.left = this.ppm.getPlane(groupId, PlaneType.LeftPageSafe).getInset().asRectF().left;
				cutRect.left = this.ppm.getPlane(groupId, PlaneType.LeftPageCut).getInset().asRectF().left;
			}

			Page page;
			// Borderless spread with several pictures uses the full bleed size with no margins;
			// otherwise cut size with safe-area margins plus the 60 gap, as on single sides.
			if (settings.getNoEdge() && pictureList.size() != 1) {
				page = new Page(bleedRect.width(), bleedRect.height(),
				0.0f,
				0.0f,
				0.0f,
				0.0f,
				true, PageProperties.isLeftPlane(planeType));
			} else {
				float gapSize = 60;
				page = new Page(cutRect.width(), cutRect.height(),
						Math.abs(safeRect.left - cutRect.left) + gapSize,
						Math.abs(safeRect.top - cutRect.top) + gapSize,
						Math.abs(safeRect.right - cutRect.right) + gapSize,
						Math.abs(safeRect.bottom - cutRect.bottom) + gapSize,
						true, PageProperties.isLeftPlane(planeType));
				settings.setBorderRect(new com.example.layoutalgorithm.instruction.RectF(0, 0, 0, 0));
			}

			page.setBleedRect(new com.example.layoutalgorithm.instruction.RectF(bleedRect.left, bleedRect.top, bleedRect.right, bleedRect.bottom));
			page.setCutRect(new com.example.layoutalgorithm.instruction.RectF(cutRect.left, cutRect.top, cutRect.right, cutRect.bottom));
			page.setSafeRect(new com.example.layoutalgorithm.instruction.RectF(safeRect.left, safeRect.top, safeRect.right, safeRect.bottom));

			AestheticLayout aestheticLayout = new AestheticLayout(page, pictureList);
			Instruction instruction = aestheticLayout.createInstruction(settings);
			LoggerFactory.getLogger(BookEditor.class).info("Page: " + page.getWidth() + " x " + page.getHeight() + "\nInstruction \n" + instruction.getInformation());

			PageProperties.applyAestheticLayout(
					new PageProperties.PagePropertiesRuntimeData(),
					this.getDesignStyle(),
					this.getDocument(),
					groupId,
					planeType,
					this.getResources(),
					infos.imageAreaCount,
					infos.maxImageAreaCount,
					infos.textAreaCount,
					instruction,
					matrixOperations);
		} catch (Throwable e) {
			Interrupt.rethrow(e);
			throw new RuntimeException(e);
		}
	}


	/**
	 * Builds the settings for the next style of one side. The first call for a side only
	 * initialises its state to 0; later calls advance left by one modulo 8 and right by one modulo
	 * 4. Right sides always get setSwapVertical. Example for the left side: 0, 1, ..., 7, 0.
	 */
	private Settings getNewLayoutSettings(int gapSize, boolean leftPlane, GroupId groupId, PlaneType planeType)
	{
		Settings settings = new Settings();
		settings.setGapSize(gapSize);
		int state = 0;
		// The first branch tests planeType and the later one leftPlane; callers pass values that
		// agree.
		if (settingsStateLeft.get(groupId) == null &&PageProperties.isLeftPlane(planeType)) {
			settingsStateLeft.put(groupId, 0);
		} else if (settingsStateRight.get(groupId) == null && !PageProperties.isLeftPlane(planeType)) {
			settingsStateRight.put(groupId, 0);
			settings.setSwapVertical(true);
		} else {
			// The right side never reaches the double page states 4..7, so only left sides can
			// start a spread style.
			if (leftPlane) {
				state = settingsStateLeft.get(groupId);
				state = (state + 1) % 8;
				settingsStateLeft.put(groupId, state);
			} else {
				settings.setSwapVertical(true);
				state = settingsStateRight.get(groupId);
				state = (state + 1) % 4;

				settingsStateRight.put(groupId, state);
			}
			// The first and last double pages have one non-editable side, so the state is folded
			// into 0..3, e.g. 6 becomes 2, and no double page style is used there; the stored
			// state stays unfolded.
			if (groupId == getFirstDoublePage() || groupId == getLastDoublePage()){
				state = state % 4;
			}
		}
		// States 0..3 are single page styles and 4..7 the same four styles as double page layouts:
		// bordered, golden cut, borderless without gap, borderless with gap 20.
		switch (state) {
			case 0:
				// normal picture
				settings.setStyle(Style.BORDER);
				break;
			case 1:
				// golden cut
				settings.setStyle(Style.GOLDENCUT);
				break;
			case 2:
				//without margin
				settings.setStyle(Style.NO_EDGES);
				settings.setGapSize(0);
				break;
			case 3:
				//no margin with gap
				settings.setStyle(Style.NO_EDGES);
				settings.setGapSize(20);
				break;
			case 4:
				// normal picture doublePage
				settings.setAsDoublePage(true);
				settings.setStyle(Style.BORDER);
				break;
			case 5:
				// golden cut doublePage
				settings.setAsDoublePage(true);
				settings.setStyle(Style.GOLDENCUT);
				break;
			case 6:
				//without margin doublePage
				settings.setAsDoublePage(true);
				settings.setStyle(Style.NO_EDGES);
				settings.setGapSize(0);
				break;
			case 7:
				//no margin with gap doublePage
				settings.setAsDoublePage(true);
				settings.setStyle(Style.NO_EDGES);
				settings.setGapSize(20);
				break;
			default:
				break;
		}
		return settings;
	}

	/**
	 * Recreates the barcode image area on the cover at the rectangle given by the construction
	 * manual, using the bundled barcode.png stretched to fill it, and marks it solid artwork. A
	 * manual without barcode leaves any existing barcode area untouched.
	 */
	public void updateBarcode() throws BookEditorException
	{
		ProfilerFactory.getThreadLocalProfiler().start(getClass(), "updateBarcode");
		try {
			Barcode barcode = this.prodParam.getProduction().getCover().getBarcode();
			if (barcode == null) {
				return;
			}
			// Removing first lets this run again after page count or article changes without
			// duplicate ids.
			if (this.ppm.hasArea(UID.ARTWORK_IMAGE_BARCODE)) {
				this.ppm.removeArea(UID.ARTWORK_IMAGE_BARCODE);
			}
			Area area = this.ppm.addArea(GroupId.Cover, SubGroupId.ARTWORK_FOREGROUND(),
					UID.ARTWORK_IMAGE_BARCODE, AreaType.Image);
			// The image is looked up in the application resources, not in the user's data source.
			DTO dto = DS.get(resources.getResources(),
					Path.create("raw", "barcode.png")).get();
			area.getAbstraction(AreaImage.class).setImage(dto.get(DTId.class).get());
			area.setLeft(barcode.getLeft());
			area.setTop(barcode.getTop());
			area.setWidth(barcode.getWidth());
			area.setHeight(barcode.getHeight());
			area.getMarkerHelper().getRestrictions().put(Markers.AreaRestrictionFlag.SOLID);
			UtilWDYPPM.setArtwork(area);
			ImageInfo iinfo;
			try {
				iinfo = UtilBitmap.decodeInfo(SkiaGraphics.getInstance(), this.resources
						.getResources(), dto.get(DTId.class).get()).get();
			} catch (Throwable e) {
				throw new BookEditorException(e);
			}
			// Stretch matrix from the decoded image size to the area size, so the barcode fills
			// the area exactly regardless of aspect ratio.
			float[] matrix = UtilWDYPPM.scaleMatrix_stretch(iinfo.getSize().getWidth(),
					iinfo.getSize()
							.getHeight(), area.getWidth(),
					area.getHeight(), false);
			area.getAbstraction(AreaImage.class).setImageMatrix(matrix);
			area.getAbstraction(AreaImage.class).setImage(dto.get(DTId.class).get());

		} catch (Throwable e) {
			throw new BookEditorException(e);
		}
		ProfilerFactory.getThreadLocalProfiler().stop();
	}

	/**
	 * Recreates the spine text area, and the spine logo when the cover has one, for the current
	 * spine width. With migrateEmpty the text starts empty, otherwise the previous spine text is
	 * carried over into the new area.
	 */
	void updateSpineLogoAndText(boolean migrateEmpty)
	{
		try {

			boolean onlyText = this.prodParam.getProduction().getCover().isOnlyTextOnSpine();

			// remove the old spine logo and text, they are recreated below
			if (this.ppm.hasArea(UID.SPINE_LOGO)) {
				this.ppm.removeArea(UID.SPINE_LOGO);
			}

			// The old text is saved before its area is removed, so it can be written into the
			// recreated area below.
			String oldText = null;
			if (this.ppm.hasArea(UID.SPINE_TEXT)) {
				AreaHtml oldAreaHtml = this.ppm.getArea(UID_SPINE_TEXT).getAbstraction(AreaHtml.class);
				IHtmlTextEditorPPM textEditor = IHtmlTextEditorPPM.editHTML(oldAreaHtml);
				oldText = textEditor.getText();
				this.ppm.removeArea(UID.SPINE_TEXT);

			}

			// Both old areas are already gone at this point, so a cover without logo and text ends
			// up with an empty spine.
			if (!this.prodParam.getProduction().getCover().isLogoOnSpine() && !onlyText) {
				// neither logo nor text on the spine
				return;
			}

			// Spine width depends on the current single page count, which getSinglePages derives
			// from the number of groups.
			float spineWidth = this.prodParam.getPPMManual().getSpineCoverDeclaration(getSinglePages()).getWidth();


			Plane planeLeft = this.ppm.getPlane(GroupId.Cover, PlaneType.LeftPageCut);


			// Spines narrower than 60 document units get neither logo nor text.
			if (spineWidth < 60) {
				return;
			}

			// text area height is at most 80% of the spine width
			float textHeight = Math.min(spineWidth * 0.80f, spineWidth - 40f);
			// The text height above is 80% of the spine width for wide spines and width minus 40
			// for narrow ones, e.g. 300 gives min(240, 260) = 240 and 150 gives min(120, 110) =
			// 110. The reserved length is the logo height plus 100, less the distance between
			// spine bleed and cut bottoms.
			float reservedHeightForLogo = 0;
			// placeSpineLogo also creates and positions the logo area; only its height is used
			// here.
			if (!onlyText) {
				reservedHeightForLogo = SpineLogo.placeSpineLogo(this.dataSource, this.ppm).getHeight() + 100 - (
						this.ppm.getPlaneBounds(GroupId.Cover, PlaneType.CoverSpineBleed).bottom - this.ppm.getPlaneBounds(
								GroupId.Cover, PlaneType.CoverSpineCut).bottom);
			}

			// The area is created unrotated and turned below; its width runs along the spine once
			// rotated.
			Area spineTextArea = this.ppm.addArea(GroupId.Cover, SubGroupId.USER_FOREGROUND(), UID.SPINE_TEXT,
					AreaType.Html);

			spineTextArea.getMarkerHelper().setFixedWidthHeight(true);
			// After rotation by 270 degrees, height spans the spine's width and width spans the
			// cover height minus the logo reservation.
			spineTextArea.setRotation(270);
			spineTextArea.setHeight(textHeight);
			spineTextArea.setWidth(planeLeft.getHeight() - reservedHeightForLogo);
			// Rotation is about the area centre, so the centre is placed at the spine centre x,
			// the left cut plane's width plus half the spine width; the top is centred vertically
			// and shifted up by half the logo reservation.
			spineTextArea.setLeft(planeLeft.getWidth() - spineTextArea.getWidth() / 2f + spineWidth / 2f);
			spineTextArea.setTop((planeLeft.getHeight() / 2f) - spineTextArea.getHeight() / 2f - reservedHeightForLogo / 2f);
			spineTextArea.getMarkerHelper().setFixedAutoRotation(true);

			AreaHtml areaHtml = spineTextArea.getAbstraction(AreaHtml.class);
			areaHtml.setCeweTag("spine");

			areaHtml.setAutomaticallyManagedTextSize(true);

			// Passes a null typeface; setTextOnSpine then applies the design style's text rules
			// when the document has a style.
			setTextOnSpine(migrateEmpty ? "" : oldText, null, BlockElement.InlineElementLayouter.Mode.LEFT);

		} catch (Throwable e) {
			throw new BookEditorException(e);
		}
	}


	/**
	 * Shorter forms of applyDesignStyle: -1 image counts mean each plane's image areas are counted
	 * from the document.
	 */
	public void applyDesignStyle(int areaStartIndex, int areaEndIndex, int textAreaCount) throws InterruptedException
	{
		applyDesignStyle(areaStartIndex, areaEndIndex, -1, -1,textAreaCount);
	}

	public void applyDesignStyle(int areaStartIndex, int areaEndIndex, int imageAreaCount, int maxImageAreaCount, int textAreaCount) throws InterruptedException
	{
		applyDesignStyle(areaStartIndex, areaEndIndex, imageAreaCount, maxImageAreaCount, textAreaCount, null, null, null);
	}

	/**
	 * Applies the design style over the plane indices areaStartIndex (inclusive) to areaEndIndex
	 * (exclusive): picks and applies a layout per plane, then the page and area rules. Area rules
	 * run as parallel jobs, each with its own copy of the counters taken before its area, so
	 * results do not depend on job order. Does nothing when the document has no design style.
	 */
	public void applyDesignStyle(int areaStartIndex, int areaEndIndex, int imageAreaCount, int maxImageAreaCount, int textAreaCount,
															 ProgressCallback<Float> progress,
															 PageProperties.LayoutChooser layoutChooser,
															 UtilEditor.MatrixOperations matrixOperations) throws
			InterruptedException
	{
		Profiler profiler = ProfilerFactory.getThreadLocalProfiler();
		profiler.start(PageProperties.class, "applyDesignStyle");
		try {
			// Without a chooser the layout is picked at random among matching templates.
			if (layoutChooser == null) {
				layoutChooser = PageProperties.randomLayoutChooser;
			}

			DesignStyleV2 ds = getDesignStyle();
			if (ds == null) {
				return;
			}


			AtomicInteger mAreaTaskJobsCurrent;
			AtomicInteger mAreaTaskJobsTotal;
			CounterState csiMain;
			PageProperties.PagePropertiesRuntimeData randomState;
			{
				randomState = new PageProperties.PagePropertiesRuntimeData();
				AreaProperties.AreaPropertiesRuntimeData randomStateArea = new AreaProperties.AreaPropertiesRuntimeData(getDSPool());

				// csiMain holds the counters as they stand before the current area; each job gets
				// a copy and csiMain moves on in the calling thread.
				csiMain = new CounterState();

				// add all plane IDs to previous state csiMain,
				// so we have an initially filled csiMain to make it deterministic,
				// regardless of the jobs we parallelize

				GroupId[] groupId = new GroupId[1];
				PlaneType[] planeType = new PlaneType[1];
				// Maps the start index to group and plane type so counting can stop right before
				// the first plane to process.
				PageProperties.computeWdyFromPageNumber(areaStartIndex, groupId, planeType);
				try {
					csiMain.countTo(ds, PageProperties.getOrientationEnum(resources, getDocument()), this.ppm, groupId[0], planeType[0], null);
				} catch (ApplicationException e) {
					throw new BookEditorException(e);
				}

				mAreaTaskJobsCurrent = new AtomicInteger();
				mAreaTaskJobsTotal = new AtomicInteger();

				Ruleset ruleset = null;
				// rulesets of the plane types with ordinal 0 and 1, used for the page counters
				Ruleset pageRuleset = null;
				Ruleset pageRulesetFallback = null;
				// allPage is the number of planes processed; each plane gets an equal slice of the
				// overall progress.
				int allPage = areaEndIndex - areaStartIndex;
				for (int planeIndex = areaStartIndex; planeIndex < areaEndIndex; planeIndex++) {
					ProgressCallback<Float> mySubProgress = null;
					if (progress != null) {
						// Slice of plane k out of n is [k/n, (k+1)/n], e.g. start 0, end 4 and
						// planeIndex 2 report within 0.5 to 0.75.
						mySubProgress =
								ComposedProgress.interval(progress, (planeIndex - areaStartIndex) / (float) allPage, ((planeIndex - areaStartIndex) + 1) / (float) allPage);
						mySubProgress.notifyProgress(0F);
					}
					groupId = new GroupId[1];
					planeType = new PlaneType[1];
					PageProperties.computeWdyFromPageNumber(planeIndex, groupId, planeType);

					try {
						// Plane index 3 is skipped entirely; only the counter updates in the
						// finally block run for it.
						if (planeIndex != 3) {
							try {
								// Waehle Regeln fuer spezifische planes.
								if (planeIndex != 1) {
									int imageCount;
									int maxImageCount;
									// maxImageAreaCount of -1 counts image areas whose bounds lie
									// fully inside the plane, unlike the centre test used
									// elsewhere, and uses that count as both current and maximum.
									if (maxImageAreaCount == -1) {
										int imageAreaCountTmp = 0;
										RectF plane = this.ppm.getPlane(groupId[0], planeType[0]).getInset().asRectF();
										Group group = this.ppm.getGroup(groupId[0]);
										RectF areaBounds = new RectF();
										for (Area area : group.getSortedAreas()) {
											area.get(areaBounds);
											if (plane.contains(areaBounds) && area.hasAbstraction(AreaImage.class)) {
												imageAreaCountTmp++;
											}
										}
										imageCount = imageAreaCountTmp;
										maxImageCount = imageAreaCountTmp;
									} else {
										imageCount = imageAreaCount;
										maxImageCount = maxImageAreaCount;
									}

									// For plane index 1 this block is skipped, and the ruleset
									// from the previous iteration is used for the page and area
									// rules.
									ruleset = PageProperties.applyLayout(
											randomState,
											ds, this.ppm,
											groupId[0], planeType[0], this.resources,
											imageCount, maxImageCount, textAreaCount, layoutChooser, matrixOperations
									);
									// Remembers the ruleset of plane types with ordinal 0 and 1
									// for the page counter increment in the finally block; ordinal
									// 0 takes precedence there.
									switch (planeType[0].ordinal()) {
										case 1:
											pageRulesetFallback = ruleset;
											break;
										case 0:
											pageRuleset = ruleset;
											break;
										default:
											break;
									}
								}

								// Page level rules run before any area job is submitted, using the
								// counters reached so far.
								PageProperties.applyPageProperties(randomState, this.ppm, ruleset, csiMain, groupId[0], planeType[0]);
								AtomicReference<ApplicationException> combineEx = new AtomicReference<>();

								// wendet designstyle regeln an
								List<Forked.Job> subJobs = new ArrayList<>(16);
								final Ruleset jobRuleset = ruleset;
								final ProgressCallback<Float> subProgress = mySubProgress;
								for (Area area : this.ppm.getGroup(groupId[0]).getSortedAreas()) {
									if (AreaProperties.getAreaPlaneType(area) != planeType[0]) {
										continue;
									}
									if (ignoreAreaForStyleOperations(area)) {
										continue;
									}
									SubGroup subGroup = area.getParentSubGroup();
									if (!subGroup.getId().is(SubGroupCategory.EDITABLE)) {
										continue;
									}

									// Snapshot of the counters before this area; the job reads
									// only its copy while csiMain advances, which keeps results
									// deterministic with parallel jobs.
									CounterState innerCsi = new CounterState(csiMain);

									// each area is processed as a parallel job
									mAreaTaskJobsTotal.incrementAndGet();
									// The total job counter is raised before the job is queued, so
									// progress fractions never exceed 1.
									subJobs.add(() -> {
										applyDesignStyleAreaTask(randomStateArea, jobRuleset, innerCsi, area, combineEx,
												mAreaTaskJobsCurrent, subProgress, mAreaTaskJobsTotal);
									});

									// update the counters in the main thread after each submitted job
									csiMain.incrementByArea(ruleset, area);
								} // for each area

								// run the generated jobs and wait for them
								profiler.start(getClass(), "Subjobs");
								// 4 is the parallelism argument passed to Forked; area jobs of one
								// plane run together, and planes run one after another.
								Forked.forked(subJobs, 4);
								profiler.stop();

								// Only the first failure recorded by any job is rethrown, wrapped
								// in a BookEditorException by the catch below.
								if (combineEx.get() != null) {
									throw combineEx.get();
								}
							} catch (ApplicationException e) {
								throw new BookEditorException(e);
							}
						}
					} finally {
						// Runs even when rule application failed or the plane was skipped, so the
						// counters stay consistent for later planes.
						if (ruleset != null) {
							csiMain.incrementByPlane(ruleset, groupId[0], planeType[0]);
						}
						// The right bleed plane closes a double page, so the page counter advances
						// once per double page.
						if (planeType[0] == PlaneType.RightPageBleed) {
							if (pageRuleset != null) {
								csiMain.incrementByPage(pageRuleset, groupId[0]);
							} else if (pageRulesetFallback != null) {
								csiMain.incrementByPage(pageRulesetFallback, groupId[0]);
							}
						}
					}
				}
			}
		} finally {
			profiler.stop();
			Log.d(SVGUtil.class, profiler.toString());
		}
	}

	/**
	 * Body of one parallel area job: applies the area rules with the job's counter snapshot and
	 * always reports progress. On an ApplicationException it stores the first error and ends the
	 * job with an InterruptedException.
	 */
	private void applyDesignStyleAreaTask(AreaProperties.AreaPropertiesRuntimeData runtimeData,
																				Ruleset ruleset, CounterState innerCsi,
																				Area area, AtomicReference<ApplicationException> combineEx,
																				AtomicInteger isCurrent, ProgressCallback<Float> subProgress,
																				AtomicInteger isTotal) throws
			InterruptedException
	{
		try {
			AreaProperties.applyAreaProperties(
					runtimeData,
					this.ppm,
					this.dataSource, ruleset, innerCsi, area);

		} catch (ApplicationException e) {
			// compareAndSet keeps only the first error across all jobs of the plane.
			combineEx.compareAndSet(null, e);
			throw new InterruptedException();
		} finally {
			// The lock keeps increment and notification together, so progress is reported in
			// increasing order; counts run over all jobs created so far in this applyDesignStyle
			// call.
			synchronized (isCurrent) {
				int cur = isCurrent.incrementAndGet();
				if (subProgress != null) {
					subProgress.notifyProgress((cur * 1.0f / isTotal.get()));
				}
			}
		}
	}

	/**
	 * Creates an empty book with two images per plane and design rules over the whole book.
	 */
	private void initEmpty(int countSinglePages,
												 DesignStyleV2 designStyle,
												 ProgressCallback<Float> progress) throws InterruptedException,
			ApplicationException
	{
		initEmpty(countSinglePages, designStyle, progress, 2, 2, false);
	}

	/**
	 * Erzeugt die seiten, planes, und basis hintergruende etc.
	 * Noch keine echten Inhalte.
	 */
	private void initEmpty(int countSinglePages,
												 DesignStyleV2 designStyle,
												 ProgressCallback<Float> progress,
												 int imageAreaCount, int maxImageAreaCount, boolean newDesignedBook) throws
			InterruptedException, ApplicationException
	{
		// Builds an empty book: cover group with its planes, the minimum number of double pages,
		// barcode, non-editable outer page sides and spine, applies the design style, then adds
		// pages in article steps up to countSinglePages.
		Profiler profiler = ProfilerFactory.getThreadLocalProfiler();
		profiler.start(getClass(), "initEmpty");
		// Only empty documents are accepted, since groups are created with fixed ids below.
		if (this.ppm.getGroups().size() != 0) {
			throw new BookEditorException("only works on empty doc");
		}

		profiler.start(getClass(), "updatePlanes");
		int countCoverPages = getConstructionManual().getProduction().getPages().getMinSinglePages();
		// Minimum single pages plus the two non-editable outer sides give the double pages, e.g.
		// 26 single pages give 14 double pages, which getSinglePages turns back into 14 * 2 - 2 =
		// 26.
		int countDoublePages = ((countCoverPages + 2) / 2);
		updatePlanes(countCoverPages, this.ppm.addGroup(GroupId.Cover), true);
		profiler.stop();

		profiler.start(getClass(), "addGroups");
		Group g;
		for (int doublePages = 0; doublePages < countDoublePages; doublePages++) {
			g = this.ppm.addGroup(GroupId.getDoublePage(doublePages));
			for (SubGroupId subid : SubGroupId.values()) {
				this.ppm.addSubGroup(g.getId(), subid);
			}
			for (PlaneType type : getConstructionManual().getPPMManual().getPlaneTypesDoublePage()) {
				this.ppm.connectPlane(g.getId(), type);
			}
		}
		profiler.stop();

		profiler.start(getClass(), "misc");
		// These run after all groups exist: updateEmptyPages validates the page count and uses the
		// first and last double page.
		updateBarcode();
		updateEmptyPages();
		updateSpineLogoAndText(true);
		profiler.stop();

		profiler.start(getClass(), "design");
		// Existing styled books get rules on every plane up to the last double page's right bleed
		// plane; newly designed books only on plane indices 0 to 4, always with a text area count
		// of 9.
		if(!newDesignedBook) {
			if (this.ppm.getDesignStyle() != null) {
				applyDesignStyle(0, PageProperties.computeCewePageNumber(this.getLastDoublePage(), PlaneType.RightPageBleed),
						imageAreaCount, maxImageAreaCount, 9, progress, null, null);
			}
		}else {
			applyDesignStyle(0, 5, imageAreaCount, maxImageAreaCount, 9, progress, null, null);
		}
		profiler.stop();
		// Design rules may add areas on top of the spine, so logo and text are brought back to the
		// front.
		bringSpineLogoAndTextToFront();

		profiler.start(getClass(), "addPages");
		// Remaining pages are added in article steps, e.g. 40 requested, minimum 26 and step 2
		// give 7 calls of addPages, each adding one double page; a remainder below one step is
		// dropped.
		int cntPages = countSinglePages - getConstructionManual().getProduction().getPages().getMinSinglePages();
		try {
			int articleId = this.ppm.getArticleIdAsInt();
			Article article = getResources().getArticleProvider().getArticleById(articleId);
			int stepPageCount = article.getPageStep();
			addPages(cntPages / stepPageCount);
		} catch (Exception e) {
			throw new BookEditorException(e);
		}
		profiler.stop();
		profiler.stop();
	}

	/**
	 * Raises spine logo and text above everything else on the cover when present.
	 */
	private void bringSpineLogoAndTextToFront()
	{
		if (this.ppm.hasArea(UID.SPINE_LOGO)) {
			this.ppm.areaSendToFront(UID.SPINE_LOGO);
		}
		if (this.ppm.hasArea(UID.SPINE_TEXT)) {
			this.ppm.areaSendToFront(UID.SPINE_TEXT);
		}
	}

	/**
	 * Sets the cover planes for the given single page count, which sets the spine width,
	 * optionally adds every sub group to the cover, and stores the shared double page planes under
	 * a null group id.
	 */
	public void updatePlanes(int countCoverPages, Group coverGroup, boolean addUserSubGroups)
	{
		// updated die planes fuer cover
		for (PlaneType type : getConstructionManual().getPPMManual().getPlaneTypesCover()) {
			RectF bounds = getConstructionManual().getPPMManual().getBoundsCover(type, countCoverPages);
			this.ppm.putPlane(coverGroup.getId(), type, new Plane(bounds));
		}

		if (addUserSubGroups) {
			for (SubGroupId id : SubGroupId.values()) {
				this.ppm.addSubGroup(coverGroup.getId(), id);
			}
		}

		for (PlaneType type : getConstructionManual().getPPMManual().getPlaneTypesDoublePage()) {
			RectF bounds = getConstructionManual().getPPMManual().getBoundsDoublePage(type);
			// A null group id stores the plane for all double pages; connectPlane links each
			// double page group to it.
			this.ppm.putPlane(null, type, new Plane(bounds));
		}
	}

	/**
	 * Design style loading state shared with the loader thread: the loaded style, a completion
	 * flag whose monitor waiters block on, the last load error and the id last requested.
	 */
	private AtomicReference<DesignStyleV2> mDesignStyle = new AtomicReference<>();
	private AtomicBoolean mDesignStyleLoaded = new AtomicBoolean(false);
	private AtomicReference<Exception> mDesignStyleLoadError = new AtomicReference<>();
	private AtomicReference<String> mLastRequestedDesignStyle = new AtomicReference<>();


	/**
	 * Replaces any running loader with a new thread for the given id; a null id does nothing and
	 * keeps the current state. Callers then wait for the result in getDesignStyle.
	 */
	public void loadDesignStyle(String designStyleId) throws InterruptedException
	{
		if (designStyleId == null) {
			return;
		}
		// The old loader is interrupted and joined before state is reset, so it cannot publish a
		// stale style afterwards.
		synchronized (this) {
			if (mDesignStyleLoader != null) {
				mDesignStyleLoader.interrupt();
				mDesignStyleLoader.join();
				mDesignStyleLoader = null;
			}
			mLastRequestedDesignStyle.set(designStyleId);
			// State is reset under the flag's monitor so getDesignStyle never sees a loaded flag
			// paired with a cleared style.
			synchronized (mDesignStyleLoaded) {
				mDesignStyle.set(null);
				mDesignStyleLoaded.set(false);
				mDesignStyleLoadError.set(null);
				mDesignStyleLoader = new Thread(() -> loadDesignStyleTask(designStyleId));
				mDesignStyleLoader.start();
			}
		}

	}


	/**
	 * Runs on the loader thread: fetches the style from the DLC manager and publishes it with
	 * notifyAll; on a DLC manager error it records the error and wakes waiters so they can throw
	 * it.
	 */
	private void loadDesignStyleTask(String designStyleId)
	{
		try {
			DesignStyleV2 ds = resources.getDlcManager().getDesignStyle(
					designStyleId);
			// An interrupt during the fetch means a newer request replaced this one, so the result
			// is dropped and the flag stays unset for the new loader to fill.
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			synchronized (mDesignStyleLoaded) {
				mDesignStyle.set(ds);
				mDesignStyleLoaded.set(true);
				mDesignStyleLoaded.notifyAll();
			}
		} catch (DLCManager.DLCManagerException e) {
			// The error is set before notifyAll, so woken waiters see it in their loop.
			mDesignStyleLoadError.set(e);
			synchronized (mDesignStyleLoaded) {
				mDesignStyleLoaded.notifyAll();
			}
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Sets an already loaded style directly: updates the document's style id and marks loading
	 * complete, waking any waiter. A running loader is interrupted but not joined. ds must not be
	 * null.
	 */
	public void setDesignStyle(DesignStyleV2 ds)
	{
		if (mDesignStyleLoader != null) {
			mDesignStyleLoader.interrupt();
		}
		synchronized (mDesignStyleLoaded) {
			this.ppm.setDesignStyle(ds.getDesignElementId());
			mLastRequestedDesignStyle.set(ds.getDesignElementId());
			mDesignStyleLoadError.set(null);
			this.mDesignStyle.set(ds);
			mDesignStyleLoaded.set(true);
			mDesignStyleLoaded.notifyAll();
		}
	}

	/**
	 * Returns null when the document has no style id. Otherwise reloads when nothing has been
	 * loaded or requested yet, or when the document's id differs from the last request, and waits
	 * until the load completes or fails, throwing a BookEditorException on failure.
	 */
	public DesignStyleV2 getDesignStyle() throws BookEditorException, InterruptedException
	{
		synchronized (ppm) {
			if (this.ppm.getDesignStyle() == null) {
				return null;
			}
			synchronized (this) {
				// Catches documents whose style id was changed directly on the document rather
				// than through setDesignStyle.
				if ((mDesignStyleLoader == null && mDesignStyle.get() == null) || !this.ppm.getDesignStyle().equals(mLastRequestedDesignStyle.get())) {
					loadDesignStyle(this.ppm.getDesignStyle());
				}
				synchronized (mDesignStyleLoaded) {
					// The loop re-checks after each wake up; wait releases only the flag's
					// monitor, while ppm and this stay locked.
					while (mDesignStyleLoaded.get() == false) {
						if (mDesignStyleLoadError.get() != null) {
							throw new BookEditorException(mDesignStyleLoadError.get());
						}
						mDesignStyleLoaded.wait();
					}
				}
				return mDesignStyle.get();
			}
		}
	}

	/**
	 * Writes the spine text as a single line with automatic size and reapplies the text rules of
	 * the cover spine orientation when a design style is set; returns quietly when there is no
	 * spine text area.
	 */
	public void setTextOnSpine(String t, ITypeface tf, BlockElement.InlineElementLayouter.Mode mode) throws
			InterruptedException
	{
		if (!this.ppm.hasArea(UID.SPINE_TEXT)) {
			return;
		}
		DesignStyleV2 ds = getDesignStyle();
		Area area = this.ppm.getArea(UID.SPINE_TEXT);
		AreaHtml html = area.getAbstraction(AreaHtml.class);
		html.setAutomaticallyManagedTextSize(true);
		area.getMarkerHelper().getRestrictions().put(Markers.AreaRestrictionFlag.TEXT_SINGLE_LINE);
		IHtmlTextEditorPPM tedt = IHtmlTextEditorPPM.editHTML(html);
		tedt.setText(t);
		tedt.invalidate();
		// Without a design style the text keeps the editor's default formatting.
		if (this.ppm.getDesignStyle() != null) {
			try {
				AreaProperties.AreaPropertiesRuntimeData runtimeData = new AreaProperties.AreaPropertiesRuntimeData(getDSPool());
				AreaProperties.applyTextProperties(
						runtimeData,
						this.ppm,
						PageProperties
								.findMatchingOrientation(ds, this.ppm, resources, GroupId.Cover, PlaneType.CoverSpineBleed)
								.getEffectiveRuleset(),
						html
				);
			} catch (ApplicationException e) {
				throw new BookEditorException(e);
			}
		}
	}

	/**
	 * Returns the cover's HTML areas other than the spine text; if one of them is tagged "title",
	 * case-insensitively, only that one is returned.
	 */
	public List<AreaHtml> getTitleArea(List<Area> areas)
	{
		List<AreaHtml> areaHtmlList = de.brilaro.core.collections.Collections.map(de.brilaro.core.collections.Collections.filter(areas, area -> area.getType() == AreaType.Html && !area.getId().equals(UID.SPINE_TEXT)), area -> area.getAbstraction(AreaHtml.class));
		AreaHtml titleAreaHtml = de.brilaro.core.collections.Collections.first(areaHtmlList, areaHtml -> "title".equalsIgnoreCase(areaHtml.getCeweTag()));
		if (titleAreaHtml != null) {
			return Collections.singletonList(titleAreaHtml);
		}
		return areaHtmlList;
	}

	/**
	 * Writes the text into each title area of the cover, enables refinement where possible and
	 * reapplies the text rules of the cover's right bleed orientation.
	 */
	public void setTextOnCover(String text) throws InterruptedException
	{
		List<Area> areas = this.ppm.getGroup(GroupId.Cover).getSortedAreas();

		DesignStyleV2 ds = getDesignStyle();
		for (AreaHtml title : getTitleArea(areas)) {

			title.setAutomaticallyManagedTextSize(true);
			IHtmlTextEditorPPM tedt = IHtmlTextEditorPPM.editHTML(title);
			tedt.setText(text);
			// Refinement only applies when the document has a refinement type and the area has a
			// refinement abstraction.
			if (this.ppm.getRefinementType() != RefinementType.NONE) {
				if (canBeRefined(title.getArea())) {
					title.setRefinementEnabled(true);
					title.setMinAutoTextSize(REFINEMENT_MIN_TEXT_SIZE);
				}
			}
			tedt.invalidate();

			try {
				AreaProperties.AreaPropertiesRuntimeData runtimeData = new AreaProperties.AreaPropertiesRuntimeData(getDSPool());
				AreaProperties.applyTextProperties(
						runtimeData,
						this.ppm,
						PageProperties
								.findMatchingOrientation(ds, this.ppm, resources, GroupId.Cover, PlaneType.RightPageBleed)
								.getEffectiveRuleset(),
						title
				);
			} catch (ApplicationException e) {
				// Text rule failures are printed and ignored, so the text is still set.
				e.printStackTrace();
			}
		}

	}

	private boolean canBeRefined(Area area)
	{
		return area.hasAbstraction(AreaRefinement.class);
	}

	/**
	 * Builds a matrix reset that, for image areas, computes a crop matrix keeping detected faces
	 * in view for the area's current size.
	 */
	private UtilEditor.MatrixOperations matrixOperations()
	{
		return new UtilEditor.MatrixOperations(){
			@Override
			public void resetMatrix(Area a)
			{
				if (a.hasAbstraction(AreaImage.class)) {
					float[] output = new float[9];
					DTFaces.faceRectPreservingCropMatrix(
							SkiaGraphics.getInstance(),
							pool,
							DataSourceCache.getDTO(VFS.getCache(), pool, a.getAbstraction(
									AreaImage.class).getImage()).get(),
							new float[] {
									a.getWidth(),
									a.getHeight()
							}

					).getValues(output);
					a.getAbstraction(AreaImage.class).setImageMatrix(output);

				}
			}
		};
	}

	/**
	 * Profiled pass-through to the layout provider.
	 */
	private static List<String> getTemplateIdsByFilter(List<LayoutProvider.Filter> filter, LayoutProvider
			layoutProvider)
			throws EntityNotFoundException
	{
		Profiler p = ProfilerFactory.getThreadLocalProfiler();
		p.start(BookEditor.class, "getTemplateIdsByFilter");
		try {
			return layoutProvider.getTemplateIdsByFilter(filter);
		} finally {
			p.stop();
		}
	}

	public static Template randomlyPickTemplate(CWResources resources, String[] templateIds, LayoutProvider layoutProvider) throws EntityNotFoundException
	{
		return randomlyPickTemplate(templateIds, layoutProvider);
	}

	/**
	 * Picks a uniformly random template id; an empty array throws a BookEditorException.
	 */
	public static Template randomlyPickTemplate(String[] templateIds, LayoutProvider layoutProvider) throws EntityNotFoundException
	{
		if (templateIds.length == 0) {
			throw new BookEditorException("no candidates given");
		}
		// Math.random is below 1, so the index stays in range, e.g. length 3 and 0.7 give index 2.
		return getTemplateById(templateIds[(int) (Math.random() * templateIds.length)], layoutProvider);
	}

	private static Template getTemplateById(String templateId, LayoutProvider layoutProvider) throws EntityNotFoundException
	{
		Profiler p = ProfilerFactory.getThreadLocalProfiler();
		p.start(BookEditor.class, "getTemplateById");
		try {
			return layoutProvider.getTemplateById(templateId);
		} finally {
			p.stop();
		}
	}

	/**
	 * Checks the horizontal center of the area against the plane: a plane starting at 0 is checked against its
	 * right edge, any other plane against its left edge.
	 */
	public static boolean isAreaInMarkedPlane(Area area, RectF rect)
	{
		// Example: a plane from 0 to 1000 holds an area at left 900 with width 300, centre 1050,
		// only if 1050 < 1000, so not.
		if (rect.left == 0) {
			float centerX = area.getLeft() + area.getWidth() / 2;
			return centerX < rect.right;
		}
		float centerX = area.getLeft() + area.getWidth() / 2;
		return centerX > rect.left;
	}

	/**
	 * Rebuilds the non-editable left side of the first double page and right side of the last one:
	 * white cover image, notice image and two notice texts, then sets the spawn planes to the
	 * editable sides. Throws IllegalStateException via checkPages if the page count is not a valid
	 * quantity.
	 */
	void updateEmptyPages() throws BookEditorException
	{
		// Fails before anything is removed, leaving the document unchanged on an invalid count.
		checkPages();

		// All eight artwork areas are removed first, because the first and last double pages may
		// have changed since they were placed.
		if (this.ppm.hasArea(ARTWORK_IMAGE_WHITE_PAGE_FIRST)) {
			this.ppm.removeArea(ARTWORK_IMAGE_WHITE_PAGE_FIRST);
		}
		if (this.ppm.hasArea(ARTWORK_IMAGE_WHITE_PAGE_LAST)) {
			this.ppm.removeArea(ARTWORK_IMAGE_WHITE_PAGE_LAST);
		}
		if (this.ppm.hasArea(ARTWORK_IMAGE_EMPTY_PAGE_FIRST)) {
			this.ppm.removeArea(ARTWORK_IMAGE_EMPTY_PAGE_FIRST);
		}
		if (this.ppm.hasArea(ARTWORK_IMAGE_EMPTY_PAGE_LAST)) {
			this.ppm.removeArea(ARTWORK_IMAGE_EMPTY_PAGE_LAST);
		}
		if (this.ppm.hasArea(ARTWORK_EMPTY_PAGE_TEXT_TEMPLATE + 1 + "_first")) {
			this.ppm.removeArea(ARTWORK_EMPTY_PAGE_TEXT_TEMPLATE + 1 + "_first");
		}
		if (this.ppm.hasArea(ARTWORK_EMPTY_PAGE_TEXT_TEMPLATE + 2 + "_first")) {
			this.ppm.removeArea(ARTWORK_EMPTY_PAGE_TEXT_TEMPLATE + 2 + "_first");
		}
		if (this.ppm.hasArea(ARTWORK_EMPTY_PAGE_TEXT_TEMPLATE + 1 + "_last")) {
			this.ppm.removeArea(ARTWORK_EMPTY_PAGE_TEXT_TEMPLATE + 1 + "_last");
		}
		if (this.ppm.hasArea(ARTWORK_EMPTY_PAGE_TEXT_TEMPLATE + 2 + "_last")) {
			this.ppm.removeArea(ARTWORK_EMPTY_PAGE_TEXT_TEMPLATE + 2 + "_last");
		}

		try {
			// Marked as a keep-out zone so the editable content is kept away from the covered
			// side.
			addWhite(this.getFirstDoublePage(), ARTWORK_IMAGE_WHITE_PAGE_FIRST, this.ppm.getPlaneBounds(null, PlaneType.LeftPageCut)).getMarkerHelper().setKeepOutZone(true);

			addEmptyImageFirst(this.getFirstDoublePage(), ARTWORK_IMAGE_EMPTY_PAGE_FIRST, this.ppm.getPlaneBounds(null, PlaneType.LeftPageCut));
			// Must follow addEmptyImageFirst, because the text boxes are placed below the notice
			// image's area.
			addEmptyPageTextBoxes(this.getFirstDoublePage(), this.ppm.getPlaneBounds(null, PlaneType.LeftPageCut), ARTWORK_IMAGE_EMPTY_PAGE_FIRST, true);

			// Only the last page's right side is cleared of editable content; content there was
			// laid out before the page became the last one.
			this.ensureEmptyPage(this.getLastDoublePage(), this.ppm.getPlaneBounds(null, PlaneType.RightPageCut));
			addWhite(this.getLastDoublePage(), ARTWORK_IMAGE_WHITE_PAGE_LAST, this.ppm.getPlaneBounds(null, PlaneType.RightPageCut)).getMarkerHelper().setKeepOutZone(true);
			addEmptyImageLast(this.getLastDoublePage(), ARTWORK_IMAGE_EMPTY_PAGE_LAST, this.ppm.getPlaneBounds(null, PlaneType.RightPageCut));
			addEmptyPageTextBoxes(this.getLastDoublePage(), this.ppm.getPlaneBounds(null, PlaneType.RightPageCut), ARTWORK_IMAGE_EMPTY_PAGE_LAST, false);
			// Runs after the text boxes exist and after addEmptyPageTextBoxes updated the text
			// sizes it uses.
			setTextNonEditablePageDisclaimer(emptyPageTitle, emptyPageDesc);



			// Spawn planes mark the editable side of the outer double pages: right side on the
			// first, left side on the last.
			this.ppm.putPlane(getFirstDoublePage(), PlaneType.Spawn, new Plane(this.ppm.getPlaneBounds(null, PlaneType.RightPageCut)));
			this.ppm.putPlane(getLastDoublePage(), PlaneType.Spawn, new Plane(this.ppm.getPlaneBounds(null, PlaneType.LeftPageCut)));

		} catch (Exception e) {
			throw new BookEditorException(e);
		}
	}

	/**
	 * Removes areas of every editable sub group of the group whose horizontal centre lies inside
	 * the given plane bounds.
	 */
	private void ensureEmptyPage(GroupId groupId, RectF planeBounds)
	{
		Group group = this.ppm.getGroup(groupId);
		for (SubGroup subGroup : group.filterSubgroups(new Predicate<SubGroupId>() {
			@Override
			public boolean apply(SubGroupId id)
			{
				return id.is(SubGroupCategory.EDITABLE);
			}
		})) {
			Group subGroupGroup = this.ppm.getGroup(groupId);
			SubGroup sg = subGroupGroup.getSubGroup(subGroup.getId());
			List<Area> areas = sg.getSortedAreas();
			for (Area area : areas) {
				if (isAreaInPlane(area, planeBounds)) {
					this.ppm.removeArea(area.getId());
				}
			}
		}
	}

	/**
	 * Strict centre test on the x axis only, e.g. plane 0..1000 and an area at left 400 with width
	 * 200 give centre 500, inside.
	 */
	public static boolean isAreaInPlane(Area area, RectF plane)
	{
		float centerX = area.getLeft() + area.getWidth() / 2;
		return plane.left < centerX && centerX < plane.right;
	}

	/**
	 * Adds a solid artwork area showing the bundled white image stretched over rect and returns it
	 * so the caller can add markers.
	 */
	private Area addWhite(GroupId groupId, String uid, RectF rect)
	{

		try {
			Area area = this.ppm.addArea(groupId, SubGroupId.ARTWORK_FOREGROUND(), uid,
					AreaType.Image);
			area.set(rect);
			UtilWDYPPM.setArtwork(area);

			Id id = Id.create(resources.getResources().getId(), Path.create("raw", "white.png"));
			Dimension size = UtilBitmap.decodeInfo(SkiaGraphics.getInstance(), resources.getResources(), id).get()
					.getRotatedSize();
			float[] matrix = UtilWDYPPM.scaleMatrix_stretch(size.getWidth(), size
							.getHeight(), area.getWidth(),
					area.getHeight(), false);

			area.getAbstraction(AreaImage.class).setImageMatrix(matrix);
			area.getAbstraction(AreaImage.class).setImage(id);

			return area;
		} catch (Throwable e) {
			throw new BookEditorException(e);
		}
	}

	/**
	 * Adds the notice image to the last page's right side: height is one fifth of the cut height,
	 * width follows the image's aspect ratio, centred horizontally.
	 */
	private void addEmptyImageLast(GroupId groupId, String uid, RectF cutRect) throws IOException
	{
		try {
			Id id = Id.create(resources.getResources().getId(), Path.create("raw","page_not_editable.png"));
			Dimension size = UtilBitmap.decodeInfo(SkiaGraphics.getInstance(), resources.getResources(), id).get()
					.getRotatedSize();

			// Example: a 600 by 300 image on a 2000-high cut rect gives height 400, ratio 2 and
			// width 800.
			float ratio = (1.0f * size.getWidth()) / size.getHeight();
			float height = cutRect.height() / 5f;
			float width = ratio * height;

			Area area = this.ppm.addArea(groupId, SubGroupId.ARTWORK_FOREGROUND(), uid,
					AreaType.Image);
			area.setLeft(cutRect.left + cutRect.width() / 2f - width / 2f);
			// Placed half its own height below the top, e.g. 200 for height 400; the first page
			// variant centres it vertically instead.
			area.setTop(height / 2f);
			area.setWidth(width);
			area.setHeight(height);
			area.getMarkerHelper().setEditorHint(true);
			UtilWDYPPM.setArtwork(area);

			float[] matrix = UtilWDYPPM.scaleMatrix_stretch(size.getWidth(), size
							.getHeight(), area.getWidth(),
					area.getHeight(), false);

			area.getAbstraction(AreaImage.class).setImageMatrix(matrix);
			area.getAbstraction(AreaImage.class).setImage(id);
		} catch (Throwable e) {
			throw new IOException(e);
		}
	}

	/**
	 * Same sizing as addEmptyImageLast, but placed around the vertical middle of the cut rect.
	 */
	private void addEmptyImageFirst(GroupId groupId, String uid, RectF cutRect) throws IOException
	{
		try {

			Id id = Id.create(resources.getResources().getId(), Path.create("raw","page_not_editable.png"));
			Dimension size = UtilBitmap.decodeInfo(SkiaGraphics.getInstance(), resources.getResources(), id).get()
					.getRotatedSize();
			float ratio = (1.0f * size.getWidth()) / size.getHeight();
			float height = cutRect.height() / 5f;
			float width = ratio * height;

			Area area = this.ppm.addArea(groupId, SubGroupId.ARTWORK_FOREGROUND(), uid,
					AreaType.Image);
			area.setLeft(cutRect.left + cutRect.width() / 2f - width / 2f);
			// Example: cut height 2000 and image height 400 give top 1000 - 400 / 1.33, about 699.
			area.setTop((cutRect.height() / 2f) - height / 1.33f);
			area.setWidth(width);
			area.setHeight(height);
			area.getMarkerHelper().setEditorHint(true);
			UtilWDYPPM.setArtwork(area);

			float[] matrix = UtilWDYPPM.scaleMatrix_stretch(size.getWidth(), size
							.getHeight(), area.getWidth(),
					area.getHeight(), false);

			area.getAbstraction(AreaImage.class).setImageMatrix(matrix);
			area.getAbstraction(AreaImage.class).setImage(id);
		} catch (Throwable e) {
			throw new IOException(e);
		}
	}

	/**
	 * Adds the notice title and description text boxes below the reference image, each as wide as
	 * the cut rect, and sets the text sizes from the box height.
	 */
	private void addEmptyPageTextBoxes(GroupId groupId, RectF cutRect, String referenceAreaUid, boolean first)
	{

		String positionSuffix = "first";
		if (!first) {
			positionSuffix = "last";
		}

		Area areaTitle = this.ppm.addArea(groupId,
				SubGroupId.ARTWORK_FOREGROUND(), ARTWORK_EMPTY_PAGE_TEXT_TEMPLATE + 1 + "_" + positionSuffix,
				AreaType.Html);
		UtilWDYPPM.setArtwork(areaTitle);

		Area areaDesc = this.ppm.addArea(groupId,
				SubGroupId.ARTWORK_FOREGROUND(), ARTWORK_EMPTY_PAGE_TEXT_TEMPLATE + 2 + "_" + positionSuffix,
				AreaType.Html);
		UtilWDYPPM.setArtwork(areaDesc);

		Area area = this.ppm.getArea(referenceAreaUid);


		// Boxes start one third of a box height below the reference area, the description directly
		// under the title.
		float top = area.getTop() + area.getHeight();
		float estimatedHeight = getEmptyPageTextHeight(cutRect);
		top += estimatedHeight / 3;

		areaTitle.setLeft(cutRect.left);
		areaTitle.setWidth(cutRect.width());
		areaTitle.setTop(top);
		areaTitle.setHeight(estimatedHeight);
		areaTitle.getMarkerHelper().setEditorHint(true);
		// Sizes derive from the box height, e.g. cut width 1500 gives height 100, big size 22 and
		// small size 16.
		emptyPageTextSizeBig = (int) (estimatedHeight / 4.5);

		areaDesc.setLeft(cutRect.left);
		areaDesc.setWidth(cutRect.width());
		areaDesc.setTop(top + estimatedHeight);
		areaDesc.setHeight(estimatedHeight);
		areaDesc.getMarkerHelper().setEditorHint(true);
		emptyPageTextSizeSmall = (int) (estimatedHeight / 6f);
	}

	/**
	 * Box height is one fifteenth of the cut width.
	 */
	private float getEmptyPageTextHeight(RectF cutRect)
	{
		return cutRect.width() / 15f;
	}

	/**
	 * All groups except the cover.
	 */
	public int getDoublePages()
	{
		return this.ppm.getGroupsInternal().size() - 1;
	}

	/**
	 * Each double page has two sides, minus the two non-editable outer sides, e.g. 14 double pages
	 * give 26 single pages; only the "simple" production type is handled, others throw
	 * InternalError.
	 */
	public int getSinglePages()
	{
		String prodType = getConstructionManual().getProduction().getType();
		if (prodType.equals("simple")) {
			return getDoublePages() * 2 - 2;
		}
		throw new InternalError("fix me");
	}

	public GroupId getFirstDoublePage()
	{
		return GroupId.DoublePage0;
	}

	/**
	 * Returns the group with the highest logical page number; with only the cover present that is
	 * the cover.
	 */
	public GroupId getLastDoublePage()
	{
		synchronized (ppm) {
			GroupId lastId = null;
			int cnt = this.ppm.getGroupsInternal().size();
			for (int i = 0; i < cnt; i++) {
				Group group = this.ppm.getGroupsInternal().get(i);
				// The first group always sets lastId; later ones replace it only with a strictly
				// higher page number.
				if (lastId == null || lastId.getLogicalPageNumber() < group.getId().getLogicalPageNumber()) {
					lastId = group.getId();
				}
			}
			return lastId;
		}
	}

	/**
	 * Only the first double page has a non-editable left side.
	 */
	public boolean isLeftPageEmpty(GroupId id)
	{
		return id == getFirstDoublePage();
	}

	public boolean isRightPageEmpty(GroupId id)
	{
		return id == getLastDoublePage();
	}

	/**
	 * Adding is allowed when the count after one production step is a valid quantity and does not
	 * exceed the article's maximum; without an article the maximum is unlimited.
	 */
	public boolean canAddPages()
	{
		int maxPages = Integer.MAX_VALUE;
		int pages = getSinglePages();

		try {
			LoggerFactory.getLogger(getClass()).info("Could not find maxPages for Article: " + prodParam
					.getArticleId());
			Article article = this.getResources().getArticleProvider().getArticleById(prodParam.getArticleId());

			maxPages = article.getMaxPages();
		} catch (EntityNotFoundException e) {
			LoggerFactory.getLogger(getClass()).info("Could not find maxPages for Article: " + prodParam
					.getArticleId());
		}


		// Example: 26 pages, step 2 and maximum 100 check 28 for validity and 28 <= 100.
		return this.prodParam.getPPMManual().isValidQuantity(
				pages + this.prodParam.getProduction().getPages().getStepsSinglePages()) && (
				pages + this.prodParam.getProduction().getPages().getStepsSinglePages()) <= maxPages;
	}

	/**
	 * Lower of the article's maximum and the production maximum; a missing article leaves only the
	 * production limit.
	 */
	public static int getMaxSinglePages(CWResources resources, ConstructionManualPhotobook cmp)
	{
		int productionMaxPages = Integer.MAX_VALUE;
		try {
			Article article = resources.getArticleProvider().getArticleById(cmp.getArticleId());
			productionMaxPages = article.getMaxPages();
		} catch (EntityNotFoundException e) {
			LoggerFactory.getLogger(BookEditor.class).info("Could not find maxPages for Article: " + cmp
					.getArticleId());
		}
		return Math.min(productionMaxPages, cmp.getProduction().getPages().getMaxSinglePages());
	}

	/**
	 * Checks only that one production step fewer is still a valid quantity.
	 */
	public boolean canRemovePages()
	{
		int pages = getSinglePages();
		return this.prodParam.getPPMManual().isValidQuantity(
				pages - this.prodParam.getProduction().getPages().getStepsSinglePages());
	}

	/**
	 * Each step adds one article page step, so the count grows by countSteps times that step.
	 */
	public void addPages(int countSteps) throws BookEditorException, InterruptedException
	{
		for (int i = 0; i < countSteps; i++) {
			addPages();
		}
	}

	public List<GroupId> addPages() throws BookEditorException, InterruptedException
	{
		return addPages(false);
	}

	/**
	 * Page step of the document's article; any failure, including a missing article, becomes a
	 * BookEditorException.
	 */
	public int getPageStep()
	{
		int stepPageCount;
		try {
			int articleId = this.ppm.getArticleIdAsInt();
			Article article = getResources().getArticleProvider().getArticleById(articleId);
			stepPageCount = article.getPageStep();
		} catch (Exception e) {
			throw new BookEditorException(e);
		}
		return stepPageCount;
	}

	/**
	 * Adds one article page step at the end of the book: new double page groups with all sub
	 * groups and shared planes, then rebuilds the outer page artwork, adjusts the cover for the
	 * new spine and applies design rules from the old last page to the new one. Returns the new
	 * group ids.
	 */
	public List<GroupId> addPages(boolean localChange) throws BookEditorException, InterruptedException
	{
		if (!canAddPages()) {
			throw new BookEditorException("cannot add any pages anymore, maximum reached");
		}

		GroupId lastPageId = getLastDoublePage();
		int oldPages = getSinglePages();

		int stepPageCount = getPageStep();
		// Each double page holds two single pages, e.g. step 4 adds 2 groups.
		int newPages = (stepPageCount / 2);
		lastPageId.getLogicalPageNumber();

		// The spawn plane belongs to the current last page, which stops being last;
		// updateEmptyPages puts a new one on the new last page.
		Plane spawnPlane = this.ppm.getPlane(lastPageId, PlaneType.Spawn);
		if (spawnPlane != null) {
			this.ppm.removePlane(spawnPlane);
		}

		List<GroupId> addedGroups = new ArrayList<GroupId>();
		// New ids start at the old last page's logical number, which names the page after it.
		for (int localNewPages = lastPageId.getLogicalPageNumber(); localNewPages < lastPageId
				.getLogicalPageNumber() + newPages; localNewPages++) {
			GroupId nextGroupId = GroupId.getDoublePage(localNewPages);
			Group group = this.ppm.addGroup(nextGroupId);
			addedGroups.add(nextGroupId);

			for (SubGroupId subid : SubGroupId.values()) {
				this.ppm.addSubGroup(group.getId(), subid);
			}
			for (PlaneType type : getConstructionManual().getPPMManual().getPlaneTypesDoublePage()) {
				this.ppm.connectPlane(nextGroupId, type);
			}
		}
		// Moves the non-editable right side artwork to the new last page and clears editable
		// content there.
		updateEmptyPages();
		updateCoverAreas(oldPages, getSinglePages(), localChange);
		// Layout per plane uses 0 images out of at most 5 and 9 text areas.
		applyDesignStyle(PageProperties.computeCewePageNumber(lastPageId, PlaneType.RightPageBleed),
				PageProperties.computeCewePageNumber(getLastDoublePage(), PlaneType.RightPageBleed), 0, 5, 9);
		return addedGroups;
	}

	/**
	 * Switches the document to another article: replaces the construction manual, rescales areas,
	 * fixes the page count, updates orientation and reloads the design style. Lookup failures and
	 * interrupts become BookEditorException.
	 */
	public void changeArticleId(int newArticleId, boolean useUserInput)
	{
		try {
			LoggerFactory.getLogger(getClass()).info("trying to change Poster Size");
			ConstructionManualPhotobook newConstructionManual = resources.getConstructionManualsProvider()
					.getConstructionManualPhotobook(newArticleId);
			ConstructionManualPhotobook oldConstructionManual = resources.getConstructionManualsProvider()
					.getConstructionManualPhotobook(ppm.getArticleIdAsInt());

			// Set before applyNewParams, because fixPageCount reads the article id from the
			// document.
			ppm.setArticleId(newArticleId + "");
			applyNewParams(newConstructionManual, oldConstructionManual, useUserInput);
			List<ArticleCategory> categories = resources.getArticleProvider().getArticleCategories(newArticleId);
			setOrientation(categories);
			loadDesignStyle(this.ppm.getDesignStyle());
		} catch (EntityNotFoundException e) {
			throw new BookEditorException(e);
		} catch (InterruptedException e) {
			throw new BookEditorException(e);
		}
	}

	/**
	 * Moves the document to the new manual's geometry: fixes the page count, recomputes the cover
	 * planes, scales the cover by the ratio of cover base width and cut height and each double
	 * page by the ratio of page cut sizes, then rebuilds barcode, outer pages and spine.
	 */
	private void applyNewParams(
			ConstructionManualPhotobook newConstructionManual,
			ConstructionManualPhotobook oldConstructionManual, boolean useUserInput)
	{

		// Replaced first, because everything below reads the construction manual through this
		// field.
		this.prodParam = newConstructionManual;

		try {
			// An interrupt while fixing the page count is logged and the conversion continues.
			fixPageCount();
		} catch (InterruptedException e) {
			LoggerFactory.getLogger(getClass()).error("Could not fix page count",e);
		}

		int countPages = getSinglePages();
		updatePlanes(countPages, this.ppm.getGroup(GroupId.Cover), false);

		float oldWidth = oldConstructionManual.getProduction().getCover().getBaseWidth();
		float oldHeight = oldConstructionManual.getProduction().getCover().getCutHeight();

		// Example: old cover width 2000 and new 3000 give factorX 1.5.
		scaleAndFixAreas(useUserInput,
				newConstructionManual.getProduction().getCover().getBaseWidth() / oldWidth,
				newConstructionManual.getProduction().getCover().getCutHeight() / oldHeight,
				GroupId.Cover);

		for (Group group : this.ppm.getGroups()) {

			if (group.getId() == GroupId.Cover) {
				continue;
			}

			float oldWidthCover = oldConstructionManual.getProduction().getPages().getCutWidth();
			float oldHeightCover = oldConstructionManual.getProduction().getPages().getCutHeight();

			// Page ratios are the same for every double page; they are recomputed inside the loop.
			scaleAndFixAreas(useUserInput,
					newConstructionManual.getProduction().getPages().getCutWidth() / oldWidthCover,
					newConstructionManual.getProduction().getPages().getCutHeight() / oldHeightCover,
					group.getId());
		}

		updateBarcode();
		updateEmptyPages();
		updateSpineLogoAndText(false);

	}

	/**
	 * With useUserInput every area of the group is scaled about the origin and image matrices are
	 * post-scaled, e.g. top 100 at factor 1.5 becomes 150. Otherwise areas stay as they are and
	 * only production backgrounds are set again to fit the new planes.
	 */
	private void scaleAndFixAreas(boolean useUserInput, float factorX, float factorY, GroupId groupId)
	{
		for (Area area : this.ppm.getGroup(groupId).getSortedAreas()) {
			// A fresh rectangle per area holds the old bounds, so all four new values come from
			// the unscaled originals.
			if (useUserInput) {
				RectF reusable = new RectF();
				area.get(reusable);

				float newTop = reusable.top * factorY;
				area.setTop(newTop);

				float newHeight = reusable.height() * factorY;
				area.setHeight(newHeight);

				float newLeft = reusable.left * factorX;
				area.setLeft(newLeft);

				float newWidth = reusable.width() * factorX;
				area.setWidth(newWidth);

				if (area.hasAbstraction(AreaImage.class)) {
					AreaImage areaImage = area.getAbstraction(AreaImage.class);
					float[] imageMatrix = new float[9];
					areaImage.getImageMatrix(imageMatrix);

					IMatrix matrix = SkiaGraphics.getInstance().createMatrix();
					matrix.setValues(imageMatrix);
					// Post-scaling applies the area's scale after the existing image transform, so
					// the image keeps its crop relative to the area.
					matrix.postScale(factorX, factorY);

					matrix.getValues(imageMatrix);
					areaImage.setImageMatrix(imageMatrix);
				}

			} else if (area.hasAbstraction(AreaProductionBackground.class)) {
				// production backgrounds are not scaled but set again
				if (groupId == GroupId.Cover) {
					// Production backgrounds without an image are left alone.
					Id id = area.getAbstraction(AreaProductionBackground.class).getBackground();
					if (id != null) {
						setProductionBackgroundCover(id);
					}
				} else {

					// Looking up left and right backgrounds also resets their bounds to the
					// current planes and creates missing ones.
					AreaProductionBackground areaLeft = getLeftBackgroundArea(groupId);
					Id idLeft = areaLeft.getBackground();
					if (idLeft != null) {
						setProductionBackgroundLeft(groupId, idLeft);
					}

					AreaProductionBackground areaRight = getRightBackgroundArea(groupId);
					Id idRight = areaRight.getBackground();
					if (idRight != null) {
						setProductionBackgroundRight(groupId, idRight);
					}
				}
			}
		}
	}

	/**
	 * Adds double pages until the number of pages above the article minimum is a multiple of the
	 * page step, then updates outer pages, cover and design rules for the new pages. Returns the
	 * added group ids, empty when the count was already valid. Spawn planes are removed from all
	 * groups first.
	 */
	public List<GroupId> fixPageCount() throws BookEditorException, InterruptedException
	{

		Log.d(getClass(),"Fixing page count");

		List<GroupId> addedGroups = new ArrayList<>();

		Article article;
		try {
			int articleId = this.ppm.getArticleIdAsInt();
			article = getResources().getArticleProvider().getArticleById(articleId);
		} catch (EntityNotFoundException e1) {
			throw new BookEditorException(e1);
		}
		// delete spawn planes
		for (Group group : this.ppm.getGroups()) {
			// updateEmptyPages sets them again on the outer pages in both branches.
			if (group.hasPlane(PlaneType.Spawn)) {
				this.ppm.removePlane(group.getPlane(PlaneType.Spawn));
			}
		}

		int minPageCount = article.getMinPages(); // minimum number of pages of the article
		int maxPageCount = article.getMaxPages();
		int stepPageCount = getPageStep(); // step size in which pages are added
		int currentSinglePageCount = getSinglePages(); // current number of single pages
		int pagesToMin = currentSinglePageCount - minPageCount; // pages above the minimum

		// Example: minimum 24, step 2 and 26 pages give 2 above minimum, a multiple of 2, so
		// nothing is added.
		if (pagesToMin % stepPageCount == 0) { // no fix needed
			updateEmptyPages();
			Log.d(getClass(),"Page count is okay - no fix needed");
			return addedGroups;
		} else {
			// Rounds up to the next step multiple and keeps the difference, e.g. 2 above minimum
			// with step 4 gives (2 + 4) / 4 * 4 - 2 = 2 pages to add.
			int localNewPages = (pagesToMin + stepPageCount) / stepPageCount * stepPageCount - pagesToMin;
			Log.d(getClass(),"Adding pages: "+localNewPages);

			if ((currentSinglePageCount + localNewPages) > maxPageCount) {
				throw new BookEditorException("Max pagecount exceeded whiling fixing up!");
			}

			// Converted to double pages, e.g. 2 single pages give one new group; integer division
			// drops an odd single page.
			localNewPages = localNewPages / 2; // double pages

			GroupId lastPageId = getLastDoublePage();
			for (int newPages = lastPageId.getLogicalPageNumber(); newPages < lastPageId.getLogicalPageNumber() + localNewPages; newPages++) {
				GroupId nextGroupId = GroupId.getDoublePage(newPages);
				Group group = this.ppm.addGroup(nextGroupId);
				addedGroups.add(nextGroupId);

				for (SubGroupId subid : SubGroupId.values()) {
					this.ppm.addSubGroup(group.getId(), subid);
				}
				for (PlaneType type : getConstructionManual().getPPMManual().getPlaneTypesDoublePage()) {
					this.ppm.connectPlane(nextGroupId, type);
				}
			}
			updateEmptyPages();
			updateCoverAreas(currentSinglePageCount, getSinglePages(), true);

			try {
				// Style resources are downloaded before rule application; 4 is passed to the
				// download utility.
				UtilDownload.downloadStyleDependencies(getResources().getDlcManager(), getDesignStyle(),4);
			} catch (DLCManager.DLCManagerException e) {
				throw new BookEditorException(e);
			}
			// Layout per plane uses 1 image out of at most 4 and 9 text areas.
			applyDesignStyle(
					PageProperties.computeCewePageNumber(lastPageId, PlaneType.RightPageBleed),
					PageProperties
							.computeCewePageNumber(getLastDoublePage(), PlaneType.RightPageBleed),
					1, 4, 9);
			return addedGroups;
		}

	}

	/**
	 * Removes one production step of double pages from the end, then rebuilds the outer page
	 * artwork and cover; design rules are not reapplied. Throws RuntimeException at the minimum.
	 */
	public List<GroupId> removePages() throws BookEditorException
	{
		if (!canRemovePages()) {
			throw new RuntimeException("cannot remove any pages anymore, minimum reached");
		}

		GroupId lastPageId = getLastDoublePage();
		int oldPages = getSinglePages();
		// Example: step 4 removes 2 double pages.
		int newPages = (this.prodParam.getProduction().getPages().getStepsSinglePages()) / 2;

		List<GroupId> removedGroups = new ArrayList<GroupId>();
		// Walks down from the last page; getDoublePage(i - 1) is the id of logical page i, the
		// same offset addPages uses.
		for (int i = lastPageId.getLogicalPageNumber(); i > lastPageId.getLogicalPageNumber() - newPages; i--) {
			GroupId groupId = GroupId.getDoublePage(i - 1);
			this.ppm.removeGroup(groupId);

			removedGroups.add(groupId);
		}
		updateEmptyPages();
		updateCoverAreas(oldPages, getSinglePages(), false);
		return removedGroups;
	}

	/**
	 * Locks ppm, then this, matching the lock order of getDesignStyle.
	 */
	public void movePage(GroupId swapIn, GroupId swapTo)
	{
		synchronized (ppm) {
			synchronized (this) {
				movePage(this.ppm, swapIn, swapTo);
			}
		}
	}

	/**
	 * Moves page swapIn to the position of swapTo and shifts the pages in between by one place
	 * toward swapIn's old position. swapIn is parked under a temporary id first so the shifted
	 * pages can reuse its slot. The cover cannot move.
	 */
	public static void movePage(ProjectDocumentBook ppm, GroupId swapIn, GroupId swapTo)
	{
		synchronized (ppm) {
			if (swapIn == swapTo) {
				return;
			}
			if (swapIn == GroupId.Cover || swapTo == GroupId.Cover) {
				throw new BookEditorException("Cover can't be moved!");
			}

			// Indices are taken from the sorted list before any id changes, so the loops walk the
			// original order.
			List<GroupId> groupIDs = getGroupIDs(ppm);

			GroupId tmp = GroupId.TemporaryDoublePage;
			ppm.changeGroupId(swapIn, tmp);

			int i;
			GroupId tmpPage;

			// Moving forward: pages after swapIn up to swapTo each move one place back, in
			// ascending order so each lands in the slot just freed, e.g. moving page 2 to page 4
			// shifts 3 to 2 and 4 to 3.
			if (swapTo.getLogicalPageNumber() > swapIn.getLogicalPageNumber()) {
				i = groupIDs.indexOf(swapIn);
				while (++i <= groupIDs.indexOf(swapTo)) {
					tmpPage = groupIDs.get(i);
					ppm.changeGroupId(tmpPage, GroupId.getDoublePage(tmpPage.getLogicalPageNumber() - 2));
				}
			} else
			if (swapTo.getLogicalPageNumber() < swapIn.getLogicalPageNumber()) {
				// Moving backward: pages from just before swapIn down to swapTo each move one
				// place forward, in descending order for the same reason.
				i = groupIDs.indexOf(swapIn) - 1;
				while (i >= groupIDs.indexOf(swapTo)) {
					tmpPage = groupIDs.get(i);
					ppm.changeGroupId(tmpPage, GroupId.getDoublePage(tmpPage.getLogicalPageNumber()));
					i--;
				}
			}
			// Finally swapIn takes the slot freed by swapTo.
			ppm.changeGroupId(tmp, swapTo);
		}
	}

	/**
	 * Deletes a page by moving it to the end, removing the last group and appending a new empty
	 * page, so the total page count stays the same.
	 */
	public void removePage(GroupId pageToDelete) throws InterruptedException
	{
		synchronized (ppm) {
			synchronized (this) {
				if (pageToDelete == GroupId.Cover) {
					throw new BookEditorException("Cover can't be deleted!");
				}

				int oldPages = getSinglePages();

				try {
					// A missing spawn plane raises a ValidationException, which is ignored.
					Plane spawnPlane = ppm.getPlane(getLastDoublePage(), PlaneType.Spawn);
					this.ppm.removePlane(spawnPlane);
				} catch (ProjectDocument.ValidationException e) {
					// ignore this
				}

				if (pageToDelete != getLastDoublePage()) {
					movePage(pageToDelete, getLastDoublePage());
				}
				this.ppm.removeGroup(getLastDoublePage());
				// The new last page's logical number names the page after it, so the added page
				// replaces the removed one.
				addOneEmptyPage(getLastDoublePage().getLogicalPageNumber(), oldPages);
			}
		}
	}

	/**
	 * Appends one empty double page under the given number, then refreshes outer pages and cover
	 * and applies design rules from the previous last page on, with 1 image out of at most 5 and 9
	 * text areas. getSinglePages is the single page count before the change.
	 */
	public void addOneEmptyPage(int logicalPageNumber, int getSinglePages) throws InterruptedException
	{
		GroupId nextGroupId = GroupId.getDoublePage(logicalPageNumber);
		GroupId lastPageId = getLastDoublePage();

		Group group = this.ppm.addGroup(nextGroupId);

		for (SubGroupId subid : SubGroupId.values()) {
			this.ppm.addSubGroup(group.getId(), subid);
		}
		for (PlaneType type : getConstructionManual().getPPMManual().getPlaneTypesDoublePage()) {
			this.ppm.connectPlane(nextGroupId, type);
		}

		updateEmptyPages();
		updateCoverAreas(getSinglePages, getSinglePages(), false);
		applyDesignStyle(PageProperties.computeCewePageNumber(lastPageId, PlaneType.RightPageBleed),
				PageProperties.computeCewePageNumber(getLastDoublePage(), PlaneType.RightPageBleed), 1, 5, 9);

	}

	public List<GroupId> getGroupIDs()
	{
		return getGroupIDs(ppm);
	}

	/**
	 * Group ids in logical page order, cover included.
	 */
	public static List<GroupId> getGroupIDs(ProjectDocumentBook ppm)
	{
		List<GroupId> groupIDs = new ArrayList<GroupId>();
		for (Group group : getGroups(ppm, true)) {
			groupIDs.add(group.getId());
		}
		return groupIDs;
	}

	/**
	 * Forces the cover to be recomputed for the current page count even when the spine width has
	 * not changed.
	 */
	public void updateCoverAreas()
	{
		updateCoverAreas(getSinglePages(), getSinglePages(), true, true);
	}

	private void updateCoverAreas(int countingPagesOld, int countingPagesNew, boolean localChange)
	{
		updateCoverAreas(countingPagesOld, countingPagesNew, localChange, false);
	}

	/**
	 * Adapts the cover to a change in single page count: updates cover planes, shifts front cover
	 * user areas by the change in spine width, and repositions spine logo, spine text and cover
	 * production background. Returns early when the width is unchanged unless forced.
	 */
	private void updateCoverAreas(int countingPagesOld, int countingPagesNew, boolean localChange,
																boolean forceRecalculation)
	{
		Area coverProductionBackground = this.ppm.hasArea(UID_PRODUCTION_BACKGROUND_COVER) ? this.ppm
				.getArea(BookEditor.UID_PRODUCTION_BACKGROUND_COVER) : null;

		Area spineLogo = this.ppm.hasArea(UID.SPINE_LOGO) ? this.ppm.getArea(UID.SPINE_LOGO) : null;
		Area spineText = this.ppm.hasArea(UID.SPINE_TEXT) ? this.ppm.getArea(UID.SPINE_TEXT) : null;

		LoggerFactory.getLogger(getClass()).info("pages changed, from {} to {}", countingPagesOld, countingPagesNew);

		float before, after;
		// Local changes tolerate missing spine declarations by falling back to other widths; other
		// changes let the lookup exceptions propagate.
		if (localChange) {
			float pictureSpineOldSize;
			try {
				pictureSpineOldSize = this.prodParam.getPPMManual().getSpineCoverDeclaration(countingPagesOld).getWidth();
			} catch (Exception e) {
				LoggerFactory.getLogger(getClass()).warn("failed to getSpineCoverDeclaration {} for singlePagesOld {}", e.getMessage(), countingPagesOld);
				// Fallback to the width of the cover's first page from the production definition.
				pictureSpineOldSize = this.prodParam.getProduction().getCover().getPages().get(0).getWidth();
			}
			before = pictureSpineOldSize;
			try {
				float pictureSpineNewSize = this.prodParam.getPPMManual().getSpineCoverDeclaration(countingPagesNew).getWidth();
				after = pictureSpineNewSize;
			} catch (Exception e) {
				LoggerFactory.getLogger(getClass()).warn("failed to getSpineCoverDeclaration {} for singlePagesNew {}", e.getMessage(), countingPagesNew);
				// Without a new width the difference is 0, so nothing moves unless recalculation
				// is forced.
				after = before;
			}
		} else {
			// Values are logged divided by 10 as millimetres, so document units here are tenths of
			// a millimetre.
			before = this.prodParam.getPPMManual().getSpineCoverDeclaration(countingPagesOld).getWidth();
			after = this.prodParam.getPPMManual().getSpineCoverDeclaration(countingPagesNew).getWidth();
		}

		LoggerFactory.getLogger(getClass())
				.info("spine changed, from {} mm => {} mm", before / 10f, after / 10f);

		float addition = after - before;
		// Example: spine 120 widening to 140 gives addition 20, moving the front cover content 20
		// to the right.
		if (addition == 0 && !forceRecalculation) {
			LoggerFactory.getLogger(getClass()).info("difference is 0, nothing to do");
			return;
		}


		// Plane insets are updated in place, so groups that reference these planes see the new
		// bounds.
		for (PlaneType type : getConstructionManual().getPPMManual().getPlaneTypesCover()) {
			RectF bounds = getConstructionManual().getPPMManual()
					.getBoundsCover(type, countingPagesNew);
			this.ppm.getPlane(GroupId.Cover, type).getInset().set(bounds);
		}


		RectPointsF r = new RectPointsF();
		RectPointsF backPageCut = new RectPointsF(this.ppm.getPlaneBounds(GroupId.Cover, PlaneType.RightPageCut));


		// Only the USER sub group is shifted; artwork and backgrounds keep their positions or are
		// rebuilt elsewhere.
		for (Area area : this.ppm.getGroup(GroupId.Cover).getSubGroup(SubGroupId.USER())) {
			if (area == coverProductionBackground) {
				continue;
			}

			UtilWDYPPM.calculateProjection(area, r);
			// move areas on the front cover by the change of the spine width
			if (r.intersects(backPageCut)) {
				// Spine logo and text straddle the spine and are repositioned separately below.
				if (spineLogo == area) {
					continue;
				} else if (spineText == area) {
					continue;
				}
				LoggerFactory.getLogger(getClass())
						.info("found area which intersects front cover, move {} by {}", area.getId(), addition);
				// The front cover is the right cut plane of the cover group, which moves by the
				// full spine width change.
				area.move(addition, 0);
			}
		}

		float heightToMove = 0;

		if (spineLogo != null) {
			// fix spine logo position

			float top = 0;
			// A rotated logo's visual top is its top minus half the difference of width and
			// height, e.g. width 300, height 100 and top 500 give 400.
			if (spineLogo.getRotation() == 0) {
				top = spineLogo.getTop();
			} else {
				top = spineLogo.getTop() - (spineLogo.getWidth() - spineLogo.getHeight()) / 2;
			}

			try {
				// heightToMove is how far placeSpineLogo moved the logo down the spine; the spine
				// text is shortened and moved up by that amount.
				heightToMove = SpineLogo.placeSpineLogo(this.dataSource, this.ppm).getTop() - top;
			} catch (Throwable t) {
				throw new RuntimeException(t);
			}
		}

		if (spineText != null) {
			// fix spine text position, fit to new spine text area
			RectF r1 = new RectF();
			spineText.get(r1);

			// The text area is rotated, so width runs along the spine and height across it: the
			// height grows with the spine and the area moves right by half the change to stay
			// centred.
			spineText.setWidth(spineText.getWidth() - heightToMove);
			spineText.setHeight(spineText.getHeight() + addition);
			spineText.move(addition / 2f, -heightToMove);
			spineText.getMarkerHelper().setFixedAutoRotation(true);

			AreaHtml areaHtml = spineText.getAbstraction(AreaHtml.class);
			IHtmlTextEditorPPM textEditor = IHtmlTextEditorPPM.editHTML(areaHtml);

			// Text size comes from the spine declaration's recommended content width in points for
			// the new count.
			float textSize = this.prodParam.getPPMManual().getSpineCoverDeclaration(countingPagesNew).getRecommendedContentWidthPT();
			textEditor.setTextSize(textSize, Unit.POINT);
			textEditor.invalidate();
			LoggerFactory.getLogger(getClass())
					.info("changing spine text width by {}. New textsize is {}", addition, textSize);
		}

		// Recreated so its bounds match the updated single page bleed plane.
		if (coverProductionBackground != null) {
			setProductionBackgroundCover(coverProductionBackground.getAbstraction(AreaProductionBackground.class)
					.getBackground());
		}


	}

	/**
	 * Replaces the cover production background with a new area showing id, centred and sized to
	 * the cover's single page bleed plane, and returns the new area id. A null id throws
	 * IllegalArgumentException.
	 */
	public List<String> setProductionBackgroundCover(Id id)
	{
		if (id == null) {
			throw new IllegalArgumentException();
		}

		if (this.ppm.hasArea(UID_PRODUCTION_BACKGROUND_COVER)) {
			this.ppm.removeArea(UID_PRODUCTION_BACKGROUND_COVER);
		}

		Area area = this.ppm.addArea(GroupId.Cover, SubGroupId.BACKGROUND(),
				UID_PRODUCTION_BACKGROUND_COVER, AreaType.ProductionBackground);

		AreaProductionBackground aprod = area.getAbstraction(AreaProductionBackground.class);

		aprod.setBackground(id);
		// CENTER2 is the cover alignment, separate from the CENTER used on double pages.
		aprod.setAlignment(BackgroundAlignment.CENTER2);
		aprod.getArea().set(this.ppm.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageBleed));

		ArrayList<String> l = new ArrayList<>(1);
		l.add(area.getId());
		return l;
	}

	/**
	 * Sets the left background of a double page. When both sides show the same background they are
	 * aligned LEFT and RIGHT, otherwise both CENTER. Returns the ids of both background areas,
	 * left first; the right area is created if missing.
	 */
	public List<String> setProductionBackgroundLeft(GroupId groupId, Id id)
	{
		if (!GroupId.isDoublePage(groupId)) {
			throw new IllegalArgumentException();
		}

		if (id == null) {
			throw new IllegalArgumentException();
		}

		AreaProductionBackground area = getLeftBackgroundArea(groupId);
		area.setBackground(id);
		// Compared after the new id is set, so the check sees the updated left background.
		if (doublePageBackgroundsEqual(groupId)) {
			area.setAlignment(BackgroundAlignment.LEFT);
			getRightBackgroundArea(groupId).setAlignment(BackgroundAlignment.RIGHT);
		} else {
			area.setAlignment(BackgroundAlignment.CENTER);
			getRightBackgroundArea(groupId).setAlignment(BackgroundAlignment.CENTER);
		}

		ArrayList<String> l = new ArrayList<>(2);
		l.add(getLeftBackgroundArea(groupId).getArea().getId());
		l.add(getRightBackgroundArea(groupId).getArea().getId());
		return l;
	}

	/**
	 * Mirror of setProductionBackgroundLeft for the right side, with the same alignment rules and
	 * return order.
	 */
	public List<String> setProductionBackgroundRight(GroupId groupId, Id id)
	{
		if (!GroupId.isDoublePage(groupId)) {
			throw new IllegalArgumentException();
		}

		if (id == null) {
			throw new IllegalArgumentException();
		}

		AreaProductionBackground area = getRightBackgroundArea(groupId);

		area.setBackground(id);
		if (doublePageBackgroundsEqual(groupId)) {
			area.setAlignment(BackgroundAlignment.RIGHT);
			getLeftBackgroundArea(groupId).setAlignment(BackgroundAlignment.LEFT);
		} else {
			area.setAlignment(BackgroundAlignment.CENTER);
			getLeftBackgroundArea(groupId).setAlignment(BackgroundAlignment.CENTER);
		}
		ArrayList<String> l = new ArrayList<>(2);
		l.add(getLeftBackgroundArea(groupId).getArea().getId());
		l.add(getRightBackgroundArea(groupId).getArea().getId());
		return l;
	}

	/**
	 * Background rectangle for one side: bleed on the outer edges and the cut edge at the gutter,
	 * so the two sides meet without overlapping. Other plane types return the full bleed
	 * rectangle.
	 */
	public static RectF getBackgroundRect(ProjectDocument ppm, GroupId groupId, PlaneType bleedPlane,
																				PlaneType cutPlane)
	{
		RectF bleedRect = ppm.getPlaneBounds(groupId, bleedPlane);
		RectF cutRect = ppm.getPlaneBounds(groupId, cutPlane);

		// Example: left bleed -30..1030 and left cut 0..1000 give -30..1000 horizontally.
		if (bleedPlane == PlaneType.LeftPageBleed) {
			return new RectF(bleedRect.left, bleedRect.top, cutRect.right, bleedRect.bottom);
		} else if (bleedPlane == PlaneType.RightPageBleed) {
			return new RectF(cutRect.left, bleedRect.top, bleedRect.right, bleedRect.bottom);
		} else {
			return new RectF(bleedRect.left, bleedRect.top, bleedRect.right, bleedRect.bottom);
		}

	}

	public AreaProductionBackground getLeftBackgroundArea(GroupId groupId)
	{
		return getLeftBackgroundArea(groupId, true);
	}

	/**
	 * Finds the first area whose id has the left background prefix and resets its bounds to the
	 * current planes; if none exists and create is set, adds one with a fresh id in the BACKGROUND
	 * sub group, otherwise returns null.
	 */
	public AreaProductionBackground getLeftBackgroundArea(GroupId groupId, boolean create)
	{
		for (Area area : this.ppm.getGroup(groupId).getSortedAreas()) {
			if (area.getId().startsWith("page_production_background_left_")) {
				// Bounds are reset on every lookup, so callers always get the rectangle for the
				// current geometry.
				area.set(getBackgroundRect(this.ppm, groupId, PlaneType.LeftPageBleed, PlaneType.LeftPageCut));
				return area.getAbstraction(AreaProductionBackground.class);
			}
		}
		if (!create) {
			return null;
		}
		String areaId;
		// nextUUID makes the id unique while keeping the prefix the lookup searches for.
		areaId = "page_production_background_left_" + this.ppm.nextUUID();
		Area area = this.ppm.addArea(groupId, SubGroupId.BACKGROUND(),
				areaId, AreaType.ProductionBackground);
		area.set(getBackgroundRect(this.ppm, groupId, PlaneType.LeftPageBleed, PlaneType.LeftPageCut));

		return area.getAbstraction(AreaProductionBackground.class);
	}

	/**
	 * Returns the file name of the left background's path, or null when no image is set; creates
	 * the background area if it is missing.
	 */
	public String getLeftBackgroundAreaId(GroupId groupId)
	{
		AreaProductionBackground area = getLeftBackgroundArea(groupId);
		if (area.getBackground() != null) {
			return area.getBackground().toPath().getName();
		} else {
			return null;
		}
	}

	private AreaProductionBackground getRightBackgroundArea(GroupId groupId)
	{
		return getRightBackgroundArea(groupId, true);
	}

	/**
	 * Mirror of getLeftBackgroundArea for the right side prefix and planes.
	 */
	public AreaProductionBackground getRightBackgroundArea(GroupId groupId, boolean create)
	{
		for (Area area : this.ppm.getGroup(groupId).getSortedAreas()) {
			if (area.getId().startsWith("page_production_background_right_")) {
				area.set(getBackgroundRect(this.ppm, groupId, PlaneType.RightPageBleed, PlaneType.RightPageCut));
				return area.getAbstraction(AreaProductionBackground.class);
			}
		}
		if (!create) {
			return null;
		}
		String areaId = "page_production_background_right_" + this.ppm.nextUUID();
		Area area = this.ppm.addArea(groupId, SubGroupId.BACKGROUND(),
				areaId, AreaType.ProductionBackground);

		area.set(getBackgroundRect(this.ppm, groupId, PlaneType.RightPageBleed, PlaneType.RightPageCut));
		return area.getAbstraction(AreaProductionBackground.class);
	}

	public String getRightBackgroundAreaId(GroupId groupId)
	{
		AreaProductionBackground area = getRightBackgroundArea(groupId);
		if (area.getBackground() != null) {
			return area.getBackground().toPath().getName();
		} else {
			return null;
		}
	}

	/**
	 * Delegates the equality test to PageProperties for the given double page.
	 */
	private boolean doublePageBackgroundsEqual(GroupId groupId)
	{
		return PageProperties.doublePageBackgroundsEqual(this.ppm, groupId);
	}

	/**
	 * Throws IllegalStateException when the manual rejects the current single page count.
	 */
	private void checkPages()
	{
		int countPages = getSinglePages();
		if (!this.prodParam.getPPMManual().isValidQuantity(countPages)) {
			throw new IllegalStateException("the current singlePage quantity is invalid " + countPages);
		}
	}

	/**
	 * Lets a holder replace the edited document; editor state such as the loaded design style
	 * stays as it is.
	 */
	@Override
	public void setModel(ProjectDocumentBook ppm)
	{
		setDocument(ppm);
	}

	/**
	 * Right edge of a group: the cover base width for the cover, the page cut width otherwise.
	 */
	public float getRight(GroupId groupId)
	{
		return groupId == GroupId.Cover ? this.prodParam.getProduction().getCover()
				.getBaseWidth() : this.prodParam.getProduction().getPages().getCutWidth();
	}

	/**
	 * Bottom edge: the cover cut height for the cover, the page cut height otherwise.
	 */
	public float getBottom(GroupId groupId)
	{
		return groupId == GroupId.Cover ? this.prodParam.getProduction().getCover()
				.getCutHeight() : this.prodParam.getProduction().getPages().getCutHeight();
	}

	/**
	 * Only the spine logo is excluded from style operations; it is positioned by SpineLogo
	 * instead.
	 */
	public static boolean ignoreAreaForStyleOperations(Area area)
	{
		if (UID.SPINE_LOGO.equals(area.getId())) {
			return true;
		}
		return false;
	}

	/**
	 * An area counts as empty when its content abstraction reports empty, unless a decoration mask
	 * or overlay is set; areas without image, SVG or HTML content are never empty.
	 */
	public static boolean isEmptyArea(Area area)
	{
		if (area.hasAbstraction(AreaDecoration.class)) {
			AreaDecoration dec = area.getAbstraction(AreaDecoration.class);
			if (dec.getMask() != null) {
				return false;
			}
			if (dec.getOverlay() != null) {
				return false;
			}
		}

		if (area.hasAbstraction(AreaImage.class)) {
			return area.getAbstraction(AreaImage.class).isEmpty();
		} else if (area.hasAbstraction(AreaSVG.class)) {
			return area.getAbstraction(AreaSVG.class).isEmpty();
		} else if (area.hasAbstraction(AreaHtml.class)) {
			return area.getAbstraction(AreaHtml.class).isEmpty();
		}

		return false;
	}

	/**
	 * Applies the design rules to one area using its group's orientation for the area's plane
	 * type. A null counter state is rebuilt by counting up to this area, and a null runtime data
	 * is created from a fresh pool.
	 */
	public void setAreaProperties(Area area, CounterState csiPrev, AreaProperties.AreaPropertiesRuntimeData runtimeData) throws
			InterruptedException, ApplicationException
	{

		GroupId groupId = area.getParentGroup().getId();

		// Counting to the area itself gives the counters as they stand before it, like the
		// snapshots in applyDesignStyle.
		if (csiPrev == null) {
			csiPrev = new CounterState();
			csiPrev.countTo(getDesignStyle(), PageProperties.getOrientationEnum(resources, getDocument()), this.ppm, null, null, area);
		}

		if (runtimeData == null) {
			runtimeData = new AreaProperties.AreaPropertiesRuntimeData(getDSPool());
		}

		Orientation orientation = PageProperties.findMatchingOrientation(
				getDesignStyle(),
				this.ppm,
				resources,
				groupId,
				AreaProperties.getAreaPlaneType(area));

		AreaProperties.applyAreaProperties(runtimeData, this.ppm, this.dataSource, orientation.getEffectiveRuleset(), csiPrev, area);

	}

	/**
	 * Reapplies design rules to empty areas of one group in parallel, with counter snapshots per
	 * area like applyDesignStyle. The first job failure is rethrown as BookEditorException after
	 * all jobs finish.
	 */
	public void applyPropertiesToEmptyAreas(GroupId groupId) throws InterruptedException, ApplicationException
	{
		CounterState state = new CounterState();
		// Counting starts before the group's left bleed plane, so counters cover every page before
		// this group.
		state.countTo(getDesignStyle(), PageProperties.getOrientationEnum(resources, getDocument()), this.ppm, groupId, PlaneType.LeftPageBleed, null);
		AreaProperties.AreaPropertiesRuntimeData runtimeData = new AreaProperties.AreaPropertiesRuntimeData(getDSPool());

		List<Forked.Job> subJobs = new ArrayList<>(12);
		AtomicReference<ApplicationException> combinedException = new AtomicReference<>();
		for (Area area : this.ppm.getGroup(groupId).getSortedAreas()) {
			if (ignoreAreaForStyleOperations(area)) {
				continue;
			}
			Orientation orientation = PageProperties.findMatchingOrientation(
					getDesignStyle(),
					this.ppm,
					resources,
					groupId,
					AreaProperties.getAreaPlaneType(area));

			try {
				Ruleset ruleset = orientation.getEffectiveRuleset();

				// Non-empty areas are skipped, but the finally block still advances the counters
				// for them.
				if (!isEmptyArea(area)) {
					continue;
				}

				CounterState innerCopy = new CounterState(state);
				subJobs.add(() -> {
					emptyAreaTaskEntry(runtimeData, ruleset, innerCopy, area, combinedException);
				});


			} finally {
				// Runs for every area not ignored, keeping snapshots of later areas in the same
				// sequence a full pass would produce.
				state.incrementByArea(orientation.getEffectiveRuleset(), area);
			}

		}

		// Jobs run with 4 as the parallelism argument; unlike applyDesignStyleAreaTask these jobs
		// record errors and return normally, so the others keep running.
		Forked.forked(subJobs, 4);

		if (combinedException.get() != null) {
			throw new BookEditorException(combinedException.get());
		}
	}

	/**
	 * Records only the first ApplicationException across all jobs.
	 */
	private void emptyAreaTaskEntry(AreaProperties.AreaPropertiesRuntimeData runtimeData,
																	Ruleset rs, CounterState innerCopy, Area area,
																	AtomicReference<ApplicationException> combineEx) throws InterruptedException
	{
		try {
			AreaProperties.applyAreaProperties(runtimeData, this.ppm, this.dataSource, rs, innerCopy, area);
		} catch (ApplicationException e) {
			combineEx.compareAndSet(null, e);
		}
	}

	/**
	 * Returns a new pool merged from the editor's pool with the shared VFS cache attached; each
	 * call builds a separate instance.
	 */
	public DataSourcePool getDSPool()
	{
		DataSourcePool localPool = DataSourcePool.merge(pool);
		localPool.setCache(VFS.getCache());
		return localPool;
	}

	/**
	 * Unchecked exception used throughout the editor, usually wrapping lookup, load or rule
	 * application failures.
	 */
	public static class BookEditorException extends RuntimeException
	{

		private static final long serialVersionUID = 844194744045804838L;

		public BookEditorException()
		{
		}

		public BookEditorException(String message, Throwable cause)
		{
			super(message, cause);
		}

		public BookEditorException(String exception)
		{
			super(exception);
		}

		public BookEditorException(Throwable t)
		{
			super(t);
		}
	}

}
