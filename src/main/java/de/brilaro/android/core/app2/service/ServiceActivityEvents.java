/*
 * Bundles an Activity with a service container and a list of lifecycle callbacks, so that code
 * living in the container can follow the activity's events. The constructor takes a shared
 * container from the application or builds its own, then declares this object and the activity
 * into it; a crash handler, if the container has one, is hooked up when this object is provided.
 * The activity forwards its lifecycle and input calls to the dispatcher from getEventDispatcher,
 * which records the status and fans each call out to the registered callbacks. Late registrations
 * get a replay of the buffered events that match the current status. destroy() dispatches destroy
 * and then removes what the constructor declared.
 */
package de.brilaro.android.core.app2.service;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import std.Destroyable;
import std.Optional;
import std.services.ContainerFactory;
import std.services.ServiceContainer;
import std.services.ServiceContainerHolder;
import std.services.ServiceDSL;
import std.services.services.ServiceCrashHandler;

/**
 * Eases and encapsulates the management of an activities and its services.
 *
 */
public class ServiceActivityEvents<T extends Activity> implements Destroyable {


    /**
     * Passed into every replayed buffered event and exported to the container as a plain Activity.
     */
    private final T mActivity;
    /**
     * One dispatcher per instance; it is the only code that changes mStatus, and
     * getEventDispatcher hands it out for the activity to forward calls into.
     */
    private final InternalEventDispatcher mDispatcher;

    /**
     * Copy-on-write list: each dispatch loop iterates a snapshot, so a callback may register or
     * unregister while events are delivered without a ConcurrentModificationException, and one
     * added mid-loop is not reached by that loop. Duplicates are allowed, so registering the same
     * callback twice delivers each event to it twice.
     */
    private final List<ActivityEventCallback<T>> mCallbacks;
    /**
     * Kept in a field so that the very listener added to the crash handler can be removed again in
     * destroy.
     */
    private final ServiceCrashHandler.UncaughtCrashListener mUncaughtCrashListener;


    /**
     * Stays Launching until the dispatcher receives its first start, resume, pause, stop or
     * destroy; register reads it to decide how much history to replay.
     */
    private ActivityStatus mStatus = ActivityStatus.Launching;
    /**
     * Static, so one counter is shared by all instances in the process and by all threads.
     */
    private static final AtomicInteger mRequestCode = new AtomicInteger();
    /**
     * Stored by both onActivityCreate overloads and handed to onBufferedCreate in every replay
     * from register; null until create is dispatched, or when the activity started without saved
     * state.
     */
    private Bundle mSavedInstanceStateAtOnCreate;

    /**
     * This container may be provided and shared between multiple ServiceActivityEvents.
     */
    private final ServiceContainer mContainer;
    /**
     * This is true, if this instance had created its own container and thus, it is responsible to terminate it again.
     */
    private final boolean mOwnsContainer;
    /**
     * Handle returned by declare, needed later to remove the module that exports this object.
     */
    private final ServiceContainer.DeclaredModule mDeclaredThis;
    /**
     * Handle for the module exporting the activity, removed again in destroy.
     */
    private final ServiceContainer.DeclaredModule mDeclaredActivity;

    /**
     * Empty until the container calls the export lambda of mDeclaredThis; destroy only removes the
     * crash listener if it was filled then.
     */
    private Optional<ServiceCrashHandler> mCrashHandler;

