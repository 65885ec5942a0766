/*
 * Caches a design through the DLCManager, keyed by its design element id. Designs already present
 * locally are skipped; otherwise the definition with its dependencies is loaded first, then the
 * design from the dlp.
 */
package de.brilaro.cewe.resources.shop.resources

import de.brilaro.cewe.resources.DesignDefinition
import de.brilaro.cewe.resources.dlp.DLCManager
import de.brilaro.cewe.xtci.model.shop_system.Design

class DesignCacheResource(val dlcManager: DLCManager, val designElementId: Int): CacheResource {

    override val id = designElementId.toString()

    constructor(dlcManager: DLCManager, design: Design): this(dlcManager, design.designElementId)

    /**
     * Must be executed from a background thread since it communicates with the dlcManager/dlp
     */
    override fun provideToCache() {
        if (dlcManager.isDesignPresentLocally(designElementId.toString()))
            return
        DesignDefinition.provideWithDependencies(dlcManager, designElementId)
        dlcManager.dlp.getDesign(DLCManager.DLP.GetDesign(designElementId))
    }

    override fun removeFromCache() {
        dlcManager.removeDesign(designElementId.toString())
    }
}
