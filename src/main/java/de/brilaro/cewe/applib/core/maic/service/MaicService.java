/*
 * Process-wide singleton that clusters the device's media into events on a background thread and
 * publishes them to callers who block until a result exists. Enabling MAIC runs initClustering and
 * then recluster; recluster runs doCluster and stores the result through setEvents, which
 * getEvents waits on. Separately, evaluate scores a collection's images on its own worker thread,
 * and cancelEvaluation interrupts that thread. Event names are cached per event id, and the
 * explicit home location is kept in shared preferences. Changing the home location triggers a
 * fresh clustering, because the home location feeds both clustering and naming.
 */
package de.brilaro.cewe.applib.core.maic.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import de.obberix.calvin.Calvin;
import de.obberix.calvin.data.Coordinate;
import de.obberix.calvin.data.EventKt;
import de.obberix.calvin.data.MediaItem;
import de.obberix.calvin.naming.EventNamingResult;
import de.obberix.calvin.selection.ranking.CoverRanking;
import de.obberix.calvin.selection.ranking.RankedValue;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.events.action.TopEventDetectionFinishedAction;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.maic.config.MaicOverrideConfig;
import de.brilaro.cewe.applib.core.maic.service.datasource.DataSourceMaicEvents;
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvaluatableCollection;
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent;
import de.brilaro.cewe.applib.core.maic.service.model.MaicException;
import de.brilaro.cewe.applib.core.maic.service.model.MaicMedia;
import de.brilaro.core.collections.Arrays;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.TriggerValue;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.core.log.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import org.slf4j.LoggerFactory;

import std.Procedure;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

@SuppressWarnings("CanBeFinal")
public class MaicService {

    private final Context mContext;
    private Calvin mCalvin;
    /**
     * Holds the published events; null means "not ready yet", so getEvents blocks, while an empty
     * array is a finished result with no events.
     */
    private final ConditionalValue<MaicEvent[]> mEvents = new ConditionalValue<>();
    private boolean mDidCluster = false;
    private boolean mHasTopEvent = false;
    /**
     * Cache from event id to a non-fallback name; guarded by its own monitor, because name is not
     * synchronized.
     */
    private final Map<String, String> mEventNames = new HashMap<>();
    private static MaicService sSingleton;
    /**
     * All clustering and evaluation workers are created in this group, so destroy can interrupt
     * them with one call.
     */
    private final ThreadGroup mThreads = new ThreadGroup(ThreadUtils.getUppermostThreadGroup(), MaicService.class.getName());
    private Thread mClusteringThread;

    private static final Object sSingletonLock = new Object();
    private static boolean isEnabled = true;

    private DataSourcePool mDataSourcePool;

    private static TriggerValue<Boolean> sHasClustered = new TriggerValue<>();

    private Object mImageReductionThreadLock = new Object();
    private Thread mImageReductionThread;

    // Home location estimated during the last clustering
    private Coordinate mGuessHomeLocation;

    private static String PREFS = "MaicService_Prefs";
    private static String PREFS_LAST_CLUSTER_TRACK = "MaicService_Last_Cluster_Track";
    private static String EVENT_CLUSTER_EVENT = "MaicService_Cluster_Event";
    private static String EVENT_CLUSTER_KEY_TOTAL_EVENTS = "total_events";

    private static String EVENT_EVALUATE_START = "MaicService_Evaluate_Start";
    private static String EVENT_EVALUATE_INCOMPLETE = "MaicService_Evaluate_Incomplete";
    private static String EVENT_EVALUATE_COMPLETE = "MaicService_Evaluate_Complete";
    private static String EVENT_EVALUATE_FAILED = "MaicService_Evaluate_Failed";
    private static String EVENT_EVALUATE_INTERRUPTED = "MaicService_Evaluate_Interrupted";
    private static String EVENT_EVALUATE_KEY_TOTAL_IMAGES = "total_images";
    private static String EVENT_EVALUATE_KEY_SCORED_IMAGES = "scored_images";
    private static String EVENT_EVALUATE_KEY_THROWABLE = "throwable";

    private static final String PREF_HOME_NAME = "HomeName";
    private static final String PREF_HOME_LAT = "HomeLat";
    private static final String PREF_HOME_LNG = "HomeLng";

    /**
     * Starts empty; initClustering appends the media-store source, and until then recluster
     * publishes an empty result.
     */
    private Id[] mClusterSources = new Id[0];

    private static Thread mSetupMaic;

