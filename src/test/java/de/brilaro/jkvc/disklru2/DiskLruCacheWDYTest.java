/*
 * Checks that a DiskLruCacheWDY snapshot keeps the values its entry had when the snapshot was
 * taken, even after a later edit of the same key is committed. A snapshot taken afterwards shows
 * the new values.
 */
package de.brilaro.jkvc.disklru2;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class DiskLruCacheWDYTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sets both named values on one editor and commits them as one edit of the key.
     */
    private static void put(DiskLruCacheWDY cache, String key, long version, String text) throws Exception {
        DiskLruCacheWDY.Editor editor = cache.edit(key);
        editor.set("version", version);
        editor.set("text", text);
        editor.commit();
    }

    /**
     * Decodes the stream as UTF-8 character by character up to its end, and closing the reader
     * closes the stream too.
     */
    private static String read(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (int c; (c = r.read()) != -1; ) {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    @Test
    public void aSnapshotKeepsTheValuesItWasTakenWith() throws Exception {
        DiskLruCacheWDY cache = DiskLruCacheWDY.open(tmp.newFolder("cache"), 1, 1024 * 1024);
        put(cache, "photo", 1, "first");

        DiskLruCacheWDY.Snapshot snapshot = cache.get("photo");
        // another edit of the same entry is committed before the snapshot is read
        put(cache, "photo", 2, "second");

        assertEquals(1, snapshot.getLong("version"));
        assertEquals("first", read(snapshot.getInputStream("text")));
        snapshot.close();

        DiskLruCacheWDY.Snapshot later = cache.get("photo");
        assertEquals(2, later.getLong("version"));
        assertEquals("second", read(later.getInputStream("text")));
        later.close();
    }
}
