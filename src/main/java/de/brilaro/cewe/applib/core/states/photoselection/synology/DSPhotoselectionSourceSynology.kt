/*
 * Adapts an ISourceManager source so that its view is the photo-selection navigation screen built
 * on FragmentDSPhotoSelectionSynology.
 */
package de.brilaro.cewe.applib.core.states.photoselection.synology

import android.content.Context
import android.view.View
import de.brilaro.android.sourcemanager.ISourceManager
import de.brilaro.cewe.applib.core.states.photoselection.ds.DSPhotoSelectionSourceWrapper

class DSPhotoselectionSourceSynology(source: ISourceManager.ISource) : DSPhotoSelectionSourceWrapper(source) {

    override fun getView(context: Context): View {
        return INav_DSPhotoSelectionSynology(context).also {
            // Starts navigation at the source's root directory before the view is handed back to
            // the caller.
            it.setParent(source.rootDirectory)
        }
    }
}
