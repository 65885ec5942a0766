/*
 * Round-trips a repetitive string through the Snappy block codec, with nonzero offsets into the
 * source and target buffers.
 */
package de.brilaro.cewe.snappy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnappyTest {
    @Test
    public void compressesAndRestoresABlock() throws Exception {
        byte[] input = "page page page page page page page page page page".getBytes(StandardCharsets.UTF_8);
        byte[] compressed = new byte[input.length + 64];
        // The 49-byte input goes in at offset 4 of a buffer 64 bytes longer; the length returned
        // must be positive and less than 49.
        int len = Snappy.encode1(input, 0, input.length, compressed, 4);
        assertTrue(len > 0 && len < input.length);
        assertArrayEquals(input, Snappy.decode2(compressed, 4, len));
        byte[] restored = new byte[input.length + 2];
        // decode1 writes at offset 2 of a buffer two bytes longer, so the input is compared from
        // index 2 on.
        Snappy.decode1(compressed, 4, len, restored, 2);
        assertArrayEquals(input, java.util.Arrays.copyOfRange(restored, 2, restored.length));
    }
}
