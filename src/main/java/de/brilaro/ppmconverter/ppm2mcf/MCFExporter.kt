/*
 * Builds a photo book project file named data.mcf in the given folder from a CWProject book model,
 * writing XML through a PrintWriter that is opened as soon as the exporter is constructed.
 * writeFotobook reads the book's plane sizes into fields, loads the design style and its color
 * mappings, and uploads drawings. It then writes the root element, the back cover, spine and front
 * cover pages, an empty page, the inner pages and a closing empty page. Each inner double page is
 * split into left and right pages by area position, and printArea hands each area to a
 * type-specific print function together with the shared printer, graphics and color mappings.
 * writeFotobook closes the printer when it finishes, so it is meant to run once per instance.
 */
package de.brilaro.ppmconverter.ppm2mcf

import com.brilaro.wdg.IGraphics

import de.brilaro.cewe.book.ProjectDocumentBook
import de.brilaro.cewe.cmp2.photos.upload.CMPPartialUpload
import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.resources.CWResourcesFactory
import de.brilaro.cewe.resources.designstyle.V2.model.DesignElement
import de.brilaro.cewe.resources.designstyle.V2.model.OrientationEnum
import de.brilaro.cewe.resources.designstyle.V2.util.UtilDownload
import de.brilaro.cewe.resources.dlp.DLCManager
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground
import de.brilaro.cewe.wdyppm.v1.AreaType
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.ppmconverter.AreaHtmlCallback
import de.brilaro.ppmconverter.util.center
import de.brilaro.ppmconverter.util.x

import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import kotlin.math.roundToInt

import org.slf4j.LoggerFactory

/**
 * clientId and versionName are written, as a creationHistory element, only when both are non-null.
 */
