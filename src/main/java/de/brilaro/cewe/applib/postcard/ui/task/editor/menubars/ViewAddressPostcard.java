/*
 * Edits the recipient address of a postcard as a form and converts it to and from an Address,
 * whose layout, mapped fields, country name and ISO code are written by getForm and read back by
 * setForm. When an XTCIException carries an address check result, markOnException opens a
 * recommendation dialog whose choice fills street, city, zip and house number and can mark the
 * address as trusted. The contacts button asks for READ_CONTACTS, launches a contact picker and
 * copies the picked contact into the fields. The picker's tag is kept in mPickContactTag and saved
 * with the field values, so the result listener can be attached again after the view is restored.
 */
package de.brilaro.cewe.applib.postcard.ui.task.editor.menubars;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.widget.ImageViewCompat;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.modules.CWMSetup;
import de.brilaro.cewe.applib.core.ui.form.BaseFormView;
import de.brilaro.cewe.applib.core.ui.form.DialogAddressRecommendations;
import de.brilaro.cewe.applib.core.ui.form.IFormValidate;
import de.brilaro.cewe.applib.core.ui.form.IFormViewModel;
import de.brilaro.cewe.applib.core.ui.form.model.FieldName;
import de.brilaro.cewe.applib.core.utils.ActivityLauncherFragment;
import de.brilaro.cewe.applib.core.utils.ActivityPermissionFragment;
import de.brilaro.cewe.applib.core.utils.UtilDrawable;
import de.brilaro.cewe.applib.postcard.R;
import de.brilaro.cewe.applib.postcard.ui.task.editor.ContactHelper;
import de.brilaro.cewe.resources.address_layouts.xml.AddressFieldMappings;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressType;
import de.brilaro.cewe.wdyppm.v1.Address;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.model.AddressCheckResponse;
import de.brilaro.cewe.xtci.model.AddressError;
import de.brilaro.cewe.xtci.model.Country;
import de.brilaro.core.i18n.CountryCode;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import std.Lang;

public class ViewAddressPostcard extends BaseFormView implements IFormViewModel<Address>, IFormValidate {

    /**
     * Request code passed with the READ_CONTACTS request in openAddressbook.
     */
    public static final int PERMISSIONS_REQUEST_READ_CONTACTS = 8;
    /**
     * Reset to false at the start of each markOnException and set to true only when the user
     * accepts a recommendation that reports itself as trusted.
     */
    private boolean mIsTrusted;
    /**
     * Tag returned by ActivityLauncherFragment for the running contact pick; saveState stores it
     * so restoreState can attach a new listener to it.
     */
    private String  mPickContactTag;


    public ViewAddressPostcard(Context context) {
        super(context, AddressType.POSTCARD_PRIVATE, false,false);
        if (mPickContactTag != null) {

            ActivityLauncherFragment.setListenerOf(getContext(), mPickContactTag, (resultCode, data) -> {
                onContactPicked(resultCode, data);
                return null;
            });
        }
    }

    /**
     * Gives the country name to store in the Address: the native translation for the user's
     * language in that country, or the layout name when there is no ISO code, no translation, or
     * the translation is just the code. For example, a user language of "en" and ISO "DE" ask for
     * a translation under Locale("en", "DE").
     */
    private String getCountryNameInCountriesNativeLocale(String countryNameFromLayout, String countryIso) {
        if ((countryIso == null)) {
            return countryNameFromLayout;
        }

        // get native translation for the PPM Address
        String userLanguage = mModuleManager.getModule(CWMXTCIService.class).getConfigurationAbstraction().getXTCIClientData().getLocale().getLanguage();

        String nativeCountryName = mModuleManager.getModule(CWMResources.class).getFactory().getTranslationProvider().translateToNative(CountryCode.getByCode(countryIso), new java.util.Locale(userLanguage, countryIso));

        // if no countryName was found in native language, we use the original one , which is the "userLanguage" Translation
        // of the country from layout
        if ((nativeCountryName == null) || (countryIso.equals(nativeCountryName))) {
            return countryNameFromLayout;
        }
        return nativeCountryName;
    }

