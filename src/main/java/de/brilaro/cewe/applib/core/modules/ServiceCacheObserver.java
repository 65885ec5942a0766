/*
 * Watches the app cache directory through a marker file inside it and notifies registered
 * listeners when that marker is deleted, so other code can react to the cache being wiped while
 * the app runs. Construction picks the cache root, creates the marker if it is missing and starts
 * a FileObserver on it. The observer's callback notifies listeners, recreates the root and the
 * marker, and re-arms the watch. The listener list is shared between callers and the observer
 * thread under a lock on the list. The instance also empties the session providers whose aliases
 * were passed at construction.
 */
package de.brilaro.cewe.applib.core.modules;

import android.app.Application;
import android.os.FileObserver;

import de.brilaro.core.io.UtilFile;
import de.brilaro.jkvc.Session;
import de.brilaro.jkvc.SessionManager;
import de.brilaro.jkvc.disklru2.DiskSessionProviderBuilder;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.LoggerFactory;

import std.Destroyable;

public class ServiceCacheObserver implements Destroyable {
	public static final boolean PERSISTENT_CACHE_ELEMENTS_ENABLED = true;
	public static final String	CACHE_ALIAS_PersistentCacheElements = "PersistentCacheElements";

	public static final String CACHE_RENDERENGINE_ALIAS = "renderengine";
	public static final String CACHE_GLOBALBITMAP_ALIAS = "globalbitmapcache";

	/**
	 * Called on the observer thread while the listener list is locked, so adding or removing
	 * listeners from inside the callback changes the list during iteration.
	 */
	public interface CacheListener {
		void onCacheCorrupted(File cacheDir );
	}

	private FileObserver				mObserver;
	private final ArrayList<CacheListener>	mListeners = new ArrayList<>();


	/**
	 * The marker file is named after this value, so changing it makes existing cache roots look
	 * unversioned and a new marker is created on the next start.
	 */
	private static final String CACHE_VERSION = "2";

	private final Application mApp;

	/**
	 * Aliases that clearCache empties, in the given order; with no aliases clearCache does
	 * nothing.
	 */
	private String[] mJKVCProvider;


	/**
	 * init runs here, so the watch is active as soon as the constructor returns and only destroy
	 * stops it.
	 */
	public ServiceCacheObserver( Application app, String... s_jc_Provider  ) {
		mApp = app;
		mJKVCProvider = s_jc_Provider;
		init();
	}

	/**
	 * Prefers the external cache dir; mkdir covers a dir that is reported but not yet present. If
	 * it is null (external storage unavailable) or still missing, the internal cache dir is used.
	 */
	private File getCacheDir() {
		File cacheDir = mApp.getExternalCacheDir();

		if (cacheDir != null) {
			cacheDir.mkdir();
		}

		if( cacheDir == null || !cacheDir.exists() ){
			cacheDir = mApp.getCacheDir();
		}

		return cacheDir;
	}

	private void init() {
		final File cacheRoot = getCacheDir();
		// The marker lives directly in the cache root, so clearing or deleting the root removes it
		// and fires DELETE_SELF.
		final File	testVersionFile = new File( cacheRoot, CACHE_VERSION );
		if( !testVersionFile.exists() ){
			try {
				// A failure here is only logged, so construction still succeeds.
				testVersionFile.createNewFile();
				LoggerFactory.getLogger( getClass() ).warn( "cache version missing, will delete existing folder {}", cacheRoot );
			} catch (Exception e) {
				LoggerFactory.getLogger( getClass() ).warn( "failed to create version file", e );
			}
		}

		mObserver = new FileObserver( testVersionFile.getAbsolutePath(), FileObserver.DELETE_SELF ) {
			// inotify delivers IN_IGNORED once the kernel drops a watch, which also happens after
			// the watched file is deleted; that event needs no handling.
			private final int IN_IGNORED = 0x8000;
			@Override
			public void onEvent( int event, String path ) {
				switch ( event ){
					case IN_IGNORED:
						// the watch was removed, nothing to do
						return;
				}

				// notify listeners
				synchronized ( mListeners ) {
					for (CacheListener listener : mListeners) {
						listener.onCacheCorrupted(cacheRoot);
					}
				}

				// recreate the cache dir and restart observer
				cacheRoot.mkdir();
				if (!cacheRoot.exists()) {
					LoggerFactory.getLogger( getClass() ).error( "was not able to recreate cache dir, this may cause malfunction and crashes" );
				}

				// After DELETE_SELF the old watch is gone, so it is stopped and started again to
				// register a new watch on the recreated marker.
				mObserver.stopWatching();
				try {
					// The marker is recreated before startWatching so the new watch has a file to
					// attach to.
					testVersionFile.createNewFile();
					LoggerFactory.getLogger( getClass() ).warn( "cache version missing, will delete existing folder {}", cacheRoot );
				} catch ( Exception e ) {
					LoggerFactory.getLogger( getClass() ).warn( "failed to create version file", e );
				}
				mObserver.startWatching();
			}
		};
		mObserver.startWatching();
	}

