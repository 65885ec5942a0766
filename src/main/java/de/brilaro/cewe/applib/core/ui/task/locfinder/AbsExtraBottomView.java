/*
 * Builds a white bottom-sheet panel for one chosen store: an address tile, an optional area that a
 * subclass fills, and an action button below them. In portrait these parts are stacked vertically.
 * In landscape the extra area and the address sit side by side, each half the controller width.
 * onStoreSelected fills the address at once and, if the subclass has an extra view, loads that
 * view in separate work, showing a wait view until the result for the newest store is placed.
 * openView and closeView drive the parent BottomSheetBehavior given through
 * setParentBottomSheetBehavior, keep the open flag and run the open or close callback; without a
 * behavior they change nothing.
 */
package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.Compat;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.concurrent.ThreadUtils;

import java.util.Locale;

/**
 * Abstract base for a bottom sheet view that shows a selected store.
 */
public abstract class AbsExtraBottomView extends LinearLayout {

    /** fields */
    private Button mActionButton;

    /**
     * The subclass view now in mExtraViewContainer, or null; it is removed when a new store is
     * selected and replaced when that store's load finishes.
     */
    private View mExtraView;
    private BottomSheetBehavior mParentBehavior;
    private UIController mController;
    /**
     * The store passed to the latest onStoreSelected call, or null before the first one. The
     * button click and the check that drops stale loads both read it.
     */
    private StoreLocation mLastLocation = null;

    private Runnable mOnClose;
    private Runnable mOnOpen;

    /**
     * Changes only inside openView and closeView, so it does not follow state changes that happen
     * to the sheet in other ways.
     */
    private boolean mIsOpen = false;

    /**
     * Created only when hasExtraView is true, together with mExtraViewContainer, so both stay null
     * otherwise.
     */
    private ViewPleaseWait mViewPleaseWait;
    private FrameLayout mExtraViewContainer;
    private ViewAddress mViewAddress;
    /**
     * The worker that runs the current extra-view load; it is given back to ThreadUtils on each
     * new selection.
     */
    private Thread mCurrentViewThread;

    /** interfaces */
    public interface ExtraViewButtonClickListener {
        /**
         * location is the last selected store and is null if the button is pressed before any
         * onStoreSelected call.
         */
        void onClick(View view, StoreLocation location);
    }

    /**
     * Called from the loading work that onStoreSelected starts, not from the caller directly. If
     * it returns null, the container is left empty once the wait view is hidden.
     */
    @Nullable
    protected abstract View getExtraStoreView(
            @NonNull StoreLocation location,
            @NonNull XTCIService service
    ) throws InterruptedException;

    /**
     * when this function returns false the there is no view generated for the content
     * below the view Address.
     * This can be used for services that require only the location information which will be displayed inside the ViewAddress
     *
     * @return whether there is a view to display or nor
     */
    protected abstract boolean hasExtraView();

    /**
     * Read again on every button press; a null listener makes the press do nothing.
     */
    public abstract ExtraViewButtonClickListener getButtonClickListener();

    /**
     * A close button will only be displayed if it returns true
     *
     * @return boolean value to decide whether close button shall be displayed
     */
    public abstract boolean showCloseButton();

    /**
     * Read once by the constructor, so later changes are not reflected on the button.
     */
    public abstract String getButtonText();

    /**
     * Builds the address view, the optional extra view container and the action button.
     * The width is fixed to the controller width.
     */
    public AbsExtraBottomView(Context context) {
        super(context);
        // The controller's width and height size every part below and fix this view's measured
        // width. Abstract methods such as hasExtraView run during this construction, before any
        // subclass fields are set, so they must not depend on them.
        mController = UIController.getInstance(context);

        setBackgroundColor(Color.WHITE);

        // The orientation is read once here, so the layout built below matches the orientation at
        // creation time only.
        boolean isLandscape = UtilOrientation.isDeviceInLandscapeMode(context);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER);

