package de.brilaro.cewe.cewefotowelt.ui.task.store_version_check;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;

import de.brilaro.cewe.applib.core.utils.UtilHttp;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;

/**
 * Checks version numbers from a json file.
 *
 * The json file needs to follow this pattern:
 *
 * {
 *    "version":1,
 *
 * here the contents of the file begin; any other version than 1 yields no target version
 *    "rules":[
 *
 * Here all rules are given. Each rule starts with its <using> part.
 *    { "using" : {
 *                  "os":"android",
 *                  "id":"de.brilaro.cewe.cewefotowelt"
 *                },
 * The arguments of the <using> part define the applicability of the rules in the <selector> part.
 * An app knows about different values, which it uses for the correct selection. The first matching
 * entry of the <selector> part is taken. An entry with a value the app does not know never matches.
 *    "selector": [
 *                  { "minVersion":"1",
 *                    "device":"dummy"},
 *                  { "minVersion":"3",
 *                    "device":"Nexus S"},
 *                  { "minVersion":"4",
 *                    "apiVersion":"16"}
 *                ]
 *    },
 * Another rule
 *    { "using" : {
 *                  "os":"android",
 *                  "id":"de.brilaro.cewe.cewefotowelt-beta"
 *                },
 *    "selector": [
 *                  { "minVersion":"15"}
 *                ]
 *    },
 * A final catch-all rule.
 *    { "using" : {},
 *    "selector": [ {"minVersion":"3"}]
 *    }
 *    ]
 * }
 *
 */
public class StoreVersionCheck
{
   /**
    * Only a check file whose top-level "version" equals this value is evaluated; any other value
    * gives target 0.
    */
   static final int          API_VERSION = 1;

   private static StoreVersionCheck mInstance;

   /**
    * Lazy singleton with no synchronization; calls from two threads at once can each create their
    * own instance.
    */
   public static StoreVersionCheck getInstance()
   {
      if (mInstance == null)
      {
         mInstance = new StoreVersionCheck();
      }
      return mInstance;
   }


   /**
    * @param activity for system information retrieval
    * @param url location of the check json
    * @return true if a new version is available in the the store, false otherwise
    */
   public static Task<Boolean> checkForNewVersion(final Activity activity, final String url)
   {
      return Task.create(Exec.inBackground(), () ->
            {
               Result<JSONObject, DSErr> r = getInstance().getCheckJSON(url);
               if (r.hasErr())
               {
                  return Result.err(r.getErr());
               }

               // If the package info cannot be read, 0 is used, so any target version above 0
               // counts as newer.
               int versionCode = 0;
               try
               {
                  PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                  versionCode = packageInfo.versionCode;
               } catch (Exception e)
               {
                  LoggerFactory.getLogger(StoreVersionCheck.class).error("Error getting package info!", e);
               }
               return getInstance().isNewVersionAvailable(r.get(), activity, versionCode);
            });

   }

   /**
    * @param url
    * @return a JSON with the current version number, or an error code
    */
   Result<JSONObject,DSErr> getCheckJSON(String url)
   {
      return UtilHttp.getCheckJSON(url);
   }

   /**
    *
    * @param rest
    * @param activity
    * @param appVersion
    * @return true, if a newer version is available, false if not - or if an error occurred.
    */
   Result<Boolean,DSErr> isNewVersionAvailable(JSONObject rest, Activity activity, int appVersion)
   {

      // Any parse failure leaves 0 here, which never exceeds appVersion, so errors are reported as
      // "no new version".
      int targetVersion =0;
      try
      {
         targetVersion = getVersion(rest, activity);
      } catch (Exception e)
      {
         LoggerFactory.getLogger(StoreVersionCheck.class).error("Error getting version!", e);
      }
      return Result.ok(targetVersion > appVersion);
   }

