/*
 * Extends the area-set meta properties with a String status that can be read, set, or reached as a
 * writable property.
 */
package de.brilaro.cewe.postcard;

import de.brilaro.cewe.wdyppm.v1.PropertiesAreaSetMeta;
import de.brilaro.property.PropertyWrite;

public interface PropertiesAddress extends PropertiesAreaSetMeta {
    String getStatus();

    void setStatus(String value);

    PropertyWrite<String> status();
}
