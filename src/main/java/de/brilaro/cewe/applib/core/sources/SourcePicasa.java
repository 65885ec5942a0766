/*
 * Provides a hidden OAuth2 source over DataSourcePicasa, with the OAuth2Source base driving
 * authentication through the hooks overridden here. getClient builds a Code-flow client with the
 * Picasa read scope. authenticateInternal obtains an auth code through Google compat sign-in and
 * completes it with the data source's oauthFinish. getDebugToken supplies a token parsed from the
 * fixed TOKEN JSON. Logout runs Common.onSourceLogout before the base logout.
 */
package de.brilaro.cewe.applib.core.sources;

import android.content.Context;

import de.brilaro.android.core.fragment.ActivityLaunchFailedException;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.OAuth2Source;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.Credentials;
import de.brilaro.cewe.xtci.model.ServiceApiResource;
import de.brilaro.core.json.JSONObject;
import de.brilaro.ds.picasa.DataSourcePicasa;
import de.brilaro.picasa.PicasaClient;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.LoggerFactory;

import std.None;
import std.Panic;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.ds.DSAuthenticationOAuth2;

public class SourcePicasa extends OAuth2Source<DataSourcePicasa> {


    private ServiceApiResource mApiResource;
    protected Context mContext;

    public SourcePicasa(Context appContext, ServiceApiResource apiResource) {
        super("picasa", R.string.todo_placeholder, R.drawable.ico_google_photos, R.string.todo_placeholder);
        mContext = appContext;
        mApiResource = apiResource;
    }

    @Override
    protected DSAuthenticationOAuth2.Client getClient(DSAuthenticationOAuth2.AuthorizationFlow flow) {
        try {
            // A TreeMap keeps the extra authorization request parameters in key order; here it
            // holds only the read scope.
            Map<String, String> authRequestMap = new TreeMap<>();
            authRequestMap.put("scope", PicasaClient.Scope.PICASA_READ.getId());
            String key = Credentials.decrypt(mApiResource.getApiKey());
            return new DSAuthenticationOAuth2.Client(flow, key, Credentials.decrypt(mApiResource.getApiSecret()), new URL(mApiResource.getSpecialUri()), authRequestMap);
        } catch (MalformedURLException e) {
            // A malformed special URI is treated as unrecoverable and thrown as a Panic instead of
            // being returned as an error.
            throw new Panic(e);
        }
    }

    private static final String TOKEN = "{'refresh_token':'REFRESH_TOKEN_PLACEHOLDER'," +
            "'tokenType':'Bearer','accessToken':'ACCESS_TOKEN_PLACEHOLDER','expires_in':'3600'}";

    @Override
    protected Result<DSAuthenticationOAuth2.Token, DSErr> authenticateInternal(Context context, DSAuthenticationOAuth2 ds) {
        DSAuthenticationOAuth2.Client client = getClient(DSAuthenticationOAuth2.AuthorizationFlow.Code);
        try {
            // Gets an auth code for the Picasa data scope, wraps it in a URL and exchanges it for
            // a token; exchange errors are logged and passed through.
            String code = UtilGoogleCompatSignIn.getAuthCode(context, client, "https://picasaweb.google.com/data");
            URL authCodeUrlToken = UtilGoogleCompatSignIn.createAuthCodeURL(code);

            return ds.oauthFinish(client, authCodeUrlToken).logErr();

        } catch (IOException e) {
            // I/O failures while getting the code are returned as a channel I/O error.
            return Result.err(DSErr.channelIoErr("Could not load token", e));
        } catch (ActivityLaunchFailedException e) {
            LoggerFactory.getLogger(getClass()).warn("Activity launch canceled by user or failed.", e);
            // result code 0: canceled by user, reported as an interrupt
            if (e.getResultCode() == 0) {
                return Result.err(DSErr.auto(new InterruptedException()));
            }
            // Any other launch failure is reported as it is.
            return Result.err(DSErr.auto(e));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Result.err(DSErr.auto(e));
        }
    }

    @Override
    protected Result<DSAuthenticationOAuth2.Token, DSErr> getDebugToken() {
        // Parses the fixed TOKEN JSON into a token and always returns it as a success.
        return Result.ok(DSAuthenticationOAuth2.Token.fromJson(new JSONObject(TOKEN)));
    }


    @Override
    public String getId() {
        return ID;
    }

    @Override
    public int getPreferredLocation() {
        return 4;
    }

    public static final String ID = "SourcePicasa";

    @Override
    public boolean hasMetaDataAPI() {
        return true;
    }


    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public Result<None, DSErr> logoutInternal(ContextProvider cp) {
        Common.onSourceLogout(cp, getDataSource());
        return super.logoutInternal(cp);
    }

    @Override
    protected DataSourcePicasa createDataSource() {
        return new DataSourcePicasa();
    }
}
