/*
 * Loads a design through a DLCManager and makes sure every font its SVG files may use is
 * available. provideWithDependencies fetches the design, then ensureFonts lists the .svg files
 * under designPath/designId, parses each one, applies the given stylesheets, and collects font
 * families from CSS rules and element attributes. Each distinct family is passed to
 * dlcManager.ensureFont and awaited in turn, and any failure is rethrown as its cause.
 */
package de.brilaro.cewe.resources

import de.brilaro.cewe.resources.dlp.DLCManager
import de.brilaro.svg.CSSRules
import de.brilaro.svg.InputBindings
import de.brilaro.svg.SVGDocument
import std.Result
import std.datasource.DS
import std.datasource.DataSource
import std.datasource.abstractions.dao.DTPath
import std.datasource.abstractions.dao.Path

class DesignDefinition(
    val designDataSource: DataSource,
    val designPath: Path,
    val designElementId: Int,
    val designId: String
) {

    companion object {

        @JvmStatic
        fun provide(
            dlcManager: DLCManager,
            designElementId: Int
        ): DesignDefinition = dlcManager.getDesign(designElementId.toString()).await().getOrThrowCause { it }

        @JvmStatic
        @JvmOverloads
        fun provideWithDependencies(
            dlcManager: DLCManager,
            designElementId: Int,
            inputBindings: InputBindings? = null,
            vararg stylePaths: String
        ): DesignDefinition {
            val d: DesignDefinition = dlcManager.getDesign(designElementId.toString()).await().getOrThrowCause { it }
            d.ensureFonts(dlcManager, inputBindings, *stylePaths)
            return d
        }
    }

    private fun svgPaths(): List<Path> {
        // Lists the entries of designPath/designId rather than designPath itself; the ".svg" match
        // ignores case, so "A.SVG" also counts.
        return DS.list(designDataSource, Path.createChild(designPath, designId)).getOrThrowCause { it }.map {
            it.get(DTPath::class.java).getOrThrowCause { e -> e }
        }

            .filter { it.name.endsWith(".svg", true) }
    }


    @JvmOverloads
    fun getPotentiallyUsedFonts(inputBindings: InputBindings? = null, vararg stylePaths: String): List<String> {
        // A set, so a family named in several files, or in both CSS and an attribute, is ensured
        // only once.
        val set = mutableSetOf<String>()
        val svgFiles = svgPaths()
        svgFiles.forEach { svgFilePath ->
            DS.read(designDataSource, svgFilePath) {
                val doc = SVGDocument(it)

                // Stylesheets are applied before CSSRules is built, so families that come from
                // them are collected too.
                doc.applyStylesheets(inputBindings, *stylePaths)

                val cssRules = CSSRules(doc)
                set += cssRules.usedFontFamilies

                // also collect font families declared directly on the elements
                doc.visitElements { svgElement ->
                    svgElement.fontFamilies().forEach {
                        set.add(it)
                    }
                }

                // The read yields nothing, since it only fills set; getOrThrowCause still surfaces
                // read failures.
                Result.none()
            }.getOrThrowCause { it }
        }

        return set.toList()
    }

    @JvmOverloads
    fun ensureFonts(dlcManager: DLCManager, inputBindings: InputBindings? = null, vararg stylePaths: String) {
        getPotentiallyUsedFonts(inputBindings, *stylePaths).forEach {
            // Each font is awaited before the next, and the first failure stops the rest.
            dlcManager.ensureFont(it).await().getOrThrowCause { e -> e }
        }
    }


}
