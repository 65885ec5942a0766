package std.datasource.abstractions.ds;

import de.brilaro.core.json.JSONObject;

import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import std.None;
import std.Result;
import std.datasource.DSErr;

/** Implements how to access a remote server supporting RFC 6749. */
public interface DSAuthenticationOAuth2 {
   /** A correctly configured client and secret are required for authentication. Note, that it is not possible
    * to retrieve a back-channel communication. All user communication must happen interactively. */
   URL oauthStart(Client client);

   Result<Token, DSErr> oauthFinish(Client client, URL redirectTo);

   /**
    * If the authentication has expired or it can identify an accidental repeated authentication start,
    * just keep the authentication data.
    * @param client the configuration to use
    * @param currentAuthentication the latest recent token for example upon expiration
    */
   Result<None, DSErr> oauthUpdateAuthentication(Client client, Token currentAuthentication, boolean forceReplace);

   class Client {

      private final AuthorizationFlow mFlow;
      private final String mId;
      private final String mSecret;
      private final URL mRedirectURL;
      private final Map<String, String> mExtra;


      public Client(AuthorizationFlow flow, String id, String secret, URL redirectURL, Map<String, String> extra) {
         mFlow = flow;
         mId = id;
         mSecret = secret;
         mRedirectURL = redirectURL;
         // Copies into a TreeMap, so later changes to the caller's map are not seen, and toJson
         // emits extras in key order.
         mExtra = Collections.unmodifiableMap(new TreeMap<>(extra));
      }

      public Client(AuthorizationFlow flow, String id, String secret, URL redirectURL) {
         // Passes an empty map so mExtra is never null for this constructor.
         this(flow, id, secret, redirectURL, new TreeMap<>());
      }

      public Map<String, String> getExtra() {
         return mExtra;
      }

      public AuthorizationFlow getFlow() {
         return mFlow;
      }

      public String getId() {
         return mId;
      }

      public URL getRedirectURL() {
         return mRedirectURL;
      }

      public String getSecret() {
         return mSecret;
      }

      /**
       * Extra entries are written after the fixed keys, so an extra named "clientId",
       * "clientSecret", "redirectURI" or "flow" overwrites that value.
       */
      public JSONObject toJson() {
         JSONObject jo = new JSONObject();
         jo.put("clientId", mId);
         jo.put("clientSecret", mSecret);
         // Throws NullPointerException when the client was built with a null redirect URL.
         jo.put("redirectURI", mRedirectURL.toString());
         jo.put("flow", mFlow.getId());
         for (Map.Entry<String, String> entry : mExtra.entrySet()) {
            jo.put(entry.getKey(), entry.getValue());
         }
         return jo;
      }

      @Override
      public String toString() {
         // The JSON text includes the client secret.
         return toJson().toString();
      }
   }

   /**
    * The id is the value written as "flow" in Client JSON.
    */
   enum AuthorizationFlow {
      /* Use the default RFC flow with a temporary code, which is eventually converted to a token*/
      Code("code"),
      /* use the simplified flow with a directly returned token in the redirect uri, e.g. slack */
      Token("token");
      private final String mId;

      AuthorizationFlow(String id) {
         mId = id;
      }

      public String getId() {
         return mId;
      }
   }

   class Token {
      private final String mAccessToken;
      private final String mTokenType;
      private final Map<String, String> mExtra;

      public Token(String accessToken, String tokenType, Map<String, String> extra) {
         mAccessToken = accessToken;
         mTokenType = tokenType;
         // Copying into a TreeMap keeps the token's extras immutable and in key order.
         mExtra = Collections.unmodifiableMap(new TreeMap<>(extra));
      }

      public String getAccessToken() {
         return mAccessToken;
      }

      public Map<String, String> getExtra() {
         return mExtra;
      }

      public String getTokenType() {
         return mTokenType;
      }

      /**
       * Extra entries are written after the fixed keys, so an extra with the same name as a fixed
       * key overwrites it.
       */
      public JSONObject toJson() {
         JSONObject jo = new JSONObject();
         jo.put("tokenType", mTokenType);
         jo.put("accessToken", mAccessToken);
         for (Map.Entry<String, String> entry : mExtra.entrySet()) {
            jo.put(entry.getKey(), entry.getValue());
         }
         return jo;
      }

      /**
       * Missing "accessToken" or "tokenType" keys give empty strings, not null. Every other key,
       * whatever its JSON type, goes into extra as a string.
       */
      public static Token fromJson(JSONObject jTok) {
         Map<String, String> extra = new TreeMap<>();
         String tokenType = "";
         String tok = "";
         Iterator it = jTok.keySet().iterator();
         while (it.hasNext()) {
            String key = it.next().toString();
            String value = jTok.optString(key);
            if (value != null) {
               switch (key) {
                  case "accessToken":
                     tok = value;
                     break;
                  case "tokenType":
                     tokenType = value;
                     break;
                  default:
                     extra.put(key, value);
               }
            }
         }

         // The Token constructor copies the map again, so this wrapping only guards the local map.
         return new Token(tok, tokenType, Collections.unmodifiableMap(extra));
      }

      @Override
      public String toString() {
         return toJson().toString();
      }
   }

}
