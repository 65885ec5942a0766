/*
 * Navigation view whose fragment factory lambda builds FragmentDSPhotoSelectionSynology, so
 * folders are listed by name and files by date.
 */
package de.brilaro.cewe.applib.core.states.photoselection.synology

import android.content.Context
import de.brilaro.cewe.applib.core.states.photoselection.ds.INav_DSPhotoSelection

class INav_DSPhotoSelectionSynology(context: Context): INav_DSPhotoSelection(context, { FragmentDSPhotoSelectionSynology() })
