/*
 * Hosts a stack of user-interface states inside one Android view group, with an app toolbar on
 * top, a dimmed overlay for in-view dialogs and any extra full-size views. setCurrentUIS swaps the
 * current state, records the outgoing one on a back stack when moving forward, unwinds that stack
 * when moving in reverse, and applies each state's screen orientation and fullscreen mode.
 * Measure, layout, key, menu, lifecycle and configuration callbacks are passed on to the current
 * state. While a switch is animating, or the view is disabled, hardware-key dispatchers consume
 * events without passing them on. The back stack can be saved to and rebuilt from a Bundle by
 * class name.
 */
package de.brilaro.android.core.ui.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import de.brilaro.android.core.R;
import de.brilaro.android.core.fragment.IFragmentDialog;
import de.brilaro.android.core.fragment.IFragmentDialogContent;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The generic parameter is the activity type; the hosting Context is cast to it, so the view must
 * be created with such an activity as its context.
 */
public class UIViewGroup<CustomActivity extends AppCompatActivity> extends ViewGroup {
    private UIToolBar mToolBar;
    private LayoutFrame mViewFragmentDialog;
    private Stack<StackEntry> mStackOfStates;
    /**
     * Previous state, kept after a switch so isSwitching can still see its exit animations;
     * cleared by notifyCurrentStateLastStateDisappeared.
     */
    private AbsUserInterfaceState<?> mLastState;
    private AbsUserInterfaceState<?> mCurrentState;
    /**
     * One-shot flag: set by disableAnimForNextStateSwitch and cleared, together with the custom
     * animation, at the end of every onLayout pass.
     */
    private boolean mNoAnimForNextStateSwitch = false;
    private CustomSwitchingAnimation mCustomAnimForNextStateSwitch = null;
    /**
     * Open in-view dialogs in the order they were added; the last entry is the topmost and is the
     * one the back button dismisses.
     */
    private List<IFragmentDialog> mFragmentDialogs = new ArrayList<>();
    private UIViewGroupListener mListener;
    private boolean mIsGoingReverse = false;
    /**
     * Requested orientation saved by lockOrientation and restored by unlockOrientation.
     */
    private int mUnlockedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;

    /**
     * Subclass-owned views that are measured with the full parent specs and laid out over the full
     * bounds, ignoring the toolbar offset.
     */
    protected List<View> mExtraViews = new ArrayList<>();

    public UIViewGroup(final Context context) {
        this(context, null, 0);
    }

    public UIViewGroup(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final CustomActivity tThis = getCustomActivity();
        // The toolbar is added first and becomes the activity's support action bar, so menu
        // callbacks below reach the current state through it.
        mToolBar = (UIToolBar) tThis.getLayoutInflater().inflate(R.layout.toolbar, null);
        addView(mToolBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tThis.setSupportActionBar(mToolBar);
        final Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_white);
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        if (tThis.getSupportActionBar() != null) {
            tThis.getSupportActionBar().setHomeAsUpIndicator(drawable);
        }

        // backstack
        mStackOfStates = new Stack<>();
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Overlay that holds in-view dialogs: centered, semi-transparent black, and hidden until a
        // dialog makes it visible.
        mViewFragmentDialog = new LayoutFrame(getContext());
        mViewFragmentDialog.setGravity(Gravity.CENTER);
        mViewFragmentDialog.setBackgroundColor(0xAA000000);
        mViewFragmentDialog.setVisibility(View.GONE);
        addView(mViewFragmentDialog);
    }

    UIToolBar getToolbar() {
        return mToolBar;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Keeps the toolbar above every child added later, including state views and the dialog
        // overlay.
        mToolBar.bringToFront();
    }

    @SuppressWarnings("unchecked")
    private CustomActivity getCustomActivity() {
        return (CustomActivity) getContext();
    }

