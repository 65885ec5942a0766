/*
 * Bootstraps the app's customization at module creation and registers the module as a service. It
 * reads the active customization from the raw customizations XML, feeds its client id and name
 * plus device statistics into the XTCI service configuration, and then tries to finish the initial
 * setup without user input. It tries a campaign reference (CREF) from the first provider that
 * answers, then a single non-generic keyaccount entry from the resources, then legacy setup data.
 * `mConfig` must exist before the XML is read, because the override group id comes from it.
 * Build-flavor checks and the resolved `PhotoworldCustomization` are exposed to other modules
 * afterwards.
 */
package de.brilaro.cewe.applib.core.modules;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.brilaro.wdg.MemoryManager;

import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.app.CriticalModuleException;
import de.brilaro.cewe.app.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.AppLibSpecificsFactory;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.cref.CREF_AppsFlyerAttribution;
import de.brilaro.cewe.applib.core.modules.cref.CREF_AppsFlyerDeeplink;
import de.brilaro.cewe.applib.core.modules.cref.CREF_PlayStoreReferral;
import de.brilaro.cewe.applib.core.modules.cref.CREF_Provider;
import de.brilaro.cewe.applib.core.modules.cref.CREF_Response;
import de.brilaro.cewe.applib.core.modules.setup.legacy.AppSetupData;
import de.brilaro.cewe.applib.core.modules.setup.legacy.RewritingObjectInputStream;
import de.brilaro.cewe.applib.core.utils.UtilDeeplink;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.keyaccountgroupprovider.KeyaccountGroupProvider;
import de.brilaro.cewe.xtci.CREF;
import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIClientData;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.cewe.xtci.enums.KeyaccountsVisibility;
import de.brilaro.cewe.xtci.internal.XTCIImpl;
import de.brilaro.cewe.xtci.model.Keyaccount;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponse;
import de.brilaro.cewe.xtci.model.SessionStatistics;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.i18n.CountryCode;
import de.brilaro.core.i18n.UtilI8N;
import de.brilaro.core.text.UtilText;
import de.brilaro.core.xml.dom.FormatException;
import de.brilaro.core.xml.dom.XML;
import de.brilaro.core.xml.dom.XMLDocument;
import de.brilaro.core.xml.dom.XMLElement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import kotlin.collections.CollectionsKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

import std.services.ServiceContainer;
import std.services.Services;

public class CWMCustomization extends CWModule {

    /**
     * Module id is the fully qualified class name, so it stays unique among modules registered by
     * class.
     */
    final public static String ID = CWMCustomization.class.getName();
    private Logger                mLogger = LoggerFactory.getLogger(getClass());
    /**
     * Filled once in `cwModuleCreate` from the XML entry whose `keyaccountGroup` matches the
     * active id; it is null before creation.
     */
    private PhotoworldCustomization mCustomization;
    private CWCCustomization mConfig;
    /**
     * Stays true unless `cwModuleCreate` finds the setup already complete on entry. A setup
     * finished during this start still counts as initial.
     */
    private boolean                     mIsInitialSetup = true;
    private AbsApplicationCewe          mContext;

    /**
     * Service registration made in the `finally` of `cwModuleCreate`; both `reset` and
     * `cwModuleDestroy` remove it, and each checks for null because creation may not have run.
     */
    private ServiceContainer.DeclaredModule mRef;

    /**
     * Build flavor, compared case-insensitively by the `isCust…` checks below.
     */
    private String mCustomer;

    public CWMCustomization(Context context, ModuleDependency... deps) {
        super(ID, deps);

        // Resolves the application object once; `getContext()` and the install-time lookups use it
        // later.
        mContext = AbsApplicationCewe.getInstance(context);

        mCustomer = mContext.getBuildFlavor();
    }

    @Override
    public void reset(CWModuleManager moduleManager) {
        super.reset(moduleManager);

        // Removes the service registered during creation, so a later create can register again.
        if(mRef != null){
            mRef.remove();
        }
    }

