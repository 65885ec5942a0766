/*
 * Shows the info section as one user-interface state: a ViewPager of info pages fed by
 * TabsAdapter, either alone or beside a list of page titles in a ViewContainerFragmentLike. The
 * constructor records the page to open and builds the layout. List clicks and the back button move
 * between the title list and the pager through the CATEGORIES/DETAILS state. The pager's
 * page-change listener rebuilds the action bar and keeps the list's checked row in step. The open
 * page index lives in mCurrentPosition; it is saved under "current" and reused whenever the layout
 * is rebuilt.
 */
package de.brilaro.cewe.applib.core.ui.task.info;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.AppState;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.ViewPriceListEntry;
import de.brilaro.cewe.applib.core.ui.views.PagerSlidingTabStrip;
import de.brilaro.cewe.applib.core.ui.views.ViewContainerFragmentLike;
import de.brilaro.core.log.Log;

public class UIS_Info extends AbsUISInfo {

    public enum CurrentState {
        CATEGORIES, DETAILS
    }

    /**
     * CATEGORIES while the title list is the front of the navigation, DETAILS once a pager is
     * shown in the container; the two sub-view switch methods read it to decide what forward and
     * back do.
     */
    private CurrentState mCurrentState;
    private UIController mController;
    private ViewPager mViewPager;
    /**
     * Index into TabsAdapter.mTabs of the page to show; 0 selects the pager-only layout, any other
     * value the list-plus-pager layout. Each createDetailView call overwrites it.
     */
    private int mCurrentPosition = 0;
    private ViewContainerFragmentLike mMainLayout;
    private ListView mListView;

    public UIS_Info(UIController controller) throws SwitchingException {
        this(controller, 0);
    }

    /**
     * Restores the page index that onSaveInstanceState wrote under the same "current" key.
     */
    public UIS_Info(UIController controller, Bundle state) throws SwitchingException {
        this(controller, state.getInt("current"));
    }

    public UIS_Info(UIController controller, int showTabAtPosition) throws SwitchingException {
        super(controller);
        // Records the first category level as "info" for tracking.
        Tracking.logState(state -> {
            AppState.Field field = AppState.Field.CategoryLevel1;
            state.put(field, AppState.FieldValue.getTEST(field, "info"));
        });
        // Must be set before initLayoutWithCurrentPosition, which branches on it.
        mCurrentPosition = showTabAtPosition;
        mController = controller;

        setBackgroundColor(Color.WHITE, false);

        initLayoutWithCurrentPosition();

    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        bundle.putInt("current", mCurrentPosition);
        return bundle;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the whole layout from mCurrentPosition; the rebuild resets mCurrentState, so
        // earlier list/pager navigation is replaced by the initial arrangement for that page.
        initLayoutWithCurrentPosition();
    }

    private void initLayoutWithCurrentPosition() {

        // Default state; only the tablet branch below moves it to DETAILS, because there the list
        // and pager are shown side by side from the start.
        mCurrentState = CurrentState.CATEGORIES;

        if (mCurrentPosition == 0) { // Show overview or single view

            setContentView(createDetailView(mController, mCurrentPosition));
            setupActionBar(mController, R.string.customer_service);

        } else { // Show detail view

            // Non-zero page: the title list becomes the main view; without a tablet view only the
            // list is shown, and the pager appears when a row is clicked.
            setContentView((mMainLayout = new ViewContainerFragmentLike(getContext())));

            mMainLayout.addMainView(createTabList());
            if (mMainLayout.isTabletView()) {
                mCurrentState = CurrentState.DETAILS;
                mMainLayout.addSubView(createDetailView(mController, mCurrentPosition), UIStates.UIDirection.Forward);
            }

        }

    }

