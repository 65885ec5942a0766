/*
 * Collects settings for the support action bar through chainable setters: title, custom view,
 * side-menu adapter or view, menu resource, click actions and action mode. apply() then writes
 * them to the activity's ActionBar and the UIController's drawer in one pass. If
 * controller.closeSidemenu() returns true, apply() waits for the drawer-animation callback;
 * applyConfiguration then posts runConfig through the controller. Options-menu, context-menu and
 * action-mode clicks all look up the same id-to-action map and share one debounce timestamp.
 * Setters that call startAppliedCheck clear mApplied, and runConfig sets it again.
 */
package de.brilaro.android.core.ui.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import de.brilaro.android.core.R;
import de.brilaro.android.core.api.API;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.model.AdapterArray;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Mit einem Actionbarconfigurator lässt sich die Standard-Actionbar konfigurieren.
 */
public class StandardActionbarConfigurator<AB extends StandardActionbarConfigurator> {

    /**
     * Lock-mode codes; the numbers 0, 1 and 2 equal DrawerLayout's unlocked, locked-closed and
     * locked-open constants.
     */
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    public static final int LOCK_MODE_UNLOCKED = 0;

    public static final int LOCK_MODE_LOCKED_OPEN = 2;

    /**
     * Debounce window for menu clicks, compared against mLastAction. Example: a click at t=1000 is
     * accepted, one at t=1300 is ignored (300 is not above 500), and one at t=1600 is accepted.
     */
    private final int TIMEOUT_DURATION_MS = 500;
    private UIController mController;
    /**
     * Maps a menu item id to its action. A second addAction for the same id replaces the first;
     * android.R.id.home holds the up action.
     */
    private Map<Integer, OnMenuItemClicked> mActions = new TreeMap<>();
    /**
     * Options-menu resource; while it is null, dispatchOnCreateOptionsMenu inflates nothing and
     * returns false.
     */
    private Integer mActionbarMenuId;
    private TextRes mTitle;
    private Integer mTitleTextColor;
    private View mCustomView;
    /**
     * When true, runConfig passes false as the drawer-indicator flag to the side-menu calls, and
     * without a side menu it shows the default up arrow instead of an invisible one.
     */
    private boolean mHomeAsUp;
    /**
     * Time of the last accepted click. It starts at 0, so the first click always passes the
     * debounce check.
     */
    private long mLastAction;
    /**
     * Side-menu sources; when both this and mSidemenuCustomView are set, runConfig uses the custom
     * view.
     */
    private Adapter mSidemenuAdapter;
    private View mSidemenuCustomView;

    private Runnable mRunCheckApplied;
    /**
     * False after a setter that calls startAppliedCheck, true again at the end of runConfig.
     */
    private boolean mApplied = true;
    private ListenerOnCreateOptionsMenu mListenerOnCreateOptionsmenu;
    private Integer mActionModeMenuId;
    /**
     * The running action mode, or null; onDestroyActionMode resets it, so isActionModeActive
     * reflects whether one is shown.
     */
    private ActionMode mActionMode;
    private View mActionModeCustomView;
    private TextRes mTitleActionMode;
    private boolean mFinishActionModeAfterItemSelect;
    private boolean mShouldSlideContent = false;
    private Drawable mHomeAsUpIndicator;
    private ListenerOnDestroyActionMode mListenerOnDestroyActionMode;
    private ListenerOnCreateActionMode mListenerOnCreateActionMode;
    private boolean mSideMenuShouldHaveFullHeight = false;
    private boolean mMoveToolbarInFrontOfSideMenu = false;
    /**
     * Layout params used when the custom view is set on the bar; clear() and the one-argument
     * setCustomView reset them to MATCH_PARENT in both directions.
     */
    private ActionBar.LayoutParams mLayoutParamsCustView;

    public StandardActionbarConfigurator(UIController controller) {
        mController = controller;
    }

