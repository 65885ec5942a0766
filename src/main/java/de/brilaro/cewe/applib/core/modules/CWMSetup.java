/*
 * Decides at module creation whether first-run setup is done, using a boolean flag stored in the
 * shared configuration. When the flag is set, creation refreshes the language and schedules
 * compaction. Otherwise the module publishes itself as a service and blocks its own creation until
 * setupFinished completes a future. finishSetup is the static path that writes keyaccount,
 * country, language and the completion flag. CWCSetup is the typed view over the "setup"
 * configuration section, and both paths use it.
 */
package de.brilaro.cewe.applib.core.modules;

import android.app.Application;
import android.content.Context;

import de.brilaro.cewe.app.AbsCWConfigAbstraction;
import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.app.CriticalModuleException;
import de.brilaro.cewe.app.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.AppLibSpecificsFactory;
import de.brilaro.cewe.applib.core.scheduler.Scheduler;
import de.brilaro.cewe.applib.core.ui.task.UtilCountrySelection;
import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.concurrent.ConditionalBoolean;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.i18n.CountryCode;

import java.io.IOException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.services.ServiceContainer;
import std.services.Services;

/**
 * This module is responsible for creating the configuration and running the setup, if necessary.
 */
public class CWMSetup extends CWModule {
         public static final String ID = CWMSetup.class.getName();
	private int mDefaultMCShippingGroup;
	@SuppressWarnings("FieldCanBeLocal")
	private Application mApplication;
	/**
	 * Set to true when creation found the flag already stored and false when it had to wait;
	 * wasSetupComplete reads it.
	 */
	private ConditionalBoolean mWasSetup;
	private SettableFuture<Void> mSetupComplete;
	@SuppressWarnings("FieldCanBeLocal")
	private ServiceContainer.DeclaredModule mRef;
	@SuppressWarnings("FieldCanBeLocal")
	private CWCSetup mConfiguration;
	@SuppressWarnings("FieldCanBeLocal")
	private CWMConfiguration mConfigModule;
	private Logger mLogger = LoggerFactory.getLogger(getClass());

	public CWMSetup(Application app, int defaultMCShippingGroup, ModuleDependency... moduleDependency) {
		super(ID, moduleDependency);
		mWasSetup = new ConditionalBoolean();
		mApplication = app;
		mDefaultMCShippingGroup = defaultMCShippingGroup;
	}

	// will save synchronously
	public void commit() throws IOException {
		mConfigModule.commit();
	}

	@Override
	protected void cwModuleCreate(CWModuleManager mgr) throws CriticalModuleException {
		// Must exist before the module is published below, because setupFinished completes this
		// future and would find none before this line.
		mSetupComplete = SettableFuture.create();
		mConfiguration = new CWCSetup(mgr.getModule(CWMConfiguration.class).getConfigDelegate());
		mConfigModule = mgr.getModule(CWMConfiguration.class);
		CWCXTCIService xtciService = new CWCXTCIService(mConfiguration);
		// The constructor's shipping group is written on every creation, in both branches.
		xtciService.setMulticustomerShippingGroup(mDefaultMCShippingGroup);

		if (mConfiguration.isSetupComplete()) {
			// always set the user language if we have a setup
			xtciService.setLanguage(UtilCountrySelection.getActiveLocale(mApplication).getLanguage());

			mLogger.info("nothing to do, setup is complete");
			Scheduler.scheduleCompaction(mApplication);

			mWasSetup.set(true);

		} else {
			// we probably do not have a good setup at this point

			// publish, wait for the app to complete the setup
			mWasSetup.set(false);
			// Publishing the module lets other code reach setupFinished; the handle is kept so
			// that cwModuleDestroy can remove it.
			mRef = Services.provide((AbsApplicationCewe) mApplication, this);
			mRef.start();
			try {
				// wait for the notification, see setupFinished
				mLogger.info("waiting for setupComplete notification");
				// Blocks module creation until setupFinished sets the future; any failure,
				// interruption included, becomes a CriticalModuleException.
				mSetupComplete.get();
			} catch (Exception e) {
				throw new CriticalModuleException(e);
			}
			Scheduler.scheduleCompaction(mApplication);
		}
	}

	public boolean wasSetupComplete() throws InterruptedException {
		return mWasSetup.get();
	}

