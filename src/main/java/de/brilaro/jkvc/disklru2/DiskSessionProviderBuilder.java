/*
 * Collects a directory and a capacity, which defaults to Long.MAX_VALUE, then register builds a
 * DiskSessionProvider from them and registers it with SessionManager under the given name.
 */
package de.brilaro.jkvc.disklru2;

import de.brilaro.jkvc.KVCException;
import de.brilaro.jkvc.SessionManager;
import de.brilaro.jkvc.SessionProvider;

import java.io.File;

public class DiskSessionProviderBuilder {

	private File file;
	private long quota = Long.MAX_VALUE;

	public DiskSessionProviderBuilder setCapacity(long bytes) {
		this.quota = bytes;
		return this;
	}

	public DiskSessionProviderBuilder setDirectory(File file) {
		this.file = file;
		return this;
	}

	public SessionProvider register(String name) throws KVCException {
		if (file == null) {
			// Only the directory is required; the capacity may stay at its default.
			throw new KVCException("you must set the directory");
		}
		try {
			DiskSessionProvider provider = new DiskSessionProvider(file, quota);
			SessionManager.registerSessionProvider(provider, name);
			return provider;
		} catch (Exception e) {
			// Cache-open I/O errors and the provider's rejection of an already active directory
			// both reach the caller as KVCException.
			throw new KVCException(e);
		}
	}

}
