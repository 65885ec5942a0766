/*
 * Builds the activity's view tree: a FullDrawerLayout whose first child is the UIViewGroup holding
 * the user interface states, plus an optional side-menu drawer view. Most public methods forward
 * lifecycle, key, menu, orientation and state-switch calls to that UIViewGroup. mSideMenuView and
 * mSideMenuToggle together describe the side menu: enable methods set both, disable and clear
 * methods drop them, and open, close and toggle act only while both are in place. Each state
 * switch is handed to the UIViewGroup as an OnSwitchState builder, which creates the next state by
 * reflection through createUIS. saveInstanceState and restoreInstanceState round-trip the back
 * stack and the current state through a Bundle.
 */
package de.brilaro.android.core.ui.lifecycle;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import de.brilaro.android.core.R;
import de.brilaro.android.core.fragment.IFragmentDialog;
import de.brilaro.android.core.fragment.IFragmentDialogContent;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.model.IOnClickRunnable;
import de.brilaro.android.core.ui.mvw.modstate.MCSHClicked;
import de.brilaro.android.core.ui.mvw.widgets.MVW_ScrollListVert;
import de.brilaro.android.core.utils.UtilReflection;
import de.brilaro.core.mbus.MessageBusFactory;
import de.brilaro.core.mbus.meta.SignalInvocation;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

import std.Features;
import std.concurrent.Exec;

/**
 * UIController controls the user interface of the Activity. The Activity will call the UIController within
 * its lifecycle methods in order to behave correctly. The UIController will take care of {@link AbsUserInterfaceState}
 * to organize the user interface state and its lifecycle.
 *
 * @param <CustomActivity>
 *           The activity type which should be enforced
 */
