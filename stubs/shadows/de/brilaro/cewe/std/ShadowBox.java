// Stand-in for the Go universal value behind de.brilaro.cewe.std.Box (gomobile binding, library
// not available): the value lives in the shadow.
package de.brilaro.cewe.std;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "de.brilaro.cewe.std.Box")
public class ShadowBox {
    @RealObject
    private Box real;
    private Object value;

    /**
     * In the gomobile binding this native call makes a new Go value and returns its reference
     * number; this stub gives every Box the number 0 and makes no Go value.
     */
    @Implementation
    protected static int __New() {
        return 0;
    }

    private Box store(Object v) {
        value = v;
        return real;
    }

    @Implementation
    protected Box setString(String s) {
        return store(s);
    }

    @Implementation
    protected Box setBool(boolean b) {
        return store(b);
    }

    @Implementation
    protected Box setInt(long i) {
        return store(i);
    }

    @Implementation
    protected Box setInt32(int i) {
        return store(i);
    }

    @Implementation
    protected Box setStrMap(StrMap m) {
        return store(m);
    }

    @Implementation
    protected boolean isNil() {
        return value == null;
    }

    @Implementation
    protected String string() {
        return value == null ? "" : String.valueOf(value);
    }

    @Implementation
    protected String asString() throws Exception {
        if (!(value instanceof String)) {
            throw new Exception("box holds no string");
        }
        return (String) value;
    }

    @Implementation
    protected boolean bool() {
        return Boolean.TRUE.equals(value);
    }

    @Implementation
    protected int int32() {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Implementation
    protected long int64() {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    @Implementation
    protected StrMap asStrMap() {
        return value instanceof StrMap ? (StrMap) value : null;
    }
}
