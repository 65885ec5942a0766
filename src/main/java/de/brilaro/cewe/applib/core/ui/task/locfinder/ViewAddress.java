/*
 * A selectable list tile that shows a store's name in bold, its address below, and its distance
 * right-aligned underneath. Selection lives in a ViewAddressModel and is mirrored onto the view's
 * selected state by setChecked. setModel must run before setChecked, isChecked or toggle, because
 * those read mModel, which is null until then.
 */
package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.Compat;
import de.brilaro.cewe.xtci.model.StoreLocation;

import java.util.Locale;

public class ViewAddress extends LinearLayout implements Checkable {
    /**
     * Given in dp and converted to pixels, then used on all four sides.
     */
    private static final int DIP_PADDING = 8;
    private ViewAddressModel mModel;
    private TextView mName;

    private TextView mAddress;
    private TextView mDistance;

    public ViewAddress(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        @SuppressWarnings("UnnecessaryLocalVariable")
        int pad = UIProperties.dipToPix(DIP_PADDING);
        this.setPadding(pad, pad, pad, pad);

        // Inner vertical column, full width, that stacks the bold name above the address.
        LinearLayout nameAndAddress = new LinearLayout(context);
        nameAndAddress.setId(Compat.generateViewId());
        nameAndAddress.setOrientation(LinearLayout.VERTICAL);
        mName = new TextView(context);
        mName.setTextSize(12);
        mName.setTypeface(null, Typeface.BOLD);
        nameAndAddress.addView(mName);

        mAddress = new TextView(context);
        mAddress.setTextSize(12);
        nameAndAddress.addView(mAddress);
        addView(nameAndAddress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Second row of the outer vertical layout; right gravity puts the distance text on the
        // right edge.
        mDistance = new TextView(getContext());
        mDistance.setTextSize(12);
        mDistance.setGravity(Gravity.RIGHT);

        addView(mDistance, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.setBackgroundResource(R.drawable.maps_location_tile);
    }

    public void setModel(ViewAddressModel model) {
        mModel = model;
        mName.setText(model.getStoreLocation().getName().getValue());
        // Street, then a new line with the zip, then the city after a space if there is a zip,
        // otherwise after a new line. For example "Main St 1", "12345", "Town" gives "Main St
        // 1\n12345 Town". Without the zip it gives "Main St 1\nTown".
        StringBuilder addressBuilder = new StringBuilder();
        String street = model.getStoreLocation().getStreet().getValue();
        if (street != null) {
            addressBuilder.append(street);
        }
        String zip = model.getStoreLocation().getZip().getValue();
        if (zip != null) {
            addressBuilder.append("\n").append(zip);
        }
        String city = model.getStoreLocation().getCity().getValue();
        if (city != null) {
            if (zip != null)
                addressBuilder.append(" ");
            else {
                addressBuilder.append("\n");
            }
            addressBuilder.append(city);
        }
        mAddress.setText(addressBuilder);
        double distance = model.getStoreLocation().getDistance().getValue();
        // One decimal in the device locale, so 12.26 shows as "12.3 km" in English and "12,3 km"
        // in German.
        mDistance.setText(String.format("%s km", String.format(Locale.getDefault(), "%.1f", distance)));

        // Copies the model's stored selection onto this view, so a view given a new model shows
        // that model's state.
        setChecked(model.isSelected());
    }

    @Override
    public void setChecked(boolean checked) {
        // Updates the model first, then the view's selected state, so both always agree.
        mModel.setSelected(checked);
        setSelected(checked);

    }

    @Override
    public boolean isChecked() {
        // Answers from the model, not from the view's own selected flag.
        return mModel.isSelected();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    public static final class ViewAddressModel {
        private StoreLocation mStoreLocation;
        private boolean mSelected;

        public ViewAddressModel(StoreLocation storeLocation) {
            this.mStoreLocation = storeLocation;
        }

        public StoreLocation getStoreLocation() {
            return mStoreLocation;
        }

        public boolean isSelected() {
            return mSelected;
        }

        public void setSelected(boolean selected) {
            mSelected = selected;
        }
    }

}
