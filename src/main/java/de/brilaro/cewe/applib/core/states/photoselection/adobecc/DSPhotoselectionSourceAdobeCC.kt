/*
 * Wraps a source manager source so that its view is an INav_DSPhotoSelectionAdobeCC pointed at the
 * source's root directory, so browsing starts there.
 */
package de.brilaro.cewe.applib.core.states.photoselection.adobecc

import android.content.Context
import android.view.View

import de.brilaro.android.sourcemanager.ISourceManager
import de.brilaro.cewe.applib.core.states.photoselection.ds.DSPhotoSelectionSourceWrapper

class DSPhotoselectionSourceAdobeCC(source: ISourceManager.ISource) : DSPhotoSelectionSourceWrapper(source) {

    override fun getView(context: Context): View? {
        val psView = INav_DSPhotoSelectionAdobeCC(context)
        psView.setParent(source.rootDirectory)
        return psView
    }
}
