/*
 * Creates and edits calendar project documents. The factories look up the article's construction
 * manual and build an empty document with a cover group, month groups, standard planes and every
 * subgroup. After that, updateCalendar stores repaired settings and forks one job per group. Each
 * job renders that group's calendar SVG template for its year and month into the calendar data
 * source, or reuses it if already written there. The job then applies the matching design document
 * and stylesheet to the group's areas. create runs these steps in order and finishes by giving
 * every group the collection's default stylesheet.
 */
package de.brilaro.cewe.calendar;

import de.torviria.xsvg.xml.DOMFactory;
import de.brilaro.cewe.ModelEditor;
import de.brilaro.cewe.custom_copyrights.CustomCopyright;
import de.brilaro.cewe.mps.calendar.SVGBuilder;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.DesignDefinition;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.calendar.ConstructionManualCalendar;
import de.brilaro.cewe.svg_designs.CalendarDesign;
import de.brilaro.cewe.svg_designs.CalendarDesignFactory;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.svg_designs.FileResolver;
import de.brilaro.cewe.svg_designs.collection.DesignCollection;
import de.brilaro.cewe.svg_designs.collection.Stylesheet;
import de.brilaro.cewe.svg_designs.elements.DesignDocument;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.AreaSVGCalendarium;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.lang.InterruptedRuntimeException;
import de.brilaro.core.text.UtilText;
import de.brilaro.xml.serializer.reflection.XMLHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import std.Err;
import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandleLocal;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * Editor over one calendar document and the construction manual of its article; iterating it
 * yields the groups sorted by logical page number, cover included.
 */
public class CalendarEditor implements Iterable<Group>, ModelEditor<ProjectDocumentCalendar> {
	public static final String FOLDER_SVG_UPDATED = ".svg_updated";
	private static final Map<String, String> mCssCache = new HashMap<String, String>();
	private CWResources resources;
	protected ProjectDocumentCalendar ppm;
	protected ConstructionManualCalendar prodParam;
	private SVGBuilder mSvgBuilder = new SVGBuilder();

	/**
	 * Only stores the references; edit, create and createWithoutDesign resolve the construction
	 * manual before calling it.
	 */
	protected CalendarEditor(CWResources resources, ProjectDocumentCalendar ppm,
			ConstructionManualCalendar prodParam) throws EntityNotFoundException {
		this.resources = resources;
		this.ppm = ppm;
		this.prodParam = prodParam;
	}

	/**
	 * Wraps an existing document: the construction manual is looked up by the document's numeric
	 * article id, and a missing entry surfaces as CalendarEditorException.
	 */
	public static CalendarEditor edit(CWResources resources, ProjectDocumentCalendar ppm) throws CalendarEditorException {
		try {
			int articleId = ppm.getArticleIdAsInt();
			ConstructionManualCalendar prodParam = resources.getConstructionManualsProvider().getConstructionManualCalendar(
					articleId);
			return new CalendarEditor(resources, ppm, prodParam);
		} catch (EntityNotFoundException e) {
			throw new CalendarEditorException(e);
		}
	}

	/**
	 * Erstellt ein CalendarEditor und das dazugehörige ProjectDocumentCalendar ohne dabei ein Design auszuwählen.
	 * Um die Projektdatei fertig zu erzeugen muss dann ein Design auf DesignCollection gesetzt werden, welches
	 * abschließend dann auch auf das ProjectDocumentCalendar gesetzt wird.
	 */
	public static CalendarEditor createWithoutDesign(CWResources resources, int articleId, CalendariumSettings settings)
			throws CalendarEditorException {
		// Works on the result of CalendariumSettings.copy, and that object is what initEmpty
		// stores in the new document.
		CalendariumSettings calendariumSettings = CalendariumSettings.copy(settings);
		List<ArticleCategory> productGroups;
		try {
			productGroups = resources.getArticleProvider().getArticleCategories(articleId);
		} catch (EntityNotFoundException e) {
			throw new CalendarEditorException(e);
		}

		// A non-calendar article fails with an unwrapped IllegalArgumentException, while failed
		// lookups are wrapped in CalendarEditorException.
		if (!productGroups.contains(ArticleCategory.Calendar)) {
			throw new IllegalArgumentException("can only create calendars");
		}

		ConstructionManualCalendar prodParam;
		try {
			prodParam = resources.getConstructionManualsProvider().getConstructionManualCalendar(articleId);
		} catch (EntityNotFoundException e) {
			throw new CalendarEditorException(e);
		}
		// The new document gets the article id as a string, model version 1 and the specification
		// version of the construction manual.
		ProjectDocumentCalendar ppm = ProjectDocumentCalendar.createEmpty();
		ppm.setArticleId(articleId + "");
		ppm.setVersionModel(1);
		ppm.setVersionSpecification(prodParam.getVersion());
		try {
			// Any failure in initEmpty, such as a plane type absent from the construction manual,
			// is wrapped in CalendarEditorException.
			CalendarEditor cal = new CalendarEditor(resources, ppm, prodParam);
			cal.initEmpty(calendariumSettings);
			return cal;
		} catch (Exception e) {
			throw new CalendarEditorException(e);
		}
	}

