/*
 * Builds a store-picker screen: a search bar with place autocomplete above a list of stores
 * supplied by AdapterLocationSearch, plus a dimmed wait overlay and an optional bottom sheet. A
 * caller starts a lookup with search(LocationQuery), and that query is kept so that later
 * autocomplete picks and typed text can run follow-up searches; both do nothing until a query
 * exists. Every adapter notification clears the selection, hides the overlay, reveals the search
 * bar and may show a no-stores dialog. Tapping a row records the chosen StoreLocation for
 * getSelectedStore and, when a bottom sheet is present, opens the sheet for that store.
 */
package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.locfinder.autocomplete.DelayAutoCompleteTextView;
import de.brilaro.cewe.applib.core.ui.task.locfinder.autocomplete.PlaceAutocompleteAdapter;
import de.brilaro.cewe.applib.core.ui.task.locfinder.autocomplete.ViewIconBox;
import de.brilaro.cewe.applib.core.utils.UtilOrientation;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.model.StoreLocation;

import java.util.Locale;

import std.Optional;
import std.Procedure;
import std.concurrent.Exec;

public class ViewLocationFinderSimpleList extends CoordinatorLayout {
    private static final int DIP_SIZE_UNSPECIFIED = 200;

    private final AdapterLocationSearch mAdapter;
    private final ViewIconBox<DelayAutoCompleteTextView> mSearchBar;
    protected View mWaitFadeLayer;
    protected ViewPleaseWait mViewPleaseWait;
    private final ListView mListView;
    /**
     * Created from the view's context during field initialization, before the constructor body
     * runs; the same client is given to the autocomplete adapter and to place-ID searches.
     */
    private final PlacesClient mGoogleApiClient = Places.createClient(getContext());
    /**
     * Null until search(LocationQuery) is called; both search-bar handlers check it and ignore
     * input while it is null.
     */
    private LocationQuery mQuery;
    /**
     * The last tapped store; datasetInvalidated resets it to null on every adapter notification,
     * so a selection never outlives the result set it came from.
     */
    private StoreLocation mSelectedMarkerLocation;
    /**
     * Set only when restrictToPartnerCountry is true; its country code limits autocomplete
     * suggestions, and null means no country filter.
     */
    private Locale mFilterLocale;
    private AbsExtraBottomView mExtraBottomView;
    /**
     * Run after the user closes the no-stores dialog; may be null, in which case closing just
     * dismisses.
     */
    private Runnable mOnNoStoresFoundCallback;

    public ViewLocationFinderSimpleList(Context context,
                                        Locale locale,
                                        Procedure<Optional<StoreLocation>> storeChosenCallback,
                                        int textResForSelection,
                                        AbsExtraBottomView extraBottomView,
                                        Runnable onNoStoresFoundCallback,
                                        boolean restrictToPartnerCountry) {
        super(context);

        mOnNoStoresFoundCallback = onNoStoresFoundCallback;
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        mExtraBottomView = extraBottomView;

        // The locale is read from the XTCI module's client data through the application object, so
        // the application context must be an AbsApplicationCewe or the cast fails.
        if (restrictToPartnerCountry) {
            mFilterLocale = ((AbsApplicationCewe) getContext().getApplicationContext()).getCEWEModuleManager().getModule(CWMXTCIService.class).getConfigurationAbstraction().getXTCIClientData().getLocale();
        }

        mAdapter = new AdapterLocationSearch(context, locale);
        // Change and invalidation both go to one handler, so any result update ends the wait state
        // that the constructor starts.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                onAdapterRefresh();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                onAdapterRefresh();
            }

