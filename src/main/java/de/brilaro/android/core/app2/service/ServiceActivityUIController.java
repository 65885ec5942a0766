/*
 * Connects an AppCompatActivity's lifecycle, key and menu events to a UIController by registering
 * a private listener with the ServiceActivityEvents passed in. The listener forwards each event to
 * the controller's dispatch and lifecycle methods. The constructor registers the listener, sets
 * the activity's content view and fullscreen state, and then calls activityOnResume at once.
 * onDispatchDestroy unregisters the listener, and service lookups go to the events object's
 * container.
 */
package de.brilaro.android.core.app2.service;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import de.brilaro.android.core.ui.lifecycle.UIController;

import std.Destroyable;
import std.services.ServiceContainer;
import std.services.ServiceContainerHolder;

public abstract class ServiceActivityUIController<CustomActivity extends AppCompatActivity> extends
        UIController<CustomActivity> implements Destroyable, ServiceContainerHolder {
    private final ServiceActivityEvents<CustomActivity> mServiceActivityEvents;
    private ServiceActivityUIController<CustomActivity>.InternalLifecycleListener mLifecycleListener;
    /**
     * This class never reassigns this, so a back key-up that dispatchBackButtonClick does not
     * consume always finishes the activity.
     */
    private boolean mFinishActivityWhenLeaving = true;

    /**
     * The order matters: the listener is registered before the content view is set, so events
     * raised from then on already reach this controller, and activityOnResume is called directly
     * instead of waiting for a resume event.
     */
    public ServiceActivityUIController(final ServiceActivityEvents<CustomActivity> serviceActivity) {
        super(serviceActivity.getActivity());
        this.mServiceActivityEvents = serviceActivity;
        setupLifecycle();
        finishStartup();
        activityOnResume();
    }

    @Override
    public ServiceContainer getServiceContainer() {
        return mServiceActivityEvents.getServiceContainer();
    }

    /**
     * The listener is unregistered after the superclass destroy handling and the field is nulled,
     * so a second call does nothing.
     */
    @Override
    protected void onDispatchDestroy() {
        super.onDispatchDestroy();
        if (mLifecycleListener != null) {
            mServiceActivityEvents.unregister(mLifecycleListener);
            mLifecycleListener = null;
        }
    }

    /**
     * Adapts ServiceActivityEvents callbacks to controller methods; any callback not overridden
     * here keeps AbsActivityEventCallback's behaviour.
     */
    private class InternalLifecycleListener
            extends ServiceActivityEvents.AbsActivityEventCallback<CustomActivity> {
        @Override
        public void onActivityResume(CustomActivity activity) {
            activityOnResume();
        }

        @Override
        public void onActivityPause(CustomActivity activity) {
            activityOnPause();
        }

        @Override
        public void onActivityCrash(CustomActivity activity, Thread thread, Throwable ex) {
            onCrash(thread, ex);
        }

        @Override
        public boolean onActivityKeyDown(CustomActivity activity, int keyCode, KeyEvent event) {
            // Camera and volume key-downs go to their dispatch methods; true consumes the event,
            // and otherwise the base callback's result is returned, as it is for every other key.
            switch (keyCode) {
                case KeyEvent.KEYCODE_CAMERA:
                    if (dispatchKeyDownTakePhotoClick()) {
                        return true;
                    }
                    return super.onActivityKeyDown(activity, keyCode, event);
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (dispatchKeyDownVolumeUpClick()) {
                        return true;
                    }
                    return super.onActivityKeyDown(activity, keyCode, event);
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (dispatchKeyDownVolumeDownClick()) {
                        return true;
                    }
                    return super.onActivityKeyDown(activity, keyCode, event);
                default:
                    return super.onActivityKeyDown(activity, keyCode, event);
            }
        }

        @Override
        public boolean onActivityKeyUp(CustomActivity activity, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (dispatchBackButtonClick()) {
                        return true;
                    }
                    // For example, if dispatchBackButtonClick returns false, the activity is
                    // finished and the base callback still decides the return value.
                    if (mFinishActivityWhenLeaving) {
                        getContext().finish();
                    }
                    return super.onActivityKeyUp(activity, keyCode, event);
                case KeyEvent.KEYCODE_MENU:
                    if (dispatchMenuButtonClick()) {
                        return true;
                    }
                    return super.onActivityKeyUp(activity, keyCode, event);
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (dispatchKeyUpVolumeUpClick()) {
                        return true;
                    }
                    return super.onActivityKeyUp(activity, keyCode, event);
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (dispatchKeyUpVolumeDownClick()) {
                        return true;
                    }
                    return super.onActivityKeyUp(activity, keyCode, event);
                case KeyEvent.KEYCODE_CAMERA:
                    if (dispatchKeyUpTakePhotoClick()) {
                        return true;
                    }
                    return super.onActivityKeyUp(activity, keyCode, event);
                default:
                    return super.onActivityKeyUp(activity, keyCode, event);
            }
        }

        @Override
        public boolean onActivityCreateOptionsMenu(CustomActivity activity, Menu menu) {
            return dispatchCreateOptionsMenu(menu);
        }

        @Override
        public boolean onActivityOptionsItemSelected(CustomActivity activity, MenuItem item) {
            return dispatchOptionsItemSelected(item);
        }

        @Override
        public void onActivityPostCreate(CustomActivity activity, Bundle savedInstanceState) {
            dispatchActivityPostCreate(savedInstanceState);
        }
    }

    /**
     * Uses the controller's own view as the activity content, then applies fullscreen according to
     * shouldBeInFullScreen.
     */
    private void finishStartup() {
        //set the original view
        mServiceActivityEvents.getActivity().setContentView(getContentView());
        setWindowToFullscreen(shouldBeInFullScreen(), true);
    }

    /**
     * Any earlier listener is dropped before a new one is registered, so at most one
     * InternalLifecycleListener from this controller stays registered.
     */
    private void setupLifecycle() {
        if (mLifecycleListener != null) {
            mServiceActivityEvents.unregister(mLifecycleListener);
            mLifecycleListener = null;
        }
        mLifecycleListener = new InternalLifecycleListener();
        mServiceActivityEvents.register(mLifecycleListener);
    }

    /**
     * Returns true by default, so the window goes fullscreen at startup unless a subclass
     * overrides this to return false.
     */
    @Deprecated
    protected boolean shouldBeInFullScreen() {
        return true;
    }
}
