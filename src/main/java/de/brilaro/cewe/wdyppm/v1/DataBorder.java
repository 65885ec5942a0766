/*
 * Keeps a border as an XML-serializable border id plus a list of raw property strings, and holds
 * the decoded BorderSettings only in memory. beforeMarshal encodes the current settings into the
 * property list, and unmarshalComplete decodes that list back through the first template of the
 * border found by id. hash refreshes the list first, so the hash follows the in-memory settings.
 * Instance methods synchronize on the instance.
 */
package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.cewe.wdyppm.v1.border.BorderFactory;
import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;
import de.brilaro.cewe.wdyppm.v1.border.BorderTemplate;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Hashable;
import de.brilaro.property.Properties;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.MarshalledObject;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.UnmarshalledObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The DataBorder describes an abstract model for borders. A border is identified by an id
 * and a list of raw data properties, which can be decoded into border settings again.
 */
@Root(name = "propertiesBorder")
public class DataBorder implements MarshalledObject, UnmarshalledObject, Hashable, Serializable{
    @Attribute
    private String id;

    /**
     * Transient and not annotated, so after deserialization it exists only once unmarshalComplete
     * rebuilds it.
     */
    private transient BorderSettings mSettings;

    @ElementList(entry = "p")
    private List<InnerElementString> properties;

    public synchronized BorderSettings getBorderSettings(){
        return mSettings;
    }

    public synchronized void setBorderSettings(BorderSettings settings){
        this.mSettings = settings;
        // Clearing the settings also clears the id; the old property list is then dropped at the
        // next beforeMarshal.
        if(settings == null){
            this.id = null;
        }else{
            this.id = settings.borderId().get();
        }
    }

    /**
     * Copies the id and clones each property entry but not mSettings. The copy's settings stay
     * null, yet beforeMarshal keeps its properties because the id is set.
     */
    static DataBorder createCopy(DataBorder old) {
        DataBorder newBorder = new DataBorder();
        newBorder.id = old.id;
        if(old.properties != null){
            newBorder.properties = new ArrayList<>(old.properties.size());
            for (InnerElementString oldEntry : old.properties) {
                newBorder.properties.add(oldEntry.clone());
            }
        }
        return newBorder;
    }

    /**
     * See {@link BorderSettings#borderId()}.
     */
    public synchronized String getBorderId() {
        return id;
    }

    @Override
    public synchronized void beforeMarshal() {
        if(mSettings==null){
            // With no settings but an id present, the existing property list is kept unchanged.
            if(id==null){
                properties = null;
            }
            return;
        }
        // The settings' first implemented interface is the type passed to Properties.marshal.
        final List<String> properties = Properties.marshal((Class) mSettings.getClass().getInterfaces()[0], mSettings);
        List<InnerElementString> innerProps = new ArrayList<>(properties.size());
        for (int i = 0; i < properties.size(); i++) {
            innerProps.add(new InnerElementString(properties.get(i)));
        }
        this.properties= innerProps;
    }

    @Override
    public synchronized void unmarshalComplete() {
        // so what we have is a border id and a list of (raw) border properties only

        if(properties == null){
            mSettings = null;
            return;
        }
        List<String> raw = new ArrayList<>(properties.size());
        for (int i = 0; i < properties.size(); i++) {
            final InnerElementString innerElementString = properties.get(i);
            raw.add(innerElementString.getValue());
        }
        // Decoding uses the first template of the border looked up by id, and that template's
        // settings class drives Properties.unmarshal.
        BorderTemplate borderTemplate = BorderFactory.getBorder(id).getTemplates()
                .get(0);
        Class<BorderSettings> settings = borderTemplate.getSettings();
        mSettings = Properties.unmarshal(settings, raw);

    }

    @Override
    public synchronized void hash(HashCalculator hashCalculator) {
        // Rebuilds properties from the current settings before hashing the id and each property.
        beforeMarshal();
        hashCalculator.update(id);
        if (properties != null) {
            for (InnerElementString property : properties) {
                hashCalculator.update(property);
            }
        }
    }
}
