/*
 * Declares handing out byte arrays and taking them back, so implementations can reuse buffers.
 */
package com.brilaro.wiz;

public interface ArrayPool {
     byte[] alloc(int size);

     void free(byte[] buf);
}