class MCFExporter(
		private val folderPath: File,
		private val project: CWProject<*>,
		private val resources: CWResourcesFactory,
		private val areaHtmlCallback: AreaHtmlCallback,
		private val clientId: Int?,
		private val versionName: String?
) : Closeable {

	private val mcfFile = File(folderPath, "data.mcf")
	/**
	 * Opening the stream here creates or truncates data.mcf at construction, even if writeFotobook
	 * is never called.
	 */
	private val printer = PrintWriter(FileOutputStream(mcfFile))
	/**
	 * Created on first use, which is the drawing upload or the first Image area printed.
	 */
	private val graphics: IGraphics by lazy(MCFExporterGraphicsClosure2)

	/**
	 * Keyed by area id; printArea looks up each Drawing area here, so it has to be filled before
	 * any area is printed.
	 */
	private var drawingMap: Map<String, CMPPartialUpload>? = null

	/**
	 * These rounded plane sizes are set at the start of writeFotobook and read by writeEmptyPage
	 * and the page split, so they stay zero until then.
	 */
	private var coverHeight = 0
	private var coverLeftWidth = 0
	private var coverRightWidth = 0
	private var spineWidth = 0
	private var leftPageHeight = 0
	private var leftPageWidth = 0
	private var rightPageHeight = 0
	private var rightPageWidth = 0
	/**
	 * Assigned in writeFotobook before any area is printed; reading it earlier throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var colorMappingsLookup: Map<String, Array<DesignElement.ColorMapping>>


	/**
	 * Returns the written data.mcf file after flushing and closing the printer.
	 */
	fun writeFotobook(): File {
		val book = (project as CWProject<out ProjectDocumentBook>).model.get()
		val photobookProvider = resources.constructionManualsProvider
		// first() throws NoSuchElementException if the project has no article ids.
		val articleId = project.articleIds.first()
		val photobook = photobookProvider.getConstructionManualPhotobook(articleId)
		// With 6 groups this gives 13 total pages, and pages - 5 = 8 normal pages, the value
		// written as normalpages below.
		val pages = (book.groups.size * 2) + 1
		val currentTimestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
		val currentCreationHistoryTimestamp = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())

		val planeCover = book.getPlane(GroupId.Cover, PlaneType.CoverSpineCut)
		coverHeight = planeCover.height.roundToInt()
		val planeSpine = book.getPlane(GroupId.Cover, PlaneType.CoverSpineCut)
		spineWidth = planeSpine.width.roundToInt()
		val planeCoverLeft = book.getPlane(GroupId.Cover, PlaneType.LeftPageCut)
		coverLeftWidth = planeCoverLeft.width.roundToInt()
		val planeCoverRight = book.getPlane(GroupId.Cover, PlaneType.RightPageCut)
		coverRightWidth = planeCoverRight.width.roundToInt()

		// Inner page sizes are read from DoublePage1 only, so every inner page uses the same
		// height and widths.
		val planeLeftPage = book.getPlane(GroupId.DoublePage1, PlaneType.RightPageCut)
		leftPageHeight = planeLeftPage.height.roundToInt()
		val planeLeftPageWidth = book.getPlane(GroupId.DoublePage1, PlaneType.RightPageCut)
		leftPageWidth = planeLeftPageWidth.width.roundToInt()
		val planeRightPage = book.getPlane(GroupId.DoublePage1, PlaneType.LeftPageCut)
		rightPageHeight = planeRightPage.height.roundToInt()
		val planeRightPageWidth = book.getPlane(GroupId.DoublePage1, PlaneType.LeftPageCut)
		rightPageWidth = planeRightPageWidth.width.roundToInt()

		val designStyle = resources.dlcManager.getDesignStyle(book.designStyle)

		colorMappingsLookup = parseColorMappings(project, designStyle)


		// A failure to ensure previews is logged and the export carries on.
		try {
			resources.dlcManager.ensureDesignStylePreviews(book.designStyle)
		} catch (ex: DLCManager.DLCManagerException) {
			LoggerFactory.getLogger(MCFExporter::class.java).error("Could not ensure previews", ex)
		}

		UtilDownload.downloadStyleDependencies(resources.dlcManager, designStyle, 4)

		// isAreaTypeSupported returns true for Drawing, so this upload runs on every export.
		if (isAreaTypeSupported(AreaType.Drawing)) {
			drawingMap = uploadDrawings(project, graphics, folderPath)
		}

		printer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
		printer.println("""
            <fotobook
                externalProjectId=""
                imagedir="data_mcf-Dateien"
                pagenaming="1"
                version="3.0"
                useSpineLogo="1"
                productname="${photobook.typeId}"
                savetime="$currentTimestamp"
                compatibilityVersion="6002002"
                programversion="6003004"
                isDataMcf="0"
                productvariant_visiblename=""
                totalpages="$pages"
                startdatecalendarium=""
                identifier="${UUID.randomUUID()}"
                projectID="${project.id}"
                createdWithHPSVersionBuild="20180504"
                normalpages="${pages - 5}"
                productvariant="pages:${pages - 5}"
                >
        """.trimIndent())

		if (clientId != null && versionName != null) {
			printer.println("""
                <creationHistory
                    clientId="$clientId"
                    clientVersion="$versionName"
                    creationDate="$currentCreationHistoryTimestamp" />
            """.trimIndent())
		}

		// Picks the first cover subgroup holding a ProductionBackground area; if none holds one,
		// the export stops with IllegalAccessException.
		val coverBackSubGroup = book.getGroup(GroupId.Cover).firstOrNull {
			it.sortedAreas.firstOrNull {
				it.type == AreaType.ProductionBackground
			} != null
		} ?: throw IllegalAccessException()
		val coverBackImageArea = coverBackSubGroup.sortedAreas.firstOrNull {
			it.type == AreaType.ProductionBackground
		}
		val coverBackImageAbstraction = coverBackImageArea?.getAbstraction(AreaProductionBackground::class.java)
		// A missing background falls back to the id "201", and a missing alignment falls back to
		// 1.
		val coverBackImageId = coverBackImageAbstraction?.background?.lastSegment
				?: "201"
		val coverAlignment = coverBackImageAbstraction?.alignment?.id
				?: 1
		var layoutCoverBack = ""
		var layoutCoverFront = ""
		var templateCoverBack = ""
		var templateCoverFront = ""

		// If any template or orientation lookup fails, the stack trace is printed and the layout
		// and template names stay empty strings, which are then written as empty attributes.
		try {
			designStyle.templates.let { t ->
				val coverFrontTemplate = t.getTemplate("cover_front")
				val coverBackTemplate = t.getTemplate("cover_back")
				val coverTemplateFrontOrientation = coverFrontTemplate.getOrientation(OrientationEnum.PORTRAIT)
				val coverTemplateBackOrientation = coverBackTemplate.getOrientation(OrientationEnum.PORTRAIT)
				val finder = MCFExporterWriteFotobookFinderClosure

				// layout and background template of the cover front
				finder(coverTemplateFrontOrientation).let {
					layoutCoverFront = it.first
					templateCoverFront = it.second
				}
				// layout and background template of the cover back
				finder(coverTemplateBackOrientation).let {
					layoutCoverBack = it.first
					templateCoverBack = it.second
				}
			}
		} catch (ex: Exception) {
			ex.printStackTrace()
		}
		// Only this back cover page carries the cover areas; the spine and front cover pages below
		// get backgrounds alone. Every cover page uses the full spread width of left cover + right
		// cover + spine.
		printer.println("<page rotationDeg=\"0\" pagenr=\"0\" type=\"fullcover\" designStyleID=\"${book.designStyle}\">")
		printer.println("<bundlesize height=\"$coverHeight\" width=\"${coverLeftWidth + coverRightWidth + spineWidth}\" />")
		printer.println("""
                <designElementIDs background="$coverBackImageId" layout="$layoutCoverBack" />
              <background templatename="$coverBackImageId,normal" rotationDeg="0" type="1" alignment="$coverAlignment" />
              <background rotationDeg="0" type="1" alignment="$coverAlignment" templatename="$templateCoverBack,normal" />
            """.trimIndent())
		book.getGroup(GroupId.Cover).eachArea {
			printArea(it)
			true
		}
		printer.println("</page>")
		printer.println("""
            <page rotationDeg="0" pagenr="0" type="spine" designStyleID="${book.designStyle}">
              <bundlesize height="$coverHeight" width="${coverLeftWidth + coverRightWidth + spineWidth}" />
              <designElementIDs background="$coverBackImageId" />
              <background templatename="$coverBackImageId,normal" rotationDeg="0" type="1" alignment="$coverAlignment" />
            </page>
        """.trimIndent())
		printer.println("""
            <page rotationDeg="0" pagenr="0" type="fullcover" designStyleID="${book.designStyle}">
              <bundlesize height="$coverHeight" width="${coverLeftWidth + coverRightWidth + spineWidth}" />
              <designElementIDs background="$coverBackImageId" layout="$layoutCoverFront" />
              <background templatename="$coverBackImageId,normal" rotationDeg="0" type="1" alignment="$coverAlignment" />
              <background rotationDeg="0" type="1" alignment="$coverAlignment" templatename="$templateCoverFront,normal" />
            </page>
        """.trimIndent())
		// One empty page separates the cover from the inner pages, and another follows the last
		// inner page.
		writeEmptyPage()

		// Collects DoublePage0 up to DoublePage(pages/2 - 1) in order; with 13 pages that is
		// DoublePage0 to DoublePage5. GroupId.valueOf throws IllegalArgumentException for an index
		// with no enum constant, and an index with no matching group adds nothing.
		val groups = ArrayList<Group>()
		for (i in 0 until pages / 2) {
			groups += book.groups.filter {
				it.id == GroupId.valueOf("DoublePage$i")
			}
		}

		// pageCount is the next page number. Tracing 13 pages (8 normal): DoublePage0 writes page
		// 1 and moves to 2, DoublePage1 writes 2 and 3, DoublePage2 writes 4 and 5, and
		// DoublePage3 writes 6 and 7. DoublePage4 writes only left page 8, since 8 < 8 fails. Any
		// later group writes nothing because pageCount 10 exceeds 8.
		var pageCount = 1
		groups.forEach { group ->
			val rightPageElements = ArrayList<Area>()
			val leftPageElements = ArrayList<Area>()
			group.eachArea {
				// An area whose center x is at or beyond the left page width goes to the right
				// page; for example, a center of 500 with a width of 400 lands on the right.
				if (it.center.x >= leftPageWidth) {
					rightPageElements.add(it)
				} else {
					leftPageElements.add(it)
				}
				true
			}
			// Page backgrounds are found as ProductionBackground areas whose id contains left or
			// right.
			val leftPageTemplate = group.sortedAreas.firstOrNull { it.type == AreaType.ProductionBackground && it.id.contains("left") }
			val leftBgAbstraction = leftPageTemplate?.getAbstraction(AreaProductionBackground::class.java)
			val rightPageTemplate = group.sortedAreas.firstOrNull { it.type == AreaType.ProductionBackground && it.id.contains("right") }
			val rightBgAbstraction = rightPageTemplate?.getAbstraction(AreaProductionBackground::class.java)
			// DoublePage0 is written as one page holding the areas of both halves, with its
			// background taken from the left side first and then the right side.
			if (group.id == GroupId.DoublePage0) {
				printer.println("<page rotationDeg=\"0\" pagenr=\"$pageCount\" type=\"normalpage\" designStyleID=\"${book.designStyle}\">")
				printer.println("<bundlesize height=\"$leftPageHeight\" width=\"${leftPageWidth + rightPageWidth}\" />")
				// A lastSegment equal to the text null counts as missing, so the chain falls
				// through to the right side and then to "201"; likewise an alignment id of 0
				// becomes 1.
				val backgroundId = leftBgAbstraction?.background?.lastSegment.let { if(it == "null") null else it } ?: rightBgAbstraction?.background?.lastSegment.let { if(it == "null") null else it } ?: "201"
				val alignment = leftBgAbstraction?.alignment?.id.let { if (it == 0) null else it } ?: 1
				printer.println("""
                    <designElementIDs background="$backgroundId" />
                    <background rotationDeg="0" type="1" alignment="$alignment" templatename="$backgroundId" />
                """.trimIndent())
				rightPageElements.forEach {
					// Both lists pass leftPageWidth as the third argument, which is the yOffset
					// parameter of printArea.
					printArea(it, 0, leftPageWidth)
				}
				leftPageElements.forEach {
					printArea(it, 0, leftPageWidth)
				}
				printer.println("</page>")
				pageCount++
			} else {
				// The left page is written while pageCount is at most the normal page count, and
				// the right page only while it is strictly below it, so the last normal page can
				// be a left page on its own.
				if (pageCount <= pages - 5) {
					printer.println("<page rotationDeg=\"0\" pagenr=\"$pageCount\" type=\"normalpage\" designStyleID=\"${book.designStyle}\">")
					printer.println("<bundlesize height=\"$leftPageHeight\" width=\"${leftPageWidth + rightPageWidth}\" />")
					val backgroundId = leftBgAbstraction?.background?.lastSegment.let { if(it == "null") null else it } ?: "201"
					val alignment = leftBgAbstraction?.alignment?.id.let { if (it == 0) null else it } ?: 1
					printer.println("""
                        <designElementIDs background="$backgroundId" />
                        <background rotationDeg="0" type="1" alignment="$alignment" templatename="$backgroundId" />
                    """.trimIndent())
					leftPageElements.forEach {
						printArea(it, 0, 0)
					}
					printer.println("</page>")
				}
				if (pageCount < pages - 5) {
					// pagenr is pageCount + 1, except 1 while pageCount is still 1, which only
					// happens when DoublePage0 was not among the groups.
					printer.println("<page rotationDeg=\"0\" pagenr=\"${if (pageCount == 1) 1 else pageCount + 1}\" type=\"normalpage\" designStyleID=\"${book.designStyle}\">")
					printer.println("<bundlesize height=\"$rightPageHeight\" width=\"${leftPageWidth + rightPageWidth}\" />")
					val backgroundId = rightBgAbstraction?.background?.lastSegment.let { if(it == "null") null else it } ?: "201"
					val alignment = rightBgAbstraction?.alignment?.id.let { if (it == 0) null else it } ?: 1
					printer.println("""
                        <designElementIDs background="$backgroundId" />
                        <background rotationDeg="0" type="1" alignment="$alignment" templatename="$backgroundId" />
                    """.trimIndent())
					rightPageElements.forEach {
						printArea(it, 0, leftPageWidth)
					}
					printer.println("</page>")
				}
				pageCount += 2
			}
		}

		writeEmptyPage()
		printer.println("</fotobook>")
		printer.flush()
		// After this the printer is closed, so a second call to writeFotobook would write to a
		// closed PrintWriter.
		printer.close()
		return mcfFile
	}

	/**
	 * Uses the inner page height and combined width, so it must run after writeFotobook has set
	 * those sizes; its background ids are fixed.
	 */
	private fun writeEmptyPage() {
		printer.println("""
            <page rotationDeg="0" pagenr="0" type="emptypage" designStyleID="-1">
                <bundlesize height="$leftPageHeight" width="${leftPageWidth + rightPageWidth}" />
                <designElementIDs background="201" />
                <background rotationDeg="0" type="1" alignment="1" templatename="Weiss,normal," />
            </page>
        """.trimIndent())
	}

	private fun printArea(area: Area, xOffset: Int = 0, yOffset: Int = 0) {
		// Only Html, Image and Drawing areas produce output. Every other type returns here
		// without writing anything.
		if (!isAreaTypeSupported(area.type)) {
			return
		}
		// fixedSize is "1" only when the area is fixed both at its top left and in width and
		// height; otherwise it is "0".
		val fixedSize = if (area.markerHelper.isFixedTopLeft) {
			if (area.markerHelper.isFixedWidthHeight) "1" else "0"
		} else "0"
		when (area.type) {
			// drawingMap is filled by writeFotobook before any page is printed; an area id missing
			// from it passes null to printDrawing.
			AreaType.Drawing -> printDrawing(printer, area, drawingMap!![area.id], fixedSize, xOffset, yOffset)
            AreaType.Html -> printHtml(printer, area, fixedSize, xOffset, yOffset, areaHtmlCallback)
            AreaType.SVG -> printSVG(printer, project, area, xOffset, yOffset, colorMappingsLookup)
            AreaType.Image -> printImage(printer, graphics, project, area, fixedSize, xOffset, yOffset, colorMappingsLookup)
			AreaType.ProductionBackground -> {}
			else -> println("unknown Area Format: ${area.type}")
		}
	}

	/**
	 * Closes the stream opened at construction, which matters when an export is abandoned before
	 * writeFotobook closes it.
	 */
	override fun close() {
		printer.close()
	}

	private fun isAreaTypeSupported(type: AreaType): Boolean {
		return when (type) {
			AreaType.Html, AreaType.Image, AreaType.Drawing -> true
			else -> false
		}
	}

}
