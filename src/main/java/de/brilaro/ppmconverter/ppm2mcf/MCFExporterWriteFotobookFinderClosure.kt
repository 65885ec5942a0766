package de.brilaro.ppmconverter.ppm2mcf

import de.brilaro.cewe.resources.designstyle.V2.model.Orientation

// Maps an orientation to its first layout collection id and the id of its first page type
internal object MCFExporterWriteFotobookFinderClosure : (Orientation) -> Pair<String, String> {
    /**
     * Takes index 0 of both lists, so an orientation with no layout collection ids or no page
     * types throws here.
     */
    override fun invoke(it: Orientation): Pair<String, String> =
        Pair(it.layoutCollectionsDesignElementIds[0], it.pageType[0].id)
}
