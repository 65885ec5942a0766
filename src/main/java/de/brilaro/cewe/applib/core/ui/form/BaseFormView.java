/*
 * Builds and runs a form of text inputs that are keyed by FieldName. In the address constructor,
 * loadLayout runs on a background thread: it fetches the countries, chooses a country code and
 * gets the private or company layout. buildFields then rebuilds the rows on the main thread and
 * carries the typed values over. mLoaded and the mWhenLoaded queue, both guarded by the
 * mWhenLoaded lock, let callers hold work until a build finishes, and every reload (switch toggle
 * or new country) resets them. Validation checks the trimmed values against the stored Field
 * specs, and the views it marks are kept in mErrorViews for resetErrors and focusing.
 */
package de.brilaro.cewe.applib.core.ui.form;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.CFWModuleManager;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.form.model.FieldName;
import de.brilaro.cewe.applib.core.utils.UtilResources;
import de.brilaro.cewe.resources.address_layouts.xml.Field;
import de.brilaro.cewe.resources.address_layouts.xml.Layout;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressLayoutProvider;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressType;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.model.Country;
import de.brilaro.core.concurrent.Forked;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * A form of text fields. Address forms build their fields from the address layout of their
 * address type and the selected country (rows of fields, each with its label, length limits,
 * pattern and whether it is mandatory), loaded in the background; with a company switch the
 * company variant of the layout is used while it is on. Fields are read and written by their
 * {@link FieldName}; errors are shown on the field views and cleared together.
 */
public class BaseFormView extends LinearLayout {
    public static final String EMAIL_VALIDATION_REGEX = "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$";

    protected final Context mContext;
    /**
     * Only the address constructor sets this. loadLayout, which uses it, is reached only from that
     * constructor, from its company switch, or from setSelectedCountry when there is an address
     * type.
     */
    protected CFWModuleManager mModuleManager;

    private final AddressType mAddressType;
    private final boolean mWithCountries;
    private final CheckBox mCompanySwitch;
    /**
     * In the plain constructor this is the form itself. Here it is a child placed below the
     * switch, so rebuilding the fields removes nothing else.
     */
    private final LinearLayout mFieldsView;
    /**
     * The insertion order is the layout's order, row by row and left to right, and both carrying
     * values over and validation follow it. mFieldSpecs holds the layout Field under the same
     * keys.
     */
    private final Map<FieldName, TextInputWithHint> mFields = new LinkedHashMap<>();
    private final Map<FieldName, Field> mFieldSpecs = new LinkedHashMap<>();
    /**
     * Views are kept in the order their errors were set, and a field marked twice appears twice.
     */
    private final List<View> mErrorViews = new ArrayList<>();
    /**
     * Also serves as the lock for mLoaded, since whenLoaded may be called from any thread while
     * buildFields finishes on the main thread.
     */
    private final List<Runnable> mWhenLoaded = new ArrayList<>();
    /**
     * Filled by the background load whenever it finds the list empty, while getters may read it
     * from the main thread.
     */
    private final FieldCountries mCountries = new FieldCountries();
    private Country mSelectedCountry;
    private boolean mLoaded;

