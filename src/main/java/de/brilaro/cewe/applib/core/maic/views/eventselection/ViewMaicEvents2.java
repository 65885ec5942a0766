/*
 * A loading frame that reads the home location, the events and the top-only flag from MaicService
 * on a worker thread, then on the main thread installs a grid adapter and swaps the loading view
 * for the grid. Picking an event sends its data-source id through Signals.open. Clicking the home
 * prompt opens MapActivity through ActivityLauncherFragment. A successful result stores the new
 * home location on a forked thread and reloads the grid. mShowHomePrompt is shared between the
 * loader and the span lookup. The pending launch tag is saved with the view state so the result
 * listener can be reattached after recreation.
 */
package de.brilaro.cewe.applib.core.maic.views.eventselection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import de.obberix.calvin.data.Coordinate;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.MapActivity;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.maic.service.MaicService;
import de.brilaro.cewe.applib.core.maic.service.datasource.DataSourceMaicEvents;
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent;
import de.brilaro.cewe.applib.core.ui.help.SpanSizeLookupByOrientation;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.utils.ActivityLauncherFragment;
import de.brilaro.cewe.applib.core.utils.SimpleEvent;
import de.brilaro.cewe.applib.core.utils.SpacingItemDecoration;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.view_utils.ViewState;

import std.datasource.abstractions.dao.Id;

/**
 * Shows a grid of {@link de.brilaro.cewe.applib.core.maic.service.model.MaicEvent}.
 * <p>
 * At the top a prompt for selecting the home location is shown as long as none is set.
 */

public class ViewMaicEvents2 extends LoadingFrame {


    private ViewGroup mLayout;
    private RecyclerView mRecycler;
    /**
     * Holds the thread returned by the last selectHomeLocation call; it is handed back to
     * ThreadUtils.switchThread on the next call.
     */
    private Thread mHomeLocationThread = null;
    /**
     * Multiplier of the layout's measured width, read from a resource and used in onMeasure to
     * centre the grid.
     */
    private final TypedValue mCenteredContentWidth = new TypedValue();
    /**
     * Tag of a pending map launch; null when no result is awaited, and kept in the saved instance
     * state.
     */
    private String mHomeSelectionTag;
    private final Signals mSignals = SimpleEvent.create(Signals.class);
    private ViewThreads mViewThreads;
    /**
     * Written on the main thread after loading and read by the span lookup, which widens row 0
     * only while this is true.
     */
    private boolean mShowHomePrompt;

    public ViewMaicEvents2(Context context) {
        this(context, null);
    }

