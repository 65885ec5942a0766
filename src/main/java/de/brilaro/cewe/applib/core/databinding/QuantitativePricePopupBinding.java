/*
 * Holds typed references to the views of the quantitative_price_popup layout, whose root is a
 * LinearLayout. The inflate overloads create the tree and pass it to bind. bind resolves five
 * child IDs in order and returns a binding only when every one of them is present, otherwise it
 * throws a NullPointerException naming the first absent ID.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.BaseFrame;
import de.brilaro.cewe.applib.core.ui.views.pricePopup.ViewPriceInfoTable;

public final class QuantitativePricePopupBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView disclaimerText;

    @NonNull
    public final ViewPriceInfoTable priceInfo;

    @NonNull
    public final BaseFrame priceInfoBaseFrame;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final TextView totalPriceText;

    /**
     * Private, so bind's lookups are the only way to obtain an instance; the arguments are stored
     * without further checks.
     */
    private QuantitativePricePopupBinding(@NonNull LinearLayout rootView,
            @NonNull TextView disclaimerText, @NonNull ViewPriceInfoTable priceInfo,
            @NonNull BaseFrame priceInfoBaseFrame, @NonNull TextView subtitle,
            @NonNull TextView totalPriceText) {
        this.rootView = rootView;
        this.disclaimerText = disclaimerText;
        this.priceInfo = priceInfo;
        this.priceInfoBaseFrame = priceInfoBaseFrame;
        this.subtitle = subtitle;
        this.totalPriceText = totalPriceText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static QuantitativePricePopupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * false keeps the inflater from attaching and makes it return the popup root itself; addView
     * then attaches it, so parent must be non-null when attachToParent is true.
     */
    @NonNull
    public static QuantitativePricePopupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.quantitative_price_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any inflated tree whose root is a LinearLayout and contains all five IDs.
     */
    @NonNull
    public static QuantitativePricePopupBinding bind(@NonNull View rootView) {
        int id;
        // A null lookup breaks out here with id still naming the view searched, so only the first
        // missing one in lookup order is reported; for example, with disclaimer_text absent, no
        // later IDs are checked.
        missingId: {
            id = R.id.disclaimer_text;
            TextView disclaimerText = rootView.findViewById(id);
            if (disclaimerText == null) {
                break missingId;
            }

            id = R.id.price_info;
            ViewPriceInfoTable priceInfo = rootView.findViewById(id);
            if (priceInfo == null) {
                break missingId;
            }

            id = R.id.price_info_base_frame;
            BaseFrame priceInfoBaseFrame = rootView.findViewById(id);
            if (priceInfoBaseFrame == null) {
                break missingId;
            }

            id = R.id.subtitle;
            TextView subtitle = rootView.findViewById(id);
            if (subtitle == null) {
                break missingId;
            }

            id = R.id.total_price_text;
            TextView totalPriceText = rootView.findViewById(id);
            if (totalPriceText == null) {
                break missingId;
            }

            // Casts the root to LinearLayout and throws ClassCastException for any other root
            // type.
            return new QuantitativePricePopupBinding((LinearLayout) rootView, disclaimerText,
                    priceInfo, priceInfoBaseFrame, subtitle, totalPriceText);
        }
        // The resource name makes the error message readable instead of showing a numeric ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
