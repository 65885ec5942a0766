/*
 * Holds a fixed table of named accessors, each reading one key of an org.json JSONObject and
 * returning it as Integer, Long, Double, String, JSONObject or JSONArray, or throwing
 * JSONException when the stored value has another type. The table is sorted by name once at class
 * load, and getAccessor finds a name by binary search. Plain accessors read with JSONObject.get,
 * which throws for a missing key, while the optional: variants read with opt and return null for
 * it.
 */
package de.brilaro.json_utils;

import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * define some accessor methods to retrieve and convert JSONObject values
 * this is only a helper class to enable path elements like "someField/optional:integer()" to simplify mapping
 */

abstract class JsonAccessor implements Comparable<JsonAccessor> {
    /**
     * Twelve accessors: a plain and an optional: variant for each of six result types. Their order
     * here does not matter because the static block sorts the array.
     */
    static JsonAccessor[] sAccessors = new JsonAccessor[]{
            new JsonAccessor("integer()") {
                @Override
                public Integer get(JSONObject jsonObject, String key) throws JSONException {
                    // A JSON null is stored as the JSONObject.NULL sentinel, which matches none of
                    // the type checks, so it ends in the exception below.
                    Object value = jsonObject.get(key);
                    // Only an Integer is accepted, so a Long or Double value is rejected rather
                    // than narrowed.
                    if (value instanceof Integer) return (Integer) value;
                    // The message names the key and the runtime class of the stored value, e.g.
                    // "field age has a value of type String".
                    throw new JSONException(String.format("field %s has a value of type %s - cannot be converted", key, value.getClass().getSimpleName()));
                }
            },
            new JsonAccessor("optional:integer()") {
                @Override
                public Integer get(JSONObject jsonObject, String key) throws JSONException {
                    // Only an absent key gives null here; an explicit JSON null is still
                    // JSONObject.NULL and falls through to the exception.
                    Object value = jsonObject.opt(key);
                    if (value == null) return null;
                    if (value instanceof Integer) return (Integer) value;
                    throw new JSONException(String.format("field %s has a value of type %s - cannot be converted", key, value.getClass().getSimpleName()));
                }
            },
            new JsonAccessor("long()") {
                @Override
                public Long get(JSONObject jsonObject, String key) throws JSONException {
                    Object value = jsonObject.get(key);
                    // Integers are widened, so 42 stored as an Integer comes back as 42L; a Double
                    // is rejected.
                    if (value instanceof Integer) return Long.valueOf((Integer) value);
                    if (value instanceof Long) return (Long) value;
                    throw new JSONException(String.format("field %s has a value of type %s - cannot be converted", key, value.getClass().getSimpleName()));
                }
            },
            new JsonAccessor("optional:long()") {
                @Override
                public Long get(JSONObject jsonObject, String key) throws JSONException {
                    Object value = jsonObject.opt(key);
                    if (value == null) return null;
                    if (value instanceof Integer) return Long.valueOf((Integer) value);
                    if (value instanceof Long) return (Long) value;
                    throw new JSONException(String.format("field %s has a value of type %s - cannot be converted", key, value.getClass().getSimpleName()));
                }
            },
            new JsonAccessor("double()") {
                @Override
                public Double get(JSONObject jsonObject, String key) throws JSONException {
                    Object value = jsonObject.get(key);
                    // Integers are widened, e.g. 5 becomes 5.0, but a Long is not accepted and
                    // ends in the exception.
                    if (value instanceof Integer) return Double.valueOf((Integer) value);
                    if (value instanceof Double) return (Double) value;
                    throw new JSONException(String.format("field %s has a value of type %s - cannot be converted", key, value.getClass().getSimpleName()));
                }
            },
            new JsonAccessor("optional:double()") {
                @Override
                public Double get(JSONObject jsonObject, String key) throws JSONException {
                    Object value = jsonObject.opt(key);
                    if (value == null) return null;
                    if (value instanceof Integer) return Double.valueOf((Integer) value);
                    if (value instanceof Double) return (Double) value;
                    throw new JSONException(String.format("field %s has a value of type %s - cannot be converted", key, value.getClass().getSimpleName()));
                }
            },
            new JsonAccessor("string()") {
                @Override
                public String get(JSONObject jsonObject, String key) throws JSONException {
                    Object value = jsonObject.get(key);
                    // Numbers are rendered with their default string form, so 7 becomes "7" and
                    // 2.5 becomes "2.5".
                    if (value instanceof Integer || value instanceof Long || value instanceof Double)
                        return "" + value;
                    if (value instanceof String) return (String) value;
                    // Nested arrays and objects are serialized to JSON text instead of failing; a
                    // Boolean value is not covered and throws.
                    if (value instanceof JSONArray) return ((JSONArray) value).toString();
                    if (value instanceof JSONObject) return ((JSONObject) value).toString();
                    throw new JSONException(String.format("field %s has a value of type %s - cannot be converted", key, value.getClass().getSimpleName()));
                }
            },
            new JsonAccessor("optional:string()") {
                @Override
                public String get(JSONObject jsonObject, String key) throws JSONException {
                    Object value = jsonObject.opt(key);
                    if (value == null) return null;
                    if (value instanceof Integer || value instanceof Long || value instanceof Double)
                        return "" + value;
                    if (value instanceof String) return (String) value;
                    if (value instanceof JSONArray) return ((JSONArray) value).toString();
                    if (value instanceof JSONObject) return ((JSONObject) value).toString();
                    throw new JSONException(String.format("field %s has a value of type %s - cannot be converted", key, value.getClass().getSimpleName()));
                }
            },
            new JsonAccessor("object()") {
                @Override
                public JSONObject get(JSONObject jsonObject, String key) throws JSONException {
                    Object value = jsonObject.get(key);
                    if (value instanceof JSONObject) return (JSONObject) value;
                    throw new JSONException(String.format("field %s has a value of type %s - cannot be converted", key, value.getClass().getSimpleName()));
                }
            },
            new JsonAccessor("optional:object()") {
                @Override
                public JSONObject get(JSONObject jsonObject, String key) throws JSONException {
                    Object value = jsonObject.opt(key);
                    if (value == null) return null;
                    if (value instanceof JSONObject) return (JSONObject) value;
                    throw new JSONException(String.format("field %s has a value of type %s - cannot be converted", key, value.getClass().getSimpleName()));
                }
            },
            new JsonAccessor("array()") {
                @Override
                public JSONArray get(JSONObject jsonObject, String key) throws JSONException {
                    Object value = jsonObject.get(key);
                    if (value instanceof JSONArray) return (JSONArray) value;
                    throw new JSONException(String.format("field %s has a value of type %s - cannot be converted", key, value.getClass().getSimpleName()));
                }
            },

            new JsonAccessor("optional:array()") {
                @Override
                public JSONArray get(JSONObject jsonObject, String key) throws JSONException {
                    Object value = jsonObject.opt(key);
                    if (value == null) return null;
                    if (value instanceof JSONArray) return (JSONArray) value;
                    throw new JSONException(String.format("field %s has a value of type %s - cannot be converted", key, value.getClass().getSimpleName()));
                }
            }
    };

