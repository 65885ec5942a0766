/*
 * Builds clipart color configurations for an export from a design style's color mappings.
 * parseColorMappings collects every clipart and passepartout mapping array, keyed by a hash of the
 * array. It also ties a project area to a clipart's mappings when the area's SVG text hashes the
 * same as the clipart SVG with its source colors replaced by its target colors.
 * getClipartConfiguration then looks up a key in that map, first as a hash and then as an area id,
 * and writes XML. The private helpers parse and print HTML colors and hash SVG text.
 */
package de.brilaro.ppmconverter.ppm2mcf

import de.brilaro.cewe.book.DesignStyleV2.SVGUtil
import de.brilaro.cewe.book.ProjectDocumentBook
import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.resources.designstyle.V2.model.Color
import de.brilaro.cewe.resources.designstyle.V2.model.DesignElement
import de.brilaro.cewe.resources.designstyle.V2.model.DesignElement.ColorMapping
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaSVG
import de.brilaro.cewe.wdyppm.v1.AreaType
import de.brilaro.core.math.Vec4f
import de.brilaro.ppmconverter.PPMConverterException
import java.io.IOException
import java.util.regex.Pattern
import org.slf4j.LoggerFactory
import std.BinaryFunction
import std.datasource.DS

/**
 * Group 1 is the whole color: a '#' followed by 3, 6 or 8 hex digits, so every match is 4, 7 or 9
 * characters long. A longer hex run still matches its leading 3, 6 or 8 digits.
 */
private val sHtmlColor = Pattern.compile("(#[0-9a-fA-F][0-9a-fA-F][0-9a-fA-F]([0-9a-fA-F][0-9a-fA-F][0-9a-fA-F]([0-9a-fA-F][0-9a-fA-F])?)?)", Pattern.DOTALL)
/**
 * Two vectors are equal only if all four float channels, alpha included, are exactly equal.
 */
private val sVectorComparator = BinaryFunction<Boolean, Vec4f, Vec4f> { left, right ->
    left.r == right.r && left.g == right.g && left.b == right.b && left.a == right.a
}

/**
 * parses all design elements which have a color mapping - if the design has clipart templates and we can match them
 * to the cewe sdk map that design with the mappings, otherwise no matter what the default mapping is, just fallback with the
 * id. We will use that in getClipartConfiguration
 */
@Throws(IOException::class)
fun parseColorMappings(project: CWProject<out ProjectDocumentBook>, designStyle: DesignStyleV2): Map<String, Array<ColorMapping>> {
    // Keyed by ColorMapping.hashCodeOf of the array, as a string, so equal arrays from different
    // elements share one entry.
    val globalMap = mutableMapOf<String, Array<ColorMapping>>()
    // For example, an area whose SVG equals a clipart's recolored SVG gets that clipart's array
    // under the area's id.
    val fallbackColorMappings = mutableMapOf<String, Array<ColorMapping>>() // maps the area id to the color mapping array found somewhere in the design resources
    // Caches content hashes by design element id, and the map below does the same by area id, so
    // each SVG is read and hashed at most once while it yields a non-null hash.
    val clipartsSvg = mutableMapOf<String, String?>()
    val areas = mutableMapOf<String, String?>()

    // The passepartout branch after ?: runs only for a rule set with no clipart list, because the
    // clipart branch's let yields Unit, never null.
    for (ruleSet in designStyle.rulesets.rulesets) {
        // passepartouts are only considered for rule sets without cliparts
        ruleSet?.cliparts?.cliparts?.let { cliparts ->
            ruleSet.cliparts.cliparts
                    .filterNotNull()
                    .filter { it.colorMappings != null }
                    .forEach { de ->
                        globalMap[ColorMapping.hashCodeOf(de.colorMappings).toString()] = de.colorMappings
                        // getOrPut treats a stored null as missing, so an element without an SVG
                        // is looked up again each time it appears.
                        val hash = clipartsSvg.getOrPut(de.designElementId) { getDesignElementSvgContentHash(project, SVGUtil.SvgType.Clipart, de) }

                        // in case of a content match, map the area id to the element's color mappings
                        hash?.let {
                            // The lambda returns true for every area, so all areas are compared.
                            // If several cliparts match one area, the last one processed wins.
                            project.model.get().eachArea { area ->
                                if (areas.getOrPut(area.id) { getAreaSvgContentHash(project, area) } == it) {
                                    fallbackColorMappings[area.id] = de.colorMappings
                                }
                                true
                            }
                        }
                    }
        } ?: ruleSet?.passepartouts?.passepartout?.let { passepartouts ->
            ruleSet.passepartouts.passepartout
                    .filterNotNull()
                    .filter { it.colorMappings != null }
                    .forEach { de ->
                        globalMap[ColorMapping.hashCodeOf(de.colorMappings).toString()] = de.colorMappings
                    }
        }
    }

    LoggerFactory.getLogger(MCFExporter::class.java).info("fallbackColorMappings:" + fallbackColorMappings.size)

    // On a key collision the right operand wins, so a globalMap entry overrides an area-id entry
    // with the same key.
    return fallbackColorMappings + globalMap
}

