/*
 * Implements IEntry over a CWConfigTestEntryDTO, keeping every value as a string in the DTO's data
 * slot or as a list in its strings slot. Typed getters first test the DTO's recorded class with
 * clazzCheck, then parse the data. When nothing is stored, they fall back either to the caller's
 * argument or to the DTO's default, depending on the overload. Setters write string forms through
 * the DTO, which marks itself dirty and clears the other slot. Serializable values are
 * Java-serialized and Base64-encoded into the data slot.
 */
package de.brilaro.cewe.app;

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

public class CWConfigTestEntry implements IEntry{
    /**
     * All state lives in the DTO; this class holds no other fields.
     */
    private CWConfigTestEntryDTO mDTO;
    public CWConfigTestEntry(CWConfigTestEntryDTO dto){
        mDTO = dto;
    }
    public static CWConfigTestEntry copy(CWConfigTestEntry entry){
        // The new DTO shares the strings list with the source and starts with its dirty flag
        // false.
        CWConfigTestEntryDTO copy = CWConfigTestEntryDTO.copy(entry.mDTO);
        return new CWConfigTestEntry(copy);
    }

    public boolean isDirty(){
        return mDTO.isDirty();
    }

    /**
     * Does nothing; the type is changed only through setType.
     */
    public void setTypeName(String name){

    }

    /**
     * Passes when no class is recorded, or when the recorded class is assignable from any
     * candidate; e.g. a recorded boolean.class passes for (Boolean.class, boolean.class), while a
     * recorded String.class fails.
     */
    private boolean clazzCheck(Class<?>... clazz) {
        if (mDTO.getClazz() == null) {
            return true;
        }
        for(Class<?> c: clazz){
            if(mDTO.getClazz().isAssignableFrom(c)){
                return true;
            }
        }
        return false;
    }

    public List<String> getStrings(){
        // Returns the DTO's own list, so edits to it change the entry without setting the dirty
        // flag.
        return mDTO.getStrings();
    }

    public void setStrings(List<String> strings){
        mDTO.setStrings(strings);
    }

    public List<Integer> getIntegers(){
        List<String> list = getStrings();
        if(list == null){
            return null;
        } else {
            List<Integer> out = new ArrayList<Integer>(list.size());
            for(int i = 0, n = list.size(); i < n; i++){
                // Each element must parse as an int; a non-numeric or null element throws
                // NumberFormatException.
                out.add(Integer.parseInt(list.get(i)));
            }
            return out;
        }
    }

    public void setIntegers(List<Integer> list){
        if(list == null){
            setStrings(null);
        } else {
            List<String> out = new ArrayList<String>(list.size());
            for(Integer i : list){
                // Null elements are dropped, so [1, null, 3] is stored as ["1", "3"].
                if(i != null){
                    out.add(i.toString());
                }
            }
            setStrings(out);
        }
    }

    @Override
    public Boolean getBoolean() {
        if (!clazzCheck(Boolean.class, boolean.class)) {
            throw new ClassCastException("This entry does not store a boolean: " + mDTO.getClazz().getCanonicalName());
        }

        // A stored value wins over the default; only if both are null is null returned.
        final String datum;
        if(mDTO.getData() != null){
            datum = mDTO.getData();
        } else {
            datum = mDTO.getDefault();
        }

        if(datum == null){
            return null;
        } else {
            // Boolean.valueOf yields true only for "true", ignoring case, so any other text reads
            // as false.
            return Boolean.valueOf(datum);
        }
    }

    @Override
    public void setBoolean(boolean b) {
        // Only the data changes; the recorded class is left as it was.
        mDTO.setData(String.valueOf(b));
    }

    @Override
    public boolean getBoolean(boolean b) {
        if (!clazzCheck(Boolean.class, boolean.class)) {
            throw new ClassCastException("This entry does not store a boolean: " + mDTO.getClazz().getCanonicalName());
        }

        // Unlike getBoolean(), this overload skips the DTO default and falls back to the caller's
        // argument.
        Boolean b1 = mDTO.getData() != null ? Boolean.valueOf(mDTO.getData()) : null;
        return b1 != null ? b1 : b;
    }

    @Override
    public int getInteger(int i) {
        if (!clazzCheck(Integer.class, int.class)) {
            throw new ClassCastException("This entry does not store a Integer");
        }
        // Non-numeric data throws NumberFormatException here rather than falling back to i.
        Integer i1 = mDTO.getData() != null ? Integer.valueOf(mDTO.getData()) : null;
        return i1 != null ? i1 : i;
    }

    @Override
    public Integer getInteger() {
        if (!clazzCheck(Integer.class, int.class)) {
            throw new ClassCastException("This entry does not store a Integer");
        }
        final String data;
        if(mDTO.getData() != null){
            data = mDTO.getData();
        } else {
            data = mDTO.getDefault();
        }

        if(data == null){
            return null;
        } else {
            return Integer.valueOf(data);
        }
    }

    @Override
    public void setInteger(int i) {
        mDTO.setData(String.valueOf(i));
    }

    public void clearValue(){
        // Clears both value slots, leaving the default, so getDerivedValue then returns the
        // default.
        mDTO.setData(null);
        mDTO.setStrings(null);
    }

