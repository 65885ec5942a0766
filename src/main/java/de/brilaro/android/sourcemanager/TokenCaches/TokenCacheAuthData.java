package de.brilaro.android.sourcemanager.TokenCaches;

import de.brilaro.android.sourcemanager.AuthCacheProvider;
import std.datasource.DataSource;
import std.datasource.abstractions.ds.DSAuthenticationToken;

/**
 * The login token of one data source, kept in the auth cache of the provider; null when there is
 * none.
 */
public class TokenCacheAuthData {
    private final AuthCacheProvider mProvider;
    private final DataSource mDataSource;

    public TokenCacheAuthData(AuthCacheProvider provider, DataSource dataSource) {
        mProvider = provider;
        mDataSource = dataSource;
    }

    public DSAuthenticationToken.AuthDataToken get() {
        return mProvider.getAuthCache().getAuthenticationAuthDataToken(mDataSource);
    }

    public void put(DSAuthenticationToken.AuthDataToken token) {
        mProvider.getAuthCache().putAuthenticationAuthDataToken(mDataSource, token);
    }

    public void remove() {
        put(null);
    }
}