    /**
     * A form whose views the subclass adds itself.
     */
    public BaseFormView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mContext = context;
        mAddressType = null;
        mWithCountries = false;
        mCompanySwitch = null;
        mFieldsView = this;
        // There is no layout to wait for, so whenLoaded runs its work at once.
        mLoaded = true;
    }

    /**
     * An address form of that type; withCountries loads the countries that can be selected,
     * withCompanySwitch adds the switch to the company variant of the layout.
     */
    public BaseFormView(Context context, AddressType addressType, boolean withCountries, boolean withCompanySwitch) {
        super(context);
        setOrientation(VERTICAL);
        mContext = context;
        mAddressType = addressType;
        mWithCountries = withCountries;
        mModuleManager = AbsApplicationCewe.getInstance(context).getCEWEModuleManager();
        // The switch exists only if it was asked for and the type has both variants. Otherwise
        // isCompanyLayoutSelected is false and the private variant is used.
        if (withCompanySwitch && addressType.getId().hasPrivateOrCompanyVariant()) {
            mCompanySwitch = new CheckBox(context);
            mCompanySwitch.setText(R.string.form_company_address);
            // Each toggle starts a full reload, and buildFields keeps the values of fields that
            // appear in both layouts.
            mCompanySwitch.setOnCheckedChangeListener((button, checked) -> loadLayout());
            addView(mCompanySwitch);
        } else {
            mCompanySwitch = null;
        }
        mFieldsView = new LinearLayout(context);
        mFieldsView.setOrientation(VERTICAL);
        addView(mFieldsView);
        // The form starts out not loaded, and no fields exist until the background load posts
        // buildFields.
        loadLayout();
    }

    public AddressType getAddressType() {
        return mAddressType;
    }

    /**
     * Loads the layout for the address type, the company switch and the selected country in the
     * background, then builds the fields, keeping the values of fields that stay.
     */
    private void loadLayout() {
        synchronized (mWhenLoaded) {
            // Reset before the fork, so work passed to whenLoaded in the meantime waits for this
            // load's fields.
            mLoaded = false;
        }
        // Read here, before the fork, so the background code does not touch the CheckBox.
        final boolean company = isCompanyLayoutSelected();
        Forked.forkRunIgnoreInterrupt(() -> {
            try {
                AddressLayoutProvider provider = mModuleManager.getModule(CWMResources.class).getFactory().getAddressLayoutProvider();
                CWMXTCIService xtci = mModuleManager.getModule(CWMXTCIService.class);
                // Countries come from the applib's CWMResources module, while layouts come from
                // the resources module's provider.
                if (mWithCountries && mCountries.countries.isEmpty()) {
                    mCountries.countries.addAll(mModuleManager.getModule(de.brilaro.cewe.applib.core.modules.CWMResources.class).getFactory()
                            .getArticleProvider().getCountries());
                }
                // The selected country's code is used first. Otherwise the client locale's country
                // is used: for example, locale de_DE gives "DE", and the country whose id equals
                // it, ignoring case, becomes selected.
                String countryCode = getSelectedCountryCode();
                if (countryCode == null) {
                    countryCode = xtci.getConfigurationAbstraction().getXTCIClientData().getLocale().getCountry();
                    // until one is selected, the form's country is the one whose layout it shows
                    for (Country country : mModuleManager.getModule(de.brilaro.cewe.applib.core.modules.CWMResources.class).getFactory()
                            .getArticleProvider().getCountries()) {
                        // The null check keeps the first match.
                        if (mSelectedCountry == null && country.getId().equalsIgnoreCase(countryCode)) {
                            mSelectedCountry = country;
                        }
                    }
                }
                AddressLayoutProvider.LayoutType type = company ? mAddressType.getId().getCompanyVariant() : mAddressType.getId().getPrivateVariant();
                Layout layout = provider.getAddressLayout(type, countryCode, xtci.getConfigurationAbstraction().getXTCIClientData().getKeyaccountId());
                // The views are built on the main thread, using the layout captured here.
                main.runLater(() -> buildFields(layout));
            } catch (Exception e) {
                // After a failure no buildFields runs, so mLoaded stays false and queued work
                // stays queued.
                LoggerFactory.getLogger(BaseFormView.class).error("cannot load the address layout for {}", mAddressType, e);
            }
        });
    }

    private void buildFields(Layout layout) {
        // The texts are saved before the views are removed. A field in the new layout gets its old
        // text back, for example a street typed before switching to the company layout, while a
        // field that is dropped loses its text for good.
        Map<FieldName, String> values = new LinkedHashMap<>();
        for (Map.Entry<FieldName, TextInputWithHint> e : mFields.entrySet()) {
            values.put(e.getKey(), e.getValue().getText());
        }
        mFieldsView.removeAllViews();
        mFields.clear();
        mFieldSpecs.clear();
        for (Layout.Row row : layout.getRows()) {
            LinearLayout rowView = new LinearLayout(mContext);
            rowView.setOrientation(HORIZONTAL);
            for (Field field : row.getFields()) {
                // A layout field with no FieldName gets no view, no spec and no validation.
                FieldName name = FieldName.of(field.getName());
                if (name == null) {
                    continue;
                }
                TextInputWithHint input = new TextInputWithHint(mContext);
                input.addView(new TextInputEditText(mContext));
                // the label names a string resource
                input.setHint(UtilResources.getStringResourceByName(mContext, field.getLabel_mps() != null ? field.getLabel_mps() : field.getName()));
                input.setSingleLine(true);
                if (name == FieldName.PHONE) {
                    input.setInputType(InputType.TYPE_CLASS_PHONE);
                }
                // The limit is a string in the layout: blank, non-numeric, zero or negative means
                // no limit.
                Integer max = toInt(field.getMaxLength());
                if (max != null && max > 0) {
                    input.setMaxTextLength(max);
                }
                if (values.get(name) != null) {
                    input.setText(values.get(name));
                }
                // Zero width and weight 1 share the row evenly, so two fields each take half.
                rowView.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                mFields.put(name, input);
                mFieldSpecs.put(name, field);
            }
            // A row whose fields were all skipped is left out.
            if (rowView.getChildCount() > 0) {
                mFieldsView.addView(rowView);
            }
        }
        // The country field shows the selected country's name, replacing any text that was carried
        // over.
        if (mSelectedCountry != null && mFields.containsKey(FieldName.COUNTRY)) {
            mFields.get(FieldName.COUNTRY).setText(mSelectedCountry.getName());
        }
        // The queue is copied and cleared under the lock and run after it is released, so a
        // runnable that calls whenLoaded runs at once and does not change the list being iterated.
        List<Runnable> waiting;
        synchronized (mWhenLoaded) {
            mLoaded = true;
            waiting = new ArrayList<>(mWhenLoaded);
            mWhenLoaded.clear();
        }
        for (Runnable r : waiting) {
            r.run();
        }
    }

    /**
     * Trims first: " 35 " gives 35, while null, "" or "abc" gives null.
     */
    private static Integer toInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean isLoaded() {
        synchronized (mWhenLoaded) {
            return mLoaded;
        }
    }

    /**
     * Runs r on the main thread once the fields are built: at once if they are.
     */
    public void whenLoaded(Runnable r) {
        synchronized (mWhenLoaded) {
            if (!mLoaded) {
                mWhenLoaded.add(r);
                return;
            }
        }
        // Runs outside the lock, so r does not hold it.
        main.runNow(r);
    }

    public void setCompanyLayout(boolean company) {
        // A switch that already matches is left alone, which avoids a reload. Without a switch the
        // call does nothing.
        if (mCompanySwitch != null && mCompanySwitch.isChecked() != company) {
            mCompanySwitch.setChecked(company);
        }
    }

    public boolean isCompanyLayoutSelected() {
        return mCompanySwitch != null && mCompanySwitch.isChecked();
    }

    /**
     * The field's text, or null if the form has no such field.
     */
    public String getFieldValue(FieldName name) {
        TextInputWithHint field = mFields.get(name);
        return field == null ? null : field.getText();
    }

    public String getTrimmedOrEmptyFieldValue(FieldName name) {
        String value = getFieldValue(name);
        // A missing field gives "", so length checks never see null.
        return value == null ? "" : value.trim();
    }

    /**
     * Sets the field's text; a field the form does not have is left out.
     */
    public void setFieldValue(FieldName name, String value) {
        TextInputWithHint field = mFields.get(name);
        if (field != null) {
            field.setText(value);
        }
    }

    public void trimAddressStrings() {
        for (TextInputWithHint field : mFields.values()) {
            String value = field.getText();
            // Only fields whose text changes are rewritten; for example " Main St " becomes "Main
            // St".
            if (!value.equals(value.trim())) {
                field.setText(value.trim());
            }
        }
    }

    public FieldCountries getFieldCountries() {
        return mCountries;
    }

    public Country getSelectedCountry() {
        return mSelectedCountry;
    }

    public String getSelectedCountryCode() {
        return mSelectedCountry == null ? null : mSelectedCountry.getId();
    }

    /**
     * Selects the country (null keeps the current one) and loads its layout.
     */
    public void setSelectedCountry(Country country) {
        // The same id causes no reload. A plain form with no address type stores the country but
        // does not reload.
        if (country == null || (mSelectedCountry != null && mSelectedCountry.getId().equals(country.getId()))) {
            return;
        }
        mSelectedCountry = country;
        if (mAddressType != null) {
            loadLayout();
        }
    }

    /**
     * Checks every field against its layout (mandatory, minimum and maximum length, pattern) and
     * marks the ones that fail.
     */
    public boolean validateFields() {
        boolean ok = true;
        for (Map.Entry<FieldName, Field> e : mFieldSpecs.entrySet()) {
            Field spec = e.getValue();
            // Every spec key also has a field, since buildFields fills both maps together.
            String value = getTrimmedOrEmptyFieldValue(e.getKey());
            Integer min = toInt(spec.getMinLength());
            Integer max = toInt(spec.getMaxLength());
            String error = null;
            if (value.isEmpty()) {
                // Mandatory means "true" in any case, or "1". An empty optional field passes, and
                // the length and pattern checks apply only to non-empty values.
                if ("true".equalsIgnoreCase(spec.getMandatory()) || "1".equals(spec.getMandatory())) {
                    error = mContext.getString(R.string.form_error_mandatory);
                }
            } else if ((min != null && value.length() < min) || (max != null && max > 0 && value.length() > max)
                    || (spec.getPattern() != null && !spec.getPattern().isEmpty() && !value.matches(spec.getPattern()))) {
                // For example, a minimum of 5 fails "123". String.matches needs the pattern to
                // cover the whole value.
                error = mContext.getString(R.string.form_error_invalid);
            }
            if (error != null) {
                // Marks add to earlier ones, which stay until resetErrors.
                setError(e.getKey(), error);
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Shows the message on the field.
     */
    public void setError(FieldName fieldName, String msg) {
        TextInputWithHint field = mFields.get(fieldName);
        if (field != null) {
            setErrorView(field, msg);
        }
    }

    protected void setErrorView(View view, String msg) {
        // IErrorSettable is checked first, so a view that is both uses its own setError.
        if (view instanceof IErrorSettable) {
            ((IErrorSettable) view).setError(msg);
        } else if (view instanceof TextView) {
            ((TextView) view).setError(msg);
        }
        // A view of neither type is still recorded, and resetErrors skips it in the same way.
        mErrorViews.add(view);
    }

    public void resetErrors() {
        for (View view : mErrorViews) {
            if (view instanceof IErrorSettable) {
                ((IErrorSettable) view).setError(null);
            } else if (view instanceof TextView) {
                ((TextView) view).setError(null);
            }
        }
        mErrorViews.clear();
    }

    /**
     * With focusFirst, the first field showing an error takes the focus.
     */
    public void setFocusOrderOnErrors(boolean focusFirst) {
        if (focusFirst && !mErrorViews.isEmpty()) {
            // The first error set wins, which after validateFields is the earliest failing field
            // in layout order.
            mErrorViews.get(0).requestFocus();
        }
    }

    /**
     * The countries an address can be in, found by ISO code or by an address's country.
     */
    public static class FieldCountries {
        /**
         * The background load adds to the list while the getters iterate it, and each iteration
         * holds the list's lock, as a synchronized list requires.
         */
        private final List<Country> countries = Collections.synchronizedList(new ArrayList<>());

        public Country getByIso(String iso) {
            if (iso == null) {
                return null;
            }
            synchronized (countries) {
                for (Country c : countries) {
                    if (iso.equalsIgnoreCase(c.getId())) {
                        return c;
                    }
                }
            }
            return null;
        }

        /**
         * The ISO code is tried first, then the name ignoring case: iso null and name "Germany"
         * matches by name.
         */
        private Country get(String iso, String name) {
            Country c = getByIso(iso);
            if (c == null && name != null) {
                synchronized (countries) {
                    for (Country country : countries) {
                        if (name.equalsIgnoreCase(country.getName())) {
                            return country;
                        }
                    }
                }
            }
            return c;
        }

        public Country getByAddress(de.brilaro.cewe.xtci.model.Address address) {
            return get(address.getIsoCountry(), address.getCountry());
        }

        public Country getByAddress(de.brilaro.cewe.wdyppm.v1.Address address) {
            return get(address.getIsoCountry(), address.getCountry());
        }

        public Country getByAddress(de.brilaro.android.core.geo.Address address) {
            return get(address.getCountryISO(), address.getCountry());
        }
    }
}
