/*
 * Wraps Google Sign-In for an OAuth2 data source. A sign-in client is built that requests one
 * scope and a server auth code for the given client id. Sign-in first tries the silent path and
 * falls back to an interactive sign-in activity, and Google status codes are translated into DSErr
 * types. The methods are static, share no state, and wait on each Google task through
 * UtilGoogleTask.getApiResult.
 */
package de.brilaro.cewe.applib.core.sources;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;

import de.brilaro.android.core.fragment.ActivityLaunchFailedException;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.Interrupt;

import org.slf4j.LoggerFactory;

import std.datasource.DSErr;
import std.datasource.abstractions.ds.DSAuthenticationOAuth2;

public class UtilGoogleAuthSignIn {
   /**
    * Request code passed to waitForActivity to match the sign-in activity's result.
    */
   public static final int REQUEST_AUTH_SIGN_IN = 9005;

   /**
    * Status code values compared against ApiException.getStatusCode() in mapException.
    */
   public static final int SUCCESS = 0;

   public static final int SERVICE_MISSING = 1;

   public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

   public static final int SERVICE_DISABLED = 3;

   public static final int SIGN_IN_REQUIRED = 4;

   public static final int INVALID_ACCOUNT = 5;

   public static final int RESOLUTION_REQUIRED = 6;

   public static final int NETWORK_ERROR = 7;

   public static final int INTERNAL_ERROR = 8;

   public static final int SERVICE_INVALID = 9;

   public static final int DEVELOPER_ERROR = 10;

   public static final int LICENSE_CHECK_FAILED = 11;



   public static final int CANCELED = 13;

   public static final int TIMEOUT = 14;

   public static final int INTERRUPTED = 15;

   public static final int API_UNAVAILABLE = 16;

   public static final int SIGN_IN_FAILED = 17;

   public static final int SERVICE_UPDATING = 18;

   public static final int SERVICE_MISSING_PERMISSION = 19;

   public static final int RESTRICTED_PROFILE = 20;

   public static final int API_VERSION_UPDATE_REQUIRED = 21;

   /**
    * Code reported when the user cancels the interactive sign-in screen.
    */
   public static final int SIGN_IN_INTENT_CANCELED = 12501;

   public static final int UNKNOWN = -1;

