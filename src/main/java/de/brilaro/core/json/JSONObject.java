/*
 * A JSON object backed by an insertion-ordered map, plus the static value rules that JSONArray
 * shares. Parsing goes through JSONTokener; put stores values after wrap converts Java
 * collections, maps and arrays. get accessors throw JSONException when a key is missing or a value
 * is mistyped. opt accessors fall back to defaults. Output goes through write, newline,
 * writeValue, numberToString and quote, which together produce compact or indented text.
 */
package de.brilaro.core.json;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A JSON object: named values (JSONObject, JSONArray, String, Boolean, Number or null) in the
 * order they were put. get* accessors throw a JSONException for a missing or mistyped value,
 * opt* accessors return a default instead. Keys keep their insertion order when written.
 */
public class JSONObject {

    /** The JSON null value, as parsed; putting a Java null removes the key instead. */
    static final Object NULL = new Object() {
        // Lets the sentinel print as "null" through string concatenation or optString-style
        // toString calls.
        @Override
        public String toString() {
            return "null";
        }
    };

    /**
     * LinkedHashMap keeps first-insertion order. Putting an existing key again replaces its value
     * but keeps its original position.
     */
    private final Map<String, Object> mMap = new LinkedHashMap<>();

    public JSONObject() {
    }

    public JSONObject(String json) {
        this(new JSONTokener(json));
    }

    public JSONObject(JSONTokener tokener) {
        // Reads the object from the tokener's current position and leaves it just past the closing
        // '}'.
        if (tokener.nextClean() != '{') {
            throw tokener.syntaxError("a JSON object must begin with '{'");
        }
        int c = tokener.nextClean();
        // Handles "{}" up front, because the loop below expects at least one key.
        if (c == '}') {
            return;
        }
        tokener.backClean(c);
        while (true) {
            c = tokener.nextClean();
            // Keys must be double-quoted. The quote has just been consumed, so nextString starts
            // inside the key.
            if (c != '"') {
                throw tokener.syntaxError("expected a quoted key");
            }
            String key = tokener.nextString();
            if (tokener.nextClean() != ':') {
                throw tokener.syntaxError("expected ':' after a key");
            }
            // A duplicate key in the text overwrites the earlier value; the last one wins.
            mMap.put(key, tokener.nextValue());
            c = tokener.nextClean();
            if (c == '}') {
                return;
            }
            if (c != ',') {
                throw tokener.syntaxError("expected ',' or '}'");
            }
        }
    }

    /** Reads one JSON object from UTF-8 text. */
    public static JSONObject read(InputStream in) {
        // Parses a single object starting at the stream's current position.
        return new JSONObject(new JSONTokener(in));
    }

    public int length() {
        return mMap.size();
    }

    public boolean has(String key) {
        // True also for a key holding JSON null, because the NULL sentinel is stored for it.
        return mMap.containsKey(key);
    }

    public Set<String> keySet() {
        // Returns the map's live key view, so removing a key through it removes that entry.
        return mMap.keySet();
    }

    /**
     * Puts a value; a Java null removes the key. Collections, maps and arrays become JSONArray and
     * JSONObject; any other object is written as its string form unless it is a Number or Boolean.
     */
    public JSONObject put(String key, Object value) {
        // A null key is refused because the writer could not quote it.
        if (key == null) {
            throw new NullPointerException("null key");
        }
        // For example, put("a", 1) then put("a", null) leaves length() one smaller than before.
        // Storing a JSON null needs JSONObject.NULL.
        if (value == null) {
            mMap.remove(key);
        } else {
            mMap.put(key, wrap(value));
        }
        return this;
    }

    public JSONObject put(String key, boolean value) {
        // Each primitive overload casts to Object so the call reaches put(String, Object) with a
        // boxed value instead of calling itself.
        return put(key, (Object) value);
    }

    public JSONObject put(String key, int value) {
        return put(key, (Object) value);
    }

    public JSONObject put(String key, long value) {
        return put(key, (Object) value);
    }

