/*
 * Hosts a CalendarOverviewControllerView as its fragment view and passes display requests on to
 * it. onCreateView builds the controller view, registers it with the fragment's signals and gives
 * it a fixed id. display must come after onCreateView, because controllerView is lateinit.
 */
package de.brilaro.cewe.applib.calendar.ui.task.overview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import de.brilaro.cewe.applib.calendar.R
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib_book.overview.CalendarOverviewControllerView

import java.lang.ref.WeakReference

import org.slf4j.LoggerFactory

class FragmentCalendarOverview : Fragment() {

    /**
     * Signals object created through SimpleEvent; the controller view's signals are registered
     * with it in onCreateView.
     */
    val signals: CalendarOverviewControllerView.Signals =
        SimpleEvent.create(CalendarOverviewControllerView.Signals::class.java)
    lateinit var controllerView: CalendarOverviewControllerView


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With no context, no view is created and controllerView stays unset, so a later display
        // call throws.
        val ctx = context ?: return null
        LoggerFactory.getLogger("TESTING").debug("Creating CalOverview")
        controllerView = CalendarOverviewControllerView(ctx)
        // The fragment's signals are handed over inside a WeakReference.
        SimpleEvent.register(controllerView.signals, WeakReference(signals))
        controllerView.id = R.id.CalendarOverviewFragment
        return controllerView
    }

    /**
     * Hands the project id to the controller view; it needs onCreateView to have created that
     * view.
     */
    fun display(projectId:String){
        LoggerFactory.getLogger("TESTING").debug("Display Calendar")
        controllerView.display(projectId)
    }
}
