package de.brilaro.cewe.wdyppm.v1.border;

import de.brilaro.property.PropertyRead;

/**
 * Base class for all border settings
 */
public interface BorderSettings {

    /**
     * The unique id of the border type, e.g. the ID or the border implementation
     */
    PropertyRead<String> borderId();

}
