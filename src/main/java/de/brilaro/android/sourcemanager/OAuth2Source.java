/*
 * Supplies login, logout and online checks for sources whose data source authenticates through
 * OAuth2, with subclasses providing the client for each flow. Login runs the authorization-code
 * flow: a web redirection dialog returns a redirect URL, that URL is exchanged for a token, and
 * the token is cached and applied. Online checks use the token flow with a debug token when
 * enabled and available, otherwise with the cached token, and a denied authentication drops the
 * cache. Logout clears the cache before logging out the data source.
 */
package de.brilaro.android.sourcemanager;

import android.content.Context;

import de.brilaro.android.sourcemanager.TokenCaches.TokenCacheOAuth2;

import java.net.URL;

import std.Lang;
import std.None;
import std.Result;
import std.concurrent.AsyncErr;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.ds.DSAuthenticationOAuth2;
import std.datasource.abstractions.ds.DSLogout;

public abstract class OAuth2Source<DS extends DataSource> extends BaseSource<DS> {

    /**
     * When true and getDebugToken succeeds, isOnlineInternal uses the debug token instead of the
     * cached one.
     */
    private boolean mIsDebug = false;

    public OAuth2Source(String id, int resIdName, int resIdDescription, int preferredLocation) {
        super(id, resIdName, resIdDescription, preferredLocation);
    }

    public void setIsDebug(boolean state) {
        this.mIsDebug = state;
    }

    /**
     * A new cache object is created on each call, bound to the current data source.
     */
    protected TokenCacheOAuth2 getTokenCache(AuthCacheProvider ctxp) {
        return new TokenCacheOAuth2(ctxp, getDataSource());
    }

    /**
     * Called with Code for the interactive login and with Token when applying an already held
     * token.
     */
    protected abstract DSAuthenticationOAuth2.Client getClient(DSAuthenticationOAuth2.AuthorizationFlow flow);


    @Override
    protected final Result<None, DSErr> loginInternal(ContextProvider ctxp) {
        // The token is cached before oauthUpdateAuthentication runs, so it remains cached even if
        // that update fails.
        return getDataSource().execute(DataSource.IsolationLevel.Default, (DataSourceTransaction tx) -> {
            DSAuthenticationOAuth2 auth = tx.getAbstraction(DSAuthenticationOAuth2.class).get();
            return authenticateInternal(ctxp.getContext(), auth).flatMap(token -> {
                getTokenCache(ctxp).put(token);
                return auth.oauthUpdateAuthentication(getClient(DSAuthenticationOAuth2.AuthorizationFlow.Code), token, true)
                        .logErr();
            });
        });
    }

    protected Result<DSAuthenticationOAuth2.Token, DSErr> authenticateInternal(Context ctx, DSAuthenticationOAuth2 auth) {
        // await() blocks until the dialog completes, and its URL result is exchanged for a token
        // by oauthFinish.
        Result<URL, AsyncErr> res = DialogWebRedirection.show(ctx, auth.oauthStart(getClient(DSAuthenticationOAuth2.AuthorizationFlow.Code)), getClient(DSAuthenticationOAuth2.AuthorizationFlow.Code).getRedirectURL().toString(), true).await();
        if (res.hasErr()) {
            // Dialog failures are reported as a channel IO error.
            return Result.err(DSErr.channelIoErr(res.getErr()));
        }
        return auth.oauthFinish(getClient(DSAuthenticationOAuth2.AuthorizationFlow.Code), res.get()).logErr();
    }


    @Override
    protected Result<None, DSErr> logoutInternal(ContextProvider contextProvider) {
        return getDataSource().execute(DataSource.IsolationLevel.Default, (DataSourceTransaction tx) -> {
            // The cache is cleared before the data source logout, so the token is gone even if
            // logout fails.
            getTokenCache(contextProvider).remove();
            return tx.getAbstraction(DSLogout.class).assertOk().get().logout();
        });
    }

    @Override
    protected boolean isOnlineInternal(AuthCacheProvider authCacheProvider, boolean checkAccess) {
        // True only if the transaction succeeds and, when checkAccess is set, a later
        // validateAccess call also succeeds.
        return getDataSource().execute(DataSource.IsolationLevel.Default, (DataSourceTransaction tx) -> {
            DSAuthenticationOAuth2 auth = tx.getAbstraction(DSAuthenticationOAuth2.class).get();
            if (mIsDebug && getDebugToken().isOk()) {
                return auth.oauthUpdateAuthentication(getClient(DSAuthenticationOAuth2.AuthorizationFlow.Token), getDebugToken().get(), checkAccess);
            }
            DSAuthenticationOAuth2.Token ns = getTokenCache(authCacheProvider).get();
            // No cached token is reported as AuthenticationDenied.
            if (ns == null) {
                return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied));
            }
            // a denied authentication invalidates the cached token
            return auth.oauthUpdateAuthentication(getClient(DSAuthenticationOAuth2.AuthorizationFlow.Token), ns, checkAccess).onErr(err -> Lang.matchTrace(err, Lang.unmatched(__ -> None.NIL), Lang.is(DSErr.class, DSErr.DSErrType.AuthenticationDenied, __ -> {
                getTokenCache(authCacheProvider).remove();
                return None.NIL;
            })));
        }).isOk() && (!checkAccess || validateAccess().isOk());
    }

    protected Result<DSAuthenticationOAuth2.Token, DSErr> getDebugToken() {
        // This default error keeps the debug path unused unless a subclass overrides it.
        return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
    }

    @Override
    public boolean isOnlineSource() {
        // Every OAuth2 source counts as online.
        return true;
    }


}
