/*
 * Turns an ISourceManager.ISource into a photo-selection source whose view is a Dropbox navigation
 * frame opened at the source's root directory.
 */
package de.brilaro.cewe.applib.core.states.photoselection.dropbox

import android.content.Context
import android.view.View

import de.brilaro.android.sourcemanager.ISourceManager
import de.brilaro.cewe.applib.core.states.photoselection.ds.DSPhotoSelectionSourceWrapper

class DSPhotoselectionSourceDropbox(source: ISourceManager.ISource): DSPhotoSelectionSourceWrapper(source) {

    override fun getView(context: Context): View {
        val view = INav_DSPhotoSelectionDropbox(context)
        view.setParent(source.rootDirectory)
        return view
    }
}