	/**
	 * Creates a new ProjectDocumentCalendar with an assigned design.
	 */
	public static CalendarEditor create(CWResources resources, int articleId, String calendarDir, CalendariumSettings settings,
			DSHandleLocal srcHandle) throws CalendarEditorException, InterruptedException {
		try {
			CalendariumSettings calendariumSettings = CalendariumSettings.copy(settings);
			CalendarEditor ed = createWithoutDesign(resources, articleId, calendariumSettings);

			// The design element id from the settings must parse as an int; a
			// NumberFormatException lands in the catch below and is wrapped.
			Result<DesignCollection, DSErr> result = DesignCollectionUtils.loadOrBuildDesignCollection(
					resources, Integer.parseInt(calendariumSettings.getDesignElementId()));

			if (result.hasErr()) {
				throw new CalendarEditorException("failed to get DesignCollection", result.getErr().asException());
			}
			DesignCollection designCollection = result.get();

			// Only checks that the collection has an underlying design; the value itself is
			// discarded.
			designCollection.getUnderlyingDesign().getOrThrow(
					() -> new CalendarEditorException("loaded DesignCollection is malformed, no design found"));
			ed.getDocument().setAllDesigns(designCollection);

			Stylesheet ss = designCollection.getDefaultStylesheet().getOrThrow(
					() -> new IllegalStateException("Design without default style"));
			// Runs after setAllDesigns, since every job reads its group's design entry from the
			// document by logical page number.
			updateCalendar(resources, srcHandle, ed.getDocument(), calendariumSettings);
			// Runs after the templates are applied, so every group ends with the default
			// stylesheet, whatever stylesheet the per-group step reapplied.
			ed.updateStyleSheetForAllGroups(ss.getFileName());

			return ed;
		} catch (Exception e) {
			// Interrupt.rethrow is given the exception before the generic wrapping, so an
			// interruption is handled apart from other failures.
			Interrupt.rethrow(e);
			throw new CalendarEditorException(e);
		}
	}

	/**
	 * Blocks on the design download for the settings' design element id, then builds the
	 * CalendarDesign. Interruption becomes InterruptedRuntimeException, and download or load
	 * failures become RuntimeException.
	 */
	private static Design loadDesign(CWResources cwResources, CalendariumSettings settings) {
		DesignDefinition designDefinition;
		try {
			designDefinition = cwResources.getDlcManager().getDesign(settings.getDesignElementId()).await().getOrThrow(
					err -> new RuntimeException("failed to download design", err.asException()));
		} catch (InterruptedException e) {
			throw new InterruptedRuntimeException(e);
		}
		try {
			return CalendarDesignFactory.createCalendarDesign(cwResources.getResources(),
					settings.getDesignElementId(), designDefinition.getDesignId());
		} catch (Err.ErrException | Design.LoadException e) {
			throw new RuntimeException("failed to load design", e);
		}
	}

	public static void updateCalendar(CWResources resources, DSHandleLocal srcHandle, ProjectDocumentCalendar calendar,
			CalendariumSettings settings) throws InterruptedException {
		// Uses four workers.
		updateCalendar(resources, srcHandle, calendar, settings, 4);
	}