	private boolean isManaged( String alias ){
		for(String s : mJKVCProvider){
			if(s.equals(alias)) return true;
		}
		return false;
	}

	private void fixRuntimeDeletedCache( File cacheRoot, boolean clearCache ) {

		if( !SessionManager.hasSessionProvider( CACHE_GLOBALBITMAP_ALIAS ) ){
			// global bitmap cache
			File globalBitmapCache = new File( cacheRoot, CACHE_GLOBALBITMAP_ALIAS );
			if( globalBitmapCache.isFile() ){
				// a plain file with that name would block the directory
				globalBitmapCache.delete();
			}
			if( clearCache ) {
				UtilFile.deleteRecursive(globalBitmapCache);
			}
			globalBitmapCache.mkdirs();

			new DiskSessionProviderBuilder().setDirectory( globalBitmapCache ).setCapacity( 128l * 1024L * 1024L ).register( CACHE_GLOBALBITMAP_ALIAS );

			// render engine cache
			File renderCache = new File( cacheRoot, CACHE_RENDERENGINE_ALIAS );
			if( clearCache ) UtilFile.deleteRecursive( renderCache );
			new DiskSessionProviderBuilder().setDirectory( renderCache ).setCapacity( 128l * 1024L *  1024L ).register( CACHE_RENDERENGINE_ALIAS );

			if( PERSISTENT_CACHE_ELEMENTS_ENABLED ){
				// persistent Cache
				File persistentCache = new File( cacheRoot, CACHE_ALIAS_PersistentCacheElements );
				if( clearCache ) UtilFile.deleteRecursive( persistentCache );
				new DiskSessionProviderBuilder().setDirectory(persistentCache).setCapacity(128l * 1024L *  1024L).register(CACHE_ALIAS_PersistentCacheElements);
			}
		}

	}


	public void clearCache() {
		for(String s : mJKVCProvider) {
			clear( s );
		}
	}

	/**
	 * Each alias is emptied through a fresh session that is closed in finally even if removeAll
	 * throws. Aliases with no registered provider are skipped, and failures are only logged, so
	 * one failing alias does not stop clearCache from reaching the rest.
	 */
	private void clear(String alias) {
		if(SessionManager.hasSessionProvider(alias))
			try {
				Session s = SessionManager.getSessionProvider(alias).createSession();
				try {
					s.removeAll();
				} finally {
					s.close();
				}
			} catch (Exception e) {
				LoggerFactory.getLogger(getClass()).error("failed to clear", e);
			}
	}

	public void addListener( CacheListener listener ){
		synchronized ( mListeners ){
			mListeners.add( listener );
		}
	}

	public void removeListener( CacheListener listener ){
		synchronized ( mListeners ){
			mListeners.remove( listener );
		}
	}

	@Override
	public void destroy() {
		synchronized ( mListeners ){
			mListeners.clear();
		}

		if( mObserver != null ){
			mObserver.stopWatching();
		}
	}
}