    /**
     * If getApplication() returns null or an application that is not a ServiceContainerHolder, the
     * instanceof check fails and a private container is created instead.
     */
    public ServiceActivityEvents(final T pActivity) {
        mActivity = pActivity;
        mDispatcher = new InternalEventDispatcher();
        mCallbacks = new CopyOnWriteArrayList<>();
        // The listener captures the dispatcher, so a crash reported by the handler reaches every
        // registered callback through onActivityCrash.
        mUncaughtCrashListener = (pThread, pThrowable) -> mDispatcher.onActivityCrash(pActivity, pThread, pThrowable);

        // obtain the service container, which may be already present in the application or creates on on-the-fly
        if (pActivity.getApplication() instanceof ServiceContainerHolder) {
            // Shared container: the application keeps ownership, so mOwnsContainer is false and
            // destroy will not shut it down.
            mContainer = ((ServiceContainerHolder) pActivity.getApplication()).getServiceContainer();
            mOwnsContainer = false;
        } else {
            mContainer = ContainerFactory.create();
            // A self-built container exports itself, so modules declared in it can ask for the
            // ServiceContainer type.
            mContainer.declare(new ServiceDSL.Module() {
                ServiceDSL.export<ServiceContainer> provide = () -> mContainer;
            });
            mOwnsContainer = true;
        }

        // add ourselves to the service container; the crash handler is picked up when we are provided
        mCrashHandler = Optional.none();
        // The export lambda looks up the optional crash handler and adds the listener at the
        // moment this object is provided, not during construction.
        mDeclaredThis = mContainer.declare(new ServiceDSL.Module() {
            ServiceDSL.wants<ServiceCrashHandler> crashHandler;
            ServiceDSL.export<ServiceActivityEvents<T>> provide = () -> {
                // want() yields an Optional; when the container has no ServiceCrashHandler it
                // stays empty and no listener is added.
                mCrashHandler = crashHandler.want();
                if (mCrashHandler.isPresent()) {
                    mCrashHandler.get().addListener(mUncaughtCrashListener);
                }
                return ServiceActivityEvents.this;
            };
        });

        // Exposes the activity under the plain Activity type, so modules can want it without
        // knowing T.
        mDeclaredActivity = mContainer.declare(new ServiceDSL.Module() {
            ServiceDSL.export<Activity> provide = () -> mActivity;
        });

    }

    /**
     * Finishes the Activity of this instance.
     */
    public void endActivity() {
        // Only asks the framework to finish; destroy() still has to run from onDestroy to release
        // the container entries and the crash listener.
        mActivity.finish();
    }

    /**
     * Kills the whole process (do this only, if you really have to).
     */
    public void endApplication() {
        // killProcess on the own pid normally does not return; the finally block makes
        // System.exit(0) run if it returns or throws.
        try {
            android.os.Process.killProcess(
                    android.os.Process.myPid());
        } finally {
            System.exit(0);  //just in case
        }
    }

    /**
     * Shares one number range across all instances.
     *
     * @return incrementing but not necessarily continuous number from the next request id.
     */
    public static int generateNextRequestId() {
        // incrementAndGet returns the new value, so the first id is 1, and after Integer.MAX_VALUE
        // it wraps to Integer.MIN_VALUE. A single caller sees gaps because other instances and
        // threads draw from the same counter.
        return mRequestCode.incrementAndGet();
    }

    public ActivityStatus getStatus() {
        return mStatus;
    }

    public T getActivity() {
        return mActivity;
    }

    public void register(final ActivityEventCallback<T> e) {
        // Replays one of each buffered event up to the current status, so a late callback catches
        // up. Example: registering while Stopping yields onBufferedCreate(activity, stored
        // bundle), onBufferedResume, onBufferedPause, in that order. Live events such as
        // onActivityResume are never replayed.
        switch (mStatus) {
            case Running:
                e.onBufferedCreate(mActivity, mSavedInstanceStateAtOnCreate);
                e.onBufferedResume(mActivity);
                break;
            case Pausing:
            // Stopping has no buffered counterpart, so it replays the same three steps as Pausing.
            case Stopping:
                e.onBufferedCreate(mActivity, mSavedInstanceStateAtOnCreate);
                e.onBufferedResume(mActivity);
                e.onBufferedPause(mActivity);
                break;
            case Destroying:
            // Destroying holds while destroy callbacks run and Dead afterwards; both end the
            // replay with onBufferedDestroy.
            case Dead:
                e.onBufferedCreate(mActivity, mSavedInstanceStateAtOnCreate);
                e.onBufferedResume(mActivity);
                e.onBufferedPause(mActivity);
                e.onBufferedDestroy(mActivity);
                break;
            // Since create leaves mStatus untouched, a registration after create but before start
            // lands here and gets no replay of that create; the callback only sees the live events
            // that follow.
            default:
                // Launching, Creating and Starting: do nothing, wait for real events
        }
        // Added only after the replay, so the replay reaches just this callback and not those
        // already registered.
        mCallbacks.add(e);
    }

