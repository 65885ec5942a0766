/*
 * Cloud photo selection navigation frame that builds its content with FragmentDSPhotoSelectionCMP.
 */
package de.brilaro.cewe.applib.core.states.photoselection.cmp

import android.content.Context
import de.brilaro.cewe.applib.core.states.photoselection.ds.INav_DSPhotoSelection

class INav_DSPhotoSelectionCMP(context: Context) : INav_DSPhotoSelection(context, ::FragmentDSPhotoSelectionCMP)
