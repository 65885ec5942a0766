/*
 * Builds and caches the widget tree for one page group. createEntry constructs a WidgetGroupEntry
 * under the monitors of the group's parent document and of the group. The entry filters the
 * group's areas through the project theme, stores a hash of them as its revision, and stacks
 * widgets from them. didChangeDependencies recomputes that hash from the current build context and
 * compares it with the stored one, so it reports a change whenever the visible areas differ.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.scope.BuildScopeProject
import de.brilaro.cewe.grendelppm.util.calculateHash
import de.brilaro.cewe.grendelppm.util.getPlaneBounds
import de.brilaro.cewe.grendelppm.widget.selectable.WidgetContentHtmlSelectable
import de.brilaro.cewe.grendelppm.widget.selectable.WidgetContentImageWithGridSelectable
import de.brilaro.cewe.grendelppm.widget.selectable.WidgetContentSVGSelectable
import de.brilaro.cewe.grendelppm.widget.selectable.WidgetGhostImageIfSelected
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaHtml
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.AreaImageArtwork
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground
import de.brilaro.cewe.wdyppm.v1.AreaSVG
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.PlaneType

/**
 * Both bounds and planeBounds default to the group's SinglePageCut plane bounds; only planeBounds
 * reaches the entry, where it crops unmasked layers.
 */
class WidgetGroup @JvmOverloads constructor(private val group: Group, override val bounds: vec4d = getPlaneBounds(group, PlaneType.SinglePageCut), private val planeBounds: vec4d = getPlaneBounds(group, PlaneType.SinglePageCut)) : WidgetCache<WidgetGroup.WidgetGroupEntry>(), WidgetWithBounds {
    override fun createEntry(initialBuildContext: BuildContext): WidgetGroupEntry {
        // With a parent document, the document's monitor is taken before the group's; without one,
        // only the group's monitor is held.
        group.parentDocument?.let { document ->
            synchronized(document) {
                group?.let { group ->
                    synchronized(group) {
                        return WidgetGroupEntry(initialBuildContext,group,planeBounds)
                    }
                } ?: return WidgetGroupEntry(initialBuildContext,group,planeBounds)
            }
        } ?: group?.let { group ->
            synchronized(group) {
                return WidgetGroupEntry(initialBuildContext,group,planeBounds)
            }
        } ?: return WidgetGroupEntry(initialBuildContext,group,planeBounds)
    }

    override fun didChangeDependencies(buildContext: BuildContext, entry: WidgetGroupEntry): Boolean {
        val rev = WidgetGroupEntry.createRevision(buildContext, group)
        // Returns true when the stored revision is not an Int or differs from the fresh hash, e.g.
        // when the theme starts hiding a placeholder area.
        return entry.revision !is Int || rev != entry.revision
    }

    class WidgetGroupEntry(initialBuildContext: BuildContext, val group: Group,planeBounds: vec4d) : WidgetContainer() {

