/*
 * Declares server-based authentication, refreshed from a URL, port and data source name. The token
 * is a string map that only the builder can create. The builder copies each key of a given JSON
 * object into a new object, reading each value with getString. The token's toJson copies its map
 * out again, so neither the input nor the output object is shared with the token.
 */
package std.datasource.abstractions.ds;

import de.brilaro.core.json.JSONObject;

import std.None;
import std.Result;
import std.datasource.DSErr;

public interface DSAuthenticationServer {
   class AuthDataServerTokenBuilder    {
      public static AuthDataServerToken fromJson(JSONObject jo){
         JSONObject map = new JSONObject();
         for (Object jIt: jo.keySet()){
            map.put((String)jIt,jo.getString((String)jIt));
         }
         return new AuthDataServerToken(map);
      }
   }
   final class AuthDataServerToken {
      private final JSONObject mMap;

      /**
       * Private, so tokens come only from AuthDataServerTokenBuilder.fromJson.
       */
      private AuthDataServerToken(JSONObject map) {
         mMap = map;
      }

      public JSONObject toJson() {
         JSONObject jo = new JSONObject();
         for (Object key : mMap.keySet()) {
            jo.put((String) key, mMap.getString((String) key));
         }
         return jo;
      }
   }

   Result<None, DSErr> updateAuthentication(String URL, String Port, String DSName, boolean forceReplace);
}
