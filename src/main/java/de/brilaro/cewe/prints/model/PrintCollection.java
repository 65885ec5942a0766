package de.brilaro.cewe.prints.model;

import de.brilaro.cewe.wdyppm.v1.ProjectResourceAccess;
import de.brilaro.property.DefineObject;
import de.brilaro.property.Property;
import de.brilaro.property.PropertyList;

import java.util.List;

/**
 * The model of a prints project: its prints and the settings last used for them; its resources are
 * the photos of its prints.
 */
public interface PrintCollection extends ProjectResourceAccess {

    PropertyList<Print> prints();

    @DefineObject(LastUsedSettings.Factory.class)
    Property<LastUsedSettings> lastUsedSettings();

    @Override
    default List<ResourceHolder> getResources() {
        return new ProjectResourceAccessAdapter(this).getResources();
    }
}
