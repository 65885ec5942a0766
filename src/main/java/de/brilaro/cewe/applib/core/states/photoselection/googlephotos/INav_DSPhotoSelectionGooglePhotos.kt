package de.brilaro.cewe.applib.core.states.photoselection.googlephotos

import android.content.Context

import de.brilaro.cewe.applib.core.states.photoselection.ds.INav_DSPhotoSelection

/**
 * A photo-selection navigator whose factory creates FragmentDSPhotoSelectionGooglePhotos for its
 * content.
 */
class INav_DSPhotoSelectionGooglePhotos(context : Context) : INav_DSPhotoSelection(context, {FragmentDSPhotoSelectionGooglePhotos()})
