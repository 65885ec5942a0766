/*
 * Gets and sets a BorderSettings value; AreaImage inherits this pair.
 */
package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;

public interface AreaBorder {
    BorderSettings getBorderSettings();

    void setBorderSettings(BorderSettings borderSettings);
}