    // getAccessor uses a binary search, so the accessors must be sorted by name
    static {
        // The sort uses compareTo, i.e. plain String ordering of the names, which is the same
        // ordering the lookup comparator in getAccessor applies.
        Arrays.sort(sAccessors);
    }


    /**
     * Matched exactly and case-sensitively against the last path element, including the trailing
     * parentheses.
     */
    private String accessorName;

    public JsonAccessor(String accessorName) {
        this.accessorName = accessorName;
    }

    public String getAccessorName() {
        return accessorName;
    }

    @Override
    public int compareTo(JsonAccessor another) {
        return getAccessorName().compareTo(another.getAccessorName());
    }

    /**
     * The comparator accepts a String or a JsonAccessor on either side because binarySearch
     * compares the String key against array elements. For example "long()" finds its accessor,
     * while "Long()" or "long" finds nothing.
     */
    static JsonAccessor getAccessor(String binarySearchKey) {
        int idx = Arrays.binarySearch(sAccessors, binarySearchKey, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                final String lhsKey = lhs instanceof String ? (String) lhs : ((JsonAccessor) lhs).getAccessorName();
                final String rhsKey = rhs instanceof String ? (String) rhs : ((JsonAccessor) rhs).getAccessorName();
                return lhsKey.compareTo(rhsKey);
            }
        });
        // binarySearch returns a negative index when the name is not found, so callers get null
        // and must check for it before calling get.
        return idx >= 0 ? sAccessors[idx] : null;
    }

    /**
     * Get the corresponding value.
     * <p/>
     * Throws a JSONException if the value cannot be converted or, for non-optional accessors, if it was not found at all.
     * Optional accessors return null for missing values.
     *
     * @param object       the {@link org.json.JSONObject}.
     * @param accessorArgs the key of the field to read.
     */
    public abstract Object get(JSONObject object, String accessorArgs) throws JSONException;
}
