package com.brilaro.wdg.filter;

import de.brilaro.property.PropertyWrite;

/**
 * Defines an {@link com.brilaro.wdg.filter.FilterSettings} interface which has the potential to switch on or off its
 * own implementation.
 */
public interface Switchable {
    /**
     * Switch that turns this settings' own effect on or off.
     */
    PropertyWrite<Boolean> enabled();
}
