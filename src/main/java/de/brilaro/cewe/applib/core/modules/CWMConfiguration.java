/*
 * Sets up the app's configuration module. When the module is created, it builds the nested typed
 * configuration over the same delegate. It then clears the cache directory if the stored cache
 * version differs from the app's expected one, fills in storage defaults, and starts a background
 * reflection prefetch. Next it registers image filters and borders, sizes the semaphore, registers
 * itself with the service container, and adds the "hr" data source if it is missing. The nested
 * CWCConfigPhotoworld maps named entries to typed getters and setters, with defaults from
 * getDeclaredFields. Some setters persist at once through silentCommit, while others only change
 * the value in memory until a later commit.
 */
package de.brilaro.cewe.applib.core.modules;

import android.content.Context;
import android.os.Environment;

import com.brilaro.wdg.filter.ImageFilterFactory;
import com.brilaro.wdg.filter.effects.Effects;

import de.brilaro.athentech.welrano.WelraNoDefault;
import de.brilaro.athentech.welrano.WelraNoFixDark;
import de.brilaro.athentech.welrano.WelraNoFixTint;
import de.brilaro.cewe.app.AbsCWConfigAbstraction;
import de.brilaro.cewe.app.CWCCore;
import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.AppLibSpecificsFactory;
import de.brilaro.cewe.applib.core.IAppLibSpecifics;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.sources.DataSourceHashResources;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.module.CWCResources;
import de.brilaro.cewe.wdyppm.v1.border.BorderColorStroke;
import de.brilaro.cewe.wdyppm.v1.border.BorderFactory;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.model.HelloRequest;
import de.brilaro.cewe.xtci.model.HelloRequestResponse;
import de.brilaro.cewe.xtci.model.OrderingDetailsRequest;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponse;
import de.brilaro.cewe.xtci.model.SessionRequest;
import de.brilaro.cewe.xtci.model.SessionResponse;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.collections.Arrays;
import de.brilaro.core.collections.IEntry;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.io.files.Filesystem;
import de.brilaro.core.log.Log;
import de.brilaro.core.text.UtilText;
import de.brilaro.xml.serializer.reflection.AnnotationScanProvider;
import de.brilaro.xml.serializer.reflection.ReflectionCache;

import effects.PFCSemaphore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.slf4j.LoggerFactory;

import std.Features;
import std.services.ServiceContainer;
import std.services.Services;

/**
 * Module wrapper around the inherited configuration. It owns the typed CWCConfigPhotoworld and the
 * service registration, and ties both to the module lifecycle.
 */
public class CWMConfiguration extends de.brilaro.cewe.app.modules.CWMConfiguration {

	/**
	 * Null until cwModuleCreate runs, so getPhotoworldConfiguration returns null before module
	 * creation.
	 */
	private CWCConfigPhotoworld mConfiguration;

	private Context mContext;

	/**
	 * Handle returned by Services.provide in cwModuleCreate. cwModuleDestroy and reset both remove
	 * it, so they expect cwModuleCreate to have run first.
	 */
	private ServiceContainer.DeclaredModule mRef;

	/**
	 * Only stores the context. The typed configuration and the service registration are not built
	 * until cwModuleCreate.
	 */
	public CWMConfiguration(Context context, File filesDir, CWConfigAbstraction configDelegate, ModuleDependency... dependencies) {
		super(filesDir, configDelegate, dependencies);
		mContext = context;
	}

	/**
	 * Reads the context's internal files directory. The filesDir constructor argument is only
	 * handed to the superclass and is not used here.
	 */
	public File getFilesDir() {
		return mContext.getFilesDir();
	}

