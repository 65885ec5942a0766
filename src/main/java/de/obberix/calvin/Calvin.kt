package de.obberix.calvin

import android.content.Context
import de.obberix.calvin.clustering.EventClusterer
import de.obberix.calvin.internal.AndroidVisionDataStoreImpl
import de.obberix.calvin.internal.LegacyDatabaseMigration
import de.obberix.calvin.internal.closeQuietly
import de.obberix.calvin.naming.EventNaming
import de.obberix.calvin.naming.create
import de.obberix.calvin.naming.geocoder.ReverseGeocoderLanguage
import de.obberix.calvin.selection.SmartSelection
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import java.io.Closeable

/**
 * Main entry point for Calvin functionality.
 *
 * This class provides access to all major Calvin components including event clustering,
 * vision-based image classification, and smart selection capabilities.
 *
 * @param context Application context used for accessing system services
 * @param language Language to use for reverse geocoder operations
 * @param ioDispatcher Coroutine dispatcher for I/O operations (defaults to [Dispatchers.IO])
 */
class Calvin @JvmOverloads constructor(
    private val context: Context,
    language: ReverseGeocoderLanguage,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : Closeable {

    /**
     * Created eagerly, so close() always has a store to release, even if getVisionDataStore() is
     * never called.
     */
    private val visionDataStoreImpl = AndroidVisionDataStoreImpl(context)

    /**
     * Event naming service for generating meaningful names for media collections.
     */
    val eventNaming: EventNaming

    /**
     * eventNaming is created before the legacy migration runs; if the migration throws, the
     * already created naming service is not closed by this constructor.
     */
    init {
        eventNaming = EventNaming.create(context, language)
        LegacyDatabaseMigration(context).run()
    }

    /**
     * Each resource is closed quietly, so a failure closing eventNaming still lets the vision data
     * store close. Evaluators, clusterers and smart selections handed out by the getters are not
     * closed here; their callers own them.
     */
    override fun close() {
        eventNaming.closeQuietly()
        visionDataStoreImpl.closeQuietly()
    }

    /**
     * Creates a new event clusterer for grouping media items into events based on temporal proximity.
     */
    val eventClusterer get() = EventClusterer()

    /**
     * Gets the vision data store for persistent storage of vision analysis results.
     */
    val visionDataStore: VisionDataStore get() = visionDataStoreImpl

    /**
     * Creates a new vision evaluator for AI-powered image analysis.
     */
    val visionEvaluator get() = VisionEvaluator.create(context)

    /**
     * Creates a new smart selection service for intelligent media item selection.
     */
    val smartSelection get() = SmartSelection()
}
