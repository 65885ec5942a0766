/*
 * Shows MAIC events in a RecyclerView inside a loading frame, with a header row first, and reports
 * a tapped event through onEventSelected. reinit shows the loading view, resets mEventTrigger, and
 * registers callbacks with then. It then loads the events from MaicService on another thread and
 * sets the trigger with them. Those callbacks build the adapter and switch from the loading view
 * to the list. The adapter keeps every event when show-all is on, otherwise only meaningful ones.
 * Saved state is a Bundle holding the show-all flag and the list's view state, and a configuration
 * change rebuilds the layout and reapplies that Bundle.
 */
package de.brilaro.cewe.applib_book.views

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.utils.UtilBundle
import de.brilaro.cewe.applib.book.databinding.ViewChooseMaicAutogeneratorEventBinding
import de.brilaro.cewe.applib.book.databinding.ViewChooseMaicAutogeneratorEventEventBinding
import de.brilaro.cewe.applib.book.databinding.ViewChooseMaicAutogeneratorEventHeaderBinding
import de.brilaro.cewe.applib.core.maic.service.MaicService
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame
import de.brilaro.cewe.applib.core.utils.ViewThreads
import de.brilaro.core.concurrent.TriggerValue
import de.brilaro.view_utils.ViewState

class ViewChooseMaicAutogeneratorEvent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LoadingFrame(context, attrs, defStyleAttr) {
    /**
     * Assigned only in reinit, which init runs, so it is set before any save or restore.
     */
    lateinit var mList: RecyclerView
    private var mShowingAllEvents = false

    fun interface OnEventSelected {
        fun onEventSelected(event: MaicEvent?)
    }

    var onEventSelected: OnEventSelected? = null
    /**
     * Each runnable the trigger schedules is handed to main.runLater.
     */
    private var mEventTrigger: TriggerValue<Array<MaicEvent>> =
        TriggerValue { r -> main.runLater(r) }
    private val mThreads = ViewThreads(this)

    val isShowingAllEvents: Boolean
        get() = mShowingAllEvents

