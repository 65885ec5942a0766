/*
 * Holds fixed ids and settings for photo selection lists: folders whose query is skipped, data
 * sources that reuse pool-cached DTOs, the camera roll root and a select-all cap.
 */
package de.brilaro.cewe.applib.core.states.photoselection

import de.brilaro.android.sourcemanager.ISourceManager
import de.brilaro.android.sourcemanager.SourceManager
import std.datasource.abstractions.dao.Id

object DSListRecyclerViewAdapterConstants {

    private val googlePhotosAutoBackup : Id? =
            Id.parse("{\"p\":[\"%%auto-backup%%\"],\"f\":\"\",\"i\":\"google\"}").asNullable()

    fun googlePhotosAutoBackup() =
        googlePhotosAutoBackup

    /**
     * Returns null when no camera roll source is found or it is not an ISource.
     */
    fun cameraFolder() : Id? {
        (SourceManager.get().getSourceBySourceId("SourceCameraRoll").asNullable() as? ISourceManager.ISource)?.let {
            return it.rootDirectory
        }
        return null
    }

    /**
     * Must stay below googlePhotosAutoBackup, since properties initialise in order; filterNotNull
     * drops the id if parsing gave none.
     */
    private val skipFolderQueryIds = hashSetOf(googlePhotosAutoBackup()).filterNotNull().toHashSet()

    fun skipFolderQuery(): Set<Id> = skipFolderQueryIds

    private val cacheIds = hashSetOf("mediastore", "local-fs")

    fun getCacheIds (): HashSet<String> = cacheIds

    /**
     * Only mediastore and local-fs parents qualify.
     */
    fun useDTOCache(parent: Id) = cacheIds.contains(parent.dataSourceId)

    val selectAllLimit = 1000
}
