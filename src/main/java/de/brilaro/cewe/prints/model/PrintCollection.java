package de.brilaro.cewe.prints.model;

import de.brilaro.property.DefineObject;
import de.brilaro.property.Property;
import de.brilaro.property.PropertyList;

/**
 * The model of a prints project: its prints and the settings last used for them.
 */
public interface PrintCollection {

    PropertyList<Print> prints();

    @DefineObject(LastUsedSettings.Factory.class)
    Property<LastUsedSettings> lastUsedSettings();
}
