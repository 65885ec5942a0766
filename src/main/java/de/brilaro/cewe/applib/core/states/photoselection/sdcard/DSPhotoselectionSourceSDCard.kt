/*
 * Adapts an SD-card source for photo selection: getView builds the SD-card navigation view and
 * starts it at the source's root directory as its parent.
 */
package de.brilaro.cewe.applib.core.states.photoselection.sdcard

import android.content.Context
import android.view.View

import de.brilaro.android.sourcemanager.ISourceManager
import de.brilaro.cewe.applib.core.states.photoselection.ds.DSPhotoSelectionSourceWrapper
import de.brilaro.cewe.applib.core.states.photoselection.ds.INav_DSPhotoSelection

class DSPhotoselectionSourceSDCard(source: ISourceManager.ISource) : DSPhotoSelectionSourceWrapper(source) {
    override fun getView(context: Context): View {
        val view: INav_DSPhotoSelection = INav_DSPhotoSelectionSDCard(context)
        // The parent must be set before the view is returned, so that browsing starts at the
        // source's root.
        view.setParent(source.rootDirectory)
        return view
    }
}
