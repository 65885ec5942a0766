/*
 * A vertical ViewAddressForm that holds a one-pixel spacer and then the form that getFormAddress
 * builds for the given address and type.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.address;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressType;
import de.brilaro.cewe.xtci.model.Address;

/**
 * Address form view with a one-pixel spacer above the form.
 */
public class ViewAddress extends ViewAddressForm {

    public ViewAddress(Context context, Address address, AddressType addressType) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        LayoutParams paramsSpace = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        addView(new View(context), paramsSpace);

        // Building the form here starts its loading, so isFullyLoaded can be awaited right after
        // construction.
        addView(getFormAddress(address, addressType), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