    fun showAllEvents(showAll: Boolean) {
        mShowingAllEvents = showAll
        // Nothing is rebuilt here directly; the adapter is replaced from the callback that
        // receives the event array.
        mEventTrigger.then { events: Array<MaicEvent> ->
            setupAdapter(
                events,
                showAll
            )
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // The keys "super", "showAll" and "list" must match those read in onRestoreInstanceState.
        val b = UtilBundle.BundleBuilder(null).putParcelable("super", super.onSaveInstanceState()).bundle
        b.putBoolean("showAll", mShowingAllEvents)
        b.putBundle("list", ViewState.save(mList))
        return b
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Expects the Bundle built by onSaveInstanceState; any other Parcelable fails this cast.
        val b = state as Bundle
        super.onRestoreInstanceState(b.getParcelable<Parcelable?>("super"))
        mEventTrigger.then{ events: Array<MaicEvent> ->
            mShowingAllEvents = b.getBoolean("showAll")
            setupAdapter(events, mShowingAllEvents, b.getBundle("list"))
        }
    }

    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable?>) {
        // Child views do not save their own state by id; the list's state travels in this view's
        // Bundle instead.
        dispatchFreezeSelfOnly(container)
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable?>) {
        dispatchThawSelfOnly(container)
    }
    fun reinit() {
        switchToLoadingView()

        // Resetting before registering and before the background load means the callbacks below
        // are tied to this new load.
        mEventTrigger.reset()
        showAllEvents(mShowingAllEvents)
        mThreads.switchThread{
            mEventTrigger.set(MaicService.getInstance(context).events)
        }


        // Inflated without attaching; the list is shown later through switchToView.
        val ui: ViewChooseMaicAutogeneratorEventBinding =
            ViewChooseMaicAutogeneratorEventBinding.inflate(LayoutInflater.from(context), this, false)
        mList = ui.maicEventChooseAutogeneratorEventList as RecyclerView
        if (mList.layoutManager is GridLayoutManager) {
            val gridLayoutManager = mList.layoutManager as GridLayoutManager
            // the header row spans both columns
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Example: with two columns, position 0 (header) takes span 2 and each event
                    // takes 1, so events pair up below a full-width header.
                    return if (position == 0) 2 else 1
                }
            }
            gridLayoutManager.isItemPrefetchEnabled = true
            gridLayoutManager.initialPrefetchItemCount = 10
        }
        // GridLayoutManager is itself a LinearLayoutManager, so grids pass this check too.
        if (mList.layoutManager is LinearLayoutManager) {
            val gridLayoutManager = (mList.layoutManager) as LinearLayoutManager?
            gridLayoutManager!!.isItemPrefetchEnabled = true
            gridLayoutManager.initialPrefetchItemCount = 10
        }
        // Swaps from the loading view to the list once events are set.
        mEventTrigger.then { events: Array<MaicEvent>? -> switchToView(mList, null) }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Saved before reinit replaces mList, so the old list's view state and flag carry over.
        // The restore callback then builds the adapter again with that state.
        val s = onSaveInstanceState()
        reinit()
        onRestoreInstanceState(s)
    }

    private fun setupAdapter(events: Array<MaicEvent>, showAll: Boolean, state: Bundle? = null) {
        // A new adapter is made each time, so the filter follows the showAll argument passed in.
        mList.setAdapter(MaicEventAdapter(this, events, showAll))
        if (state != null) {
            ViewState.restore(mList, state)
        }
    }

    /**
     * The adapter keeps a reference to the outer view only to reach its current onEventSelected on
     * each tap.
     */
    class MaicEventAdapter(
        val parent: ViewChooseMaicAutogeneratorEvent,
        allEvents: Array<MaicEvent>,
        showAll: Boolean
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val events: MutableList<MaicEvent>

        init {
            val list = ArrayList<MaicEvent>()
            for (e in allEvents) {
                // Example: three events with one meaningful and showAll false keeps one, so the
                // adapter reports two rows.
                if (showAll || e.isMeaningful) {
                    list.add(e)
                }
            }
            this.events = list
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return if (viewType == ViewType.Event.ordinal) {
                val ui: ViewChooseMaicAutogeneratorEventEventBinding = ViewChooseMaicAutogeneratorEventEventBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                EventViewHolder(ui)
            } else if (viewType == ViewType.Header.ordinal) {
                val ui: ViewChooseMaicAutogeneratorEventHeaderBinding = ViewChooseMaicAutogeneratorEventHeaderBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                HeaderViewHolder(ui)
            } else {
                throw NotImplementedError()
            }
        }

        // one extra row for the header at position 0
        override fun getItemCount(): Int {
            // Event rows therefore map to events[position - 1].
            return events.size + 1
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            if (getItemViewType(position) == ViewType.Event.ordinal) {
                val v = holder as EventViewHolder
                v.setEvent(events[position - 1], position - 1)
                // The listener captures the bind-time position, so a row's click always reports
                // the event it was bound with.
                holder.itemView.setOnClickListener { v1: View? ->
                    parent.onEventSelected?.onEventSelected(events[position - 1])
                }
            } else if (getItemViewType(position) == ViewType.Header.ordinal) {
            }
        }

        /**
         * Ids equal adapter positions, with the header at 0.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItemViewType(position: Int): Int {
            super.getItemViewType(position)
            if (position == 0) {
                return ViewType.Header.ordinal
            }
            return ViewType.Event.ordinal
        }

        /**
         * Ordinals serve as the view-type ints, Header 0 and Event 1; both onCreateViewHolder and
         * getItemViewType use them, so they stay consistent.
         */
        enum class ViewType {
            Header, Event
        }
    }

    class EventViewHolder(binding: ViewChooseMaicAutogeneratorEventEventBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        val binding: ViewChooseMaicAutogeneratorEventEventBinding

        init {
            this.binding = binding
        }

        fun setEvent(event: MaicEvent, pos: Int) {
            binding.event.setEvent(event)
        }
    }

    class HeaderViewHolder(binding: ViewChooseMaicAutogeneratorEventHeaderBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        val binding: ViewChooseMaicAutogeneratorEventHeaderBinding

        init {
            this.binding = binding
        }
    }

    /**
     * Placed after the property initializers, so mEventTrigger and mThreads already exist when
     * reinit uses them. Moving it above them would make reinit see them uninitialized.
     */
    init {
        reinit()
    }
}