    /**
     * Handles a list click. From CATEGORIES it switches to DETAILS and adds a new pager opened at
     * the given page as a sub-view. From DETAILS, where a pager already exists, it only moves that
     * pager to the page. Returns false only for an unexpected state.
     */
    private boolean switchToNextSubView(int position) {
        UIStates.UIDirection direction = UIStates.UIDirection.Forward;

        switch (mCurrentState) {
            case CATEGORIES:
                mCurrentState = CurrentState.DETAILS;

                final View view1 = createDetailView(mController, position);
                if (view1 != null) {
                    mMainLayout.addSubView(view1, direction);
                    return true;
                }
                break;

            case DETAILS:
                break;
            default:
                return false;

        }

        mViewPager.setCurrentItem(position);
        return true;
    }

    /**
     * Returns true only when it consumed the back step. That happens without a tablet view in
     * DETAILS: the title list is put back with a backward transition and the action bar title is
     * reset. In CATEGORIES or on a tablet it returns false, so the caller leaves the whole state.
     */
    private boolean switchToPreviousSubView() {
        UIStates.UIDirection direction = UIStates.UIDirection.Backward;

        switch (mCurrentState) {
            case CATEGORIES:
                return false;
            case DETAILS:
                // When tablet CATEGORIES and DETAILS are on the same screen
                if (!mMainLayout.isTabletView()) {
                    mCurrentState = CurrentState.CATEGORIES;
                    mMainLayout.addSubView(createTabList(), direction);
                    setupActionBar(mController, R.string.nav_info);
                } else {
                    return false;
                }
                break;
            default:
                return false;
        }

        return true;
    }

    private View createTabList() {
        // The list leaves out the first tab, which is the page shown alone for position 0; with
        // five tabs, infoEntries holds tabs 1 to 4, and list row i stands for pager page i + 1.
        final int[] mTabs = TabsAdapter.mTabs;
        final int[] infoEntries = new int[mTabs.length - 1];
        System.arraycopy(mTabs, 1, infoEntries, 0, mTabs.length - 1);

        mListView = new ListView(getContext());

        BaseAdapter adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return infoEntries.length;
            }

            @Override
            public String getItem(int i) {
                return mController.getResources().getString(infoEntries[i]);
            }

