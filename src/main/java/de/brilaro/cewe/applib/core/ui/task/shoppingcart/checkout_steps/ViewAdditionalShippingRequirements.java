/*
 * Shows a checkout step that asks for the one extra value a shipment method needs, such as a
 * mobile phone number or a user id. The constructor inflates the layout, finds the widgets, sets
 * the info text and an optional register link, then calls setHint. setHint loads the address field
 * layout for the requester's country on a background task, then goes back to the main thread to
 * configure the input and prefill it from recent cart changes or the requester's address. Callers
 * read the entry with getInput, react to the Next button through setOnNextListener and switch the
 * error highlight with markAsError and removeErrorMarks.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart.checkout_steps;

import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.UtilResources;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.address_layouts.xml.Field;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.ShipmentMethod;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.text.UtilText;

import java.io.IOException;

/**
 * Use this view if shipping methods or providers
 * explicitly tell you to give more data for shipping.
 */
public class ViewAdditionalShippingRequirements extends LinearLayout {

    /**
     * Read only when the Next button is clicked, so it can be set or replaced at any time after
     * construction.
     */
    private View.OnClickListener mOnClickListener_Next;

    private AppCompatEditText mEtAdditionalRequirementInput;

    private AppCompatTextView mTvRequirementInfo;

    private AppCompatTextView mTvRegisterLink;

    private AppCompatButton mBtnNext;