    /**
     * Unregisters an activity lifecycle callback.
     *
     * @param e
     * @return true if the callback was unregistered.
     */
    public boolean unregister(final ActivityEventCallback<T> e) {
        // Removes the first entry equal to e, so with duplicate registrations one call removes one
        // of them; returns false if e is not in the list.
        return mCallbacks.remove(e);
    }

    public ServiceContainer getServiceContainer() {
        return mContainer;
    }

    /**
     * The status and replay only advance through calls on this object, so the activity has to
     * forward its lifecycle and input methods here.
     */
    public ActivityEventCallback<T> getEventDispatcher() {
        return mDispatcher;
    }

    /**
     * This should be bound to the onDestroy().
     */
    @Override
    public void destroy() {
        // Destroy callbacks run first, while this object and the activity are still declared in
        // the container, and mStatus ends as Dead.
        getEventDispatcher().onActivityDestroy(mActivity);

        // remove everything which we provided to the container
        mContainer.remove(mDeclaredActivity, true);
        mContainer.remove(mDeclaredThis, true);
        // A shared container belongs to the application and keeps running; only a container
        // created by the constructor is shut down here.
        if (mOwnsContainer) {
            mContainer.shutdown();
        }
        // Present only if the container provided this object; otherwise no listener was ever
        // added.
        if (mCrashHandler.isPresent()) {
            mCrashHandler.get().removeListener(mUncaughtCrashListener);
        }

    }

    /**
     * Declared in lifecycle order. Launching is the initial value; the dispatcher sets Starting,
     * Running, Pausing, Stopping, Destroying and Dead as the matching events arrive.
     */
    public enum ActivityStatus {
        Launching,
        Creating,
        Starting,
        Running,
        Pausing,
        Stopping,
        Destroying,
        Dead
    }

    /**
     * The main interface for intercepting the activities life cycle.
     *
     * @param <T>
     */
    public interface ActivityEventCallback<T extends Activity> {
        /**
         * Called in this order for historical flow replay for already started activity.
         */
        void onBufferedCreate(T a, Bundle savedInstanceState);

        /**
         * Buffered methods arrive two ways: in a replay from register, and to every registered
         * callback right after each live create, resume, pause or destroy, so implementing only
         * them covers both early and late registration.
         */
        void onBufferedResume(T a);

        void onBufferedPause(T a);

        void onBufferedDestroy(T a);

        /**
         * Live lifecycle methods are called by the dispatcher on each real event, before the
         * buffered counterpart, and are never replayed to late registrations.
         */
        void onActivityResume(T a);

        void onActivityPause(T a);

        void onActivityStop(T a);

        void onActivityStart(T a);

        void onActivityDestroy(T a);

        void onActivityCrash(T a, Thread pThread, Throwable pThrowable);

        void onLowMemory(T pActivity);

        /**
         * For the boolean methods the dispatcher forwards, it stops at the first callback
         * returning true and reports true; if none does, or none is registered, it reports false.
         */
        boolean onActivityBackPressed(T pActivity);

        boolean onActivityKeyDown(T pActivity, final int keyCode, final KeyEvent event);

        boolean onActivityKeyUp(T pActivity, final int keyCode, final KeyEvent event);

        void onActivityCreate(T pActivity, final Bundle savedInstanceState);

        void onActivityCreate(T pActivity, final Bundle savedInstanceState, final PersistableBundle persistentState);

        void onActivityRestoreInstanceState(T pActivity, final Bundle savedInstanceState);

        void onActivityPostCreate(T pActivity, final Bundle savedInstanceState);

        void onActivityNewIntent(T pActivity, final Intent intent);

        void onActivityRestart(T pActivity);

        void onActivityPostResume(T pActivity);

        boolean onActivityCreateThumbnail(T pActivity, final Bitmap outBitmap, final Canvas canvas);

        CharSequence onActivityCreateDescription(T pActivity);

        void onActivitySaveInstanceState(T pActivity, final Bundle outState);

        void onActivityUserLeaveHint(T pActivity);

        boolean onActivityCreateOptionsMenu(T pActivity, final Menu menu);

        boolean onActivityPrepareOptionsMenu(T pActivity, final Menu menu);

        boolean onActivityOptionsItemSelected(T pActivity, final MenuItem item);

        void onActivityChildTitleChanged(T pActivity, final Activity childActivity, final CharSequence pTitle);