	/**
	 * The superclass call must come first so that getConfigDelegate is usable. mConfiguration must
	 * then be assigned before the first getPhotoworldConfiguration call, which happens a few lines
	 * later.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void cwModuleCreate(CWModuleManager pendingModuleManager) {
		super.cwModuleCreate(pendingModuleManager);

		mConfiguration = new CWCConfigPhotoworld(mContext, getConfigDelegate());

		IAppLibSpecifics appSpecifics = AppLibSpecificsFactory.getAppSpecifics();

		// The filesystem-check feature is switched on exactly when the core configuration is in
		// debug mode, and it is re-set on every module creation.
		boolean isDev = getPhotoworldConfiguration().getCoreConfig().isDebug();
		Features.setActive(AbsApplicationCewe.FeaturesCEWE.ShowProjectFSCHK, isDev);

		// Example: the stored CACHE_VERSION is 0 (its declared default) and the app expects 3. The
		// cache directory is deleted recursively and recreated empty, and 3 is stored, so the next
		// start skips this block.
		int cacheVersion = getPhotoworldConfiguration().getEntry(CWCConfigPhotoworld.CACHE_VERSION).getInteger();
		if (cacheVersion != appSpecifics.getCacheVersion()) {
			LoggerFactory.getLogger(getClass()).warn("deleting the cache, cache-version does not match. Found {} but expected {}", cacheVersion,
					appSpecifics.getCacheVersion());
			File cacheDir = getPhotoworldConfiguration().getCacheDir();
			Filesystem.getInstance().deleteRecursive(cacheDir);
			cacheDir.mkdirs();
			LoggerFactory.getLogger(getClass()).warn("deleted {}", cacheDir);
			getPhotoworldConfiguration().getEntry(CWCConfigPhotoworld.CACHE_VERSION).setInteger(appSpecifics.getCacheVersion());
		}

		// An unset CWRES_H2FS value, or the value equal to the nio option, is replaced by the
		// DEFAULT filesystem. Any other stored value is kept unchanged.
		if ((getConfigDelegate().getEntry("CWRES_H2FS").getValue() == null)
				|| getConfigDelegate().getEntry("CWRES_H2FS").getValue().equals(CWResourcesFactory.H2Filesystem.nio.toString())) {
			new CWCResources(getConfigDelegate()).setH2Filesystem(CWResourcesFactory.H2Filesystem.DEFAULT);
		}

		// FILE_LOCK=FILE is written only when no tweak value exists, so a value stored earlier is
		// never overwritten.
		if (getConfigDelegate().getEntry("CWRES_H2TWEAKS").getValue() == null) {
			getConfigDelegate().getEntry("CWRES_H2TWEAKS").setValue("FILE_LOCK=FILE");
		}

		// The prefetch runs in the background and is not awaited. Filter and border registration
		// continue right away on this thread.
		preloadXMLModels();
		registerEffects();
		registerBorders();

		// Forces the export flag on at every start. The setter commits, so a false stored earlier
		// does not survive module creation.
		getPhotoworldConfiguration().setPPM2MCFExportEnabled(true);

		// Permits come from PFC_NUM_THREADS, whose declared default is 4.
		PFCSemaphore.setPermits(getPhotoworldConfiguration().getPfcThreads());

		((CWMXTCIService) pendingModuleManager.getPendingModule(CWMXTCIService.ID)).setDebug(mConfiguration.getCoreConfig().isDebug());

		// Registers this module with the application's service container. The returned handle is
		// kept so destroy and reset can remove the registration again.
		mRef = Services.provide(AbsApplicationCewe.getInstance(mContext), this);
		mRef.start();

		AbsApplicationCewe application = AbsApplicationCewe.getInstance(mContext);

		// setup the hr HashResources Datasource
		if (!application.getVFSPool().getDataSource("hr").isPresent()) {
			// This directory is the internal files directory plus the projects folder name. It is
			// not the external folder that getProjectFolder returns.
			File dir = new File(getFilesDir(), AppLibSpecificsFactory.getAppSpecifics().getProjectsFolder());
			application.getVFSPool()
					.add(new DataSourceHashResources(mContext.getApplicationContext(), application.getVFSPool(), dir));
		}

		// Runs last, after the cache, storage settings and data source have been prepared.
		AbsApplicationCewe.setConfiguration(mContext, getConfigurationDelegate());
	}

	/**
	 * Treats the entry's value as a comma-separated list and adds val only if no element equals it
	 * exactly. A null value counts as an empty string. Example: for the value "a,b", val "b"
	 * returns false and nothing is written or committed. Matching uses whole elements, so "a, b"
	 * (with a space) does not contain "b". When val is added, the list is rejoined with commas and
	 * committed. An IOException from commit is printed, and true is still returned.
	 */
	public boolean addTagIfAbsent(String key, final String val) {
		IEntry entry = getConfigDelegate().getEntry(key);
		// The entry is fetched before the lock. The lock on the delegate serializes this
		// read-modify-write among callers that lock the same object, but the commit runs after the
		// lock is released.
		synchronized (getConfigDelegate()) {
			String currentEntries = Arrays.firstNonNull(entry.getValue(), "");
			String[] currentEntryArray = currentEntries.split(",");
			if (Arrays.contains(currentEntryArray, val)) {
				return false;
			} else {
				currentEntryArray = Arrays.cow(currentEntryArray, in -> in.add(val));

				entry.setValue(UtilText.join(currentEntryArray, ','));

			}

		}

		try {
			commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Removes the service registration made in cwModuleCreate, after the superclass has torn down.
	 */
	@Override
	protected void cwModuleDestroy(CWModuleManager pendingModuleManager) {
		super.cwModuleDestroy(pendingModuleManager);
		mRef.remove();
	}

	/**
	 * A reset also drops the service registration. A later cwModuleCreate then registers this
	 * module again.
	 */
	@Override
	public void reset(CWModuleManager pendingModuleManager) {
		super.reset(pendingModuleManager);
		mRef.remove();
	}

	/**
	 * The built-in effects are registered on a best-effort basis. Any Throwable, including linkage
	 * errors, is logged so that the WelraNo filters below still get registered.
	 */
	private void registerEffects() {
		try {
			Effects.registerAll();
		} catch (Throwable e) {
			LoggerFactory.getLogger(getClass().getSimpleName()).error("Fix me for skia", e);
		}
		ImageFilterFactory.register(WelraNoDefault.class);
		ImageFilterFactory.register(WelraNoFixDark.class);
		ImageFilterFactory.register(WelraNoFixTint.class);
	}

	/**
	 * Only the colored stroke border type is registered with the border factory.
	 */
	private void registerBorders() {
		BorderFactory.register(BorderColorStroke.class);
	}

	/**
	 * Returns the instance built in cwModuleCreate, or null if that has not run yet.
	 */
	public CWCConfigPhotoworld getPhotoworldConfiguration() {
		return mConfiguration;
	}

	/**
	 * Submits a background task that installs a new ReflectionCache using annotation scanning. The
	 * task then scans the six request and response model classes through getInstance, so later
	 * serialization of these types can use the cached reflection data. The Callable returns null
	 * because it produces no value, and the caller does not wait for it.
	 */
	private void preloadXMLModels() {
		GCD.submit("prefetch reflection data", new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				ReflectionCache.getNewInstance(new AnnotationScanProvider());
				ReflectionCache.getInstance().scan(OrderingDetailsRequest.class);
				ReflectionCache.getInstance().scan(OrderingDetailsResponse.class);
				ReflectionCache.getInstance().scan(HelloRequest.class);
				ReflectionCache.getInstance().scan(HelloRequestResponse.class);
				ReflectionCache.getInstance().scan(SessionRequest.class);
				ReflectionCache.getInstance().scan(SessionResponse.class);
				return null;
			}
		});

	}