	/**
	 * Writes keyaccount, special customer id, the country's alpha-2 code, the active language and
	 * the client version, then marks setup complete. The commit runs on a forked thread, so a
	 * failed write surfaces there as a RuntimeException and never reaches the caller.
	 */
	public static void finishSetup(final Context context, final CWModuleManager mgr, int keyAccount, String specialCustomerId, CountryCode countryCode) {
		String language = UtilCountrySelection.getActiveLocale(context).getLanguage();

		CWConfigAbstraction config = mgr.getModule(CWMConfiguration.class).getConfigDelegate();

		CWCXTCIService xtciService = new CWCXTCIService(config);
		xtciService.setKeyaccount(keyAccount);
		xtciService.setSpecialCustomerId(specialCustomerId);
		xtciService.setCountry(countryCode.getAlpha2());
		xtciService.setLanguage(language);
		xtciService.setClientVersion(AppLibSpecificsFactory.getAppSpecifics().getCEWEVersionName());

		new CWCSetup(config).setSetupComplete(true);
		Forked.forkRunIgnoreInterrupt(() -> {
			try {
				mgr.getModule(CWMConfiguration.class).commit();
			} catch (IOException e) {
				throw new RuntimeException("Failed to update configuration", e);
			}
		});
	}

	public CWCSetup getConfiguration() {
		return mConfiguration;
	}

	@Override
	protected void cwModuleDestroy(CWModuleManager manager) {
		if (mRef != null) {
			mRef.remove();
		}
	}

	public void setupFinished() {
		// Valid only after cwModuleCreate has created the future; completing it releases the
		// creation thread that is waiting on it.
		mSetupComplete.set(null);
	}

	/**
	 * Both flags are declared fields and read as false until they are set; the device language
	 * entry is written but not declared.
	 */
	public static class CWCSetup extends AbsCWConfigAbstraction {

		public CountryCode getCountryCode() {
			Locale loc = getLocale();
			CountryCode code = CountryCode.getByCode(loc.getCountry());
			if (code != null) {
				return code;
			}

			// Reached when getByCode finds no match for the locale's country, so callers get an
			// exception instead of null.
			throw new RuntimeException("setup looks invalid, locale is " + loc);
		}

		public Locale getLocale() {
			return delegate.getXTCIClientData().getLocale();
		}


		public String getDeviceLanguage() {
			return getEntry(DEVICE_LANGUAGE).getString();
		}

		public static final String SETUP_COMPLETE_FLAG = "SETUP_COMPLETE_FLAG";
		public static final String WORKSPACE_MIGRATE_COMPLETE_FLAG = "WORKSPACE_MIGRATE_COMPLETE_FLAG_V2";

		private static final String DEVICE_LANGUAGE = "device_language";

		private CWCXTCIService delegate;

		/**
		 * Each construction, including the one in finishSetup, overwrites the stored device
		 * language with Locale.getDefault(), after init has run.
		 */
		public CWCSetup(CWConfigAbstraction delegate) {
			super(delegate);
			this.delegate = new CWCXTCIService(delegate);
			init();

			// always update the device language on startup
			getEntry(DEVICE_LANGUAGE).setString(Locale.getDefault().getLanguage());
		}

		public boolean isSetupComplete() {
			return getEntry(SETUP_COMPLETE_FLAG).getBoolean(false);
		}

		public void setSetupComplete(boolean value) {
			getEntry(SETUP_COMPLETE_FLAG).setBoolean(value);
		}

		public boolean isWorkspaceMigrateComplete() {
			return getEntry(WORKSPACE_MIGRATE_COMPLETE_FLAG).getBoolean(false);
		}

		public void setWorkspaceMigrateComplete(boolean value) {
			getEntry(WORKSPACE_MIGRATE_COMPLETE_FLAG).setBoolean(value);
		}

		@Override
		protected Field[] getDeclaredFields() {
			return new Field[]{
					new Field(SETUP_COMPLETE_FLAG, null, boolean.class, "determines if the app setup has been completed already."),
					new Field(WORKSPACE_MIGRATE_COMPLETE_FLAG, null, boolean.class, "determines if the app needs to check/perform a workspace migration from older versions.")
			};
		}

		@Override
		public String getAbstractionName() {
			return "setup";
		}
	}
}
