package com.brilaro.wdg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;

/**
 * Stand-in for the native memory access of the graphics library, over {@link NativeMemory}.
 */
@Implements(className = "com.brilaro.wdg.MemoryManager", isInAndroidSdk = false)
public class ShadowMemoryManager {

    @Implementation
    protected static long getAddress(ByteBuffer buffer) {
        return NativeMemory.addressOf(buffer);
    }

    @Implementation
    protected static ByteBuffer getByteBufferFromAddress(long address, int size) {
        return NativeMemory.at(address, size);
    }

    /**
     * The physical memory of the machine the stand-in runs on.
     */
    @Implementation
    protected static long getPhysicalMemorySize() {
        java.lang.management.OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        if (os instanceof com.sun.management.OperatingSystemMXBean) {
            return ((com.sun.management.OperatingSystemMXBean) os).getTotalMemorySize();
        }
        return Runtime.getRuntime().maxMemory();
    }
}