	/**
	 * Typed view over the configuration delegate, stored under the abstraction name "basicConfig".
	 * Each accessor reads or writes one named entry, and the entries' defaults and types come from
	 * getDeclaredFields.
	 */
	public static class CWCConfigPhotoworld extends AbsCWConfigAbstraction {

		private Context mContext;
		private CWCCore mCoreConfig;

		/**
		 * mContext is assigned before init() runs, because getDeclaredFields reads mContext to
		 * compute its folder defaults. mCoreConfig wraps the same delegate and is created last.
		 */
		public CWCConfigPhotoworld(Context context, CWConfigAbstraction delegate) {
			super(delegate);
			mContext = context;
			init();

			mCoreConfig = new CWCCore(delegate);
		}

		/**
		 * Does not commit. The new value persists only if something commits the configuration
		 * later.
		 */
		public void setDevelopmentMode(boolean b) {
			getEntry(DEVELOPMENT_MODE).setBoolean(b);
		}

		public boolean isDevelopmentMode() {
			return getEntry(DEVELOPMENT_MODE).getBoolean();
		}

		/**
		 * Commits at once, unlike setDevelopmentMode.
		 */
		public void setTrackingEnabled(boolean b) {
			getEntry(TRACKING_ENABLED).setBoolean(b);
			silentCommit();
		}

		public boolean getTrackingEnabled() {
			return getEntry(TRACKING_ENABLED).getBoolean();
		}

		@Override
		public String getAbstractionName() {
			return "basicConfig";
		}

		public CWCCore getCoreConfig() {
			return mCoreConfig;
		}

		/**
		 * Debug state lives in the core configuration, not in an entry of this abstraction, and
		 * both accessors delegate to it.
		 */
		public boolean isDebug() {
			return mCoreConfig.isDebug();
		}

		public void setDebug(boolean b) {
			mCoreConfig.setDebug(b);
		}

		public static final String ALWAYS_KEEP_VOUCHER = "ALWAYS_KEEP_VOUCHER";
		public static final String PAYMENT_TEMPLATE = "PAYMENT_TEMPLATE";

		public void setAlwaysKeepVoucher(boolean b) {
			getEntry(ALWAYS_KEEP_VOUCHER).setBoolean(b);
		}

		public boolean isAlwaysKeepVoucher() {
			return getEntry(ALWAYS_KEEP_VOUCHER).getBoolean();
		}

		public static final String SRC_SMB = "SRC_SMB";
		public static final String SRC_VISCAM = "SRC_VISCAM";
		public static final String SRC_DROPBOX = "SRC_DROPBOX";
		public static final String SRC_DLNA = "SRC_DLNA";
		public static final String SRC_CEWEMYPHOTOS = "SRC_CEWEMYPHOTOS";

