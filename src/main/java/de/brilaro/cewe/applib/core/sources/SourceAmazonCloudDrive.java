/*
 * Provides the Amazon cloud drive photo source. getClient builds the OAuth2 client from the
 * service API resource: the decrypted key and secret, the redirect URI, and a single scope for
 * read access to images. createDataSource loads its data source class by name, so a failed load
 * yields null instead of a crash. logoutInternal clears the stored sign-in tokens before running
 * the base logout.
 */
package de.brilaro.cewe.applib.core.sources;

import android.content.Context;

import de.brilaro.acd.ACDClient;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.OAuth2Source;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.Credentials;
import de.brilaro.cewe.xtci.model.ServiceApiResource;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.TreeMap;

import org.slf4j.LoggerFactory;

import std.None;
import std.Panic;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.ds.DSAuthenticationOAuth2;

/**
 * Amazon cloud drive source, signed in through the browser redirect of OAuth2Source with the key, secret and
 * redirect URI of its service API resource. Its data source (de.brilaro.ds.acd.DataSourceACD) is created by name: while
 * that class is not in the build, createDataSource returns null and the source reports its data
 * source as missing.
 */
public class SourceAmazonCloudDrive extends OAuth2Source<DataSource> {

    public static final String ID = "SourceAmazonCloudDrive";

    private final ServiceApiResource mApiResource;
    protected Context mContext;

    public SourceAmazonCloudDrive(Context appContext, ServiceApiResource apiResource, boolean isDebug) {
        super("acd", R.string.vfs_amazon, R.drawable.ico_network, R.string.vfs_amazon_description);
        mContext = appContext;
        mApiResource = apiResource;
        setIsDebug(isDebug);
    }

    @Override
    protected DSAuthenticationOAuth2.Client getClient(DSAuthenticationOAuth2.AuthorizationFlow flow) {
        try {
            // Key and secret are kept encrypted in the API resource and are decrypted on each
            // call; the scope map holds exactly one entry.
            return new DSAuthenticationOAuth2.Client(flow, Credentials.decrypt(mApiResource.getApiKey()),
                    Credentials.decrypt(mApiResource.getApiSecret()), new URL(mApiResource.getSpecialUri()), new TreeMap<>(Collections.singletonMap("scope", ACDClient.Scope.CLOUDDRIVE_READ_IMAGE.getId())));
        } catch (MalformedURLException e) {
            // A malformed redirect URI cannot be recovered at sign-in, so it is raised as a Panic
            // rather than a checked error.
            throw new Panic(e);
        }
    }

    @Override
    protected DataSource createDataSource() {
        try {
            // Any reflective failure (class missing, no public no-argument constructor,
            // constructor throwing) is logged and turns into null.
            return (DataSource) Class.forName("de.brilaro.ds.acd.DataSourceACD").getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            LoggerFactory.getLogger(getClass()).warn("data source {} is not available", "de.brilaro.ds.acd.DataSourceACD", e);
            return null;
        }
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public int getPreferredLocation() {
        return 6;
    }

    @Override
    public boolean hasMetaDataAPI() {
        return true;
    }

    @Override
    public Result<None, DSErr> logoutInternal(ContextProvider cp) {
        // Both token kinds are cleared first; the base class's logout result is then returned
        // unchanged.
        Common.onSourceLogout(cp, getDataSource());
        return super.logoutInternal(cp);
    }
}
