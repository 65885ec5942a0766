/*
 * Connects Google Photos as a sign-in source. Google sign-in with the read-only Photos library
 * scope supplies a server auth code, which updateToken exchanges through the data source's OAuth2
 * abstraction and stores in a TokenCacheOAuth2. loginInternal, logoutInternal and isOnlineInternal
 * each run their work inside one data source transaction and report failures as DSErr results.
 * isOnlineInternal reuses the cached token while the signed-in account is still valid, and
 * otherwise signs in silently and refreshes the token. The dataSource field, set by
 * createDataSource, is where isOnlineInternal installs a PhotosClient built from the access token.
 */
package de.brilaro.cewe.applib.core.sources;

import android.content.Context;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

import de.brilaro.DataSourceGooglePhotos.DataSourceGooglePhotos;
import de.brilaro.android.sourcemanager.AuthCacheProvider;
import de.brilaro.android.sourcemanager.BaseSource;
import de.brilaro.android.sourcemanager.BaseViewSettings;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.TokenCaches.TokenCacheOAuth2;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.Credentials;
import de.brilaro.cewe.xtci.model.ServiceApiResource;
import de.brilaro.core.log.Log;
import de.brilaro.dsError.UtilDSError;
import de.brilaro.googlephotos.PhotosClient;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.LoggerFactory;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.ds.DSAuthenticationOAuth2;
import std.datasource.abstractions.ds.DSLogout;

public class SourceGooglePhotos extends BaseSource<DataSourceGooglePhotos> {

    ServiceApiResource apiResource = null;
    Context appContext = null;
    /**
     * Kept from createDataSource so isOnlineInternal can hand it a new PhotosClient; it stays null
     * until the data source has been created.
     */
    DataSourceGooglePhotos dataSource;

    public SourceGooglePhotos(Context appContext, ServiceApiResource apiResource) {
        super("google", R.string.vfs_picasa, R.drawable.ico_google_photos, R.string.vfs_google_description);
        this.apiResource = apiResource;
        this.appContext = appContext;
    }

    @Override
    public Result<None, DSErr> loginInternal(ContextProvider contextProvider) {
        // The Code-flow client and the interactive sign-in run inside a transaction so updateToken
        // can reach the OAuth2 abstraction through tx.
        return getDataSource().execute(DataSource.IsolationLevel.Default, tx -> {
            DSAuthenticationOAuth2.Client client = getClient(DSAuthenticationOAuth2.AuthorizationFlow.Code);
            try {
                GoogleSignInAccount account = UtilGoogleAuthSignIn.authSignIn(contextProvider.getContext(), client, "https://www.googleapis.com/auth/photoslibrary.readonly");
                return updateToken(tx, contextProvider, account);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared, so callers
                // further up can still see that the thread was interrupted.
                Thread.currentThread().interrupt();
                return Result.err(DSErr.auto(e));
            } catch (ApiException e) {
                // mapException turns the Google status into a DSErr; errors it maps to an
                // interrupt are returned without being logged.
                DSErr err = UtilGoogleAuthSignIn.mapException(e);
                // log only unexpected!
                if (!UtilDSError.isInterrupt(err)) {
                    LoggerFactory.getLogger(getClass()).error("Could not load token", e);
                }

                return Result.err(err);
            }
        });
    }

    @Override
    public Result<None, DSErr> logoutInternal(ContextProvider contextProvider) {
        return getDataSource().execute(DataSource.IsolationLevel.Default, tx -> {
            DSAuthenticationOAuth2.Client client = getClient(DSAuthenticationOAuth2.AuthorizationFlow.Code);
            try {
                // Google sign-out comes first; if it throws, deleteToken is skipped and the local
                // session and cached token are left in place.
                UtilGoogleAuthSignIn.signOut(contextProvider.getContext(), client, "https://www.googleapis.com/auth/photoslibrary.readonly");
                deleteToken(tx, contextProvider);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return Result.err(DSErr.auto(e));
            } catch (ApiException e) {
                DSErr err = UtilGoogleAuthSignIn.mapException(e);
                LoggerFactory.getLogger(getClass()).error("Logout failed", e);
                return Result.err(err);
            }

            return Result.none();
        });
    }

    /**
     * Returns a new TokenCacheOAuth2 on each call, built over the given provider and this source's
     * data source.
     */
    protected TokenCacheOAuth2 getTokenCache(AuthCacheProvider context) {
        return new TokenCacheOAuth2(context, getDataSource());
    }


    private void deleteToken(DataSourceTransaction tx, AuthCacheProvider context) {
        // Logs the data source out through its DSLogout abstraction, then drops the cached token,
        // so both the session and the stored token are cleared.
        tx.getAbstraction(DSLogout.class).get().logout();
        getTokenCache(context).remove();
    }

