/*
 * Single-method callback that Fatlib.invokeMe takes and that Fatlib's native proxy also
 * implements.
 */
package de.brilaro.cewe.fatlib;

public interface Callback {
    void doStuff();
}
