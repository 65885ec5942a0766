/*
 * Holds settable hooks for the conversion and exports a project into a per-project .xmcf
 * directory. The actual writing is handed to MCFExporter together with the configured area HTML
 * callback.
 */
package de.brilaro.ppmconverter

import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.resources.CWResourcesFactory
import de.brilaro.ppmconverter.ppm2mcf.MCFExporter
import java.io.File

object PPMConverter {

    @JvmStatic
    var cmpUploader: PPMConverterCMPUploader? = null

    @JvmStatic
    var cmpPhotoIdProvider: PPMConverterPhotoIdProvider? = null

    @JvmStatic
    var areaHtmlCallback: AreaHtmlCallback? = null

    init {
        println("object PPMConverter init()")
    }

    @JvmStatic
    @Throws(PPMConverterException::class)
    fun exportToMCF(
        path: File,
        cwProject: CWProject<*>,
        resources: CWResourcesFactory,
        number: Int?,
        text: String?,
    ): File {
        val exportDirName = "exportedProject-${cwProject.id}.xmcf"
        val dir = File(path, exportDirName)

        // An earlier export with the same project id is removed first, so the writer starts from
        // an empty directory. If the removal fails, the export aborts with Export.
        if (dir.exists()) {
            val success = dir.deleteRecursively()
            if (!success) {
                throw PPMConverterException.Export("Could not delete previous exported project with the same id (${cwProject.id})")
            }
        }
        assertDir(dir)
        assertDir(dir.resolve("thumbnails"))
        assertDir(dir.resolve("data_mcf-Dateien"))

        // areaHtmlCallback must be set beforehand, because the !! throws NullPointerException when
        // it is null.
        return MCFExporter(dir, cwProject, resources, areaHtmlCallback!!, number, text).writeFotobook()
    }
}
