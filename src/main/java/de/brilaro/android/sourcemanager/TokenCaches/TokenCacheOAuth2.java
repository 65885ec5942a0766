package de.brilaro.android.sourcemanager.TokenCaches;

import de.brilaro.android.sourcemanager.AuthCacheProvider;
import std.datasource.DataSource;
import std.datasource.abstractions.ds.DSAuthenticationOAuth2;

/**
 * The login token of one data source, kept in the auth cache of the provider; null when there is
 * none.
 */
public class TokenCacheOAuth2 {
    private final AuthCacheProvider mProvider;
    private final DataSource mDataSource;

    public TokenCacheOAuth2(AuthCacheProvider provider, DataSource dataSource) {
        mProvider = provider;
        mDataSource = dataSource;
    }

    public DSAuthenticationOAuth2.Token get() {
        return mProvider.getAuthCache().getAuthenticationOAuth2(mDataSource);
    }

    public void put(DSAuthenticationOAuth2.Token token) {
        mProvider.getAuthCache().putAuthenticationOAuth2(mDataSource, token);
    }

    public void remove() {
        put(null);
    }
}
