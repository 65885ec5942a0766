package de.brilaro.cewe.applib.calendar.ui.task.assistent

/**
 * What the calendar style selection (FragmentStyleSelectionCalendar) reports to its screen: the
 * style the user has chosen.
 */
fun interface SignalsStyleCalendar {
    fun styleSelected(style: ModelStyleCalendar)
}