    /**
     * Errors from earlier checks are cleared first, so only the result of this pass is shown;
     * focus moves to the failing fields only when validation fails.
     */
    @Override
    public boolean formValidates() {

        resetErrors();
        boolean validates = validateFields();

        if (!validates) {
            setFocusOrderOnErrors(true);

        }

        return validates;
    }

    @Override
    public void getForm(final Address addr) {

        // Fields are trimmed before they are read, so the Address gets no surrounding whitespace.
        trimAddressStrings();

        if (!isCompanyLayoutSelected()) {
            addr.setLayout("private");
        } else {
            addr.setLayout("company");
        }

        // The mapping table decides which PPM address property each layout field fills; a field
        // with no value is passed on as an empty string, never null.
        AddressFieldMappings.get().fillPPMAddress(addr,new AddressFieldMappings.Accessor() {
            @Override
            public String getFieldValue(AddressFieldMappings.Mapping m) {
                return getTrimmedOrEmptyFieldValue(FieldName.of(m.layoutField));
            }
        });

        // getSelectedCountry must return a country here, since its name and id are read without a
        // null check.
        Country selectedCountry = getSelectedCountry();
        addr.setCountry(getCountryNameInCountriesNativeLocale(selectedCountry.getName(), selectedCountry.getId()));
        addr.setIsoCountry(selectedCountry.getId());

    }

    /**
     * The locale of the address being entered: the user's language in the selected country, as
     * the country's native name is looked up.
     */
    public Locale getCurrentLocale() {
        String userLanguage = mModuleManager.getModule(CWMXTCIService.class).getConfigurationAbstraction().getXTCIClientData().getLocale().getLanguage();
        return new Locale(userLanguage, getSelectedCountry().getId());
    }

