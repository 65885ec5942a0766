/*
 * Wraps a SharedPrefsEntryDTO so that typed reads and writes of a preference entry become string
 * reads and writes on the DTO. The boolean, int, long, double and String getters first check the
 * stored class through clazzCheck. They then parse the DTO's data, and the no-argument variants
 * fall back to the DTO's default text. Value setters convert their argument with String.valueOf or
 * Base64 and go through setData or setStrings. Those mark the DTO dirty and clear the other
 * storage slot, so an entry holds either a single value or a string list, not both.
 */
package de.brilaro.cewe.applib.core.modules;

import de.brilaro.core.codec.binary.Base64;
import de.brilaro.core.collections.IEntry;
import de.brilaro.core.xml.dom.XMLElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * {@link IEntry} view on a {@link SharedPrefsEntryDTO}. Values are stored as strings in the dto;
 * every change through a setter marks the dto as dirty.
 */
public class SharedPrefsEntry implements IEntry {

    /**
     * The wrapped DTO is held by reference; copy is the way to get a wrapper around a separate
     * DTO.
     */
    private SharedPrefsEntryDTO mDTO;

    public SharedPrefsEntry(SharedPrefsEntryDTO dto) {
        mDTO = dto;
    }

    /**
     * The fresh DTO starts not dirty, but it shares the same string list, so in-place changes to
     * that list show in both entries.
     */
    public static SharedPrefsEntry copy(SharedPrefsEntry origin) {
        SharedPrefsEntryDTO dto = SharedPrefsEntryDTO.copy(origin.mDTO);
        return new SharedPrefsEntry(dto);
    }

    public boolean isDirty() {
        return mDTO.isDirty();
    }

    /**
     * Returns null when no list is stored, for example after a scalar setter cleared it; a
     * non-numeric element makes Integer.parseInt throw NumberFormatException.
     */
    public List<Integer> getIntegers() {
        List<String> stringList = getStrings();
        if (stringList == null) {
            return null;
        }

        List<Integer> integerList = new ArrayList<Integer>(stringList.size());
        for (int i = 0, n = stringList.size(); i < n; i++) {
            integerList.add(Integer.parseInt(stringList.get(i)));
        }

        return integerList;
    }

    /**
     * Null elements are dropped, so [1, null, 3] is stored as ["1", "3"]; a null list clears the
     * list and, through setStrings, the scalar data too.
     */
    public void setIntegers(List<Integer> value) {
        if (value == null) {
            setStrings(null);
        } else {
            List<String> stringList = new ArrayList<String>(value.size());
            for (Integer integer : value) {
                if (integer == null) {
                    continue;
                }
                stringList.add(integer.toString());
            }
            setStrings(stringList);
        }
    }

    public void setTypeName(String fqName) {
        // intentionally a no-op, the type is set via setType
    }

    /**
     * Throws NullPointerException if the stored class was set to null.
     */
    public String getTypeName() {
        return mDTO.getClazz().getName();
    }

    public Class<?> getType() throws ClassNotFoundException {
        return mDTO.getClazz();
    }

    public void setType(Class<?> type) {
        mDTO.setClazz(type);
    }

    /**
     * Accepts when the stored class equals, or is a supertype of, one of the candidates. For
     * example, a stored Serializable type passes the Boolean check because Boolean implements
     * Serializable, while a stored Integer type fails it. A null stored type accepts every
     * request.
     */
    private boolean clazzCheck(Class<?>... clazzes) {
        {
            if (mDTO.getClazz() == null) { // there is no type, accept
                return true;
            }
        }
        for (Class<?> c : clazzes) {
            if (mDTO.getClazz().isAssignableFrom(c)) {
                return true;
            }
        }

        return false;
    }

    public List<String> getStrings() {
        return mDTO.getStrings();
    }

    public void setStrings(List<String> value) {
        mDTO.setStrings(value);
    }

