/*
 * Builds a sorted TreeMap from alternating key and value strings, where a repeated key keeps its
 * last value.
 */
package de.brilaro.core.collections;

import java.util.Map;
import java.util.TreeMap;

public class Maps
{

    public static Map<String, String> mapOf(String... kv)
    {
        // Null or odd-length input throws, e.g. ("a","1","b").
        if (kv == null || kv.length % 2 != 0)
            throw new IllegalArgumentException();
        Map<String, String> v = createMap();

        for (int i = 0; i < kv.length; i += 2)
            v.put(kv[i], kv[i + 1]);

        return v;
    }

    private static Map<String, String> createMap()
    {
        return new TreeMap<String, String>();
    }
}
