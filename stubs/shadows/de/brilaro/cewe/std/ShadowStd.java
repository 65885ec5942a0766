// Stand-in for the Go package behind de.brilaro.cewe.std (gomobile binding, library not
// available): contexts are plain Java objects that carry no deadline.
package de.brilaro.cewe.std;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "de.brilaro.cewe.std.Std")
public class ShadowStd {
    @Implementation
    protected static void _init() {
    }

    @Implementation
    protected static Context background() {
        return new Context();
    }

    @Implementation
    protected static Context withCancel(Context parent) {
        return new Context();
    }
}
