/*
 * Resolves a production background into a resource id and a decoder that crops images to the
 * plane's aspect ratio. Each build takes the id from the background's JSON, rebuilds the plane
 * rect and uses its width-to-height ratio as revision. A new BitmapInputDecoder is made only when
 * none exists or that ratio changes, and it borrows settings from the image decoder of the nearest
 * project scope.
 */
package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.decoder.BitmapInputDecoder
import de.brilaro.cewe.grendelppm.context.decoder.ImageInputDecoder
import de.brilaro.cewe.grendelppm.context.decoder.InputDecoder
import de.brilaro.cewe.grendelppm.context.scope.BuildScopeProject
import de.brilaro.cewe.grendelppm.util.SingleEntryCache
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground
import std.datasource.abstractions.dao.Id

class WidgetStateResourceBackgroundImageInPlane(
    private val areaProductionBackground: AreaProductionBackground,
    private val planeRect: WidgetStateRect
) :
    WidgetStateResource {

    override var id: String? = null

    private val idCache = SingleEntryCache<Id?, String?>()
    override var revision: Double = 0.0

    override lateinit var decoder: InputDecoder

    override fun build(buildContext: BuildContext) {
        val background = areaProductionBackground.background
        // the json id is only recomputed when the background changes
        val entry = idCache.entry
        // The comparison uses ==, so an equal but distinct background object also reuses the
        // cached JSON.
        val uuid = if (entry != null && entry.first == background) {
            entry.second
        } else {
            val json = background?.toJson()
            idCache.entry = background to json
            json
        }

        id = if (uuid == null) null else uuid

        planeRect.build(buildContext)
        // For example, 400 wide by 300 tall gives 1.333. A zero height gives Infinity, or NaN when
        // the width is zero too, and NaN never equals revision, so the decoder would be recreated
        // on every build.
        val aspect = planeRect.bounds.rectWidth() / planeRect.bounds.rectHeight()

        if (!this::decoder.isInitialized || aspect != revision) {
            revision = aspect
            // walk up the context chain to the enclosing project scope
            var context: BuildContext? = buildContext
            var project: BuildScopeProject? = null
            while (context != null) {
                if (context is BuildScopeProject) {
                    project = context
                    break
                }
                context = context.parent
            }
            // requireNotNull throws IllegalArgumentException when no ancestor context is a project
            // scope, and the cast fails when that scope's decoder is not an ImageInputDecoder.
            val imgDecoder = (requireNotNull(project).imageDecoder as ImageInputDecoder)

            decoder =
                BitmapInputDecoder(
                    imgDecoder.dsp,
                    imgDecoder.verifyInput,
                    // crops the center to the aspect ratio of the plane
                    BitmapInputDecoder.BitmapCropCenter(aspect)
                )
        }

    }
}
