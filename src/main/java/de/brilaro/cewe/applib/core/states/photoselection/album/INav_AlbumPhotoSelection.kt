/*
 * Album list navigation view. Opening an entry forwards to an INav_AlbumContentPhotoSelection for
 * that album. Titles go to the action bar, and an error navigates back, deferred through
 * main.runLater.
 */
package de.brilaro.cewe.applib.core.states.photoselection.album

import android.content.Context

import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.states.photoselection.ds.FragmentDSPhotoSelection
import de.brilaro.cewe.applib.core.states.photoselection.ds.INav_DSPhotoSelection

import std.datasource.DTO
import std.datasource.abstractions.dao.DTId

class INav_AlbumPhotoSelection(context: Context) : INav_DSPhotoSelection(context, ::FragmentAlbumPhotoSelection) {

    override val fragmentSignals: FragmentDSPhotoSelection.Signals = object : FragmentDSPhotoSelection.Signals {
        override fun open(position: Int, dto: DTO) {
            val view = INav_AlbumContentPhotoSelection(context)
            // The entry's DTId component supplies the album id that becomes the content view's
            // parent.
            view.setParent(dto.get(DTId::class.java).get())
            navigationFrame.forward(view)
        }

        override fun updateTitle(title: String) {
            navigationFrame.updateActionBarTitle(title)
        }

        override fun onError(t: Throwable) {
            main.runLater { navigationFrame.back() }
        }
    }
}
