/*
 * Holds one config entry's state: its type, name, a single string value or a list of strings, a
 * default, a description and a dirty flag. setData and setStrings clear each other's slot, and
 * every setter marks the DTO dirty. toXML writes an "entry" element with attributes and an
 * optional "list" child, and fromXML reads that shape back, mapping primitive type names to
 * wrapper classes. fromField starts an entry from a descriptor with data and default both set to
 * the descriptor's default.
 */
package de.brilaro.cewe.app;

import de.brilaro.core.xml.dom.XMLElement;

import java.util.ArrayList;
import java.util.List;

public class CWConfigTestEntryDTO {
    /**
     * String.class is the type for DTOs made by the name-only constructor.
     */
    private Class mClazz = String.class;
    private String mName;
    private String mData;
    private String mDefault;
    private String mDescription;
    private List<String> mStrings;
    private boolean dirty; // only set after changes after load

    private CWConfigTestEntryDTO() {

    }

    protected CWConfigTestEntryDTO(Class<?> mClazz, String mName, String mData, String mDefault, String mDescription) {
        this.mClazz = mClazz;
        this.mName = mName;
        this.mData = mData;
        this.mDefault = mDefault;
        this.mDescription = mDescription;
        // Starts with an empty list next to the data, so toXML writes an empty "list" element; on
        // reading it back the list is empty and the data constructor is chosen again.
        this.mStrings = new ArrayList<String>();
        dirty = false;
    }

    /**
     * Data stays null here; the list is the value.
     */
    protected CWConfigTestEntryDTO(Class<?> clazz, String name, List<String> strings, String def, String desc) {
        mClazz = clazz;
        mName = name;
        mStrings = strings;
        mDefault = def;
        mDescription = desc;
        dirty = false;
    }

    /**
     * Only the name is set: type String, everything else null, dirty false.
     */
    CWConfigTestEntryDTO(String name) {
        mName = name;
    }

    /**
     * The copy shares the strings list with dto, and its dirty flag stays false.
     */
    public static CWConfigTestEntryDTO copy(CWConfigTestEntryDTO dto) {
        CWConfigTestEntryDTO out = new CWConfigTestEntryDTO();
        out.mClazz = dto.getClazz();
        out.mData = dto.getData();
        out.mDefault = dto.getDefault();
        out.mDescription = dto.getDescription();
        out.mStrings = dto.getStrings();
        out.mName = dto.getName();
        return out;
    }

    static CWConfigTestEntryDTO fromField(AbsCWConfigAbstraction.Field field) {
        // The default is passed as both data and default, so the entry already has stored data;
        // e.g. for CORE_DEBUG, getBoolean(true) returns false, not the caller's true.
        return new CWConfigTestEntryDTO(
            field.getType(),
            field.getName(),
            field.getDefaultValue(),
            field.getDefaultValue(),
            field.getDescription());

    }

    /**
     * Primitive names are mapped because toXML writes boolean.class as "boolean", which
     * Class.forName cannot load.
     */
    private static Class<?> mapClazz(String clazzName) throws ClassNotFoundException {
        if (clazzName == null) {
            throw new NullPointerException("can't map null types");
        }
        if (clazzName.equals("int")) {
            return Integer.class;
        }
        if (clazzName.equals("boolean")) {
            return Boolean.class;
        }
        if (clazzName.equals("long")) {
            return Long.class;
        }
        if (clazzName.equals("double")) {
            return Double.class;
        }
        return Class.forName(clazzName);
    }

    public static CWConfigTestEntryDTO fromXML(XMLElement dom) throws ClassNotFoundException {
        String name = dom.getAttribute("name");
        String data = dom.getAttribute("data");
        String clazzName = dom.getAttribute("clazz");
        String def = dom.getAttribute("default");
        String desc = dom.getAttribute("desc");
        List<String> strings = null;
        XMLElement lst = dom.getChildElement("list");
        if (lst != null) {
            strings = new ArrayList<String>();
            List<XMLElement> childs = lst.getChildElements();
            for (XMLElement item : childs) {
                strings.add(item.getValue());
            }
        }

        try {
            Class<?> clazz = mapClazz(clazzName);
            // Only a non-empty list selects the list constructor; an absent or empty list falls
            // back to the data attribute.
            if (strings != null && strings.size() != 0) {
                return new CWConfigTestEntryDTO(clazz, name, strings, def, desc);
            } else {
                return new CWConfigTestEntryDTO(clazz, name, data, def, desc);
            }
        } catch (ClassNotFoundException e) {
            // Rethrown with the original exception kept as the cause.
            throw new ClassNotFoundException("Unable to construct DTO because type is not known", e);

        }
    }

    public boolean isDirty(){
        return dirty;
    }

    public Class<?> getClazz() {
        return mClazz;
    }

    public void setClazz(Class<?> mClazz) {
        this.mClazz = mClazz;
    }

    public String getData() {
        return mData;
    }

    public void setData(String mData) {
        // Clearing the list keeps only one value slot in use.
        this.mStrings = null;
        this.mData = mData;
        dirty = true;
    }

    public String getDefault() {
        return mDefault;
    }

    public void setDefault(String mDefault) {
        this.mDefault = mDefault;
        dirty = true;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
        dirty = true;
    }

    public List<String> getStrings() {
        return mStrings;
    }

    public void setStrings(List<String> mStrings) {
        mData = null;
        this.mStrings = mStrings;
        dirty = true;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
        dirty = true;
    }

    public void toXML(XMLElement dom) {
        XMLElement child = dom.createChildElement("entry");
        child.setAttribute("name", getName());
        child.setAttribute("data", getData());
        // Writes Class.getName, e.g. "java.lang.String" or "boolean", which mapClazz reads back.
        child.setAttribute("clazz", getClazz().getName());
        child.setAttribute("default", getDefault());
        child.setAttribute("desc", getDescription());
        // A null list writes no "list" child, and fromXML then takes the data attribute.
        if (getStrings() != null) {
            XMLElement lst = child.createChildElement("list");
            for (String s : getStrings()) {
                lst.createChildElement("e").setValue(s);
            }
        }
    }

    @Override
    public String toString() {
        return "CWConfigTestDTO{" +
            "mName='" + mName + '\'' +
            ", mClazz=" + mClazz +
            ", mData='" + mData + '\'' +
            ", mDefault='" + mDefault + '\'' +
            ", mDescription='" + mDescription + '\'' +
            ", mStrings=" + mStrings +
            '}';
    }
}
