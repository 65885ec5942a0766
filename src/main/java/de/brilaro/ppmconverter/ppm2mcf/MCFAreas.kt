/*
 * Writes the MCF markup for a page's areas and prepares the drawing images it points to.
 * uploadDrawings renders each drawing area to a PNG, uploads it and maps the upload by area id;
 * printDrawing takes one such upload. Every print function opens its element through
 * printAreaStart and closes it with </area>, and each writes nothing when its area lacks the
 * content it needs.
 */
package de.brilaro.ppmconverter.ppm2mcf

import com.brilaro.wdg.IGraphics

import de.brilaro.cewe.book.ProjectDocumentBook
import de.brilaro.cewe.cmp2.photos.upload.CMPPartialUpload
import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.resources.designstyle.V2.model.DesignElement
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaDrawing
import de.brilaro.cewe.wdyppm.v1.AreaHtml
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.AreaSVG
import de.brilaro.cewe.wdyppm.v1.AreaType
import de.brilaro.ppmconverter.AreaHtmlCallback
import de.brilaro.ppmconverter.PPMConverter
import de.brilaro.ppmconverter.PPMConverterException
import de.brilaro.ppmconverter.convertToMCFType
import de.brilaro.ppmconverter.util.getImageIMatrix
import de.brilaro.ppmconverter.util.scale
import de.brilaro.ppmconverter.util.translationX
import de.brilaro.ppmconverter.util.translationY
import de.brilaro.renreria.model.Drawing

import java.io.File
import java.io.PrintWriter

import kotlin.math.roundToInt

import std.datasource.DS
import std.datasource.DSErr

/*
 * The area elements of an MCF page: each area is written as an <area> with its <position>
 * (offsets x and y are subtracted, so the area lands relative to its page) and its content.
 * Positions are in tenths of a millimetre, as in the project.
 */

/**
 * Renders every drawing area of the project into a PNG in the image folder and uploads it with
 * PPMConverter.cmpUploader. Returns the uploads keyed by area id.
 */
@Throws(PPMConverterException::class)
fun uploadDrawings(project: CWProject<*>, graphics: IGraphics, folderPath: File): Map<String, CMPPartialUpload> {
	// Fails before any rendering when no uploader is set, so no PNG is written without a place to
	// send it.
	val uploader = PPMConverter.cmpUploader ?: throw PPMConverterException.Export("No uploader set for drawings")
	val book = (project as CWProject<out ProjectDocumentBook>).model.get()
	val drawings = ArrayList<Area>()
	// Only drawing areas with a drawing reference are kept, so the loop below can use the
	// abstraction's drawing without a null check.
	book.eachArea {
		if (it.type == AreaType.Drawing && it.getAbstraction(AreaDrawing::class.java)?.drawing != null) {
			drawings.add(it)
		}
		true
	}
	val imageDir = File(folderPath, "data_mcf-Dateien")
	val result = HashMap<String, CMPPartialUpload>()
	for (area in drawings) {
		val abstraction = area.getAbstraction(AreaDrawing::class.java)
		val drawing = Drawing()
		// A read error is logged and turned into an export exception, which stops the remaining
		// drawings too.
		DS.read(project.dsPool, abstraction.drawing) { input ->
			drawing.readFromStream(input)
			std.Result.none<DSErr>()
		}.logErr().getOrThrow { err -> PPMConverterException.Export(err.asException().toString()) }

		// Sizes are rounded to whole pixels and kept at least 1: a width of 0.4 rounds to 0 and
		// becomes 1, so the bitmap is never empty.
		val bitmap = graphics.createBitmap(area.width.roundToInt().coerceAtLeast(1), area.height.roundToInt().coerceAtLeast(1))
		val canvas = graphics.createCanvas(bitmap)
		// The nine floats form a 3x3 matrix; it is concatenated to the canvas before drawing, so
		// every stroke passes through it.
		val matrixValues = FloatArray(9)
		abstraction.getDrawingMatrix(matrixValues)
		val matrix = graphics.createMatrix()
		matrix.setValues(matrixValues)
		canvas.concat(matrix)
		drawing.draw(canvas)

		val file = File(imageDir, "drawing-${area.id}.png")
		graphics.encodeFile(bitmap, file, IGraphics.IImageFormat.PNG, 100)
		result[area.id] = uploader.upload(file)
	}
	return result
}

