// Stand-in for the Go string map behind de.brilaro.cewe.std.StrMap (gomobile binding, library not
// available): the entries live in the shadow.
package de.brilaro.cewe.std;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "de.brilaro.cewe.std.StrMap")
public class ShadowStrMap {
    private final Map<String, Box> entries = new LinkedHashMap<>();

    @Implementation
    protected static int __New() {
        return 0;
    }

    @Implementation
    protected void put(String key, Box value) {
        entries.put(key, value);
    }

    @Implementation
    protected Box get(String key) {
        return entries.get(key);
    }

    @Implementation
    protected boolean has(String key) {
        return entries.containsKey(key);
    }

    @Implementation
    protected void delete(String key) {
        entries.remove(key);
    }

    @Implementation
    protected long len() {
        return entries.size();
    }
}
