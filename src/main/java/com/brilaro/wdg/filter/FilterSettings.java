/*
 * Settings contract for each filter in a FilterStack, exposing a read-only filter id and a
 * writable enabled flag.
 */
package com.brilaro.wdg.filter;

import de.brilaro.property.DefineBoolean;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertyWrite;

/**
 * a mandatory filter settings interface.
 */
public interface FilterSettings extends Switchable {
    /**
     * FilterStack matches this id against each filter's getId by position, rebuilding every filter
     * on any mismatch.
     */
    PropertyRead<String> filterId();

    @DefineBoolean(true)
    @Override
    PropertyWrite<Boolean> enabled();

}
