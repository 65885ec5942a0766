package de.obberix.calvin

import de.obberix.calvin.data.MediaId
import de.obberix.calvin.data.VisionAttributes

/**
 * Interface for storing and retrieving vision attributes associated with media items.
 */
interface VisionDataStore {

    /**
     * Deletes all stored vision data for all media items.
     */
    fun deleteAll()

    /**
     * Finds wrapped vision data by its corresponding media ID.
     *
     * @param mediaId The unique identifier of the media item to find vision data for.
     * @return The vision data, or null if not found.
     */
    fun find(mediaId: MediaId): VisionAttributes?

    /**
     * Inserts vision data for a media item.
     *
     * @param mediaId The unique identifier of the media item this vision data belongs to.
     * @param attributes The vision attributes to store.
     */
    fun insert(mediaId: MediaId, attributes: VisionAttributes)
}