    /**
     * Reads the theme's action bar size, falling back to 56dp converted to pixels; the TypedArray
     * is recycled even if the lookup throws.
     */
    int getToolBarHeight() {
        TypedArray styledAttributes = getContext().obtainStyledAttributes(
                R.styleable.AppCompatTheme);
        try {
            return styledAttributes.getDimensionPixelSize(
                    R.styleable.AppCompatTheme_actionBarSize, UIProperties.dipToPix(56));
        } finally {
            styledAttributes.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The toolbar is always placed at y = 0; the state area only starts below it when the
        // toolbar is visible and asks to be respected in layout, otherwise the state draws
        // underneath it.
        int topForState = 0;
        if (mToolBar.getVisibility() == View.VISIBLE) {
            mToolBar.layout(l, 0, l + mToolBar.getMeasuredWidth(), 0 + mToolBar.getMeasuredHeight());
            if (mToolBar.isRespectInLayout()) {
                topForState = mToolBar.getMeasuredHeight();
            }
        }
        if (mCurrentState != null) {
            mCurrentState.onLayout(changed, l, topForState, r, b);
        }
        // Clearing here limits a disabled or custom animation to the switch that happens before
        // the next layout pass.
        mNoAnimForNextStateSwitch = false;
        mCustomAnimForNextStateSwitch = null;
        if (mViewFragmentDialog.getVisibility() == View.VISIBLE) {
            mViewFragmentDialog.layout(l, topForState, r, b);
        }

        for (View v : mExtraViews) {
            v.layout(l, t, r, b);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 1920 px parent with a visible, respected 168 px toolbar gives the state and
        // the dialog overlay an EXACTLY spec of 1752 px; with no respected toolbar they get the
        // full 1920 px.
        int heightForState = MeasureSpec.getSize(heightMeasureSpec);

        int offset = 0;
        if (mToolBar.getVisibility() == View.VISIBLE) {
            int toolbarMeasureSpec = MeasureSpec.makeMeasureSpec(getToolBarHeight(),
                    MeasureSpec.EXACTLY);
            mToolBar.measure(widthMeasureSpec, toolbarMeasureSpec);
            if (mToolBar.isRespectInLayout()) {
                offset = mToolBar.getMeasuredHeight();
            }
        }
        heightForState = MeasureSpec.makeMeasureSpec(heightForState - offset, MeasureSpec.EXACTLY);

        if (mCurrentState != null) {
            mCurrentState.onMeasure(widthMeasureSpec, heightForState);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mViewFragmentDialog.getVisibility() == View.VISIBLE) {
            mViewFragmentDialog.measure(widthMeasureSpec, heightForState);
        }

        for (View v : mExtraViews) {
            v.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Because && binds tighter than ||, this is true only with a current state and when the
     * previous state is still animating, the current one is animating, or the current one has not
     * yet appeared.
     */
    public boolean isSwitching() {
        if ((mCurrentState != null) && ((mLastState != null) && mLastState.areAnimationsRunning()
                || mCurrentState.areAnimationsRunning() || !mCurrentState.isAppeared())) {
            return true;
        }
        return false;
    }

    public boolean isExecutingStateSwitch() {
        return mCurrentState != null && mCurrentState.isExecutingStateSwitch();
    }

    /**
     * Logs and returns the message prefixed with the current state's name, or with a fixed
     * placeholder when no state is set.
     */
    public String logAction(String message) {
        String s = mCurrentState == null ? "###> In \"Nirvana\" " + message :
                "###> In \"" + mCurrentState.getName() + "\" " + message;
        Log.w(UIViewGroup.class, s);
        return s;
    }

    public String logActionAndNextState(String message, String nextState) {
        String s = mCurrentState == null
                ? "###> In \"Nirvana\" " + message + " and is going to \"" + nextState + "\""
                : "###> In \"" + mCurrentState.getName() + "\" " + message + " and is going to \""
                        + nextState + "\"";
        Log.w(UIViewGroup.class, s);
        return s;
    }

    public final void disableAnimForNextStateSwitch() {
        mNoAnimForNextStateSwitch = true;
    }

    public final boolean areStateSwitchAnimsEnabled() {
        return !mNoAnimForNextStateSwitch;
    }

    public CustomSwitchingAnimation getCustomAnimForNextStateSwitch() {
        return mCustomAnimForNextStateSwitch;
    }

    public void setCustomAnimForNextStateSwitch(
            CustomSwitchingAnimation mCustomAnimForNextStateSwitch) {
        this.mCustomAnimForNextStateSwitch = mCustomAnimForNextStateSwitch;
    }

    /**
     * Sets the new state, make sure that all views are already inserted in this view.
     */
    final void setCurrentUIS(final AbsUserInterfaceState<?> state,
            final UIController<CustomActivity> controller, final String actionName,
            final View... neededViews) {
        if (isSwitching()) {
            return;
        }
        logActionAndNextState(actionName, state.getName());

        // set orientation
        Activity activity = (Activity) getContext();
        if (activity.getRequestedOrientation() != state.getScreenOrientation()) {
            int lastOrientation = activity.getRequestedOrientation();
            int rotationFrom = UtilOrientation.rotationToOrientation(
                    activity.getWindowManager().getDefaultDisplay().getRotation());
            activity.setRequestedOrientation(state.getScreenOrientation());
            int rotationTo = UtilOrientation.rotationToOrientation(
                    activity.getWindowManager().getDefaultDisplay().getRotation());
            int newOrientation = state.getScreenOrientation();

            // Animations are disabled in three cases: a fixed orientation gives way to the user
            // orientation and the display rotation changed, the user orientation gives way to a
            // fixed one and the rotation changed, or one fixed orientation is replaced by a
            // different fixed one.
            if (lastOrientation != ActivityInfo.SCREEN_ORIENTATION_USER
                    && newOrientation == ActivityInfo.SCREEN_ORIENTATION_USER
                    && rotationFrom != rotationTo || (newOrientation
                    != ActivityInfo.SCREEN_ORIENTATION_USER
                    && lastOrientation == ActivityInfo.SCREEN_ORIENTATION_USER
                    && rotationFrom != rotationTo) || (newOrientation
                    != ActivityInfo.SCREEN_ORIENTATION_USER
                    && newOrientation != lastOrientation
                    && lastOrientation != ActivityInfo.SCREEN_ORIENTATION_USER)) {
                disableAnimForNextStateSwitch();
            }
        }// activity.getRequestedOrientation() != state.getScreenOrientation()

        // Orientations not suited to a status bar put the window into fullscreen before the new
        // state appears.
        boolean fullscreen = !UtilOrientation.isOrientationFittingForStatusBar(
                state.getScreenOrientation());
        controller.setWindowToFullscreen(fullscreen);
        if (mCurrentState != null) {// skip the first one
            if (isGoingForward()) {
                // Only states marked as back-stack nodes are recorded, together with their saved
                // instance bundle, so non-node states are skipped when going back.
                if (mCurrentState.isBackStateNode()) {
                    mStackOfStates.add(
                            new StackEntry(mCurrentState.getClass(), mCurrentState.onSaveInstanceState()));
                }
            } else {
                // Pops entries until one whose class is the target's class or a superclass of it
                // has been removed, or the stack is empty. Example: stack [A, B, C] and target B
                // pops C, then pops B and stops, leaving [A].
                while (!mStackOfStates.isEmpty() && !mStackOfStates.pop()
                        .getStateClass()
                        .isAssignableFrom(state.getClass())) {

                }
            }
            // The views passed in are handed to the outgoing state's release so they are not torn
            // down with it.
            releaseCurrentState(neededViews);
        } else {
            disableAnimForNextStateSwitch(); // no anims for the very first state
        }
        // The previous state is kept rather than dropped so its exit animation can still be
        // tracked by isSwitching.
        mLastState = mCurrentState;
        mCurrentState = state;
        onSetState(mLastState == null ? null : mLastState.getClass(), mCurrentState.getClass());
        requestFocus();
    }

    private void onSetState(Class<? extends AbsUserInterfaceState> lastStateClass,
            Class<? extends AbsUserInterfaceState> currentStateClass) {
        if (mListener != null) {
            mListener.onSetState(lastStateClass, currentStateClass);
        }
    }

    protected void releaseCurrentState(View... neededViews) {
        if (mCurrentState != null) {
            mCurrentState.dispatchRelease(neededViews);
        }
    }

    /**
     * Releases the current state with no views kept, removes all children, clears the toolbar and
     * leaves the group with no state.
     */
    public void destroy() {
        if (mCurrentState != null) {
            mCurrentState.dispatchRelease();
        }
        removeAllViews();
        mToolBar.clear();
        mCurrentState = null;
    }

    public IFragmentDialog createFragmentDialog(final IFragmentDialogContent content) {
        // Each dialog is an anonymous IFragmentDialog bound to this group's overlay and dialog
        // list; content.onCreate runs before the fade animations are built.
        return new IFragmentDialog() {
            private boolean mAdded;
            private View myDialog;
            private DialogInterface.OnCancelListener mListenerOnCancel;
            private ListenerOnDismiss mListenerOnDismiss;
            private boolean mIsCancelOutside = false;
            private Animation mAnimShow;
            private Animation mAnimHide;

            {
                content.onCreate(this);
                mAnimShow = new AlphaAnimation(0.0f, 1.0f);
                mAnimShow.setDuration(300);
                mAnimShow.setInterpolator(new DecelerateInterpolator());
                mAnimHide = new AlphaAnimation(1.0f, 0.0f);
                mAnimHide.setDuration(300);
                mAnimHide.setInterpolator(new DecelerateInterpolator());
            }

            // The dismiss listener is called synchronously; the rest runs on a main-looper post so
            // teardown never happens inside the caller's own frame.
            public void dismissNow() {
                if (mListenerOnDismiss != null) {
                    mListenerOnDismiss.onDismiss(this);
                }
                final Handler handler = new Handler(Looper.getMainLooper());
                final IFragmentDialog t = this;
                // Teardown: detaches the dialog view, destroys the content, drops the dialog from
                // the open list and hides the whole overlay; onAfterDismiss is posted once more so
                // it runs after these changes.
                final Runnable runnable = () -> {
                    mViewFragmentDialog.removeView(myDialog);
                    mAdded = false;
                    content.onDestroy(t);
                    mFragmentDialogs.remove(t);
                    mViewFragmentDialog.setVisibility(View.GONE);
                    handler.post(() -> content.onAfterDismiss(t));
                };

                handler.post(() -> {
                    if (mAnimHide == null) {
                        runnable.run();
                    } else {
                        // A fresh 300 ms fade-out runs on the overlay itself, and teardown waits
                        // for its end callback.
                        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                        alpha.setDuration(300);
                        alpha.setInterpolator(new DecelerateInterpolator());
                        alpha.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                runnable.run();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        mViewFragmentDialog.startAnimation(alpha);
                    }
                });

            }

            @Override
            public void dismiss() {
                if (mListenerOnCancel != null) {
                    mListenerOnCancel.onCancel(null);
                } else {
                    dismissNow();
                }
            }

            @Override
            public Context getContext() {
                return UIViewGroup.this.getContext();
            }

        };
    }

/*-----------------------------------------------------------------------------------------------------------
         PASSING NATIVE CALLS
	-----------------------------------------------------------------------------------------------------------*/

    public boolean dispatchBackButtonClick() {
        // Returns false only when no state exists; while switching or disabled the press is
        // consumed with true so the activity does not handle it either.
        if (mCurrentState == null) {
            return false;
        }

        if (!isSwitching() && isEnabled()) {
            // An open dialog takes priority over the state: only the most recently added one is
            // dismissed per press.
            if (mFragmentDialogs.size() > 0) {
                mFragmentDialogs.get(mFragmentDialogs.size() - 1).dismiss();
                return true;
            }
            return mCurrentState.dispatchBackButtonClick();
        }

        return true;
    }

    /**
     * The same guard is used by each hardware-key dispatcher below: no state gives false, a
     * running switch or a disabled view consumes the key with true, otherwise the state decides.
     */
    public boolean dispatchKeyUpTakePhotoClick() {
        if (mCurrentState != null) {
            if (isSwitching() || !isEnabled()) {
                return true;
            }
            return mCurrentState.dispatchKeyUpTakePhotoClick();
        }
        return false;
    }

    public boolean dispatchKeyDownTakePhotoClick() {
        if (mCurrentState != null) {
            if (isSwitching() || !isEnabled()) {
                return true;
            }
            return mCurrentState.dispatchKeyDownTakePhotoClick();
        }
        return false;
    }

    public boolean dispatchKeyUpVolumeDownClick() {
        if (mCurrentState != null) {
            if (isSwitching() || !isEnabled()) {
                return true;
            }
            return mCurrentState.dispatchKeyUpVolumeDownClick();
        }
        return false;
    }

    public boolean dispatchKeyDownVolumeDownClick() {
        if (mCurrentState != null) {
            if (isSwitching() || !isEnabled()) {
                return true;
            }
            return mCurrentState.dispatchKeyDownVolumeDownClick();
        }
        return false;
    }

    public boolean dispatchKeyUpVolumeUpClick() {
        if (mCurrentState != null) {
            if (isSwitching() || !isEnabled()) {
                return true;
            }
            return mCurrentState.dispatchKeyUpVolumeUpClick();
        }
        return false;
    }

    public boolean dispatchKeyDownVolumeUpClick() {
        if (mCurrentState != null) {
            if (isSwitching() || !isEnabled()) {
                return true;
            }
            return mCurrentState.dispatchKeyDownVolumeUpClick();
        }
        return false;
    }

    public boolean dispatchMenuButtonClick() {
        if (mCurrentState != null) {
            if (isSwitching() || !isEnabled()) {
                return true;
            }
            return mCurrentState.dispatchMenuButtonClick();
        }
        return false;

    }

    /**
     * Menu callbacks are forwarded without the switching or enabled checks used for hardware keys.
     */
    public boolean dispatchOptionsItemSelected(final MenuItem item) {
        if (mCurrentState != null) {
            return mCurrentState.onOptionsItemSelected(item);
        }
        return false;
    }

    public boolean dispatchContextItemSelected(MenuItem item) {
        if (mCurrentState != null) {
            return mCurrentState.onContextItemSelected(item);
        }
        return false;
    }

    public boolean dispatchCreateOptionsMenu(final Menu menu) {
        if (mCurrentState != null) {
            return mCurrentState.onCreateOptionsMenu(menu);
        }
        return false;
    }

    public void dispatchActivityPostCreate(Bundle savedInstanceState) {
        if (mCurrentState != null) {
            mCurrentState.activityOnPostCreate(savedInstanceState);
        }
    }

    public void dispatchOnCrash(Thread me, Throwable any) {
        if (mCurrentState != null) {
            mCurrentState.onCrash(me, any);
        }
    }

    public void activityOnPause() {
        if (mCurrentState != null) {
            mCurrentState.activityOnPause();
        }
    }

    /**
     * The state's orientation is requested again on resume, which also replaces any orientation
     * pinned by lockOrientation.
     */
    public void activityOnResume() {
        if (mCurrentState != null) {
            mCurrentState.activityOnResume();
            ((CustomActivity) getContext()).setRequestedOrientation(
                    mCurrentState.getScreenOrientation());
        }
    }

    void notifyCurrentStateLastStateDisappeared() {
        // Dropping the previous state here lets isSwitching ignore its finished exit animations
        // from now on.
        mLastState = null;
        if (mCurrentState != null) {
            mCurrentState.onLastStateDisappeared();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The state sees the new configuration first; the toolbar's minimum height is then re-read
        // from the theme because the action bar size can change with the configuration.
        if (mCurrentState != null) {
            mCurrentState.onConfigurationChanged(newConfig);
        }
        mToolBar.setMinimumHeight(getToolBarHeight());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mCurrentState != null) {
            mCurrentState.onSizeChanged(w, h, oldw, oldh);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public AbsUserInterfaceState<?> getCurrentUIS() {
        return mCurrentState;
    }

    /**
     * Returns the most recently pushed entry's class, or null when the back stack is empty.
     */
    @SuppressWarnings("unchecked")
    public Class<? extends AbsUserInterfaceState<?>> getLastStateFromHistory() {
        if (mStackOfStates.isEmpty()) {
            return null;
        }
        return (Class<? extends AbsUserInterfaceState<?>>) mStackOfStates.lastElement().getStateClass();
    }

    public Bundle getLastInstanceFromHistory() {
        if (mStackOfStates.isEmpty()) {
            return null;
        }
        return mStackOfStates.lastElement().getInstanceData();
    }

    @Override
    public void removeView(View view) {
        // With this feature active, focus is first moved to a throwaway view and the click
        // listener is cleared before removal; failures in either step are only logged.
        if (UIController.FeaturesUIController.FixLeakingFocusViewInToolbar.isActive()) {
            try {
                fixLeakingFocusedView();
            } catch (Throwable e) {
                android.util.Log.i(UIViewGroup.class.getSimpleName(), "Cannot fix focus!");
            }
            try {
                view.setOnClickListener(null);
            } catch (Throwable t) {
                android.util.Log.i(UIViewGroup.class.getSimpleName(), "Cannot fix listener!");
            }
        }
        doRemoveView(view);
    }

    private void doRemoveView(View view) {
        // The dialog overlay and the toolbar are never removed through this path.
        if (view == mViewFragmentDialog) {
            return;
        }

        if (view == mToolBar) {
            return;
        }

        super.removeView(view);

        if (UIController.FeaturesUIController.DestroyRecursivly.isActive()) {
            // When the removed view is still animating, recursive teardown is delayed by the
            // animation's duration so the exit animation can finish.
            if (view.getAnimation() != null) {
                postDelayed(() -> destroyRecursively(view), view.getAnimation().getDuration());
            } else {
                destroyRecursively(view);
            }
        }

    }

    /**
     * Adds a focusable temporary view, gives it focus, and removes it through doRemoveView so the
     * removeView focus handling does not run again for it.
     */
    void fixLeakingFocusedView() {
        View view = new View(getContext());
        view.setFocusableInTouchMode(true);
        view.setFocusable(true);
        addView(view);
        view.requestFocus();
        doRemoveView(view);
    }

    /**
     * Detaches adapters from adapter views, then removes the children of groups depth-first,
     * walking from the last index down so removal does not shift the indices still to visit;
     * exceptions from either step are ignored.
     */
    private void destroyRecursively(View view) {
        view.setScrollContainer(false);
        if (view instanceof AdapterView) {
            try {
                ((AdapterView) view).setAdapter(null);
            } catch (Throwable t) {
            }
        }

        if (!(view instanceof ViewGroup)) {
            return; //we are done here, if it is a normal view
        }

        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            View child = viewGroup.getChildAt(i);
            destroyRecursively(child);
            try {
                // removeViewAt does not go through the overridden removeView, so when this runs on
                // the group itself the toolbar and dialog overlay are removed as well.
                viewGroup.removeViewAt(i);
            } catch (Throwable t) {
            }
        }

    }

    @Override
    public void removeAllViews() {
        if (UIController.FeaturesUIController.DestroyRecursivly.isActive()) {
            // tear down the whole hierarchy child by child
            destroyRecursively(this);
        } else {
            super.removeAllViews();
        }
    }


    /**
     * Direction flag read by setCurrentUIS: forward pushes the outgoing state onto the back stack,
     * reverse pops it.
     */
    public final void setGoingReverse() {
        mIsGoingReverse = true;
    }

    public final void setGoingForward() {
        mIsGoingReverse = false;
    }

    public final boolean isGoingReverse() {
        return mIsGoingReverse;
    }

    public final boolean isGoingForward() {
        return !mIsGoingReverse;
    }

    public int getCurrentOrientation() {
        return UtilOrientation.getCurrentOrientation((CustomActivity) getContext());
    }

    public UIToolBar getToolBar() {
        return mToolBar;
    }

    /**
     * Stores the currently requested orientation, then pins the activity to the orientation it is
     * showing right now.
     */
    public void lockOrientation() {
        final Activity activity = (Activity) getContext();
        mUnlockedOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(getCurrentOrientation());
    }

    public void unlockOrientation() {
        ((Activity) getContext()).setRequestedOrientation(mUnlockedOrientation);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled group returns false for touches and does not pass them to children, which
        // blocks input during disabled periods.
        return isEnabled() && super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return isEnabled() && super.dispatchTouchEvent(ev);
    }

    void setListener(UIViewGroupListener listener) {
        mListener = listener;
    }

    /**
     * Passes the backward switch request straight to the current state.
     */
    final void setGoingBackward(AbsUserInterfaceState.OnSwitchState onSwitchState) {
        mCurrentState.setGoingBackward(onSwitchState);

    }

    final void setGoingForward(AbsUserInterfaceState.OnSwitchState onSwitchState) {
        // With no state yet, the very first state is created and registered immediately; a
        // SwitchingException at that point is turned into an IllegalStateException.
        if (mCurrentState == null) {
            try {
                onSwitchState.switchState().registerAtUIController();
            } catch (SwitchingException e) {
                throw new IllegalStateException(
                        "This should never happen, coz it is the first state!");
            }
        } else {
            mCurrentState.setGoingForward(onSwitchState);
        }
    }

    interface UIViewGroupListener {
        void onSetState(Class<? extends AbsUserInterfaceState> lastStateClass,
                Class<? extends AbsUserInterfaceState> currentStateClass);
    }

    public Stack<StackEntry> getBackStack() {
        return mStackOfStates;
    }

    /**
     * Entries are stored bottom to top under the "stack" key, one Bundle each, which is the order
     * restoreInstanceState pushes them back in.
     */
    public Parcelable saveInstanceState() {
        Bundle out = new Bundle();
        ArrayList<Bundle> list = new ArrayList<>();
        for (StackEntry e : mStackOfStates) {
            list.add(e.bundle());
        }
        out.putParcelableArrayList("stack", list);
        return out;
    }

    /**
     * Expects a Bundle produced by saveInstanceState; the current stack is cleared and rebuilt, so
     * the current state itself is not restored here.
     */
    public void restoreInstanceState(Parcelable parcelable) {
        Bundle in = (Bundle) parcelable;
        mStackOfStates.clear();
        for (Parcelable p : in.getParcelableArrayList("stack")) {
            Bundle b = (Bundle) p;
            mStackOfStates.add(StackEntry.bundle(b));
        }
    }

    /**
     * One back-stack record: the class of a state and the instance bundle that state saved when it
     * was left.
     */
    public static class StackEntry {
        Class<? extends AbsUserInterfaceState> stateClass;
        Bundle instanceData;

        public StackEntry(Class<? extends AbsUserInterfaceState> stateClass, Bundle instanceData) {
            this.stateClass = stateClass;
            this.instanceData = instanceData;
        }

        public Class<? extends AbsUserInterfaceState> getStateClass() {
            return stateClass;
        }

        public Bundle getInstanceData() {
            return instanceData;
        }

        /**
         * Serializes the class by its fully qualified name along with the instance data, so only
         * the name has to survive process recreation.
         */
        public Bundle bundle() {
            return new UtilBundle.BundleBuilder(null).putString("stateClass", stateClass.getName())
                    .putParcelable("instanceData", instanceData)
                    .getBundle();
        }

        /**
         * Rebuilds an entry by loading the class from its stored name; a class that cannot be
         * found surfaces as a RuntimeException wrapping ClassNotFoundException.
         */
        public static StackEntry bundle(Bundle b) {
            try {
                Class onSwitchStateClass = Class.forName(b.getString("stateClass"));
                final Bundle instanceData = b.getParcelable("instanceData");
                return new StackEntry(onSwitchStateClass, instanceData);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

}
