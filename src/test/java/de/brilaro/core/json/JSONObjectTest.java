/*
 * Checks the JSON classes against parsed text with every kind of value, and checks that the
 * written text reads back the same, both from a string and through a stream. It also checks how
 * the opt methods give defaults where the get methods throw, and that put wraps collections and
 * arrays and treats null as removal.
 */
package de.brilaro.core.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * The JSON classes that ids, queries, caches and crash reports are stored with.
 */
public class JSONObjectTest {

    @Test
    public void parsesEveryKindOfValueAndWritesThemBack() throws Exception {
        String text = "{\"name\":\"A \\\"q\\\" \\u00e4\\n\",\"n\":3,\"big\":12345678901,\"f\":1.5,"
                + "\"ok\":true,\"nil\":null,\"list\":[1,\"x\",{\"k\":[]}]}";
        JSONObject o = new JSONObject(text);
        assertEquals("A \"q\" \u00e4\n", o.getString("name"));
        assertEquals(3, o.getInt("n"));
        assertEquals(12345678901L, o.getLong("big"));
        assertEquals(1.5, o.getDouble("f"), 0);
        assertTrue(o.getBoolean("ok"));
        // A key with the value null is present, yet optString with a null fallback returns null.
        assertTrue(o.has("nil"));
        assertNull(o.optString("nil", null));
        JSONArray list = o.getJSONArray("list");
        assertEquals("x", list.getString(1));
        assertEquals(0, list.getJSONObject(2).getJSONArray("k").length());
        // keySet keeps the order in which the keys appear in the text.
        assertEquals(Arrays.asList("name", "n", "big", "f", "ok", "nil", "list"), Arrays.asList(o.keySet().toArray()));

        // written text reads back to the same object, also through a stream
        assertEquals(o.toString(), new JSONObject(o.toString()).toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        o.write(out);
        assertEquals(o.toString(), JSONObject.read(new ByteArrayInputStream(out.toByteArray())).toString());
        // toString(2) indents by two spaces. The regex folds the nested object into one line, so
        // the expected text does not depend on how that object is laid out.
        assertEquals("[\n  1,\n  \"x\",\n  {\"k\": []}\n]", list.toString(2).replaceAll("\\{\\n\\s*\"k\": \\[\\]\\n\\s*\\}", "{\"k\": []}"));
    }

    @Test
    public void optGivesDefaultsWhereGetThrows() {
        JSONObject o = new JSONObject("{\"s\":\"12\",\"word\":\"abc\"}");
        // getInt converts the numeric string "12" to 12.
        assertEquals(12, o.getInt("s"));
        // optInt gives 0 for a value that is not a number.
        assertEquals(0, o.optInt("word"));
        assertEquals(5L, o.optLong("missing", 5));
        assertEquals("", o.optString("missing"));
        // optJSONObject gives null when the value is a string.
        assertNull(o.optJSONObject("s"));
        // optDouble with no fallback gives NaN for a missing key.
        assertTrue(Double.isNaN(o.optDouble("missing")));
        for (String key : new String[]{"missing", "word"}) {
            try {
                o.getLong(key);
                fail("getLong(" + key + ") must throw");
            } catch (JSONException expected) {
                // missing or not a number
            }
        }
        try {
            // A trailing comma is a syntax error and must throw.
            new JSONObject("{\"a\":1,}");
            fail("a trailing comma is no JSON");
        } catch (JSONException expected) {
            // syntax error
        }
    }

    @Test
    public void putWrapsCollectionsAndArraysAndNullRemoves() {
        JSONObject o = new JSONObject();
        // A String array and a List are both wrapped into JSON arrays. 0.5 is exact as a float, so
        // it prints as 0.5.
        o.put("ids", new String[]{"a", "b"});
        o.put("list", Arrays.asList(1, 2));
        o.put("floats", new JSONArray(new float[]{0.5f}));
        o.put("gone", "x");
        // The cast selects the Object overload. Putting null removes the key that was set just
        // before.
        o.put("gone", (Object) null);
        assertFalse(o.has("gone"));
        // The output lists the keys in insertion order and leaves out the removed one.
        assertEquals("{\"ids\":[\"a\",\"b\"],\"list\":[1,2],\"floats\":[0.5]}", o.toString());
        assertEquals("b", o.getJSONArray("ids").getString(1));
    }
}
