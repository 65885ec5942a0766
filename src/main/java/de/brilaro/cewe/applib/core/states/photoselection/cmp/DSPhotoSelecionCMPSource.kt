/*
 * Source wrapper for the cloud photo source whose first view is the list of cloud root elements.
 */
package de.brilaro.cewe.applib.core.states.photoselection.cmp

import android.content.Context
import android.view.View
import de.brilaro.android.sourcemanager.ISourceManager
import de.brilaro.cewe.applib.core.states.photoselection.ds.DSPhotoSelectionSourceWrapper

class DSPhotoSelecionCMPSource(source: ISourceManager.ISource) : DSPhotoSelectionSourceWrapper(source) {
    override fun getView(context: Context): View = INav_PhotoSelectionRootCMP(context)
}