    private MaicService(Context applicationContext) {
        // context should be the application context to avoid leaks!
        this.mContext = applicationContext;
    }

    /**
     * The context from the first call is kept for the process's lifetime; contexts passed later
     * are ignored.
     */
    public static MaicService getInstance(Context applicationContext) {
        main.assertNotInMain();
        if (sSingleton != null) { // performance: consider volatile
            return sSingleton;
        }
        synchronized (sSingletonLock) {
            if (sSingleton != null) {
                // another thread has won
                return sSingleton;
            }
            sSingleton = new MaicService(applicationContext);
            return sSingleton;
        }
    }

    /**
     * Set to true, once clustering has been initialized
     * @return
     */
    public static boolean hasClustered(){
        // Set once initClustering has signalled the trigger; setMaicEnabled uses it to set up
        // clustering only on the first enable.
        return sHasClustered.isSet();
    }

    /**
     * Indicates whether the MAIC service is enabled in terms of feature flag.
     * <p>
     * app-start config overrides produce the result, if both are set.
     * i.e. { MaicOverrideConfig.getInstance(context).getOverride() == false && MaicService.isMaicEnabled(context) == true},
     * because when set to false the override is active and hence false.
     *
     * @param context
     * @return true, if MAIC is not disabled by user and the config override is not active.
     */
    public static boolean isMaicEnabled(Context context) {
        main.assertNotInMain();
        // An active override (true) disables MAIC even when the static flag is true, so the result
        // is true only for isEnabled == true and override == false.
        boolean overrideConfig = MaicOverrideConfig.getInstance(context).getOverride();
        return isEnabled && !overrideConfig;
    }

    public static boolean isMaicDebugEnabled(Context context) {
        main.assertNotInMain();
        boolean debug = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MAIC_DEBUG_INFOS_ENABLED", false);
        return isMaicEnabled(context) && debug;
    }

    /**
     * Enable or disable MAIC.
     * @param enable
     */
    public static void setMaicEnabled(Context applicationContext, boolean enable) {
        // The flag is static and starts as true; disabling only clears it, and no running thread
        // is stopped here.
        isEnabled = enable;
        Log.d(MaicService.class, "MAIC set to " + enable);
        if (enable) {
            // we continue, if it was disabled before
            // start thread for engine: clustering and convert to eventList
            // or if engine is not ready - setup: clustering and convert to eventList
            mSetupMaic = ThreadUtils.switchThread(mSetupMaic, () -> {
                try {
                    if(!hasClustered()) {
                        MaicService.getInstance(applicationContext).initClustering(AbsApplicationCewe.getDatasourcePool(applicationContext));
                        getInstance(applicationContext).recluster(true);
                    }
                } catch (InterruptedException e) {
                    Log.e(MaicService.class, e);
                }
            });
        }
    }

    /**
     * initClustering
     * should only be called once
     *
     * @param datasources
     */
    private synchronized void initClustering(DataSourcePool datasources) {
        mDataSourcePool = datasources;

        // When migrate reports a changed database version, stored vision data is deleted below so
        // it is rebuilt; a failed delete is only logged, and setup goes on.
        boolean versionHasChanged = MaicDatabaseVersion.migrate(mContext);

        mCalvin = new Calvin(mContext, MaicLanguage.getLocale());
        if (versionHasChanged) {
            try {
                mCalvin.getVisionDataStore().deleteAll();
            } catch (Throwable e) {
                Log.e(MaicService.class, e);
            }
        }
        // Registers the media store as the only cluster source; the trigger signalled next is what
        // hasClustered reports.
        mClusterSources = Arrays.cow(mClusterSources, list -> list.add(Id.createEmpty("mediastore")));
        sHasClustered.signal();
    }

