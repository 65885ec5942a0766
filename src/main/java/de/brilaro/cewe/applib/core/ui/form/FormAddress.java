/*
 * Binds an address form to an Address model in both directions and handles the server's objections
 * to an address. setForm picks the company or private layout, copies model values into fields
 * through AddressFieldMappings once the form is loaded, and records the country and id. getForm
 * turns the fields back into a cleaned model. When a save fails, markOnException inspects the
 * exception and may open a recommendation dialog; the user's choice there overwrites fields, can
 * set the trusted flag and runs a callback, and isTrusted and needsConfirmationDialog read the
 * state these paths leave behind.
 */
package de.brilaro.cewe.applib.core.ui.form;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.form.model.FieldName;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.address.UtilAddress;
import de.brilaro.cewe.resources.address_layouts.xml.AddressFieldMappings;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressLayoutProvider;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressType;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.AddressError;
import de.brilaro.cewe.xtci.model.UserUpdateResponse;

public class FormAddress extends BaseFormView implements IFormViewModel<Address>, IFormValidate
{
    /**
     * Id taken from the model in setForm and written back unchanged by getForm, so an edited
     * address keeps its identity; it is null until setForm runs.
     */
    private Long mAddressId;
    /**
     * Cleared at the start of every markOnException call and set only when the user accepts a
     * recommendation marked trusted in the dialog.
     */
    private boolean mIsTrusted;
    /** The country of the address the form was set with (null for a new address). */
    private String mCountryOriginal;

    public FormAddress(Context context, AddressType addressType)
    {
        super(context, addressType, true, true);
    }

    @Override
    public void setForm(Address model)
    {
        isLoaded();

        resetErrors();

        // Only the exact value "company" switches to the company layout; any other layout value
        // leaves the current selection untouched.
        if ("company".equals(model.getLayout()))
        {
            setCompanyLayout(true);
        }

        // Field values are applied only once the form reports it is loaded, whereas the country,
        // the original country and the id below are set immediately.
        whenLoaded(() ->
        {

            AddressFieldMappings.get().receiveXTCIAddress(model, new AddressFieldMappings.Setter()
            {
                @Override
                public void setFieldValue(AddressFieldMappings.Mapping m, String value)
                {
                    String layoutField = m.layoutField;
                    // Mappings without a layout field have no form field to fill and are skipped.
                    if (layoutField != null)
                    {
                        FormAddress.this.setFieldValue(FieldName.of(layoutField), value);
                    }
                }
            });
        });
        // The country is selected from the model and then read back as the original code, which
        // needsConfirmationDialog compares later edits against.
        setSelectedCountry(getFieldCountries().getByAddress(model));
        mCountryOriginal = getSelectedCountryCode();
        mAddressId = model.getId();

    }

    @Override
    public boolean formValidates()
    {
        // Errors from an earlier attempt are cleared first so only the current failures are shown.
        resetErrors();

        boolean validateFields = validateFields();

        if (!validateFields)
        {
            // On failure the focus order is set to visit the fields in error; the recommendation
            // dialog later switches this off again with false.
            setFocusOrderOnErrors(true);
            return false;
        }

        return true;
    }

    /**
     * Replaces every %name% placeholder with the value, e.g. template "%zip% %city%" with name zip
     * and value 12345 gives "12345 %city%".
     */
    private String replacePlaceholderFromTemplate(String template, String uniqueName, String realValue)
    {
        return template.replace("%" + uniqueName + "%", realValue);
    }

    /**
     * Each loop repeats until no match remains because one replace pass can leave pairs behind:
     * "a\n\n\nb" becomes "a\n\nb" after one pass and "a\nb" after the second. The second loop
     * removes lines holding a single space.
     */
    private String removeEmptyLinesFromTemplate(String template)
    {
        while (template.contains("\n\n"))
        {
            template = template.replace("\n\n", "\n");
        }
        while (template.contains("\n \n"))
        {
            template = template.replace("\n \n", "\n");
        }
        return template;
    }