/**
 * return the clipart configuration xml or the empty string
 */
fun Map<String, Array<ColorMapping>>.getClipartConfiguration(hash: String, area: Area): String {
    val buf = StringBuilder()
    // The hash key is tried first; the area id is only the fallback when no array is stored under
    // the hash.
    var colorMappings = this[hash]

    if (colorMappings == null) {
        colorMappings = this[area.id]
    }

    if (colorMappings != null && colorMappings.isNotEmpty()) {
        buf.append("<ClipartConfiguration mirror=\"\" applySpotColor=\"1\">")
        buf.append("<colors>")
        for (cm in colorMappings) {
            // Both colors are written as '#aarrggbb' with alpha forced to ff, e.g. target 0x0000ff
            // gives '#ff0000ff'; any alpha bits in the int are dropped.
            val target = intColorToHex(cm.target.color)
            val source = intColorToHex(cm.source.color)

            buf.append("<color target=\"" + target + "\" source=\"" + source + "\"/>")
        }
        buf.append("</colors>")
        buf.append("</ClipartConfiguration>")
    }

    // Empty when neither key has a mapping or the array is empty.
    return buf.toString()
}

// for the config builder, we will need some way to differentiate two clipart instances
@Throws(IOException::class)
private fun getDesignElementSvgContentHash(project: CWProject<out ProjectDocumentBook>, cliparts: SVGUtil.SvgType, designElement: DesignElement): String? {
    // When no SVG is found for the element, the method returns null and nothing is read.
    val svgId = SVGUtil.findClipartSVG(project.cwResources.vfsPool, designElement.designElementId, cliparts)
    if (svgId != null) {
        try {
            return project.cwResources.vfsPool.execute(svgId) { DS.readText(it, svgId, "UTF-8") }.assertOk().get().let { svg ->
                val vec = StringBuilder()
                vec.ensureCapacity(svg.length * 3 / 2) // a little bit bigger for color conversion
                var offset = 0
                var matcher = sHtmlColor.matcher(svg)
                while (matcher.find()) {
                    val colStart = matcher.start(1)
                    val colEnd = matcher.end(1)
                    val actualColor = svg.substring(startIndex = colStart, endIndex = colEnd)
                    val colorToReplace = translateHtmlColor(actualColor)
                    // Only the first mapping whose source equals the color is applied. An
                    // unmatched color is not copied here; it goes out with the next span or the
                    // tail.
                    for (mapping in designElement.colorMappings) {
                        if (sVectorComparator.apply(colorToReplace, styleV2ColorToVec4f(mapping.source))) {
                            // apply substitution here
                            vec.append(svg, offset, colStart)
                            // E.g. '#ff0000' parses to (255,0,0,255) and, if a source is opaque
                            // red with target opaque blue, becomes '#0000ff'.
                            vec.append(printColor(styleV2ColorToVec4f(mapping.target)))
                            offset = colEnd
                            break
                        }
                    }

                    // continue searching behind the current color
                    matcher.region(colEnd, svg.length)
                }

                if (offset < svg.length) {
                    vec.append(svg, offset, svg.length)
                }

                // Hashes the recolored text, so it only equals an area hash if the area's raw SVG
                // text matches exactly.
                vec.toString().hashCode().toString()

            }
        } catch (e: Throwable) {
            // Any failure, including a parse error from translateHtmlColor, surfaces as an
            // IOException.
            throw IOException(e)
        }
    }

    return null
}

