package de.brilaro.cewe.applib.core.ui.views.photomyne

import android.content.Context
import de.brilaro.android.sourcemanager.BaseSources.SourceAlbums
import de.brilaro.android.sourcemanager.SourceManager
import de.brilaro.cewe.applib.core.R
import de.brilaro.core.log.Log
import std.datasource.DS
import std.datasource.abstractions.dao.DTDisplayName
import std.datasource.abstractions.dao.DTEntryType
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.Id

/**
 * Detects whether Photomyne should be used and if the sources contain a "Photomyne Scans" album.
 */
object PhotomyneDetector {
    private const val PHOTOMYNE_IDENTIFIER = "Photomyne Scans"

    /**
     * @return true, if photomyne should be shown in the app according to the resource configuration.
     */
    @JvmStatic
    fun showPhotomyne(context: Context): Boolean {
        // Any failure reading the flag, such as a missing resource, is logged and treated as
        // disabled.
        return try {
            context.resources.getBoolean(R.bool.photomyne_is_enabled)
        } catch (t: Throwable) {
            Log.e(PhotomyneDetector::class.java, t)
            false
        }
    }

    /**
     * @return the id of the "Photomyne Scans" album in the sources, null if none was found.
     */
    @JvmStatic
    fun getPhotomyneId(): Id? {
        // The albums source is looked up by its class simple name, which must match the id it was
        // registered under.
        val dataSourceOptional =
            SourceManager.get().getSourceBySourceId(SourceAlbums::class.java.simpleName)
        if (!dataSourceOptional.isPresent) {
            Log.e(
                PhotomyneDetector::class.java,
                "${SourceAlbums::class.java.name} not found in ${SourceManager::class.java.name}."
            )
            return null
        }
        // Lists only the root level of the albums source; albums nested deeper are not searched.
        DS.list(dataSourceOptional.get().dataSource, Id.createEmpty(dataSourceOptional.get().dataSource.id))
            .apply {
                if (hasErr()) {
                    Log.e(PhotomyneDetector::class.java, err.asException())
                    return null
                }

                get().forEach {
                    // An entry counts only if both type and display name resolve and the type is a
                    // directory.
                    if (it.get(DTEntryType::class.java).isOk && it.get(DTEntryType::class.java)
                            .get() == DTEntryType.EntryType.Directory && it.get(DTDisplayName::class.java).isOk
                    ) {
                        // Substring match, so any album whose name contains the identifier
                        // qualifies, and the first one in listing order wins.
                        if (it.get(DTDisplayName::class.java).get().contains(PHOTOMYNE_IDENTIFIER)) {
                            return it.get(DTId::class.java).get()
                        }
                    }
                }
            }
        Log.d(PhotomyneDetector::class.java, "No album named \"$PHOTOMYNE_IDENTIFIER\" found.")
        return null
    }
}