        companion object {
            /**
             * Throws IllegalArgumentException from requireNotNull when no BuildScopeProject is
             * found in the context chain; otherwise keeps sortedAreas order, minus placeholder ids
             * when the theme hides empty placeholders.
             */
            private fun getVisibleAreas(buildContext: BuildContext, group: Group): List<Area> {
                // walk up the context chain to the nearest project scope
                val buildScopeProject = buildContext as? BuildScopeProject ?: run {
                    var context: BuildContext? = buildContext
                    // Ends either at a BuildScopeProject or at null after the root context.
                    while (context != null && context !is BuildScopeProject) {
                        context = context.parent
                    }
                    context as? BuildScopeProject
                }
                val theme = requireNotNull(buildScopeProject).getTheme(group.parentDocument)
                val areas = group.sortedAreas
                return if (theme.emptyPlaceHolderVisible) {
                    areas
                } else {
                    val placeHolderAreaIds = theme.placeHolderAreaIds
                    areas.filter {
                        !placeHolderAreaIds.contains(it.id)
                    }
                }
            }

            /**
             * Feeds each area's identity hash and id to calculateHash in list order, so
             * reordering, adding or removing an area, or swapping in a new object with the same
             * id, changes the input sequence.
             */
            private fun createRevision(areas: List<Area>): Int {
                var hashCode = calculateHash {
                    areas.forEach {
                        update(System.identityHashCode(it))
                        update(it.id)
                    }
                }
                return hashCode
            }
            fun createRevision(buildContext: BuildContext, group: Group): Int {
                return createRevision(getVisibleAreas(buildContext, group))
            }

        }
        /**
         * Always assigned inside the children initializer below, during construction, so
         * didChangeDependencies can read it afterwards.
         */
        lateinit var revision: Any
        // ghost images of image areas are always rendered
        override val children: List<Widget> = run {

            // Areas are read once, with the context the entry was created with; later contexts
            // only affect the revision check.
            val areas = getVisibleAreas(initialBuildContext,group)
            revision = createRevision(areas)


            // An area that has several of the abstractions filtered for here and below yields a
            // widget in each matching list.
            val artworkBackgroundAreaImages = areas.mapNotNull {
                if (it.hasAbstraction(AreaImageArtwork::class.java)) it.getAbstraction(AreaImageArtwork::class.java) else null
            }.map { WidgetImageArtworkBackground(it) }

            val artworkProductionBackgroundAreaImages = areas.mapNotNull {
                if (it.hasAbstraction(AreaProductionBackground::class.java)) it.getAbstraction(AreaProductionBackground::class.java) else null
            }.map { WidgetImageProductionBackground(it) }

            val artworkForegroundAreaSVGs = areas.mapNotNull {
                if (it.hasAbstraction(AreaSVGArtwork::class.java)) it.getAbstraction(AreaSVGArtwork::class.java) else null
            }.map { WidgetSVGArtworkForeground(it) }

            val ghostImages = areas.mapNotNull {
                if (it.hasAbstraction(AreaImage::class.java)) it.getAbstraction(AreaImage::class.java) else null
            }.map { WidgetGhostImageIfSelected(it) }

            // one content widget per area: image first, then SVG, then HTML
            val contentDisplayAreas = areas.mapNotNull { area ->
                (if (area.hasAbstraction(AreaImage::class.java)) WidgetContentImageWithGridSelectable(area.getAbstraction(AreaImage::class.java)) else null)
                    ?: (if (area.hasAbstraction(AreaSVG::class.java)) WidgetContentSVGSelectable(area.getAbstraction(AreaSVG::class.java)) else null)
                    ?: (if (area.hasAbstraction(AreaHtml::class.java)) WidgetContentHtmlSelectable(area.getAbstraction(AreaHtml::class.java)) else null)
            }

            // Only the first SVG artwork with a non-null mask is used, and that one artwork masks
            // both the production backgrounds and the content.
            val maskingArtworkForeGroundArea = areas.mapNotNull {
                if (it.hasAbstraction(AreaSVGArtwork::class.java)) it.getAbstraction(AreaSVGArtwork::class.java) else null
            }.firstOrNull { it.mask != null }
            // Always wraps the list in one widget, even an empty list. The result stacks artwork
            // backgrounds, masked production backgrounds, ghost images, masked content and SVG
            // foregrounds, in that order.
            fun masked(children: List<Widget>): Widget {
                // with a masking artwork the children are masked by it
                return maskingArtworkForeGroundArea?.let {
                    WidgetSVGArtworkMaskOrContainer(it,*children.toTypedArray())
                }
                // otherwise they are cropped to the plane bounds
                        ?: WidgetCroppedToBounds(planeBounds,*children.toTypedArray())
            }

            (artworkBackgroundAreaImages
            +masked(artworkProductionBackgroundAreaImages)
            +ghostImages
            +masked(contentDisplayAreas)
            +artworkForegroundAreaSVGs
            )
        }
    }
}