    private Result<None, DSErr> updateToken(DataSourceTransaction tx, AuthCacheProvider cacheProvider, GoogleSignInAccount acc) {
        DSAuthenticationOAuth2 ds = tx.getAbstraction(DSAuthenticationOAuth2.class).get();
        DSAuthenticationOAuth2.Client client = getClient(DSAuthenticationOAuth2.AuthorizationFlow.Code);
        // oauthFinish takes a URL, so the account's server auth code is first wrapped by
        // createAuthCodeURL.
        URL authCodeURL = de.brilaro.cewe.applib.core.sources.UtilGoogleCompatSignIn.createAuthCodeURL((acc.getServerAuthCode()));
        TokenCacheOAuth2 cache = getTokenCache(cacheProvider);
        // On success the new token replaces the cached one and None is returned; on any error the
        // cache entry is removed, so a stale token cannot make isOnlineInternal report the source
        // as online.
        return ds.oauthFinish(client, authCodeURL).map(token -> {
            cache.put(token);
            return None.NIL;
        }).onErr(err -> cache.remove());
    }

    @Override
    protected boolean isOnlineInternal(AuthCacheProvider context, boolean skipTest) {
        return getDataSource().execute(DataSource.IsolationLevel.Default, tx -> {
            DSAuthenticationOAuth2.Client client = getClient(DSAuthenticationOAuth2.AuthorizationFlow.Code);
            DSAuthenticationOAuth2.Token token = getTokenCache(context).get();
            // Without a cached access token the source is reported offline at once, with no call
            // to Google.
            if (token == null || token.getAccessToken() == null) {
                return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied));
            }

            // When skipTest is false and the last signed-in account for the scope exists and is
            // not expired, the cached access token is used for a new PhotosClient; when skipTest
            // is true this check is bypassed and silent sign-in always runs.
            if (!skipTest) {
                GoogleSignInAccount acc = UtilGoogleAuthSignIn.getLastAuthSignInAccount(appContext, "https://www.googleapis.com/auth/photoslibrary.readonly");
                if (acc != null && !acc.isExpired()) {
                    dataSource.setPhotosClient(new PhotosClient(token.getAccessToken()));
                    return Result.none();
                }
            }
            try {
                // Silent sign-in with backoff returns a fresh account, whose auth code updateToken
                // exchanges for a new token; any error is logged and returned.
                GoogleSignInAccount acc = UtilGoogleAuthSignIn.silentAuthSignInWithBackoff(appContext, client, "https://www.googleapis.com/auth/photoslibrary.readonly");
                return updateToken(tx, context, acc).logErr();
            } catch (InterruptedException e) {
                // After the flag is restored, control falls through to the AuthenticationDenied
                // result below.
                Thread.currentThread().interrupt();
            } catch (ApiException e) {
                // SIGN_IN_REQUIRED means the user has to sign in interactively again, so the
                // stored session and token are deleted; other API failures keep the token.
                if (e.getStatusCode() == com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes.SIGN_IN_REQUIRED) {
                    deleteToken(tx, context);
                }
                LoggerFactory.getLogger(getClass()).warn("Could not load token", e);
            }
            // Reached after either caught exception; isOk then turns the result into false.
            return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied));
        }).isOk();
    }

    /**
     * Builds the Code-flow client from the decrypted API key and secret, with the resource's
     * special URI as its URL; if that URI is malformed, the error is logged and null is returned.
     */
    protected DSAuthenticationOAuth2.Client getClient(DSAuthenticationOAuth2.AuthorizationFlow authorizationFlow) {
        try {
            return new DSAuthenticationOAuth2.Client(authorizationFlow,
                    Credentials.decrypt(apiResource.getApiKey()),
                    Credentials.decrypt(apiResource.getApiSecret()),
                    new URL(apiResource.getSpecialUri()));
        } catch (MalformedURLException e) {
            Log.e(getClass(), "apiResource contains a malformed url: " + apiResource.getApiUrl());
        }
        return null;
    }


    @Override
    protected DataSourceGooglePhotos createDataSource() {
        // Any construction failure is rethrown unchecked, so this method either returns the new
        // data source or throws.
        try {
            dataSource = new DataSourceGooglePhotos();
            return dataSource;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    public View getSettingsView(ContextProvider contextProvider, ISourceManager.SettingsOwner settingsOwner) {
        return new BaseViewSettings(contextProvider, this, settingsOwner);
    }

    @Override
    public String getId() {
        return "google";
    }

    @Override
    public int getPreferredLocation() {
        return 4;
    }

    @Override
    public boolean hasMetaDataAPI() {
        return true;
    }

    @Override
    public boolean isOnlineSource() {
        return true;
    }

    @Override
    public boolean isIconForbiddenToBeColored() {
        return true;
    }


}