   /**
    * logic-method to retrieve a version number from a rest object
    * @param rest
    * @return the target version number to be compared with the current one
    */
   protected int getVersion(JSONObject rest, Activity activity)
   {
      // optInt returns 0 when "version" is missing, so such files are rejected here.
      if (API_VERSION != rest.optInt("version"))
      {
         return 0;
      }

      Map<String, String> systemProperties = collectSystemProperties(activity);
      JSONArray rules = rest.getJSONArray("rules");
      for (int i = 0; i < rules.length(); i++)
      {
         JSONObject rule = rules.getJSONObject(i);
         JSONObject using = rule.getJSONObject("using");
         JSONArray selectors = rule.getJSONArray("selector");

         // Rules are tried in order; the first one whose "using" matches and that has a matching
         // selector decides the version. A matching rule with no matching selector falls through
         // to the next rule.
         if (applies(systemProperties, using))
         {
            for (int j = 0; j < selectors.length(); j++)
            {
               JSONObject selector = selectors.getJSONObject(j);
               if (applies(systemProperties, selector))
               {
                  final int version = getTargetVersionFromSelector(selector);
                  LoggerFactory.getLogger(StoreVersionCheck.class).info("Target-Version: " + version);
                  // The first matching selector wins even if a later one has a higher minVersion.
                  return getTargetVersionFromSelector(selector);
               }
            }
         }
      }

      return 0;
   }

   private int getTargetVersionFromSelector(JSONObject selector)
   {
      try
      {
         String optString = selector.optString("minVersion");
         // A missing or empty "minVersion" gives "", which fails to parse and is logged and
         // returned as 0.
         return optString != null ? Integer.valueOf(optString) : 0;
      } catch (NumberFormatException e)
      {
         LoggerFactory.getLogger(StoreVersionCheck.class).error("Error getting selector version!", e);
      }
      return 0;
   }

   protected Map<String, String> collectSystemProperties(Activity activity)
   {
      Map<String, String> map = new HashMap<>();

      map.put("os", "android");
      map.put("id", activity.getPackageName());

      map.put("device", Build.MODEL);
      // SDK_INT is stored as a decimal string because the rules compare by exact string equality.
      map.put("apiVersion", "" + Build.VERSION.SDK_INT);
      map.put("cpuAbi", Build.CPU_ABI);
      return map;
   }

   /**
    * logic function
    * @param systemProperties
    * @param usingFromRule
    * @return true, if the rule applies to the current system
    */
   private boolean applies(Map<String, String> systemProperties, JSONObject usingFromRule)
   {
      // Every key is checked in both loops; a single mismatch makes the result false.
      boolean result = true;

      for (Iterator<Entry<String, String>> it = systemProperties.entrySet().iterator(); it.hasNext(); )
      {
         Entry<String, String> entry = it.next();
         String systemProperty = entry.getValue();
         // If attribute is not defined, treated as wildcard
         String requestedProperty = usingFromRule.optString(entry.getKey());

         // A key that the rule leaves absent or empty acts as a wildcard for that system property.
         if (!requestedProperty.isEmpty())
         {
            if (!systemProperty.equals(requestedProperty))
            {
               result = false;
            }
         }
      }

      // This second pass catches rule keys the app does not know: their system value is null, so
      // any non-empty value for them never matches.
      for (Iterator it = usingFromRule.keySet().iterator(); it.hasNext(); )
      {
         Object keyObject = it.next();
         if (!(keyObject instanceof String))
         {
            continue;
         }

         String key = (String) keyObject;

         // "minVersion" sits in selectors next to the match keys but is the result, not a
         // condition, so it is skipped.
         if (key.equals("minVersion"))
         {
            continue;
         }
         String sysValue = systemProperties.get(key);
         String ruleValue = usingFromRule.optString(key);
         if (!ruleValue.isEmpty())
         {
            if (sysValue == null || !sysValue.equals(ruleValue))
            {
               result = false;
            }
         }
      }
      return result;
   }
}
