/*
 * Navigation view whose fragment factory lambda builds FragmentDSPhotoSelectionSMB, so both
 * folders and files are listed in name order.
 */
package de.brilaro.cewe.applib.core.states.photoselection.smb

import android.content.Context
import de.brilaro.cewe.applib.core.states.photoselection.ds.INav_DSPhotoSelection

class INav_DSPhotoSelectionSMB(context: Context): INav_DSPhotoSelection(context, { FragmentDSPhotoSelectionSMB() })
