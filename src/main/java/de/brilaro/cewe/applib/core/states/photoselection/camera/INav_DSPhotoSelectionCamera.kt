/*
 * Camera photo selection navigation frame that builds its content with
 * FragmentDSPhotoSelectionCamera.
 */
package de.brilaro.cewe.applib.core.states.photoselection.camera

import android.content.Context
import de.brilaro.cewe.applib.core.states.photoselection.ds.INav_DSPhotoSelection

class INav_DSPhotoSelectionCamera(context: Context) : INav_DSPhotoSelection(context, ::FragmentDSPhotoSelectionCamera)
