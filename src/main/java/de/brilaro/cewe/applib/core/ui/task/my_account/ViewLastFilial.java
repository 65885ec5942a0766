package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.locfinder.ViewAddress.ViewAddressModel;
import de.brilaro.cewe.applib.core.utils.Compat;
import de.brilaro.cewe.xtci.model.StoreLocation;

/**
 * View for a {@link StoreLocation}.
 */
public class ViewLastFilial extends LinearLayout {

    /**
     * Constructor.
     * <p/>
     * Creates a {@link ViewAddress} to display the name, street, zip and city of the location.
     *
     * @param context       {@link Context}
     * @param storeLocation {@link StoreLocation} which contains the address
     */
    public ViewLastFilial(Context context, StoreLocation storeLocation) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        // Create a new ViewAddress with the information of storeLocation.
        ViewAddress address = new ViewAddress(context);
        // The text comes from createAddressString on a model wrapping storeLocation.
        address.setModel(new ViewAddressModel(storeLocation));
        addView(address);
    }

    /**
     * Formats the address. Returns a {@link StringBuilder} with name, street, zip and city.
     *
     * @param model {@link ViewAddressModel}
     * @return {@link StringBuilder}
     */
    public static StringBuilder createAddressString(ViewAddressModel model) {

        StringBuilder stringBuilder = new StringBuilder();

        // getName, getStreet, getZip and getCity must return non-null holders. Only their values
        // may be null, and a null value skips that part.
        String name = model.getStoreLocation().getName().getValue();
        if (name != null) {
            stringBuilder.append(name);
        }


        String street = model.getStoreLocation().getStreet().getValue();
        if (street != null) {
            // Each part after the name starts with its own line break. If the name is null, the
            // text therefore begins with "\n".
            stringBuilder.append("\n").append(street);
        }

        String zip = model.getStoreLocation().getZip().getValue();
        if (zip != null) {
            stringBuilder.append("\n").append(zip);
        }

        String city = model.getStoreLocation().getCity().getValue();
        if (city != null) {
            // City is displayed on a new line in case the zip was null.
            if (zip != null) {
                // Zip and city share one line. Name A, street B, zip 1 and city C give "A\nB\n1
                // C". With zip null the result is "A\nB\nC".
                stringBuilder.append(" ");
            } else {
                stringBuilder.append("\n");
            }
            stringBuilder.append(city);
        }

        // Returned as a StringBuilder, which TextView.setText accepts as a CharSequence.
        return stringBuilder;
    }

    /**
     * View for an address.
     * <p/>
     * Contains two {@link TextView}s, the first one shows a static title and the second one displays the address.
     */
    private class ViewAddress extends LinearLayout {

        /**
         * {@link TextView} to display the static title.
         */
        private TextView mTitle;

        /**
         * {@link TextView} to display the address.
         */
        private TextView mName;

        /**
         * Constructor.
         *
         * @param context {@link Context}
         */
        public ViewAddress(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER);

            // Create a LinearLayout wich contains the address, street, zip and city.
            LinearLayout addressLayout = new LinearLayout(context);
            addressLayout.setId(Compat.generateViewId());
            addressLayout.setOrientation(LinearLayout.VERTICAL);

            // Create a LinearLayout wich contains the title.
            LinearLayout titleLayout = new LinearLayout(context);
            titleLayout.setId(Compat.generateViewId());
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Add TextView with the static title to titleLayout.
            LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Weight 1 lets the title take the remaining width of the horizontal titleLayout.
            params2.weight = 1.0f;

            mTitle = new TextView(context);
            mTitle.setText(R.string.my_account_last_store);
            mTitle.setTextAppearance(getContext(), R.style.TextAppearance_SmallGray);
            titleLayout.addView(mTitle, params2);

            LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params3.weight = 0.0f;

            // The title layout is added before the address layout, so the title sits above the
            // address.
            addView(titleLayout);

            // Add TextView to display the address.
            mName = new TextView(context);
            mName.setTextAppearance(getContext(), R.style.TextAppearance_SmallGray);
            addressLayout.addView(mName);

            // Add addressLayout to ViewAddress. This ViewAddress is a child of LinearLayout ViewLastFilial.
            LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(addressLayout, params1);
        }

        /**
         * Sets the address in {@link #mName}.
         */
        public void setModel(ViewAddressModel model) {
            final StringBuilder nameAndAddress = ViewLastFilial.createAddressString(model);
            // Each call replaces the previously shown address.
            mName.setText(nameAndAddress);
        }
    }
}
