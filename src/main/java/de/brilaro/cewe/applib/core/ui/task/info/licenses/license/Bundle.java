package de.brilaro.cewe.applib.core.ui.task.info.licenses.license;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * XML bind entry: the root of a module's Bundle.xml, its meta data and its licence.
 */
@Root(name="bundle")
public class Bundle implements Serializable {

    @Element(name = "meta")
    private Meta meta;

    @Element(name = "license")
    private License license;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public License getLicense() {
        return license;
    }

    public void setLicense(License license) {
        this.license = license;
    }
}