            private void onAdapterRefresh() {
                datasetInvalidated();
                hideWait();
                // The bar is created INVISIBLE and first appears on the first adapter
                // notification.
                mSearchBar.setVisibility(VISIBLE);


            }
        });

        // Passes the filter locale's country code, or null, so suggestions are restricted to one
        // country only when restriction was requested.
        PlaceAutocompleteAdapter autocompleteAdapter = new PlaceAutocompleteAdapter(getContext(), mGoogleApiClient, null, mFilterLocale != null ? mFilterLocale.getCountry() : null);

        // search bar
        mSearchBar = new ViewIconBox<>(getContext(), new DelayAutoCompleteTextView(getContext()));
        mSearchBar.getChild().setAdapter(autocompleteAdapter);
        mSearchBar.setBackgroundResource(R.drawable.bg_autocomplete);
        mSearchBar.getChild().setSingleLine(true);
        mSearchBar.getChild().setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        mSearchBar.getChild().setHint(R.string.locfinder_search);
        mSearchBar.getChild().setHintTextColor(Color.parseColor("#D1D1D1"));
        // Choosing a suggestion searches by its place ID and reuses the autocomplete adapter's
        // session token, tying the lookup to the same autocomplete session.
        mSearchBar.getChild().setOnItemClickListener((parent, view, position, id) -> {
            if (mQuery != null) {
                AutocompletePrediction value = autocompleteAdapter.getItem(position);
                mAdapter.search(mGoogleApiClient, mQuery, value.getPlaceId(), autocompleteAdapter.getSessionToken());
                closeKeyboard(mSearchBar.getChild());
            }
        });

        mSearchBar.getChild().setOnEditorActionListener((v, actionId, event) -> {
            // The Enter key or the Done/Next IME action runs a free-text search on the current
            // text; event may be null for IME actions, hence the null check before reading its key
            // code.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)) {
                if (mQuery != null) {
                    mAdapter.search(mQuery, mSearchBar.getChild().getText().toString());
                    closeKeyboard(mSearchBar.getChild());
                }
            }


            // Returning false lets the system still apply its default handling for the action.
            return false;
        });

        mSearchBar.setVisibility(INVISIBLE);
        mainLayout.addView(mSearchBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mListView = new ListView(getContext());
        mListView.setBackgroundColor(Color.WHITE);
        mListView.setAdapter(mAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The tapped row's StoreLocation becomes the selection that getSelectedStore returns.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            StoreLocation item = mAdapter.getItem(position).getStoreLocation();
            selectLocation(mSelectedMarkerLocation, item);
            if (mExtraBottomView != null) {
                configureExtraBottomView(item);
            }
        });

        // Weight 1 makes the list take the height left below the search bar.
        mainLayout.addView(mListView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

        setBackgroundColor(Color.WHITE);

        mWaitFadeLayer = new View(getContext());
        // The touch listener returns true, so touches on the dim layer are consumed rather than
        // passed on.
        mWaitFadeLayer.setOnTouchListener((v, event) -> true);
        mWaitFadeLayer.setOnClickListener(v -> {

        });
        // Alpha 0x66 over black is 102 of 255, about 40% opacity, giving a translucent dark layer.
        mWaitFadeLayer.setBackgroundColor(0x66000000);
        mainLayout.addView(mWaitFadeLayer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mViewPleaseWait = new ViewPleaseWait(getContext());
        mViewPleaseWait.setText(getContext().getResources().getString(R.string.locfinder_retrieving_location));
        mViewPleaseWait.setTextColor(Color.WHITE);
        mViewPleaseWait.setOnTouchListener((v, event) -> true);
        mViewPleaseWait.setOnClickListener(v -> {

        });
        mainLayout.addView(mViewPleaseWait);

        addView(mainLayout);

        // The sheet is added to the CoordinatorLayout itself, not the inner LinearLayout, with a
        // BottomSheetBehavior in its layout params; the behavior must be set there before
        // BottomSheetBehavior.from can find it.
        if (mExtraBottomView != null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setBehavior(new BottomSheetBehavior());
            addView(mExtraBottomView, layoutParams);
            mExtraBottomView.setParentBottomSheetBehavior(BottomSheetBehavior.from(mExtraBottomView));
        }

        // The overlay stays visible from construction until the adapter's first notification.
        showWait();
    }

    /**
     * Runs on each row tap, so the listeners and sheet callback are replaced every time and close
     * over the newly tapped store and the orientation read at that moment; a sheet that is neither
     * collapsed nor expanded, for example while settling or dragging, is left as it is.
     */
    private void configureExtraBottomView(StoreLocation item) {
        final BottomSheetBehavior<?> parentBottomSheetBehavior = mExtraBottomView.getParentBottomSheetBehavior();
        final boolean deviceInLandscapeMode = UtilOrientation.isDeviceInLandscapeMode(UIController.getInstance(getContext()));

        mExtraBottomView.setOnCloseListener(() -> {
            if (deviceInLandscapeMode) {
                mListView.setVisibility(VISIBLE);
            }
        });

        // In landscape the list is hidden while the sheet is open and shown again on close; the
        // store reaches the sheet only when it opens.
        mExtraBottomView.setOnOpenListener(() -> {
            if (deviceInLandscapeMode) {
                mListView.setVisibility(GONE);
            }
            mExtraBottomView.onStoreSelected(item);
        });

        mExtraBottomView.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                requestLayout();
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Fades the search bar as the sheet slides: offset 0 gives alpha 1, offset 0.5
                // gives 0.5, and a fully expanded sheet at offset 1 gives alpha 0.
                mSearchBar.animate().alpha(1 - slideOffset);
            }
        });

        // open the sheet; if it is already open, close it and open it again
        if (parentBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            mExtraBottomView.openView();
        } else if (parentBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mExtraBottomView.closeView();
            // delay a bit so the user sees the opening animation
            postDelayed(() -> mExtraBottomView.openView(), 100);
        }

    }

    protected void showWait() {
        // In the vertical LinearLayout, bringToFront moves a view to the last child position, so
        // the dim layer and then the message are laid out after the list.
        mWaitFadeLayer.bringToFront();
        mWaitFadeLayer.setVisibility(View.VISIBLE);
        mViewPleaseWait.bringToFront();
        mViewPleaseWait.setVisibility(View.VISIBLE);
    }

    protected void hideWait() {
        // GONE rather than INVISIBLE, so the hidden overlay takes no space in the vertical layout.
        mWaitFadeLayer.setVisibility(View.GONE);
        mViewPleaseWait.setVisibility(View.GONE);
    }

    public Optional<StoreLocation> getSelectedStore() {
        // The selection is written by UI callbacks, so reads are restricted to the main thread.
        Exec.assertMainThread();
        if (mSelectedMarkerLocation != null) {
            return Optional.some(mSelectedMarkerLocation);
        }

        return Optional.none();
    }

    public void search(LocationQuery query) {
        // The query is saved before searching so later search-bar actions can build on it.
        mQuery = query;
        mAdapter.search(getContext(), query);
    }

    /**
     * For example, an AT_MOST spec of 800px becomes EXACTLY 800px so the content fills the height;
     * EXACTLY and UNSPECIFIED specs pass through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // use the full available height if only an upper bound is given
        super.onMeasure(widthMeasureSpec, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ?
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY) : heightMeasureSpec);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void selectLocation(StoreLocation oldMarkerLocation, StoreLocation newMarkerLocation) {
        // Only the new location is kept as the current selection.
        mSelectedMarkerLocation = newMarkerLocation;
    }

    /**
     * Returns what closeView reports, or false when no bottom sheet was given.
     */
    public boolean closeExtraView() {
        if (mExtraBottomView != null) {
            return mExtraBottomView.closeView();
        }
        return false;
    }

    private void datasetInvalidated() {
        // Clearing the list's checked item and the stored selection keeps them from pointing at
        // rows of the previous data.
        mListView.setSelection(-1);
        mListView.clearChoices();
        mSelectedMarkerLocation = null;

        // Only a finished, valid search that produced no results shows the dialog; other refreshes
        // only reset the selection.
        if (mAdapter != null && mAdapter.hasFinishedValidSearchWithoutResult()) {
            // "New search" just dismisses and leaves the user on this screen; Close dismisses and
            // then, through main.runNow, hides the keyboard and runs the no-stores callback.
            Dlg.buildMessage(getContext())
                    .setMessage(R.string.locfinder_no_stores_nearby)
                    .addButton(TextRes.from(R.string.locfinder_new_search), Dialog::dismiss)
                    .addButtonClose(dialog -> {
                        dialog.dismiss();
                        main.runNow(() -> {
                            if (mOnNoStoresFoundCallback != null) {
                                // The keyboard is closed only when a callback exists to run.
                                closeKeyboard(mSearchBar.getChild());
                                mOnNoStoresFoundCallback.run();
                            }
                        });
                    })
                    .create()
                    .show();
        }
    }

    private void closeKeyboard(View v) {
        // Hides the soft keyboard for the window that the given view belongs to.
        UtilsAndroid.closeKeyboard(getContext(), v.getWindowToken());
    }
}
