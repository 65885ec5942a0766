/*
 * Holds one preference entry as text: a name, a class for its type, either one data string or a
 * list of strings, a default and a description. Instances come from the constructors, fromField,
 * fromXML or copy; toXML writes the attributes and list element that fromXML reads back. Each
 * setter except setClazz raises the dirty flag. No method lowers it, and each constructor and copy
 * start clean.
 */
package de.brilaro.cewe.applib.core.modules;

import de.brilaro.cewe.app.AbsCWConfigAbstraction;
import de.brilaro.core.xml.dom.XMLElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SharedPrefsEntryDTO {

    /**
     * String is the type when a constructor does not set one.
     */
    private Class mClazz = String.class;

    private String mName;
    private String mData;
    private String mDefault;
    private String mDescription;
    private List<String> mStrings;
    private boolean dirty;

    /**
     * Used only by copy, which fills every field except dirty, so the copy starts clean.
     */
    private SharedPrefsEntryDTO() {

    }

    protected SharedPrefsEntryDTO(Class<?> clazz, String name, String data, String def, String description) {
        mClazz = clazz;
        mName = name;
        mData = data;
        mDefault = def;
        mDescription = description;
        // The list starts empty rather than null, so toXML writes an empty list element for scalar
        // entries, and fromXML reads an empty list back as a scalar.
        mStrings = new ArrayList<String>();
        dirty = false;
    }

    protected SharedPrefsEntryDTO(Class<?> clazz, String name, List<String> data, String def, String description) {
        mClazz = clazz;
        mName = name;
        // mData stays null, so the list is the only value.
        mStrings = data;
        mDefault = def;
        mDescription = description;
        dirty = false;
    }

    SharedPrefsEntryDTO(String name) {
        // Only the name is set: the type stays String, all texts and the list are null, and the
        // entry is clean.
        this.mName = name;
    }

    public static SharedPrefsEntryDTO copy(SharedPrefsEntryDTO in) {
        SharedPrefsEntryDTO tmp = new SharedPrefsEntryDTO();
        tmp.mClazz = in.getClazz();
        tmp.mData = in.getData();
        tmp.mDefault = in.getDefault();
        tmp.mDescription = in.getDescription();
        // The list is taken by reference, so original and copy share it.
        tmp.mStrings = in.getStrings();
        tmp.mName = in.getName();
        return tmp;
    }

    static SharedPrefsEntryDTO fromField(AbsCWConfigAbstraction.Field field) {
        // The field's default text serves as both initial data and default, so a new entry reads
        // that default before anything is set.
        SharedPrefsEntryDTO dto =
                new SharedPrefsEntryDTO(field.getType(), field.getName(), field.getDefaultValue(),
                                        field.getDefaultValue(), field.getDescription());
        return dto;
    }

    private static Class<?> mapClazz(String clazz) throws ClassNotFoundException {
        // Class.forName cannot load primitive names such as "int", so those four map to wrapper
        // classes. A type saved as int.class ("int") thus comes back as Integer.class, which still
        // passes the same checks. Other names must be fully qualified, for example
        // "java.lang.String".
        Objects.requireNonNull(clazz, "can't map null types");
        if (clazz.equals("int")) {
            return Integer.class;
        } else if (clazz.equals("boolean")) {
            return Boolean.class;
        } else if (clazz.equals("long")) {
            return Long.class;
        } else if (clazz.equals("double")) {
            return Double.class;
        } else {
            return Class.forName(clazz);
        }
    }

    public static SharedPrefsEntryDTO fromXML(XMLElement entry) throws ClassNotFoundException {
        String name = entry.getAttribute("name");
        String data = entry.getAttribute("data");
        String clazz = entry.getAttribute("clazz");
        String def = entry.getAttribute("default");
        String desc = entry.getAttribute("desc");

        List<String> values = null;
        XMLElement list = entry.getChildElement("list");
        if (list != null) {
            //we expect, that we only have child elements <e>...</e>, so read all
            values = new ArrayList<String>();
            for (XMLElement e : list.getChildElements()) {
                values.add(e.getValue());
            }
        }

        Class<?> clazzType = null;

        try {
            clazzType = mapClazz(clazz);
            // A list with at least one element wins over the data attribute; an empty or absent
            // list gives a scalar entry.
            if (values != null && values.size() != 0) {
                return new SharedPrefsEntryDTO(clazzType, name, values, def, desc);
            } else {
                return new SharedPrefsEntryDTO(clazzType, name, data, def, desc);
            }

        } catch (ClassNotFoundException e) {
            // Rethrown with a message, keeping the original exception as its cause.
            throw new ClassNotFoundException("Unable to construct DTO because type is not known", e);
        }

    }

    public boolean isDirty() {
        return dirty;
    }

    public Class<?> getClazz() {
        return mClazz;
    }

    public void setClazz(Class<?> clazz) {
        mClazz = clazz;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        // Clearing the list keeps a scalar value and a list from coexisting; setStrings does the
        // reverse.
        mStrings = null;
        mData = data;
        dirty = true;
    }

    public String getDefault() {
        return mDefault;
    }

    public void setDefault(String def) {
        mDefault = def;
        dirty = true;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
        dirty = true;
    }

    public List<String> getStrings() {
        return mStrings;
    }

    public void setStrings(List<String> strings) {
        mData = null;
        mStrings = strings;
        dirty = true;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
        this.dirty = true;
    }

    public void toXML(XMLElement parent) {
        // The entry element carries name, data, class name, default and description as attributes;
        // any list becomes a list element with one e child per string, the layout fromXML expects.
        XMLElement entry = parent.createChildElement("entry");
        entry.setAttribute("name", getName());
        entry.setAttribute("data", getData());
        entry.setAttribute("clazz", getClazz().getName());
        entry.setAttribute("default", getDefault());
        entry.setAttribute("desc", getDescription());

        if (getStrings() != null) {
            XMLElement list = entry.createChildElement("list");
            for (String s : getStrings()) {
                XMLElement e = list.createChildElement("e");
                e.setValue(s);
            }
        }

    }

    @Override public String toString() {
        return "SharedPrefsEntryDTO{" + "mName='" + mName + '\'' + ", mClazz=" + mClazz + ", mData='"
                + mData + '\'' + ", mDefault='" + mDefault + '\'' + ", mDescription='"
                + mDescription + '\'' + ", mStrings=" + mStrings + '}';
    }
}
