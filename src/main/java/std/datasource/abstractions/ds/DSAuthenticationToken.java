/*
 * Declares token authentication. Root credentials, either a prior JSON authentication or a user
 * name and password, plus extra OAuth parameters, yield an AuthDataToken or a DSErr.
 * updateAuthentication later refreshes that token, or replaces it when forceReplace is set. Tokens
 * are string maps built only through AuthDataTokenBuilder: copied from JSON with fromJson, or
 * assembled with chained put calls followed by create.
 */
package std.datasource.abstractions.ds;

import de.brilaro.core.json.JSONObject;

import java.util.Map;

import std.Result;
import std.datasource.DSErr;

/** Implements how to access a remote server supporting RFC 6749. */
public interface DSAuthenticationToken {

   Result<AuthDataToken, DSErr> updateRootAuthentication(
           JSONObject currentAuthentication,
           Map<String, String> extraOAuthParams
   );

   Result<AuthDataToken, DSErr> updateRootAuthentication(
           String userName,
           String password,
           Map<String, String> extraOAuthParams
   );

   /**
    * If the authentication has expired or it can identify an accidental repeated authentication start,
    * just keep the authentication data.
    * @param currentAuthentication the latest recent token for example upon expiration
    */
   Result<AuthDataToken, DSErr> updateAuthentication(AuthDataToken currentAuthentication, boolean forceReplace);


   class AuthDataTokenBuilder{
      private JSONObject mMap;

      public AuthDataTokenBuilder(){}

      /**
       * Copies every key of jo into a new object, reading each value with getString, so the token
       * shares no object with the caller.
       */
      public static AuthDataToken fromJson(JSONObject jo){
         JSONObject map = new JSONObject();
         for (Object jIt: jo.keySet()){
            map.put((String)jIt,jo.getString((String)jIt));
         }
         return new AuthDataToken(map);
      }

      /**
       * Creates the map on the first put, so a builder reused after create starts empty; it
       * returns itself so that calls can be chained.
       */
      public AuthDataTokenBuilder put(String key, String value){
         if(mMap == null) mMap = new JSONObject();
         mMap.put(key, value);
         return this;
      }

      /**
       * Hands the collected map to the token and clears the field, so puts made after this call go
       * into a new map and never alter the token already created.
       */
      public AuthDataToken create(){
         final JSONObject map = mMap;
         mMap = null;
         return new AuthDataToken(map);
      }
   }

   final class AuthDataToken {
      private final JSONObject mMap;

      private AuthDataToken(JSONObject map) {
         mMap = map;
      }

      /**
       * Falls back to defVal through optString when id is absent.
       */
      public String getValue(String id, String defVal){
         return mMap.optString(id, defVal);
      }

      /**
       * Returns a fresh copy, so editing the result leaves the token unchanged.
       */
      public JSONObject toJson(){
         JSONObject jo = new JSONObject();
         for (Object key : mMap.keySet()){
            jo.put((String)key, mMap.getString((String)key));
         }
         return jo;
      }
   }
}
