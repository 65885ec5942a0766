/*
 * Shows a calendar document's pages in a grid RecyclerView, installing the adapter only once this
 * view has a finished layout. display either runs the setup at once or defers it to the next
 * layout change; both branches set the same span sizes, scroll to the active group and close the
 * adapter about a second after the view is off the window. The TriggerCondition is signalled after
 * each adapter install and reset when state is saved, so a RecyclerView state restore waits until
 * an adapter is in place.
 */
package de.brilaro.cewe.applib.calendar.ui.task.overview

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.calendar.databinding.CalendarOverviewViewBinding
import de.brilaro.cewe.applib.core.utils.UtilOrientation
import de.brilaro.cewe.calendar.ProjectDocumentCalendar
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.core.concurrent.TriggerCondition
import de.brilaro.view_utils.ViewState

import java.lang.ref.WeakReference

import std.datasource.DataSourcePool

class CalendarOverviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    val binding: CalendarOverviewViewBinding
    val recyclerView: RecyclerView
    /**
     * Shared by display, onSaveInstanceState and onRestoreInstanceState and given this view's post
     * function; work queued with then() is held until signal() is called.
     */
    private val initCondition = TriggerCondition(::post)

    init {
        // Inflates the layout with this FrameLayout as its parent, so the RecyclerView from the
        // binding lives inside this view.
        binding = CalendarOverviewViewBinding.inflate(LayoutInflater.from(context), this)
        this.recyclerView = binding.calendarOverviewRecyclerView
    }

    /**
     * The RecyclerView's layoutManager must be a GridLayoutManager, since both branches cast it to
     * one; each call builds a new adapter and adds new listeners.
     */
    fun display(
        dsp: DataSourcePool,
        document: ProjectDocumentCalendar,
        activeGroupId: GroupId?,
        mask: Drawable,
        artwork: Drawable,
        projectActions: CalendarOverviewRecyclerViewAdapter.ProjectActions
    ) {
        // Only a view that is laid out with no pending layout request is set up at once; otherwise
        // the same setup runs on the next layout change.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {

            val plane = document.getPlane(GroupId.Cover, PlaneType.SinglePageCut)
            // The cover plane's shape decides page spans below: a ratio under 1 marks portrait
            // pages, which get 2 spans instead of 3.
            val aspectRatio = plane.width / plane.height
            val isPortrait = aspectRatio < 1f
            // Orientation is read once here and captured by the lookup, so a rotation keeps the
            // old sizes until display runs again.
            val isLandscapeMode = UtilOrientation.isDeviceInLandscapeMode(context)
            val adapter = CalendarOverviewRecyclerViewAdapter(
                recyclerView,
                dsp,
                document,
                aspectRatio,
                projectActions,
                mask,
                artwork
            )
            recyclerView.adapter = adapter
            (recyclerView.layoutManager as GridLayoutManager).spanSizeLookup =
                object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Position 0 is kept apart from every other position, which counts as a
                        // page.
                        val isPortraitPage = position != 0
                        // Example: in landscape with a portrait cover, a page at position 1 takes
                        // 2 spans, so with a grid of six spans three pages share a row.
                        if (isLandscapeMode && isPortraitPage) {
                            return if (isPortrait) 2 else 3
                        }
                        // Position 0, and every position when the device is not in landscape,
                        // takes 6 spans.
                        return 6
                    }
                }

            // Signalled only after the adapter and lookup are set, so a queued state restore runs
            // against the new adapter.
            initCondition.signal()
            if (activeGroupId != null) {
                // Posted so the scroll runs after the new adapter has been taken up; the cast to
                // LinearLayoutManager holds because GridLayoutManager extends it.
                this.post(object : Runnable {
                    override fun run() {
                        val position = adapter.positionFor(activeGroupId)
                        (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                            position,
                            0
                        )
                    }
                })
            }
            // The delayed close tasks reach the adapter only through this weak reference, so they
            // do not hold it themselves.
            val ref = WeakReference<CalendarOverviewRecyclerViewAdapter>(adapter)
            // When the view is not attached now, one close is scheduled for 1000 ms later and
            // skipped if the view got attached by then; no detach listener is added in this case.
            if (!ViewCompat.isAttachedToWindow(this)) {
                main.runDelayed(1000, object : Runnable {
                    override fun run() {
                        ref.get()?.takeIf { !this@CalendarOverviewView.isAttachedToWindow }?.close()
                    }

                })
                return
            }

            addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}
                override fun onViewDetachedFromWindow(v: View) {


                    // Stays registered until the adapter is closed, so a later detach still
                    // schedules a close for this adapter.
                    val listener = this
                    main.runDelayed(1000, object : Runnable {
                        override fun run() {
                            // Checked again after the delay, so a detach followed by a re-attach
                            // within a second leaves the adapter open and the listener in place.
                            if (!this@CalendarOverviewView.isAttachedToWindow) {
                                removeOnAttachStateChangeListener(listener)
                                ref.get()?.close()
                            }
                        }

                    })
                }
            })
        } else {
            // Deferred path for a view that is not yet laid out or has a layout pending.
            this.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    p0: View?,
                    p1: Int,
                    p2: Int,
                    p3: Int,
                    p4: Int,
                    p5: Int,
                    p6: Int,
                    p7: Int,
                    p8: Int
                ) {
                    // Removes itself first so the setup runs once per display call; p0 is the view
                    // this listener was added to.
                    p0?.removeOnLayoutChangeListener(this)
                    // Repeats the immediate branch step for step; a change to one branch needs the
                    // same change in the other.
                    val plane = document.getPlane(GroupId.Cover, PlaneType.SinglePageCut)
                    val aspectRatio = plane.width / plane.height
                    val isPortrait = aspectRatio < 1f
                    val isLandscapeMode = UtilOrientation.isDeviceInLandscapeMode(context)
                    val adapter = CalendarOverviewRecyclerViewAdapter(
                        recyclerView,
                        dsp,
                        document,
                        aspectRatio,
                        projectActions,
                        mask,
                        artwork
                    )
                    recyclerView.adapter = adapter
                    (recyclerView.layoutManager as GridLayoutManager).spanSizeLookup =
                        object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(position: Int): Int {
                                val isPortraitPage = position != 0
                                if (isLandscapeMode && isPortraitPage) {
                                    return if (isPortrait) 2 else 3
                                }
                                return 6
                            }
                        }

                    initCondition.signal()
                    activeGroupId?.let {
                        this@CalendarOverviewView.post(object : Runnable {
                            override fun run() {
                                val position = adapter.positionFor(activeGroupId)
                                (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                                    position,
                                    0
                                )
                            }
                        })
                    }
                    val ref = WeakReference<CalendarOverviewRecyclerViewAdapter>(adapter)
                    if (!ViewCompat.isAttachedToWindow(this@CalendarOverviewView)) {
                        main.runDelayed(1000, object : Runnable {
                            override fun run() {
                                ref.get()
                                    ?.takeIf { !this@CalendarOverviewView.isAttachedToWindow }
                                    ?.close()
                            }

                        })
                        // Leaves only onLayoutChange, after scheduling the single delayed close.
                        return
                    }

                    this@CalendarOverviewView.addOnAttachStateChangeListener(object :
                        OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(v: View) {}
                        override fun onViewDetachedFromWindow(v: View) {
                            val listener = this
                            main.runDelayed(1000, object : Runnable {
                                override fun run() {
                                    if (!this@CalendarOverviewView.isAttachedToWindow) {
                                        removeOnAttachStateChangeListener(listener)
                                        ref.get()?.close()
                                    }
                                }

                            })
                        }
                    })
                }
            })

        }
    }


    /**
     * Stores the superclass state under "super" and the RecyclerView state under
     * "recyclerViewState"; resetting the condition makes a later restore wait for the next adapter
     * install.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val bnd = Bundle()
        bnd.putParcelable("super", super.onSaveInstanceState())
        bnd.putParcelable("recyclerViewState", ViewState.save(recyclerView))
        initCondition.reset()
        return bnd
    }

    /**
     * The state must be the Bundle built by onSaveInstanceState, since any other Parcelable fails
     * the cast.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        val bnd = state as Bundle
        super.onRestoreInstanceState(bnd.getParcelable<Parcelable>("super"))
        // Queued on the condition, so the saved scroll state is applied only after display has
        // installed an adapter.
        initCondition.then {
            ViewState.restore(recyclerView, bnd.getParcelable<Bundle>("recyclerViewState"))
        }
    }
}
