/*
 * An ordered list of JSON values, filled by parsing text through JSONTokener or by put calls.
 * Every stored value passes through JSONObject.wrap, so this class shares the value rules, the
 * NULL sentinel and the text writing of JSONObject. get accessors check the index and then convert
 * with JSONObject.asString or asNumber. opt accessors map out-of-range indexes and JSON null to a
 * default. write emits elements in order and defers each element to JSONObject.writeValue.
 */
package de.brilaro.core.json;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array: an ordered list of values (JSONObject, JSONArray, String, Boolean, Number or
 * null). get* accessors throw a JSONException for an index out of range or a mistyped value,
 * opt* accessors return a default instead.
 */
public class JSONArray {

    /**
     * Holds wrapped values only. A JSON null is stored as JSONObject.NULL, never as a Java null,
     * so indexes stay stable.
     */
    private final List<Object> mList = new ArrayList<>();

    public JSONArray() {
    }

    public JSONArray(String json) {
        this(new JSONTokener(json));
    }

    JSONArray(JSONTokener tokener) {
        // Reads the array from the tokener's current position and leaves it just past the closing
        // ']'.
        if (tokener.nextClean() != '[') {
            throw tokener.syntaxError("a JSON array must begin with '['");
        }
        // Handles "[]" up front, because the loop below always reads at least one value.
        int c = tokener.nextClean();
        if (c == ']') {
            return;
        }
        // The first character starts a value, so it is pushed back for nextValue to read. For
        // example, in "[1, 2]" the '1' is read, pushed back, then parsed; ',' continues the loop
        // and ']' after 2 returns.
        tokener.backClean(c);
        while (true) {
            mList.add(tokener.nextValue());
            c = tokener.nextClean();
            if (c == ']') {
                return;
            }
            if (c != ',') {
                throw tokener.syntaxError("expected ',' or ']'");
            }
        }
    }

    /** An array of the elements of a Java array (of objects or of primitives). */
    public JSONArray(Object array) {
        // Rejects null and any non-array object with a JSONException, rather than failing later
        // inside Array.getLength.
        if (array == null || !array.getClass().isArray()) {
            throw new JSONException("not an array: " + array);
        }
        int n = Array.getLength(array);
        for (int i = 0; i < n; i++) {
            // Array.get boxes primitive elements, so an int[] {1, 2} becomes Integers 1 and 2,
            // each then wrapped by put.
            put(Array.get(array, i));
        }
    }

    public int length() {
        return mList.size();
    }

    public JSONArray put(Object value) {
        // Unlike JSONObject.put, a null here is kept as a JSON null element and does not drop the
        // slot.
        mList.add(JSONObject.wrap(value));
        return this;
    }

    public JSONArray put(int value) {
        // The cast makes the call go to put(Object) with an Integer; without it the call would
        // resolve back to put(int) and recurse.
        return put((Object) value);
    }

    public JSONArray put(long value) {
        return put((Object) value);
    }

    public JSONArray put(double value) {
        return put((Object) value);
    }

    public JSONArray put(boolean value) {
        return put((Object) value);
    }

    public Object get(int index) {
        // Accepts 0 to length()-1. A stored JSON null comes back as the NULL sentinel, not as a
        // Java null.
        if (index < 0 || index >= mList.size()) {
            throw new JSONException("JSONArray[" + index + "] not found");
        }
        return mList.get(index);
    }

    public String getString(int index) {
        // Numbers and booleans come back as their text, for example 5 gives "5". JSON null,
        // objects and arrays throw.
        return JSONObject.asString(get(index), index);
    }

    public double getDouble(int index) {
        // Also accepts numeric strings, so the element "2.5" gives 2.5.
        return JSONObject.asNumber(get(index), index).doubleValue();
    }

    public JSONObject getJSONObject(int index) {
        Object value = get(index);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject");
    }

    private Object opt(int index) {
        if (index < 0 || index >= mList.size()) {
            return null;
        }
        Object value = mList.get(index);
        // Out-of-range indexes and JSON nulls both come back as null, so the opt accessors treat
        // them the same.
        return value == JSONObject.NULL ? null : value;
    }

    public String optString(int index) {
        return optString(index, "");
    }

    public String optString(int index, String defaultValue) {
        Object value = opt(index);
        // Any non-null element gives its toString. A nested object yields its compact JSON text,
        // and a number 3 yields "3".
        return value == null ? defaultValue : value.toString();
    }

    public int optInt(int index) {
        Object value = opt(index);
        try {
            // intValue truncates toward zero, so 2.9 gives 2. A non-numeric element such as "abc"
            // falls to 0 through the catch.
            return value == null ? 0 : JSONObject.asNumber(value, index).intValue();
        } catch (JSONException e) {
            return 0;
        }
    }

    public JSONObject optJSONObject(int index) {
        Object value = opt(index);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    void write(Writer writer, int indentFactor, int indent) throws IOException {
        writer.write('[');
        // With indentFactor 2 at indent 0, the elements 1 and 2 give "[\n  1,\n  2\n]". With
        // indentFactor 0, newline writes nothing, giving "[1,2]".
        for (int i = 0; i < mList.size(); i++) {
            if (i > 0) {
                writer.write(',');
            }
            JSONObject.newline(writer, indentFactor, indent + indentFactor);
            JSONObject.writeValue(writer, mList.get(i), indentFactor, indent + indentFactor);
        }
        // Skips the closing newline for an empty array, so it prints as "[]" at any indentation.
        if (!mList.isEmpty()) {
            JSONObject.newline(writer, indentFactor, indent);
        }
        writer.write(']');
    }

    @Override
    public String toString() {
        // Indent factor 0 gives the compact single-line form.
        return toString(0);
    }

    /** The JSON text, each element on its own line indented by indentFactor spaces a level. */
    public String toString(int indentFactor) {
        StringBuilderWriter w = new StringBuilderWriter();
        try {
            write(w, indentFactor, 0);
        } catch (IOException e) {
            // The writer only builds a string in memory. Any IOException is rethrown unchecked, so
            // toString declares no exception.
            throw new JSONException("cannot write JSON", e);
        }
        return w.toString();
    }
}