    /**
     * Renders the current form contents as one formatted address string from the address layout
     * provider, the address type and the service provider's key account. An interrupt restores the
     * thread's interrupt flag and yields an empty string; any other failure is rethrown unchecked.
     */
    public String getFlatAddress()
    {
        Address addr = new Address();
        getForm(addr);

        try
        {
            // The layout provider and the key account come from two different CWMResources module
            // classes.
            AddressLayoutProvider layoutProvider = mModuleManager.getModule(CWMResources.class).getFactory().getAddressLayoutProvider();
            int keyAccount = mModuleManager.getModule(de.brilaro.cewe.applib.core.modules.CWMResources.class).getFactory().getServiceProvider().getKeyaccount();
            return UtilAddress.makeFlatAddress(layoutProvider, addr, getAddressType(), keyAccount);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            return "";
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void getForm(Address model)
    {
        // Trimming runs before reading so the copied values carry no surrounding whitespace.
        trimAddressStrings();

        model.setId(mAddressId);
        if (!isCompanyLayoutSelected())
        {
            model.setLayout("private");
        }
        else
        {
            model.setLayout("company");
        }

        AddressFieldMappings.get().fillXTCIAddress(model, new AddressFieldMappings.Accessor()
        {
            @Override
            public String getFieldValue(AddressFieldMappings.Mapping m)
            {
                // Each mapped value is trimmed or empty and has its blank lines collapsed before
                // it lands in the model.
                return removeEmptyLinesFromTemplate(getTrimmedOrEmptyFieldValue(FieldName.of(m.layoutField)));
            }
        });

        // Fields the mapping left null become empty strings, then the number and the country are
        // set explicitly; the country comes from the selector, not from a text field.
        model.fillNullWithEmptyStrings();

        model.setNo(0);

        model.setIsoCountry(getSelectedCountryCode());
    }

    /**
     * Returns true when the failure was an address objection handled here, false to leave it to
     * the caller. Only an XTCIException carrying a UserUpdateResponse qualifies: if addresses came
     * back, an error on the first one opens the dialog and no error returns true without a dialog;
     * if none came back, only error code 14 opens the dialog, with an empty AddressError.
     */
    public boolean markOnException(final Throwable caseException, final Runnable onDone)
    {
        mIsTrusted = false;
        if (caseException instanceof XTCIException)
        {
            XTCIException e = (XTCIException) caseException;
            if (e.getResponse() != null && e.getResponse() instanceof UserUpdateResponse)
            {
                UserUpdateResponse response = (UserUpdateResponse) e.getResponse();
                if (response.getContent() != null
                        && response.getContent().getAddresses() != null
                        && response.getContent().getAddresses().getAddresses() != null
                        && response.getContent().getAddresses().getAddresses().size() > 0)
                {
                    Address address = response.getContent().getAddresses().getAddresses().get(0);
                    final AddressError error = address.getError();
                    if (error != null)
                    {
                        // View.post runs the dialog creation on the UI thread.
                        post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showRecommendationDialog(error, onDone);

                            }
                        });
                        return true;
                    }
                    // else trust
                    return true;
                }
                else
                {
                    if (e.getErrorcode() == 14)
                    {
                        showRecommendationDialog(new AddressError(), onDone);
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * Shows the recommendation dialog for a snapshot of the current form. When the user picks a
     * recommendation, every address field whose current value is non-null receives the recommended
     * value, the trusted flag may be set, onDone runs and the error focus order is switched off.
     */
    private void showRecommendationDialog(AddressError error, final Runnable onDone)
    {
        Address a = new Address();
        getForm(a);

        DialogAddressRecommendations.createRecommendationDialog(getContext(), error, a, (DialogAddressRecommendations.AddressRecommendation recommendation) ->
        {
            FieldName street = FieldName.STREET;
            if(getFieldValue(street)!=null) {
                setFieldValue(street, recommendation.getStreet());
            }

            FieldName houseNo = FieldName.HOUSE_NO;
            if(getFieldValue(houseNo)!=null) {
                setFieldValue(houseNo, recommendation.getHouseNo());
            }

            FieldName houseNoAddi = FieldName.HNO_ADDITIONAL;
            if(getFieldValue(houseNoAddi)!=null) {
                setFieldValue(houseNoAddi, recommendation.getHouseNoAdditional());
            }

            FieldName city = FieldName.CITY;
            if(getFieldValue(city)!=null) {
                setFieldValue(city, recommendation.getCity());
            }

            FieldName zip = FieldName.ZIP;
            if(getFieldValue(zip)!=null) {
                setFieldValue(zip, recommendation.getZip());
            }

            if (recommendation.isTrusted())
            {
                mIsTrusted = true;
            }

            if (onDone != null)
            {
                onDone.run();
            }

            FormAddress.this.setFocusOrderOnErrors(false);
        }).create().show();
    }

    public boolean isTrusted()
    {
        return mIsTrusted;
    }

    /**
     * An edit that moves the address to another country than the one it was set with is
     * confirmed first (the cart's shipping address and delivery type are reset then).
     */
    public boolean needsConfirmationDialog()
    {
        return mCountryOriginal != null && !mCountryOriginal.equals(getSelectedCountryCode());
    }
}
