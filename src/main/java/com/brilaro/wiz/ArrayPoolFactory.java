/*
 * Supplies two ArrayPool kinds: noPool shares one pool that always allocates fresh arrays and
 * ignores free, while createDefaultPool builds a synchronized pool preloaded with three 2 MiB
 * pages that free can return for reuse.
 */
package com.brilaro.wiz;

import java.util.ArrayList;

public class ArrayPoolFactory {
     private static final SimpleAllocPool NO_POOL = new SimpleAllocPool();

     public static ArrayPool noPool() {
          return NO_POOL;
     }

     private static final class SimpleAllocPool implements ArrayPool {
          @Override
          public byte[] alloc(int size) {
               return new byte[size];
          }

          @Override
          public void free(byte[] buf) {
               // this pool does not free so that gc can do its job
          }
     }

     public static ArrayPool createDefaultPool() {
          return new BufferedPool();
     }

     private static final class BufferedPool implements ArrayPool {
          /**
           * Only arrays of exactly 2 * 1024 * 1024 = 2,097,152 bytes are ever pooled.
           */
          private final int pageSize = 2 * 1024 * 1024;
          private final int max = 3;
          private final ArrayList<byte[]> pool = new ArrayList<>(max);

          private long cAlloc;
          private long cFree;
          private long cRealAllocs;
          private long cRealAllocBytes;

          public BufferedPool() {
               for (int i = 0; i < max; i++) {
                    pool.add(new byte[pageSize]);
               }
          }

          @Override
          public synchronized byte[] alloc(int size) {
               cAlloc++;
               // Requests bigger than a page, or any request once all pages are out, get a fresh
               // array of exactly size bytes, counted as a real allocation.
               if (size > pageSize || pool.isEmpty()) {
                    if (pool.isEmpty()) {
                    }

                    cRealAllocs++;
                    cRealAllocBytes+=size;
                    return new byte[size];
               }

               // Small requests get a whole page, so callers must rely on the size they asked for,
               // not the array length: alloc(10) returns 2,097,152 bytes.
               return pool.remove(pool.size() - 1);
          }

          @Override
          public synchronized void free(byte[] buf) {
               cFree++;
               // Only page-length arrays go back, and only while fewer than max are held; others
               // are left to the GC.
               if (buf.length == pageSize) {
                    if (pool.size() < max) {
                         pool.add(buf);
                         return;
                    }
               }
               // otherwise let the GC reclaim it
          }

          @Override
          public String toString() {
               return "BufferedPool{" +
                       "alloc calls=" + cAlloc +
                       ", free calls=" + cFree +
                       ", real allocations=" + cRealAllocs +
                       ", real allocated bytes=" + cRealAllocBytes +
                       '}';
          }
     }
}
