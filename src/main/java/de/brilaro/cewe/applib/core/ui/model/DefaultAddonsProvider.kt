package de.brilaro.cewe.applib.core.ui.model

import android.content.Context
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.wdyppm.v1.Markers
import de.brilaro.cewe.wdyppm.v1.ProjectDocument

/**
 * The add-ons of a project as its areas carry them (markers of the ADDONS namespace), each with the
 * number of areas that carry it. A project without a page document has none.
 */
class DefaultAddonsProvider(
    private val context: Context,
    private val project: CWProject<*>
) : UtilProductInfo.AddonsWithQuantitiesProvider {

    override val addonsWithQuantities: List<UtilProductInfo.AddonWithQuantity>
        @Throws(InterruptedException::class)
        get() {
            val model = project.model
            val document = (if (model.isPresent) model.get() else null) as? ProjectDocument ?: return emptyList()
            val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider
            return document.groups
                .flatMap { it.sortedAreas }
                .flatMap { it.markers[Markers.Namespace.ADDONS] }
                .groupingBy { it.toInt() }
                .eachCount()
                .map { (addonId, count) -> UtilProductInfo.AddonWithQuantity(articleProvider.getAddOnById(addonId), count) }
        }
}