    /**
     * True when the selected country's id matches the id of any country from the article provider;
     * a missing entity or a null along the way (such as no selected country) is logged and gives
     * false.
     */
    public boolean isAddressInKeyaccountCountries() {

        try {
            List<Country> countries = mModuleManager.getModule(CWMResources.class).getFactory().getArticleProvider().getCountries();

            for (Country country : countries) {
                if (country.getId().equals(getSelectedCountry().getId())) {
                    return true;
                }
            }
        } catch (EntityNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Only a "company" layout switches the form; any other value leaves the current layout as it
     * is.
     */
    @Override
    public void setForm(Address addr) {

        this.resetErrors();
        if ("company".equals(addr.getLayout())) {
            setCompanyLayout(true);
        }


        AddressFieldMappings.get().receivePPMAddress(addr,new AddressFieldMappings.Setter() {
            @Override
            public void setFieldValue(AddressFieldMappings.Mapping m, String value) {
                // Mappings with no layout field have no form field to fill and are skipped.
                if (m.layoutField != null) {
                    ViewAddressPostcard.this.setFieldValue(FieldName.of(m.layoutField), value);
                }
            }
        });
        // Fill country
        setSelectedCountry(getFieldCountries().getByIso(addr.getIsoCountry()));
    }

    /**
     * Shows the address recommendation dialog if the given exception is an XTCIException describing an address error.
     * Returns true if the exception was handled.
     */
    public boolean markOnException(final XTCIException ex, final Runnable onDone) {

        // Trust is cleared on every failed check, so a trusted flag from an earlier dialog never
        // carries over to a new error.
        mIsTrusted = false;
        if (ex.getResponse() != null && ex.getResponse() instanceof AddressCheckResponse) {
            AddressCheckResponse response = (AddressCheckResponse) ex.getResponse();
            if (response.getContent() != null &&
                response.getContent().getAddresses() != null &&
                response.getContent().getAddresses().getAddresses() != null &&
                response.getContent().getAddresses().getAddresses().size() > 0) {

                // get the most relevant error only.
                final AddressError error = response.getContent().getAddresses().getAddresses().get(0).getError();
                if (error == null) {
                    // empty error element. There is no error ->fine
                    return true;
                }

                // The dialog is posted to the view's message queue instead of being shown from
                // within this call.
                post(new Runnable() {
                    @Override
                    public void run() {
                        showRecommendationDialog(error, onDone);
                    }
                });
                return true;
            } else if (ex.getErrorcode() == 14) {
                showRecommendationDialog(new AddressError(), onDone);
                return true;
            } else if (ex.getErrorcode() == 1002) {
                showRecommendationDialog(new AddressError(), onDone);
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the dialog with a snapshot of the current form made by getForm, so it compares the
     * error with what the user typed.
     */
    private void showRecommendationDialog(AddressError error, final Runnable onDone) {

        Address currentAddress = new Address();
        getForm(currentAddress);

        DialogAddressRecommendations
            .createRecommendationDialog(
                getContext(),
                error,
                currentAddress,
                (DialogAddressRecommendations.AddressRecommendation recommendation) -> {
                    setFieldValue(FieldName.STREET, recommendation.getStreet());
                    setFieldValue(FieldName.CITY, recommendation.getCity());
                    setFieldValue(FieldName.ZIP, recommendation.getZip());
                    setFieldValue(FieldName.HOUSE_NO, recommendation.getHouseNo());
                    setFieldValue(FieldName.HNO_ADDITIONAL, recommendation.getHouseNoAdditional());
                    if (recommendation.isTrusted()) {
                        mIsTrusted = true;
                    }
                    if (onDone != null) {
                        onDone.run();
                    }
                    setFocusOrderOnErrors(false);
                }).create()
            .show();
    }


    /**
     * Indicates if user alredy stated, that his address is trusted
     */
    public boolean isTrusted() {

        return mIsTrusted;
    }

    /**
     * Builds a transparent, tinted 24 dip contacts icon for the action bar, capped at the minimum
     * UI size, that starts the same flow as openAddressbook.
     */
    public View createActionBarOpenAddressBookButton() {
        ImageButton ib = new AppCompatImageButton(getContext());
        ib.setImageDrawable(UtilDrawable.getSizedDrawable(getContext(),
            R.drawable.ico_common_contacts, UIProperties.dipToPix(24)));
        ImageViewCompat.setImageTintList(ib, getResources().getColorStateList(R.color.actionbar_icon_color));
        ib.setBackgroundColor(Color.TRANSPARENT);
        ib.setMaxHeight(UIProperties.GetMinSize());
        ib.setScaleType(ImageView.ScaleType.CENTER);
        ib.setPadding(0, UIProperties.GetPadding(), UIProperties.GetMargin(), UIProperties.GetPadding());
        ib.setOnClickListener(v -> {
            this.openAddressbook();
        });
        return ib;
    }

    /**
     * Fills the form from the picked contact using the configured locale; on any result other than
     * RESULT_OK only the code is logged and the form stays as it was.
     */
    protected void onContactPicked(Integer resultCode, Intent data){
        if (resultCode == Activity.RESULT_OK) {

            Locale locale = mModuleManager.getModule(CWMSetup.class).getConfiguration().getLocale();
            de.brilaro.android.core.geo.Address addr = ContactHelper.createAddressFromResult(getContext().getContentResolver(), data, locale);

            // Errors are cleared first, since the picked values replace what was there; the whole
            // street string goes into STREET and the house number fields are not touched.
            this.resetErrors();
            setFieldValue(FieldName.FIRSTNAME, addr.getFirstname());
            setFieldValue(FieldName.LASTNAME, addr.getLastname());
            setFieldValue(FieldName.ZIP, addr.getPostalCode());
            setFieldValue(FieldName.CITY, addr.getCity());
            setFieldValue(FieldName.STREET, addr.getEntireStreet());
            setFieldValue(FieldName.COMPANY, addr.getCompany());
            // Try to find the country in the list, otherwise use the country of the contact
            Country addrCountry = getFieldCountries().getByAddress(addr);
            // The country field gets the name from the app's own list when the contact matches
            // one, or else the contact's own country text.
            if (addrCountry != null) {
                setFieldValue(FieldName.COUNTRY, addrCountry.getName());
            } else {
                setFieldValue(FieldName.COUNTRY, addr.getCountry());
            }
        } else {
            Lang.println("failed to get address: {}", resultCode);
        }
    }

    /**
     * Each call uses a new random request id; a true result from launchPermissionRequest opens the
     * picker right away, otherwise the picker opens only from onPermissionResult.
     */
    public void openAddressbook() {
        String requestId = UUID.randomUUID().toString();
        if (ActivityPermissionFragment.launchPermissionRequest(UtilsAndroid.contextToActivity(getContext()), requestId, Manifest.permission.READ_CONTACTS, PERMISSIONS_REQUEST_READ_CONTACTS, (permissions, grantResults) -> {
            onPermissionResult(permissions, grantResults);
            return null;
        })) {
            openAddressbookInternal();
        }

    }

    /**
     * The picker opens as soon as READ_CONTACTS shows as granted; in every other case a message
     * explains the denial and offers a button to the application settings.
     */
    private void onPermissionResult(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.READ_CONTACTS)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    openAddressbookInternal();
                    return;
                }
            }
        }

        Dlg.buildMessage(getContext())
            .setMessage(String.format(getResources().getString(R.string.permission_denied_dialog_text), getResources().getString(R.string.permission_id_contacts)))
            .addButton(R.string.button_opensettings, (Dialog dialog) -> {

                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                UtilsAndroid.contextToActivity(getContext()).startActivity(intent);


            })
            .create()
            .show();
    }

    /**
     * The returned tag is stored so a pick that finishes after the view is recreated can still
     * reach onContactPicked.
     */
    private void openAddressbookInternal() {
        try {
            mPickContactTag = ActivityLauncherFragment.launchIntent(UtilsAndroid.contextToActivity(getContext()),
                ContactHelper.createPickContentIntent(), (resultCode, data) -> {
                    onContactPicked(resultCode, data);
                    return null;
                });
        } catch (InterruptedException e) {
        }
    }


    /**
     * Saves the parent state under "super", then seven field values under their FieldName names
     * and the pick tag; restoreState reads exactly these keys, so both must change together.
     */
    protected Parcelable saveState(Bundle bundle) {
        return new UtilBundle.BundleBuilder(bundle).putParcelable("super", super.onSaveInstanceState()).putString(FieldName.FIRSTNAME.name(), getFieldValue(FieldName.FIRSTNAME)).putString(FieldName.LASTNAME.name(), getFieldValue(FieldName.LASTNAME)).putString(FieldName.ZIP.name(), getFieldValue(FieldName.ZIP)).putString(FieldName.CITY.name(), getFieldValue(FieldName.CITY)).putString(FieldName.STREET.name(), getFieldValue(FieldName.STREET)).putString(FieldName.COMPANY.name(), getFieldValue(FieldName.COMPANY)).putString(FieldName.COUNTRY.name(), getFieldValue(FieldName.COUNTRY)).putString("pickContactTag", mPickContactTag).getBundle();
    }

    /**
     * The state must be the Bundle built by saveState; the parent is restored first, then the
     * seven fields are set from their saved strings.
     */
    protected void restoreState(Parcelable state) {
        Bundle savedBundle = (Bundle) state;
        super.onRestoreInstanceState(savedBundle.getParcelable("super"));
        String pickContactTag = savedBundle.getString("pickContactTag");

        setFieldValue(FieldName.FIRSTNAME, savedBundle.getString(FieldName.FIRSTNAME.name()));
        setFieldValue(FieldName.LASTNAME, savedBundle.getString(FieldName.LASTNAME.name()));
        setFieldValue(FieldName.ZIP, savedBundle.getString(FieldName.ZIP.name()));
        setFieldValue(FieldName.CITY, savedBundle.getString(FieldName.CITY.name()));
        setFieldValue(FieldName.STREET, savedBundle.getString(FieldName.STREET.name()));
        setFieldValue(FieldName.COMPANY, savedBundle.getString(FieldName.COMPANY.name()));
        setFieldValue(FieldName.COUNTRY, savedBundle.getString(FieldName.COUNTRY.name()));

        // A pick that was still open when the state was saved gets its listener attached again
        // under the same tag, so its result is not lost.
        if (pickContactTag != null) {
            ActivityLauncherFragment.setListenerOf(UtilsAndroid.contextToActivity(getContext()),
                    pickContactTag, (resultCode, data) -> {
                        onContactPicked(resultCode, data);
                        return null;
                    });
        }
    }

}
