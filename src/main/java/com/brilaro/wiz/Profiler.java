/*
 * Declares a start call, tagged with a context class and an id, and a matching stop call.
 */
package com.brilaro.wiz;

public interface Profiler {
    void start(Class<?> context,String id);
    void stop();
}
