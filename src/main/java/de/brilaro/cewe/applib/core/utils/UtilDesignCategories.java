/*
 * Loads the design categories for an article from the online assets API through a timed cache. The
 * cache is keyed by article ID, and its authentication string combines a V2 marker, the key
 * account and the language. getDesignCategories builds the cache token and shortens its life when
 * a DLP test server is set, then lets TimedCache return a stored result or call
 * fetchDesignCategories. The fetch resolves the product type, picks the endpoint, builds the
 * categories URL and sends a GET. handleJSONArray checks the status with checkCode and parses the
 * text body into the array that becomes DesignCategory objects.
 */
package de.brilaro.cewe.applib.core.utils;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.dlc.DLCManagerFactory;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.log.Log;
import de.brilaro.ds.onlineassets.CWClient;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssetsTransaction;
import de.brilaro.ds.onlineassets.StyleV2SupportedFeatures;
import de.brilaro.httpclient.HTTPErr;
import de.brilaro.httpclient.HTTPRequest;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.HTTPResponse;
import de.brilaro.httpclient.URLBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import std.Result;
import std.datasource.DSErr;

public class UtilDesignCategories {

   /**
    * Cache failures come back as an error Result rather than an exception; on interruption the
    * thread's interrupt flag is restored before returning.
    */
   public static Result<List<DesignCategory>, DSErr> getDesignCategories(Context cx, int articleId) throws InterruptedException {
      try {
         CWClient client = DLCManagerFactory.createCWClient(cx);
         // cached for one week
         TimedCache.Token cacheToken = new TimedCache.Token("persistent:DesignCategories/" + articleId, "V2" + client.getKeyaccount() + client.getLanguage(), 604800000L);
         // With a test server, the authentication gets a suffix so test and live entries never
         // match. The expiry drops to 60000 ms, one minute.
         if (AbsApplicationCewe.getMConfiguration(cx).getPhotoworldConfiguration().getDlpServer() != null) {
            cacheToken.authentication += "TESTSERVER";
            cacheToken.expiresInMillis = 1000 * 60;
         }

         try {
            return TimedCache.loadOrFetchResult(cacheToken, () -> fetchDesignCategories(cx, client, articleId));
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Result.err(DSErr.auto(e));
         } catch (ExecutionException e) {
            return Result.err(DSErr.auto(e));
         }
      } catch (RuntimeException e) {
         // Interrupt.rethrow sees the exception first. A trace containing "state UNKOWN" is turned
         // into an InterruptedException, and any other RuntimeException is rethrown unchanged.
         Interrupt.rethrow(e);

         if (Objects.traceContainsMessage(e, "state UNKOWN")) {
            throw new InterruptedException();

         }
         throw e;
      }
   }

   private static Result<List<DesignCategory>, DSErr> fetchDesignCategories(Context cx, CWClient client, int articleId) {
      List<DesignCategory> designCategories = new ArrayList<>();

      // Article ID 0 skips the lookup, so productType stays empty and is sent as an empty product
      // query.
      String productType = "";
      if (articleId != 0) {
         try {
            productType = AbsApplicationCewe.getCeweResources(cx).getArticleProvider().getArticleById(articleId).getType();
         } catch(EntityNotFoundException e) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "Article not found"));
         } catch (InterruptedException e) {
            // On interruption the interrupt flag is restored and the fetch ends with an error.
            Log.e(UtilDesignCategories.class, e);
            Thread.currentThread().interrupt();
            return Result.err(DSErr.auto(e));
         }
      }

      // An alternate API link from the client takes priority; otherwise the global API URL is
      // used, and its error is passed on unchanged.
      String webEndpoint = client.getAlternateApiLink();
      if(webEndpoint == null) {
         Result<String, DSErr> r = DataSourceOnlineAssets.getApiURL();
         if (!r.isOk()) {
            return Result.err(r.getErr());
         }
         webEndpoint =  r.get();
      }

      URLBuilder urlBuilder = new URLBuilder(webEndpoint)
              .addPath("categories")
              .addQuery("type", DataSourceOnlineAssetsTransaction.getTypeForProductType(productType))
              .addQuery("clientid", client.getClientId())
              .addQuery("version", client.getVersion())
              .addQuery("language", client.getLanguage())
              .addQuery("keyaccount", client.getKeyaccount())
              .addQuery("product", productType);

      String featureFilter = StyleV2SupportedFeatures.getStyleV2FeatureFilter(productType);

      // supportedFeatures is only added when the product type yields a feature filter.
      if (featureFilter != null) {
         urlBuilder.addQuery("supportedFeatures", featureFilter);
      }

      HTTPRequest req = new HTTPRequestBuilder()
              .setURL(urlBuilder)
              .setMethod("GET")
              .prepare();

      Result<JSONArray, DSErr> resArr = handleJSONArray(req);

      if (resArr.hasErr()) {
         return Result.err(resArr.getErr());
      }

      JSONArray arr = resArr.get();
      for (int i = 0; i < arr.length(); i++) {
         // Each element is cast to JSONObject, so a non-object element throws a
         // ClassCastException.
         JSONObject json = ((JSONObject) arr.get(i));
         DesignCategory cat = new DesignCategory(json, productType);
         designCategories.add(cat);
      }
      return Result.ok(designCategories);
   }

   private static Result<JSONArray, DSErr> handleJSONArray(HTTPRequest req) {
      return handleJSONArray(HTTPRequestBuilder.asText(req));
   }

   /**
    * A transport failure becomes a ChannelError. An accepted status with an empty body yields an
    * empty array instead of a parse attempt.
    */
   private static Result<JSONArray, DSErr> handleJSONArray(Result<HTTPResponse<String>, HTTPErr> rRes) {
      if (rRes.isOk()) {
         HTTPResponse<String> res = rRes.get();
         DSErr err = checkCode(res);
         if (err != null) {
            return Result.err(err);
         }

         JSONArray arr = new JSONArray();
         return Result.ok(!res.getResponseContent().get().equals("") ? new JSONArray(res.getResponseContent().get()) : arr);
      }
      return Result.err(new DSErr(DSErr.DSErrType.ChannelError, rRes.getErr()));
   }

   /**
    * Returns null only for 200 and 201. For example, 404 maps to ResourceNotFound and 503 to
    * ServiceUnavailable, while an unlisted code such as 302 or 403 falls to ChannelError.
    */
   private static DSErr checkCode(HTTPResponse<?> resp) {
      int code = resp.getCode();

      switch (code) {
         case 200:
         case 201:
            return null;
         case 400:
         case 405:
         case 411:
         case 412:
            return new DSErr(DSErr.DSErrType.ProtocolError, resp.toString());
         case 401:
            return new DSErr(DSErr.DSErrType.AuthenticationDenied, resp.toString());
         case 404:
            return new DSErr(DSErr.DSErrType.ResourceNotFound, resp.toString());
         case 500:
         case 503:
            return new DSErr(DSErr.DSErrType.ServiceUnavailable, resp.toString());
         default:
            return new DSErr(DSErr.DSErrType.ChannelError, resp.toString());
      }
   }
}