public abstract class UIController<CustomActivity extends AppCompatActivity> implements
    UIViewGroup.UIViewGroupListener {

    /**
     * Service name used to look up the SideMenuStates proxy on the standard message bus. It is
     * read once, when each controller's fields are initialized, so changing it later only affects
     * controllers constructed afterwards.
     */
    public static String UICONTROLLER_SIDE_MENU_STATES_DEFAULT_MESSAGE_BUS = "UIController_SideMenuStates";


    /**
     * Horizontal offset applied by the last TranslateAnimation on the content. It is used only on
     * the pre-Honeycomb path so that each slide animation starts from where the previous one
     * ended.
     */
    private float mLastTranslate = 0.0f;

    /**
     * The context, which is the activity for this UIC.
     */
    protected CustomActivity mContext;
    /**
     * Bound to the main looper, so post, postDelayed and removeCallbacks always target the UI
     * thread, whatever thread calls them.
     */
    private final Handler mHandler;
    private UIViewGroup mUIViewGroup;
    /**
     * Root layout of this controller and the view returned by getContentView; the UIViewGroup is
     * its first child and the side-menu view, when enabled, is added next to it.
     */
    private FullDrawerLayout mLayoutMenuUIC;
    /**
     * Non-null exactly while a side menu is enabled; open, close and toggle return false while it
     * is null.
     */
    private ActionBarDrawerToggle mSideMenuToggle;
    /**
     * The drawer child currently used as the side menu. disableSidemenu keeps this reference after
     * removing the view from the layout, and clearSidemenu drops it.
     */
    private View mSideMenuView;
    private StandardActionbarConfigurator mActionbarConfigurator;
    private ListenerOnMenuItemClicked mListenerOnMenuItemClicked;

    /**
     * Width used by enableSidemenuCustom for the custom drawer view; WRAP_CONTENT until
     * setSideMenuLayoutParamsWidth changes it.
     */
    private int mSideMenuLayoutParamsWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private ErrorHandler mErrorHandler;
    /**
     * Proxy obtained from the message bus at construction; drawer events reported by the
     * constructor's listener are signalled through it.
     */
    private SideMenuStates mSideMenuStatesProxy = MessageBusFactory.getStandardBus().getService(UICONTROLLER_SIDE_MENU_STATES_DEFAULT_MESSAGE_BUS, SideMenuStates.class);

    /**
     * A single reused Runnable, so every postRequestLayout call posts this same instance to the
     * main-thread handler.
     */
    private Runnable mRunRequestLayout = new Runnable() {
        @Override public void run() {
            requestLayout();
        }
    };

    /**
     * Controller-level switch for state change animations; areStateSwitchAnimsEnabled also
     * requires the UIViewGroup to allow them.
     */
    private boolean mUISSwitchAnimationsEnabled = true;

    /**
     * Notified from both drawer listeners' onDrawerClosed, so it fires whichever listener is
     * installed on the layout.
     */
    private DrawerAnimationEndedListener animListener;

	/**
	 * Feature flags for this controller; each constant reports whether it is active through the
	 * global Features registry.
	 */
	public enum FeaturesUIController implements Features.Feature{
		DestroyRecursivly,

		FixLeakingFocusViewInToolbar,
		ClearFragmentsBackstackOnNewUIS;

		public boolean isActive(){
			return Features.isActive(this);
		}
	}

    /**
     * Callback for the end of a drawer close; registered with setDrawerAnimationEndedListener.
     */
    public interface DrawerAnimationEndedListener {
        public void onDrawerAnimationEnded();
    }

    /**
     * Drawer events published over the message bus; the drawer listener installed by the
     * constructor calls each method once per matching DrawerLayout event.
     */
    public interface SideMenuStates {
        @SignalInvocation
        public void onDrawerSlide();

        @SignalInvocation
        public void onDrawerOpened();

        @SignalInvocation
        public void onDrawerClosed();

        @SignalInvocation
        public void onDrawerStateChanged(int newState);
    }

    /**
     * Construct a new UIController UIC
     *
     * @param activity
     *           The greatest context/activity/main
     */

    public UIController(CustomActivity activity) {
        // The activity must be set first, because every view created below is built with it as
        // context.
        mContext = activity;
        // Binds the handler to the main looper, not the caller's thread, so posted work always
        // runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        mUIViewGroup = new UIViewGroup(mContext);
        // Registers this controller as the UIViewGroup's listener, through which onSetState is
        // called.
        mUIViewGroup.setListener(this);
        mLayoutMenuUIC = new FullDrawerLayout(mContext);
        // The shadow is attached to the START edge, which is the same gravity the side-menu layout
        // params use.
        mLayoutMenuUIC.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // add the content view as default view, everything else will float automatically
        mLayoutMenuUIC.addView(mUIViewGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Initial drawer listener: forwards every drawer event first to the message-bus proxy and
        // then to the toggle, if one exists. enableSidemenu replaces it with the toggle and
        // disableSidemenu removes it.
        mLayoutMenuUIC.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (mSideMenuStatesProxy != null) {
                    mSideMenuStatesProxy.onDrawerSlide();
                }
                if (mSideMenuToggle != null) {
                    mSideMenuToggle.onDrawerSlide(drawerView, slideOffset);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (mSideMenuStatesProxy != null) {
                    mSideMenuStatesProxy.onDrawerOpened();
                }
                if (mSideMenuToggle != null) {
                    mSideMenuToggle.onDrawerOpened(drawerView);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (mSideMenuStatesProxy != null) {
                    mSideMenuStatesProxy.onDrawerClosed();
                }
                if (mSideMenuToggle != null) {
                    mSideMenuToggle.onDrawerClosed(drawerView);
                }
                // Close notifications also reach the animation listener here, in addition to the
                // bus proxy and the toggle.
                if (animListener != null) {
                    animListener.onDrawerAnimationEnded();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                if (mSideMenuStatesProxy != null) {
                    mSideMenuStatesProxy.onDrawerStateChanged(newState);
                }
                if (mSideMenuToggle != null) {
                    mSideMenuToggle.onDrawerStateChanged(newState);
                }
            }
        });

        // In debug mode the default notification sound is played once, each time a controller is
        // constructed.
        if (isDebug()) {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getContext(), notification);
            r.play();
        }
    }

    /**
     * Shorthand that applies the fullscreen setting without the delayed re-application.
     */
    public void setWindowToFullscreen(boolean enabled) {
        setWindowToFullscreen(enabled, false);
    }

    /**
     * This function should used for setting window flags if needed.
     * For example you can configure the fullscreen display here. Please access with caution.
     */
    protected void setWindowToFullscreen(boolean enabled, boolean isTemporary) {
        // Enabling sets FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN; disabling does the
        // reverse. A layout request follows so the content adapts to the new window size.
        if (enabled) {
            mContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getContentView().requestLayout();
            if (isTemporary) {
                // When isTemporary is true, the same flags are applied again and another layout is
                // requested after 5 * 1000 = 5000 ms, running on the main thread.
                Exec.post(Exec.inMain(), 5 * 1000, TimeUnit.MILLISECONDS).submit(new Runnable() {
                    @Override public void run() {
                        mContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        getContentView().requestLayout();
                    }
                });
            }

        } else {
            mContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getContentView().requestLayout();
            if (isTemporary) {
                Exec.post(Exec.inMain(), 5 * 1000, TimeUnit.MILLISECONDS).submit(new Runnable() {
                    @Override public void run() {
                        mContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getContentView().requestLayout();
                    }
                });
            }
        }
    }


    public void setUISSwitchAnimationsEnabled(boolean enabled) {
        mUISSwitchAnimationsEnabled = enabled;
    }

    public void setDrawerAnimationEndedListener(DrawerAnimationEndedListener listener) {
        this.animListener = listener;
    }

    /**
     * Factory behind getActionbarConfigurator; subclasses may override it to supply their own
     * configurator.
     */
    protected StandardActionbarConfigurator createActionbarConfigurator() {
        StandardActionbarConfigurator actionbarConfigurator = new StandardActionbarConfigurator(this);
        prohibitClickThroughActionMode(actionbarConfigurator);
        return actionbarConfigurator;
    }

    protected void prohibitClickThroughActionMode(StandardActionbarConfigurator actionbarConfigurator) {
        if (mUIViewGroup != null && mUIViewGroup.getToolBar() != null) {
            mUIViewGroup.getToolbar().setActionBarConfigurator(actionbarConfigurator);
        }
    }

    /**
     * Get the context of this UIC
     *
     * @return the context the base Activity
     */
    public CustomActivity getContext() {
        return mContext;
    }

    /**
     * Runs the runnable later on the main thread, even when already called from it.
     */
    public final void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public final void removeCallbacks(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    public final void postDelayed(Runnable runnable, int delay) {
        mHandler.postDelayed(runnable, delay);
    }

    public final void setEnabled(boolean enabled) {
        mUIViewGroup.setEnabled(enabled);
    }

    public final int getWidth() {
        return mUIViewGroup.getWidth();
    }

    public final int getHeight() {
        return mUIViewGroup.getHeight();
    }

    final void addView(View child, int index) {
        mUIViewGroup.addView(child, index);
    }

    final void addView(View child, ViewGroup.LayoutParams params) {
        mUIViewGroup.addView(child, params);
    }

    final IBinder getWindowToken() {
        return mUIViewGroup.getWindowToken();
    }

    final int getChildCount() {
        return mUIViewGroup.getChildCount();
    }

    final View getChildAt(int index) {
        return mUIViewGroup.getChildAt(index);
    }

    void removeView(View view) {
        mUIViewGroup.removeView(view);
    }

    /**
     * Lazily creates the configurator on first access. Until then dispatchOptionsItemSelected and
     * dispatchContextItemSelected route to the UIViewGroup instead, and dispatchCreateOptionsMenu
     * asks only the UIViewGroup.
     */
    public StandardActionbarConfigurator getActionbarConfigurator() {
        if (mActionbarConfigurator == null) {
            mActionbarConfigurator = createActionbarConfigurator();
        }
        return mActionbarConfigurator;
    }

    /**
     * Resets the action bar by clearing and re-applying the configurator, if one exists, then
     * removes the side menu completely, including its view reference.
     */
    final void clearActionBar() {
        if (mActionbarConfigurator != null) {
            mActionbarConfigurator.clear();
            mActionbarConfigurator.apply();
        }
        clearSidemenu();
    }

    /**
     * Pops the fragment back stack one entry at a time until it is empty. If a pop leaves the
     * count unchanged, a warning is logged and the loop stops, so it cannot spin forever; for
     * example, counts 3, 2, 1, 0 end normally.
     */
    final void clearFragmentsBackstack() {
        FragmentManager fragmentManager = mContext.getSupportFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();
        while (true) {
            if (fragmentManager.getBackStackEntryCount() != 0) {
                fragmentManager.popBackStackImmediate();
                if (backStackCount != fragmentManager.getBackStackEntryCount()) {
                    backStackCount = fragmentManager.getBackStackEntryCount();
                } else {
                    LoggerFactory.getLogger(getClass()).warn("failed to clear the fragmentManager: he does not obey");
                    break;
                }
            } else {
                break;
            }
        }
    }

    /**
     * @see android.app.Activity#getResources()
     */
    public final Resources getResources() {
        return mContext.getResources();
    }

    /**
     * Clients should avoid this and use the special getter for the particular states
     */
    protected final UIViewGroup getViewGroup() {
        return mUIViewGroup;
    }

    public int getCurrentOrientation() {
        return mUIViewGroup.getCurrentOrientation();
    }

    /**
     * Is the UIController currently switching ui states
     *
     * @return flag
     */
    boolean isSwitching() {
        return mUIViewGroup.isSwitching();
    }

    /**
     * @see UIViewGroup#logAction(String)
     */
    public String logAction(String message) {
        return mUIViewGroup.logAction(message);
    }

    /**
     * @see UIViewGroup#logActionAndNextState(String, String)
     */
    public String logActionAndNextState(String tag, String comment) {
        return mUIViewGroup.logActionAndNextState(tag, comment);
    }

    /**
     * This returns the UIS which will be created via {@link #goBackward()}
     * @see UIViewGroup#getLastStateFromHistory()
     */
    public Class<? extends AbsUserInterfaceState<?>> getLastStateFromHistory() {
        return mUIViewGroup.getLastStateFromHistory();
    }

    /**
     * @see UIViewGroup#setGoingReverse()
     */
    final boolean setGoingReverse() {
        // Closes an open side menu before switching direction; the returned flag tells whether a
        // drawer was actually closed.
        boolean closed = closeSidemenu();
        mUIViewGroup.setGoingReverse();
        return closed;
    }

    /**
     * @see UIViewGroup#setGoingForward()
     */
    final boolean setGoingForward() {
        boolean closed = closeSidemenu();
        mUIViewGroup.setGoingForward();
        return closed;
    }

    /**
     * Returns false when there is no history, without switching. Otherwise it schedules a backward
     * switch whose builder rebuilds the last state from its saved Bundle; the history lookups
     * happen now, before the switch runs.
     */
    public final boolean goBackward() {
        final Class<? extends AbsUserInterfaceState<?>> lastState = mUIViewGroup.getLastStateFromHistory();
        if (lastState == null) {
            return false;
        }

        final Bundle data = mUIViewGroup.getLastInstanceFromHistory();
        setGoingBackward(new AbsUserInterfaceState.OnSwitchState() {
            @Override public AbsUserInterfaceState switchState() {
                // A reflection failure is only printed, and the builder then returns null to the
                // UIViewGroup instead of a state.
                try {
                    return onGoBackward(lastState, data);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
        return true;
    }

    /**
     * This method is called whenever a state going backward is activated by the UIViewGroup.
     * The default implementation is instantiating the UIS with the right data
     * but subclasses can track this change.
     */
    protected AbsUserInterfaceState onGoBackward(Class<? extends AbsUserInterfaceState<?>> lastState, Bundle data)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        return createUIS(lastState, data);
    }

    /**
     * Creates a UIS of type and restores the state from the bundle.
     *
     * @return the created instance
     */
    protected AbsUserInterfaceState createUIS(Class<? extends AbsUserInterfaceState<?>> lastState, Bundle data)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {

        // Constructor lookup order: first (controller, Bundle); then (controller, String) followed
        // by onRestoreInstanceState; finally (controller) followed by onRestoreInstanceState. The
        // first attempt that returns non-null wins, and null is returned when none matches.
        AbsUserInterfaceState res = UtilReflection.newInstanceOrNull(lastState, this, data);
        if (res != null) {
            return res;
        }
        // With this constructor the Bundle is not passed in, so the state is restored explicitly
        // just below.
        res = UtilReflection.newInstanceOrNull(lastState, this, "create UIS");
        if (res != null) {
            res.onRestoreInstanceState(data);
            return res;
        }

        res = UtilReflection.newInstanceOrNull(lastState, this);
        if (res != null) {
            res.onRestoreInstanceState(data);
            return res;
        }
        return null;
    }

    /**
     * @see UIViewGroup#setGoingBackward(AbsUserInterfaceState.OnSwitchState)
     */
    public final void setGoingBackward(AbsUserInterfaceState.OnSwitchState builder) {
        mUIViewGroup.setGoingBackward(builder);
    }

    /**
     * @see UIViewGroup#setGoingForward(AbsUserInterfaceState.OnSwitchState)
     */
    public final void setGoingForward(AbsUserInterfaceState.OnSwitchState builder) {
        mUIViewGroup.setGoingForward(builder);
    }

    /**
     * @see UIViewGroup#isExecutingStateSwitch()
     */
    public boolean isExecutingStateSwitch() {
        return mUIViewGroup.isExecutingStateSwitch();
    }

    /**
     * @see UIViewGroup#isGoingReverse()
     */
    public final boolean isGoingReverse() {
        return mUIViewGroup.isGoingReverse();
    }

    /**
     * @see UIViewGroup#isGoingForward()
     */
    public final boolean isGoingForward() {
        return mUIViewGroup.isGoingForward();
    }

    public CustomActivity getActivity() {
        return mContext;
    }

    /**
     * Dispatches the back button click to and only the current UIS
     *
     * @return If the key was consumed
     */
    public final boolean dispatchBackButtonClick() {
        return mUIViewGroup.dispatchBackButtonClick();
    }

    public final boolean dispatchKeyUpTakePhotoClick() {
        return mUIViewGroup.dispatchKeyUpTakePhotoClick();
    }

    public final boolean dispatchKeyDownTakePhotoClick() {
        return mUIViewGroup.dispatchKeyDownTakePhotoClick();
    }

    public final boolean dispatchKeyUpVolumeDownClick() {
        return mUIViewGroup.dispatchKeyUpVolumeDownClick();
    }

    public final boolean dispatchKeyDownVolumeDownClick() {
        return mUIViewGroup.dispatchKeyDownVolumeDownClick();
    }

    public final boolean dispatchKeyUpVolumeUpClick() {
        return mUIViewGroup.dispatchKeyUpVolumeUpClick();
    }

    public final boolean dispatchKeyDownVolumeUpClick() {
        return mUIViewGroup.dispatchKeyDownVolumeUpClick();
    }

    /**
     * Dispatches the menu button click to and only the current UIS
     *
     * @return If the key was consumed
     */
    public final boolean dispatchMenuButtonClick() {
        return mUIViewGroup.dispatchMenuButtonClick();
    }

    /**
     * The activity must call this and activityOnResume from its matching lifecycle callbacks so
     * that the current state sees them.
     */
    public final void activityOnPause() {
        mUIViewGroup.activityOnPause();
    }

    public final void activityOnResume() {
        mUIViewGroup.activityOnResume();
    }

    public final void notifyCurrentStateLastStateDisappeared() {
        mUIViewGroup.notifyCurrentStateLastStateDisappeared();
    }

    /**
     * Defers requestLayout to a later main-thread turn instead of running it immediately.
     */
    public final void postRequestLayout() {
        post(mRunRequestLayout);
    }

    public final void requestLayout() {
        mUIViewGroup.requestLayout();
    }

    public final AbsUserInterfaceState<?> getCurrentUIS() {
        return mUIViewGroup.getCurrentUIS();
    }

    /**
     * @see UIViewGroup#dispatchOnCrash(Thread, Throwable)
     */
    public void onCrash(Thread thread, Throwable ex) {
        mUIViewGroup.dispatchOnCrash(thread, ex);
    }

    /**
     * The drawer toggle gets the first chance, so the home or burger item opens and closes the
     * drawer. Remaining items go to the configurator if it was created, otherwise to the
     * UIViewGroup.
     */
    public boolean dispatchOptionsItemSelected(MenuItem menuItem) {
        if (mSideMenuToggle != null && mSideMenuToggle.onOptionsItemSelected(menuItem)) {
            return true;
        }

        if (mActionbarConfigurator != null) {
            return mActionbarConfigurator.dispatchOnOptionsItemSelected(menuItem);
        } else {
            return mUIViewGroup.dispatchOptionsItemSelected(menuItem);
        }
    }

    /**
     * Goes to the configurator when it exists; otherwise to the UIViewGroup. The two are never
     * both asked.
     */
    public boolean dispatchContextItemSelected(MenuItem item) {
        if (mActionbarConfigurator != null) {
            return mActionbarConfigurator.dispatchOnContextItemSelected(item);
        } else {
            return mUIViewGroup.dispatchContextItemSelected(item);
        }
    }

    /**
     * The UIViewGroup is asked only when there is no configurator or the configurator did not
     * handle the menu.
     */
    public boolean dispatchCreateOptionsMenu(Menu menu) {
        if (mActionbarConfigurator != null && mActionbarConfigurator.dispatchOnCreateOptionsMenu(getActivity(), menu)) {
            return true;
        }

        return mUIViewGroup.dispatchCreateOptionsMenu(menu);
    }

    public void dispatchActivityPostCreate(Bundle savedInstanceState) {
        mUIViewGroup.dispatchActivityPostCreate(savedInstanceState);
    }

    /**
     * Hook run first by destroy. Even if it throws, the view group is still destroyed in the
     * finally block.
     */
    protected void onDispatchDestroy() {
    }

    /**
     * Whether this controller runs in debug mode; if so, a notification sound is played on construction.
     */
    public abstract boolean isDebug();

    public void lockOrientation() {
        mUIViewGroup.lockOrientation();
    }

    public void unlockOrientation() {
        mUIViewGroup.unlockOrientation();
    }

    public IFragmentDialog createFragmentDialog(IFragmentDialogContent content) {
        return mUIViewGroup.createFragmentDialog(content);
    }

    @Override
    public void onSetState(Class<? extends AbsUserInterfaceState> uiStateToShow, Class<? extends AbsUserInterfaceState> uiStateToRemove) {
    }

    /**
     * Requires an enabled side menu whose view is still attached. Returns true only if the drawer
     * was closed and an open was started.
     */
    boolean openSidemenu() {
        if (mSideMenuToggle == null) {
            return false;
        }

        if (mSideMenuView.getParent() == null) {
            return false;
        }

        if (mLayoutMenuUIC.isDrawerOpen(mSideMenuView)) {
            return false;
        }
        mLayoutMenuUIC.openDrawer(mSideMenuView);
        return true;
    }

    /**
     * Mirror of openSidemenu: returns true only when an open drawer was told to close, which lets
     * setGoingForward and setGoingReverse report whether the menu had been open.
     */
    public boolean closeSidemenu() {
        if (mSideMenuToggle == null) {
            return false;
        }

        if (mSideMenuView.getParent() == null) {
            return false;
        }

        if (!mLayoutMenuUIC.isDrawerOpen(mSideMenuView)) {
            return false;
        }
        mLayoutMenuUIC.closeDrawer(mSideMenuView);

        return true;
    }

    /**
     * Returns true whenever the side menu is enabled and attached, whichever direction it moved.
     */
    boolean toggleSidemenu() {
        if (mSideMenuToggle == null) {
            return false;
        }

        if (mSideMenuView.getParent() == null) {
            return false;
        }

        if (mLayoutMenuUIC.isDrawerOpen(mSideMenuView)) {
            mLayoutMenuUIC.closeDrawer(mSideMenuView);
        } else {
            mLayoutMenuUIC.openDrawer(mSideMenuView);
        }
        return true;
    }

    public void setSidemenuPadding(int left, int top, int right, int bottom) {
        if (mSideMenuView != null) {
            mSideMenuView.setPadding(left, top, right, bottom);
        }
    }

    /**
     * The drawer's top margin is the toolbar height unless fullExpanse is set, so by default the
     * menu starts below the toolbar. The width comes from mSideMenuLayoutParamsWidth.
     */
    void enableSidemenuCustom(View layout, boolean burger, boolean fullExpanse, boolean overlapActionBar) {
        int margin = fullExpanse ? 0 : mUIViewGroup.getToolBarHeight();
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(mSideMenuLayoutParamsWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, margin, 0, 0);
        params.gravity = GravityCompat.START;
        layout.setLayoutParams(params);
        enableSidemenu(layout, burger, overlapActionBar);
    }

    void enableSidemenuDefault(Adapter adapter, boolean burger, boolean fullExpanse, boolean overlapActionBar) {
        // The default panel width is 240 dp, converted to pixels for the current display.
        final int sidePanelWidth = UIProperties.dipToPix(240.0f);
        enableSidemenuDefault(adapter, sidePanelWidth, burger, fullExpanse, overlapActionBar);
    }

    void enableSidemenuDefault(Adapter adapter, final int sidePanelWidth, boolean burger, boolean fullExpanse, boolean overlapActionBar) {
        final int margin = fullExpanse ? 0 : mUIViewGroup.getToolBarHeight();
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(sidePanelWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, margin, 0, 0);
        params.gravity = GravityCompat.START;
        MVW_ScrollListVert sideMenuView;
        // An existing list-based side menu is reused, and only its layout params are updated. This
        // keeps the single click listener registered below and avoids rebuilding the drawer view.
        if (mSideMenuView != null && mSideMenuView instanceof MVW_ScrollListVert) {
            mSideMenuView.setLayoutParams(params);
            sideMenuView = (MVW_ScrollListVert) mSideMenuView;
        } else {
            sideMenuView = new MVW_ScrollListVert(mContext);
            // Created hidden; enableSidemenu makes it visible once it is attached.
            sideMenuView.setVisibility(View.GONE);
            sideMenuView.setBackgroundColor(0xff3e4245);
            sideMenuView.setGravity(Gravity.FILL_HORIZONTAL | Gravity.FILL);
            sideMenuView.setChildrenClickable(true);
            // On each click the external listener gets the position and the adapter item, an
            // IOnClickRunnable item runs its action, and then the drawer closes.
            sideMenuView.getClickedHandler().registerListner(new MCSHClicked.MCSHClickedListener() {
                @Override public void onClicked(View v, int position) {
                    if (mListenerOnMenuItemClicked != null) {
                        mListenerOnMenuItemClicked.onMenuItemClicked(position, sideMenuView.getAdapter().getItem(position));
                    }
                    if (sideMenuView.getAdapter().getItem(position) instanceof IOnClickRunnable) {
                        ((IOnClickRunnable) sideMenuView.getAdapter().getItem(position)).runOnClick();
                    }
                    mLayoutMenuUIC.closeDrawer(sideMenuView);

                }
            });
            sideMenuView.setLayoutParams(params);
        }

        // The adapter is replaced on every call, including when the view is reused.
        sideMenuView.setAdapter(adapter);

        enableSidemenu(sideMenuView, burger, overlapActionBar);
    }

    /**
     * Switching to a different drawer view removes the old one and drops the toggle so that a
     * fresh toggle is built. Calling again with the same view and an existing toggle only updates
     * the burger indicator.
     */
    void enableSidemenu(View drawerView, boolean burger, boolean overlapActionBar) {
        if (mSideMenuView != null && mSideMenuView != drawerView) {
            mLayoutMenuUIC.removeView(mSideMenuView);
            mSideMenuView = null;
            mSideMenuToggle = null;
        }
        mSideMenuView = drawerView;

        if (mSideMenuToggle != null) {
            mSideMenuToggle.setDrawerIndicatorEnabled(burger);
            return;
        }

        // The view may have been left GONE by disableSidemenu or by creation, so it is shown again
        // here.
        drawerView.setVisibility(View.VISIBLE);

        // Only an unparented view is added to the drawer layout; a view that already has a parent
        // stays where it is.
        if (drawerView.getParent() == null) { // this is no overlap action bar!
            mLayoutMenuUIC.addView(drawerView);
        }

        mSideMenuToggle = new ActionBarDrawerToggle(getActivity(), /* host Activity */ mLayoutMenuUIC, /* DrawerLayout object */  R.string.app_name, /* "open drawer" description */ R.string.app_name /* "close drawer" description */) {

            @Override
            public void onDrawerSlide(View view, float slideOffset) {
                // When the configurator asks for sliding content, the UIViewGroup is shifted by
                // drawer width times slide offset; a 600 px drawer at offset 0.5 moves the content
                // by 300 px. Otherwise the toggle's own indicator animation runs.
                if (mActionbarConfigurator != null && mActionbarConfigurator.getSlideContent()) {
                    float moveFactor = (drawerView.getWidth() * slideOffset);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mUIViewGroup.setTranslationX(moveFactor);
                    } else {
                        // A zero-duration animation that fills after emulates a translation,
                        // starting from the previously stored offset.
                        TranslateAnimation anim = new TranslateAnimation(mLastTranslate, moveFactor, 0.0f, 0.0f);
                        anim.setDuration(0);
                        anim.setFillAfter(true);
                        mUIViewGroup.startAnimation(anim);
                        mLastTranslate = moveFactor;
                    }
                } else {
                    super.onDrawerSlide(view, slideOffset);
                }

            }


            @Override
            public void onDrawerClosed(View view) {
                if (animListener != null) {
                    animListener.onDrawerAnimationEnded();
                }
            }

        };

        // Installs the toggle as the layout's drawer listener, replacing the listener set in the
        // constructor, so drawer events now reach the overrides above.
        mLayoutMenuUIC.setDrawerListener(mSideMenuToggle);

        mSideMenuToggle.setDrawerIndicatorEnabled(burger);
        // syncState aligns the indicator with the drawer's current open or closed state.
        mSideMenuToggle.syncState();
        // Puts the drawer above the content child so it is drawn and touched on top.
        drawerView.bringToFront();
    }

    /**
     * Does nothing unless a toggle exists. It detaches the listener, hides the view, disables the
     * indicator, drops the toggle and removes the view from the layout, but keeps mSideMenuView so
     * that enableSidemenuDefault can reuse it.
     */
    void disableSidemenu() {
        if (mSideMenuToggle == null) {
            return;
        }

        mLayoutMenuUIC.setDrawerListener(null);
        if (mSideMenuView != null) {
            mSideMenuView.setVisibility(View.GONE);
        }

        mSideMenuToggle.setDrawerIndicatorEnabled(false);
        mSideMenuToggle.syncState();

        mSideMenuToggle = null;


        if (mSideMenuView != null) {
            mLayoutMenuUIC.removeView(mSideMenuView);
        }
    }

    /**
     * Unlike disableSidemenu, this also forgets the view, so the next enable builds or takes a new
     * one.
     */
    void clearSidemenu() {
        disableSidemenu();
        mSideMenuView = null;
    }

    public void setListenerOnMenuItemClicked(ListenerOnMenuItemClicked mListenerOnMenuItemClicked) {
        this.mListenerOnMenuItemClicked = mListenerOnMenuItemClicked;
    }

    public static interface ListenerOnMenuItemClicked {
        public abstract void onMenuItemClicked(int position, Object item);
    }

    /**
     * Runs the subclass hook, then always destroys the view group and replaces the activity's
     * content with an empty View so that the old hierarchy is detached.
     */
    public final void destroy() {
        try {
            onDispatchDestroy();
        } finally {
            mUIViewGroup.destroy();

            View viewToRemove = new View(getContext());
            mContext.setContentView(viewToRemove);
        }
    }

    final void setCurrentUIS(AbsUserInterfaceState<?> uis, String reason, View... viewsToRemove) {
        mUIViewGroup.setCurrentUIS(uis, this, reason, viewsToRemove);
    }

    /**
     * Both the controller flag and the UIViewGroup must allow animations.
     */
    public final boolean areStateSwitchAnimsEnabled() {
        return mUISSwitchAnimationsEnabled && mUIViewGroup.areStateSwitchAnimsEnabled();
    }

    public final void disableAnimForNextStateSwitch() {
        mUIViewGroup.disableAnimForNextStateSwitch();
    }

    public CustomSwitchingAnimation getCustomAnimForNextStateSwitch() {
        return mUIViewGroup.getCustomAnimForNextStateSwitch();
    }

    public void setCustomAnimForNextStateSwitch(CustomSwitchingAnimation mCustomAnimForNextStateSwitch) {
        mUIViewGroup.setCustomAnimForNextStateSwitch(mCustomAnimForNextStateSwitch);
    }

    public View getContentView() {
        return mLayoutMenuUIC;
    }


    /**
     * This method creates the default background color.
     *
     * @return the color as RGB java integer
     */
    protected Integer getDefaultBackgroundColor() {
        return Color.WHITE;
    }

    /**
     * Set the left side-menu margin if enabled.
     * @param margin The offset in pixels.
     */
    void setSideMenuMargin(int margin) {
        // Sets the minimum margin left beside an open drawer and invalidates so it is redrawn.
        if (mLayoutMenuUIC != null) {
            mLayoutMenuUIC.setMinDrawerMargin(margin);
            mLayoutMenuUIC.invalidate();
        }
    }

    /**
     * Get the side-menu margin if enabled.
     * @return The offset in pixels.
     */
    int getSideMenuMargin() {
        return mLayoutMenuUIC != null ? mLayoutMenuUIC.getMinDrawerMargin() : 0;
    }

    /**
     * Set the sidemenu layout params width. This value is used for the sidemenu width. Default is wrap_content.
     */
    protected void setSideMenuLayoutParamsWidth(int width) {
        mSideMenuLayoutParamsWidth = width;
    }

    /**
     * Passes a critical error of a state switch to the error handler, if any.
     *
     * @param throwable the error
     *
     * @return true if the error handler consumed the error
     */
    boolean dispatchCriticalErrorSwitch(Throwable throwable) {
        // Returns false when no handler is set or the handler declines; per ErrorHandler, the
        // internal critical error switch then runs.
        if (mErrorHandler != null && mErrorHandler.onCriticalErrorSwitch(throwable)) {
            return true;
        }
        return false;
    }

    public void setErrorHandler(ErrorHandler handler) {
        mErrorHandler = handler;
    }


    public static interface ErrorHandler {
        /**
         * This method is called whenever a state switch failed
         *
         * @param throwable the error
         *
         * @return if consumed, return true, if not consumed return false and the internal critical error switch will be performed
         */
        public boolean onCriticalErrorSwitch(Throwable throwable);
    }

    /**
     * Sets the sidemenu drawer layout lock mode. If unsupported nothing will happen.
     */
    protected void setSideMenuDrawerLayoutMode(int drawerLayoutMode) {
        // The accepted values are the three DrawerLayout lock modes: locked closed, locked open
        // and unlocked. Any other value is not applied to the layout.
        List drawerLayoutModes = new ArrayList();
        drawerLayoutModes.add(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayoutModes.add(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        drawerLayoutModes.add(DrawerLayout.LOCK_MODE_UNLOCKED);

        if (mLayoutMenuUIC == null || !drawerLayoutModes.contains(drawerLayoutMode)) {
            new RuntimeException("DrawerLayout lock mode not supported.");
        } else {
            mLayoutMenuUIC.setDrawerLockMode(drawerLayoutMode);
        }
    }

    void bringToolBarToFront() {
        mUIViewGroup.getToolBar().bringToFront();
    }

    protected UIToolBar getToolBar() {
        return mUIViewGroup.getToolBar();
    }

    void setBackgroundColor(int color) {
        mUIViewGroup.setBackgroundColor(color);
    }

    void setBackgroundDrawable(Drawable d) {
        mUIViewGroup.setBackgroundDrawable(d);
    }

    public Stack<UIViewGroup.StackEntry> getBackStack(){
        return mUIViewGroup.getBackStack();
    }


    /**
     * Stores the UIViewGroup's state under "backStack". The current state is stored under
     * "current" as a StackEntry bundle only when it is a back-state node.
     */
    public Parcelable saveInstanceState(){
        Bundle data = new Bundle();
        data.putParcelable("backStack",mUIViewGroup.saveInstanceState());
        final AbsUserInterfaceState uis = getCurrentUIS();
        if (uis != null && uis.isBackStateNode()){
            data.putParcelable("current",new UIViewGroup.StackEntry(uis.getClass(),uis.onSaveInstanceState()).bundle());
        }
        return data;
    }

    /**
     * The Parcelable must be the Bundle produced by saveInstanceState, because it is cast
     * directly.
     */
    public void restoreInstanceState(Parcelable state){

        final Bundle data = (Bundle) state;
        mUIViewGroup.restoreInstanceState(data.getParcelable("backStack"));

        // change the UIS!!
        final Bundle current = data.getParcelable("current");
        UIViewGroup.StackEntry stackEntry = null;
        if (current != null){
            // If a current state was saved, it is the one shown again.
            stackEntry = UIViewGroup.StackEntry.bundle(current);
        }else{
            Stack<UIViewGroup.StackEntry> backStack = mUIViewGroup.getBackStack();
            if (!backStack.empty()){
                // Without a saved current state, the top back-stack entry is taken and removed, so
                // it becomes the shown state rather than staying in the history as well.
                stackEntry = backStack.get(backStack.size()-1);
                backStack.remove(backStack.size()-1);
            }
        }

        if (stackEntry != null){
            final UIViewGroup.StackEntry finalStackEntry = stackEntry;
            // The chosen entry is rebuilt through createUIS during a forward switch. Unlike
            // goBackward, a reflection failure here is rethrown as a RuntimeException.
            setGoingForward(new AbsUserInterfaceState.OnSwitchState() {
                @Override
                public AbsUserInterfaceState switchState() {
                try {
                    return createUIS((Class) finalStackEntry.stateClass, finalStackEntry.instanceData);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
                    throw new RuntimeException(e);
                }
                }
            });

        }


    }

    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return mSideMenuToggle;
    }


}