    public Boolean getBoolean() {
        if (!clazzCheck(Boolean.class, boolean.class)) {
            throw new ClassCastException("This entry does not store a boolean: "
                    + mDTO.getClazz().getCanonicalName());
        }

        // Data wins over the default; with neither set, the result is null rather than false.
        String a;
        if (mDTO.getData() != null) {
            a = mDTO.getData();
        } else {
            a = mDTO.getDefault();
        }

        if (a == null) {
            return null;
        }

        // Boolean.valueOf gives true only for "true" in any letter case, so "1" or "yes" read as
        // false.
        return Boolean.valueOf(a);
    }

    public void setBoolean(boolean value) {
        mDTO.setData(String.valueOf(value));
    }

    /**
     * Unlike getBoolean(), this ignores the DTO default: with no data, the caller's defaultValue
     * is returned.
     */
    public boolean getBoolean(boolean defaultValue) {
        if (!clazzCheck(Boolean.class, boolean.class)) {
            throw new ClassCastException("This entry does not store a boolean: "
                    + mDTO.getClazz().getCanonicalName());
        }
        String data = mDTO.getData();
        Boolean a = data != null ? Boolean.valueOf(data) : null;
        if (a != null) {
            return a.booleanValue();
        } else {
            return defaultValue;
        }
    }

    /**
     * Same check as getInteger(), but the caller's defaultValue replaces the DTO default;
     * non-numeric data throws NumberFormatException.
     */
    public int getInteger(int defaultValue) {
        if (!clazzCheck(Integer.class, int.class)) {
            throw new ClassCastException("This entry does not store a Integer");
        }

        String data = mDTO.getData();
        Integer a = data != null ? Integer.valueOf(data) : null;
        if (a != null) {
            return a.intValue();
        } else {
            return defaultValue;
        }
    }

    public Integer getInteger() {
        if (!clazzCheck(Integer.class, int.class)) {
            throw new ClassCastException("This entry does not store a Integer");
        }

        String a;
        if (mDTO.getData() != null) {
            a = mDTO.getData();
        } else {
            a = mDTO.getDefault();
        }

        if (a == null) {
            return null;
        }

        // Text such as "1.5" or "abc", whether from data or default, throws NumberFormatException.
        return Integer.valueOf(a);
    }

    public void setInteger(int value) {
        mDTO.setData(String.valueOf(value));
    }

    /**
     * Both data and list are cleared and the DTO marked dirty; type, default and description stay,
     * so the no-argument getters then return the DTO default.
     */
    public void clearValue() {
        mDTO.setData(null);
        mDTO.setStrings(null);
    }

    public String getString(String defaultValue) {
        if (!clazzCheck(String.class)) {
            throw new ClassCastException("This entry does not store a String");
        }

        // The caller's default replaces the DTO default here.
        return mDTO.getData() != null ? mDTO.getData() : defaultValue;
    }

    public String getString() {
        if (!clazzCheck(String.class)) {
            throw new ClassCastException("This entry does not store a String");
        }

        return mDTO.getData() != null ? mDTO.getData() : mDTO.getDefault();
    }

    /**
     * String.valueOf stores a null argument as the text "null", whereas setValue(null) clears the
     * data.
     */
    public void setString(String value) {
        mDTO.setData(String.valueOf(value));
    }

    /**
     * Ignores the DTO default; data such as "1.5" makes Long.valueOf throw NumberFormatException.
     */
    public long getLong(long defaultValue) {
        if (!clazzCheck(Long.class, long.class)) {
            throw new ClassCastException("This entry does not store a Long");
        }

        String data = mDTO.getData();
        Long tmp = data != null ? Long.valueOf(data) : null;
        if (tmp != null) {
            return tmp.longValue();
        } else {
            return defaultValue;
        }
    }

    /**
     * Double.valueOf accepts integer text too, so "3" reads as 3.0.
     */
    public double getDouble(double defaultValue) {
        if (!clazzCheck(Double.class, double.class)) {
            throw new ClassCastException("This entry does not store a Double");
        }

        String data = mDTO.getData();
        Double tmp = data != null ? Double.valueOf(data) : null;
        if (tmp != null) {
            return tmp.doubleValue();
        } else {
            return defaultValue;
        }
    }

