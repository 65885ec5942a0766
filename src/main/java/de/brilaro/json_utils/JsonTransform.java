/*
 * Builds new JSON from an input JSONObject by interpreting a mapping. A JSONObject mapping is
 * rebuilt key by key, and a String mapping is resolved as a path through JsonPath. A two-element
 * JSONArray of the form [inputPath, itemMapping] maps every object of the array found at
 * inputPath. The typed variants then convert the results with Gson or a class cast.
 */
package de.brilaro.json_utils;

import com.google.gson.Gson;

import java.lang.reflect.Array;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
  Transform JSONObject into another JSONObject following an input Path and describing target layout with 'mapping'
 */

public class JsonTransform {

    public static Object toObject(JSONObject baseJSONObject, Object mapping) throws JSONException {
        if (mapping == null) return baseJSONObject; // in order to being able to pass null
        if (mapping instanceof JSONObject) {
            JSONObject mappingJO = (JSONObject) mapping;
            JSONObject resultJO = new JSONObject();
            //get all entries in mapping:JSONObject and retrieve corresponding values from form:JSONObject
            Iterator<String> keyIterator = mappingJO.keySet().iterator();
            while (keyIterator.hasNext()) {
                final String key = keyIterator.next();
                // The recursion lets mapping values nest, but every value is resolved against the
                // same base object, not against a sub-object.
                resultJO.put(key, toObject(baseJSONObject, mappingJO.get(key)));
            }
            return resultJO;
        } else if (mapping instanceof String) {
            return JsonPath.resolve(baseJSONObject, (String)mapping);
        } else if (mapping instanceof JSONArray) {
            JSONArray mappingArray = (JSONArray) mapping;
            // Index 0 is the path to the source array and index 1 is the mapping applied to each
            // element, e.g. ["items", {"n":"name"}].
            return toArray(baseJSONObject, mappingArray.getString(0), mappingArray.get(1));
        } else {
            throw new JSONException("Unknown mapping");
        }
    }

    public static <T> T toObject(JSONObject baseJSONObject, Object mapping, Class<T> classOfT) throws JSONException {
        final Object obj = toObject(baseJSONObject, mapping);
        if (obj instanceof JSONObject) {
            // Object results take a JSON string round-trip through Gson; any other result must
            // already be a classOfT, or cast throws ClassCastException.
            return new Gson().fromJson(((JSONObject) obj).toString(), classOfT);
        } else {
            return classOfT.cast(obj);
        }
    }

    public static JSONArray toArray(Object baseObject, String mInputPath, Object mapping) throws JSONException {
        try {
            JSONArray inputJSONArray = (JSONArray) JsonPath.resolve(baseObject, mInputPath);
            JSONArray resultArray = new JSONArray();
            for (int i = 0; i < inputJSONArray.length(); i++) {
                // Each element must be a JSONObject; getJSONObject throws otherwise, and that
                // failure is wrapped in the JSONException below.
                Object value = toObject(inputJSONArray.getJSONObject(i), mapping);
                // Null results, such as those from optional accessors, are skipped, so the output
                // can be shorter than the input.
                if (value != null)
                    resultArray.put(value);
            }
            return resultArray;
        } catch (Throwable t) {
            throw new JSONException(String.format("Error toArray('%s',%s','%s')", baseObject.toString(), mInputPath, mapping.toString()), t);
        }
    }

    public static <T> T[] toArray(Object baseObject, String mInputPath, Object mapping, Class<T> classOfT) throws JSONException {
        try {
            JSONArray inputJSONArray = (JSONArray) JsonPath.resolve(baseObject, mInputPath);
            // This result array is sized to the input length and keeps null entries, unlike the
            // untyped variant above.
            T[] resultArray = (T[]) Array.newInstance(classOfT, inputJSONArray.length());
            for (int i = 0; i < resultArray.length; i++) {
                resultArray[i] = toObject(inputJSONArray.getJSONObject(i), mapping, classOfT);

            }
            return resultArray;
        } catch (Throwable t) {
            throw new JSONException(String.format("Error toArray('%s',%s','%s')", baseObject.toString(), mInputPath, mapping.toString()), t);
        }
    }


}