        boolean onActivityCreatePanelMenu(T pActivity, final int pFeatureId, final Menu pMenu);

        View onActivityCreatePanelView(T pActivity, final int pFeatureId);

        boolean onActivityPreparePanel(T pActivity, final int pFeatureId, final View pView, final Menu pMenu);

        boolean onActivityMenuOpened(T pActivity, final int pFeatureId, final Menu pMenu);

        boolean onActivityMenuItemSelected(T pActivity, final int pFeatureId, final MenuItem pItem);

        boolean onActivityPanelClosed(T pActivity, final int pFeatureId, final Menu pMenu);

        Uri onActivityProvideReferrer(T pActivity);


        void onActivityTitleChanged(T pActivity, final CharSequence title, final int color);

        boolean onActivityKeyLongPress(T pActivity, final int pKeyCode, final KeyEvent pEvent);

        boolean onActivityKeyShortcut(T pActivity, final int pKeyCode, final KeyEvent pEvent);

        boolean onActivityKeyMultiple(T pActivity, final int pKeyCode, final int pRepeatCount, final KeyEvent pEvent);

        boolean onActivityNavigateUp(T pActivity);

        boolean onActivityNavigateUpFromChild(T pActivity, final Activity pChild);

        boolean onActivityDispatchKeyEvent(T pActivity, final KeyEvent pEvent);

        /**
         * A callback can compare requestCode with an id it drew from generateNextRequestId;
         * returning true stops the result from reaching later callbacks.
         */
        boolean onActivityResult(T pActivity, final int requestCode, final int resultCode, final Intent data);

        boolean onActivityTouchEvent(T pActivity, final MotionEvent pEvent);

        boolean onActivityTrackballEvent(T pActivity, final MotionEvent pEvent);

        void onActivityConfigurationChanged(T pActivity, final Configuration pNewConfig);

        boolean onActivitySearchRequested(T pActivity);

        boolean onActivitySearchRequested(T pActivity, final SearchEvent pSearchEvent);

        boolean onActivityContextItemSelected(T pActivity, final MenuItem pItem);

        boolean onActivityGenericMotionEvent(T pActivity, final MotionEvent pEvent);

        void onActivityRequestPermissionsResult(T pActivity, final int requestCode, final String[] permissions, final int[] grantResults);

        ActionMode onActivityWindowStartingActionMode(T pActivity, final ActionMode.Callback callback);

        ActionMode onActivityWindowStartingActionMode(T pActivity, final ActionMode.Callback callback, final int type);
    }

    /**
     * Private, so only this class sets the status. Forwards events in registration order; methods
     * it does not override fall back to the no-op defaults of AbsActivityEventCallback.
     */
    private class InternalEventDispatcher extends AbsActivityEventCallback<T> {

        @Override
        public void onActivityNewIntent(final T pActivity, final Intent intent) {
            for (final ActivityEventCallback<T> e : mCallbacks) {
                e.onActivityNewIntent(pActivity, intent);
            }
        }

        /**
         * The buffered fan-outs are also called by the live create, resume, pause and destroy
         * handlers below, after their live loop.
         */
        @Override
        public void onBufferedPause(final T pActivity) {
            for (final ActivityEventCallback<T> e : mCallbacks) {
                e.onBufferedPause(pActivity);
            }
        }

        @Override
        public void onBufferedResume(final T pActivity) {
            for (final ActivityEventCallback<T> e : mCallbacks) {
                e.onBufferedResume(pActivity);
            }
        }

        @Override
        public void onBufferedCreate(final T pActivity, final Bundle savedInstanceState) {
            for (final ActivityEventCallback<T> e : mCallbacks) {
                e.onBufferedCreate(pActivity, savedInstanceState);
            }
        }

        @Override
        public void onBufferedDestroy(final T pActivity) {
            for (final ActivityEventCallback<T> e : mCallbacks) {
                e.onBufferedDestroy(pActivity);
            }
        }

        /**
         * Running is set before any callback runs, so a callback registered from inside
         * onActivityResume gets the Running replay of create and resume.
         */
        @Override
        public void onActivityResume(final T pActivity) {
            mStatus = ActivityStatus.Running;
            for (final ActivityEventCallback<T> e : mCallbacks) {
                e.onActivityResume(pActivity);
            }
            // Runs after the whole live loop, so each callback gets onBufferedResume only once
            // every callback has had onActivityResume.
            onBufferedResume(pActivity);
        }