    /**
     * Immutable snapshot of one customization entry from the raw XML, built only by
     * `createActiveCustomization`.
     */
    public static class PhotoworldCustomization {
        private String               id;
        private boolean              supportsCampaign;
        private int                  clientId;
        private String               clientName;
        private Set<Locale> deactivatedCountries;
        private java.util.Set<String> deactivatedProjectManagers;
        private String defaultDeactivatedArticles;

        public PhotoworldCustomization(String id, Set<Locale> deactivatedCountries, boolean supportsCampaign, int clientId, String clientName, Set<String> deactivatedProjectManagers, String defaultDeactivatedArticles) {
            this.id = id;
            // Wrapped as an unmodifiable view, so callers of `getDeactivatedCountries` can't add
            // or remove locales. The project-manager set below is stored as passed.
            this.deactivatedCountries = Collections.unmodifiableSet(deactivatedCountries);
            this.supportsCampaign = supportsCampaign;
            this.clientId = clientId;
            this.clientName = clientName;
            this.deactivatedProjectManagers = deactivatedProjectManagers;
            this.defaultDeactivatedArticles = defaultDeactivatedArticles;
        }

        public boolean supportsCampaign() {
            return supportsCampaign;
        }

        public String getId() {
            return id;
        }

        /**
         * Returns the same field as `supportsCampaign()`.
         */
        public boolean isSupportsCampaign() {
            return supportsCampaign;
        }

        public int getClientId() {
            return clientId;
        }

        public String getClientName() {
            return clientName;
        }

        public Set<Locale> getDeactivatedCountries() {
            return deactivatedCountries;
        }

        public Set<String> getDeactivatedProjectManagers(){
            return deactivatedProjectManagers;
        }

        public String getDefaultDeactivatedArticles(){
            return defaultDeactivatedArticles;
        }
    }

    public boolean isInitialSetup() {
        return mIsInitialSetup;
    }

