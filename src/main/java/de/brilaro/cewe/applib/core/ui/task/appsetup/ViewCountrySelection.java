/*
 * Offers the countries for one variant as a selectable list. The constructor reads the variant's
 * entries from the key account group provider, skips any locale in the blacklist, and stores each
 * locale with its name translated into the supported language. createAdapter then sorts the
 * entries and moves the device's default country to the top. A null variant, a failed lookup or an
 * empty result makes construction throw, so the list never starts empty.
 */
package de.brilaro.cewe.applib.core.ui.task.appsetup;

import android.content.Context;
import android.widget.Adapter;

import de.brilaro.cewe.applib.core.IActivityCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.UtilCountrySelection;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.keyaccountgroupprovider.KeyaccountGroupProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.benchmark.StopWatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ViewCountrySelection extends AbsViewListSelection<Country> {

    private final ArrayList<Locale> mCountries;
    private final Map<Locale, String> mTranslations;
    private final Locale mLocaleSupportedLanguage;

    public ViewCountrySelection(UIController controller, Context context, boolean isTabletLayout, boolean showSettingsInMessage, Locale localeSupportedLanguage, String variant, final Set<Locale> blacklist) {
        super(controller, context, isTabletLayout, showSettingsInMessage, true, false);
        mTextSub.setText(R.string.dialog_choose_country_submsg);
        mLocaleSupportedLanguage = localeSupportedLanguage;
        // The context must be an IActivityCewe, otherwise this cast throws.
        CWMResources cweMResources = (CWMResources) ((IActivityCewe) context).getCEWE().getModule(CWMResources.class);
        CWResources factory = cweMResources.getFactory();


        if (variant == null) {
            throw new IllegalStateException("variant not set");
        }
        mCountries = new ArrayList<>();
        mTranslations = new HashMap<>();
        try {
            StopWatch sw = new StopWatch();
            sw.start();
            for (KeyaccountGroupProvider.Entry entry : factory.getKeyaccountGroupProvider().getEntries(variant)) {
                if (!blacklist.contains(entry.getLocale())) {
                    mCountries.add(entry.getLocale());
                    // Each kept locale gets its display name computed once here, so the adapter
                    // can sort without translating again.
                    mTranslations.put(entry.getLocale(), UtilCountrySelection.translate(entry.getLocale(), mLocaleSupportedLanguage, factory));
                }
            }
            // Prints the time taken to collect and translate the countries.
            System.out.println("needed for country translation: " + sw.stop().getAsMilliseconds());
        } catch (EntityNotFoundException e) {
            throw new RuntimeException(e);
        }

        if (mCountries.size() == 0) {
            throw new RuntimeException("there must be at least a single country");
        }
    }

    @Override
    protected Adapter createAdapter(int tabletOffset, int itemWidth, int maxImageSize) {
        AdapterCountry map = new AdapterCountry(getContext(), mCountries, mTranslations, mLocaleSupportedLanguage, tabletOffset, itemWidth, maxImageSize);
        map.sort();
        // Uses the device's default country code, so that country is listed first even though the
        // rest stay sorted.
        map.toTop(Locale.getDefault().getCountry());
        return map;
    }
}
