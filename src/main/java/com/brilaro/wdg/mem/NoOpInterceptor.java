/*
 * Holds one eagerly created IMallocInterceptor, handed out by getInstance; its constructor is
 * private.
 */
package com.brilaro.wdg.mem;

public class NoOpInterceptor implements IMallocInterceptor {

    private static final NoOpInterceptor sInstance = new NoOpInterceptor();

    private NoOpInterceptor() {
    }

    public static NoOpInterceptor getInstance() {
        return sInstance;
    }
}
