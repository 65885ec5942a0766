package de.brilaro.cewe.applib.core.maic.service.model

import de.obberix.calvin.data.MediaItem
import de.obberix.calvin.data.Moment
import std.datasource.abstractions.dao.Id

/**
 * One photo as the MAIC engine sees it: the engine's media item, the moment of the event it was
 * clustered into (null until clustered) and the data source id of the photo.
 */
class MaicMedia(media: MediaItem, moment: Moment?, id: Id) {

    constructor(media: MediaItem, id: Id) : this(media, null, id)

    var media: MediaItem = media
        private set
    var moment: Moment? = moment
        private set
    var id: Id = id
        private set

    /** The three values are replaced together, as the evaluation hands them back. */
    @Synchronized
    fun setMedia(media: MediaItem, moment: Moment?, id: Id) {
        this.media = media
        this.moment = moment
        this.id = id
    }

    /** True when the photo carries the place where it was taken. */
    fun hasGeoLocation(): Boolean = media.metadata.coordinate != null

    /** Scored once the vision attributes of the photo are known. */
    val isScored: Boolean
        get() = media.visionAttributes != null

    /** Photos below the evaluation's minimum edge can't be scored and are left out. */
    val isToSmall: Boolean
        get() = media.metadata.width < MIN_EDGE || media.metadata.height < MIN_EDGE

    companion object {
        private const val MIN_EDGE = 100
    }
}
