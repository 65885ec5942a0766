/*
 * Navigation view for SD-card photo selection; its lambda gives the base class a new
 * FragmentDSPhotoSelectionSDCard each time it is invoked.
 */
package de.brilaro.cewe.applib.core.states.photoselection.sdcard

import android.content.Context

import de.brilaro.cewe.applib.core.states.photoselection.ds.INav_DSPhotoSelection

class INav_DSPhotoSelectionSDCard(context: Context) : INav_DSPhotoSelection(context, {
    FragmentDSPhotoSelectionSDCard()
})