   /**
    * The access key becomes the only requested scope, and the client id is passed to
    * requestServerAuthCode so the account carries a code the server side can exchange.
    */
   private static GoogleSignInClient getAuthClient(final Context context, DSAuthenticationOAuth2.Client client, final String accessKey) {
      return GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder().requestScopes(new Scope(accessKey)).requestServerAuthCode(client.getId()).build());
   }

   /**
    * Launches the sign-in intent and waits for its result. If the launch reports failure or
    * cancellation, the exception's data intent is still parsed, so Google's own status, for
    * example 12501 for a cancel, surfaces as an ApiException.
    */
   private static GoogleSignInAccount internalSignIn(final Context context, final GoogleSignInClient client) throws InterruptedException, ApiException {
      Intent accountIntent = client.getSignInIntent();

      try {
         return UtilGoogleTask.getApiResult(GoogleSignIn.getSignedInAccountFromIntent(UtilsAndroid.waitForActivity(context, accountIntent, REQUEST_AUTH_SIGN_IN)));
      } catch (ActivityLaunchFailedException e) {
         LoggerFactory.getLogger(UtilGoogleAuthSignIn.class).warn("Activity launch canceled by user or failed.", e);
         return UtilGoogleTask.getApiResult(GoogleSignIn.getSignedInAccountFromIntent(e.getData()));
      }
   }

   /**
    * Never shows UI: the silent sign-in is wrapped in Interrupt.withExponentialBackoff with a
    * count of 3.
    */
   public static GoogleSignInAccount silentAuthSignInWithBackoff(final Context context, DSAuthenticationOAuth2.Client client, final String permission) throws InterruptedException, ApiException {
      GoogleSignInClient gcl = getAuthClient(context, client, permission);
      return Interrupt.withExponentialBackoff(3, () -> UtilGoogleTask.getApiResult(gcl.silentSignIn()));
   }

   /**
    * Version, licence and service-state codes map to UnsupportedProtocolVersion; DEVELOPER_ERROR
    * gets a message about client registration; sign-in-needed codes become AuthenticationDenied;
    * timeouts, updating, missing service and network errors become ServiceUnavailable; permission
    * and restricted-profile codes become PermissionDenied; anything else goes through DSErr.auto.
    */
   public static DSErr mapException(final ApiException exception) {
      switch (exception.getStatusCode()) {
         case API_VERSION_UPDATE_REQUIRED:
         case SERVICE_INVALID:
         case LICENSE_CHECK_FAILED:
         case INTERNAL_ERROR:
             case SERVICE_VERSION_UPDATE_REQUIRED:
         case SERVICE_DISABLED: {
            return new DSErr(DSErr.DSErrType.UnsupportedProtocolVersion, exception);
         }

         case DEVELOPER_ERROR: {
            return new DSErr(DSErr.DSErrType.UnsupportedProtocolVersion, "Android OAuth Client is not registered at console.developers.google.com", exception);
         }
         case INVALID_ACCOUNT: {
            return new DSErr(DSErr.DSErrType.AccountExpired, exception);
         }

         case SIGN_IN_FAILED:
         case RESOLUTION_REQUIRED:
         case SIGN_IN_REQUIRED: {
            return new DSErr(DSErr.DSErrType.AuthenticationDenied, exception);
         }

         case CommonStatusCodes.TIMEOUT:
         case SERVICE_UPDATING:
         case SERVICE_MISSING:
         case NETWORK_ERROR: {
            return new DSErr(DSErr.DSErrType.ServiceUnavailable, exception);
         }

         // Cancel and interrupt codes are turned into an error built from a fresh
         // InterruptedException, so callers see a cancellation and the ApiException is dropped.
         case CommonStatusCodes.INTERRUPTED:
         case CommonStatusCodes.CANCELED:
         case SIGN_IN_INTENT_CANCELED:{
            return DSErr.auto(new InterruptedException());
         }

         case SERVICE_MISSING_PERMISSION:
         case RESTRICTED_PROFILE: {
            return new DSErr(DSErr.DSErrType.PermissionDenied, exception);
         }

         default:
            return DSErr.auto(exception);
      }
   }

   /**
    * Tries silent sign-in first; any ApiException from it is logged and followed by the
    * interactive flow, while an InterruptedException propagates without the fallback.
    */
   public static GoogleSignInAccount authSignIn(final Context context, DSAuthenticationOAuth2.Client client, final String accessKey) throws InterruptedException, ApiException {
      GoogleSignInClient googleClient = getAuthClient(context, client, accessKey);

      try {
         return UtilGoogleTask.getApiResult(googleClient.silentSignIn());
      } catch (ApiException e) {
         LoggerFactory.getLogger(UtilGoogleAuthSignIn.class).error("Error on silent sign-in with previous account.", e);
         return internalSignIn(context, googleClient);
      }
   }

   /**
    * Returns the cached account only if it has a server auth code and one of its granted scopes
    * equals neededScope; otherwise returns null, and no network call is made.
    */
   public static GoogleSignInAccount getLastAuthSignInAccount(final Context context, final String neededScope) {
      GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
      boolean ok = account != null && account.getServerAuthCode() != null && Collections.any(account.getGrantedScopes(), (o) -> {
         return neededScope.equals(o.getScopeUri());
      });
      return ok ? account : null;
   }

   /**
    * Blocks until the sign-out task finishes; a failed task is rethrown as ApiException.
    */
   public static void signOut(final Context context, DSAuthenticationOAuth2.Client client, final String accessKey) throws ApiException, InterruptedException {
      UtilGoogleTask.getApiResult(getAuthClient(context, client, accessKey).signOut());
   }
}
