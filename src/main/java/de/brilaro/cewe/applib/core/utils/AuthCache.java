/*
 * Stores login data for each data source as JSON files in app-private storage, one file for each
 * source and each authentication method (server token, auth-data token or OAuth2). The static put
 * and get methods resolve a path through getAuthDataPath and then write, delete or parse that
 * file. All of them lock on the class, so reads and writes of the cache do not overlap.
 * createAuthCache wraps these methods in the AuthCacheProvider.AuthCache interface, bound to a
 * single context.
 */
package de.brilaro.cewe.applib.core.utils;

import android.content.Context;

import de.brilaro.android.sourcemanager.AuthCacheProvider;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.json.JSONTokener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import std.concurrent.LockSet;
import std.datasource.DataSource;
import std.datasource.abstractions.ds.DSAuthenticationOAuth2;
import std.datasource.abstractions.ds.DSAuthenticationServer;
import std.datasource.abstractions.ds.DSAuthenticationToken;
import std.datasource.implementations.DataSourceCache;

public class AuthCache {
   protected static LockSet<String> sPathLocks = LockSet.createLockHashSet(String.class);

   /**
    * Returns true once the JSON is written. Returns false if the storage directory is unavailable
    * or writing fails.
    */
   public static synchronized boolean putAuthenticationServer(final Context c, final DataSource src, final DSAuthenticationServer.AuthDataServerToken authData) {
      File dstFile = getAuthDataPath(c, src, DataSourceCache.AuthenticationMethod.AuthDataServerToken);
      if (dstFile == null) {
         return false;
      }
      // A null token means remove: an existing file is deleted and the delete result returned, and
      // a missing file counts as success.
      if (authData == null) {
         if (dstFile.exists()) {
            return dstFile.delete();
         } else {
            return true;
         }
      }
      try {
         authData.toJson().write(new FileOutputStream(dstFile));
         return true;
      } catch (IOException e) {
         return false;
      }
   }

   public static synchronized DSAuthenticationServer.AuthDataServerToken getAuthenticationServer(final Context c, final DataSource src) {
      File srcFile = getAuthDataPath(c, src, DataSourceCache.AuthenticationMethod.AuthDataServerToken);
      if (srcFile == null) {
         return null;
      }
      // Any failure, including a missing file or malformed JSON, yields null, so "never stored"
      // and "unreadable" look the same to the caller.
      try {
         JSONObject json = new JSONObject(new JSONTokener(new FileInputStream(srcFile)));
         return DSAuthenticationServer.AuthDataServerTokenBuilder.fromJson(json);

      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Follows the same write, delete-on-null and return rules as putAuthenticationServer, but for
    * the AuthDataToken file. Unlike that method, it turns any exception into false, not just
    * IOException.
    */
   public static synchronized boolean putAuthenticationAuthDataToken(final Context c, final DataSource src, final DSAuthenticationToken.AuthDataToken authDataToken) {
      File dstFile = getAuthDataPath(c, src, DataSourceCache.AuthenticationMethod.AuthDataToken);
      if (dstFile == null) {
         return false;
      }
      if (authDataToken == null) {
         if (dstFile.exists()) {
            return dstFile.delete();
         } else {
            return true;
         }
      }
      try {
         authDataToken.toJson().write(new FileOutputStream(dstFile));
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Reads the AuthDataToken file for the source and returns null on any failure.
    */
   public static synchronized DSAuthenticationToken.AuthDataToken getAuthenticationAuthDataToken(final Context c, final DataSource src) {
      File srcFile = getAuthDataPath(c, src, DataSourceCache.AuthenticationMethod.AuthDataToken);
      if (srcFile == null) {
         return null;
      }
      try {
         JSONObject json = new JSONObject(new JSONTokener(new FileInputStream(srcFile)));
         return DSAuthenticationToken.AuthDataTokenBuilder.fromJson(json);

      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Same rules for the OAuth2 file: null deletes, a missing file counts as success, and any
    * exception gives false.
    */
   public static synchronized boolean putAuthenticationOAuth2(final Context c, final DataSource src, final DSAuthenticationOAuth2.Token oauth2) {
      File dstFile = getAuthDataPath(c, src, DataSourceCache.AuthenticationMethod.OAuth2);
      if (dstFile == null) {
         return false;
      }
      if (oauth2 == null) {
         if (dstFile.exists()) {
            return dstFile.delete();
         } else {
            return true;
         }
      }
      try {
         oauth2.toJson().write(new FileOutputStream(dstFile));
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Reads the OAuth2 file for the source and returns null on any failure.
    */
   public static synchronized DSAuthenticationOAuth2.Token getAuthenticationOAuth2(final Context c, final DataSource src) {
      File srcFile = getAuthDataPath(c, src, DataSourceCache.AuthenticationMethod.OAuth2);
      if (srcFile == null) {
         return null;
      }
      try {
         JSONObject json = new JSONObject(new JSONTokener(new FileInputStream(srcFile)));
         return DSAuthenticationOAuth2.Token.fromJson(json);

      } catch (Exception e) {
         return null;
      }
   }

   /**
    * The path is the private "authData" directory, then the data source id, then the enum constant
    * name. For an OAuth2 token that is authData/<source id>/OAuth2.
    */
   protected static File getAuthDataPath(final Context c, final DataSource src, final DataSourceCache.AuthenticationMethod type) {
      File base = c.getDir("authData", Context.MODE_PRIVATE);
      if (base == null) {
         return null;
      }
      File prjDir = new File(base, src.getId());
      // Creates the per-source directory on each call, including for reads, so the file path can
      // be opened for writing.
      prjDir.mkdirs();
      return new File(prjDir, type.name());
   }

   /**
    * The adapter's put methods drop the boolean result, so a failed write or delete is not
    * reported through the interface.
    */
   public static AuthCacheProvider.AuthCache createAuthCache(final Context applicationContext) {

      AuthCacheProvider.AuthCache provider = new AuthCacheProvider.AuthCache() {

         public void putAuthenticationServer(DataSource dataSource, DSAuthenticationServer.AuthDataServerToken authDataToken) {
            AuthCache.putAuthenticationServer(applicationContext, dataSource, authDataToken);
         }

         public DSAuthenticationServer.AuthDataServerToken getAuthenticationServer(DataSource dataSource) {
            return AuthCache.getAuthenticationServer(applicationContext, dataSource);
         }

         @Override
         public void putAuthenticationAuthDataToken(DataSource dataSource, DSAuthenticationToken.AuthDataToken authDataToken) {
            AuthCache.putAuthenticationAuthDataToken(applicationContext, dataSource, authDataToken);
         }

         @Override
         public DSAuthenticationToken.AuthDataToken getAuthenticationAuthDataToken(DataSource dataSource) {
            return AuthCache.getAuthenticationAuthDataToken(applicationContext, dataSource);
         }

         @Override
         public void putAuthenticationOAuth2(DataSource dataSource, DSAuthenticationOAuth2.Token authDataToken) {
            AuthCache.putAuthenticationOAuth2(applicationContext, dataSource, authDataToken);
         }

         @Override
         public DSAuthenticationOAuth2.Token getAuthenticationOAuth2(DataSource dataSource) {
            return AuthCache.getAuthenticationOAuth2(applicationContext, dataSource);
         }
         };

         return provider;
   }
}
