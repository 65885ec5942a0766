package de.brilaro.cewe.prints.model;

import de.brilaro.property.DefineEnum;
import de.brilaro.property.DefineInteger;
import de.brilaro.property.Properties;
import de.brilaro.property.Property;
import de.brilaro.property.PropertyWrite;

/**
 * The print settings last chosen in a prints project; new prints of the project get them.
 */
public interface LastUsedSettings {

    Property<String> defaultArticleId();

    @DefineEnum("CLASSIC")
    PropertyWrite<PrintAspectRatio> defaultAspectRatio();

    @DefineInteger(value = 1, min = 1)
    PropertyWrite<Integer> defaultQuantity();

    /**
     * The initial value of {@link PrintCollection#lastUsedSettings()}: settings with their defaults.
     */
    class Factory implements de.brilaro.property.Factory {
        @Override
        public Object createObject() {
            return Properties.create(LastUsedSettings.class);
        }
    }
}