    @Override
    protected void cwModuleCreate(CWModuleManager moduleManager) throws CriticalModuleException {
        // Order matters here: `mConfig` is created before `createActiveCustomization`, which reads
        // the override group id from it. The group id is written back only after the customization
        // is resolved.
        try {
            CWMConfiguration configModule = moduleManager.getModule(CWMConfiguration.class);
            CWMSetup.CWCSetup setup = new CWMSetup.CWCSetup(configModule.getConfiguration());
            mConfig = new CWCCustomization(configModule.getConfiguration());
            mCustomization = createActiveCustomization(configModule.getConfiguration());
            mConfig.setKeyaccountGroupId(mCustomization.getId());


            // XTCI settings are filled on every start, even when setup is already complete, so
            // install and update dates and statistics stay current.
            CWCXTCIService cfg = new CWCXTCIService(configModule.getConfiguration());
            cfg.setClientId(mCustomization.getClientId());
            cfg.setClientName(mCustomization.getClientName());
            cfg.setSoftwareSource("MB");
            cfg.setClientVersion(mContext.getCEWEVersionName());
            // `getAppFirstInstallTime` returns 0 when the package can't be found, which becomes
            // the epoch date here.
            cfg.setInstallDate(new Date(getAppFirstInstallTime(getContext())));
            cfg.setLastUpdate(new Date(getAppLastUpdateTime(getContext())));

            // A stored keyaccount id is passed through `rewriteKeyaccountId`; when no id is
            // stored, nothing is written.
            if (cfg.getEntry(CWCXTCIService.XTCI_KEYACCOUNT_ID).getInteger() != null) {
                cfg.setKeyaccount(rewriteKeyaccountId(cfg.getEntry(CWCXTCIService.XTCI_KEYACCOUNT_ID).getInteger()));
            }
            updateStatistics(cfg);


            // Already set up: the only effect is clearing the initial-setup flag. The campaign and
            // recovery steps below run only for an incomplete setup.
            if (setup.isSetupComplete()) {
                mLogger.info("nothing to do, setup is complete");
                mIsInitialSetup = false;
            } else {
                if (mCustomization.supportsCampaign) {
                    // The stored CREF type is cleared first, so a failed or empty provider lookup
                    // leaves no type from an earlier campaign behind.
                    mConfig.setCREFType(null); // clear old campaign before
                    CREF_Response response = requestCREF();

                    if (response != null) {
                        CREF cref = response.getCref();
                        // Only a CREF that asks to switch the trading partner tries to complete
                        // setup directly. `finishSetup` returns false when the keyaccount can't be
                        // verified, and then the recovery steps below still run.
                        if (cref.getSwitchTradingPartner()) {
                            // we do have a provider, try to complete the setup in one step using the CREF
                            String specialCustomerId = UtilDeeplink.getSpecialCustomerId(getContext());
                            mLogger.info("First start with cref and scid: {}", specialCustomerId);
                            finishSetup(cref, specialCustomerId);
                        }

                        // The CREF type, persistable CREF and campaign string are stored whether
                        // or not setup finished, and both config layers are committed.
                        mConfig.setCREFType(response.getType());
                        mConfig.setCREF(cref.toPersistableString());
                        cfg.setCampaign(cref.toCREFString());
                        cfg.commit();
                        configModule.commit();
                    }
                }

                // The campaign step may have finished setup. Returning here still runs the
                // `finally` block, so the service is registered.
                if (setup.isSetupComplete()) {// check another time
                    return;
                }

                // setup is still incomplete, try to recover without user interaction

                // look at the resources to see if we have something
                CWMResources resourcesModule = moduleManager.getModule(CWMResources.class);
                // Returns an entry only when the group maps to exactly one non-generic keyaccount;
                // otherwise the legacy data is tried.
                KeyaccountGroupProvider.Entry legacyEntry = hasAlreadyEverythingForSetup(resourcesModule);

                if (legacyEntry == null) {
                    // nothing given from our resources? Ok, see what legacy may have left over
                    AppSetupData appSetup = RewritingObjectInputStream.loadLegacy(mContext);
                    if (appSetup != null) {
                        mLogger.info("yeah, found out that I can already complete the whole setup thingy using legacy stuff");
                        // The legacy keyaccount partner is preferred, and the plain keyaccount is
                        // the fallback. Both can be null, and null is then passed on to
                        // `CWMSetup.finishSetup`.
                        Integer keyaccountPartner = appSetup.getKeyaccountPartner();
                        if (keyaccountPartner == null) {
                            keyaccountPartner = appSetup.getKeyaccount();
                        }

                        CountryCode countryCode = CountryCode.getByCode(appSetup.getCountryISOCode());
                        CWMSetup.finishSetup(mContext, moduleManager, keyaccountPartner, null, countryCode);
                        // Legacy data is deleted only after `finishSetup` returns. If finishing
                        // throws, the file stays and the exception becomes a
                        // `CriticalModuleException`.
                        RewritingObjectInputStream.deleteLegacy(mContext);
                    }
                } else {
                    mLogger.warn("yeah, found out that I can already complete the whole setup thingy");
                    CWMSetup.finishSetup(getContext(), moduleManager, legacyEntry.getKeyaccountId(), null, CountryCode.getByCode(legacyEntry.getLocale().getCountry()));
                }
            }
        } catch (Exception e) {
            // Every failure, including the XML errors and `InternalError`-free checked exceptions
            // from `createActiveCustomization`, is reported as a critical module failure.
            throw new CriticalModuleException(e);
        } finally {
            // Runs on success, on early return and on failure alike, so the module is registered
            // as a service even when creation threw.
            mRef = Services.provide(mContext, this);
            mRef.start();

        }
    }

    /**
     * Reports technical parameters and statistics to the XTCI client statistics.
     */
    private void updateStatistics(CWCXTCIService cfg) {
        //width and height display size: API 17+ (Multiple-Display aware)
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // `getRealMetrics` reports the full physical display, system bars included.
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);