    /**
     * Builds the form for the extra field that shipMethod.getAdditionalFieldKey() names. Only
     * "mobile_phone" and "user_id" get an info text; any other key leaves the layout's default
     * text in place.
     */
    public ViewAdditionalShippingRequirements(UIController controller, ShipmentMethod shipMethod,
                                              CartChanges recent, Address requester,
                                              final ListenerShipmentRequirements listenerShipmentRequirements) {
        super(controller.getContext());

        // Attaching to this view makes the layout's children its own children, which
        // initWidgetsOnView needs to find them; it must run before any widget field is used.
        LayoutInflater.from(getContext()).inflate(R.layout.checkout_additional_shipping_req, this, true);

        initWidgetsOnView();

        if (shipMethod.getAdditionalFieldKey().equals("mobile_phone")) {
            mTvRequirementInfo.setText(getResources().getString(R.string.checkout_additional_shipping_provider_infos_phone, shipMethod.getName()));
        }
        if (shipMethod.getAdditionalFieldKey().equals("user_id")) {
            mTvRequirementInfo.setText(getResources().getString(R.string.checkout_additional_shipping_provider_infos_user, shipMethod.getName()));
        }

        // Returns at once; input type, filters, hint and text are applied later on the main
        // thread, so getInput called right after construction may still see the layout's initial
        // text.
        setHint(controller, shipMethod, recent, requester);

        // Without a registration URL the register link keeps its layout state and gets no click
        // handler.
        if (shipMethod.getRegistrationUrl() != null) {
            mTvRegisterLink.setTextColor(getContext().getResources().getColor(R.color.href));
            SpannableString spannableStringRegister = new SpannableString(getResources().getString(R.string.button_register_at, shipMethod.getName()));
            // The underline covers the whole text, from 0 to its length, so together with the href
            // colour it reads as a link.
            spannableStringRegister.setSpan(new UnderlineSpan(), 0, spannableStringRegister.length(), 0);
            mTvRegisterLink.setText(spannableStringRegister);

            mTvRegisterLink.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerShipmentRequirements != null) {
                        // The URL is fetched from shipMethod again at click time and handed to the
                        // listener, which decides how to open it.
                        listenerShipmentRequirements.onClickRegister(shipMethod.getRegistrationUrl());
                    }
                }
            });
        }

        // Going through the field instead of passing it directly lets setOnNextListener take
        // effect later; while it is null, clicks do nothing.
        mBtnNext.setOnClickListener(
            (v) -> {
                if(mOnClickListener_Next != null) {
                    mOnClickListener_Next.onClick(v);
                }
            }
        );
    }

    public void markAsError() {
        mTvRequirementInfo.setBackgroundResource(R.drawable.vgroup_attention);
    }


    public void removeErrorMarks() {
        mTvRequirementInfo.setBackgroundColor(Color.TRANSPARENT);
    }


    /**
     * Returns the info text shown above the input, not what the user typed.
     */
    public String getGenericFieldText() {
        return mTvRequirementInfo.getText() != null ? mTvRequirementInfo.getText().toString() : null;
    }


    public String getInput() {
        // Returned as typed, without trimming.
        return mEtAdditionalRequirementInput.getText().toString();
    }

    public void setOnNextListener(OnClickListener ocl) {
        mOnClickListener_Next = ocl;
    }



    /**
     * Loads the address field definition in the background and applies
     * input type, length limits, hint and prefilled text to the input.
     * @param requester the requester of shipping-methods -> in our example the billing-address
     */
    private void setHint(final UIController controller, final ShipmentMethod shipMethod, final CartChanges recent,
                         final Address requester) {
        // Field loading runs off the main thread because loadFields can block on I/O; all widget
        // changes are posted back through main.run.
        Forked.fork(() -> {
            Field.Fields fields;
            try {
                fields = loadFields(controller, requester);
            } catch (InterruptedException e) {
                /* task is cancelled */
                return;
            } catch (Exception e) {
                // Any other failure, such as EntityNotFoundException or IOException, is rethrown
                // unchecked from the background task, and the input is then left unconfigured.
                throw new RuntimeException(e);
            }
            // Null when the layout defines no field under this key; the else branch and
            // getProvidedHint handle that case.
            final Field fieldDef = fields.getField(shipMethod.getAdditionalFieldKey());
            main.run(() -> {
            // The email input variation is set for every key, mobile_phone included.
            mEtAdditionalRequirementInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            if(fieldDef != null) {
                final String maxLength = fieldDef.getMaxLength();
                if (maxLength != null) {
                    // The limit is parsed after trimming, so " 20 " gives a 20-character limit; a
                    // non-numeric value throws NumberFormatException on the main thread.
                    mEtAdditionalRequirementInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(maxLength.trim()))});
                }
                final String minVisibleLength = fieldDef.getMinVisibleLength();
                if (minVisibleLength != null) {
                    mEtAdditionalRequirementInput.setMinEms(Integer.parseInt(minVisibleLength.trim()));
                }
            } else {
                // Without a field definition the input falls back to a minimum width of 10 ems.
                mEtAdditionalRequirementInput.setMinEms(10);
            }
            mEtAdditionalRequirementInput.setHint(getProvidedHint(shipMethod, fieldDef));
            // The text is set after the filters, so a prefilled value longer than maxLength is cut
            // by the length filter.
            mEtAdditionalRequirementInput.setText(getProvidedText(shipMethod, recent, requester));
            });
        });
    }

    /**
     * Fields are looked up by the requester's ISO country and the service provider's key account,
     * so requester must not be null.
     */
    protected static Field.Fields loadFields(final UIController controller, final Address requester) throws EntityNotFoundException, IOException, InterruptedException {
        final CWMResources cwmResources = controller.getCEWE().getModule(CWMResources.class);
        final CWResources factory = cwmResources.getFactory();
        return factory.getAddressLayoutProvider().getFields(requester.getIsoCountry(), factory.getServiceProvider().getKeyaccount());
    }

    /**
     * Get the provided text for the additional requirements EditText.
     *
     * @param requester     the requester of shipping-methods -> in our example the billing-address
     */
    private String getProvidedText(ShipmentMethod shipmentMethod, CartChanges latestChanges, Address requester) {
        // Any key other than user_id or mobile_phone keeps this empty string and prefills nothing.
        String text = "";
        final String key = shipmentMethod.getAdditionalFieldKey();

        if (key.equals("user_id")) {
            // According to shipping provider email address (displayed)
            text = latestChanges.getUserId();
        } else if (key.equals("mobile_phone")) {
            // According to shipping provider mobile phone (displayed)
            text = latestChanges.getMobilePhone();

            // For mobile_phone, a blank value from the cart changes, for example null or "  ",
            // falls back to the number on the requester address.
            if (UtilText.isBlank(text)) {
                text = requester.getMobilePhone();
            }
        }
        return text;
    }

    /**
     * Get the provided hint for the additional requirements EditText.
     */
    private String getProvidedHint(ShipmentMethod shipmentMethod, Field fieldDefinition) {
        String additionalFieldKeyName = shipmentMethod.getAdditionalFieldKeyName();

        // The key name from the shipment method wins; only when it is blank and a definition
        // exists is label_mps resolved as a string resource name, otherwise the blank name is
        // returned unchanged.
        if (UtilText.isBlank(additionalFieldKeyName) && fieldDefinition != null) {
            // Generic
            additionalFieldKeyName = UtilResources.getStringResourceByName(getContext(), fieldDefinition.getLabel_mps());
        }
        return additionalFieldKeyName;
    }


    /**
     * Looks up the child views of the inflated layout.
     */
    private void initWidgetsOnView() {
        mEtAdditionalRequirementInput = findViewById(R.id.additional_req_input);
        mTvRequirementInfo = findViewById(R.id.additional_req_info_text);
        mTvRegisterLink = findViewById(R.id.additional_req_register);
        mBtnNext = findViewById(R.id.additional_req_next);
    }


    /**
     * Notified when the customer wants to register at the shipping provider.
     */
    public interface ListenerShipmentRequirements {

        /**
         * Receives the shipment method's registration URL.
         */
        void onClickRegister(String tosUrl);
    }
}
