package de.brilaro.cewe.applib.core.sources;

import de.brilaro.android.sourcemanager.AuthCacheProvider;

import std.datasource.DataSource;

/**
 * What the app's photo sources share.
 */
public class Common {

    /**
     * A source that signs out forgets the sign-in stored for its data source, so the next start
     * does not sign in again with it.
     */
    public static void onSourceLogout(AuthCacheProvider authCacheProvider, DataSource dataSource) {
        AuthCacheProvider.AuthCache authCache = authCacheProvider.getAuthCache();
        authCache.putAuthenticationAuthDataToken(dataSource, null);
        authCache.putAuthenticationOAuth2(dataSource, null);
    }
}
