package de.brilaro.android.core.ui.lifecycle;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import de.brilaro.android.core.concurrent.RunnableOnce;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialog;
import de.brilaro.android.core.utils.UtilJKVC;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.log.Log;

/**
 * Base class for a user interface state managed by a {@link UIController}. A state can be configured as a
 * backstack node with <code>setIsBackStackNode(boolean)</code>; by default every state is a backstack node.
 * <p/>
 */
public abstract class AbsUserInterfaceState<Controller extends UIController<?>> {
    /**
     * Interface to organize a callback that will enable us to switch from any state to another state.
     * <p/>
     */
    public static interface OnSwitchState {
        /**
         * Switches the UserInterface to a new state if <code>setGoingForward()</code> or
         * <code>setGoingBackward()</code> was called.
         * <p/>
         *
         * @return The new instance of the State
         * @throws SwitchingException
         */
        public AbsUserInterfaceState switchState() throws SwitchingException;
    }

    /**
     * The duration in ms for the default ui switch animation automatically created by this implementation
     */
    public static final int ANIMATION_DURATION = 500;

    /**
     * Activates the "goingForward" mode and switches to the state returned by the given callback.
     * <p/>
     * Note, that setGoingForward != releasePriorStateChange
     *
     * @param onSwitchCallback callback that creates the new state
     */
    protected final void setGoingForward(final OnSwitchState onSwitchCallback) {
        // While the controller is still switching, only the latest request is kept;
        // dispatchOnAppear posts it once the current state has appeared, and a second request
        // before then replaces the first.
        if (mController.isSwitching()) {
            mNextStateToSwitchTo = () -> setGoingForward(onSwitchCallback);
            return;
        }

        mIsExecutingStateSwitch = true;
        // The controller's return value decides whether open fullscreen dialogs get 250 ms to
        // close before the switch work starts.
        boolean closeFullscreenDialog = mController.setGoingForward();

        Runnable runTillSwitch = () -> {
            mController.setEnabled(false);
            // schließe alle offenen Fullscreendialoge
            FullscreenDialog.closeAllFullscreenDialogs();

            RunnableOnce switchToNewState = new RunnableOnce() {
                @Override
                protected void runOnce() {
                    Runnable r = new RunnableOnce() {
                        @Override
                        protected void runOnce() {
                            // The deferred runnable is only valid when releasePriorStateChange
                            // returned true; calling it after a false return would switch twice,
                            // once here and once synchronously below.
                            if (!mReleasePriorStateChangeAsync) {
                                throw new IllegalStateException(
                                        "You are calling the asynchronous runnable, but you return false in releasePriorStateChange!");
                            }
                            // The switch is routed through the controller's current state rather
                            // than this one, so it runs on whichever state is current when the
                            // deferred callback fires.
                            mController.getCurrentUIS().switchToNewState(onSwitchCallback);
                        }
                    };
                    // if releasePriorStateChange has not returned yet, defer the switch
                    if (mReleasePriorStateChangeAsync != null) {
                        r.run();
                    } else {
                        mController.post(r);
                    }
                }
            };

            // the keyboard state behaves independent to the replacament of a new ui, so we have some task here
            // also a little bit heuristically
            closeKeyboard();
            // A true return means the subclass takes over and must call switchToNewState later,
            // for example after its own animation. A false return means the switch happens
            // immediately below.
            mReleasePriorStateChangeAsync = null;
            mReleasePriorStateChangeAsync = releasePriorStateChange(switchToNewState);
            if (!mReleasePriorStateChangeAsync) {
                // This goes through getCurrentUIS() for the same reason as the asynchronous path.
                // It relies on auto-unboxing, so the flag must have been assigned just above.
                mController.getCurrentUIS().switchToNewState(onSwitchCallback);
            }
        };

        if (closeFullscreenDialog) {
            // The 250 ms delay gives fullscreen dialogs time to close before the UI is disabled
            // and replaced.
            mController.postDelayed(runTillSwitch, 250);
        } else {
            // The switch touches views, so it runs directly only on the main thread and is posted
            // there from any other thread.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                runTillSwitch.run();
            } else {
                mController.post(runTillSwitch);
            }
        }
    }

    /**
     * Activates the "goingBackward" mode and switches to the state returned by the given callback.
     * <p/>
     * Note, that setGoingBackward != releasePriorStateChange
     *
     * @param onSwitchCallback callback that creates the new state
     */
    protected final void setGoingBackward(final OnSwitchState onSwitchCallback) {
        // This queues the request the same way setGoingForward does, so the most recent request
        // wins until the current state appears.
        if (mController.isSwitching()) {
            mNextStateToSwitchTo = () -> setGoingBackward(onSwitchCallback);
            return;
        }
        mIsExecutingStateSwitch = true;
        boolean closeFullscreenDialog = mController.setGoingReverse();
        Runnable runTillSwitch = () -> {
            mController.setEnabled(false);
            // schließe alle offenen Fullscreendialoge
            FullscreenDialog.closeAllFullscreenDialogs();

            // runnable, welches nach dem release priorstate ausgeführt wird, um den absUIS collapsen zu lassen
            RunnableOnce switchToNewState = new RunnableOnce() {
                @Override
                public void runOnce() {
                    // Unlike the forward path, the backward path switches on this instance
                    // directly and tracks no asynchronous flag. The RunnableOnce wrapper still
                    // guarantees a single switch even if the subclass both returns false and calls
                    // the runnable.
                    switchToNewState(onSwitchCallback);
                }
            };

            // the keyboard state behaves independent to the replacement of a new ui, so just close the keyboard as well
            closeKeyboard();
            // A true return leaves the call to switchToNewState to the subclass.
            if (!releasePriorStateChange(switchToNewState)) {
                // if there is no logic in the priorstatechange, we should continue with the switching logic immediately
                switchToNewState.run();
            }
        };

        if (closeFullscreenDialog) {
            mController.postDelayed(runTillSwitch, 250);
        } else {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                runTillSwitch.run();
            } else {
                mController.post(runTillSwitch);
            }
        }
    }

    private final View[] mViewsToExclude;
    private boolean mThisStateAppeared = false;
    private boolean mThisStateDisappeared = false;
    private Runnable mRunDisappear = null;
    private Runnable mRunAppear = null;
    private boolean mIsAppearAnimEnabled = true;
    private boolean mIsDisappearAnimEnabled = true;
    private boolean mIsBackStackNode = true;
    private int mOrientation;
    protected final Context mContext;
    private boolean mIsExecutingStateSwitch;
    private Runnable mNextStateToSwitchTo;
    private Integer mColorBackground;
    private boolean mIsDisappearing;
    /**
     * The flag is tri-state: null means releasePriorStateChange has not returned yet, otherwise it
     * holds that method's result.
     */
    private Boolean mReleasePriorStateChangeAsync;

    protected final Controller mController;

    private final String mSwitchingMessage;

    /**
     * The constructor rejects creation while the controller is animating, or when the current
     * state has exactly this class. Subclasses therefore cannot be instantiated from inside
     * another switch in progress.
     */
    public AbsUserInterfaceState(Controller uiController, String switchingMessage, View... viewsToExclude)
            throws SwitchingException {
        // if it is still switching/animated to another state - we throw an exception
        if (uiController.isSwitching()) {
            throw SwitchingException.AlreadySwitching(uiController.getCurrentUIS(), this);
            // if this state and the currentUIS are the same - it will not be set up
        } else if ((uiController.getCurrentUIS() != null) && (uiController.getCurrentUIS().getClass() == this
                .getClass())) {
            throw SwitchingException.SameState(this);
            // otherwise, this state will be set up.
        } else {
            // The initial orientation is cached here; onConfigurationChanged keeps it current
            // afterwards.
            mOrientation = uiController.getContentView().getResources().getConfiguration().orientation;

            mSwitchingMessage = switchingMessage;
            mController = uiController;
            mContext = uiController.getContext();
            mViewsToExclude = viewsToExclude;

            uiController.clearActionBar();
            if (UIController.FeaturesUIController.ClearFragmentsBackstackOnNewUIS.isActive()) {
                uiController.clearFragmentsBackstack();
            }
        }
    }

    /**
     * If you want to persist the state of your AbsUIS you will have to Override this Method.
     *
     * @return your Part of the Bundle.
     */
    public Bundle onSaveInstanceState() {
        return new Bundle();
    }

    void registerAtUIController() {
        mController.setCurrentUIS(this, mSwitchingMessage, mViewsToExclude);
        // Appear timing starts only after registration has been posted, so onAppear never runs
        // before the controller has this state as current.
        mController.post(this::startTimerAppear);
    }

    protected final void setBackgroundColor(Integer color, boolean onlyIfAppeared) {
        mColorBackground = color;
        // The color is stored first, so a call made before appearing still takes effect:
        // dispatchOnAppear reapplies it. A null color clears the background drawable.
        if (onlyIfAppeared && !isAppeared()) {
            return;
        }
        if (color == null) {
            mController.setBackgroundDrawable(null);
        } else {
            mController.setBackgroundColor(color);
        }
    }

    /**
     * Method to check the Name of a State
     */
    public String getName() {
        return this.getClass().getName();
    }

    /**
     * Saves an arbitrary object as a transient entity for this state.
     *
     * @param object Arbitrary object
     * @return A future that completes when saving is done
     */
    public ListenableFuture<Void> savePropertiesTransient(Object object) {
        // Every state shares the fixed key "UIStateProperties". UtilJKVC is given this instance to
        // scope the data.
        return UtilJKVC.getInstance().saveDataTransient("UIStateProperties", this, object);
    }

    /**
     * Loads an arbitrary object from a transient entity of this state.
     *
     * @return A future delivering the saved object
     */
    public ListenableFuture<Object> loadPropertiesTransient() {
        return UtilJKVC.getInstance().loadDataTransient("UIStateProperties", this);
    }

    /**
     * Saves an arbitrary object as a transient entity for this state.
     *
     * @param key    A key to reference the saved object
     * @param object Arbitrary object
     * @return A future that completes when saving is done
     */
    public ListenableFuture<Void> saveDataTransient(String key, Object object) {
        return UtilJKVC.getInstance().saveDataTransient(key, this, object);
    }

    /**
     * Loads an arbitrary object from a transient entity of this state.
     *
     * @param key The key to reference the saved object
     * @return A future delivering the saved object
     */
    public ListenableFuture<Object> loadDataTransient(String key) {
        return UtilJKVC.getInstance().loadDataTransient(key, this);
    }

    /**
     * Removes all views of this state except the given ones and starts the disappear timer.
     *
     * @param layout views that should not be removed
     */
    public void dispatchRelease(View... layout) {
        removeUI(layout);
        startTimerDisappear();
    }

    /**
     * Switch to a new state.
     * <p/>
     *
     * @param switchCallback
     */
    private void switchToNewState(final OnSwitchState switchCallback) {
        UIController uiController = mController;
        AbsUserInterfaceState appearState = null;

        // The children are snapshotted before the new state adds its own, so removeUI later
        // removes only the old views.
        setCurrentViewsToRemove();

        // The disappearing flag is cleared while the callback runs and set only if a new state was
        // actually registered.
        mIsDisappearing = false;
        try {
            appearState = switchCallback.switchState();
        } catch (final SwitchingException ce) {
            ce.printStackTrace();
        } catch (final Throwable e) {
            e.printStackTrace();
            if (!uiController.dispatchCriticalErrorSwitch(e)) {
                throw new RuntimeException(e);
            }
        } finally {
            if (appearState != null) {
                appearState.registerAtUIController();
                mIsDisappearing = true;
            } else {
                // if anything was wrong and no new state was opened - enable the uicontroller
                uiController.setEnabled(true);
            }
            // With animations disabled the controller may already have finished switching, so it
            // is re-enabled here instead of waiting for the appear callback.
            if (!uiController.isSwitching()) {
                uiController.setEnabled(true);
            }

            // Runs in every case, including a rethrow, so a failed switch does not leave the flag
            // stuck at true.
            mIsExecutingStateSwitch = false;
        }
    }

    /**
     * Gibt Aufschluss darüber ob diese AbsUserInterfaceState schon seit Ihrem erscheinen sichtbar war
     *
     * @return
     */
    public boolean isAppeared() {
        return mThisStateAppeared;
    }

    /**
     * Gibt Aufschluss darüber ob diese AbsUserInterfaceState bereits verschwunden ist
     *
     * @return
     */
    public boolean isDisappeared() {
        return mThisStateDisappeared;
    }

    /**
     * Checks if this state is marked as disappearing.
     *
     * @return
     */
    public boolean isDisappearingOrDisappeared() {
        return mIsDisappearing;
    }

    // remembers the views currently attached to the UIController, so they can be removed later
    private void setCurrentViewsToRemove() {
        UIController uiController = mController;
        final View[] currentViews = new View[uiController.getChildCount()];
        for (int i = 0; i < currentViews.length; i++) {
            currentViews[i] = uiController.getChildAt(i);
        }
        mViewsToRemove = currentViews;
    }

    private View[] mViewsToRemove;

    // service class
    private CustomSwitchingAnimation getCustomAnimation(View view) {
        if (view instanceof CustomSwitchingAnimation) {
            return (CustomSwitchingAnimation) view;
        }
        // otherwise, we will fetch the best matching from the current states
        return mController.getCustomAnimForNextStateSwitch();
    }

    private void removeUI(View... viewsToRemove) {
        // A null or absent snapshot makes this a no-op. An empty array of exclusions removes every
        // snapshotted view.
        if (viewsToRemove == null) {
            return;
        }
        if (mViewsToRemove == null) {
            return;
        }
        outer:
        for (View cV : mViewsToRemove) {
            for (View rV : viewsToRemove) {
                if (cV == rV) {
                    // Any view passed in by identity is kept. All others animate out and are
                    // detached immediately; the running animation still draws because Android
                    // keeps disappearing views of an animated parent.
                    continue outer;
                }
            }
            animateDisappear(cV);
            mController.removeView(cV);
        }
    }

    /**
     * Checks whether the given view is currently a child of the UIController.
     *
     * @param candidate
     * @return
     */
    protected final boolean isViewExcluded(View candidate) {
        UIController uiController = mController;
        final int childcount = uiController.getChildCount();
        for (int n = 0; n < childcount; n++) {
            View child = uiController.getChildAt(n);
            if (child == candidate) {
                return true;
            }
        }

        return false;
    }

    private void dispatchOnAppear() {
        // don't call onAppeared twice or multiple!
        if (mThisStateAppeared) {
            return;
        }
        mThisStateAppeared = true;
        // The controller is re-enabled only once the new state is visible. A queued switch request
        // is then replayed as a fresh post, so it goes through the normal switching checks again.
        mController.setEnabled(true);
        onAppear();
        setBackgroundColor(mColorBackground, true);
        if (mNextStateToSwitchTo != null) {
            Runnable runTillSwitch = mNextStateToSwitchTo;
            mController.post(runTillSwitch);
            mNextStateToSwitchTo = null;
        }
    }

    /**
     * Starts a timer that wait's for the dissappearing animation of the view
     */
    private void startTimerDisappear() {
        // The disappear sequence is scheduled at most once per state.
        if (mRunDisappear != null) {
            return;
        }

        mRunDisappear = () -> {
            onDisappear();
            release();
            mThisStateDisappeared = true;
            mController.notifyCurrentStateLastStateDisappeared();
        };
        if (mIsDisappearAnimEnabled && mController.areStateSwitchAnimsEnabled()) {
            // Waits 650 ms, the 500 ms animation plus a 150 ms margin, so release() never runs
            // while views are still sliding out.
            mController.postDelayed(mRunDisappear, ANIMATION_DURATION + 150);
        } else {
            mController.post(mRunDisappear);
        }
    }

    /**
     * Starts a timer that wait's for the appearing animation of the view
     */
    void startTimerAppear() {
        if (mRunAppear != null) {
            return;
        }

        mRunAppear = () -> dispatchOnAppear();
        if (mIsAppearAnimEnabled && mController.areStateSwitchAnimsEnabled()) {
            // This uses the same 650 ms as the disappear timer; onAppear fires after the slide-in
            // has visibly ended.
            mController.postDelayed(mRunAppear, ANIMATION_DURATION + 150);
        } else {
            mController.post(mRunAppear);
        }
    }

    /**
     * Creates an appearing animation that slides in from the given width
     */
    public static Animation createAnimAppear(int width) {
        // The view slides from x = width to 0. For example, with width 1080 it enters from the
        // right edge over 500 ms.
        Animation animAppearing = new TranslateAnimation(width, 0, 0, 0);
        animAppearing.setDuration(AbsUserInterfaceState.ANIMATION_DURATION);
        animAppearing.setInterpolator(new DecelerateInterpolator());
        return animAppearing;
    }

    /**
     * Creates an appearing animation for the View with the actual width of the controller
     */
    private Animation createAnimationAppear() {
        if (mController.isGoingReverse()) {
            return createAnimationAppearReverse();
        }
        return createAnimAppear(mController.getWidth());
    }

    /**
     * Creates a reverse appearing animation that slides in from the negative given width
     */
    public static Animation createAnimAppearReverse(int width) {
        // The view enters from the left, moving from -width to 0, which is used when going
        // backward.
        Animation animAppearing = new TranslateAnimation(-width, 0, 0, 0);
        animAppearing.setDuration(AbsUserInterfaceState.ANIMATION_DURATION);
        animAppearing.setInterpolator(new DecelerateInterpolator());
        return animAppearing;
    }

    /**
     * Creates a reverse appearing animation for the View with the actual width of the controller
     */
    private Animation createAnimationAppearReverse() {

        return createAnimAppearReverse(mController.getWidth());
    }

    /**
     * Creates a disappearing animation that slides out to the negative given width
     */
    public static Animation createAnimDisappear(int width) {
        // The view leaves to the left, from 0 to -width. It pairs with createAnimAppear, so old
        // and new views move together.
        Animation animDisappearing = new TranslateAnimation(0, -width, 0, 0);
        animDisappearing.setDuration(AbsUserInterfaceState.ANIMATION_DURATION);
        animDisappearing.setInterpolator(new DecelerateInterpolator());
        return animDisappearing;
    }

    /**
     * Creates a disappearing animation for the View with the actual width of the controller
     */
    private Animation createAnimationDisappear() {
        if (mController.isGoingReverse()) {
            return createAnimationDisappearReverse();
        }

        return createAnimDisappear(mController.getWidth());
    }

    /**
     * Creates a reverse disappearing animation that slides out to the given width
     *
     * @param width
     */
    public static Animation createAnimDisappearReverse(int width) {
        // The view leaves to the right, pairing with createAnimAppearReverse for backward
        // switches.
        Animation animDisappearing = new TranslateAnimation(0, width, 0, 0);
        animDisappearing.setDuration(AbsUserInterfaceState.ANIMATION_DURATION);
        animDisappearing.setInterpolator(new DecelerateInterpolator());
        return animDisappearing;
    }

    /**
     * Creates a reverse disappearing animation for the View with the actual width of the controller
     */
    private Animation createAnimationDisappearReverse() {
        return createAnimDisappearReverse(mController.getWidth());
    }

    private void animateDisappear(View view) {
        // Only visible views are animated. A custom animation that returns null means the view
        // disappears with no animation, not with the default slide.
        if (mIsDisappearAnimEnabled && mController.areStateSwitchAnimsEnabled() && (view.getVisibility() == View.VISIBLE)) {
            CustomSwitchingAnimation customAnimationDisappear = getCustomAnimation(view);
            if (customAnimationDisappear != null) {
                Animation animation = customAnimationDisappear
                        .getDisappearAnimation(mContext, mController.isGoingReverse());
                if (animation != null) {
                    view.startAnimation(animation);
                }
            } else {
                view.startAnimation(createAnimationDisappear());
            }
        }
    }

    private void animateAppear(View view) {
        // The same rules apply here as for disappearing: a custom null means no animation, and a
        // missing custom animation falls back to the default slide.
        if (mIsAppearAnimEnabled && mController.areStateSwitchAnimsEnabled() && (view.getVisibility() == View.VISIBLE)) {
            CustomSwitchingAnimation customAnimationAppear = getCustomAnimation(view);
            if (customAnimationAppear != null) {
                Animation anim = customAnimationAppear.getAppearAnimation(mContext, mController.isGoingReverse());
                if (anim != null) {
                    view.startAnimation(anim);
                }
            } else {
                view.startAnimation(createAnimationAppear());
            }
        }
    }

    public void onCrash(Thread thread, Throwable ex) {
    }

    /**
     * Adds the view to the UIController at the given child index and animates its appearance.
     *
     * @return false if this state is already disappearing, otherwise true
     */
    protected boolean addView(View view, int animation2Enable) {
        // Once a switch has registered a successor, views added late are refused so they do not
        // land on the new state's screen.
        if (isDisappearingOrDisappeared()) {
            return false;
        }
        mController.addView(view, animation2Enable);
        animateAppear(view);
        return true;
    }

    /**
     * Disables the App-Switch for the state on Appear.
     */
    protected final void disableSwitchAnimationsAppear() {
        mIsAppearAnimEnabled = false;
    }

    /**
     * Disables the App-Switch for the state on Disappear.
     */
    protected final void disableSwitchAnimationsDisappear() {
        mIsDisappearAnimEnabled = false;
    }

    /**
     * Removes View view for this state. If animation2Enable is set to true, the view is removed with the
     * disappear animation, otherwise it is removed directly.
     *
     * @return always true
     */
    protected boolean removeView(View view, boolean animation2Enable) {
        if (animation2Enable) {
            // The snapshot is overwritten with this single view, so it becomes the only candidate,
            // and any earlier snapshot is lost.
            mViewsToRemove = new View[]{ view };
            removeUI(); // we just pass nothing, to remove EVERYTHING
        } else {
            mController.removeView(view);
        }

        return true;
    }

    protected boolean addView(View view) {
        if (isDisappearingOrDisappeared()) {
            return false;
        }
        mController.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        animateAppear(view);
        return true;
    }

    public final void disableAnimForNextStateSwitch() {
        mController.disableAnimForNextStateSwitch();
    }

    public boolean isExecutingStateSwitch() {
        return mIsExecutingStateSwitch;
    }

    /**
     * Inform the caller, that an appearing/disappearing animation is running on this state.
     * You should disable any clicklisteners for this state during this period of time!
     *
     * @return true, if an animation is running, otherwise false
     */
    public boolean areAnimationsRunning() {
        // This is true from construction until the appear callback runs, and again from a
        // successful switch until disappear has completed.
        return !mThisStateAppeared || (mIsDisappearing && !mThisStateDisappeared);
    }

    public String getRString(int resId, Object... args) {
        // Without arguments the string is returned unformatted, so a literal % in the resource is
        // not interpreted.
        if (args == null || args.length == 0) {
            return mContext.getString(resId);
        } else {
            return String.format(mContext.getString(resId), args);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        mOrientation = newConfig.orientation;
        mController.setWindowToFullscreen(!UtilOrientation.isOrientationFittingForStatusBar(mController.getContext()));
    }

    public boolean isOrientationPortrait() {
        return mOrientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public boolean isOrientationLandscape() {
        return mOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isOrientationSquare() {
        return mOrientation == Configuration.ORIENTATION_SQUARE;
    }

    protected void finish() {
        mController.getActivity().finish();
    }

    public boolean dispatchBackButtonClick() {
        return false;
    }

    public boolean dispatchKeyUpVolumeUpClick() {
        return false;
    }

    public boolean dispatchKeyDownVolumeUpClick() {
        return false;
    }

    public boolean dispatchKeyUpVolumeDownClick() {
        return false;
    }

    public boolean dispatchKeyDownVolumeDownClick() {
        return false;
    }

    public boolean dispatchKeyUpTakePhotoClick() {
        return false;
    }

    public boolean dispatchKeyDownTakePhotoClick() {
        return false;
    }

    public boolean dispatchMenuButtonClick() {
        return false;
    }

    /**
     * Return true to take over the timing and call switchToNewState exactly once later. Return
     * false to switch immediately. On the forward path, calling the runnable after returning false
     * throws IllegalStateException.
     */
    protected abstract boolean releasePriorStateChange(final Runnable switchToNewState);

    void onLastStateDisappeared() {
    }

    public int getScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_USER;
    }

    public abstract void onLayout(boolean changed, int l, int t, int r, int b);

    public abstract void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

    protected abstract void release();

    public void activityOnPause() {
    }

    public void activityOnResume() {
    }

    public void onRestoreInstanceState(Bundle savedState) {
    }

    protected void onDisappear() {
    }

    /**
     * Called once the appear animation of this state has finished
     */
    protected void onAppear() {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    public void activityOnPostCreate(Bundle savedInstanceState) {
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    protected final void closeKeyboard() {
        if (mController == null) {
            return;
        }
        UtilsAndroid.closeKeyboard(mController.getContext(), mController.getWindowToken());
    }

    @Deprecated
    protected void setTaskToExecuteAfterAnimation(Runnable runnable) {
        // The method always fails, so callers find out at run time rather than silently losing the
        // task.
        RuntimeException e = new RuntimeException("This method is deprecated. Use setGoingBackward or setGoingForward instead");
        Log.e(getClass(), e);
        throw e;
    }

    protected final void bringToolBarToFront() {
        mController.bringToolBarToFront();
    }

    /**
     * Returns the toolbar of the UIController.
     *
     * @return The toolbar
     */
    protected UIToolBar getToolBar() {
        return mController.getToolBar();
    }

    /**
     * As default every AbsUserInterfaceState is a BackStackNode.
     *
     * @return true if the state is a BackStackNode
     */
    public boolean isBackStateNode() {
        return mIsBackStackNode;
    }

    /**
     * Sets if a state is a BackStackNode
     *
     * @param isBackStackNode true if this state should be a BackStackNode, false otherwise
     */
    public void setIsBackStackNode(boolean isBackStackNode) {
        mIsBackStackNode = isBackStackNode;
    }
}
