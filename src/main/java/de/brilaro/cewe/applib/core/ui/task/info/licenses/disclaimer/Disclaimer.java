/*
 * Binds an XML element named projectDisclaimer to a list of DisclaimerEntry items, each read from
 * a child element named entry; Entry holds one such list per project.
 */
package de.brilaro.cewe.applib.core.ui.task.info.licenses.disclaimer;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

/**
 * XML bind entry.
 */
@Root(name="projectDisclaimer")
public class Disclaimer implements Serializable {

    /**
     * The list of entries
     */
    @ElementList(entry="entry")
    private List<DisclaimerEntry> entry;

    public List<DisclaimerEntry> getEntry() {
        return entry;
    }

    public void setEntry(List<DisclaimerEntry> entry) {
        this.entry = entry;
    }

}
