/*
 * Shows store locations as map markers next to a list, lets the user look up places through an
 * autocomplete search bar, and hands the store they pick to a callback. Search results land in
 * mAdapter, whose data-set observer posts datasetInvalidated; that rebuilds mMarkers in adapter
 * row order, so list positions and marker indexes line up. List taps, marker taps and, outside
 * picking mode, map taps all go through selectLocation, which swaps marker icons and tracks
 * mSelectedMarkerLocation. mGoogleMap stays empty until getMapAsync delivers the map, so
 * map-dependent code checks it first. onMeasure and onLayout put the list left of the map in
 * landscape and below it in portrait, with the search bar, search-again button and wait overlay on
 * top. A DelegateFragment, added to the host activity on attach, passes lifecycle events on to the
 * MapView; setCustomStoreLocations must come before setOptions, which rebuilds the whole layout.
 */
package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.geo.Locatiety;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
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
import de.brilaro.core.concurrent.PostFutureCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

import std.Optional;
import std.Panic;
import std.Procedure;
import std.concurrent.Exec;

/**
 * Extends CoordinatorLayout because the optional extra bottom view is driven by a
 * BottomSheetBehavior, which only works inside a CoordinatorLayout parent.
 */
public final class ViewLocationFinderGoogleMap extends CoordinatorLayout {


	/**
	 * Pixel padding passed to newLatLngBounds for padded fits; restoring the user's saved region
	 * passes 0 instead, so it does not zoom out further each time.
	 */
	private static final int PADDING_FOR_BOUNDS = 200;

	/**
	 * Both dip values go through UIProperties.dipToPix before use; the search bar is inset by this
	 * padding on each side, so its width loses twice the value.
	 */
	private static final int DIP_SEARCHBAR_PADDING = 6;
	/**
	 * Caps the landscape list column at min(this, half the width); if 190dp came to 380px, a
	 * 1200px view gives 380px and a 600px view gives 300px.
	 */
	private static final int DIP_LOCATIONLIST_LANDSCAPE_WIDTH_MAX = 190;
	/**
	 * Default size if no width and height is given
	 */
	private static final int DIP_SIZE_UNSPECIFIED = 200;

	/**
	 * At most one tap- or place-picked marker exists; each new pick removes the previous one
	 * before adding another.
	 */
	private Marker mByTapCreatedMarker;
	/**
	 * Last bottom-sheet slide offset, capped at 1; onMeasure multiplies the sheet height by it to
	 * shrink the map in landscape.
	 */
	private float mExtraBottomViewSlideOffset;
	private BitmapDescriptor mMarkerMyLocation;
	/**
	 * Optional; when null no bottom sheet is added and tapping a marker shows its info window
	 * instead.
	 */
	private AbsExtraBottomView mExtraBottomView;
	/**
	 * These option flags only change through setOptions, which then reruns buildLayout so they
	 * take effect.
	 */
	private boolean mShowListViewAsOverlay = false;
	private boolean mHideListView = false;
	/**
	 * True for about 100ms while an open sheet is closed and reopened for another store; onMeasure
	 * then treats the list as hidden.
	 */
	private boolean mTemporarilyHideListView = false;
	private boolean mPickingFeatureEnabled = false;
	private boolean mShowClientPosition = false;
	private int mTextResForSelection = R.string.locfinder_select_shop;
	/**
	 * Set by destroy(); posted runnables and zoom methods check it so nothing touches the map
	 * afterwards.
	 */
	private boolean mDestroyed = false;

	private MapView mMapFragment;
	protected DelegateFragment mDelegateFragment;
	private final PlacesClient mGoogleApiClient;
	/**
	 * Either null or an element of mMarkers; it is reset to null whenever the markers are rebuilt.
	 */
	private MarkerLocation mSelectedMarkerLocation;

	/**
	 * Marker icons stay null until onMapsAvailable loads them, which can be later than mGoogleMap
	 * is set.
	 */
	private BitmapDescriptor mMarker;
	private BitmapDescriptor mMarkerActive;
	/**
	 * True until the first fit to the result bounds; that first fit jumps without animation, and
	 * until then camera idle does not re-enable the search-again button.
	 */
	private boolean mFirstTimeModelIsSet;
	private Runnable mOnNoStoresFoundCallback;

	private List<StoreLocation> mCustomStoreLocations;
	protected ViewPleaseWait mViewPleaseWait;
	protected View mWaitFadeLayer;
	/**
	 * Receives the store whose marker info window was tapped.
	 */
	private Procedure<Optional<StoreLocation>> mStoreChosenCallback;

	/**
	 * Zoom levels used for camera moves: overview after a picked point, country-level, and
	 * close-up on a single store.
	 */
	private static float ZOOM_OVERVIEW = 13f;
	private static float ZOOM_COUNTRY = 5f;
	private static float ZOOM_POI = 15f;
	private AppCompatButton mSearchAgainButton;
	/**
	 * While true, camera moves do not reveal the search-again button; code that moves the camera
	 * sets it first, and camera idle clears it again.
	 */
	private boolean mDeactivateSearchButton;
	/**
	 * Visible region saved before zooming into one store; the extra view's close listener restores
	 * it unpadded, then clears it.
	 */
	private LatLngBounds mUserSetBounds;
	private final AdapterLocationSearch mAdapter;
	private final View mMapView;
	private final ViewIconBox<DelayAutoCompleteTextView> mSearchBar;
	private final ListView mListView;

	/**
	 * Null unless restrictToPartnerCountry was set; its country code restricts the autocomplete
	 * suggestions.
	 */
	private Locale mFilterLocale;
	/**
	 * Entry i belongs to adapter row i, because datasetInvalidated clears the list and refills it
	 * in row order.
	 */
	private final List<MarkerLocation> mMarkers;

	/**
	 * Empty until the async map callback fires; buildLayout resets it to empty on every call.
	 */
	private Optional<GoogleMap> mGoogleMap;
	/**
	 * Last query passed to search(); while null, autocomplete picks outside picking mode and the
	 * search-again button do nothing.
	 */
	private LocationQuery mQuery;