/**
 * The cutout is zero with scale 1, as the PNG was rendered at the area's own size.
 */
fun printDrawing(printer: PrintWriter, area: Area, drawing: CMPPartialUpload?, fixedSize: String, x: Int, y: Int) {
	if (drawing == null) {
		return
	}
	printAreaStart(printer, area, fixedSize, x, y)
	printer.println("<image filename=\"safecontainer:/${drawing.id}\"><cutout left=\"0\" top=\"0\" scale=\"1\" /></image>")
	printer.println("</area>")
}

/**
 * The callback yields the text and its format; the text goes into CDATA as it is.
 */
fun printHtml(printer: PrintWriter, area: Area, fixedSize: String, x: Int, y: Int, areaHtmlCallback: AreaHtmlCallback) {
	val html = area.getAbstraction(AreaHtml::class.java) ?: return
	val data = areaHtmlCallback.call(html)
	printAreaStart(printer, area, fixedSize, x, y)
	printer.println("<text><![CDATA[${data.html}]]></text>")
	printer.println("<textFormat Alignment=\"${data.alignment}\" font=\"${data.fontName}\" fontsize=\"${data.fontSize}\" foregroundColor=\"${data.hexColor}\" />")
	printer.println("</area>")
}

/**
 * SVG areas always write sizefixed 0, and the reference's last segment is the design element id.
 */
fun printSVG(printer: PrintWriter, project: CWProject<*>, area: Area, x: Int, y: Int, colorMappings: Map<String, Array<DesignElement.ColorMapping>>) {
	val svg = area.getAbstraction(AreaSVG::class.java)?.svg ?: return
	val hash = getAreaSvgContentHash(project as CWProject<out ProjectDocumentBook>, area) ?: ""
	printAreaStart(printer, area, "0", x, y)
	printer.println("<clipart designElementId=\"${svg.lastSegment}\">")
	printer.println(colorMappings.getClipartConfiguration(hash, area))
	printer.println("</clipart>")
	printer.println("</area>")
}

/**
 * Skipped when there is no image or no photo id for it; the cutout offsets and scale come from the
 * image matrix.
 */
fun printImage(printer: PrintWriter, graphics: IGraphics, project: CWProject<*>, area: Area, fixedSize: String, x: Int, y: Int, colorMappings: Map<String, Array<DesignElement.ColorMapping>>) {
	val image = area.getAbstraction(AreaImage::class.java)?.image ?: return
	val photoId = PPMConverter.cmpPhotoIdProvider?.getPhotoId(image.lastSegment) ?: return
	val matrix = area.getAbstraction(AreaImage::class.java).getImageIMatrix(graphics)
	printAreaStart(printer, area, fixedSize, x, y)
	printer.println("<image filename=\"safecontainer:/$photoId\"><cutout left=\"${matrix.translationX}\" top=\"${matrix.translationY}\" scale=\"${matrix.scale}\" /></image>")
	printer.println(getBorderXMLString(area))
	printer.println("</area>")
}

/**
 * Only left and top are shifted, e.g. left 1200 with x 1000 gives 200; width, height, rotation and
 * z are written as they are.
 */
private fun printAreaStart(printer: PrintWriter, area: Area, fixedSize: String, x: Int, y: Int) {
	printer.println("<area areatype=\"${area.type.convertToMCFType()}\" sizefixed=\"$fixedSize\">")
	printer.println("<position left=\"${area.left - x}\" top=\"${area.top - y}\" width=\"${area.width}\" height=\"${area.height}\" rotation=\"${area.rotation}\" zposition=\"${area.z}\" />")
}
