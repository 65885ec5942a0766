package de.brilaro.cewe.applib.core.ui.views.filepicker

import de.brilaro.android.sourcemanager.ISourceManager
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.core.sources.SourceGooglePhotos
import de.brilaro.cewe.applib.core.states.photoselection.googlephotos.DSPhotoselectionSourceGooglePhotos

/**
 * The experimental Google Photos entry that the developer console switches on (photoworld
 * configuration "new Google source"): the registered Google Photos source, shown through the photo
 * selection browser.
 */
class ExperimentalGoogleSource(
    source: ISourceManager.ISource = SM.get().sources.first { it is SourceGooglePhotos }
) : AllSourcesAdapter.ICustomSource by DSPhotoselectionSourceGooglePhotos(source)