    public ViewMaicEvents2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewMaicEvents2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        init();
    }


    private void init() {
        mViewThreads = new ViewThreads(this);
        // Inflated without a parent; it is attached to this frame only through switchToView once
        // loading finishes.
        mLayout = (ViewGroup) FrameLayout.inflate(getContext(), R.layout.view_choose_maic_event, null);
        mRecycler = mLayout.findViewById(R.id.maic_event_choose_autogenerator_event_list);
        mRecycler.addItemDecoration(new SpacingItemDecoration(12));

        RecyclerView.LayoutManager layoutManager = mRecycler.getLayoutManager();
        // The custom span lookup is installed only when the layout resource gives the recycler a
        // grid manager.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                final SpanSizeLookupByOrientation lookupByOrientation = new SpanSizeLookupByOrientation(mRecycler, 2, 1);

                @Override
                public int getSpanSize(int position) {
                    // While the prompt is shown, position 0 takes 2 spans. All other positions,
                    // and position 0 without a prompt, use the orientation-based lookup.
                    if (mShowHomePrompt && position == 0) {
                        return 2;
                    } else {
                        return this.lookupByOrientation.getSpanSize(position);
                    }
                }
            });
        }

        updateContentWidth();
        showEvents();
    }

    /**
     * Shows the loading view at once and does the service reads off the main thread. The flag and
     * the adapter are then applied together in one main-thread step, so the span lookup never sees
     * a flag that does not match the adapter.
     */
    private synchronized void showEvents() {
        switchToLoadingView();
        mViewThreads.switchThreadIgnoreInterrupt(() -> {
            MaicService maicService = MaicService.getInstance(getContext());

            Coordinate homeLocation = maicService.getHomeLocation();
            // A missing home location is the only condition for showing the prompt.
            boolean showHomePrompt = homeLocation == null;

            MaicEvent[] events = maicService.getEvents();

            boolean showTopEventsOnly = MaicService.getInstance(getContext()).showTopEventsOnly();
            mViewThreads.main(() -> {
                // Set before the adapter is replaced so the next layout pass uses the matching
                // span for row 0.
                mShowHomePrompt = showHomePrompt;
                setupAdapter(events, showTopEventsOnly);
                switchToView(mLayout, null);
            });
        });
    }

    private void setupAdapter(MaicEvent[] events, boolean showTopEventsOnly) {
        mRecycler.setAdapter(
                new MaicEventAdapter(events, showTopEventsOnly, getContext())
                        .setEventSelectionListener(event -> {
                            mSignals.open(DataSourceMaicEvents.createEventId(event));
                        })
                        .setHomePromptClickListener(
                                view -> selectHomeLocation(view.getContext())
                        ));
    }

    /**
     * Resolves references in the resource; it is rerun on configuration change because the value
     * can differ per configuration.
     */
    private void updateContentWidth() {
        getContext().getResources().getValue(
                R.integer.centered_content_width_large, mCenteredContentWidth, true);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateContentWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For example, a value of 0.8 and a measured width of 1000 px give 800 px of content and
        // 100 px of padding on each side. Until mLayout has been measured its width is 0, so the
        // padding is 0.
        float contentwidth = mCenteredContentWidth.getFloat() * mLayout.getMeasuredWidth();
        float inset = (mLayout.getMeasuredWidth() - contentwidth) / 2f;
        mRecycler.setPadding((int) inset, 0, (int) inset, 0);
    }


    /**
     * Reads the current home location off the main thread, then on the main thread builds a
     * MapActivity intent preset with the stored name and position. The position is null when no
     * home is set. The launch tag is kept so the result can be routed to onHomeLocationSelected.
     */
    private synchronized void selectHomeLocation(Context context) {
        mHomeLocationThread = ThreadUtils.switchThread(mHomeLocationThread, () -> {
            MaicService maicService = MaicService.getInstance(getContext());
            Coordinate homeLocationCoordinates = maicService.getHomeLocation();
            LatLng latLng = null;
            if (homeLocationCoordinates != null)
                latLng = new LatLng(homeLocationCoordinates.getLat(), homeLocationCoordinates.getLon());
            final LatLng finalLatLng = latLng;

            main.runNow(() -> {
                Intent mapIntent = MapActivity.createIntent(context, maicService.getHomeLocationName(), finalLatLng);

                try {
                    mHomeSelectionTag = ActivityLauncherFragment.launchIntent(UtilsAndroid.contextToActivity(context), mapIntent, (resultCode, data) -> {
                        onHomeLocationSelected(resultCode, data);
                        return null;
                    });
                } catch (InterruptedException e) {
                    // On interruption this only logs, and mHomeSelectionTag keeps its previous
                    // value.
                    Log.i(ViewMaicEvents2.class.getName(), "Homeselection failed", e);
                }
            });
        });
    }

    /**
     * The tag is cleared first because the launch is no longer pending, whatever the outcome. Any
     * result other than RESULT_OK returns before anything is stored.
     */
    protected void onHomeLocationSelected(Integer resultCode, Intent data) {
        mHomeSelectionTag = null;
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        String locationName = MapActivity.getLocationName(data.getExtras());
        LatLng latLng = MapActivity.getLocation(data.getExtras());
        switchToLoadingView();
        Forked.forkRun(() -> {
            MaicService.getInstance(getContext()).setHomeLocation(locationName, latLng);
            // Reloading after the store reads the new home location, so the prompt is hidden in
            // the rebuilt grid.
            showEvents();
        });
    }


    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps the superclass state with the recycler state and the pending tag;
        // onRestoreInstanceState reads back exactly these keys.
        Bundle ret = new Bundle();
        ret.putParcelable("superstate", super.onSaveInstanceState());
        ret.putBundle("mRecycler", ViewState.save(mRecycler));
        ret.putString("mHomeSelectionTag", mHomeSelectionTag);
        return ret;
    }

    @Override
    public void onRestoreInstanceState(Parcelable savedstate) {
        // The cast relies on the state having been produced by onSaveInstanceState above.
        Bundle b = (Bundle) savedstate;
        super.onRestoreInstanceState(b.getParcelable("superstate"));
        ViewState.restore(mRecycler, b.getBundle("mRecycler"));
        //after rotate, we need to apply the callback again
        String homeSelectionTag = b.getString("mHomeSelectionTag");
        // Only a launch that was still pending at save time is reattached, and the saved tag is
        // what locates it.
        if (homeSelectionTag != null) {
            mHomeSelectionTag = homeSelectionTag;
            ActivityLauncherFragment.setListenerOf(UtilsAndroid.contextToActivity(getContext()),
                    homeSelectionTag, (resultCode, data) -> {
                        onHomeLocationSelected(resultCode, data);
                        return null;
                    });
        }


    }

    /**
     * Callbacks for the host; open receives the data-source id of the event the user picked.
     */
    public interface Signals {
        void open(Id id);
    }


    /**
     * Returns the single Signals instance created with this view, the same object on every call.
     */
    public Signals getSignals() {
        return mSignals;
    }
}
