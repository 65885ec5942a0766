package com.brilaro.wdg;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The "native memory" of the stand-ins: direct buffers under made-up addresses, so that the
 * graphics code can hand pixel addresses between its Java and native stand-in parts.
 */
public final class NativeMemory {
    private static final TreeMap<Long, ByteBuffer> sBlocks = new TreeMap<>();
    private static final Map<ByteBuffer, Long> sAddresses = new IdentityHashMap<>();
    private static long sNext = 0x100000L;

    private NativeMemory() {
    }

    public static synchronized ByteBuffer allocate(int size) {
        return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    }

    /**
     * The address of the buffer, which gets one on first use.
     */
    public static synchronized long addressOf(ByteBuffer buffer) {
        Long address = sAddresses.get(buffer);
        if (address == null) {
            address = sNext;
            sNext += buffer.capacity() + 0x1000L;
            sBlocks.put(address, buffer);
            sAddresses.put(buffer, address);
        }
        return address;
    }

    /**
     * The buffer of size bytes at the address, which may lie inside a registered buffer.
     */
    public static synchronized ByteBuffer at(long address, int size) {
        Map.Entry<Long, ByteBuffer> e = sBlocks.floorEntry(address);
        if (e == null || address + size > e.getKey() + e.getValue().capacity()) {
            throw new IllegalArgumentException("no memory at " + Long.toHexString(address));
        }
        ByteBuffer b = e.getValue();
        if (address == e.getKey() && size == b.capacity()) {
            b.clear();
            return b;
        }
        ByteBuffer d = b.duplicate();
        d.clear().position((int) (address - e.getKey())).limit((int) (address - e.getKey()) + size);
        return d.slice().order(b.order());
    }

    public static synchronized void release(long address) {
        ByteBuffer b = sBlocks.remove(address);
        if (b != null) {
            sAddresses.remove(b);
        }
    }
}