            @Override
            public long getItemId(int i) {
                // The string resource id doubles as the row id.
                return infoEntries[i];
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                ViewPriceListEntry item1 = new ViewPriceListEntry(mController.getContext());

                int padding = UIProperties.GetMargin() * 2;
                item1.setPadding(padding, padding, padding, padding);

                item1.setTitle(getItem(i));
                return item1;
            }
        };

        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row i maps to pager page i + 1 because the first tab was dropped from the list;
                // row 0 opens page 1.
                UIS_Info.this.switchToNextSubView(i + 1);
            }
        });
        // Single choice lets the pager's page listener mark the current page's row with
        // setItemChecked.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        return mListView;
    }

    private View createDetailView(final UIController controller, int showTabAtPosition) {
        // Recording the page here means onSaveInstanceState and layout rebuilds reopen the page
        // last shown in a pager.
        mCurrentPosition = showTabAtPosition;
        RelativeLayout tabsView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.tabs_view, null);

        final PagerSlidingTabStrip mPagerTabStrip = (PagerSlidingTabStrip) tabsView.findViewById(R.id.tabs);

        // Tab strip height in dip: 49 on tablets, 35 otherwise. It is applied only if the strip
        // already has layout params.
        int mTabStripHeight = UIProperties.IsScreenTablet() ? 49 : 35;
        int padoo3 = 3;
        int padoo9 = 9;
        int padoo12 = 12;
        int padoo4 = 4;

        final int pixMTS = UIProperties.dipToPix(padoo3);
        if (mPagerTabStrip.getLayoutParams() != null) {
            ((RelativeLayout.LayoutParams) mPagerTabStrip.getLayoutParams()).height = UIProperties
                    .dipToPix((float) mTabStripHeight);
        }
        mPagerTabStrip.setUnderlineHeight(pixMTS);
        // set Gray underline for behind titles
        mPagerTabStrip.setUnderlineColor(0xff808080);
        mPagerTabStrip.setSelectedTextColor(mContext.getResources().getColor(R.color.pager_indicator_color));
        mPagerTabStrip.setIndicatorHeight(pixMTS);

        // Hide divider and all caps title.
        mPagerTabStrip.setDividerEnabled(false);
        mPagerTabStrip.setAllCaps(false);
        mPagerTabStrip.setTabPaddingLeftRight(UIProperties.dipToPix(12));
        mPagerTabStrip.setTypeface(null, Typeface.NORMAL);
        // Text size in sp: 12 + 4 + 4 = 20 on tablets, 9 + 3 + 3 = 15 otherwise. It is converted
        // to pixels below with the display metrics.
        final int mTabStripItemTextSize = UIProperties.IsScreenTablet() ? padoo12 + padoo4 + padoo4 : padoo9 + padoo3
                + padoo3;
        final int pixMTSIT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTabStripItemTextSize,
                mContext.getResources().getDisplayMetrics());
        mPagerTabStrip.setTextSize(pixMTSIT);
        mPagerTabStrip.setIndicatorColor(mContext.getResources().getColor(R.color.pager_indicator_color));
        mPagerTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The field is overwritten on every call, so later switches and the listener below act on
        // the most recently created pager.
        mViewPager = (ViewPager) tabsView.findViewById(R.id.pager);

        mViewPager.setAdapter(new TabsAdapter(controller.getContext()));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {

                // Fetches the info view for the selected page from the adapter so it can add its
                // own action bar content; nothing changes when it returns null.
                AbsInfoView absInfo = ((TabsAdapter) mViewPager.getAdapter()).instantiateItem(null, i);

                if (absInfo != null) {
                    UIController.CWActionbarConfigurator actionbarConfigurator = UIS_Info.this.getActionbarConfigurator();
                    AbsUserInterfaceState absUserInterfaceState = UIS_Info.this;

                    Log.w(getClass(),
                            "Setting ActionBarCustomViewTitle from AbsUISInfo! (Title: "
                                    + absUserInterfaceState.getRString(R.string.nav_hotline) + ")");
                    actionbarConfigurator
                            .setHierarchyUpAction(R.string.nav_hotline, new StandardActionbarConfigurator.OnMenuItemClicked() {
                                @Override
                                public void onMenuItemClicked(MenuItem menuItem) {
                                    goBackUpAction();
                                }
                            });
                    // The title comes from the selected tab's string id; page 2 uses
                    // TabsAdapter.mTabs[2].
                    setupActionBar(controller, TabsAdapter.mTabs[i]);
                    absInfo.setCustomActionBarView(actionbarConfigurator);
                    actionbarConfigurator.apply();

                    if (mListView != null) {
                        // Keeps the list in step: page i checks row i - 1, so page 1 checks row 0,
                        // and page 0 passes -1.
                        mListView.setItemChecked(i - 1, true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mPagerTabStrip.setViewPager(mViewPager);
        // The strip is bound to the pager but hidden, so pages change only by swiping or through
        // the title list.
        mPagerTabStrip.setVisibility(View.GONE);
        // Opens the requested page only after the page-change listener above is attached.
        mViewPager.setCurrentItem(showTabAtPosition);
        return tabsView;
    }

    @Override
    protected void release() {
        super.release();

    }

    @Override
    protected boolean releasePriorStateChange(Runnable nextAction) {
        if (mViewPager != null) {
            // Detaches the adapter from the pager before the state changes away.
            mViewPager.setAdapter(null);
        }
        return super.releasePriorStateChange(nextAction);
    }

    /**
     * Always reports the back press as handled: either the sub-view switch consumed it or the
     * state is left through goBackToPriorUIState.
     */
    @Override
    public boolean dispatchBackButtonClick() {

        // First try to switch to previous view
        if (!switchToPreviousSubView()) {

            // Otherwise go back to the UI State before
            goBackToPriorUIState();
        }
        return true;
    }

    @Override
    public String getName() {
        // Name of this state; it matches the value logged for tracking in the constructor.
        return "info";
    }
}
