/*
 * Checks that two Cap.optional values differing only in their second argument count as equal, so a
 * HashSet keeps one.
 */
package std.datasource.cts;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CapabilitiesTest {

    @Test
    public void optionalCapWithAnotherCommentIsStoredOnce() {
        Set<Capabilities.Cap<String>> caps = new HashSet<>();
        caps.add(Capabilities.Cap.optional("x", "a"));
        caps.add(Capabilities.Cap.optional("x", "b"));
        assertEquals(1, caps.size());
    }
}
