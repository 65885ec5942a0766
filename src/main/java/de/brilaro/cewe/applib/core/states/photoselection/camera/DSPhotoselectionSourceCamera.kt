/*
 * Source wrapper whose view is a camera photo selection screen, opened at the source's root
 * directory.
 */
package de.brilaro.cewe.applib.core.states.photoselection.camera

import android.content.Context
import android.view.View
import de.brilaro.android.sourcemanager.ISourceManager
import de.brilaro.cewe.applib.core.states.photoselection.ds.DSPhotoSelectionSourceWrapper

class DSPhotoselectionSourceCamera(source: ISourceManager.ISource): DSPhotoSelectionSourceWrapper(source) {
    override fun getView(context: Context): View {
        val v = INav_DSPhotoSelectionCamera(context).apply {
            // Sets the starting folder, so browsing begins at the camera source's root instead of
            // an unset parent.
            setParent(source.rootDirectory)
        }
        return v
    }
}
