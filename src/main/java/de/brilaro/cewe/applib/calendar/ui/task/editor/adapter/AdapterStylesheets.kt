/*
 * A list adapter that shows the stylesheet file names of a calendar project's design collection,
 * one per row. Each row renders the design document assigned to the current group, with that row's
 * stylesheet applied. As with the design documents adapter, the collection loads on a forked
 * thread into a TriggerValue. updateInternal fills the name list from it and refreshes the list
 * once the value is set. Changing the group re-runs that step, and getView reads the group to
 * choose the document.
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
import de.brilaro.cewe.svg_designs.Design
import de.brilaro.cewe.svg_designs.collection.DesignCollection
import de.brilaro.cewe.svg_designs.collection.DesignCollectionFactory
import de.brilaro.cewe.svg_designs.elements.DesignDocument
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.core.concurrent.Forked
import de.brilaro.core.concurrent.TriggerValue

import org.slf4j.LoggerFactory

class AdapterStylesheets(
        private val mContext: Context,
        private var mProject: ProjectDocumentCalendar) : BaseAdapter() {

    companion object {
        private val sViewHeight = UIProperties.dipToPix(90f)
        private val sLogger = LoggerFactory.getLogger(AdapterStylesheets::class.java)
        /**
         * Matches on the document's file name; first throws NoSuchElementException when none
         * match, and the cast fails if the underlying design is not a Design.
         */
        fun getDesignDocumentForFileName(designCollection: DesignCollection, name: String): DesignDocument {
            return ((designCollection.underlyingDesign.get()) as Design).designDocs.first { it.getFilePath().getName() == name }
        }
    }

    private var mDesigns: TriggerValue<DesignCollection> = TriggerValue(main::runLater)
    /**
     * Null until the collection loads, then the stylesheet file names in collection order.
     */
    private var mStyleSheets: List<String>? = null
    private var mGroup: GroupId = GroupId.Cover
    private var mPageAspectRatio: Float

    init {
        val inset = mProject.getPlane(mGroup, PlaneType.SinglePageCut).getInset()
        mPageAspectRatio = inset.getWidth() / inset.getHeight()
        Forked.forkRunIgnoreInterrupt {
            DesignCollectionFactory
                    .load(AbsApplicationCewe.getCeweResources(mContext), Integer.parseInt(mProject.getDesign(0).designElementId))
                    .map { collection ->
                        mDesigns.set(collection)
                    }
        }
        updateInternal()
    }

    private fun updateInternal() {
        mDesigns.then {
            val result: MutableList<String> = mutableListOf()
            // A collection whose stylesheets are null throws here, inside the callback.
            for (i in it.stylesheets!!) {
                result.add(i.getFileName())
            }
            mStyleSheets = result
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int {
        // Reports no rows until the callback has filled the names.
        return if (mStyleSheets == null) 0 else mStyleSheets!!.size
    }

    override fun getItem(position: Int): String? {
        return if (mStyleSheets == null) null else mStyleSheets!!.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = if (convertView == null) {
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_design_documents_item, parent, false) as ViewDesignDocument
        } else {
            convertView as ViewDesignDocument
        }
        // getView runs only when getCount is above zero, which needs the callback, so mDesigns is
        // set by now; the document is chosen by the design file name of the current group.
        val designDocument = getDesignDocumentForFileName(mDesigns.get()!!, mProject.getDesign(mGroup).getDesignFilename())
        if (designDocument == null) {
            // This should never happen.
            throw RuntimeException("failed to load desing document")
        }
        val padding = UIProperties.dipToPix(3f)
        val targetHeight = sViewHeight
        // Same sizing as the design rows: the width cap is the row height times the page ratio, so
        // 270 px at ratio 0.5 gives 135 px.
        view.setMaxWidth((targetHeight * mPageAspectRatio).toInt())
        view.setMaxHeight(targetHeight)
        view.setPadding(padding, 0, padding, 0)
        // Unlike the design documents adapter, this passes the row's stylesheet name and false.
        view.set(mProject, mGroup, designDocument, getItem(position)!!, false)
        return view
    }

    fun setCurrentGroup(group: GroupId) {
        // An unchanged group returns early, so the list is not rebuilt.
        if (group == mGroup) {
            return
        }
        mGroup = group
        updateInternal()
    }
}
