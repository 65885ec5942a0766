package de.brilaro.cewe.applib.calendar.ui.task.assistent

import de.brilaro.cewe.calendar.CalendariumSettings
import de.obberix.dlp.model.Design

/**
 * A calendar style the user can choose in the assistant: a design of the design download for one
 * calendar article, shown for a calendar that starts in January of the given year.
 */
class ModelStyleCalendar(
    val design: Design,
    val articleId: Int,
    val year: Int,
    val locale: String,
) {
    val designElementId: String
        get() = design.designElementId.toString()

    /** The design's production id; the title step sets it as the calendar's design id. */
    val productionID: String?
        get() = design.productionId

    /** A default style of the customization that the assistant carries on; none unless one is set. */
    var customDefaultStyle: String? = null

    /** The price class of the design, whose design-content add-on is charged with the article. */
    val priceClass: String?
        get() = design.priceClass

    /**
     * The settings of a calendar in this style: January of the year, the locale, the design and,
     * where the app shows it, the copyright.
     */
    fun toCalendariumSettings(drawCopyright: Boolean): CalendariumSettings {
        val settings = CalendariumSettings()
        settings.startYear = year
        settings.startMonth = CalendariumSettings.Month.JANUARY
        settings.setLocale(locale)
        settings.setHasCopyright(drawCopyright)
        settings.designElementId = designElementId
        settings.designId = design.productionId
        return settings
    }
}
