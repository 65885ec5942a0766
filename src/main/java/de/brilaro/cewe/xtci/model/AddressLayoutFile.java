/*
 * Pairs address layout XML text with a flag saying whether it changed; both values are fixed by
 * the constructor and have no setters.
 */
package de.brilaro.cewe.xtci.model;

public class AddressLayoutFile {

    private String addressLayoutXML;
    private boolean hasChanged = false;

    public AddressLayoutFile(String xml, boolean hasChanged) {
        addressLayoutXML = xml;
        this.hasChanged = hasChanged;
    }

    public String getAddressLayoutXML() {
        return addressLayoutXML;
    }

    public boolean hasChanged() {
        return hasChanged;
    }
}
