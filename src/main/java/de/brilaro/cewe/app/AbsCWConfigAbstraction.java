/*
 * Wraps another CWConfigAbstraction and forwards entry lookup, removal, commit and save to it,
 * while subclasses supply a fixed array of Field descriptors through getDeclaredFields. init()
 * hands those descriptors to the delegate once, then writes each descriptor's default, description
 * and type onto the matching entry. getKeys() builds its list from the same descriptors rather
 * than asking the delegate. Subclasses call init() themselves, as CWCCore does in its constructor.
 */
package de.brilaro.cewe.app;

import de.brilaro.core.collections.IEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbsCWConfigAbstraction implements CWConfigAbstraction {
   /**
    * Built lazily on the first getKeys() call and kept as an unmodifiable list.
    */
   private List<String> keys;
   /**
    * Guards init() so that a second call neither re-registers fields nor overwrites entries.
    */
   private boolean      initDone;

   private       CWConfigAbstraction delegate;

    public AbsCWConfigAbstraction(CWConfigAbstraction d) {
        delegate = d;
    }

    @Override
    public void save(File file) {
        delegate.save(file);
    }

    public void init(){
        if(!initDone){
            Field[] fields = getDeclaredFields();
            // Registration comes before the getEntry calls so that the delegate can build each
            // entry from its descriptor on first lookup.
            delegate.registerFields(fields);
            // initial setup
            for(Field f : fields) {
                IEntry entry = delegate.getEntry(f.getName());

                // These setters run even when the delegate already held the entry, so the
                // descriptor's default, description and type replace whatever was stored.
                entry.setDefaultValue(f.getDefaultValue());
                entry.setDescription(f.getDescription());
                entry.setType(f.getType());
            }
            initDone = true;
        }
    }

    public CWConfigAbstraction getDelegate(){
        return delegate;
    }

    @Override
    public IEntry getEntry(String name) {
        return delegate.getEntry(name);
    }

    @Override
    public List<String> getKeys() {
        if(keys == null){
            // create on the fly
            List<String> tmp = new ArrayList<>();
            Field[] f = getDeclaredFields();
            for(Field field : f){
                tmp.add(field.getName());
            }
            // Cached once, so later changes in what getDeclaredFields returns are not reflected.
            keys = Collections.unmodifiableList(tmp);
        }

        return keys;
    }

    @Override
    public void remove(String k) {
        delegate.remove(k);
    }

    @Override
    public void commit() {
        delegate.commit();
    }

    protected abstract Field[] getDeclaredFields();

    /**
     * Does nothing on the wrapper itself; descriptors reach the delegate only through init().
     */
    @Override
    public void registerFields(Field[] fields) {

    }

    /**
     * Immutable descriptor of one setting; the default is kept in string form, like every stored
     * value.
     */
    public static class Field {
        private final String  name;
        private final String  defaultValue;
        private final Class<?> type;
        private final String  description;

        public Field(String name, String defaultValue, Class<?> type, String description) {
            this.name = name;
            this.defaultValue = defaultValue;
            this.type = type;
            this.description = description;
        }

        public String getName(){
            return name;
        }

        public String getDefaultValue(){
            return defaultValue;
        }

        public Class<?> getType(){
            return type;
        }

        public String getDescription(){
            return description;
        }
    }
}
