package de.brilaro.cewe.applib.core.sources;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;

import de.brilaro.android.core.fragment.ActivityLaunchFailedException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import std.Panic;
import std.datasource.abstractions.ds.DSAuthenticationOAuth2;

/**
 * The Google sign-in of the sources that finish an OAuth2 code flow (Picasa, Google Photos): the
 * account's server auth code for a scope, and the redirect URL that carries such a code to
 * {@link DSAuthenticationOAuth2#oauthFinish}.
 */
class UtilGoogleCompatSignIn {

    static String getAuthCode(Context context, DSAuthenticationOAuth2.Client client, String scope)
            throws IOException, ActivityLaunchFailedException, InterruptedException {
        try {
            String code = UtilGoogleAuthSignIn.authSignIn(context, client, scope).getServerAuthCode();
            if (code == null) {
                throw new IOException("no server auth code for " + scope);
            }
            return code;
        } catch (ApiException e) {
            throw new IOException(e);
        }
    }

    static URL createAuthCodeURL(String code) {
        try {
            return new URL("https://localhost/oauth2callback?code=" + URLEncoder.encode(code, "UTF-8"));
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            throw new Panic(e);
        }
    }
}
