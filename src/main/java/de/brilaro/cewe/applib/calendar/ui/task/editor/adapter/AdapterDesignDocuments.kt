/*
 * A list adapter that shows, as rows, the alternative design documents for one page variant of a
 * calendar project. The constructor starts loading the project's design collection on a forked
 * thread and stores it in a TriggerValue. updateInternal registers a callback on that value which
 * selects the collection part for the current variant and refreshes the list. The setters change
 * the variant or group and then call updateInternal again, so rows follow the latest state. Until
 * the collection arrives, the adapter reports no rows.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.UIProperties
import de.brilaro.cewe.applib.calendar.R
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.calendar.ProjectDocumentCalendar
import de.brilaro.cewe.svg_designs.collection.DesignCollection
import de.brilaro.cewe.svg_designs.collection.DesignCollectionFactory
import de.brilaro.cewe.svg_designs.collection.DesignCollectionPart
import de.brilaro.cewe.svg_designs.collection.DesignVariant
import de.brilaro.cewe.svg_designs.elements.DesignDocument
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM
import de.brilaro.core.concurrent.Forked
import de.brilaro.core.concurrent.TriggerValue

class AdapterDesignDocuments(
        private val mContext: Context,
        private var mProject: ProjectDocumentCalendar,
        private var mCurrentPageVariant: DesignVariant) : BaseAdapter() {

    companion object {
        /**
         * A fixed row height of 90 dp, converted to pixels once and shared by all instances.
         */
        private val sViewHeight = UIProperties.dipToPix(90f)
    }

    /**
     * Receives the collection from the background load; its callbacks are dispatched through
     * main::runLater.
     */
    private var mDesigns: TriggerValue<DesignCollection> = TriggerValue(main::runLater)
    /**
     * The part matching mCurrentPageVariant; its alternatives are the rows, and it is null until
     * the first callback runs.
     */
    private var mCurrentPart: DesignCollectionPart? = null
    private var mGroup: GroupId = GroupId.Cover
    private var orientation: UtilWDYPPM.Orientation? = null
    /**
     * Page width divided by height, used to limit each row's width; assigned in init and changed
     * through setPageAspectRatio.
     */
    private var mPageAspectRatio: Float

    init {
        // mGroup is still Cover here, so the initial ratio comes from the cover's single-page cut
        // inset.
        val inset = mProject.getPlane(mGroup, PlaneType.SinglePageCut).getInset()
        mPageAspectRatio = inset.getWidth() / inset.getHeight()
        Forked.forkRunIgnoreInterrupt {
            DesignCollectionFactory
                    .load(AbsApplicationCewe.getCeweResources(mContext),
                            Integer.parseInt(mProject.getDesign(0).designElementId))
                    .map { collection ->
                        mDesigns.set(collection)
                    }
        }
        // Registered right away, so the part is chosen as soon as the background load delivers the
        // collection.
        updateInternal()
    }

    fun updateInternal() {
        mDesigns.then {
            mCurrentPart = it.getPartByVariant(mCurrentPageVariant).get()
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int {
        // No collection yet, or a part without alternatives, both give an empty list.
        if (mCurrentPart == null || mCurrentPart!!.alternatives == null) {
            return 0
        }
        return mCurrentPart!!.alternatives!!.size
    }

    override fun getItem(position: Int): DesignDocument? {
        return if (mCurrentPart == null || mCurrentPart!!.alternatives == null) {
            null
        } else mCurrentPart!!.alternatives!![position]
    }

    /**
     * The position doubles as the row id, so ids are stable only while the alternatives list is
     * unchanged.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun isEmpty(): Boolean {
        return count == 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: ViewDesignDocument = if (convertView == null) {
            // The item layout's root must be a ViewDesignDocument, or the cast fails.
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_design_documents_item, parent, false) as ViewDesignDocument
        } else {
            convertView as ViewDesignDocument
        }

        val padding = UIProperties.dipToPix(3f)
        val targetHeight = sViewHeight
        // The width cap is the row height times the page ratio: a 270 px row with ratio 0.5 allows
        // at most 135 px of width.
        view.setMaxWidth((targetHeight * mPageAspectRatio).toInt())
        view.setMaxHeight(targetHeight)
        view.setPadding(padding, 0, padding, 0)

        // Only called for positions below getCount, which is zero while the part is null, so the
        // item is present here.
        view.set(mProject, mGroup, getItem(position)!!, null, true)
        return view
    }

    fun setPageAspectRatio(aspectRatio: Float): Boolean {
        // Returns false and skips the refresh when the ratio is unchanged; otherwise it stores the
        // new ratio and re-runs updateInternal.
        if (mPageAspectRatio == aspectRatio) {
            return false
        }
        mPageAspectRatio = aspectRatio
        updateInternal()
        return true
    }

    fun setProjectOrientation(orientation: UtilWDYPPM.Orientation) {
        this.orientation = orientation
    }

    /**
     * Variants are used to identify a page
     */
    fun setCurrentVariation(variation: DesignVariant) {
        mCurrentPageVariant = variation
        updateInternal()
    }

    /**
     * The group is read by getView when rendering, so changing it refreshes the rows through
     * updateInternal.
     */
    fun setCurrentGroup(group: GroupId) {
        mGroup = group
        updateInternal()
    }
}
