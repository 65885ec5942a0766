/*
 * Asks the Calvin event-naming component to name the wrapped event, passing the optional home
 * location through unchanged, and returns the naming result; the scope argument goes unused.
 */
package de.brilaro.cewe.applib.core.maic.service

import de.obberix.calvin.Calvin
import de.obberix.calvin.data.Coordinate
import de.obberix.calvin.naming.EventNamingResult
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent

import kotlinx.coroutines.CoroutineScope

internal class MaicServiceUtilCompanionNameClosure(
    private val calvin: Calvin,
    private val event: MaicEvent,
    private val homeLocation: Coordinate?,
) : suspend (CoroutineScope) -> EventNamingResult {

    override suspend fun invoke(scope: CoroutineScope): EventNamingResult {
        val eventNaming = calvin.eventNaming
        return eventNaming.name(event.event, homeLocation)
    }
}
