/*
 * Holds one disclaimer text, carried as an attribute of an entry element in a Disclaimer list.
 */
package de.brilaro.cewe.applib.core.ui.task.info.licenses.disclaimer;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * XML bind entry.
 */
@Root(name="entry")
public class DisclaimerEntry implements Serializable {


    /**
     * The binding sits on this field, while the accessors below use a different name,
     * getDisclaimer and setDisclaimer.
     */
    @Attribute
    private String projectDisclaimer;

    public String getDisclaimer() {
        return projectDisclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.projectDisclaimer = disclaimer;
    }
}
