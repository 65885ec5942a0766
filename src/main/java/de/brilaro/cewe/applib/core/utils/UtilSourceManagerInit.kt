package de.brilaro.cewe.applib.core.utils

import android.content.Context
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.sourcemanager.BaseSource
import de.brilaro.android.sourcemanager.BaseSources.SourceAlbums
import de.brilaro.android.sourcemanager.BaseSources.SourceCameraRoll
import de.brilaro.android.sourcemanager.BaseSources.SourceExplorer
import de.brilaro.android.sourcemanager.ISourceManager
import de.brilaro.android.sourcemanager.SourceManager
import de.brilaro.cewe.applib.core.maic.service.datasource.SourceMaicEvents
import de.brilaro.cewe.applib.core.photobucket.SourcePhotoBucket
import de.brilaro.cewe.applib.core.sources.SourceIntentContent
import de.brilaro.cewe.applib.core.sources.SourceSmb
import de.brilaro.cewe.applib.core.sources.SourceSynology
import std.datasource.abstractions.dao.DTMimeType
import std.datasource.implementations.VFSUnix

/**
 * Initializes the SourceManager with default sources.
 * Every source can be initialized only once, cf [sourceInitMap].
 */
object UtilSourceManagerInit {
	/**
	 * Maps each source id to the function which adds the matching source to the manager.
	 */
	private val sourceInitMap = mapOf<String, (ISourceManager, Context) -> Unit>(
		"SourceExplorer" to { mgr, _ ->
			val baseSource: BaseSource<VFSUnix> = SourceExplorer()
			// The explorer source is limited to the VImage mime type filter, while SourceSmb below
			// is limited to Image.
			baseSource.setFilterMimeType(DTMimeType.MimeType.Filter.`is`(DTMimeType.MimeType.VImage))
			mgr.addSource(baseSource)
		},
		"SourceAlbums" to { mgr, ctx -> mgr.addSource(SourceAlbums(ctx.applicationContext)) },
		"SourceCameraRoll" to { mgr, ctx -> mgr.addSource(SourceCameraRoll(ctx.applicationContext)) },
		"SourceSmb" to { mgr, _ -> mgr.addSource(SourceSmb().apply { setFilterMimeType(DTMimeType.MimeType.Filter.`is`(DTMimeType.MimeType.Image)) }) },
		"SourceSynology" to { mgr, ctx -> mgr.addSource(SourceSynology(ctx).apply { setFilterMimeType(DTMimeType.MimeType.Filter.`is`(DTMimeType.MimeType.VImage)) }) },
		"SourceIntentContent" to { mgr, ctx -> mgr.addSource(SourceIntentContent(ctx)) },
		"SourceMaicEvents" to { mgr, ctx -> mgr.addSource(SourceMaicEvents(ctx)) },
		"SourcePhotoBucket" to { mgr, _ -> mgr.addSource(SourcePhotoBucket()) },
	)

	/**
	 * Initializes the [ISourceManager] with the sources whose ids are listed in [only], or with all known
	 * sources if [only] is null.
	 *
	 * Sources already added to [SourceManager] will be ignored.
	 * Ids in [only] without a known source are skipped.
	 *
	 * This method must not be called on the main thread.
	 */
	@JvmStatic
	@JvmOverloads
	@Synchronized
	fun initSourceManager(context: Context, only: List<String>? = null) {
		// Adding sources must not run on the main thread; this assertion fails fast if it does.
		main.assertNotInMain()
		val mgr = SourceManager.get()
		for ((k, v) in sourceInitMap) {
			// With only null the check yields null and every known source is added; listed ids
			// that are not map keys are never reached.
			if (only?.contains(k) == false) continue
			// Skipping ids already present keeps repeated calls from adding a source twice;
			// @Synchronized keeps concurrent callers from racing between this check and the add.
			if (mgr.getSourceBySourceId(k).isPresent) continue
			v(mgr, context)
		}
	}
}
