/*
 * Navigation view that hosts the data source photo selection, passing
 * FragmentDSPhotoSelectionAdobeCC to the base as its fragment factory.
 */
package de.brilaro.cewe.applib.core.states.photoselection.adobecc

import android.content.Context

import de.brilaro.cewe.applib.core.states.photoselection.ds.INav_DSPhotoSelection

class INav_DSPhotoSelectionAdobeCC(context: Context) : INav_DSPhotoSelection(context, ::FragmentDSPhotoSelectionAdobeCC)