		/**
		 * Computes the path as external files directory plus the projects folder name, and always
		 * returns that path rather than the stored one. If the stored derived value differs, the
		 * new path is written to SharedPreferencesConfig and committed there. The method then
		 * makes sure the directory exists, writes createdAt.txt once, and adds a .nomedia marker.
		 */
		public File getProjectFolder() {
			String existingFolder = getEntry(PHOTOWORLD_PROJECT_FOLDER).getDerivedValue();
			String newFolder = new File(mContext.getExternalFilesDir(null),
					AppLibSpecificsFactory.getAppSpecifics().getProjectsFolder()).getAbsolutePath();
			if (!existingFolder.equals(newFolder)) {
				// init must run before getInstance so that the shared-preferences configuration is
				// set up for the write and commit.
				SharedPreferencesConfig.init(mContext);
				SharedPreferencesConfig.getInstance().getEntry(PHOTOWORLD_PROJECT_FOLDER).setString(newFolder);
				SharedPreferencesConfig.getInstance().commit();
			}
			File dir = new File(newFolder);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The result of mkdirs is not checked, so existence is tested again. A directory that
			// cannot be created ends in a RuntimeException instead of a missing folder being
			// returned.
			if (!dir.exists()) {
				throw new RuntimeException("the project folder does not exist and cannot be created: " + dir);
			}
			// Runs before .nomedia is created, so on a new folder the listing inside createdAt.txt
			// does not include .nomedia.
			createCreatedAtFile(dir);

			try {
				// write a .nomedia file, so android wont index the file
				File nomedia = new File(dir, ".nomedia");
				// createNewFile just returns false when the file already exists, so repeated calls
				// are harmless.
				nomedia.createNewFile();
			} catch (IOException e) {
				Log.e(getClass(), "Tagging project folder .nomedia failed", e);
			}

			return dir;
		}

		/**
		 * Writes createdAt.txt only if it does not exist yet. The file holds the current time, the
		 * app's first install time (both as yyyy-MM-dd'T'HH:mm:ss), and the folder's top-level
		 * file names, one per CRLF-separated line. IOExceptions are logged and not rethrown, so
		 * getProjectFolder still continues.
		 */
		private void createCreatedAtFile(File dir) {
			try {
				// The listing is taken before createdAt.txt is created, so the file never lists
				// itself.
				String[] rootFilelist = dir.list();
				File createdAtFile = new File(dir, "createdAt.txt");
				if (!createdAtFile.exists()) {
					createdAtFile.createNewFile();

					FileOutputStream fos = new FileOutputStream(createdAtFile);
					OutputStreamWriter outputWriter = new OutputStreamWriter(fos);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

					outputWriter.append("Folder created at: " + sdf.format(new Date()));

					outputWriter.append("\r\n");
					outputWriter.append("App installed at: " + sdf.format(new Date(CWMCustomization.getAppFirstInstallTime(mContext))));

					outputWriter.append("\r\n");
					outputWriter.append("\r\n");
					outputWriter.append("List of files in folder (non-recursive):");
					for (String file : rootFilelist) {
						outputWriter.append("\r\n");
						outputWriter.append(file);
					}

					outputWriter.close();
					fos.flush();
					fos.close();

				}
			} catch (IOException e) {
				LoggerFactory.getLogger(getClass()).error("Could not create createdAt file!", e);
			}
		}