	/**
	 * Applies the settings to the calendar and the SVG templates to all of its groups, using the given number of
	 * workers.
	 *
	 * @throws InterruptedException if the operation was interrupted
	 */
	public static void updateCalendar(CWResources resources, DSHandleLocal projectsHandle, ProjectDocumentCalendar calendar,
			CalendariumSettings settings, int numWorkers) throws InterruptedException {
		try {
			// Repairs a copy of the settings and stores it in the calendar; the jobs read it back
			// through getSettingsInternal when they instantiate templates.
			settings = repairSettings(CalendariumSettings.copy(settings));
			calendar.setSettings(settings);

			final List<Forked.Job> jobsToForkAndJoin = new ArrayList<>(13);
			for (final Group gi : calendar.getGroups()) {
				// Each job handles one group but shares the calendar document with the other jobs,
				// which run concurrently on up to numWorkers workers.
				jobsToForkAndJoin.add(() -> {
					ProjectDocumentCalendar.DesignEntry designEntry = calendar.getDesign(gi.getId().getLogicalPageNumber());
					applySvgTemplateToGroup(resources, designEntry, projectsHandle, calendar, gi.getId());
				});
			}

			Forked.forked(jobsToForkAndJoin, numWorkers);
		} catch (Exception e) {
			Interrupt.rethrow(e);
			throw new CalendarEditorException(e);
		}
	}

	/**
	 * Instance shortcut using this editor's resources and document.
	 */
	public void applySvgTemplateToGroup(DSHandleLocal calendarHandle, GroupId gi, ProjectDocumentCalendar.DesignEntry designEntry)
			throws InterruptedException {
		applySvgTemplateToGroup(getCWResources(), designEntry, calendarHandle, ppm, gi);
	}


