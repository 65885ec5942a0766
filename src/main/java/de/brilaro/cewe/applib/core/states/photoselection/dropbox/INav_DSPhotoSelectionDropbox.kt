/*
 * Photo-selection frame for the Dropbox fragment; its one-Context constructor passes the base
 * class's reflective check.
 */
package de.brilaro.cewe.applib.core.states.photoselection.dropbox

import android.content.Context

import de.brilaro.cewe.applib.core.states.photoselection.ds.INav_DSPhotoSelection

class INav_DSPhotoSelectionDropbox(context: Context) : INav_DSPhotoSelection(context, ::FragmentDSPhotoSelectionDropbox) {


}
