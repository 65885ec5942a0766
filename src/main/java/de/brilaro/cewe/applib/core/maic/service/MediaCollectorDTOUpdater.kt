/*
 * Passes a non-null DTO through MediaCollector.updateDTO and keeps the original DTO when that
 * returns null; a null DTO stays null.
 */
package de.brilaro.cewe.applib.core.maic.service

import de.brilaro.android.core.app2.intent.ds.DataSourceIntentContent
import std.datasource.DTO

object MediaCollectorDTOUpdater : DataSourceIntentContent.DTOUpdater {
    override fun update(dto: DTO?): DTO? {
        return dto?.let {
            MediaCollector.updateDTO(it) ?: it
        }
    }
}