		/**
		 * Resolves the derived value of PHOTOWORLD_CACHE_FOLDER, whose default comes from
		 * getDefaultCacheFolder. It creates the directory if needed and throws when it still does
		 * not exist.
		 */
		public File getCacheDir() {
			String cacheDir = getEntry(PHOTOWORLD_CACHE_FOLDER).getDerivedValue();
			File dir = new File(cacheDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (!dir.exists()) {
				throw new RuntimeException("the cache folder does not exist and cannot be created: " + dir);
			}
			return dir;
		}

		public boolean isSrcSMB() {
			return getEntry(SRC_SMB).getBoolean();
		}

		public boolean isSrcVisCam() {
			return getEntry(SRC_VISCAM).getBoolean();
		}

		public boolean isSrcDropBox() {
			return getEntry(SRC_DROPBOX).getBoolean();
		}

		public boolean isSrcDLNA() {
			return getEntry(SRC_DLNA).getBoolean();
		}

		public boolean isSrcCeweMyPhotos() {
			return getEntry(SRC_CEWEMYPHOTOS).getBoolean();
		}

		public static final String REFINEMENT_ALL_FONTS_ENABLED = "REFINEMENT_ALL_FONTS_ENABLED";

		public boolean isRefinementFontTestEnabled() {
			return getEntry(REFINEMENT_ALL_FONTS_ENABLED).getBoolean();
		}

		public void setRefinementFontTestEnabled(boolean newValue) {
			getEntry(REFINEMENT_ALL_FONTS_ENABLED).setBoolean(newValue);
		}

		/**
		 * Of the source setters below, only the last one commits immediately. setSrcSSH writes the
		 * same entry that isSrcVisCam reads.
		 */
		public void setSrcSMB(boolean value) {
			getEntry(SRC_SMB).setBoolean(value);
		}

		public void setSrcSSH(boolean value) {
			getEntry(SRC_VISCAM).setBoolean(value);
		}

		public void setSrcDropbox(boolean value) {
			getEntry(SRC_DROPBOX).setBoolean(value);
		}

		public void setSrcDLNA(boolean value) {
			getEntry(SRC_DLNA).setBoolean(value);
		}

		public void setSrcCeweMyPhotos(boolean value) {
			getEntry(SRC_CEWEMYPHOTOS).setBoolean(value);
			silentCommit();
		}

		/**
		 * Prefers the external cache directory and throws if the context returns none. If that
		 * directory cannot be created, it falls back to the internal cache directory. If that also
		 * fails, the error is logged and the directory is returned anyway. getDeclaredFields calls
		 * this each time, so its exception also stops the field list from being built.
		 */
		private File getDefaultCacheFolder() {
			File dir = mContext.getExternalCacheDir();
			if (dir == null) {
				throw new RuntimeException("externalCacheDir is gone - delete while running?");
			}
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (!dir.exists()) {
				LoggerFactory.getLogger(getClass()).warn("a-oh: my cache folder {} is not accessible", dir);

				// retry with standard cache folder
				dir = mContext.getCacheDir();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				if (!dir.exists()) {
					LoggerFactory.getLogger(getClass()).error("a-oh2: my cache fallback-folder {} is also not accessible", dir);
				}
			}
			return dir;
		}

		public static final String PHOTOWORLD_PROJECT_FOLDER = "PHOTOWORLD_PROJECT_FOLDER";
		public static final String PHOTOWORLD_DEPRECATED_CEWE_PRJ_FOLDER = "PHOTOWORLD_DEPRECATED_CEWE_PRJ_FOLDER";
		public static final String PHOTOWORLD_CACHE_FOLDER = "PHOTOWORLD_CACHE_FOLDER";
		public static final String CACHE_VERSION = "CACHE_VERSION";
		public static final String DEVELOPMENT_MODE = "DEVELOPMENT_MODE";
		public static final String TRACKING_ENABLED = "TRACKING_ENABLED";
		public static final String SHOW_DATES_ON_IMAGES = "SHOW_DATES_ON_IMAGES";
		public static final String CWCLOUD_URL = "CWCLOUD_URL";
		public static final String SHOW_DLG_SNAP_BORDER = "SHOW_DLG_SNAP_BORDER";
		public static final String SPEN_JUST_SCREEN_RES = "SPEN_JUST_SCREEN_RES";
		public static final String SPEN_DRAW_TEXTAREA = "SPEN_DRAW_TEXTAREA";
		public static final String VFS_SMB_POLL_INTERVAL = "VFS_SMB_POLL_INTERVAL";
		public static final String VFS_CWCLOUD_POLL_INTERVAL = "VFS_CWCLOUD_POLL_INTERVAL";
		public static final String CMP_API_URL_OVERRIDE = "CMP_API_URL_OVERRIDE";
		public static final String ORDER_STATUS_QUERY_ENABLED = "ORDER_STATUS_QUERY_ENABLED";
		/**
		 * The stored key is the string value, not the constant's name. For example,
		 * MULTI_UPLOAD_CMP is stored as "CMP_MULTI" and PREMIUM_PHOTOS_MAT_ENABLED as
		 * "PHOTOS_MAT_ENABLED".
		 */
		public static final String MULTI_UPLOAD_CMP = "CMP_MULTI";

		public static final String PPM_MCF_EXPORT_ENABLED = "PPM_MCF_EXPORT_ENABLED";
		public static final String DLP_SERVER = "DLP_SERVER";
		public static final String MAIC_EVENTS_ENABLED = "MAIC_EVENTS_ENABLED";
		public static final String MAIC_DEBUG_INFOS_ENABLED = "MAIC_DEBUG_INFOS_ENABLED";
		public static final String GOOGLE_PHOTOS_API_ENABLED = "GOOGLE_PHOTOS_API_ENABLED";
		public static final String GOOGLE_PHOTOS_NEW_SOURCE = "GOOGLE_PHOTOS_NEW_SOURCE";
		public static final String FORCE_PUSH_NOTIF_ENABLED = "FORCE_PUSH_NOTIF_ENABLED";
		public static final String OUTSIDE_TOOL_ROTATE = "OUTSIDE_TOOL_ROTATE";
		public static final String ORDERINFO_ENABLED = "ORDERINFO_ENABLED";
		public static final String CHEAT_CODE_PRICES_HIDDEN = "CHEAT_CODE_PRICES_HIDDEN";
		public static final String PHOTOKINA_GREENBOX_PWD = "PHOTOKINA_GREENBOX_PWD";
		public static final String PHOTOKINA_GREENBOX_URI = "PHOTOKINA_GREENBOX_URI";
		public static final String PHOTOKINA_GREENBOX_UNC = "PHOTOKINA_GREENBOX_UNC";
		public static final String PHOTOKINA_GREENBOX_USR = "PHOTOKINA_GREENBOX_USR";
		public static final String PREMIUM_PHOTOS_MAT_ENABLED = "PHOTOS_MAT_ENABLED";

		public static final String PROJECT_CHECK_FULL_IMAGE_META_DECODE = "PROJECT_CHECK_FULL_IMAGE_META_DECODE";
		public static final String MOBILE_CASES_ENABLED = "MOBILE_CASES_ENABLED";
		public static final String CALENDAR_OVERVIEW_ENABLED = "CALENDAR_OVERVIEW_ENABLED";
		public static final String GLOBALLY_NEW_EDITOR = "GLOBALLY_NEW_EDITOR_ENABLED";
		public static final String SHOW_DESIGN_IDS_ENABLED = "SHOW_DESIGN_IDS_ENABLED";
		public static final String PFC_NUM_THREADS = "PFC_NUM_THREADS";

		/**
		 * The declared default is null.
		 */
		public String getDlpServer() {
			return getEntry(DLP_SERVER).getString();
		}

		public void setDlpServer(String value) {
			getEntry(DLP_SERVER).setString(value);
		}

		public boolean isPPM2MCFExportEnabled() {
			return getEntry(PPM_MCF_EXPORT_ENABLED).getBoolean();
		}

		public void setPPM2MCFExportEnabled(boolean value) {
			getEntry(PPM_MCF_EXPORT_ENABLED).setBoolean(value);
			silentCommit();
		}

		public boolean isMAICEventsEnabled() {
			return getEntry(MAIC_EVENTS_ENABLED).getBoolean();
		}

		public void setMAICEventsEnabled(boolean value) {
			getEntry(MAIC_EVENTS_ENABLED).setBoolean(value);
			silentCommit();
		}

		public boolean isNewGoogleSourceEnabled() {
			return getEntry(GOOGLE_PHOTOS_NEW_SOURCE).getBoolean();
		}

		public void setNewGoogleSourceEnabled(boolean value) {
			getEntry(GOOGLE_PHOTOS_NEW_SOURCE).setBoolean(value);
			silentCommit();
		}

		public boolean isOutsideToolRotateEnabled() {
			return getEntry(OUTSIDE_TOOL_ROTATE).getBoolean();
		}

		public boolean isSPENJustScreenResolution() {
			return getEntry(SPEN_JUST_SCREEN_RES).getBoolean();
		}

		public void setSPENJustScreenResolution(boolean newValue) {
			getEntry(SPEN_JUST_SCREEN_RES).setBoolean(newValue);
		}

		public boolean isSPENDrawTextArea() {
			return getEntry(SPEN_DRAW_TEXTAREA).getBoolean();
		}

		public void setSPENDrawTextArea(boolean newValue) {
			getEntry(SPEN_DRAW_TEXTAREA).setBoolean(newValue);
		}

		public String getCWCloudUrl() {
			return getEntry(CWCLOUD_URL).getDerivedValue();
		}

		public String getPaymentTemplate() {
			return getEntry(PAYMENT_TEMPLATE).getDerivedValue();
		}

		/**
		 * Blank values come back as null. Together with the setter, which stores "" for null,
		 * setCmpApiUrlOverride(null) followed by this getter returns null.
		 */
		public String getCmpApiUrlOverride() {
			String val = getEntry(CMP_API_URL_OVERRIDE).getString();
			return UtilText.isBlank(val) ? null : val;
		}

		/**
		 * Read once in cwModuleCreate to size the semaphore, so a new value takes effect on the
		 * next module creation. The setter does not commit.
		 */
		public int getPfcThreads(){
			return getEntry(PFC_NUM_THREADS).getInteger();
		}

		public void setPfcThreads(int num){
			getEntry(PFC_NUM_THREADS).setInteger(num);
		}


		public void setCmpApiUrlOverride(String string) {
			if (string == null) {
				string = "";
			}

			getEntry(CMP_API_URL_OVERRIDE).setString(string);
		}

		public boolean getOrderinfoEnabled() {
			return getEntry(ORDERINFO_ENABLED).getBoolean();
		}

		public void setOrderinfoEnabled(boolean newValue) {
			getEntry(ORDERINFO_ENABLED).setBoolean(newValue);
		}

		/**
		 * The key is a literal here and must stay identical to the literal in getDeclaredFields.
		 */
		public boolean getAPM2019Enabled() {
			return getEntry("APM2019_ENABLED").getBoolean();
		}

		public void setAPM2019Enabled(boolean newValue) {
			getEntry("APM2019_ENABLED").setBoolean(newValue);
		}

		public boolean arePricesHidden() {
			return getEntry(CHEAT_CODE_PRICES_HIDDEN).getBoolean();
		}

		public void setPricesHidden(boolean hidden) {
			getEntry(CHEAT_CODE_PRICES_HIDDEN).setBoolean(hidden);
			silentCommit();
		}

		public boolean showImagePosition() {
			return getEntry(SHOW_DATES_ON_IMAGES).getBoolean();
		}

		public void setShowImagePositions(boolean show) {
			getEntry(SHOW_DATES_ON_IMAGES).setBoolean(show);
			silentCommit();
		}

		public boolean isOrderStatusQueryEnabled() {
			return getEntry(ORDER_STATUS_QUERY_ENABLED).getBoolean();
		}

		public void setOrderStatusQueryEnabled(boolean enabled) {
			getEntry(ORDER_STATUS_QUERY_ENABLED).setBoolean(enabled);
			silentCommit();
		}

		public boolean isPremiumPhotosMatEnabled() {
			return getEntry(PREMIUM_PHOTOS_MAT_ENABLED).getBoolean();
		}

		public void setPremiumPhotosMatEnabled(boolean enabled) {
			getEntry(PREMIUM_PHOTOS_MAT_ENABLED).setBoolean(enabled);
			silentCommit();
		}

		public void setProjectCheckFullImageMetaDecode(boolean enabled) {
			getEntry(PROJECT_CHECK_FULL_IMAGE_META_DECODE).setBoolean(enabled);
			silentCommit();
		}

		public boolean isProjectCheckFullImageMetaDecode() {
			return getEntry(PROJECT_CHECK_FULL_IMAGE_META_DECODE).getBoolean();
		}

		public boolean isMobileCasesEnabled() {
			return getEntry(MOBILE_CASES_ENABLED).getBoolean();
		}

		public void setMobileCasesEnabled(boolean enabled) {
			getEntry(MOBILE_CASES_ENABLED).setBoolean(enabled);
			silentCommit();
		}
		public boolean isCalendarOverviewEnabled() {
			return getEntry(CALENDAR_OVERVIEW_ENABLED).getBoolean();
		}

		public void setCalendarOverviewEnabled(boolean enabled) {
			getEntry(CALENDAR_OVERVIEW_ENABLED).setBoolean(enabled);
			silentCommit();
		}

		public boolean isNewEditorActive() {
			return getEntry(GLOBALLY_NEW_EDITOR).getBoolean();
		}

		public void setNewEditorActive(boolean enabled) {
			getEntry(GLOBALLY_NEW_EDITOR).setBoolean(enabled);
			silentCommit();
		}

		/**
		 * Passes an explicit false fallback to getBoolean, unlike the other boolean getters.
		 */
		public boolean getForcePush(){
			return getEntry(FORCE_PUSH_NOTIF_ENABLED).getBoolean(false);
		}

		public void setForcePush(boolean enabled){
			getEntry(FORCE_PUSH_NOTIF_ENABLED).setBoolean(enabled);
			silentCommit();
		}

		/**
		 * Calls commit directly, and no checked exception is handled here.
		 */
		private void silentCommit() {
			commit();
		}

		public boolean showDesignIds() {
			return getEntry(SHOW_DESIGN_IDS_ENABLED).getBoolean();
		}

		public void setShowDesignIds(boolean value) {
			getEntry(SHOW_DESIGN_IDS_ENABLED).setBoolean(value);
			silentCommit();
		}

		/**
		 * Each Field holds a key, a default string, a value type and a description. Defaults are
		 * computed on every call. The cache and project folders come from the context's external
		 * directories, and the old projects folder comes from external storage plus a string
		 * resource. DEVELOPMENT_MODE defaults to true only when the build type equals "debug".
		 * PFC_NUM_THREADS is declared with Integer.class, while the other numbers use int.class.
		 */
		@Override
		protected Field[] getDeclaredFields() {
			return new Field[]{
							new Field(SHOW_DATES_ON_IMAGES, "false", boolean.class, "Show Image Positions in the Filepicker."),
							new Field(PHOTOWORLD_CACHE_FOLDER, getDefaultCacheFolder().getAbsolutePath(), File.class, "The directory where photoworld places its cache files."),
							new Field(CACHE_VERSION, "0", int.class, "The version of the cache. This may change from version to version and is discarded if it does not match."),
							new Field(PHOTOWORLD_PROJECT_FOLDER,
											new File(mContext.getExternalFilesDir(null), AppLibSpecificsFactory.getAppSpecifics().getProjectsFolder()).getAbsolutePath(),
											File.class, "The directory where  projects of books, postcards, calendars etc. are saved."),
							new Field(PHOTOWORLD_DEPRECATED_CEWE_PRJ_FOLDER,
											new File(Environment.getExternalStorageDirectory(), mContext.getString(R.string.pm_sdcard_projectsfoldername)).getAbsolutePath(),
											File.class,
											"The directory where  projects of books, postcards, calendars etc. were saved in previous photowelt versions."),
							new Field(DEVELOPMENT_MODE, AppLibSpecificsFactory.getAppSpecifics().getBuildType().equals("debug") ? "true" : "false", boolean.class,
											"If true provides various development Tools for configuring and testing purposes in Sidemenu"),
							new Field(TRACKING_ENABLED, "true", boolean.class, "Boolean which specifies if user data is tracked or not"),
							new Field(CWCLOUD_URL, "https://cloud.example/discovery/discover", String.class, "Defines the discovery URL for the cewe myphotos cloud"),
							new Field(SHOW_DLG_SNAP_BORDER, "true", boolean.class, "Boolean whether to show dialog why snapping to borders"),
							new Field(ALWAYS_KEEP_VOUCHER, "false", boolean.class, "Boolean whether the voucher will get resetted or not."),
							new Field(SPEN_JUST_SCREEN_RES, "false", boolean.class,
											"If set to true, the SPEN integration will produce just image size graphics. This improves performance and memory consumption a lot but degrades quality."),
							new Field(VFS_SMB_POLL_INTERVAL, "5", int.class, "The amount time in seconds between successive polls for the SMB vfs."),
							new Field(VFS_CWCLOUD_POLL_INTERVAL, "30", int.class, "The amount time in seconds between successive polls for the cwcloud vfs."),
							new Field(OUTSIDE_TOOL_ROTATE, "true", boolean.class, "Enables the outside tool for rotation."),
							new Field(SRC_SMB, "true", boolean.class, "Enables source SMB."),
							new Field(SRC_DLNA, "false", boolean.class, "Enables source DLNA."),
							new Field(SRC_DROPBOX, "true", boolean.class, "Enables source DropBox."),
							new Field(SRC_VISCAM, "false", boolean.class, "Enables source visioniety camera."),
							new Field(SRC_CEWEMYPHOTOS, "false", boolean.class, "Enables source CeweMyPhotos."),
							new Field(SPEN_DRAW_TEXTAREA, "true", boolean.class, "Enables \"draw\" in Text Areas with SPen."),
							new Field(PAYMENT_TEMPLATE, "torviria_default", String.class, "To test different payment forms, use a different template, e.g.: cewe_default_test"),
							new Field(DLP_SERVER, null, String.class, "set the server for the download-portal. null is the live-server"),
							new Field(PPM_MCF_EXPORT_ENABLED, "true", boolean.class, "Enables MCF Export in ProjectDetailsView"),
							new Field(MAIC_EVENTS_ENABLED, "true", boolean.class, "Enables MAIC Events"),
							new Field(GOOGLE_PHOTOS_NEW_SOURCE, "false", boolean.class, "Enabled new Google Photos Source"),
							new Field(CMP_API_URL_OVERRIDE, "", String.class, "sets a specific fixed cmp server"),
							new Field(ORDERINFO_ENABLED, "false", boolean.class, "Enables the orderinfo screen"),
							new Field("APM2019_ENABLED", "true", boolean.class, "Enables the discount type W"),
							new Field(CHEAT_CODE_PRICES_HIDDEN, "false", boolean.class, "Hides prices"),
							new Field(ORDER_STATUS_QUERY_ENABLED, "false", boolean.class, "Show order status query in sidemenu"),
							new Field(PREMIUM_PHOTOS_MAT_ENABLED, "false", boolean.class, "Enable mat premium photos"),
							new Field(PROJECT_CHECK_FULL_IMAGE_META_DECODE, "false", boolean.class, "Enable more correct but slower image meta decode in project check"),
							new Field(MOBILE_CASES_ENABLED, "true", boolean.class, "Show DeinDesign mobilecases on startscreen"),
							new Field(CALENDAR_OVERVIEW_ENABLED, "false", boolean.class, "Show Calendar overview instead of editor after assistent"),
							new Field(GLOBALLY_NEW_EDITOR, "false", boolean.class, "Use new editor for all products"),
							new Field(REFINEMENT_ALL_FONTS_ENABLED, "false", boolean.class, "Allow to set the font for refinements to any type and size"),
							new Field(FORCE_PUSH_NOTIF_ENABLED, "false", boolean.class, "Whether push is forced or not"),
							new Field(PFC_NUM_THREADS, "4", Integer.class, "Number of PFC threads"),
							new Field(SHOW_DESIGN_IDS_ENABLED, "false", boolean.class, "Show designs ids in style selection")
			};
		}



	}
}
