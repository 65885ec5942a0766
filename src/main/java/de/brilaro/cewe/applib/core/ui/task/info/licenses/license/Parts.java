/*
 * Binds a parts element to a list of Entry items from child entry elements, the same shape as the
 * entry list in License, which nests one Parts.
 */
package de.brilaro.cewe.applib.core.ui.task.info.licenses.license;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

/**
 * XML bind entry.
 */
@Root(name="parts")
public class Parts  implements Serializable {

    /**
     * The list of entries
     */
    @ElementList(entry="entry")
    private List<Entry> entry;

    public List<Entry> getEntries() {
        return entry;
    }

    public void setEntries(List<Entry> entry) {
        this.entry = entry;
    }

}
