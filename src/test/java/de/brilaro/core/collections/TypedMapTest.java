/*
 * Checks the typed map in two ways. Typed entries set on a map must read back the same after
 * saving to XML and loading again. An immutable snapshot must keep the values it copied and refuse
 * any changes to its entries.
 */
package de.brilaro.core.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The typed map that configuration and cart properties are kept in: typed entries with defaults,
 * saved to and loaded from XML.
 */
@RunWith(RobolectricTestRunner.class)
public class TypedMapTest {

    /**
     * JUnit creates a fresh temporary folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void typedEntriesSurviveSavingAndLoading() throws Exception {
        File file = new File(folder.getRoot(), "config.xml");
        // The file does not exist yet in the fresh folder, so loadOrCreate must still return a
        // usable map.
        TypedMap map = TypedMap.loadOrCreate(file);
        map.getEntry("count").setInteger(5);
        map.getEntry("enabled").setBoolean(true);
        // "b & c" contains an ampersand, which is special in XML, so its round trip checks the
        // escaping.
        map.getEntry("names").setStrings(new ArrayList<>(Arrays.asList("a", "b & c")));
        // A serializable value is stored and, after loading, compared by equals with the original
        // list.
        map.getEntry("token").setSerializable(new ArrayList<>(Arrays.asList(1, 2)));
        // Only a default is set here, with no value, to check the fallback after loading.
        map.getEntry("server").setDefaultValue("https://example.invalid");
        map.save(file);

        TypedMap loaded = TypedMap.loadOrCreate(file);
        assertEquals(5, loaded.getEntry("count").getInteger(0));
        assertTrue(loaded.getEntry("enabled").getBoolean(false));
        assertEquals(Arrays.asList("a", "b & c"), loaded.getEntry("names").getStrings());
        assertEquals(Arrays.asList(1, 2), loaded.getEntry("token").getSerializable());
        // an entry without a value gives its default
        assertNull(loaded.getEntry("server").getValue());
        assertEquals("https://example.invalid", loaded.getEntry("server").getString());
        // get returns the stored value as text, so the integer 5 comes back as "5".
        assertEquals("5", loaded.get("count"));
        // A key that was never set returns the caller's fallback, false.
        assertFalse(loaded.getEntry("never set").getBoolean(false));
    }

    @Test
    public void immutableSnapshotKeepsItsValues() {
        TypedMap map = TypedMap.createEmpty();
        map.getEntry("count").setInteger(1);
        // The snapshot copies the value 1. Setting 3 on the original map afterwards must not reach
        // it.
        TypedMap snapshot = TypedMap.createImmutable(map);
        map.getEntry("count").setInteger(3);
        assertEquals(1, snapshot.getEntry("count").getInteger(0));
        try {
            snapshot.getEntry("count").setInteger(2);
            fail("an entry copied into the snapshot must refuse values");
        } catch (RuntimeException expected) {
            assertEquals(1, snapshot.getEntry("count").getInteger(0));
        }
        try {
            // getEntry on the snapshot still returns an entry for a new key, but that entry
            // refuses values and stays null.
            snapshot.getEntry("added later").setValue("x");
            fail("an entry that the snapshot adds must refuse values");
        } catch (RuntimeException expected) {
            assertNull(snapshot.getEntry("added later").getValue());
        }
    }
}
