package de.brilaro.jkvc;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The JKVC Manager is the entry point to the KVC. It keeps the registered {@link SessionProvider}s by alias and creates sessions from them.
 */
public class SessionManager {

	/**
	 * Single process-wide registry; all public methods are static and delegate to it.
	 */
	private static SessionManager sInstance = new SessionManager();
	/**
	 * Concurrency level 1 assumes few concurrent writers; readers do not block.
	 */
	private Map<String, SessionProvider> providers = new ConcurrentHashMap<>(10, 0.9f, 1);

	public static void registerSessionProvider(SessionProvider provider, String alias) throws KVCException {
		sInstance.register(provider, alias);
	}

	public static void deregisterSessionProvider(SessionProvider provider, String alias) throws KVCException {
		sInstance.unregister(provider, alias);
	}

	/**
	 * Shuts down the given session provider by closing all its resources and deregister the given alias
	 *
	 * @param alias a currently registered alias
	 */
	public static void shutdown(String alias) throws KVCException {
		// Fails with KVCException if the alias is unknown. The provider is deregistered before
		// close, so no new sessions come from it while it shuts down.
		SessionProvider provider = getSessionProvider(alias);
		deregisterSessionProvider(provider, alias);
		provider.close();
	}

	/**
	 * Returns a copy of the registered providers, which may become out of date when the underlying values change.
	 */
	public static Map<String, SessionProvider> getProviders() {
		return new HashMap<>(sInstance.providers);
	}


	/**
	 * Creates a new session for the given alias.
	 *
	 * @param alias a currently registered alias
	 */
	public static Session createSession(String alias) throws KVCException {
		return getSessionProvider(alias).createSession();
	}


	public static SessionProvider getSessionProvider(String alias) throws KVCException {
		if (alias == null) {
			throw new IllegalArgumentException("null is not a valid alias");
		}
		return sInstance.getProvider(alias);
	}


	public static boolean hasSessionProvider(String alias) {
		if (alias == null) {
			throw new IllegalArgumentException("null is not a valid alias");
		}
		return sInstance.exists(alias);
	}

	/**
	 * Flush out all session providers, which e.g. may optimize their on-disk state
	 */
	public static void flushAll() throws KVCException {
		// Iterates the live map, so providers registered meanwhile may or may not be flushed. The
		// first flush that throws stops the rest.
		for (SessionProvider provider : sInstance.providers.values()) {
			provider.flush();
		}
	}


	//////////////////////////////////////////////////////////////////
	// Implementation
	//////////////////////////////////////////////////////////////////

	private SessionManager() {
	}

	private SessionProvider getProvider(String alias) {
		if (alias == null) {
			throw new IllegalArgumentException("null is not a valid alias");
		}
		SessionProvider provider = providers.get(alias);
		if (provider == null) {
			throw new KVCException("no provider is registered for " + alias);
		}

		return provider;
	}

	private void register(SessionProvider provider, String alias) {
		if (provider == null || alias == null) {
			throw new IllegalArgumentException();
		}

		// Registering an alias twice throws instead of replacing. The check and put are separate
		// steps, so two threads registering the same alias at once can both pass.
		SessionProvider replace = providers.get(alias);
		if (replace != null) {
			throw new KVCException("already registered " + replace + " for " + alias);
		}

		providers.put(alias, provider);

	}

	private void unregister(SessionProvider provider, String alias) {
		if (provider == null || alias == null) {
			throw new IllegalArgumentException();
		}

		// Only the alias is checked; the provider argument is not compared with the registered
		// one.
		SessionProvider replace = providers.get(alias);
		if (replace == null) {
			throw new KVCException("no such registered " + replace + " for " + alias);
		}
		providers.remove(alias);
	}

	private boolean exists(String alias) {
		return providers.containsKey(alias);
	}
}
