package de.obberix.calvin.naming

import android.content.Context
import de.obberix.calvin.data.Coordinate
import de.obberix.calvin.data.Event
import de.obberix.calvin.internal.closeQuietly
import de.obberix.calvin.naming.geocoder.ReverseGeocoderLanguage
import de.obberix.calvin.naming.internal.Geolocation
import de.obberix.calvin.naming.internal.geocoder.AndroidLocalReverseGeocoder
import de.obberix.calvin.naming.internal.geocoder.LocalReverseGeocoder
import java.io.Closeable

/**
 * Names events after the place where their photos were taken: the event's centre is looked up in
 * the offline world database. The town's name is the event's name; where the database knows no
 * town there, the island, region, state or country is given as a fallback.
 */
class EventNaming internal constructor(private val geocoderFactory: () -> LocalReverseGeocoder) : Closeable {

    private var geocoder: LocalReverseGeocoder? = null

    @Synchronized
    private fun geocoder(): LocalReverseGeocoder = geocoder ?: geocoderFactory().also { geocoder = it }

    /**
     * Names [event]. [homeLocation] is the user's home; events there are named by the caller, so
     * it takes no part in the lookup.
     */
    fun name(event: Event, homeLocation: Coordinate?): EventNamingResult {
        val centroid = event.centroid ?: return EventNamingResult(null, EventNamingResult.Source.NONE, true)
        val location: Geolocation = try {
            geocoder().reverse(centroid)
        } catch (e: Exception) {
            null
        } ?: return EventNamingResult(null, EventNamingResult.Source.NONE, true)
        location.city?.let { return EventNamingResult(it, EventNamingResult.Source.LOCAL, false) }
        val area = location.island ?: location.region ?: location.state ?: location.country
        return EventNamingResult(area, if (area != null) EventNamingResult.Source.LOCAL else EventNamingResult.Source.NONE, true)
    }

    @Synchronized
    override fun close() {
        geocoder?.closeQuietly()
        geocoder = null
    }

    companion object
}

/**
 * Creates the naming service for [language]; the world database is opened at the first lookup.
 */
fun EventNaming.Companion.create(context: Context, language: ReverseGeocoderLanguage): EventNaming =
    EventNaming { AndroidLocalReverseGeocoder(context.applicationContext, language) }
