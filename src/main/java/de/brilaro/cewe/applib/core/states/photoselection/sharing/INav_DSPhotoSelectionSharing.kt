/*
 * Navigation view whose fragment factory lambda builds FragmentDSPhotoSelectionSharing, so its
 * listings show files in ascending date order.
 */
package de.brilaro.cewe.applib.core.states.photoselection.sharing

import android.content.Context
import de.brilaro.cewe.applib.core.states.photoselection.ds.INav_DSPhotoSelection

class INav_DSPhotoSelectionSharing(context: Context): INav_DSPhotoSelection(context, { FragmentDSPhotoSelectionSharing() })