        // The inner layout carries the address and extra area; a horizontal layout in landscape
        // puts them side by side.
        if (isLandscape) {
            layout.setOrientation(HORIZONTAL);
        } else {
            layout.setOrientation(VERTICAL);
        }

        setOrientation(VERTICAL);

        // An empty listener makes the whole panel clickable, so touches on blank parts of the
        // sheet are taken here instead of reaching views behind it.
        setOnClickListener(view -> {
        });

        setGravity(Gravity.CENTER);

        mViewAddress = new ViewAddress(getContext());
        mViewAddress.setId(Compat.generateViewId());
        mViewAddress.setPadding(
                UIProperties.dipToPix(20),
                UIProperties.GetPadding() * 3,
                UIProperties.dipToPix(20),
                UIProperties.GetPadding()
        );
        mViewAddress.setGravity(Gravity.LEFT);

        // The width is half the controller width only in landscape with an extra view, otherwise
        // full. The height wraps content unless the layout is portrait with no extra view, where
        // it is the controller height divided by 2.4: a height of 1200 px gives 500 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                isLandscape && hasExtraView() ? mController.getWidth() / 2 : ViewGroup.LayoutParams.MATCH_PARENT,
                (hasExtraView() || isLandscape) ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (mController.getHeight() / 2.4)
        );

        // In portrait the address goes first, above the divider and extra area; the landscape
        // branch below adds it last, so it sits on the right.
        if (!isLandscape) {
            layout.addView(mViewAddress, params);
        }

        // The divider, container and wait view exist only when the subclass declares an extra
        // view, and onStoreSelected relies on this same check before touching them.
        if (hasExtraView()) {

            if (!isLandscape) {
                View divider = new View(getContext());
                divider.setBackgroundColor(Color.LTGRAY);

                layout.addView(
                        divider,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                UIProperties.dipToPix(2)
                        )
                );
            }

            // In portrait this takes a quarter of the controller height below the divider; in
            // landscape it takes half the width and wraps its height.
            mExtraViewContainer = new FrameLayout(getContext());

            layout.addView(
                    mExtraViewContainer,
                    new ViewGroup.LayoutParams(
                            isLandscape ? mController.getWidth() / 2 : ViewGroup.LayoutParams.MATCH_PARENT,
                            isLandscape ? ViewGroup.LayoutParams.WRAP_CONTENT : mController.getHeight() / 4
                    )
            );

            // The wait view is the container's first child and stays there, while extra views are
            // added and removed beside it.
            mViewPleaseWait = new ViewPleaseWait(getContext());

            mExtraViewContainer.addView(
                    mViewPleaseWait,
                    new ViewGroup.LayoutParams(
                            isLandscape ? mController.getWidth() / 2 : ViewGroup.LayoutParams.MATCH_PARENT,
                            isLandscape ? ViewGroup.LayoutParams.WRAP_CONTENT : mController.getHeight() / 4
                    )
            );
        }

        if (isLandscape) {
            layout.addView(mViewAddress, params);
        }

        addView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // Inflated without attaching (false) so that buttonParams below can be applied when it is
        // added.
        mActionButton = (Button) LayoutInflater.from(getContext()).inflate(R.layout.raised_navigation_button, this, false);
        mActionButton.setOnClickListener(view -> {
            ExtraViewButtonClickListener buttonClickListener = getButtonClickListener();
            if (buttonClickListener != null) {
                buttonClickListener.onClick(view, mLastLocation);
            }
        });
        mActionButton.setText(getButtonText());

        // The button is the controller width divided by 1.8: a width of 1080 px gives a 600 px
        // button, centred by this layout's gravity.
        LayoutParams buttonParams = new LayoutParams(
                (int) (mController.getWidth() / 1.8f),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        buttonParams.setMargins(0, 0, 0, UIProperties.dipToPix(16));

        addView(
                mActionButton,
                buttonParams
        );
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public void setParentBottomSheetBehavior(BottomSheetBehavior sheetBehavior) {
        this.mParentBehavior = sheetBehavior;
    }

    public BottomSheetBehavior getParentBottomSheetBehavior() {
        return this.mParentBehavior;
    }

    /**
     * Opens the View by setting the BottomSheet state to STATE_EXPANDED
     */
    public boolean openView() {
        // Expands only when a behavior is set and the sheet is not already expanded. The return
        // value tells whether a change was made, and the open callback runs only in that case.
        if (mParentBehavior != null && mParentBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            mParentBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            mIsOpen = true;
            if (mOnOpen != null) mOnOpen.run();
            return true;
        }

        return false;
    }

    /**
     * Closes the View by setting the BottomSheet state to STATE_COLLAPSED
     */
    public boolean closeView() {
        // Mirrors openView: collapses only when a behavior is set and the sheet is not already
        // collapsed, then clears the flag and runs the close callback.
        if (mParentBehavior != null && mParentBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            mParentBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            mIsOpen = false;
            if (mOnClose != null) mOnClose.run();
            return true;
        }

        return false;
    }

    /**
     * Sets a callback for 'onOpen' event
     */
    public void setOnOpenListener(Runnable runnable) {
        this.mOnOpen = runnable;
    }

    /**
     * Sets a callback for 'onClose' event
     */
    public void setOnCloseListener(Runnable runnable) {
        this.mOnClose = runnable;
    }

    /**
     * Sets a BottomSheetCallback to the View
     */
    public void setBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        // Has no effect until setParentBottomSheetBehavior has been called, because the callback
        // is not stored for later.
        if (mParentBehavior != null) {
            mParentBehavior.setBottomSheetCallback(callback);
        }
    }

    /**
     * The address updates at once; the extra area is reloaded in the background and attached only
     * if no other store was selected in the meantime.
     */
    public void onStoreSelected(StoreLocation location) {
        mLastLocation = location;

        // The package-level ViewAddress type is written out in full because inside this class the
        // name ViewAddress means the private inner class.
        mViewAddress.setModel(new de.brilaro.cewe.applib.core.ui.task.locfinder.ViewAddress.ViewAddressModel(location));

        // Stores that need only the address stop here, because without an extra view the container
        // and wait view were never created.
        if (!hasExtraView()) {
            return;
        }

        // The wait view is shown and the old extra view removed right away, so the previous
        // store's content never shows next to the new address.
        mViewPleaseWait.setVisibility(View.VISIBLE);

        if (mExtraView != null) {
            mExtraViewContainer.removeView(mExtraView);
        }

        // The previous worker is passed in with the new work, and the returned thread is kept so
        // the next selection can do the same.
        mCurrentViewThread = ThreadUtils.switchThreadIgnoreInterrupt(
                mCurrentViewThread,
                () -> {
                    View newExtraView = getExtraStoreView(
                            location,
                            AbsApplicationCewe.getXtciService(getContext())
                    );

                    main.ran(() -> {
                        // Compared by reference: if stores A then B are selected and A's view
                        // arrives after that, A is not B, so A's view is dropped and the wait view
                        // stays up for B's load.
                        if (location != mLastLocation) {
                            return;
                        }
                        mViewPleaseWait.setVisibility(View.GONE);

                        // mExtraView is set even when it is null, so the next selection has
                        // nothing to remove.
                        mExtraView = newExtraView;

                        if (mExtraView != null) {
                            mExtraViewContainer.addView(mExtraView, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            ));
                        }
                    });
                }
        );
    }

    public void setActionButtonEnabled(boolean enabled) {
        this.mActionButton.setEnabled(enabled);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is always forced to exactly the controller width, whatever the parent offers;
        // the height request passes through unchanged.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(mController.getWidth(), MeasureSpec.EXACTLY),
                heightMeasureSpec
        );
    }

    /**
     * The store tile: a title row with an optional close icon, the store name, a marker with the
     * flat address, and a right-aligned distance line.
     */
    private class ViewAddress extends LinearLayout {

        private TextView mName;
        private TextView mAddress;
        private TextView mDistance;
        private TextView mTitle;

        private static final int DIP_PADDING = 8;

        public ViewAddress(@NonNull Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER);
            int padding = UIProperties.dipToPix(DIP_PADDING);
            setPadding(padding, padding, padding, padding);

            LinearLayout nameAddrLayout = new LinearLayout(context);
            nameAddrLayout.setId(Compat.generateViewId());
            nameAddrLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout titleLayout = new LinearLayout(context);
            titleLayout.setId(Compat.generateViewId());
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            // Weight 1 lets the title take all free width in the row, pushing the close icon
            // (weight 0) to the right end.
            weightParams.weight = 1f;

            mTitle = new TextView(context);
            mTitle.setText(R.string.st_tile_instantprint_store);
            mTitle.setTextAppearance(getContext(), R.style.TextAppearance_Small);
            titleLayout.addView(mTitle, weightParams);

            LinearLayout.LayoutParams noWeightParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            noWeightParams.weight = 0f;

            ImageView closeButton = new ImageView(context);
            closeButton.setImageResource(R.drawable.icon_close);
            closeButton.setAdjustViewBounds(true);
            // The icon collapses the sheet through the outer closeView, so it only acts once a
            // parent behavior is set.
            closeButton.setOnClickListener(view -> closeView());
            titleLayout.addView(closeButton, noWeightParams);

            // The icon is always created but is hidden with GONE, so it takes no space when the
            // subclass returns false.
            if (!showCloseButton()) {
                closeButton.setVisibility(View.GONE);
            }

            addView(titleLayout);

            mName = new TextView(context);
            mName.setTextAppearance(getContext(), R.style.TextAppearance_SmallerMedium);
            mName.setTypeface(null, Typeface.BOLD);
            nameAddrLayout.addView(mName);

            LinearLayout imgAddr = new LinearLayout(getContext());
            imgAddr.setGravity(Gravity.CENTER_VERTICAL);

            ImageView markerIcon = new ImageView(getContext());
            markerIcon.setImageResource(R.drawable.ic_map_marker_active);
            markerIcon.setAdjustViewBounds(true);

            imgAddr.addView(markerIcon);

            mAddress = new TextView(context);
            mAddress.setPadding(UIProperties.GetPadding(), 0, 0, 0);
            mAddress.setTextAppearance(getContext(), R.style.TextAppearance_Small);

            imgAddr.addView(mAddress);

            nameAddrLayout.addView(imgAddr);

            addView(nameAddrLayout, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            mDistance = new TextView(getContext());
            mDistance.setTextAppearance(getContext(), R.style.TextAppearance_Small);
            mDistance.setTypeface(null, Typeface.BOLD);
            mDistance.setGravity(Gravity.RIGHT);

            addView(mDistance, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));

            setBackgroundResource(R.drawable.maps_location_tile);
        }

        /**
         * Name and address come from UtilStoreLocation; the location must carry a distance value
         * for the line below.
         */
        public void setModel(de.brilaro.cewe.applib.core.ui.task.locfinder.ViewAddress.ViewAddressModel model) {
            mName.setText(UtilStoreLocation.getNameFromStore(model.getStoreLocation()));
            String address = UtilStoreLocation.getFlatAddressFromStore(model.getStoreLocation());

            mAddress.setText(address);

            // The distance is rounded to one decimal in the default locale, then " km" is
            // appended: 3.456 gives "3.5 km", or "3,5 km" in a German locale.
            mDistance.setText(
                    String.format("%s km", String.format(
                            Locale.getDefault(), "%.1f", model.getStoreLocation().getDistance().getValue()
                    ))
            );
        }

    }
}
