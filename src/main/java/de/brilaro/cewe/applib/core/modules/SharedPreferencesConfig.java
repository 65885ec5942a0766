/*
 * Stores configuration entries as XML strings in the app's default SharedPreferences, behind the
 * CWConfigAbstraction interface. init creates the single instance and passes an older config file
 * to ConfigConverter; getInstance returns it. getEntry loads entries lazily and keeps them in an
 * open-entry cache until commit writes back the dirty ones and empties the cache. Registered
 * fields supply defaults for keys that were never stored and make up the key list.
 */
package de.brilaro.cewe.applib.core.modules;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import de.brilaro.cewe.app.AbsCWConfigAbstraction;
import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.core.collections.IEntry;
import de.brilaro.core.xml.dom.XMLElement;
import de.brilaro.xml.serializer.reflection.XMLHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class SharedPreferencesConfig implements CWConfigAbstraction {
	/**
	 * Null until init runs; getInstance throws IllegalStateException before that.
	 */
	private static SharedPreferencesConfig sInstance;
	private static Logger sLogger = LoggerFactory.getLogger(SharedPreferencesConfig.class);
	private Context mApplicationContext;
	private Map<String, AbsCWConfigAbstraction.Field> mFields;
	/**
	 * Entries handed out since the last commit, keyed by name. Repeated getEntry calls return the
	 * same object, so changes made through it are what commit saves.
	 */
	private Map<String, SharedPrefsEntry> openEntries;

	private SharedPreferencesConfig(Context applicationContext) {
		mApplicationContext = applicationContext;
		mFields = new HashMap<>();
		openEntries = new HashMap<>();
	}

	public static SharedPreferencesConfig getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException("not initialized! call init() first!");
		}
		return sInstance;
	}

	/**
	 * Later calls return at once, even with a different context. The converter receives cewe.cfg
	 * from the app's files directory together with the new instance.
	 */
	public static void init(Context ctx) {
		if (sInstance != null) {
			return;
		}
		sInstance = new SharedPreferencesConfig(ctx);
		ConfigConverter cfgConvert = new ConfigConverter(new File(ctx.getFilesDir(), "cewe.cfg"), sInstance);
		cfgConvert.convertFromOldConfig();
	}

	/**
	 * Calls getEntry for every registered key, which loads and caches each of them until the next
	 * commit.
	 */
	public void dump() {
		Logger logger = LoggerFactory.getLogger(getClass().getName() + "-DEBUG");
		for (String s : getKeys()) {
			logger.debug(s);
			logger.debug(((SharedPrefsEntry) getEntry(s)).toString());
		}
	}

	@Override
	public synchronized IEntry getEntry(String name) {
		if (openEntries.containsKey(name)) {
			return openEntries.get(name);
		}
		SharedPrefsEntry sharedPrefsEntry;
		// Lookup order is the open cache, then the stored XML string, then the registered field's
		// default, then an empty entry that carries only the name. The last two are cached as
		// well, so a change made to them is saved on commit if the entry is dirty.
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
		String rawValue = defaultSharedPreferences.getString(name, null);
		if (rawValue == null) {
			if (mFields.containsKey(name)) {
				AbsCWConfigAbstraction.Field field = mFields.get(name);
				sharedPrefsEntry = new SharedPrefsEntry(SharedPrefsEntryDTO.fromField(field));
				openEntries.put(name, sharedPrefsEntry);
				return sharedPrefsEntry;
			}
			sLogger.warn("did not find key {}, returning default empty one", name);
			SharedPrefsEntryDTO entryDTO = new SharedPrefsEntryDTO(name);
			sharedPrefsEntry = new SharedPrefsEntry(entryDTO);
			openEntries.put(name, sharedPrefsEntry);
			return sharedPrefsEntry;
		}
		try {
			// The stored value is an XML document whose root holds an "entry" child. Any parse
			// error becomes a RuntimeException and nothing is cached.
			Document document = XMLHelper.load(rawValue);
			XMLElement xmlElement = new XMLElement(document.getDocumentElement());
			XMLElement entryElement = xmlElement.getChildElement("entry");
			SharedPrefsEntryDTO entryDTO = SharedPrefsEntryDTO.fromXML(entryElement);
			sharedPrefsEntry = new SharedPrefsEntry(entryDTO);
			openEntries.put(name, sharedPrefsEntry);
			return sharedPrefsEntry;
		} catch (Exception e) {
			throw new RuntimeException("failed to load entry", e);
		}
	}

	@Override
	public synchronized List<String> getKeys() {
		// Only registered field names are returned; keys stored in preferences but never
		// registered are left out. The result is a copy.
		Set<String> strings = mFields.keySet();
		return new ArrayList<>(strings);
	}

	@Override
	public synchronized void remove(String name) {
		// Dropped from the cache first so a later getEntry reads preferences again; commit()
		// writes synchronously and a false result throws.
		openEntries.remove(name);
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
		if (!defaultSharedPreferences.edit().remove(name).commit()) {
			throw new RuntimeException("failed to remove key " + name);
		}
	}

	@Override
	public void commit() {
		sLogger.debug("called commit()");
		synchronized (this) {
			// If saveEntry throws, the loop stops and the cache is not cleared, so the remaining
			// entries stay open. After a full pass, the next getEntry reads from preferences
			// again.
			for (SharedPrefsEntry entry : openEntries.values()) {
				if (entry.isDirty()) {
					saveEntry(entry);
				}
			}
			openEntries.clear();
		}
		sLogger.debug("finished commit()");
	}

	@Override
	public void save(File fd) {
		sLogger.debug("started saving to disk");
		commit();
		sLogger.debug("finished saving to disk");
	}

	@Override
	public synchronized void registerFields(AbsCWConfigAbstraction.Field[] fields) {
		for (AbsCWConfigAbstraction.Field field : fields) {
			mFields.put(field.getName(), field);
		}
	}

	/**
	 * Serializes into a fresh document with root "document" and stores the string under the
	 * entry's name with a synchronous commit. Any failure, including a false commit, is rethrown
	 * as a RuntimeException with the cause.
	 */
	private void saveEntry(SharedPrefsEntry entry) {
		Objects.requireNonNull(entry, "can't save a null dto");
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
		try {
			Document document = XMLHelper.createDocument("document");
			entry.toXml(new XMLElement(document.getDocumentElement()));
			String xmlData = XMLHelper.transform(document);
			SharedPreferences.Editor edit = defaultSharedPreferences.edit();
			if (!edit.putString(entry.getName(), xmlData).commit()) {
				throw new IOException("failed to save entry");
			}
		} catch (Exception e) {
			throw new RuntimeException("failed to save entry", e);
		}
	}

	@Override
	public String getAbstractionName() {
		return "Shared preferences";
	}
}
