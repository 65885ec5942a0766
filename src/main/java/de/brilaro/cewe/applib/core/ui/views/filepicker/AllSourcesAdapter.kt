/*
 * Lists every visible photo source from the source manager as adapter rows, each wrapped in an
 * ICustomSource. The constructor must run off the main thread. It places the classes named in
 * sourceOrder first, in that order, and appends the rest in their original order. It may then
 * insert a Photomyne provider and an experimental Google source. getView builds each row from the
 * source's own preview or from a generic holder. Row clicks and jumpTo both report the chosen
 * source through the single OnCustomSourceClickedListener.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.filepicker.SourceAdapterMerged
import de.brilaro.android.fileselection.IFileSelection
import de.brilaro.android.sourcemanager.BaseSources.SourceAlbums
import de.brilaro.android.sourcemanager.BaseSources.SourceCameraRoll
import de.brilaro.android.sourcemanager.BaseSources.SourceExplorer
import de.brilaro.android.sourcemanager.ISourceManager
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.maic.service.MaicService
import de.brilaro.cewe.applib.core.maic.service.datasource.SourceMaicEvents
import de.brilaro.cewe.applib.core.photobucket.SourcePhotoBucket
import de.brilaro.cewe.applib.core.sources.SourceAdobe
import de.brilaro.cewe.applib.core.sources.SourceCWCloud
import de.brilaro.cewe.applib.core.sources.SourceDropbox
import de.brilaro.cewe.applib.core.sources.SourceGooglePhotos
import de.brilaro.cewe.applib.core.sources.SourceIntentContent
import de.brilaro.cewe.applib.core.sources.SourceSmb
import de.brilaro.cewe.applib.core.sources.SourceSynology
import de.brilaro.cewe.applib.core.states.photoselection.adobecc.DSPhotoselectionSourceAdobeCC
import de.brilaro.cewe.applib.core.states.photoselection.album.AlbumsSource
import de.brilaro.cewe.applib.core.states.photoselection.camera.DSPhotoselectionSourceCamera
import de.brilaro.cewe.applib.core.states.photoselection.cmp.DSPhotoSelecionCMPSource
import de.brilaro.cewe.applib.core.states.photoselection.dropbox.DSPhotoselectionSourceDropbox
import de.brilaro.cewe.applib.core.states.photoselection.googlephotos.DSPhotoselectionSourceGooglePhotos
import de.brilaro.cewe.applib.core.states.photoselection.maic.MaicSource
import de.brilaro.cewe.applib.core.states.photoselection.sdcard.DSPhotoselectionSourceSDCard
import de.brilaro.cewe.applib.core.states.photoselection.sharing.DSPhotoselectionSourceSharing
import de.brilaro.cewe.applib.core.states.photoselection.smb.DSPhotoselectionSourceSMB
import de.brilaro.cewe.applib.core.states.photoselection.synology.DSPhotoselectionSourceSynology
import de.brilaro.cewe.applib.core.ui.views.photomyne.PhotomyneDetector
import de.brilaro.cewe.applib.core.ui.views.photomyne.PhotomyneViewProvider
import de.brilaro.view_navigation.INavigation
import org.slf4j.LoggerFactory
import std.datasource.abstractions.dao.Id

class AllSourcesAdapter(context: Context) : BaseAdapter() {
    
    interface ICustomSource {
        // This method is used to check if a Source can open a File with a certain Id.
        // It is used to check if a file e.g. in the intent can be opened by any source
        // to open the correct one.
        //
        fun canOpen(id: Id): Boolean

        // Get the Image Id of the Icon that is used as the Preview in any ListView
        //
        fun getPreviewIconId(): Int
        /**
         * String resource ids. getView resolves them only when getPreview returns null.
         */
        fun getDescriptionStringId(): Int
        fun getTitleStringId(): Int
        
        // Get a previewView that is shown in a listview
        //
        fun getPreview(context: Context): View?

        // Get a fullView of the source
        //
        fun getView(context: Context): View?

        // Start an alternative presenting.
        //
        fun startAlternativeSelection(context: Context, existing: IFileSelection?, frame: INavigation?)

        // Wether the icon should be dyed or whether the given icon is already useable as is
        //
        fun colorIcon(): Boolean

        fun isOnlineSource(): Boolean
    }

    /**
     * Marks full source views that can start at a given file. jumpTo skips any source whose
     * getView result does not implement it.
     */
    interface ICustomSourceView {
        fun setInitialId(id: Id?)
    }

    interface IChangeRunnable {
        fun onNewSelection(newSelection: MutableList<Id>, eventId: String?)
    }

    /**
     * view is null for row clicks. When called from jumpTo, it is the source's full view with the
     * initial id already set.
     */
    interface OnCustomSourceClickedListener {
        fun onClick(source: ICustomSource, view: View?)
    }

    /**
     * Matched by exact javaClass, not by subtype, so a subclass of one of these falls into the
     * unordered tail.
     */
    private val sourceOrder = listOf(
        SourceMaicEvents::class.java,
        SourceCameraRoll::class.java,
        SourceAlbums::class.java,
        SourceExplorer::class.java,
        SourceCWCloud::class.java,
        SourceGooglePhotos::class.java,
        SourceAdobe::class.java,
        SourceDropbox::class.java,
        SourceSmb::class.java,
        SourceIntentContent::class.java,
        SourceSynology::class.java
    )
    /**
     * Built once in init. addSource appends further entries later.
     */
    private val mSources: MutableList<ICustomSource>

    init {
        // Construction is required off the main thread, as checked by main.assertNotInMain.
        main.assertNotInMain()
        // Copied into a mutable list so matched sources can be removed. Only unordered ones remain
        // for the second pass.
        val modSources: MutableList<ISourceManager.ISource> = SM.get().sources.toMutableList()

        // Generate a MutableList of ICustomSources, sorted by the above Sorting
        //
        val sortedSources = mutableListOf<ICustomSource>()
        sourceOrder.forEach { sourceClass ->
            val source = modSources.firstOrNull { it.javaClass == sourceClass }
            if (source != null) {
                modSources.remove(source)
                // map returns null for hidden sources, the photo bucket, and Maic events when Maic
                // is disabled. Such sources are dropped entirely.
                map(context, source)?.let { sortedSources.add(it) }
            }

        }
        // Leftover sources keep the source manager's order, after all the ordered ones.
        modSources.forEach { source ->
            map(context, source)?.let { sortedSources.add(it) }
        }

        
        mSources = sortedSources
        if (PhotomyneDetector.showPhotomyne(context))
            // The index counts mapped entries. If Maic, camera roll, albums, explorer and cloud
            // all mapped, it lands just before the Google Photos entry; each dropped earlier
            // source moves it one place later in sourceOrder. The list must already hold at least
            // five entries, or add throws IndexOutOfBoundsException.
            mSources.add(5, PhotomyneViewProvider())

        // Only InterruptedException is caught here. In that case the experimental source is left
        // out and the error is logged.
        try {
            if (AbsApplicationCewe.getMConfiguration(context).photoworldConfiguration.isNewGoogleSourceEnabled)
                mSources.add(ExperimentalGoogleSource())
        } catch (e: InterruptedException) {
            LoggerFactory.getLogger(AllSourcesAdapter::class.java).error("photoworldConfiguration", e)
        }
    }

    private fun map(context: Context, source: ISourceManager.ISource): ICustomSource? {
        // Hidden sources are dropped before any type check.
        if (!source.isVisible) {
            return null
        }

        // Branches are tested in this order. Any type not listed falls through to WrapperISource.
        return if (source is SourcePhotoBucket) { null
        }
        else if (source is SourceMaicEvents) {
            // Maic events are listed only when MaicService reports Maic enabled for this context.
            if (MaicService.isMaicEnabled(context)) {
                return MaicSource(source)
            }
            null
        }
        else if (source is SourceAlbums) {
            AlbumsSource(source)
        } else if (source is SourceExplorer) {
            DSPhotoselectionSourceSDCard(source)
        } else if (source is SourceCameraRoll) {
            DSPhotoselectionSourceCamera(source)
        } else if (source is SourceIntentContent) {
            DSPhotoselectionSourceSharing(source)
        } else if (source is SourceCWCloud) {
            DSPhotoSelecionCMPSource(source)
        } else if (source is SourceGooglePhotos) {
            DSPhotoselectionSourceGooglePhotos(source)
        } else if (source is SourceDropbox) {
            DSPhotoselectionSourceDropbox(source)
        } else if (source is SourceAdobe) {
            DSPhotoselectionSourceAdobeCC(source)
        } else if (source is SourceSynology) {
            DSPhotoselectionSourceSynology(source)
        } else if (source is SourceSmb) {
            DSPhotoselectionSourceSMB(source)
        } else {
            WrapperISource(source)
        }
    }


    override fun getCount(): Int {
        return mSources.size
    }

    override fun getItem(pos: Int): Any {
        return mSources[pos]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        // One view type per position means a recycled convertView always comes from the same
        // position, so reusing it keeps the right source's preview.
        return mSources.size
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    private var mListener: OnCustomSourceClickedListener? = null
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = mSources[position]
        // A recycled view is reused as is. Otherwise the source's own preview is tried first.
        var view: View? = convertView ?: item.getPreview(parent.context)

        // Fallback row built from the source's description, icon and title resource ids.
        if (view == null) {
            val holder = SourceAdapterMerged.ViewSourceHolder(parent.context)
            holder.description.text = parent.context.getString(item.getDescriptionStringId())
            holder.image.setImageDrawable(parent.context.getDrawable(item.getPreviewIconId()))
            holder.name.text = parent.context.getString(item.getTitleStringId())
            view = holder.view
        }

        // Reads mListener at click time, so setOnViewClicked can be called after rows exist. Row
        // clicks pass a null view.
        view!!.setOnClickListener {
            mListener?.onClick(item, null)
        }

        // Layout params are set only on freshly created views. Recycled ones keep the params they
        // already have.
        if (convertView == null) {
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        return view
    }

    /**
     * New sources go after every entry added in init, including the Photomyne and experimental
     * ones. notifyDataSetChanged then refreshes the list.
     */
    fun addSource(newSource: ICustomSource) {
        mSources.add(newSource)
        notifyDataSetChanged()
    }

    fun setOnViewClicked(ocl: OnCustomSourceClickedListener?) {
        mListener = ocl
    }

    /**
     * Tries sources in list order. The first one that can open id and whose full view implements
     * ICustomSourceView gets the id, is reported to the listener, and ends the loop. With no
     * listener set, nothing is reported and the loop continues, calling setInitialId on every
     * further matching view.
     */
    fun jumpTo(context: Context, id: Id) {
        for (source in mSources) {
            if (source.canOpen(id)) {
                val view_ = source.getView(context)
                if (view_ !is ICustomSourceView) {
                    continue
                }
                (view_ as ICustomSourceView).setInitialId(id)
                if (mListener != null) {
                    mListener!!.onClick(source, view_)
                    break
                }
            }
        }
    }

}