        /**
         * Pausing is set first, and the pause is mirrored by onBufferedPause after the live loop.
         */
        @Override
        public void onActivityPause(final T pActivity) {
            mStatus = ActivityStatus.Pausing;
            for (final ActivityEventCallback<T> e : mCallbacks) {
                e.onActivityPause(pActivity);
            }
            onBufferedPause(pActivity);
        }

        /**
         * Stop only sets the status and forwards; it has no buffered counterpart.
         */
        @Override
        public void onActivityStop(final T pActivity) {
            mStatus = ActivityStatus.Stopping;
            for (final ActivityEventCallback<T> e : mCallbacks) {
                e.onActivityStop(pActivity);
            }
        }

        /**
         * Register still replays nothing in Starting; a replay begins once resume sets Running.
         */
        @Override
        public void onActivityStart(final T pActivity) {
            mStatus = ActivityStatus.Starting;
            for (final ActivityEventCallback<T> e : mCallbacks) {
                e.onActivityStart(pActivity);
            }
        }

        /**
         * The status is Destroying while callbacks run and Dead afterwards, so a callback
         * registered during destruction gets the full replay including destroy. Same pattern as
         * resume: the live destroy goes out first, then the buffered destroy to every callback.
         */
        @Override
        public void onActivityDestroy(final T pActivity) {
            mStatus = ActivityStatus.Destroying;
            for (final ActivityEventCallback<T> e : mCallbacks) {
                e.onActivityDestroy(pActivity);
            }
            onBufferedDestroy(pActivity);
            mStatus = ActivityStatus.Dead;
        }

        /**
         * Reached through mUncaughtCrashListener; it leaves mStatus unchanged and has no buffered
         * counterpart.
         */
        @Override
        public void onActivityCrash(final T pActivity, final Thread pThread, final Throwable pThrowable) {
            for (final ActivityEventCallback<T> e : mCallbacks) {
                e.onActivityCrash(pActivity, pThread, pThrowable);
            }
        }

        @Override
        public void onLowMemory(final T pActivity) {
            for (final ActivityEventCallback<T> e : mCallbacks) {
                e.onLowMemory(pActivity);
            }
        }

