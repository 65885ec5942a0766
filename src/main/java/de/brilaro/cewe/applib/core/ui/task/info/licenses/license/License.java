/*
 * Root of a license XML document: a list of Entry items from child entry elements plus a nested
 * Parts element, which holds its own Entry list.
 */
package de.brilaro.cewe.applib.core.ui.task.info.licenses.license;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

/**
 * XML bind entry.
 */
@Root(name="license")
public class License implements Serializable {

    /**
     * The list of entries
     */
    @ElementList(entry="entry")
    private List<Entry> entry;

    @Element(name = "parts")
    private Parts parts;


    /**
     * The accessors use the plural name, while the bound field is entry.
     */
    public List<Entry> getEntries() {
        return entry;
    }

    public void setEntries(List<Entry> entry) {
        this.entry = entry;
    }

    public Parts getParts() {
        return parts;
    }

    public void setParts(Parts parts) {
        this.parts = parts;
    }
}
