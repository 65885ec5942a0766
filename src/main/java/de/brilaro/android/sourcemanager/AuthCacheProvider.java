/*
 * Declares a cache of authentication tokens kept per DataSource, with one get/put pair for OAuth2
 * tokens and one for auth-data tokens.
 */
package de.brilaro.android.sourcemanager;

import std.datasource.DataSource;
import std.datasource.abstractions.ds.DSAuthenticationOAuth2;
import std.datasource.abstractions.ds.DSAuthenticationToken;

public interface AuthCacheProvider {
    AuthCache getAuthCache();
    /**
     * Each token kind is stored and read with the same DataSource key.
     */
    interface AuthCache {
        DSAuthenticationOAuth2.Token getAuthenticationOAuth2(DataSource dataSource);
        void putAuthenticationOAuth2(DataSource dataSource, DSAuthenticationOAuth2.Token token);
        DSAuthenticationToken.AuthDataToken getAuthenticationAuthDataToken(DataSource dataSource);
        void putAuthenticationAuthDataToken(DataSource dataSource, DSAuthenticationToken.AuthDataToken token);
    }
}
