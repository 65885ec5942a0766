/*
 * Keeps config entries in memory, in two maps: registered Field descriptors and entries already
 * looked up. getEntry returns a cached entry, otherwise builds one from a registered descriptor or
 * a blank name-only DTO, and caches it in both cases. remove drops only the cached entry, so the
 * next lookup rebuilds it from the descriptor's defaults. commit and save do nothing, so no state
 * persists.
 */
package de.brilaro.cewe.app;

import de.brilaro.core.collections.IEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CWConfigTestImpl implements CWConfigAbstraction {

    private Map<String, CWConfigTestEntry> mEntries = new HashMap<>();
    private Map<String, AbsCWConfigAbstraction.Field> mFields = new HashMap<>();

    public void dump(){
        Logger log = LoggerFactory.getLogger(getClass().getName()+"-DEBUG");
        // Only registered names are listed, so entries created ad hoc by name are not dumped;
        // getEntry here may create entries.
        for(String k : getKeys()){
            log.debug(k);
            log.debug(getEntry(k).toString());
        }
    }

    @Override
    public IEntry getEntry(String name) {
        if(mEntries.containsKey(name)){
            return mEntries.get(name);
        } else if(mFields.containsKey(name)){
            // this is a "derived" value, since it has never been used before
            AbsCWConfigAbstraction.Field field = mFields.get(name);
            CWConfigTestEntry copy = new CWConfigTestEntry(CWConfigTestEntryDTO.fromField(field));
            mEntries.put(name, copy);
            return copy;
        } else {
            CWConfigTestEntry test = new CWConfigTestEntry(new CWConfigTestEntryDTO(name));
            mEntries.put(name, test);
            return test;
        }
    }


    @Override
    public List<String> getKeys() {
        Set<String> tmp = mFields.keySet();
        // A copy of the key set; HashMap gives no particular order.
        return new ArrayList<>(tmp);
    }

    @Override
    public void remove(String k) {
        mEntries.remove(k);
    }

    @Override
    public void registerFields(AbsCWConfigAbstraction.Field[] fields) {
        for(AbsCWConfigAbstraction.Field f : fields){
            // A later descriptor with the same name replaces the earlier one.
            mFields.put(f.getName(), f);
        }
    }

    @Override
    public void commit() {

    }

    @Override
    public String getAbstractionName() {
        return "TEST";
    }

    @Override
    public void save(File f) {

    }
}