// for the config builder, we will need some way to differentiate two clipart instances
internal fun getAreaSvgContentHash(project: CWProject<out ProjectDocumentBook>, area: Area): String? {
    // Only SVG areas carrying an AreaSVG abstraction can match a clipart.
    if (area.type != AreaType.SVG || !area.hasAbstraction(AreaSVG::class.java)) {
        return null
    }

    val abstraction = area.getAbstraction(AreaSVG::class.java)
    if (!abstraction.isEmpty) {
        val svgId = area.getAbstraction(AreaSVG::class.java).svg
        // The text is read and reduced to its String.hashCode as a decimal string, the same form
        // as the clipart hash.
        val r = project.dsPool.execute(svgId) { tr -> DS.readText(tr, svgId, "UTF8").map { str -> str.hashCode().toString() } }
        // A read error is logged and rethrown as PPMConverterException.Export.
        return r.logErr().getOrThrow { err -> PPMConverterException.Export(err.asException().toString()) }
    } else {
        return null
    }
}

/**
 * Yields '#aarrggbb' in lowercase, e.g. 0x12ab34 with default alpha gives '#ff12ab34'.
 */
private fun intColorToHex(color: Int, alpha: Int = 255): String {
    val a = String.format("%02x", alpha)
    val r = String.format("%02x", color shr 16 and 0xff)
    val g = String.format("%02x", color shr 8 and 0xff)
    val b = String.format("%02x", color shr 0 and 0xff)

    return "#$a$r$g$b"
}

// see: android.graphics.Color.parseColor
private fun translateHtmlColor(str: String): Vec4f {
    // Channels are 0–255 floats; forms without alpha keep a=255.
    val color = Vec4f(0f, 0f, 0f, 255f)

    when (str.length) {
        // A single hex digit is scaled by 17, so "#fff" gives 255 per channel, as in SVGUtil.
        4 -> {
            color.r = (str.substring(1, 2).toInt(16) * 0x11).toFloat()
            color.g = (str.substring(2, 3).toInt(16) * 0x11).toFloat()
            color.b = (str.substring(3, 4).toInt(16) * 0x11).toFloat()
        }

        // The '#argb' form scales each digit by 16, not 17, so 'f' gives 240.
        5 -> {
            color.a = (str.substring(1, 2).toInt(16) * 0x10).toFloat()
            color.r = (str.substring(2, 3).toInt(16) * 0x10).toFloat()
            color.g = (str.substring(3, 4).toInt(16) * 0x10).toFloat()
            color.b = (str.substring(4, 5).toInt(16) * 0x10).toFloat()
        }

        7 -> {
            color.r = (str.substring(1, 3).toInt(16)).toFloat()
            color.g = str.substring(3, 5).toInt(16).toFloat()
            color.b = str.substring(5, 7).toInt(16).toFloat()
        }

        // In the 8-digit form alpha comes first, as '#aarrggbb'.
        9 -> {
            color.a = str.substring(1, 3).toInt(16).toFloat()
            color.r = str.substring(3, 5).toInt(16).toFloat()
            color.g = str.substring(5, 7).toInt(16).toFloat()
            color.b = str.substring(7, 9).toInt(16).toFloat()
        }

        else -> {
            // Any other length is rejected with an IllegalArgumentException.
            throw IllegalArgumentException("unknown format")
        }
    }

    return color
}

/**
 * Splits the packed color int into r, g, b, a channels as 0–255 floats, the scale
 * translateHtmlColor uses.
 */
private fun styleV2ColorToVec4f(color: Color): Vec4f {
    val a = com.brilaro.wdg.Color.alpha(color.color)
    val r = com.brilaro.wdg.Color.red(color.color)
    val g = com.brilaro.wdg.Color.green(color.color)
    val b = com.brilaro.wdg.Color.blue(color.color)

    return Vec4f(r.toFloat(), g.toFloat(), b.toFloat(), a.toFloat())
}

private fun printColor(color: Vec4f): String {
    // Opaque colors print as '#rrggbb'; otherwise alpha is printed as its integer, e.g.
    // (255,0,0,128) gives 'rgba(255,0,0,128)'.
    return if (color.a >= 255) {
        String.format("#%02x%02x%02x", color.r.toInt(), color.g.toInt(), color.b.toInt())
    } else {
        String.format("rgba(%d,%d,%d,%d)", color.r.toInt(), color.g.toInt(), color.b.toInt(), color.a.toInt()) // css style
    }
}