    /**
     * Resets most settings so the next apply() shows only what is set afterwards, after first
     * finishing a running action mode. mTitleActionMode, mHomeAsUpIndicator, mShouldSlideContent
     * and mSideMenuShouldHaveFullHeight keep their values.
     */
    public StandardActionbarConfigurator clear() {
        finishActionMode();
        mActionbarMenuId = null;
        mTitle = null;
        mTitleTextColor = null;
        mHomeAsUp = false;
        mActions.clear();
        mSidemenuAdapter = null;
        mSidemenuCustomView = null;
        mCustomView = null;
        mListenerOnCreateOptionsmenu = null;
        mActionModeMenuId = null;
        mActionModeCustomView = null;
        mActionMode = null;
        mFinishActionModeAfterItemSelect = false;
        mListenerOnDestroyActionMode = null;
        mListenerOnCreateActionMode = null;
        mMoveToolbarInFrontOfSideMenu = false;
        // Fresh params keep sizes passed to an earlier setCustomView(view, params) from applying
        // to the next custom view.
        mLayoutParamsCustView = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return this;
    }

    /**
     * Like the other setters, this only records the value; nothing changes on screen until
     * apply().
     */
    public AB enableSideMenu(Adapter adapter) {
        startAppliedCheck();
        mSidemenuAdapter = adapter;
        return getThis();
    }

    /**
     * Wraps the list in an AdapterArray styled by createAdapterArray, with separators and fixed
     * colors.
     */
    public AB enableSideMenu(ArrayList array) {
        startAppliedCheck();
        AdapterArray<Object> adapter = createAdapterArray();
        adapter.setArray(array);
        mSidemenuAdapter = adapter;
        return getThis();
    }

