/*
 * Wraps a source manager source so that its view is a Google Photos photo-selection navigator.
 */
package de.brilaro.cewe.applib.core.states.photoselection.googlephotos

import android.content.Context
import android.view.View

import de.brilaro.android.sourcemanager.ISourceManager
import de.brilaro.cewe.applib.core.states.photoselection.ds.DSPhotoSelectionSourceWrapper
import de.brilaro.cewe.applib.core.states.photoselection.ds.INav_DSPhotoSelection

import std.datasource.abstractions.dao.Id

class DSPhotoselectionSourceGooglePhotos(source: ISourceManager.ISource) :
    DSPhotoSelectionSourceWrapper(source) {
    override fun getView(context: Context): View {
        val iNav_DSPhotoSelection: INav_DSPhotoSelection = INav_DSPhotoSelectionGooglePhotos(context)
        val rootDirectory: Id = source.rootDirectory
        // The navigator is returned already pointed at the source's root directory, so callers
        // need not set a parent themselves.
        iNav_DSPhotoSelection.setParent(rootDirectory)
        return iNav_DSPhotoSelection
    }
}
