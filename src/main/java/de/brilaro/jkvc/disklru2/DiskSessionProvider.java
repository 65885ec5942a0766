/*
 * Opens one DiskLruCacheWDY in a directory, pools the DiskSession objects that share it, and
 * provides the per-key locks those sessions take around cache operations. createSession reuses a
 * session from the pool if one is waiting, otherwise it builds a new one, and a session goes back
 * into the pool through returnSession when it closes. close shuts the cache and removes the
 * directory from the static set of active directories.
 */
package de.brilaro.jkvc.disklru2;

import de.brilaro.jkvc.KVCException;
import de.brilaro.jkvc.Session;
import de.brilaro.jkvc.SessionProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DiskSessionProvider implements SessionProvider {

	// directories which must not be opened a second time
	private static Set<String> activeDirectories = new HashSet<>();

	private DiskLruCacheWDY diskCache;
	private List<DiskSession>  openSessions;
	/**
	 * Hashed keys currently held by some thread; every read and write synchronizes on the set.
	 */
	private final TreeSet<String> lockedKeys = new TreeSet<>();
	private File dir;

	public DiskSessionProvider(File dir, long capacity) throws IOException {
		diskCache = DiskLruCacheWDY.open(dir, 1, capacity);
		this.dir = dir;
		this.openSessions = new LinkedList<DiskSession>();

		if (activeDirectories.contains(dir.getAbsolutePath())) {
			throw new IllegalArgumentException("already active " + dir);
		}

	}

	@Override
	public void flush() throws KVCException {
		try {
			diskCache.flush();
		} catch (IOException e) {
			throw new KVCException(e);
		}
	}

	@Override
	public Session createSession() throws KVCException {
		synchronized (openSessions) {
			// An empty pool yields a new session; otherwise the oldest returned session is reused.
			if (openSessions.size() == 0) {
				return new DiskSession(this, diskCache);
			} else {
				return openSessions.remove(0);
			}
		}  
	}

	void returnSession(DiskSession session){
		synchronized (openSessions) {
			openSessions.add(session);
		}
	}

	@Override
	public void close() throws KVCException {
		try {
			diskCache.close();
			activeDirectories.remove(dir.getAbsolutePath());
		} catch (IOException e) {
			throw new KVCException(e);
		}
	}

	
	// Waits until the key is free, but gives up after about 30 seconds
	public void lockKey(String key) {
		// Polls every 100 ms; after 300 failed tries (30000 ms) the loop ends and the method
		// returns normally without having added the key, so the caller goes on without the lock.
		int maxWait = 30000;
		int waited = 0;
		while(waited < maxWait) {
			synchronized (lockedKeys) {
				if (!lockedKeys.contains(key)) {
					lockedKeys.add(key); // Lock the key!
					return;
				}
			}
			
			try {
				Thread.sleep(100); // 100 Polling
			} catch (InterruptedException e) {
				// An interrupt during the wait becomes an unchecked RuntimeException.
				throw new RuntimeException(e);
			}
			
			waited += 100;
		}
	}

	public void unlockKey(String key) {
		synchronized (lockedKeys) {
			// Removing a key that is not held is a no-op, so the callers' finally blocks can
			// always unlock, even after lockKey has given up.
			lockedKeys.remove(key);
		}
	}

}