        /**
         * Registration order decides precedence: the earliest callback returning true consumes the
         * back press and the rest are skipped.
         */
        @Override
        public boolean onActivityBackPressed(final T pActivity) {
            for (final ActivityEventCallback<T> e : mCallbacks) {
                if (e.onActivityBackPressed(pActivity)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onActivityKeyDown(final T pActivity, final int keyCode, final KeyEvent event) {
            for (final ActivityEventCallback<T> e : mCallbacks) {
                if (e.onActivityKeyDown(pActivity, keyCode, event)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onActivityKeyUp(final T pActivity, final int keyCode, final KeyEvent event) {
            for (final ActivityEventCallback<T> e : mCallbacks) {
                if (e.onActivityKeyUp(pActivity, keyCode, event)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The bundle is kept so later registrations can replay onBufferedCreate with the same
         * state. It may be null on a fresh start, and the replay then passes null as well. Like
         * resume, the live create goes out first, then the buffered create to every callback. This
         * method does not change mStatus.
         */
        @Override
        public void onActivityCreate(T pActivity, Bundle savedInstanceState) {
            mSavedInstanceStateAtOnCreate = savedInstanceState;
            for (final ActivityEventCallback<T> e : mCallbacks) {
                e.onActivityCreate(pActivity, savedInstanceState);
            }
            onBufferedCreate(pActivity, savedInstanceState);
        }

        /**
         * Shares the bundle bookkeeping of the other overload, but only savedInstanceState is
         * stored and replayed; persistentState never reaches late registrations.
         */
        @Override
        public void onActivityCreate(T pActivity, Bundle savedInstanceState, PersistableBundle persistentState) {
            mSavedInstanceStateAtOnCreate = savedInstanceState;
            for (final ActivityEventCallback<T> e : mCallbacks) {
                e.onActivityCreate(pActivity, savedInstanceState, persistentState);
            }
            onBufferedCreate(pActivity, savedInstanceState);
        }

        @Override
        public boolean onActivityKeyLongPress(T pActivity, int pKeyCode, KeyEvent pEvent) {
            for (final ActivityEventCallback<T> e : mCallbacks) {
                if (e.onActivityKeyLongPress(pActivity, pKeyCode, pEvent)) {
                    return true;
                }
            }
            return false;
        }


        @Override
        public boolean onActivityKeyMultiple(T pActivity, int pKeyCode, int pRepeatCount, KeyEvent pEvent) {
            for (final ActivityEventCallback<T> e : mCallbacks) {
                if (e.onActivityKeyMultiple(pActivity, pKeyCode, pRepeatCount, pEvent)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onActivityDispatchKeyEvent(T pActivity, KeyEvent pEvent) {
            for (final ActivityEventCallback<T> e : mCallbacks) {
                if (e.onActivityDispatchKeyEvent(pActivity, pEvent)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Same first-true-wins rule as the key handlers, so two callbacks using the same
         * requestCode would shadow each other by registration order.
         */
        @Override
        public boolean onActivityResult(T pActivity, final int requestCode, final int resultCode, final Intent data) {
            for (final ActivityEventCallback<T> e : mCallbacks) {
                if (e.onActivityResult(pActivity, requestCode, resultCode, data)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onActivityCreateOptionsMenu(T pActivity, Menu menu) {
            for (final ActivityEventCallback<T> e : mCallbacks) {
                if (e.onActivityCreateOptionsMenu(pActivity, menu)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onActivityMenuOpened(T pActivity, final int pFeatureId, Menu menu) {
            for (final ActivityEventCallback<T> e : mCallbacks) {
                if (e.onActivityMenuOpened(pActivity, pFeatureId, menu)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onActivityOptionsItemSelected(T pActivity, MenuItem item) {
            for (final ActivityEventCallback<T> e : mCallbacks) {
                if (e.onActivityOptionsItemSelected(pActivity, item)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Not consumable: every registered callback gets the permission result.
         */
        @Override
        public void onActivityRequestPermissionsResult(T pActivity, final int requestCode, final String[] permissions, final int[] grantResults) {
            for (final ActivityEventCallback<T> e : mCallbacks) {
                e.onActivityRequestPermissionsResult(pActivity, requestCode, permissions, grantResults);
            }
        }


    }

    /**
     * A default implementation of the ActivityEventCallback which does not do anything.
     *
     * @param <T>
     */
    public static class AbsActivityEventCallback<T extends Activity> implements ActivityEventCallback<T> {
        /**
         * Every method does nothing; boolean ones return false so the dispatcher keeps going to
         * the next callback, and object-returning ones return null, so subclasses override only
         * the events they need.
         */
        @Override
        public void onBufferedCreate(final T pActivity, final Bundle savedInstanceState) {

        }

        @Override
        public void onBufferedResume(final T pActivity) {

        }

        @Override
        public void onBufferedPause(final T pActivity) {

        }

        @Override
        public void onBufferedDestroy(final T pActivity) {

        }

        @Override
        public void onActivityResume(final T pActivity) {

        }

        @Override
        public void onActivityPause(final T pActivity) {

        }

        @Override
        public void onActivityStop(final T pActivity) {

        }

        @Override
        public void onActivityStart(final T pActivity) {

        }

        @Override
        public void onActivityDestroy(final T pActivity) {

        }

        @Override
        public void onActivityCrash(final T pActivity, final Thread pThread, final Throwable pThrowable) {

        }

        @Override
        public void onLowMemory(final T pActivity) {

        }

        @Override
        public boolean onActivityBackPressed(final T pActivity) {
            return false;
        }

        @Override
        public boolean onActivityKeyDown(final T pActivity, final int keyCode, final KeyEvent event) {
            return false;
        }

        @Override
        public boolean onActivityKeyUp(final T pActivity, final int keyCode, final KeyEvent event) {
            return false;
        }

        @Override
        public void onActivityCreate(T pActivity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityCreate(T pActivity, Bundle savedInstanceState, PersistableBundle persistentState) {

        }

        @Override
        public void onActivityRestoreInstanceState(T pActivity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityPostCreate(T pActivity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityNewIntent(T pActivity, Intent intent) {

        }

        @Override
        public void onActivityRestart(T pActivity) {

        }

        @Override
        public void onActivityPostResume(T pActivity) {

        }

        @Override
        public boolean onActivityCreateThumbnail(T pActivity, Bitmap outBitmap, Canvas canvas) {
            return false;

        }

        @Override
        public CharSequence onActivityCreateDescription(T pActivity) {
            return null;
        }

        @Override
        public void onActivitySaveInstanceState(T pActivity, Bundle outState) {

        }

        @Override
        public void onActivityUserLeaveHint(T pActivity) {

        }

        @Override
        public boolean onActivityCreateOptionsMenu(T pActivity, Menu menu) {
            return false;
        }

        @Override
        public boolean onActivityPrepareOptionsMenu(T pActivity, Menu menu) {
            return false;
        }

        @Override
        public boolean onActivityOptionsItemSelected(T pActivity, MenuItem item) {
            return false;
        }

        @Override
        public void onActivityChildTitleChanged(T pActivity, Activity childActivity, CharSequence title) {

        }

        @Override
        public boolean onActivityCreatePanelMenu(T pActivity, int pFeatureId, Menu pMenu) {
            return false;
        }

        @Override
        public View onActivityCreatePanelView(T pActivity, int pFeatureId) {
            return null;
        }

        @Override
        public boolean onActivityPreparePanel(T pActivity, int pFeatureId, View pView, Menu pMenu) {
            return false;
        }

        @Override
        public boolean onActivityMenuOpened(T pActivity, int pFeatureId, Menu pMenu) {
            return false;
        }

        @Override
        public boolean onActivityMenuItemSelected(T pActivity, int pFeatureId, MenuItem pItem) {
            return false;
        }

        @Override
        public boolean onActivityPanelClosed(T pActivity, int pFeatureId, Menu pMenu) {
            return false;
        }

        @Override
        public Uri onActivityProvideReferrer(T pActivity) {
            return null;
        }

        @Override
        public void onActivityTitleChanged(T pActivity, CharSequence title, int color) {

        }

        @Override
        public boolean onActivityKeyLongPress(T pActivity, int pKeyCode, KeyEvent pEvent) {
            return false;
        }

        @Override
        public boolean onActivityKeyShortcut(T pActivity, int pKeyCode, KeyEvent pEvent) {
            return false;
        }

        @Override
        public boolean onActivityKeyMultiple(T pActivity, int pKeyCode, int pRepeatCount, KeyEvent pEvent) {
            return false;
        }

        @Override
        public boolean onActivityNavigateUp(T pActivity) {
            return false;
        }

        @Override
        public boolean onActivityNavigateUpFromChild(T pActivity, Activity pChild) {
            return false;
        }

        @Override
        public boolean onActivityDispatchKeyEvent(T pActivity, KeyEvent pEvent) {
            return false;
        }

        @Override
        public boolean onActivityResult(T pActivity, int requestCode, int resultCode, Intent data) {
            return false;
        }

        @Override
        public boolean onActivityTouchEvent(T pActivity, MotionEvent pEvent) {
            return false;
        }

        @Override
        public boolean onActivityTrackballEvent(T pActivity, MotionEvent pEvent) {
            return false;
        }

        @Override
        public void onActivityConfigurationChanged(T pActivity, Configuration pNewConfig) {

        }

        @Override
        public boolean onActivitySearchRequested(T pActivity) {
            return false;
        }

        @Override
        public boolean onActivitySearchRequested(T pActivity, SearchEvent pSearchEvent) {
            return false;
        }

        @Override
        public boolean onActivityContextItemSelected(T pActivity, MenuItem pItem) {
            return false;
        }

        @Override
        public boolean onActivityGenericMotionEvent(T pActivity, MotionEvent pEvent) {
            return false;
        }

        @Override
        public void onActivityRequestPermissionsResult(T pActivity, int requestCode, String[] permissions, int[] grantResults) {

        }

        @Override
        public ActionMode onActivityWindowStartingActionMode(T pActivity, ActionMode.Callback callback) {
            return null;
        }

        @Override
        public ActionMode onActivityWindowStartingActionMode(T pActivity, ActionMode.Callback callback, int type) {
            return null;
        }
    }
}