	public ViewLocationFinderGoogleMap(@NonNull Context context, @NonNull MapView googleMapFragment,
			@NonNull View mapView, @Nullable Locale region, @NonNull Procedure<Optional<StoreLocation>> storeChosen,
			@StringRes int selectionTextRes, @Nullable AbsExtraBottomView extraBottomView,
			boolean restrictToPartnerCountry, @NonNull Runnable onNoStoresFoundCallback) {
		super(context);
		mStoreChosenCallback = storeChosen;
		mOnNoStoresFoundCallback = onNoStoresFoundCallback;
		// Client used for place-id lookups; buildLayout creates a second client for the
		// autocomplete adapter.
		mGoogleApiClient = Places.createClient(getContext());
		mFirstTimeModelIsSet = true;
		mTextResForSelection = selectionTextRes;
		mExtraBottomView = extraBottomView;

		mAdapter = new AdapterLocationSearch(context, region);
		// Both change and invalidation lead to the same delayed rebuild in onAdapterRefresh.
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
		});

		mMapView = mapView;
		mSearchBar = new ViewIconBox<>(getContext(), new DelayAutoCompleteTextView(getContext()));
		mListView = new ListView(getContext());
		mMarkers = new ArrayList<>();
		mMapFragment = googleMapFragment;
		// The fragment holds the MapView from the start, but it only drives its lifecycle once
		// onAttachedToWindow adds it to the activity.
		mDelegateFragment = new DelegateFragment();
		mDelegateFragment.setDelegate(mMapFragment);

		// Must run before buildLayout, which reads mFilterLocale to set the autocomplete country.
		if (restrictToPartnerCountry) {
			CWMXTCIService xtciService = AbsApplicationCewe.getInstance(context).getCEWEModuleManager()
					.getModule(CWMXTCIService.class);
			mFilterLocale = xtciService.getConfigurationAbstraction().getXTCIClientData().getLocale();
		}

		buildLayout(mapView);
	}

	/**
	 * Rebuilds markers after a 100ms delay, then drops the wait overlay and shows the search bar;
	 * each refresh posts its own runnable.
	 */
	private void onAdapterRefresh() {
		postDelayed(() -> {
			datasetInvalidated();
			hideWait();
			mSearchBar.setVisibility(VISIBLE);
		}, 100);
	}


	public void destroy() {
		// Set first so runnables still pending, such as the map-height wait loop, stop before
		// touching the map.
		mDestroyed = true;
		System.gc();
		if (mGoogleMap.isPresent()) {
			mGoogleMap.get().clear();
		}
		// The MapView is destroyed only after its map has been cleared.
		if (mDelegateFragment != null) {
			mDelegateFragment.setDelegate(null);
		}
	}


	@NonNull
	private static <T> T get(Task<T> task) throws InterruptedException, ExecutionException {
		while (!task.isComplete()) {
			Thread.sleep(10);
		}
		if (!task.isSuccessful()) {
			throw new ExecutionException(task.getException());
		}

		return task.getResult();
	}

	/**
	 * Runs from the constructor and again from setOptions after removeAllViews, so every child
	 * view and listener is created anew; the addView order sets the initial stacking.
	 */
	private void buildLayout(final View mapView) {
		addView(mapView);

		// The flag only differs from its default on the second run, after setOptions.
		if (mShowListViewAsOverlay) {
			mListView.setBackgroundColor(0xaaFFFFFF);
		} else {
			mListView.setBackgroundColor(0xFFFFFFFF);
		}
		mListView.setAdapter(mAdapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// A list tap selects the matching marker, saves the current region for later restore and
		// zooms to the store; the flag set first keeps the resulting camera move from revealing
		// the search-again button.
		mListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
			mDeactivateSearchButton = true;
			StoreLocation sl = mAdapter.getItem(position).getStoreLocation();
			// getMarkerLocation matches by StoreLocation.equals; with no match the previous marker
			// is simply deselected.
			selectLocation(mSelectedMarkerLocation, getMarkerLocation(sl));
			if (mPickingFeatureEnabled) {
				mAdapter.setLatLngForCustomPickedPoint(
						new LatLng(sl.getLatitude().getValue(), sl.getLongitude().getValue()));
			}

			if (mGoogleMap.isPresent()) {
				mUserSetBounds = mGoogleMap.asNullable().getProjection().getVisibleRegion().latLngBounds;
			}

			zoomGoogleMaps(sl, ZOOM_POI, true);

			mSearchBar.clearFocus();
			if (mExtraBottomView != null) {
				configureExtraBottomView(sl);
			}
		});

		// The list is still measured and laid out by onMeasure and onLayout even when it is not
		// added here.
		if (!mHideListView) {
			addView(mListView);
		}

		mSearchBar.setAlpha(0.8f);
		mSearchBar.setBackgroundResource(R.drawable.bg_autocomplete);

		mSearchBar.getChild().setSingleLine(true);
		mSearchBar.getChild().setImeOptions(EditorInfo.IME_ACTION_DONE);
		mSearchBar.getChild().setHint(R.string.locfinder_search);
		mSearchBar.getChild().setHintTextColor(Color.parseColor("#D1D1D1"));

		PlacesClient placesClient = Places.createClient(getContext());

		// The country filter is null, meaning unrestricted, unless the view was built with
		// restrictToPartnerCountry.
		PlaceAutocompleteAdapter adapter = new PlaceAutocompleteAdapter(getContext(), placesClient, null,
				mFilterLocale == null ? null : mFilterLocale.getCountry());

		mSearchBar.getChild().setAdapter(adapter);
		// A suggestion tap resolves its place id: in picking mode to a coordinate, behind the wait
		// overlay, otherwise to a store search around that place using the last query.
		mSearchBar.getChild()
				.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
					hideSearchAgainButton();
					if (mPickingFeatureEnabled) {
						AutocompletePrediction appPredict = adapter.getItem(position);
						if (appPredict == null) {
							return;
						}
						// The overlay stays up until something hides it, such as
						// setMarkerForPlaceId or a later adapter refresh.
						showWait();
						mAdapter.getLatLngForPlaceId(mGoogleApiClient, appPredict.getPlaceId(), this,
								adapter.getSessionToken());
					} else {
						// Without a prior search() there is no query to reuse, so the pick is
						// ignored.
						if (mQuery == null) {
							return;
						}

						AutocompletePrediction appPredict = adapter.getItem(position);
						if (appPredict == null) {
							return;
						}
						mAdapter.search(mGoogleApiClient, mQuery, appPredict.getPlaceId(),
								adapter.getSessionToken());
						closeKeyboard(mSearchBar.getChild());
					}
				});

		mSearchBar.setVisibility(VISIBLE);
		addView(mSearchBar);

		mGoogleMap = Optional.none();
		Exec.assertMainThread();
		// getMapAsync must be called on the main thread, and its callback also runs there.
		mMapFragment.getMapAsync(googleMap -> {
			Exec.assertMainThread();
			mGoogleMap = Optional.some(googleMap);

			// Retries every 100ms until the map view has a height above 1, then calls
			// onMapsAvailable once; it runs immediately the first time and stops if the view is
			// destroyed.
			new Runnable() {
				@Override
				public void run() {
					if (!mDestroyed) {
						if (mapView.getHeight() > 1) {
							onMapsAvailable(googleMap);
						} else {
							LoggerFactory.getLogger(getClass())
									.warn("callback suggests wrongly that GoogleMaps is already available, waiting...");
							postDelayed(this, 100);
						}
					}
				}
			}.run();
		});

		setBackgroundColor(Color.WHITE);

		// The bottom sheet behavior is attached through the CoordinatorLayout params, which
		// BottomSheetBehavior.from reads back.
		if (mExtraBottomView != null) {
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			BottomSheetBehavior<LinearLayout> bottomSheetBehavior = new BottomSheetBehavior<>();
			params.setBehavior(bottomSheetBehavior);
			addView(mExtraBottomView, params);
			mExtraBottomView.setParentBottomSheetBehavior(BottomSheetBehavior.from(mExtraBottomView));
		}

		// Returning true from the touch listener swallows every touch, so the map and list cannot
		// be used while the overlay is visible.
		mWaitFadeLayer = new View(getContext());
		mWaitFadeLayer.setOnTouchListener((v, event) -> true);
		mWaitFadeLayer.setOnClickListener((v) -> {
		});
		mWaitFadeLayer.setBackgroundColor(0x66000000);
		addView(mWaitFadeLayer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mViewPleaseWait = new ViewPleaseWait(getContext());
		mViewPleaseWait.setText(getContext().getResources().getString(R.string.locfinder_retrieving_location));
		mViewPleaseWait.setTextColor(Color.WHITE);
		mViewPleaseWait.setOnTouchListener((v, event) -> true);
		mViewPleaseWait.setOnClickListener((v) -> {
		});

		addView(mViewPleaseWait);

		// The overlay starts visible; the first adapter refresh or setOptions hides it.
		showWait();

		// Inflated with no parent; its size and position come from onMeasure and onLayout.
		mSearchAgainButton = (AppCompatButton) LayoutInflater.from(getContext()).inflate(R.layout.raised_button, null);
		mSearchAgainButton.setText(R.string.locfinder_search_again_with_different_location);
		// Reruns the last query around the centre of the visible map region; the button hides
		// whether or not a search ran.
		mSearchAgainButton.setOnClickListener((v) -> {
			if (mQuery != null) {
				GoogleMap googleMap = mGoogleMap.asNullable();
				if (googleMap != null) {
					mAdapter.search(mQuery, googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter());
				}
			}
			hideSearchAgainButton();
		});

		addView(mSearchAgainButton);
		hideSearchAgainButton();
	}

	/**
	 * Besides hiding it, sets the suppress flag so the next camera move does not bring it straight
	 * back; camera idle clears the flag.
	 */
	private void hideSearchAgainButton() {
		mDeactivateSearchButton = true;
		mSearchAgainButton.setVisibility(INVISIBLE);
		mSearchAgainButton.setEnabled(false);
	}

	/**
	 * Rewires the bottom sheet for one store; each call replaces all three listeners, and the
	 * landscape check is captured once here for them.
	 */
	private void configureExtraBottomView(StoreLocation location) {
		closeKeyboard(mSearchBar.getChild());
		// Peek height 0 makes the collapsed sheet fully hidden.
		mExtraBottomView.getParentBottomSheetBehavior().setPeekHeight(0);
		BottomSheetBehavior bottomSheetBehavior = mExtraBottomView.getParentBottomSheetBehavior();
		boolean inLandscapeMode = UtilOrientation.isDeviceInLandscapeMode(UIController.getInstance(getContext()));
		// remember the currently visible region, restored when the extra view closes
		GoogleMap googleMap = mGoogleMap.asNullable();

		if (googleMap != null) {
			mUserSetBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
		}
		// On close the search bar and landscape list come back, and the camera returns to the
		// saved region or, if none, to the padded fit of all markers.
		mExtraBottomView.setOnCloseListener(() -> {
			// keep the search-again button hidden
			mDeactivateSearchButton = true;
			mSearchBar.getChild().setEnabled(true);
			if (inLandscapeMode) {
				mListView.setVisibility(VISIBLE);
			}

			if (mUserSetBounds == null) {
				zoomGoogleMaps(getBoundsOf(), true);
			} else {
				zoomGoogleMaps(mUserSetBounds, true, false);
				mUserSetBounds = null;
			}

		});

		// On open the search bar and landscape list are disabled or hidden, the sheet gets the
		// store and the map zooms onto it.
		mExtraBottomView.setOnOpenListener(() -> {
			hideSearchAgainButton();
			mSearchBar.getChild().setEnabled(false);
			if (inLandscapeMode) {
				mListView.setVisibility(GONE);
			}
			mExtraBottomView.onStoreSelected(location);
			zoomGoogleMaps(location, ZOOM_POI, true);
		});

		mExtraBottomView.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				// A new sheet state triggers a re-layout so onMeasure recalculates the map height
				// from the slide offset.
				requestLayout();
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {
				// Fades the search bar as the sheet opens: offset 0.25 gives alpha 0.75, and a
				// fully open sheet gives 0.
				mExtraBottomViewSlideOffset = Math.min(1f, slideOffset);
				mSearchBar.animate().alpha(1f - mExtraBottomViewSlideOffset);
			}
		});

		// After 100ms a collapsed sheet is opened; an expanded one, still showing another store,
		// is closed and reopened 100ms later with the list hidden meanwhile; other states are left
		// alone.
		postDelayed(() -> {
			if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
				mExtraBottomView.openView();
			} else {
				if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
					mExtraBottomView.closeView();
					mTemporarilyHideListView = true;
					postDelayed(() -> {
						mExtraBottomView.openView();
						mTemporarilyHideListView = false;
					}, 100);
				}
			}
		}, 100);
	}

	/**
	 * Expects the map to be present and the adapter to hold a picked point; it replaces the tap
	 * marker there, zooms to overview level and hides the wait overlay.
	 */
	public void setMarkerForPlaceId() {
		LatLng location = mAdapter.getLatLngForCustomPickedPoint();
		GoogleMap googleMap = mGoogleMap.get();
		if (mByTapCreatedMarker != null) {
			mByTapCreatedMarker.remove();
		}

		mByTapCreatedMarker = googleMap.addMarker(new MarkerOptions().position(location));
		mByTapCreatedMarker.setIcon(mMarker);

		mGoogleMap.get().animateCamera(CameraUpdateFactory.newLatLngZoom(location, ZOOM_OVERVIEW));
		closeKeyboard(mSearchBar.getChild());
		hideWait();
	}

	/**
	 * bringToFront puts both layers above views added later, such as the extra view.
	 */
	protected void showWait() {
		mWaitFadeLayer.bringToFront();
		mWaitFadeLayer.setVisibility(VISIBLE);
		mViewPleaseWait.bringToFront();
		mViewPleaseWait.setVisibility(VISIBLE);
	}

	protected void hideWait() {
		mWaitFadeLayer.setVisibility(GONE);
		mViewPleaseWait.setVisibility(GONE);
	}

	public Optional<StoreLocation> getSelectedStore() {
		// Reads selection state that is only changed on the main thread.
		Exec.assertMainThread();
		if (mSelectedMarkerLocation != null) {
			return Optional.some(mSelectedMarkerLocation.getLocation());
		}
		return Optional.none();
	}

	/**
	 * Matches a marker by exact coordinate equality; no match deselects. In picking mode the point
	 * is also recorded, and a delayed refresh is then posted.
	 */
	public void selectLocation(@Nullable LatLng location) {
		selectLocation(mSelectedMarkerLocation, getMarkerLocation(location));
		if (mPickingFeatureEnabled) {
			mAdapter.setLatLngForCustomPickedPoint(location);
		}
		onAdapterRefresh();
	}

	private void datasetInvalidated() {
		// Nothing can be drawn until the map exists; the next refresh after the map arrives draws
		// the current results.
		if (!mGoogleMap.isPresent() || mDestroyed) {
			return;
		}
		GoogleMap googleMap = mGoogleMap.get();
		if (mAdapter != null && mAdapter.hasFinishedValidSearchWithoutResult()) {
			// "New search" only dismisses; the close button also closes the keyboard and runs the
			// no-stores callback.
			Dlg.buildMessage(getContext())
					.setMessage(R.string.locfinder_no_stores_nearby)
					.addButton(TextRes.from(R.string.locfinder_new_search), Dialog::dismiss)
					.addButtonClose((dialog) -> {
						dialog.dismiss();
						main.runNow(() -> {
							if (mOnNoStoresFoundCallback != null) {
								closeKeyboard(mSearchBar.getChild());
								mOnNoStoresFoundCallback.run();
							}
						});
					})
					.create().show();
		}
		// Clearing the map removes every marker, so the old MarkerLocation entries and the
		// selection must be dropped with it.
		googleMap.clear();
		mMarkers.clear();
		mListView.setSelection(-1);
		mListView.clearChoices();
		mSelectedMarkerLocation = null;

		// The adapter's point of interest gets the my-location icon.
		if (mAdapter.getLastKnownPointOfInterest() != null) {
			Marker clientMarker = googleMap
					.addMarker(new MarkerOptions().position(mAdapter.getLastKnownPointOfInterest()));
			clientMarker.setIcon(mMarkerMyLocation);
		}

		if (mShowClientPosition) {
			// Fetched again on every rebuild; on success it adds a marker, records the position as
			// the picked point and zooms the map there, while a failure is only logged.
			Locatiety.getLocation(getContext(), 1000L * 60 * 5, 1000L * 60 * 5 / 2).addCallback(
					new PostFutureCallback<Location>() {
						@Override
						protected void onCompleted(Location result) {
							LatLng latLng = new LatLng(result.getLatitude(), result.getLongitude());
							Marker clientMarker = mGoogleMap.get().addMarker(new MarkerOptions().position(latLng));
							clientMarker.setIcon(mMarkerMyLocation);
							mAdapter.setLatLngForCustomPickedPoint(latLng);
							mGoogleMap.get().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_OVERVIEW));
						}

						@Override
						protected void onFailed(Throwable e) {
							LoggerFactory.getLogger(getClass()).warn("failed to determine location ", e);
						}
					});
		}

		// Every store marker shares this title, shown in its info window, which the user taps to
		// choose that store.
		String selectionText = getResources().getString(mTextResForSelection);

		for (int i = 0; i < mAdapter.getCount(); i++) {
			StoreLocation sl = mAdapter.getItem(i).getStoreLocation();

			LatLng latLng = new LatLng(sl.getLatitude().getValue(), sl.getLongitude().getValue());
			Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng).title(selectionText));
			// The null check covers rebuilds that run after the map arrived but before
			// onMapsAvailable has loaded the icons.
			if (mMarker != null) {
				marker.setIcon(mMarker);
			}
			mMarkers.add(new MarkerLocation(marker, sl));
		}

		// Fits the camera only when there is a point of interest and at least one store
		// coordinate; the first fit jumps, later fits animate.
		if (getBoundsOf() != null && mAdapter.getLastKnownPointOfInterest() != null) {
			zoomGoogleMaps(getBoundsOf(), !mFirstTimeModelIsSet);
			mFirstTimeModelIsSet = false;
		}
		// With no stores the map falls back to showEurope and the list is hidden; once the first
		// request has finished, focus and keyboard also move to the search bar for a new search.
		if (mAdapter.getCount() == 0 && mAdapter.hasFirstRequestFinished()) {
			showEurope();
			mListView.setVisibility(GONE);
			mSearchBar.getChild().requestFocus();
			openKeyboard(mSearchBar.getChild());
		} else {
			if (mAdapter.getCount() == 0) {
				showEurope();
				mListView.setVisibility(GONE);
			} else {
				mListView.setVisibility(VISIBLE);
				closeKeyboard(mSearchBar.getChild());
				setFocusableInTouchMode(true);
				mSearchBar.clearFocus();
			}
		}
	}

	private void showEurope() {
		// The fixed bounds come from two corner points and are applied without animation but with
		// the usual padding.
		LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
		boundsBuilder.include(new LatLng(55.010284, -7.772065));
		boundsBuilder.include(new LatLng(41.012490, 28.946256));
		zoomGoogleMaps(boundsBuilder.build(), false);
	}

	@Nullable
	private LatLngBounds getBoundsOf() {
		Exec.assertMainThread();
		LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();

		if (mAdapter.getLastKnownPointOfInterest() != null) {
			boundsBuilder.include(mAdapter.getLastKnownPointOfInterest());
		}
		boolean once = false;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			StoreLocation location = mAdapter.getItem(i).getStoreLocation();
			if (location.getLatitude() != null && location.getLongitude() != null) {
				LatLng latLng = new LatLng(location.getLatitude().getValue(), location.getLongitude().getValue());
				boundsBuilder.include(latLng);
				once = true;
			}
		}

		if (!once) {
			return null;
		}

		return boundsBuilder.build();
	}

	private void zoomGoogleMaps(LatLngBounds bounds, boolean animate) {
		// Padded by default; only the restore of saved user bounds asks for no padding.
		zoomGoogleMaps(bounds, animate, true);
	}

	private void zoomGoogleMaps(LatLngBounds bounds, boolean animate, boolean padded) {
		// Any exception from building or applying the camera update, such as the map having no
		// size yet, is logged rather than thrown.
		try {
			if (mGoogleMap.isPresent() && !mDestroyed) {
				System.gc();
				if (animate) {
					mGoogleMap.get().animateCamera(
							CameraUpdateFactory.newLatLngBounds(bounds, padded ? PADDING_FOR_BOUNDS : 0));
				} else {
					mGoogleMap.get().moveCamera(
							CameraUpdateFactory.newLatLngBounds(bounds, padded ? PADDING_FOR_BOUNDS : 0));
				}
				System.gc();
			}
		} catch (Exception e) {
			LoggerFactory.getLogger(ViewLocationFinderGoogleMap.class).error("Could not move camera!", e);
		}
	}

	private void zoomGoogleMaps(LatLng location, float zoomFactor, boolean animate) {
		if (mGoogleMap.isPresent() && !mDestroyed) {
			// Overlay mode always animates through zoomToOffsetCenter and ignores the animate
			// flag.
			if (mShowListViewAsOverlay) {
				zoomToOffsetCenter(location, zoomFactor);
			} else {
				if (animate) {
					mGoogleMap.get().animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoomFactor));
				} else {
					mGoogleMap.get().moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoomFactor));
				}
			}
		}
	}

	private void zoomGoogleMaps(StoreLocation location, float zoomFactor, boolean animate) {
		// Expects both coordinates to be present on the store.
		zoomGoogleMaps(new LatLng(location.getLatitude().getValue(), location.getLongitude().getValue()), zoomFactor,
				animate);
	}

	/**
	 * After the zoom finishes in portrait, nudges the camera so the store sits above centre
	 * instead of under the bottom list.
	 */
	private void zoomToOffsetCenter(@NonNull LatLng location, float zoomLevel) {
		if (mDestroyed) {
			return;
		}
		// Landscape here comes from this view's measured size, not from the device orientation
		// check used elsewhere.
		boolean inLandscapeMode = getMeasuredWidth() > getMeasuredHeight();

		mGoogleMap.get()
				.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoomLevel),
						new GoogleMap.CancelableCallback() {
							@Override
							public void onFinish() {
								if (!inLandscapeMode) {
									Point point = mGoogleMap.get().getProjection().toScreenLocation(location);
									// With a map height of 800px the offset is 200px: a store
									// drawn at y=400 moves the centre to y=600, so the store ends
									// up 200px above centre.
									int offSet = (mMapView.getMeasuredHeight() / 4);
									point.set(point.x, point.y + offSet);

									mGoogleMap.get()
											.animateCamera(CameraUpdateFactory
													.newLatLng(mGoogleMap.get().getProjection()
															.fromScreenLocation(point)));
								}
							}

							@Override
							public void onCancel() {
							}
						});
	}

	public void search(@NonNull LocationQuery query) {
		// The query is kept so autocomplete picks and the search-again button can rerun it
		// elsewhere.
		mQuery = query;
		mAdapter.search(getContext(), query);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// attach the delegate fragment to the hosting activity
		AppCompatActivity activity = (AppCompatActivity) UtilsAndroid.contextToActivity(getContext());
		// A fragment detached earlier is reattached; otherwise it is added under a random tag so
		// several finder views never collide, and commitNow starts forwarding at once.
		if (mDelegateFragment.isDetached()) {
			activity.getSupportFragmentManager()
					.beginTransaction()
					.attach(mDelegateFragment)
					.commitNowAllowingStateLoss();
		} else {
			activity.getSupportFragmentManager()
					.beginTransaction()
					.add(mDelegateFragment, UUID.randomUUID().toString())
					.commitNowAllowingStateLoss();
		}

	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Runs only if the fragment is still hosted. Detaching pauses and stops the MapView; it
		// is destroyed in destroy() or when the hosting activity is destroyed.
		if (mDelegateFragment != null && mDelegateFragment.getHost() != null) {
			((AppCompatActivity) UtilsAndroid.contextToActivity(getContext())).getSupportFragmentManager()
					.beginTransaction()
					.detach(mDelegateFragment)
					.commitNowAllowingStateLoss();
		}
	}

	protected void setOptions(@Nullable LocationFinderFactory.FinderOptions... options) {
		// A null array leaves the layout untouched; options can only switch features on, never
		// off.
		if (options == null) {
			return;
		}

		for (LocationFinderFactory.FinderOptions option : options) {
			// Option values not listed here pass through the switch without effect.
			switch (option) {
			case CUSTOM_PICKER:
				mPickingFeatureEnabled = true;
				break;
			case SHOW_LISTVIEW_AS_OVERLAY:
				mShowListViewAsOverlay = true;
				break;
			case HIDE_LISTVIEW:
				mHideListView = true;
				break;
			case SHOW_CLIENT_POSITION:
				mShowClientPosition = true;
				break;
			}
		}
		// All children are removed and recreated so the new flags apply; buildLayout shows the
		// wait overlay, which is then hidden again.
		removeAllViews();
		if (mCustomStoreLocations != null) {
			mAdapter.setJPEGMetaLocations(mCustomStoreLocations);
		} else {
			LoggerFactory.getLogger(ViewLocationFinderGoogleMap.class)
					.warn("You must call setCustomStoreLocations before setOptions");
		}
		buildLayout(mMapView);
		hideWait();
	}

	public void setCustomStoreLocations(@Nullable List<StoreLocation> customStoreLocations) {
		// Only stored; it reaches the adapter at the next setOptions call.
		mCustomStoreLocations = customStoreLocations;
	}

	public LatLng getCustomPickedCoordinates() {
		// The adapter's picked point, set by a map tap, list tap, place lookup or client position.
		return mAdapter.getLatLngForCustomPickedPoint();
	}

	/**
	 * Called when the map is ready to be used
	 *
	 * @param googleMap The map
	 */

	private void onMapsAvailable(GoogleMap googleMap) {


			// Runs once the map view has height; icons loaded here are needed by all later marker
			// drawing.
			mMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker);
			mMarkerActive = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_active);
			mMarkerMyLocation = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mylocation);
			// Zooms to the overview level but leaves the current camera target unchanged.
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(ZOOM_OVERVIEW));
			// Only store markers that differ from the current selection change it; the list is
			// then checked and scrolled to the same index, and returning true stops the map's
			// default marker-click behaviour.
			googleMap.setOnMarkerClickListener((marker) -> {
				Exec.assertMainThread();
				if (marker != null && mExtraBottomView == null) {
					marker.showInfoWindow();
				}
				MarkerLocation markerLocation = getMarkerLocation(marker);
				if (markerLocation != null && markerLocation != mSelectedMarkerLocation) {
					selectLocation(mSelectedMarkerLocation, markerLocation);
					int index = markerIndexOf(markerLocation);
					mListView.setItemChecked(index, true);
					mListView.smoothScrollToPosition(index);

					if (mExtraBottomView != null) {
						configureExtraBottomView(markerLocation.getLocation());
					}

				}
				return true;
			});

			// Tapping an info window reports its store; the point-of-interest and client markers
			// have no entry in mMarkers and are ignored.
			googleMap.setOnInfoWindowClickListener((marker) -> {
				Exec.assertMainThread();
				MarkerLocation markerLocation = getMarkerLocation(marker);
				if (markerLocation != null && mStoreChosenCallback != null) {
					mStoreChosenCallback.apply(Optional.some(markerLocation.getLocation()));
				}
			});

			if (mPickingFeatureEnabled) {
				// In picking mode a map tap moves the single tap marker and records the point,
				// leaving the store selection unchanged.
				googleMap.setOnMapClickListener((location) -> {
					if (mByTapCreatedMarker != null) {
						mByTapCreatedMarker.remove();
					}
					LatLng latLng = new LatLng(location.latitude, location.longitude);
					mByTapCreatedMarker = googleMap.addMarker(new MarkerOptions().position(latLng));
					mByTapCreatedMarker.setIcon(mMarker);
					mAdapter.setLatLngForCustomPickedPoint(latLng);
				});
			} else {
				// Otherwise a map tap clears the marker selection and the list check.
				googleMap.setOnMapClickListener((location) -> {
					selectLocation(mSelectedMarkerLocation, null);
					mListView.setItemChecked(-1, true);
					mListView.smoothScrollToPosition(-1);
					mSearchBar.clearFocus();
				});
			}

			// Every camera move tries to reveal the button; idle re-enables it only after the
			// first fit.
			googleMap.setOnCameraMoveListener(this::showSearchAgainButton);
			googleMap.setOnCameraIdleListener(() -> {
				if (!mFirstTimeModelIsSet) {
					mDeactivateSearchButton = false;
				}
			});
	}

	private void showSearchAgainButton() {
		// The button appears only when not suppressed and no bottom sheet is open.
		boolean isExtraViewOpen = mExtraBottomView != null && mExtraBottomView.isOpen();
		if (!mDeactivateSearchButton && !isExtraViewOpen) {
			mSearchAgainButton.setEnabled(true);
			mSearchAgainButton.setVisibility(VISIBLE);
		}
	}

	private int markerIndexOf(MarkerLocation markerLocation) {
		// Identity search, so it returns the list index only for the same MarkerLocation object,
		// and -1 otherwise.
		for (int i = 0; i < mMarkers.size(); i++) {
			if (mMarkers.get(i) == markerLocation) {
				return i;
			}
		}

		return -1;
	}

	private void selectLocation(@Nullable MarkerLocation oldLocation, @Nullable MarkerLocation newLocation) {
		// Either side may be null: null old means nothing to reset, null new clears the selection.
		if (oldLocation != null) {
			oldLocation.getMarker().setIcon(mMarker);
		}

		if (newLocation != null) {
			newLocation.getMarker().setIcon(mMarkerActive);
		}

		mSelectedMarkerLocation = newLocation;
	}

	/**
	 * Returns the MarkerLocation which belongs to
	 * the passed marker, if any.
	 *
	 * @param marker The marker
	 * @return The matching marker location or null
	 */
	@Nullable
	private MarkerLocation getMarkerLocation(@Nullable Marker marker) {
		for (MarkerLocation markerLocation : mMarkers) {
			// A null marker matches nothing, because equals(null) is false.
			if (markerLocation.getMarker().equals(marker)) {
				return markerLocation;
			}
		}

		return null;
	}

	@Nullable
	private MarkerLocation getMarkerLocation(@Nullable LatLng latLng) {
		for (MarkerLocation m : mMarkers) {
			// Exact double comparison, so coordinates must match the store's exactly.
			LatLng location = new LatLng(m.getLocation().getLatitude().getValue(),
					m.getLocation().getLongitude().getValue());
			if (location.equals(latLng)) {
				return m;
			}
		}

		return null;
	}

	@Nullable
	private MarkerLocation getMarkerLocation(@Nullable StoreLocation store) {
		for (MarkerLocation m : mMarkers) {
			// Relies on StoreLocation.equals to match the adapter's store with a marker's store.
			if (m.getLocation().equals(store)) {
				return m;
			}
		}

		return null;
	}


	protected Optional<GoogleMap> getGoogleMap() {
		// The map is available only once it is present; callers must check before use.
		return mGoogleMap;
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The super call measures every child, including the bottom sheet; the measurements below
		// then overwrite those of the map, list, search bar and overlays.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = 0;
		int height = 0;
		int listViewWidth = 0;
		int listViewHeight = 0;
		int mapWidth = 0;
		int mapHeight = 0;

		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		switch (wMode) {

		case MeasureSpec.UNSPECIFIED:
			// Without a size constraint the view falls back to the default size; otherwise it
			// takes the spec size.
			width = UIProperties.dipToPix(DIP_SIZE_UNSPECIFIED);
			break;
		case MeasureSpec.EXACTLY:
			width = MeasureSpec.getSize(widthMeasureSpec);
			break;
		case MeasureSpec.AT_MOST:
			width = MeasureSpec.getSize(widthMeasureSpec);
			break;
		default:
			// Only the three known measure modes are accepted.
			throw new Panic();
		}

		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		switch (hMode) {

		case MeasureSpec.UNSPECIFIED:
			height = UIProperties.dipToPix(DIP_SIZE_UNSPECIFIED);
			break;
		case MeasureSpec.EXACTLY:
			height = MeasureSpec.getSize(heightMeasureSpec);
			break;
		case MeasureSpec.AT_MOST:
			height = MeasureSpec.getSize(heightMeasureSpec);
			break;
		default:
			throw new Panic();
		}

		boolean landscape = UtilOrientation.isDeviceInLandscapeMode(UIController.getInstance(getContext()));
		int viewHeight = 0;
		// Only in landscape does the open sheet take height from the map: a 400px sheet at offset
		// 0.5 takes 200px.
		if (mExtraBottomView != null && landscape) {
			viewHeight = (int) (mExtraBottomView.getHeight() * mExtraBottomViewSlideOffset);
		}

		if (landscape) {
			if (mHideListView || mTemporarilyHideListView || mListView.getVisibility() != VISIBLE) {
				listViewWidth = 0;
			} else {
				// A 1200px-wide view with a 380px cap gives the list 380px and the map 820px.
				listViewWidth = Math.min(UIProperties.dipToPix(DIP_LOCATIONLIST_LANDSCAPE_WIDTH_MAX), width / 2);
			}
			listViewHeight = height;
			mapWidth = width - listViewWidth;
			mapHeight = height - viewHeight;

			final int dialogWidth;
			// The search bar spans the full width when the list is hidden, otherwise half: width
			// 1200 with 12px padding gives 576px.
			if (mHideListView || mTemporarilyHideListView) {
				dialogWidth = width - 2 * UIProperties.dipToPix(DIP_SEARCHBAR_PADDING);
			} else {
				dialogWidth = width / 2 - 2 * UIProperties.dipToPix(DIP_SEARCHBAR_PADDING);
			}


			mListView.measure(MeasureSpec.makeMeasureSpec(listViewWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.EXACTLY));
			mMapView.measure(MeasureSpec.makeMeasureSpec(mapWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mapHeight, MeasureSpec.EXACTLY));
			mSearchBar.measure(MeasureSpec.makeMeasureSpec(dialogWidth, MeasureSpec.EXACTLY),
					LayoutParams.WRAP_CONTENT);
			mWaitFadeLayer.measure(widthMeasureSpec, heightMeasureSpec);
			mViewPleaseWait.measure(widthMeasureSpec, heightMeasureSpec);
			mSearchAgainButton.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);


		} else {
			mapWidth = width;
			// In portrait a visible list takes the bottom half, so a 1600px view gives list and
			// map 800px each.
			boolean showListView = !mHideListView && !mTemporarilyHideListView && mListView.getVisibility() == VISIBLE;
			if (showListView) {
				listViewWidth = width;
				listViewHeight = height / 2;
			} else {
				listViewWidth = 0;
				listViewHeight = 0;
			}

			// In portrait the sheet offset is not counted, so only the list height is taken from
			// the map.
			mapHeight = height - Math.max(0, Math.max(listViewHeight, viewHeight));


			final int dialogWidth = width - 2 * UIProperties.dipToPix(DIP_SEARCHBAR_PADDING);

			mListView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.EXACTLY));
			mMapView.measure(MeasureSpec.makeMeasureSpec(mapWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mapHeight, MeasureSpec.EXACTLY));

			mSearchBar.measure(MeasureSpec.makeMeasureSpec(dialogWidth, MeasureSpec.EXACTLY),
					LayoutParams.WRAP_CONTENT);
			mWaitFadeLayer.measure(widthMeasureSpec, heightMeasureSpec);
			mViewPleaseWait.measure(widthMeasureSpec, heightMeasureSpec);
			mSearchAgainButton.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}

		// Reports the size chosen from the measure specs, not one derived from the children.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The super call positions the bottom sheet; the manual layout below then places the other
		// children.
		super.onLayout(changed, l, t, r, b);
		final boolean inLandScapeMode = UtilOrientation
				.isDeviceInLandscapeMode(UIController.getInstance(getContext()));
		if (inLandScapeMode) {
			// Landscape: the list sits at the left edge and the map starts at the list's right
			// edge.
			mListView.layout(0, 0, 0 + mListView.getMeasuredWidth(), 0 + mListView.getMeasuredHeight());

			int itop = mListView.getTop();
			int ileft = mListView.getRight();

			mMapView.layout(ileft, itop, ileft + mMapView.getMeasuredWidth(), itop + mMapView.getMeasuredHeight());

			int searchBarPadding = UIProperties.dipToPix(DIP_SEARCHBAR_PADDING);

			int searchBarTop = mMapView.getTop() + searchBarPadding;
			// Centres the bar over the map: map left 380, width 820 and bar 576 give 380 + 410 -
			// 288 = 502.
			int searchBarLeft = (mMapView.getMeasuredWidth() / 2 - mSearchBar.getMeasuredWidth() / 2) + mMapView
					.getLeft();

			mSearchBar.layout(searchBarLeft, searchBarTop, searchBarLeft + mSearchBar.getMeasuredWidth(),
					searchBarTop + mSearchBar.getMeasuredHeight());

			int iSearchBarBottom = mSearchBar.getBottom();

			// The search-again button is centred under the search bar, directly at its bottom
			// edge.
			int searchAgainLeft = searchBarLeft + (mSearchBar.getMeasuredWidth() / 2
					- mSearchAgainButton.getMeasuredWidth() / 2);


			mSearchAgainButton
					.layout(searchAgainLeft, iSearchBarBottom, searchAgainLeft + mSearchAgainButton.getMeasuredWidth(),
							iSearchBarBottom + mSearchAgainButton.getMeasuredHeight());
		} else {
			// Portrait: the map sits at the top, the list starts at its bottom edge, and the bar
			// is centred over the map.
			mMapView.layout(0, 0, 0 + mMapView.getMeasuredWidth(), 0 + mMapView.getMeasuredHeight());

			int itop = mMapView.getBottom();
			int ileft = mMapView.getLeft();

			mListView.layout(ileft, itop, ileft + mListView.getMeasuredWidth(), itop + mListView.getMeasuredHeight());


			int searchBarPadding = UIProperties.dipToPix(DIP_SEARCHBAR_PADDING);
			int searchBarTop = mMapView.getTop() + searchBarPadding;
			int searchBarLeft = mMapView.getMeasuredWidth() / 2 - mSearchBar.getMeasuredWidth() / 2;
			mSearchBar.layout(searchBarLeft, searchBarTop, searchBarLeft + mSearchBar.getMeasuredWidth(),
					searchBarTop + mSearchBar.getMeasuredHeight());

			int iSearchBarBottom = mSearchBar.getBottom();

			int searchAgainLeft = searchBarLeft + (mSearchBar.getMeasuredWidth() / 2
					- mSearchAgainButton.getMeasuredWidth() / 2);


			mSearchAgainButton
					.layout(searchAgainLeft, iSearchBarBottom, searchAgainLeft + mSearchAgainButton.getMeasuredWidth(),
							iSearchBarBottom + mSearchAgainButton.getMeasuredHeight());
		}
		// The fade layer covers the given bounds; the wait view is centred in this view.
		mWaitFadeLayer.layout(l, t, r, b);
		mViewPleaseWait.layout((getMeasuredWidth() / 2) - (mViewPleaseWait.getMeasuredWidth() / 2),
				(getMeasuredHeight() / 2) - (mViewPleaseWait.getMeasuredHeight() / 2),
				(getMeasuredWidth() / 2) + (mViewPleaseWait.getMeasuredWidth() / 2),
				(getMeasuredHeight() / 2) + (mViewPleaseWait.getMeasuredHeight() / 2));
	}


	private void closeKeyboard(View view) {
		// Needs the view's window token, so it only has effect while the view is attached.
		UtilsAndroid.closeKeyboard(getContext(), view.getWindowToken());
	}

	private void openKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED asks the input method to show even though focus came from code, not from a
		// user tap.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Returns the extra view's own result, or false when there is no extra view.
	 */
	public boolean closeExtraView() {
		if (mExtraBottomView != null) {
			return mExtraBottomView.closeView();
		}
		return false;
	}


	/**
	 * Pairs a map marker with its store; both are fixed at construction.
	 */
	private static class MarkerLocation {

		private final StoreLocation mLocation;
		private final Marker mMarker;

		public MarkerLocation(Marker marker, StoreLocation location) {
			mLocation = location;
			mMarker = marker;
		}

		public Marker getMarker() {
			return mMarker;
		}

		public StoreLocation getLocation() {
			return mLocation;
		}
	}

	/**
	 * Fragment with no view that forwards start, resume, pause, stop and low-memory events to the
	 * MapView it holds.
	 */
	public static class DelegateFragment extends Fragment {

		protected MapView mDelegate;

		/**
		 * Fragments need a public no-argument constructor so the fragment manager can recreate
		 * them.
		 */
		public DelegateFragment() {
			/*
			 * Intentionally empty
			 */
		}

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LoggerFactory.getLogger(getClass()).info("Hello from MapViewFragment!");
		}

		@Override
		public void onStart() {
			super.onStart();
			// Each forward is skipped once the delegate has been released.
			if (mDelegate != null) {
				mDelegate.onStart();
			}
		}

		@Override
		public void onResume() {
			super.onResume();

			if (mDelegate != null) {
				mDelegate.onResume();
			}
		}

		@Override
		public void onPause() {
			super.onPause();

			if (mDelegate != null) {
				mDelegate.onPause();
			}
		}

		@Override
		public void onStop() {
			super.onStop();

			if (mDelegate != null) {
				mDelegate.onStop();
			}
		}

		@Override
		public void onDetach() {
			super.onDetach();
			// onDetach and onDestroy both clear the delegate, and only the first of them destroys
			// the MapView, since later calls see null. onDestroyView keeps it for a later attach.
			setDelegate(null);
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();

			setDelegate(null);
		}


		/**
		 * Any MapView already held is given onDestroy before the reference is replaced, so passing
		 * null ends the current MapView's lifecycle.
		 */
		public void setDelegate(MapView delegate) {
			if (mDelegate != null) {
				mDelegate.onDestroy();
			}
			mDelegate = delegate;
		}


		@Override
		public void onLowMemory() {
			super.onLowMemory();
			if (mDelegate != null) {
				mDelegate.onLowMemory();
			}
		}
	}

}