	public static void applySvgTemplateToGroup(CWResources resources, ProjectDocumentCalendar.DesignEntry designEntry,
			DSHandleLocal calendarHandle, ProjectDocumentCalendar calendar, GroupId groupId) throws InterruptedException {
		// Captured before the design is applied and reapplied at the end; when the group has no
		// stylesheet yet, the collection's default stylesheet is used instead.
		String stylesheetFileName = getStylesheet(calendar, groupId);
		try {
			// 1. instantiate SVG template
			Path svgTemplatePath = instantiateSVGTemplateForGroup(resources.getResources(), calendarHandle,
					calendar.getSettingsInternal(), groupId, designEntry);

			// 2. apply SVG template to Area of Group (Calendarium specific)
			CalendarDesign design = CalendarDesignFactory.createCalendarDesign(resources.getResources(),
					designEntry.designElementId, designEntry.getDesignId());
			// Picks the first design document whose file name equals the entry's design filename;
			// if none matches, the IllegalArgumentException is wrapped in RuntimeException below.
			DesignDocument design2apply = null;
			for (DesignDocument designDoc : design.getDesignDocs()) {
				if (designEntry.getDesignFilename().equals(designDoc.getFilePath().getName())) {
					design2apply = designDoc;
					break;
				}
			}
			if (design2apply == null) {
				throw new IllegalArgumentException("Design not found: " + designEntry.filePath);
			}
			// A design whose only document is the freshly instantiated template, resolving files
			// from the calendar handle first and then the resources.
			CalendarDesign useDesign = new CalendarDesign(
					new FileResolver.ProjectAndResourcesFileResolver(calendarHandle, resources.getResources(),
							Collections.singletonList(svgTemplatePath)),
					designEntry.getDesignBasePath(), designEntry.getDesignId(), Arrays.asList(svgTemplatePath));
			useDesign.applyToPPM(calendar, new GroupId[] { groupId }, calendarHandle);
			// Records the entry under the group's page number, so later updateCalendar calls apply
			// the same design again.
			calendar.setDesign(groupId.getLogicalPageNumber(), designEntry);

			// The supplier hands over the design built above, so the collection can be built
			// without loading it again.
			DesignCollection designCollection = DesignCollectionUtils.loadOrBuildDesignCollection(
					resources, Integer.parseInt(designEntry.designElementId), () -> design)
					.getOrThrow(err -> new RuntimeException("failed to load design collection", err.asException()));

			updateStyleSheet(resources, calendar, groupId, stylesheetFileName == null ? designCollection.getDefaultStylesheet()
					.get().getFileName() : stylesheetFileName);
		} catch (Throwable e) {
			Interrupt.rethrow(e);
			// Every failure, checked ones included, reaches the caller as an unchecked
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the last path segment of a stylesheet id, or null when no area of the group has one.
	 * Calendarium areas are searched first, then any SVG area, each in sorted area order.
	 */
	public static String getStylesheet(ProjectDocumentCalendar calendar, GroupId groupId) {
		String fileName = null;
		// prefer the stylesheet of the calendarium area
		for (Area area : calendar.getGroup(groupId).getSortedAreas()) {
			if (area.hasAbstraction(AreaSVGCalendarium.class)) {
				Id styleSheetId = area.getAbstraction(AreaSVG.class).getStyleSheet();
				if (styleSheetId != null) {
					fileName = styleSheetId.getLastSegment();
					break;
				}
			}
		}
		// fall back to the stylesheet of any SVG area (not "calendarium" specific)
		if (fileName == null) {
			for (Area area : calendar.getGroup(groupId).getSortedAreas()) {
				if (area.hasAbstraction(AreaSVG.class)) {
					Id styleSheetId = area.getAbstraction(AreaSVG.class).getStyleSheet();
					if (styleSheetId != null) {
						fileName = styleSheetId.getLastSegment();
						break;
					}
				}
			}
		}
		return fileName;
	}

	public ConstructionManualCalendar getProdParam() {
		return prodParam;
	}

	/**
	 * Mutates and returns the same object. A start year below 1970 is replaced by the current year
	 * in the default locale, and that year is also raised to at least 1970.
	 */
	private static CalendariumSettings repairSettings(CalendariumSettings settings) {
		int startYear = settings.getStartYear();
		if (startYear < 1970) {
			Calendar instance = Calendar.getInstance(Locale.getDefault());
			int year = instance.get(Calendar.YEAR);
			if (year < 1970) {
				year = 1970;
			}
			settings.setStartYear(year);

		}
		return settings;
	}

	/**
	 * The cover has no month (null). Otherwise the month id is the start id plus the page offset,
	 * modulo 12. Example: start id 10 on page 3 gives (10 + 3 - 1) % 12 = 0.
	 */
	public static CalendariumSettings.Month getMonthForGroup(CalendariumSettings settings, GroupId gi) {
		if (gi == GroupId.Cover) {
			return null;
		}
		return CalendariumSettings.Month.getById((settings.getStartMonth().getId() + gi.getLogicalPageNumber() - 1) % 12);
	}

	/**
	 * The cover uses the start year. Example: start id 10 on page 3 gives 12 months, and 12 / 12 =
	 * 1 adds one year.
	 */
	public static int getYearForGroup(CalendariumSettings settings, GroupId gi) {
		if (gi == GroupId.Cover) {
			return settings.getStartYear();
		}
		int monthsSinceStart = settings.getStartMonth().getId() + (gi.getLogicalPageNumber() - 1);
		return settings.getStartYear() + monthsSinceStart / 12;
	}

	/**
	 * Instantiate SVG template.
	 */
	private static Path instantiateSVGTemplateForGroup(DSHandleLocal srcHandle, DSHandleLocal calendarHandle,
			CalendariumSettings calendariumSettings, GroupId groupId, ProjectDocumentCalendar.DesignEntry designDocument)
			throws InterruptedException {
		// month is null for the cover; instantiateSVGTemplate then names the template after the
		// cover type and builds it with the start month id.
		int year = getYearForGroup(calendariumSettings, groupId);
		CalendariumSettings.Month month = getMonthForGroup(calendariumSettings, groupId);
		return instantiateSVGTemplate(srcHandle, calendarHandle, calendariumSettings, year, month, designDocument);
	}

	public static Path instantiateSVGTemplate(DSHandleLocal srcHandle, DSHandleLocal calendarHandle,
			CalendariumSettings calendariumSettings, int year, CalendariumSettings.Month month,
			ProjectDocumentCalendar.DesignEntry designDocument) throws InterruptedException {
		return instantiateSVGTemplate(srcHandle, calendarHandle, calendariumSettings, year, month, designDocument, null);
	}

	private static String coverNameFromSettings(CalendariumSettings settings) {
		// A January start gives the single-year cover name, and any other start month gives the
		// two-year name.
		return settings.getStartMonth() == CalendariumSettings.Month.JANUARY ? "SingleYear-Cover" : "TwoYear-Cover";
	}

	public static Path instantiateSVGTemplate(DSHandleLocal srcHandle, DSHandleLocal calendarHandle,
			CalendariumSettings calendariumSettings, int year, CalendariumSettings.Month month,
			ProjectDocumentCalendar.DesignEntry designDocument, String customPictureName)
			throws InterruptedException {
		try {
			String designTemplate = designDocument.getDesignFilename();

			// only build once per year, month, locale, holidays, copyright and design
			Path svgDir = Path.create("svg-template", String.format("%d-%s-%s-%b-%b-%s", year, month == null ? coverNameFromSettings(calendariumSettings) : month.name(),
					calendariumSettings.getLocale(), calendariumSettings.hasHolidays(), calendariumSettings.hasCopyright(), designTemplate));
			Result<Boolean, DSErr> result;
			// Chooses the exists overload matching the handle's runtime type; a handle that is not
			// a transaction is cast to DataSource.
			if (calendarHandle instanceof DataSourceTransaction) {
				result = DS.exists((DataSourceTransaction) calendarHandle, svgDir);
			} else {
				result = DS.exists((DataSource) calendarHandle, svgDir);
			}
			// An error from the existence check counts as "not present", so the template is
			// rebuilt and written again.
			if (result.isOk() && result.get()) {
				return svgDir;
			}

			// Interruption checkpoints sit between the expensive read, rewrite and write steps.
			Interrupt.check();

			// Loads the design template from the source handle; a parse failure becomes
			// RuntimeException, and so does a missing result from get().
			Document document = DS
					.read(srcHandle, Path.parse(designDocument.filePath).get(), inputStream -> {
						try {
							return Result.ok(XMLHelper.load(inputStream, true));
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					})
					.get();
			document.setDocumentURI(designDocument.filePath);

			// Links in the template are read through LinkResolver from the same source handle.
			DOMFactory.setResolver(new LinkResolver(srcHandle));

			Interrupt.check();

			// With a custom picture, every cewe:textarea is replaced by an image before the
			// calendar is built.
			if (customPictureName != null) {
				substCeweTextArea(document.getDocumentElement(), customPictureName);
			}
			if (CustomCopyright.hasCustomCopyright(calendarHandle).get()) {
				Result<None, DSErr> result2 = 
						CustomCopyright.insertCustomCopyrightIntoSVG(calendarHandle, document.getDocumentElement());
				if (result2.hasErr()) {
					LoggerFactory.getLogger(CalendarEditor.class)
							.error("unable to insert custom copyright", result2.getErr());
				}
			} else if (!calendariumSettings.hasCopyright()) {
				removeCopyright(document.getDocumentElement());
			}
			final SVGBuilder svgBuilder = new SVGBuilder();
			// The cover is built with the start month id, and every other page with its own month
			// id.
			svgBuilder.buildSVG(document, calendariumSettings.getLocale(), year,
					month == null ? calendariumSettings.getStartMonth().getId() : month.getId(),
					calendariumSettings.hasHolidays());

			Interrupt.check();

			// write out calendarium specific SVG
			try {
				// If the write fails, the partly written entry is deleted so the next existence
				// check cannot return it. A delete error is only logged, and the original failure
				// is rethrown.
				DS.write(calendarHandle, svgDir, outputStream -> {
					try {
						XMLHelper.transform(document, outputStream);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					return Result.none();
				}).assertOk();
			} catch (Throwable t) {
				DS.delete(calendarHandle, svgDir).logErr();
				throw t;
			}
			return svgDir;
		} catch (Throwable e) {
			Interrupt.rethrow(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Recurses through all descendants; each replacement image keeps the text area's place among
	 * its siblings.
	 */
	private static void substCeweTextArea(Element element, String customPictureName) {
		// The replacement inserts before and removes the current child inside the loop, so the
		// next sibling is read before the current child is replaced; the image keeps only the position,
		// size and transform attributes of the text area.
		for (Node node = element.getFirstChild(), next; node != null; node = next) {
			next = node.getNextSibling();
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element child = (Element) node;
				if (!child.getTagName().equals("cewe:textarea")) {
					substCeweTextArea(child, customPictureName);
				} else {
					Element newChild = element.getOwnerDocument().createElement("image");
					String[] attrs = new String[] { "x", "y", "width", "height", "transform" };
					for (String attr : attrs) {
						String value = child.getAttribute(attr);
						newChild.setAttribute(attr, value);
					}
					newChild.setAttribute("preserveAspectRatio", "none");
					newChild.setAttributeNS("http://www.w3.org/1999/xlink", "href", customPictureName);
					element.insertBefore(newChild, child);
					element.removeChild(child);
				}
			}
		}
	}

	protected static void removeCopyright(Element element) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element child = (Element) node;
				if (!child.getTagName().equals("image") || !child.hasAttribute("xlink:href")
						|| !child.getAttribute("xlink:href").equals("copyright.svg")) {
					removeCopyright(child);
				} else {
					child.getParentNode().removeChild(child);
					break;
				}
			}
		}
	}

	@Override
	public Iterator<Group> iterator() {
		// Includes the cover.
		return getGroups(true).iterator();
	}

	/**
	 * Returns a sorted copy, so the document's own group list is left unchanged. Without the
	 * cover, the first element is dropped, which assumes the cover has the lowest page number; an
	 * empty document makes remove(0) throw IndexOutOfBoundsException.
	 */
	public List<Group> getGroups(boolean withCover) {
		List<Group> groups = new ArrayList<Group>(ppm.getGroups());
		Collections.sort(groups, new Comparator<Group>() {
			@Override
			public int compare(Group lhs, Group rhs) {
				return lhs.getId().getLogicalPageNumber() - rhs.getId().getLogicalPageNumber();
			}
		});
		if (!withCover) {
			groups.remove(0);
		}
		return groups;
	}

	/**
	 * Inits a document with standard {@link Plane planes} and {@link SubGroupId subgroups} per {@link GroupId group}
	 */
	protected void initEmpty(CalendariumSettings settings) throws ProjectDocument.ValidationException,
			EntityNotFoundException {

		/* init planes and settings */
		putStandardPlanes();
		// Called after the planes exist and before any group is added.
		ppm.setSettings(settings);


		// Page 0 becomes the cover and pages 1 to pages-1 become months. Example: 13 pages give
		// the cover plus months 1 to 12.
		final int numberOfGroups = prodParam.getPages();
		for (int groupNumber = 0; groupNumber < numberOfGroups; groupNumber++) {
			final Group gi;

			if (groupNumber != 0) {
				gi = ppm.addGroup(GroupId.getMonth(groupNumber));
			} else {
				gi = ppm.addGroup(GroupId.Cover);
			}
			/* add all subgroups to the group */

			for (SubGroupId sgid : SubGroupId.values()) {
				// Every group receives every SubGroupId.
				ppm.addSubGroup(gi.getId(), sgid);
			}

			/* connect group with its planes */
			ppm.connectPlane(gi.getId(), PlaneType.SinglePageCut);
			// Every group is connected to the cut, bleed and safe planes put in by
			// putStandardPlanes.
			ppm.connectPlane(gi.getId(), PlaneType.SinglePageBleed);
			ppm.connectPlane(gi.getId(), PlaneType.SinglePageSafe);
		}
	}

	/**
	 * Each plane's rectangle comes from the construction manual; a plane type missing there throws
	 * RuntimeException from getDPlaneByType.
	 */
	protected void putStandardPlanes() {
		ppm.putPlane(null, PlaneType.SinglePageCut,
				new Plane(getDPlaneByType(prodParam.getPlanes(), PlaneType.SinglePageCut).asRectF()));
		ppm.putPlane(null, PlaneType.SinglePageBleed,
				new Plane(getDPlaneByType(prodParam.getPlanes(), PlaneType.SinglePageBleed).asRectF()));
		ppm.putPlane(null, PlaneType.SinglePageSafe,
				new Plane(getDPlaneByType(prodParam.getPlanes(), PlaneType.SinglePageSafe).asRectF()));
	}

	public ProjectDocumentCalendar getDocument() {
		return ppm;
	}

	public void setDocument(ProjectDocumentCalendar ppm) {
		this.ppm = ppm;
	}

	@Override
	public void setModel(ProjectDocumentCalendar model) {
		setDocument(model);
	}

	/**
	 * Sets stylesheet for all groups in this document
	 */
	public void updateStyleSheetForAllGroups(String svg) {
		// Every group gets the same stylesheet id, built from the document's current settings.
		for (Group group : ppm.getGroups()) {
			updateStyleSheet(group.getId(), svg);
		}
	}

	private Id getStyleSheetId(String svg) {
		return getStyleSheetId(getCWResources(), ppm.getSettingsInternal(), svg);
	}

	/**
	 * Builds the id from the resources root id, then designs/elements, the design element id, the
	 * design id and the file name.
	 */
	public static Id getStyleSheetId(CWResources resources, CalendariumSettings settings, String svg) {
		String designElementId = settings.getDesignElementId();
		String designFolderName = settings.getDesignId();
		return Id.create(resources.getResources().getId(), "designs", "elements", designElementId, designFolderName, svg);
	}

	public void updateStyleSheet(GroupId groupId, String svg) {
		updateStyleSheet(getCWResources(), ppm, groupId, svg);
	}

	/**
	 * Sets the stylesheet on every SVG area of the group, calendarium areas included.
	 */
	public static void updateStyleSheet(CWResources resources, ProjectDocumentCalendar ppm, GroupId groupId, String svg) {
		Id styleSheetId = getStyleSheetId(resources, ppm.getSettingsInternal(), svg);
		Group group = ppm.getGroup(groupId);
		for (Area area : group.getSortedAreas()) {
			if (area.hasAbstraction(AreaSVG.class)) {
				area.getAbstraction(AreaSVG.class).setStyleSheet(styleSheetId);
			}
		}
	}

	public void updateCalendar(DataSource srcDataProvider, CalendariumSettings settings) throws InterruptedException {
		updateCalendar(getCWResources(), srcDataProvider, ppm, settings);
	}

	/**
	 * Only the first calendarium area in sorted order receives the SVG id.
	 */
	private void setCalendarium(GroupId groupId, Id svg) {
		Group group = ppm.getGroup(groupId);
		for (Area area : group.getSortedAreas()) {
			if (area.hasAbstraction(AreaSVGCalendarium.class)) {
				area.getAbstraction(AreaSVGCalendarium.class).setSVG(svg);
				break;
			}
		}
	}

	/**
	 * The shift is made non-negative modulo 12. Example: old start id 10 and new start id 2 give 2
	 * - 10 + 12 = 4 single rotations.
	 */
	void reorderMonths(CalendariumSettings oldSettings, CalendariumSettings newSettings, ProjectDocumentCalendar calendarToAdapt) {
		// how many months do we have to shift?

		int shift = newSettings.getStartMonth().getId() - oldSettings.getStartMonth().getId();
		if (shift < 0) {
			shift += 12;
		}

		for (int i = 0; i < shift; i++) {
			shiftGroupIdsOfMonthsLeft(calendarToAdapt);
		}
	}

	/**
	 * Shifts the month groups of the calendar by one position by swapping adjacent month GroupIds only; the group of
	 * the first month ends up at the last month.
	 */
	private void shiftGroupIdsOfMonthsLeft(ProjectDocumentCalendar calendarToAdapt) {
		// Swapping month 1 with 2, then 2 with 3, and so on up to 11 with 12, carries the first
		// month's group to month 12 and moves every other group down one place.
		for (int i = 1; i < 12; i++) {
			calendarToAdapt.swapGroups(GroupId.getMonth(i), GroupId.getMonth(i + 1));
		}

	}

	protected CWResources getCWResources() {
		return resources;
	}

	/**
	 * Returns the first plane whose id maps to the type, or throws RuntimeException when none
	 * does.
	 */
	protected de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.Plane getDPlaneByType(
			List<de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.Plane> planes,
			PlaneType type) {
		for (de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.Plane p : planes) {

			if (PlaneType.fromString(p.getPlaneId()) == type) {
				return p;
			}
		}
		throw new RuntimeException("unkown type in defs " + type);
	}

	private String convertStreamToString(InputStream is) throws IOException {
		return UtilText.readUTF(is);
	}

	/**
	 * Unchecked, so the factories can wrap checked lookup and load failures without declaring
	 * them.
	 */
	public static class CalendarEditorException extends RuntimeException {
		private static final long serialVersionUID = 844194744045804838L;

		public CalendarEditorException() {
			super();
		}

		public CalendarEditorException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public CalendarEditorException(String detailMessage) {
			super(detailMessage);
		}

		public CalendarEditorException(Throwable throwable) {
			super(throwable);
		}

	}

	/**
	 * Resolves links referenced from SVG documents by reading the linked data from the given data source.
	 */
	protected static class LinkResolver implements DOMFactory.Resolver {

		private DSHandleLocal dsHandle;

		public LinkResolver(DSHandleLocal dsHandle) {
			this.dsHandle = dsHandle;
		}

		@SuppressWarnings("unchecked")
		@Override
		public InputStream open(URI uri) throws IOException {
			// Turns the URI's ASCII form into a data source path and reads the whole file into
			// memory; any failure, including a bad path, is reported as IOException.
			try {
				return new ByteArrayInputStream(DS
						.readBytes(dsHandle, Path.parse(uri.toASCIIString())
								.get())
						.get());
			} catch (Throwable e) {
				throw new IOException(e);
			}

		}

	}

}