    public void hide() {
        ActionBar actionBar = mController.getActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void show() {
        ActionBar actionBar = mController.getActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    public AB enableSideMenu(Object[] array) {
        startAppliedCheck();
        AdapterArray<Object> adapter = createAdapterArray();
        adapter.setArray(array);
        mSidemenuAdapter = adapter;
        return getThis();

    }

    /**
     * A custom side-menu view takes precedence over any adapter in runConfig, even if both are
     * set.
     */
    public AB enableSideMenu(View view) {
        startAppliedCheck();
        mSidemenuCustomView = view;
        return getThis();
    }

    /**
     * Clearing both sources makes runConfig call disableSidemenu. Unlike the enable variants, this
     * leaves mApplied unchanged.
     */
    public AB disableSideMenu() {
        mSidemenuAdapter = null;
        mSidemenuCustomView = null;
        return getThis();
    }

    public AB setSideMenuToFullHeight(boolean value) {
        startAppliedCheck();
        mSideMenuShouldHaveFullHeight = value;
        return getThis();
    }


    public AB setMoveToolbarInFrontOfSideMenu(boolean value) {
        startAppliedCheck();
        mMoveToolbarInFrontOfSideMenu = value;
        return getThis();
    }


    /**
     * When true, an action-mode item that has a mapped action ends the mode right after the action
     * runs.
     */
    public AB setFinishActionModeAfterItemSelect(boolean value) {
        mFinishActionModeAfterItemSelect = value;
        return getThis();
    }

    private AdapterArray<Object> createAdapterArray() {
        AdapterArray<Object> adapter = new AdapterArray<>(mController.getContext());
        adapter.setEnabledSeparator(true);
        adapter.setTextColor(0xffdddddd);
        adapter.setSeparatorColor(0xff6c6f72);
        return adapter;
    }

    /**
     * Applied to the toolbar at once rather than at apply(). Below Jelly Bean, the deprecated
     * setter is used because View.setBackground only exists from API 16.
     */
    public void setBackgroundDrawable(Drawable v) {
        UIViewGroup vg = mController.getViewGroup();
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            vg.getToolBar().setBackgroundDrawable(v);
        } else {
            vg.getToolBar().setBackground(v);
        }
    }

    public void setBackgroundColor(int color) {
        UIViewGroup vg = mController.getViewGroup();
        vg.getToolBar().setBackgroundColor(color);
    }

    /**
     * Applied at once and also stored, so runConfig can color the title TextView of the combined
     * title-plus-custom-view layout.
     */
    public void setTitleTextColor(int color) {
        UIViewGroup vg = mController.getViewGroup();
        vg.getToolBar().setTitleTextColor(color);
        mTitleTextColor = color;
    }

    /**
     * Applied at once; the toolbar is asked to lay out again so the change shows.
     */
    public AB setRespectInLayout(boolean on) {
        UIViewGroup vg = mController.getViewGroup();
        vg.getToolBar().setRespectInLayout(on);
        vg.getToolbar().requestLayout();
        return getThis();
    }

    /**
     * If closing the side menu reports true, the configuration is applied only when the drawer
     * animation listener fires, so the bar does not change while the drawer is still closing.
     */
    public void apply() {
        if (mController.closeSidemenu()) {
            // wait for the drawer close animation to end
            mController.setDrawerAnimationEndedListener(() -> applyConfiguration(mController.getActivity()));
        } else {
            applyConfiguration(mController.getActivity());
        }
    }

    /**
     * Wird von "apply()" ausgeführt, ggf. erst nach der Animation von drawer.close().
     *
     * @param activity Activity
     */
    public final void applyConfiguration(final Activity activity) {

        // Deferred through mController.post, so runConfig runs after this call returns rather than
        // inside it.
        mController.post(() -> runConfig(activity));
    }

    /**
     * Requires an AppCompatActivity; the cast fails for any other activity, and a missing support
     * action bar throws a RuntimeException.
     */
    protected void runConfig(Activity activity) {
        AppCompatActivity compatAct = (AppCompatActivity) activity;
        ActionBar actionBar = compatAct.getSupportActionBar();
        if (actionBar == null)
            throw new RuntimeException("the activity does not have an actionbar");


        if (mTitle != null) {
            actionBar.setTitle(mTitle.getText(activity));
            actionBar.setDisplayShowTitleEnabled(true);
        } else {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // With a side menu, both home flags are enabled so the drawer toggle or up arrow is shown;
        // !mHomeAsUp tells the controller whether the drawer indicator should be used.
        if (mSidemenuAdapter != null || mSidemenuCustomView != null) {
            if (mSidemenuCustomView != null) {
                mController.enableSidemenuCustom(mSidemenuCustomView, !mHomeAsUp, mSideMenuShouldHaveFullHeight, mMoveToolbarInFrontOfSideMenu);
            } else {
                mController.enableSidemenuDefault(mSidemenuAdapter, !mHomeAsUp, mSideMenuShouldHaveFullHeight, mMoveToolbarInFrontOfSideMenu);
            }
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {

            // Without a side menu, the up button stays enabled either way. Without mHomeAsUp it is
            // drawn with a Drawable that paints nothing; with it, resource 0 restores the theme's
            // default indicator.
            mController.disableSidemenu();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (!mHomeAsUp) {
                // change drawer to empty
                actionBar.setHomeAsUpIndicator(new Drawable() {
                    @Override public void draw(Canvas canvas) {

                    }

                    @Override public void setAlpha(int alpha) {

                    }

                    @Override public void setColorFilter(ColorFilter colorFilter) {

                    }

                    @Override public int getOpacity() {
                        return PixelFormat.OPAQUE;
                    }
                });
            } else {
                // change drawer to back arrow
                actionBar.setHomeAsUpIndicator(0);
            }

        }

        // A custom indicator is applied only through the controller's drawer toggle; if there is
        // none, the drawable is ignored.
        if (mHomeAsUpIndicator != null) {
            ActionBarDrawerToggle toggle = mController.getActionBarDrawerToggle();
            if (toggle != null) {
                toggle.setHomeAsUpIndicator(mHomeAsUpIndicator);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        // The system title is hidden whenever a custom view is shown; if a title is also set, it
        // is drawn inside LayoutActionBarWithCustomView to the left of the view.
        if (mCustomView != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // place title and custom view to one layout
            if (mTitle != null) {
                LayoutActionBarWithCustomView layout;
                // If a previous apply() already wrapped this view, the existing wrapper is reused
                // and only its title updated, instead of moving the view into a second wrapper.
                if (mCustomView.getParent() != null
                        && mCustomView.getParent() instanceof LayoutActionBarWithCustomView) {
                    layout = (LayoutActionBarWithCustomView) mCustomView.getParent();
                    if (mTitle != null) {
                        layout.setTitle(mTitle);
                    }
                } else {
                    layout = new LayoutActionBarWithCustomView(mTitle, mCustomView);
                }
                if (mTitleTextColor != null) {
                    layout.setTitleTextColor(mTitleTextColor);
                }
                actionBar.setCustomView(layout, mLayoutParamsCustView);
            } else {
                actionBar.setCustomView(mCustomView, mLayoutParamsCustView);
            }
        } else {
            actionBar.setDisplayShowCustomEnabled(false);
            // An empty View replaces any earlier custom view while custom display is off.
            actionBar.setCustomView(new View(getController().getContext()));
        }

        // Invalidating makes the activity rebuild its options menu, so a changed mActionbarMenuId
        // or menu listener takes effect.
        compatAct.supportInvalidateOptionsMenu();
        mApplied = true;

        // Cancels a pending applied-check callback once the configuration has been written.
        if (mRunCheckApplied != null) {
            mController.removeCallbacks(mRunCheckApplied);
            mRunCheckApplied = null;
        }

        // An existing mode is invalidated, which runs onPrepareActionMode and rebuilds its menu
        // from the current settings; otherwise a new mode is started.
        if (mActionModeMenuId != null || mActionModeCustomView != null) {
            if (mActionMode != null) {
                mActionMode.invalidate();
            } else {
                mActionMode = compatAct.startSupportActionMode(new ActionMode.Callback() {
                    @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // If both a menu id and a custom view are set, the menu id wins and the
                        // custom view is not used.
                        if (mActionModeMenuId != null) {
                            activity.getMenuInflater().inflate(mActionModeMenuId, menu);
                            if (mListenerOnCreateActionMode != null) {
                                mListenerOnCreateActionMode.onCreateActionMode(mode, menu);
                            }
                            return true;
                        } else if (mActionModeCustomView != null) {
                            mode.setCustomView(mActionModeCustomView);
                            if (mListenerOnCreateActionMode != null) {
                                mListenerOnCreateActionMode.onCreateActionMode(mode, menu);
                            }
                            return true;
                        }
                        return false;
                    }

                    // Clearing first makes a changed menu id or view replace the old items instead
                    // of adding to them.
                    @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        menu.clear();
                        return onCreateActionMode(mode, menu);
                    }

                    // Returns true even when the click is ignored because of switching, debounce
                    // or a missing action.
                    @Override public boolean onActionItemClicked(ActionMode mode, MenuItem mi) {
                        if (!mController.isSwitching()) {
                            OnMenuItemClicked onMenuItemClick = mActions.get(mi.getItemId());
                            long curTime = System.currentTimeMillis();
                            if (curTime - mLastAction > TIMEOUT_DURATION_MS) {
                                mLastAction = curTime;
                                if (onMenuItemClick != null) {
                                    onMenuItemClick.onMenuItemClicked(mi);
                                    if (mFinishActionModeAfterItemSelect) {
                                        mode.finish();
                                    }
                                }
                            }
                        }
                        return true;
                    }

                    // Clearing the menu id and view here keeps the next apply() from starting the
                    // mode again; the listener runs afterwards.
                    @Override public void onDestroyActionMode(ActionMode mode) {
                        mActionMode = null;
                        mActionModeMenuId = null;
                        mActionModeCustomView = null;
                        if (mListenerOnDestroyActionMode != null) {
                            mListenerOnDestroyActionMode.onDestroyActionMode(mode);
                        }

                    }
                });
            }
            // The title is set after starting or invalidating, so it survives the menu being
            // rebuilt.
            if (mActionMode != null && mTitleActionMode != null)
                mActionMode.setTitle(mTitleActionMode.getText(activity));
        } else {
            // With no action-mode menu or view configured, a running mode is finished.
            if (mActionMode != null) {
                mActionMode.finish();
            }
        }
    }

    public AB setListenerOnDestroyActionMode(ListenerOnDestroyActionMode listenerOnDestroyActionMode) {
        mListenerOnDestroyActionMode = listenerOnDestroyActionMode;
        return getThis();
    }

    public AB setActionbarMenu(Integer menuId) {
        startAppliedCheck();
        mActionbarMenuId = menuId;
        return getThis();
    }

    /**
     * Setzen des Titels.
     *
     * @param title Titel
     * @return this
     */
    public AB setTitle(String title) {
        return setTitle(TextRes.from(title));
    }

    public AB setTitle(int strId) {
        return setTitle(TextRes.from(strId));
    }

    public AB setTitleAppName() {
        int rid = mController.getContext().getApplicationInfo().labelRes;
        String appName = mController.getContext().getString(rid);
        return setTitle(appName);
    }

    /**
     * Setzen des Titels.
     *
     * @param title Titel
     * @return this
     */
    public AB setTitle(TextRes title) {
        startAppliedCheck();
        mTitle = title;
        return getThis();
    }

    /**
     * Setzen des Titels fuer die Action-Mode-Bar.
     *
     * @param title Titel
     * @return this
     */
    public AB setTitleActionMode(String title) {
        return setTitleActionMode(TextRes.from(title));
    }

    public AB setTitleActionMode(int strId) {
        return setTitleActionMode(TextRes.from(strId));
    }

    /**
     * Setzen des Titels fuer die Action-Mode-Bar.
     *
     * @param title Titel
     * @return this
     */
    public AB setTitleActionMode(TextRes title) {
        startAppliedCheck();

        mTitleActionMode = title;

        return getThis();
    }

    public AB setHierarchyUpAction(String title, OnMenuItemClicked action) {
        setTitle(title);
        return setHierarchyUpAction(action);
    }

    public AB setHierarchyUpAction(int strId, OnMenuItemClicked action) {

        setTitle(strId);
        return setHierarchyUpAction(action);
    }

    public AB setHierarchyUpAction(OnMenuItemClicked action) {
        startAppliedCheck();
        addAction(android.R.id.home, action);
        mHomeAsUp = true;
        return getThis();
    }

    /**
     * Does not clear mApplied; the action is looked up at click time, so it works without another
     * apply().
     */
    public AB addAction(int menuItemId, OnMenuItemClicked action) {
        mActions.put(menuItemId, action);
        return getThis();
    }

    public AB setCustomView(View view) {
        startAppliedCheck();
        mCustomView = view;
        mLayoutParamsCustView = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return getThis();
    }

    public AB setCustomView(View view, ActionBar.LayoutParams layoutParams) {
        startAppliedCheck();
        // Throws NullPointerException for null params before any field changes.
        Objects.requireNonNull(layoutParams);
        mCustomView = view;
        mLayoutParamsCustView = layoutParams;
        return getThis();
    }

    /**
     * Inflates the stored menu resource into the given menu, then lets the listener adjust the
     * items; with no resource the menu is left untouched and false is returned.
     */
    public boolean dispatchOnCreateOptionsMenu(Activity act, Menu menu) {
        if (mActionbarMenuId != null) {
            act.getMenuInflater().inflate(mActionbarMenuId, menu);
            if (mListenerOnCreateOptionsmenu != null) {
                mListenerOnCreateOptionsmenu.onCreateOptionsMenu(menu);
            }
            return true;
        }
        return false;
    }

    /**
     * Ignored while the controller is switching. The timestamp is updated before the lookup, so an
     * unmapped click still blocks the next 500 ms: an unmapped click at t=2000 makes a mapped
     * click at t=2200 return false.
     */
    public boolean dispatchOnOptionsItemSelected(MenuItem mi) {
        if (!mController.isSwitching()) {
            long curTime = System.currentTimeMillis();
            if (Math.abs(curTime - mLastAction) > TIMEOUT_DURATION_MS) {
                mLastAction = curTime;
                OnMenuItemClicked itemClicked = mActions.get(mi.getItemId());
                if (itemClicked != null) {
                    itemClicked.onMenuItemClicked(mi);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Dispatches a context menu item to the action that was added for its id via <code>addAction()</code>.
     *
     * @param mi item of the contextmenu
     * @return event was handled or not
     */
    public boolean dispatchOnContextItemSelected(MenuItem mi) {
        return dispatchOnOptionsItemSelected(mi);
    }

    /**
     * Does not clear mApplied; the mode is started or refreshed only by the next runConfig.
     */
    public AB setActionMode(Integer menuID) {
        mActionModeMenuId = menuID;
        return getThis();
    }

    public AB setActionMode(View component) {
        mActionModeCustomView = component;
        return getThis();
    }

    /**
     * Acts only when API.isHoneycomb() is true. Returns true when a running mode was asked to
     * finish; mActionMode itself is reset in onDestroyActionMode.
     */
    public boolean finishActionMode() {
        if (API.isHoneycomb()) {
            if (mActionMode != null) {
                mActionMode.finish();
                return true;
            }
        }
        return false;
    }

    public AB setListenerOnCreateOptionsMenu(ListenerOnCreateOptionsMenu listenerOnCreateOptionsmenu) {
        this.mListenerOnCreateOptionsmenu = listenerOnCreateOptionsmenu;
        return getThis();
    }

    public AB setListenerOnCreateActionMode(ListenerOnCreateActionMode listenerOnCreateActionMode) {
        this.mListenerOnCreateActionMode = listenerOnCreateActionMode;
        return getThis();
    }

    private boolean isApplied() {
        return mApplied;
    }

    protected final UIController getController() {
        return mController;
    }


    /**
     * Marks the configuration as not yet applied; nothing changes while a check runnable is
     * pending.
     */
    private void startAppliedCheck() {
        if (mRunCheckApplied != null) {
            return;
        }

        mApplied = false;
    }

    public boolean openSidemenu() {
        return mController.openSidemenu();
    }

    public boolean closeSidemenu() {
        return mController.closeSidemenu();
    }

    public boolean toggleSidemenu() {
        return mController.toggleSidemenu();
    }

    public boolean isActionModeActive() {
        return mActionMode != null;
    }

    public int getToolbarHeight() {
        UIViewGroup vg = mController.getViewGroup();
        return vg.getToolBarHeight();
    }

    public boolean getSlideContent() {
        return mShouldSlideContent;
    }

    public void setSlideContent(boolean slideContent) {
        mShouldSlideContent = slideContent;
    }

    public void setSideMenuMargin(int left) {
        mController.setSideMenuMargin(left);
    }

    public int getSideMenuMargin() {
        return mController.getSideMenuMargin();
    }

    public void setSideMenuWidth(int width) {
        mController.setSideMenuLayoutParamsWidth(width);
    }

    public void setSideMenuDrawerLayoutMode(int value) {
        mController.setSideMenuDrawerLayoutMode(value);
    }

    /**
     * Used in runConfig only when the controller has a drawer toggle.
     */
    public AB setHomeAsUpIndicator(Drawable drawable) {
        mHomeAsUpIndicator = drawable;
        return getThis();
    }

    /**
     * Unchecked cast; it holds as long as a subclass declares AB as its own type.
     */
    private AB getThis() {
        return (AB) this;
    }

    public interface ListenerOnCreateOptionsMenu {
        void onCreateOptionsMenu(Menu menu);
    }

    public interface ListenerOnCreateActionMode {
        void onCreateActionMode(ActionMode actionModeCompat, Menu menu);
    }

    public interface OnMenuItemClicked {
        void onMenuItemClicked(MenuItem menuItem);
    }

    public interface ListenerOnDestroyActionMode {
        void onDestroyActionMode(ActionMode actionModeCompat);
    }

    /**
     * Action-bar custom view that places an optional bold title on the left and the user's custom
     * view after it, separated by UIProperties.GetPadding().
     */
    private static class LayoutActionBarWithCustomView extends ViewGroup {

        private final View mCustomView;
        private TextView mViewTitle;

        /**
         * A View can have only one parent, so an existing parent is detached before addView and
         * the situation is logged as an error.
         */
        public LayoutActionBarWithCustomView(TextRes title, View customView) {
            super(customView.getContext());

            if (customView.getParent() != null) {
                ((ViewGroup)customView.getParent()).removeView(customView);
                if (title != null) {
                    String title_ = title.getText(customView.getContext());
                    Log.e(LayoutActionBarWithCustomView.class, "ERROR: Tried to add a custom view, which already has a parent!!! (Title: " + title_ + ")");
                } else {
                    Log.e(LayoutActionBarWithCustomView.class, "ERROR: Tried to add a custom view, which already has a parent!!! (Title: null)");
                }
            }

            mCustomView = customView;
            addView(mCustomView);

            Context ctx = mCustomView.getContext();

            // The title TextView exists only for a non-null title. runConfig builds this layout
            // only when mTitle is set, so setTitle and setTitleTextColor find it there.
            if (title != null) {
                mViewTitle = new TextView(ctx);
                mViewTitle.setSingleLine(true);
                mViewTitle.setTextSize(18);
                mViewTitle.setGravity(Gravity.CENTER_VERTICAL);
                mViewTitle.setTextColor(ctx.getResources().getColor(R.color.actionbar_text_color));
                mViewTitle.setText(title.getText(ctx));
                mViewTitle.setTypeface(Typeface.DEFAULT_BOLD);
                addView(mViewTitle);
            }
        }

        public void setTitle(TextRes title) {
            mViewTitle.setText(title.getText(getContext()));
        }

        /**
         * Both children are vertically centered: top = height/2 - childHeight/2. Because onMeasure
         * gives both the full height EXACTLY, this normally works out to 0, and CENTER_VERTICAL
         * centers the title text within it.
         */
        @Override protected void onLayout(boolean b, int i, int i1, int right, int i3) {
            final int height = getMeasuredHeight();
            int startLeft = 0;
            if (mViewTitle != null) {
                final int top = height / 2 - mViewTitle.getMeasuredHeight() / 2;
                mViewTitle.layout(startLeft, top, startLeft + mViewTitle.getMeasuredWidth(), top + mViewTitle.getMeasuredHeight());
                startLeft += mViewTitle.getMeasuredWidth();
            }

            int newLeft = startLeft + UIProperties.GetPadding();
            int top = height / 2 - mCustomView.getMeasuredHeight() / 2;

            mCustomView.layout(newLeft, top, newLeft + mCustomView.getMeasuredWidth(),
                    top + mCustomView.getMeasuredHeight());
        }

        /**
         * The title may take up to the full width; the custom view gets exactly the rest minus
         * padding. Example: width 400, title 120 and padding 16 give the custom view 264.
         */
        @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            int MeasureSpecWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            int MeasureSpecHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

            if (mViewTitle != null) {
                mViewTitle.measure(MeasureSpecWidth, MeasureSpecHeight);
            }

            int newWidth =
                    mViewTitle != null ? width - mViewTitle.getMeasuredWidth() - UIProperties.GetPadding()
                            : width - UIProperties.GetPadding();
            MeasureSpecWidth = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
            mCustomView.measure(MeasureSpecWidth, MeasureSpecHeight);
            setMeasuredDimension(width, height);
        }

        public void setTitleTextColor(int value) {
            mViewTitle.setTextColor(value);
        }
    }
}
