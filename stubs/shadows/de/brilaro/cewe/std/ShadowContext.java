// Stand-in for the Go context behind de.brilaro.cewe.std.Context (gomobile binding, library not
// available): a context that nothing waits on, so cancelling it has nothing to stop.
package de.brilaro.cewe.std;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "de.brilaro.cewe.std.Context")
public class ShadowContext {
    @Implementation
    protected static int __New() {
        return 0;
    }

    @Implementation
    protected void cancel() {
    }
}