    public Long getLong() {
        if (!clazzCheck(Long.class, long.class)) {
            throw new ClassCastException("This entry does not store a Long");
        }

        String tmp;
        if (mDTO.getData() != null) {
            tmp = mDTO.getData();
        } else {
            tmp = mDTO.getDefault();
        }

        if (tmp == null) {
            return null;
        }

        return Long.valueOf(tmp);
    }

    public void setLong(long value) {
        mDTO.setData(String.valueOf(value));
    }

    /**
     * Double.toString is used, so 0.1 is stored as "0.1" and 1e20 as "1.0E20", both of which
     * getDouble parses back.
     */
    public void setDouble(double value) {
        mDTO.setData(String.valueOf(value));
    }

    /**
     * Reads only the raw data, never the default, and skips the type check. The text must be
     * Base64 written with the same flag value 11 that setSerializable uses, and hold a Java
     * serialization stream.
     */
    public Serializable getSerializable() throws IOException, ClassNotFoundException {
        String data = getValue();
        if (data == null) {
            return null;
        }

        byte[] raw = Base64.decode(data, 11);
        ByteArrayInputStream bis = new ByteArrayInputStream(raw);
        ObjectInputStream ois = new ObjectInputStream(bis);
        return (Serializable) ois.readObject();
    }

    public void setSerializable(Serializable value) {
        // A null value clears data and list but leaves the stored type as it was.
        if (value == null) {
            clearValue();
            return;
        } else {
            try {
                ByteArrayOutputStream bos = new de.brilaro.core.io.ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(value);
                // Closing the object stream flushes its buffered bytes before toByteArray reads
                // them.
                oos.close();
                setValue(Base64.encodeToString(bos.toByteArray(), 11));
                // From here on the stored type is Serializable, so the String, Boolean, Integer,
                // Long and Double checks all pass on this entry.
                setType(Serializable.class);
            } catch (IOException e) {
                throw new RuntimeException("not expected", e);
            }
        }
    }

    /**
     * Interprets the stored value (or the default, if no value is set) as a millisecond timestamp.
     *
     * @return the date, or null if neither a value nor a default is set
     */
    public Date getDate() {
        // No type check here, unlike getDate(Date), which goes through getLong.
        String tmp;
        if (mDTO.getData() != null) {
            tmp = mDTO.getData();
        } else {
            tmp = mDTO.getDefault();
        }

        if (tmp == null) {
            return null;
        }

        // The text is read as milliseconds since the epoch, so "1000" is one second after it.
        Long l = Long.valueOf(tmp);
        if (l == null) {
            throw new RuntimeException("This entry does not store a valid date");
        }
        return new Date(l.longValue());
    }

    public void setDate(Date value) {
        // Stores the millisecond count as decimal text, the form getDate parses.
        mDTO.setData(String.valueOf(value.getTime()));
    }

    /**
     * Goes through getLong, so the stored type must accept Long, and the DTO default is tried
     * before the caller's defaultValue.
     */
    public Date getDate(Date defaultValue) {
        Long l = getLong();
        if (l == null) {
            return defaultValue;
        } else {
            return new Date(l.longValue());
        }
    }

    public String getDerivedValue() {
        // Same fallback as getString(), but without a type check.
        return mDTO.getData() != null ? mDTO.getData() : mDTO.getDefault();
    }

    public String getValue() {
        // Raw data only: no default fallback, and null while a list is stored.
        return mDTO.getData();
    }

    public void setValue(String value) {
        mDTO.setData(value);
    }

    public String getDescription() {
        return mDTO.getDescription();
    }

    public void setDescription(String value) {
        mDTO.setDescription(value);
    }

    public String getDefaultValue() {
        return mDTO.getDefault();
    }

    public void setDefaultValue(String value) {
        mDTO.setDefault(value);
    }

    public String getName() {
        return mDTO.getName();
    }

    public void toXml(XMLElement parent) {
        // Appends this entry as a new child element under parent.
        mDTO.toXML(parent);
    }

    @Override public String toString() {
        return mDTO.toString();
    }
}