    /**
     * Retriggers a clustering by iterating again over all media using the given clusterSources.
     * Its safe to call multiple times.
     */
    private synchronized void recluster(boolean resetNow) {
        mDidCluster = false;
        if (resetNow) {
            // With resetNow, cached names are dropped and null is published, so getEvents callers
            // block until the new clustering finishes rather than seeing stale events.
            synchronized (mEventNames) {
                mEventNames.clear();
            }
            setEvents(null, null);
        }

        // Pool and sources are captured before the thread starts, so the worker uses a consistent
        // snapshot even if the fields change later.
        final DataSourcePool pool = mDataSourcePool;
        final Id[] ids = mClusterSources;

        mClusteringThread = ThreadUtils.switchThread(mThreads, mClusteringThread, () -> {
            if (ids.length == 0) {
                Log.d(MaicService.class, "Got no clusterSources");
                setEvents(new MaicEvent[0], null);
                return;
            }
            MaicPerformance.begin();
            boolean clusterSuccess = true;
            try {
                // The sorted events are published before tracking, so waiting callers are released
                // as soon as clustering succeeds.
                MaicEvent[] evts = doCluster(pool, ids, true);
                setEvents(evts, null);
                int topEvents = ArraysKt.count(evts, MaicEvent::isMeaningful);
                Tracking.trackAction(new TopEventDetectionFinishedAction(topEvents, MaicPerformance.currentDurationInSeconds()));

                SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                long lastTracked = sp.getLong(PREFS_LAST_CLUSTER_TRACK, 0);
                long now = System.currentTimeMillis();
                long diffInMs = now - lastTracked;
                // 1000L forces long arithmetic: 30 days is 2,592,000,000 ms, which exceeds the int
                // range. A missing timestamp reads as 0, so the first clustering always passes the
                // check.
                long MONTH_IN_MS = 1000L * 60 * 60 * 24 * 30;
                if (diffInMs >= MONTH_IN_MS) {
                    // Sends one analytics event per cluster, each carrying the total event count
                    // and that event's image count; ten events give ten bundles.
                    for (MaicEvent event : evts) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(EVENT_CLUSTER_KEY_TOTAL_EVENTS, evts.length);
                        bundle.putInt(EVENT_EVALUATE_KEY_TOTAL_IMAGES, event.getMedia().size());
                        track(EVENT_CLUSTER_EVENT, bundle);
                    }
                    sp.edit()
                            .putLong(PREFS_LAST_CLUSTER_TRACK, now)
                            .apply();
                }

            } catch (InterruptedException e) {
                MaicPerformance.failed(e);
                Log.e(MaicService.class, e);
                // On interruption no result is published and mDidCluster stays false; getEvents
                // callers stay blocked until a later clustering publishes an array.
                clusterSuccess = false;
            } catch (MaicException e) {
                MaicPerformance.failed(e);
                Log.e(MaicService.class, e);
                // A MaicException publishes an empty array, so waiters are released; clusterSuccess
                // stays true, so mDidCluster still becomes true.
                setEvents(new MaicEvent[0], e);
            } finally {
                MaicPerformance.finish();
                MaicPerformance.printReport();
            }

            // The media cache scan runs only after a clustering that was not interrupted; its
            // failures are logged and do not affect the published events.
            if (clusterSuccess) {
                mDidCluster = true;
                try {
                    MediaCollector.INSTANCE.dtoCacheScan(pool);
                } catch (Throwable e) {
                    LoggerFactory.getLogger(MaicService.class).error("MediaCollector", e);
                }
            }
        });
    }

    private MaicEvent[] doCluster(DataSourcePool datasources, Id[] clusterSources, boolean fastScan) throws MaicException, InterruptedException {
        try {
            MaicPerformance.collectMediaBegin();
            MediaCollector collector = MediaCollector.INSTANCE;
            // fastScan is passed through to the collector configuration; recluster always passes
            // true.
            List<MaicMedia> media = collector.collectMedia(collector.maicServiceConfig(datasources, java.util.Arrays.asList(clusterSources), fastScan));

            MaicPerformance.collectMediaEnd();

            int size = media.size();
            Log.d(MaicService.class, "Got " + size + " media");

            List<MaicMedia> localizedPhotos = new ArrayList<>();
            for (MaicMedia photo : media) {
                if (photo.hasGeoLocation()) {
                    localizedPhotos.add(photo);
                }
            }

            Trace guessHome = FirebasePerformance.getInstance().newTrace("MaicService.guessHome");
            guessHome.start();
            MaicPerformance.guessHomeBegin();
            // The home estimate uses all collected media and is stored for getGuessHomeLatLng even
            // when an explicit home overrides it below.
            Coordinate guessedHome = MaicServiceUtil.estimateHomeLocation(media);
            MaicPerformance.guessHomeEnd();
            mGuessHomeLocation = guessedHome;
            guessHome.stop();

            Coordinate explicitHome = getHomeLocation();
            // A home location saved through setHomeLocation takes precedence over the estimate for
            // clustering.
            Coordinate home = explicitHome != null ? explicitHome : guessedHome;
            Trace cluster = FirebasePerformance.getInstance().newTrace("MaicService.cluster");
            cluster.start();
            MaicPerformance.clusterBegin();
            List<MaicEvent> eventsList = MaicServiceUtil.cluster(mCalvin, media, home);
            MaicPerformance.clusterEnd();
            cluster.stop();
            Log.d(MaicService.class, "Got " + (eventsList != null ? eventsList.size() : 0) + " events");

            // Gives a pending interrupt a chance to abort before the result is used, so a
            // cancelled run does not publish events.
            Interrupt.check();
            if (eventsList == null) {
                return new MaicEvent[0];
            }
            MaicPerformance.eventsFound(eventsList.size());

            // sort by latest first
            Collections.sort(eventsList, (o1, o2) -> -Long.compare(o1.getStartDate().getTime(), o2.getStartDate().getTime()));

            return eventsList.toArray(new MaicEvent[eventsList.size()]);
        } catch (Throwable t) {
            // Interrupt-related throwables go to Interrupt.rethrow first; anything else is wrapped
            // in a MaicException, which recluster publishes as an empty result.
            Interrupt.rethrow(t);
            throw new MaicException(t);
        }
    }

    public String name(MaicEvent event) throws InterruptedException {
        Coordinate home = getHomeLocation();
        // Events at the explicit home get the localized home label and never reach the cache or
        // the naming engine.
        if (home != null && EventKt.isAtHome(event.getEvent(), home)) {
            return mContext.getResources().getString(R.string.maic_top_events_home);
        }

        String name;
        synchronized (mEventNames) {
            name = mEventNames.get(event.getId());
        }
        if (name != null) {
            return name;
        }

        try {
            EventNamingResult evtName = MaicServiceUtil.name(mCalvin, event, getHomeLocation());

            if (evtName.getResult() != null) {
                // Fallback names are returned but not cached, so the next call asks the naming
                // engine again and may get a better name.
                if (!evtName.getFallback()) {
                    synchronized (mEventNames) {
                        mEventNames.put(event.getId(), evtName.getResult());
                    }
                }
                return evtName.getResult();
            }

            // When the engine gives no name, the event's start date is shown in the default
            // locale's short date format.
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            return dateFormat.format(event.getStartDate());
        } catch (Throwable t) {
            Interrupt.rethrow(t);
            Log.e(MaicService.class, t);
        }

        // Reached only when naming fails with a non-interrupt error, which has been logged.
        return "";
    }

    public EventNamingResult eventNaming(MaicEvent event) throws Throwable {
        return MaicServiceUtil.name(mCalvin, event, getHomeLocation());
    }

    /**
     * Returns up to count cover image ids from the given data sources, ordered by ascending rank.
     */
    public List<Id> covers(List<Id> dataSourceIds, int count) throws Throwable {
        Trace covers = FirebasePerformance.getInstance().newTrace("MaicService.covers()");
        covers.start();
        DataSourcePool datasources = AbsApplicationCewe.getDatasourcePool(mContext);
        MediaCollector collector = MediaCollector.INSTANCE;
        List<MaicMedia> media = collector.collectMedia(collector.coverConfig(datasources, dataSourceIds));

        Trace evalu = FirebasePerformance.getInstance().newTrace("MaicService.evaluate(cacheOnly=true)");
        evalu.start();
        // The fourth argument is true, the cache-only mode named in the trace, and the callback is
        // null, so no progress is reported.
        List<MaicMedia> evaluated = MaicServiceUtil.evaluate(mContext, mCalvin, media, true, null);
        evalu.stop();

        // select cover: at most as many as were evaluated (the book asks for 11 of its photos)
        List<RankedValue<MediaItem>> rank = new CoverRanking().rank(std.Collections.map(evaluated, MaicMedia::getMedia),
                Math.min(count, evaluated.size()));

        List<RankedValue<MediaItem>> ranked = new ArrayList<>(rank);
        Collections.sort(ranked, (o1, o2) -> Integer.compare(o1.getRank(), o2.getRank()));

        covers.stop();
        // Each media item's id string is parsed back into a data-source Id; get() assumes the
        // parse succeeds.
        return std.Collections.map(ranked, mediaItemRankedValue -> Id.parse(mediaItemRankedValue.getValue().getId().getValue()).get());
    }

    /**
     * Evaluates the images (mImagesReduction()) and notifies your callback when finished.
     *
     * @param collection
     * @param progressCallback
     */
    public <T extends MaicEvaluatableCollection> void evaluate(T collection, ProgressCallback<Float> progressCallback, Procedure<Boolean> onFinish) {
        synchronized (mImageReductionThreadLock) {
            // The new worker reference is stored under mImageReductionThreadLock, the lock
            // cancelEvaluation takes before killing the thread.
            mImageReductionThread = ThreadUtils.switchThread(mThreads, mImageReductionThread, () -> {
                _evaluate(collection, progressCallback, onFinish);
            });
        }
    }

    /**
     * Don't mess with this method
     * @param collection
     * @param progressCallback
     * @param onFinish
     * @param <T>
     */
    private <T extends MaicEvaluatableCollection> void _evaluate(T collection, ProgressCallback<Float> progressCallback, Procedure<Boolean> onFinish) {

        // Check, if anything needs to be done at all
        boolean previousScoredValue = collection.isScored();
        if (previousScoredValue) {
            // already done
            onFinish.apply(false);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt(EVENT_EVALUATE_KEY_TOTAL_IMAGES, collection.getMedia().size());
        track(EVENT_EVALUATE_START, bundle);

        Throwable error = null;
        // Errors are caught rather than rethrown, so the finally block always reports an outcome
        // and calls onFinish.
        try {
            Trace evaluate = FirebasePerformance.getInstance().newTrace("MaicService.evaluate()");
            evaluate.start();
            MaicServiceUtil.evaluate(mContext, mCalvin, collection, progressCallback);
            evaluate.stop();
        } catch (Throwable t) {
            Log.e(MaicService.class, t);
            error = t;
        } finally {
            int scored = 0;
            List<MaicMedia> media = collection.getMedia();
            for (MaicMedia item : media) {
                if (item.isScored()) {
                    scored++;
                }
            }
            bundle.putInt(EVENT_EVALUATE_KEY_SCORED_IMAGES, scored);
            // Exactly one outcome is tracked: interrupted or failed when an error occurred,
            // otherwise complete or incomplete by count; for example, 7 of 10 scored with no error
            // is tracked as incomplete.
            if (error != null) {
                bundle.putString(EVENT_EVALUATE_KEY_THROWABLE, error.getClass().getSimpleName());
                if (Interrupt.isInterrupt(error)) {
                    track(EVENT_EVALUATE_INTERRUPTED, bundle);
                } else {
                    track(EVENT_EVALUATE_FAILED, bundle);
                }
            } else if (scored == media.size()) {
                track(EVENT_EVALUATE_COMPLETE, bundle);
            } else {
                track(EVENT_EVALUATE_INCOMPLETE, bundle);
            }

            boolean isScored = collection.isScored();
            // If imagesReduction was interrupted e.g. by canceling it.
            onFinish.apply(isScored != previousScoredValue);
        }
    }

    public void cancelEvaluation() {
        synchronized (mImageReductionThreadLock) {
            try {
                // interrupt Images-Reduction if running
                Interrupt.killThread(mImageReductionThread);
            } catch (InterruptedException e) {
                LoggerFactory.getLogger(MaicService.class).error("Interrupt.killThread", e);
            }
        }
    }

    private void setEvents(MaicEvent[] events, MaicException exception) {
        synchronized (mEvents) {
            if (events != null) {
                // The top-event flag is recomputed only for a non-null array; publishing null
                // keeps the previous value.
                mHasTopEvent = false;
                for (MaicEvent event : events) {
                    // if we have only the other events or we have other and top events
                    if (event.isMeaningful()) {
                        // top events exists
                        mHasTopEvent = true;
                        break;
                    }
                }
            }
            // Writes happen while holding mEvents, the monitor getEvents waits on.
            mEvents.reset();
            mEvents.set(events);
        }
    }

    /**
     * Gets all calculated MAIC events.
     * This method will block until the MAIC engine is ready.
     *
     * @throws InterruptedException
     */
    public MaicEvent[] getEvents() throws InterruptedException {
        return getEvents(false);
    }

    /**
     * Gets all calculated MAIC events or top events only.
     * This method will block until the MAIC engine is ready.
     *
     * @param topEventsOnly
     * @throws InterruptedException
     */
    public MaicEvent[] getEvents(boolean topEventsOnly) throws InterruptedException {
        synchronized (mEvents) {
            // Waits in a loop on the mEvents monitor, so a wake-up that still finds null, for
            // example after recluster(true), sends the caller back to waiting.
            while (mEvents.get() == null) {
                mEvents.wait();
            }
            MaicEvent[] events = mEvents.get();

            // all events
            if (!topEventsOnly) {
                return events;
            } else {
                // Returns a new array containing only events whose isMeaningful is true; the
                // unfiltered case returns the stored array itself.
                List<MaicEvent> maicEvents = CollectionsKt.filter(java.util.Arrays.asList(events), maicEvent -> maicEvent.isMeaningful());
                return maicEvents.toArray(new MaicEvent[0]);
            }
        }
    }

    public void destroy() {
        // Publishes null, so later getEvents calls block, and then interrupts every worker in the
        // service's thread group.
        setEvents(null, new MaicException(new InterruptedException()));
        mThreads.interrupt();
    }

    /**
     * getGuessHomeLatLng
     *
     * @return null, if not set
     */
    public synchronized Coordinate getGuessHomeLatLng() {
        return mGuessHomeLocation;
    }

    private SharedPreferences getSharedPrefs() {
        Context context = mContext.getApplicationContext();

        //noinspection UnnecessaryLocalVariable
        String name = MaicService.class.getSimpleName();
        // This preferences file holds the home location and is separate from the PREFS file that
        // stores the tracking timestamp.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns the home location stored in the preferences.
     *
     * @return null, if not set
     */
    public synchronized Coordinate getHomeLocation() {
        SharedPreferences prefs = getSharedPrefs();
        // Both coordinates must be present; a stored latitude without a longitude counts as no
        // home.
        if (prefs.contains(PREF_HOME_LAT) && prefs.contains(PREF_HOME_LNG)) {
            float lat = prefs.getFloat(PREF_HOME_LAT, 0);
            float lng = prefs.getFloat(PREF_HOME_LNG, 0);
            // Values are stored as floats, so coordinates come back with about seven significant
            // digits.
            return Coordinate.from((double) lat, (double) lng);
        }
        // no location set
        return null;
    }

    public synchronized String getHomeLocationName() {
        SharedPreferences prefs = getSharedPrefs();
        return prefs.getString(PREF_HOME_NAME, null);
    }

    public synchronized void setHomeLocation(String name, LatLng latLng) {
        SharedPreferences.Editor edit = getSharedPrefs().edit();
        // Passing two nulls clears everything; otherwise the name and the coordinates are set or
        // removed independently.
        if (name == null && latLng == null) {
            edit.remove(PREF_HOME_NAME);
            edit.remove(PREF_HOME_LAT);
            edit.remove(PREF_HOME_LNG);
        } else {
            if (name != null) {
                edit.putString(PREF_HOME_NAME, name);
            } else {
                edit.remove(PREF_HOME_NAME);
            }

            if (latLng != null) {
                edit.putFloat(PREF_HOME_LAT, (float) latLng.latitude).putFloat(PREF_HOME_LNG, (float) latLng.longitude);
            } else {
                edit.remove(PREF_HOME_LAT).remove(PREF_HOME_LNG);
            }
        }
        edit.apply();
        // Reclustering with reset clears cached names and blocks getEvents until events are
        // rebuilt with the new home.
        recluster(true);
    }

    /**
     * Unlike setHomeLocation, this removes the home without starting a new clustering.
     */
    public synchronized void clearLocation() {
        SharedPreferences.Editor edit = getSharedPrefs().edit();
        try {
            edit.remove(PREF_HOME_NAME);
            edit.remove(PREF_HOME_LAT);
            edit.remove(PREF_HOME_LNG);
        } finally {
            edit.apply();
        }
    }

    /**
     * Blocks until events are published, then searches them linearly by id; returns null if no
     * event matches.
     */
    public MaicEvent getEvent(String id) throws InterruptedException {
        MaicEvent[] all = getEvents();
        for (MaicEvent event : all) {
            if (event.getId().equals(id)) {
                return event;
            }
        }
        return null;
    }
    public MaicEvent getEvent(Id id) throws InterruptedException {
        return getEvent(DataSourceMaicEvents.eventIdFromId(id));
    }

    public boolean showTopEventsOnly() {
        return true;
    }

    public boolean didCluster() {
        return mDidCluster;
    }

    public boolean hasTopEvents() {
        return mHasTopEvent;
    }

    private void track(String name, Bundle bundle) {
        bundle.putString("eventName", name);
        // Every call adds the eventName key to the bundle and logs it as a log-only action in the
        // maic_debug category.
        Tracking.logAction(new TrackingAction("maic_debug", ActionType.LOG_ONLY, bundle));
    }
}