    public JSONObject put(String key, double value) {
        return put(key, (Object) value);
    }

    public Object get(String key) {
        Object value = mMap.get(key);
        // Missing keys throw. A stored JSON null is the non-null NULL sentinel, so it is returned
        // here rather than treated as missing.
        if (value == null) {
            throw new JSONException("JSONObject[" + quote(key) + "] not found");
        }
        return value;
    }

    public String getString(String key) {
        return asString(get(key), key);
    }

    public boolean getBoolean(String key) {
        // Accepts a Boolean or the strings "true" and "false" in any case, so "TRUE" gives true.
        return asBoolean(get(key), key);
    }

    public int getInt(String key) {
        // Truncates fractions toward zero and also parses numeric strings, so both 2.7 and "2"
        // give 2.
        return asNumber(get(key), key).intValue();
    }

    public long getLong(String key) {
        return asNumber(get(key), key).longValue();
    }

    public double getDouble(String key) {
        return asNumber(get(key), key).doubleValue();
    }

    public JSONObject getJSONObject(String key) {
        Object value = get(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject");
    }

    public JSONArray getJSONArray(String key) {
        Object value = get(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray");
    }

    private Object opt(String key) {
        Object value = mMap.get(key);
        // Folds missing keys and JSON null into a single null for the opt accessors below.
        return value == NULL ? null : value;
    }

    public String optString(String key) {
        return optString(key, "");
    }

    public String optString(String key, String defaultValue) {
        Object value = opt(key);
        return value == null ? defaultValue : value.toString();
    }

    public boolean optBoolean(String key) {
        return optBoolean(key, false);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        Object value = opt(key);
        try {
            // Mistyped values such as 1 or "yes" fall back to the default instead of throwing.
            return value == null ? defaultValue : asBoolean(value, key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public int optInt(String key) {
        return optInt(key, 0);
    }

    public int optInt(String key, int defaultValue) {
        Number n = optNumber(key);
        // A missing key, JSON null or a non-numeric string all give the default, for example
        // optInt("x", 7) returns 7 for "abc".
        return n == null ? defaultValue : n.intValue();
    }

    public long optLong(String key) {
        return optLong(key, 0L);
    }

    public long optLong(String key, long defaultValue) {
        Number n = optNumber(key);
        return n == null ? defaultValue : n.longValue();
    }

    public double optDouble(String key) {
        Number n = optNumber(key);
        // NaN marks "no number", since 0 would be a valid value.
        return n == null ? Double.NaN : n.doubleValue();
    }

    private Number optNumber(String key) {
        Object value = opt(key);
        try {
            // Funnels asNumber's JSONException into null, so optInt, optLong and optDouble share
            // one fallback path.
            return value == null ? null : asNumber(value, key);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject optJSONObject(String key) {
        Object value = opt(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONArray optJSONArray(String key) {
        Object value = opt(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    /** Writes this object as UTF-8 JSON text; the stream stays open. */
    public void write(OutputStream out) throws IOException {
        Writer writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        write(writer);
        // The BufferedWriter holds bytes back until flushed, so without this call the output could
        // be lost. The writer is deliberately not closed.
        writer.flush();
    }

    void write(Writer writer) throws IOException {
        write(writer, 0, 0);
    }

    /** indentFactor 0 writes one line; more puts each key on its own line, indented. */
    void write(Writer writer, int indentFactor, int indent) throws IOException {
        writer.write('{');
        // The first flag puts commas only between entries.
        boolean first = true;
        for (Map.Entry<String, Object> e : mMap.entrySet()) {
            if (!first) {
                writer.write(',');
            }
            first = false;
            // Key lines sit one level deeper than the braces. With indentFactor 2, {"a":1} writes
            // as "{\n  \"a\": 1\n}".
            newline(writer, indentFactor, indent + indentFactor);
            writer.write(quote(e.getKey()));
            // The space after the colon appears only in indented output, so compact output stays
            // minimal.
            writer.write(indentFactor > 0 ? ": " : ":");
            writeValue(writer, e.getValue(), indentFactor, indent + indentFactor);
        }
        // An empty object writes as "{}" with no line break.
        if (!first) {
            newline(writer, indentFactor, indent);
        }
        writer.write('}');
    }

    static void newline(Writer writer, int indentFactor, int indent) throws IOException {
        // Writes nothing when indentFactor is 0, which keeps compact output on one line.
        if (indentFactor > 0) {
            writer.write('\n');
            for (int i = 0; i < indent; i++) {
                writer.write(' ');
            }
        }
    }

    @Override
    public String toString() {
        // Uses indent factor 0, so the text is the compact single-line form.
        StringBuilderWriter w = new StringBuilderWriter();
        try {
            write(w);
        } catch (IOException e) {
            throw new JSONException("cannot write JSON", e);
        }
        return w.toString();
    }

    // ---- value rules shared with JSONArray ----

    static Object wrap(Object value) {
        // JSONArray.put relies on this to keep a null element in place as JSON null.
        if (value == null) {
            return NULL;
        }
        if (value instanceof JSONObject || value instanceof JSONArray || value == NULL
                || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONString) {
            return value;
        }
        // A Character becomes a one-letter String, so it is written quoted.
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object o : (Collection<?>) value) {
                // Each element passes through put and so through wrap, so nested collections
                // become nested arrays.
                array.put(o);
            }
            return array;
        }
        if (value.getClass().isArray()) {
            return new JSONArray(value);
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Keys go through String.valueOf, so a null key becomes "null". A null map value
                // is dropped because put removes on null.
                object.put(String.valueOf(e.getKey()), e.getValue());
            }
            return object;
        }
        // Any other object is kept as is; writeValue later quotes its toString.
        return value;
    }

    static void writeValue(Writer writer, Object value, int indentFactor, int indent) throws IOException {
        if (value == null || value == NULL) {
            writer.write("null");
        } else if (value instanceof JSONObject) {
            ((JSONObject) value).write(writer, indentFactor, indent);
        } else if (value instanceof JSONArray) {
            ((JSONArray) value).write(writer, indentFactor, indent);
        } else if (value instanceof JSONString) {
            // A JSONString supplies its own JSON text, which is written raw without quoting.
            writer.write(((JSONString) value).toJSONString());
        } else if (value instanceof Boolean) {
            writer.write(value.toString());
        } else if (value instanceof Number) {
            writer.write(numberToString((Number) value));
        } else {
            writer.write(quote(value.toString()));
        }
    }

    static String numberToString(Number n) {
        if (n instanceof Double || n instanceof Float) {
            double d = n.doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                // JSON has no literal for NaN or infinity, so writing one fails here, in the
                // middle of the output.
                throw new JSONException("JSON does not allow non-finite numbers");
            }
            // Whole doubles below 1e15 in magnitude are printed without a fraction, so 3.0 gives
            // "3". Values such as 2.5 or 1e20 fall through to Double.toString, giving "2.5" and
            // "1.0E20".
            if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                return Long.toString((long) d);
            }
        }
        return n.toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < ' ' || (c >= '\u2028' && c <= '\u2029')) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    static String asString(Object value, Object key) {
        // The key parameter is an Object so the message can name either an object key or an array
        // index.
        if (value == NULL || value instanceof JSONObject || value instanceof JSONArray) {
            throw new JSONException("[" + key + "] is not a string");
        }
        return value.toString();
    }

    static boolean asBoolean(Object value, Object key) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            if (((String) value).equalsIgnoreCase("true")) {
                return true;
            }
            if (((String) value).equalsIgnoreCase("false")) {
                return false;
            }
        }
        throw new JSONException("[" + key + "] is not a boolean");
    }

    static Number asNumber(Object value, Object key) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                // Trims first, so " 12 " parses as 12. Only a NumberFormatException from the
                // parser is turned into the error below.
                return JSONTokener.parseNumber(((String) value).trim());
            } catch (NumberFormatException e) {
                // falls through to the error below
            }
        }
        throw new JSONException("[" + key + "] is not a number");
    }
}