    @Override
    public String getString(String s) {
        if (!clazzCheck(String.class)) {
            throw new ClassCastException("This entry does not store a String");
        }
        // Ignores the DTO default; only stored data can override the argument.
        return mDTO.getData() != null ? mDTO.getData() : s;
    }

    @Override
    public String getString() {
        if (!clazzCheck(String.class)) {
            throw new ClassCastException("This entry does not store a String");
        }
        return mDTO.getData() != null ? mDTO.getData() : mDTO.getDefault();
    }

    @Override
    public void setString(String s) {
        // String.valueOf(Object) turns a null argument into the text "null", which is then stored
        // as data.
        mDTO.setData(String.valueOf(s));
    }

    public long getLong(long i){
        if (!clazzCheck(Long.class, long.class)) {
            throw new ClassCastException("This entry does not store a Long");
        }
        Long i1 = mDTO.getData() != null ? Long.valueOf(mDTO.getData()) : null;
        return i1 != null ? i1 : i;
    }

    public double getDouble(double i){
        if (!clazzCheck(Double.class, double.class)) {
            throw new ClassCastException("This entry does not store a Double");
        }
        Double i1 = mDTO.getData() != null ? Double.valueOf(mDTO.getData()) : null;
        return i1 != null ? i1 : i;
    }

    public Long getLong() {
        if (!clazzCheck(Long.class, long.class)) {
            throw new ClassCastException("This entry does not store a Long");
        }
        final String data;
        if(mDTO.getData() != null){
            data = mDTO.getData();
        } else {
            data = mDTO.getDefault();
        }

        if(data == null){
            return null;
        } else {
            return Long.valueOf(data);
        }
    }

    public void setLong(long i){
        mDTO.setData(String.valueOf(i));
    }
    public void setDouble(double i){
        mDTO.setData(String.valueOf(i));
    }

    @Override
    public Serializable getSerializable() throws IOException, ClassNotFoundException {
        // Reads only stored data, so a default value is never deserialized.
        final String binSER = getValue();
        if(binSER == null){
            return null;
        }

        // Must use the same flags as setSerializable's encode so the bytes round-trip.
        byte[] data = Base64.decode(binSER, 11);
        ObjectInputStream oin = new ObjectInputStream(new ByteArrayInputStream(data));
        Serializable ser = (Serializable) oin.readObject();
        return ser;
    }

    @Override
    public void setSerializable(Serializable serializable) {
        if(serializable == null){
            clearValue();
            return;
        }

        try {
            ByteArrayOutputStream bout = new de.brilaro.core.io.ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bout);
            oos.writeObject(serializable);
            oos.close();
            byte[] data = bout.toByteArray();
            String binSER = Base64.encodeToString(data, 11);
            setValue(binSER);
            // The type is set after the value, so later typed getters check against Serializable.
            setType(Serializable.class);
        } catch (IOException e) {
            // Writing to an in-memory stream is not expected to fail, so any IOException is
            // rethrown unchecked.
            throw new RuntimeException("not expected", e);
        }
    }

    @Override
    public Date getDate() {
        final String data;

        if(mDTO.getData() != null){
            data = mDTO.getData();
        } else {
            data = mDTO.getDefault();
        }
        if(data == null){
            return null;
        }

        // Data holds milliseconds since the epoch, as written by setDate; e.g. "0" gives the epoch
        // itself.
        Long time = Long.valueOf(data);
        if(time == null){
            throw new RuntimeException("This entry does not store a valid date");
        } else {
            return new Date(time);
        }
    }

    @Override
    public void setDate(Date date) {
        mDTO.setData(String.valueOf(date.getTime()));
    }

    public Date getDate(Date defaultValue){
        // Goes through getLong, so the Long class check applies and a stored default is used
        // before defaultValue.
        Long aLong = getLong();
        if(aLong == null){
            return defaultValue;
        }
        return new Date(aLong);
    }

    @Override
    public String getDerivedValue() {
        // Stored data if present, otherwise the default; used by CWCCore to resolve its
        // directories.
        return mDTO.getData() != null ? mDTO.getData() : mDTO.getDefault();
    }

    @Override
    public String getValue() {
        return mDTO.getData();
    }

    @Override
    public void setValue(String s) {
        mDTO.setData(s);
    }

    @Override
    public String getTypeName() {
        return mDTO.getClazz().getName();
    }

    @Override
    public Class<?> getType() throws ClassNotFoundException {
        return mDTO.getClazz();
    }

    @Override
    public void setType(Class<?> clazz) {
        mDTO.setClazz(clazz);
    }

    @Override
    public String getDescription() {
        return mDTO.getDescription();
    }

    @Override
    public void setDescription(String s) {
        mDTO.setDescription(s);
    }

    @Override
    public String getDefaultValue() {
        return mDTO.getDefault();
    }

    @Override
    public void setDefaultValue(String s) {
        mDTO.setDefault(s);
    }

    @Override
    public String getName() {
        return mDTO.getName();
    }

    public void toXml(XMLElement dom){
        // Appends this entry as a new "entry" child of dom.
        mDTO.toXML(dom);
    }

    @Override
    public String toString() {
        return mDTO.toString();
    }
}