        // Converts physical pixels to density-independent points. Example: 1080 px wide at 420
        // xdpi gives 420 / 160 = 2.625, and 1080 / 2.625 = 411.4, which truncates to 411.
        int dpiX = (int) ((float) metrics.widthPixels /
                (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        int dpiY = (int) ((float) metrics.heightPixels /
                (metrics.ydpi / DisplayMetrics.DENSITY_DEFAULT));
        XTCIClientData.Statistics stats = cfg.getXTCIClientStatistics();
        // Starts from the stored statistics, so fields not set below keep their earlier values.
        SessionStatistics stst = new SessionStatistics(stats);
        // Screen DPI is the mean of the horizontal and vertical densities, e.g. (420 + 418) / 2 =
        // 419.0.
        stst.setScreenDPI((metrics.xdpi + metrics.ydpi) / 2.0);
        stst.setScreenResolution(metrics.widthPixels, metrics.heightPixels);
        stst.setScreenPoints(dpiX, dpiY);
        stst.setCPUCores(Runtime.getRuntime().availableProcessors());
        stst.setDevice(Build.MANUFACTURER + " " + Build.MODEL);
        stst.setDistributionChannel("PlayStore");
        stst.setRAM(MemoryManager.getPhysicalMemorySize());
        stst.setFreeDiskSpace(mContext.getFilesDir().getFreeSpace());
        stst.setSoftwareSource("MB");
        stst.setOS("Android");
        stst.setOSVersion(Build.VERSION.SDK_INT + "");
        stst.setOSArch(System.getProperty("os.arch"));
        // Only this call writes the statistics back to the configuration; the caller commits them
        // later, and only on the campaign path.
        cfg.setXTCIClientStatistics(stst.asStatistics());
    }


    public boolean isCustPixum() {
        // The build flavor is lowercased before comparing, so a flavor that differs only in letter
        // case still matches. Each `isCust…` check below works the same way.
        if(mCustomer.toLowerCase().equals("photoworldpixum")) return true;
        return false;
    }
    public boolean isCustKruidvat() {
        if(mCustomer.toLowerCase().equals("photoworldkruidvat")) return true;
        return false;
    }
    public boolean isCustLeclerc() {
        if(mCustomer.toLowerCase().equals("photoworldleclerc")) return true;
        return false;
    }
    public boolean isCustHartlauer() {
        if(mCustomer.toLowerCase().equals("photoworldhartlauer")) return true;
        return false;
    }
    public boolean isCustSmartphoto() {
        if(mCustomer.toLowerCase().equals("photoworldsmartphoto")) return true;
        return false;
    }
    public boolean isCustDm() {
        if(mCustomer.toLowerCase().equals("photoworlddm")) return true;
        return false;
    }
    public boolean isCustFnac() {
        if(mCustomer.toLowerCase().equals("photoworldfnac")) return true;
        return false;
    }
    public boolean isCustPhooto() {
        if(mCustomer.toLowerCase().equals("photoworldphooto")) return true;
        return false;
    }
    public boolean isCustMigros() {
        if(mCustomer.toLowerCase().equals("photoworldmigros")) return true;
        return false;
    }
    public boolean isCustSystemeU() {
        if(mCustomer.toLowerCase().equals("photoworldsysteme_u")) return true;
        return false;
    }
    public boolean isCustCardiety() {
        if(mCustomer.toLowerCase().equals("cardiety")) return true;
        return false;
    }

    /**
     * Returns true if the build flavor belongs to one dedicated customer.
     */
    public boolean isSingleCustomer(){
        // True when the build flavor matches any of the eleven `isCust…` checks above; any other
        // flavor gives false.
        if (
                isCustDm()
                        || isCustFnac()
                        || isCustHartlauer()
                        || isCustKruidvat()
                        || isCustLeclerc()
                        || isCustMigros()
                        || isCustPhooto()
                        || isCustPixum()
                        || isCustSmartphoto()
                        || isCustSystemeU()
                        || isCustCardiety()
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the entries of the configured keyaccount group. It returns the entry only if there
     * is exactly one, it is non-null and it isn't generic. An empty list, several entries or a
     * generic entry give null. `getEntries` can throw `EntityNotFoundException`.
     */
    public KeyaccountGroupProvider.Entry hasAlreadyEverythingForSetup(CWMResources resources) throws EntityNotFoundException {

        List<KeyaccountGroupProvider.Entry> entries =
            resources.getFactory().getKeyaccountGroupProvider()
                    .getEntries(mConfig.getKeyaccountGroup());
        if(entries.size() == 1 && entries.get(0) != null && !entries.get(0).isGeneric()) {
            return entries.get(0);
        }

        return null;
    }

    private boolean finishSetup(CREF cref, String scid)
            throws InterruptedException, IOException {
        // A null result means the CREF couldn't be verified against the supported keyaccounts;
        // setup is then left to the caller's fallbacks.
        CREFResult crefResult = checkCREF(cref);

        if (crefResult == null) {
            return false;
        }

        int keyaccountId = crefResult.getKeyAccountId();
        String country = crefResult.getCountry();

        Logger log = LoggerFactory.getLogger(CWMCustomization.class);
        log.debug("finishSetup {} , {}", keyaccountId, scid);

        // This local shadows the field; it is used only to reach the module manager for
        // `CWMSetup.finishSetup`.
        AbsApplicationCewe mContext = AbsApplicationCewe
                .getInstance(getContext());

        // The special customer id comes from the deeplink and may be null; the country is the
        // primary-locale country that `checkCREF` verified.
        CWMSetup.finishSetup(getContext(), mContext.getCEWEModuleManager(), keyaccountId, scid,
                CountryCode.getByCode(country));
        return true;
    }

    /**
     * Verifies the keyaccount named by a CREF against the client's keyaccount group and returns
     * its id with the primary-locale country, or null when it doesn't match. Any failure except an
     * interrupt also gives null.
     */
    public CREFResult checkCREF(CREF cref) throws InterruptedException {
        try {
            XTCIImpl mService = new XTCIImpl();

            int KW_GRUPPE = cref.getOverriddenKeyAccount();

            // The keyaccount is set on a configuration built over a `DummyConfig` wrapper, and
            // only that configuration is used for the server requests below.
            CWCXTCIService config = new CWCXTCIService(new DummyConfig(
                    AbsApplicationCewe.getConfiguration(getContext())));
            config.setKeyaccount(KW_GRUPPE);

            // first, request the ordering details to derive the supported locale
            XTCIServerData serverData = config.getXTCIServerData();
            XTCIClientData clientData = config.getXTCIClientData();

            OrderingDetailsResponse odr = mService.getOrderingDetails(
                    serverData, clientData);

            // The primary locale is built from the first language and the first country in the
            // ordering details. If either list is empty, `get(0)` throws, and the catch below
            // turns that into null.
            Locale primaryLocale = new Locale(odr.getContent().getLanguages()
                    .getLanguages().get(0).getId(), odr.getContent()
                    .getCountries().getCountries().get(0).getId());
            KeyaccountGroupProvider.Entry localizedEntry = AbsApplicationCewe.getCWMResources(getContext()).getFactory().getKeyaccountGroupProvider().getEntry(mConfig.getKeyaccountGroup(),primaryLocale);
            if(localizedEntry == null){
                mLogger.warn("CREF primary locale not found in supported client (generic) keyaccounts");
                return null;
            }else if(localizedEntry.isGeneric()){
                // A generic entry stands for a whole group: its keyaccounts are fetched with the
                // arguments shown, and the first one whose id equals the CREF's keyaccount is
                // taken.
                Keyaccount kw = CollectionsKt.firstOrNull(mService.getKeyaccounts(serverData,clientData,localizedEntry.getKeyaccountId(),1,null, KeyaccountsVisibility.ALL).getContent().getKeyaccounts(),  e -> e.getId() == KW_GRUPPE);
                if(kw == null){
                    mLogger.warn("CREF does not match with any supported MKV keyaccount of same primary locale " + KW_GRUPPE);
                    return null;
                }else{
                    mLogger.info("got MKV keyaccount {} and verified it to {}",kw,primaryLocale);
                    // In the generic case the result carries the fetched keyaccount's id, which
                    // equals the CREF's keyaccount.
                    return new CREFResult(kw.getId(),primaryLocale.getCountry());
                }
            }else{
                // A non-generic entry has a single fixed keyaccount, so the CREF's keyaccount must
                // equal it exactly.
                if(localizedEntry.getKeyaccountId() != KW_GRUPPE){
                    mLogger.warn("CREF does not match with supported EKV keyaccount of same primary locale");
                    return null;
                }else{
                    mLogger.info("got EKV keyaccount {} and verified it to {}",localizedEntry,primaryLocale);
                }
            }

            return new CREFResult(localizedEntry.getKeyaccountId(),primaryLocale.getCountry());


        } catch (Throwable t) {
            // Interrupts are rethrown before logging, so cancellation reaches the caller instead
            // of turning into a null result.
            Interrupt.rethrow(t);
            mLogger.error("failed to finishSetup by cref", t);
            return null;
        }

    }

    public Context getContext() {
        return mContext;
    }

    public PhotoworldCustomization getCustomization() {
        return mCustomization;
    }

    @Override
    protected void cwModuleDestroy(CWModuleManager moduleManager) {

        if(mRef != null){
            mRef.remove();
        }
    }

    public CWCCustomization getConfiguration() {
        return mConfig;
    }

    private PhotoworldCustomization createActiveCustomization(CWConfigAbstraction configuration) throws IOException, ParserConfigurationException, SAXException, FormatException {
        // An override made only of whitespace counts as no override, so the XML's `active`
        // attribute is used.
        String custOverride = mConfig.getOverrideKeyaccountGroupId();
        if (custOverride != null && custOverride.trim().length() == 0) {
            custOverride = null;
        }

            // The raw stream is closed in the `finally` below on every path, including the
            // exceptions thrown inside.
            InputStream in = getContext().getResources().openRawResource(R.raw.customizations);
            try {
                XMLDocument document = XML.load(in);
                String active = document.getDocumentElement().getAttribute("active");

                // a configured override replaces the active customization declared in the xml
                if (custOverride != null) {
                    mLogger.warn("OVERRIDE ACTIVE CUSTOMIZATION FROM XML: {} instead of {}", custOverride, active);
                    active = custOverride;
                }

                // The first child whose `keyaccountGroup` equals the active id wins. Such a child
                // must have `xtci`, `etc` and `deactivatedCountries` elements, or the lookups
                // below fail.
                for (XMLElement ele : document.getDocumentElement().getChildElements()) {
                    if (active.equals(ele.getAttribute("keyaccountGroup"))) {
                        int clientId = ele.getChildElement("xtci").getAttributeAsInt("clientId");
                        String clientName = ele.getChildElement("xtci").getAttribute("clientName");
                        boolean supportsCampaign = ele.getChildElement("etc").getAttributeAsBoolean("campaignBroadcast");

                        Set<Locale> deactivatedCountries = new HashSet<>();
                        for (XMLElement countryEle : ele.getChildElement("deactivatedCountries").getChildElements()) {
                            Locale l = UtilI8N.getLocaleFromString(countryEle.getAttribute("locale"));
                            // Any locale string that can't be parsed aborts the whole lookup
                            // instead of being skipped.
                            if (l == null)
                                throw new RuntimeException("you misconfigured customizations.xml");
                            deactivatedCountries.add(l);
                        }

                        // `deactivatedArticles` is optional. When the element or its attribute is
                        // missing, the value stays null and the config default is left unchanged.
                        String deactivatedArticles = null;
                        XMLElement deactivatedArticlesEle = ele.getChildElement("deactivatedArticles");
                        if (deactivatedArticlesEle != null) {
                            deactivatedArticles = deactivatedArticlesEle.getAttribute("articles");
                            if (deactivatedArticles != null) {
                                //hard fix of "disabled articles"
                                final String currentConfig = configuration.getEntry("disabledArticles").getValue();
                                final String buildtype = AppLibSpecificsFactory.getAppSpecifics().getBuildType();
                                LoggerFactory.getLogger(getClass()).debug("currentConfig={} und buildtype={}", currentConfig, buildtype);

                                // Only the default value changes, so an explicit
                                // `disabledArticles` setting still applies over the XML value.
                                configuration.getEntry("disabledArticles").setDefaultValue(deactivatedArticles);
                            }
                        }

                        // A `TreeSet` keeps the names sorted and merges duplicates: "a|b|a" gives
                        // {a, b}. A missing attribute gives an empty set.
                        Set<String> deactivatedProjectManagers = new TreeSet<>();
                        String deactivatedProjectManagersString = ele.getChildElement("etc").getAttribute("deactivatedProjectManagers");
                        if (deactivatedProjectManagersString != null) {
                            String[] managers = UtilText.split(deactivatedProjectManagersString,'|');
                            for (String managersFromElement : managers) {
                                deactivatedProjectManagers.add(managersFromElement);
                            }
                        }

                        return new PhotoworldCustomization(active, deactivatedCountries, supportsCampaign, clientId, clientName, deactivatedProjectManagers, deactivatedArticles);
                    }
                }
                // No child declares the active id, for example when an override names a group the
                // XML lacks. Thrown as an `Error`, not an `Exception`.
                throw new InternalError("active declaration from raw/customizations is undeclared: " + active);
            } finally {
                in.close();
            }
    }

    private CREF_Response requestCREF() throws InterruptedException {

        // Providers are asked in list order, Play Store referral first, and the first non-null
        // response wins; later providers are not asked.
        List<CREF_Provider> providers = CollectionsKt.listOf(
                new CREF_PlayStoreReferral(getContext()),
                new CREF_AppsFlyerDeeplink(getContext()),
                new CREF_AppsFlyerAttribution(getContext())
        );

        for (CREF_Provider crefProvider : providers) {
            try {
                CREF_Response cref = crefProvider.requestCREF();
                if (cref != null)
                    return cref;
            } catch (Exception e) {
                // Interrupts propagate; any other provider failure is logged and the next provider
                // is tried. If all fail or return null, the result is null.
                Interrupt.rethrow(e);
                LoggerFactory.getLogger(getClass()).error("failed to get data from crefprovider", e);
            }
        }
        return null;
    }

    public static long getAppFirstInstallTime(Context context) {
        try {
            // From the API level after FROYO on, the package manager reports the install time.
            // Older devices fall back to the APK file's modification time. A missing package gives
            // 0.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            } else {
                String sourceDir = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
                return new File(sourceDir).lastModified();
            }
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static long getAppLastUpdateTime(Context context) {
        try {
            // Same fallback as `getAppFirstInstallTime`, but reads the last update time. On the
            // older path both methods return the same file time.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            } else {
                String sourceDir = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
                return new File(sourceDir).lastModified();
            }
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private int rewriteKeyaccountId(int keyaccountId) {
        // One fixed id is replaced: 14695 is returned as 12611, and every other id is returned
        // unchanged.
        if (keyaccountId == 14695) {
            // map the old keyaccount id to its replacement
            return 12611;
        }

        return keyaccountId;
    }

    /**
     * Result of `checkCREF`. The constructor is private, so only this module creates instances. As
     * a non-static inner class, each instance also holds a reference to its module.
     */
    public class CREFResult {
        private int keyAccountId;
        private String country;

        private CREFResult(int keyAccountId, String country) {
            this.keyAccountId = keyAccountId;
            this.country = country;
        }

        public int getKeyAccountId() {
            return keyAccountId;
        }

        public String getCountry() {
            return country;
        }

    }

}
