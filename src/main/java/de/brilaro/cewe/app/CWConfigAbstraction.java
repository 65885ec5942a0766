package de.brilaro.cewe.app;

import de.brilaro.core.collections.IEntry;

import java.io.File;
import java.util.List;

public interface CWConfigAbstraction {
    /**
     * Identifies the abstraction, e.g. "CWCORE" or "TEST".
     */
    String getAbstractionName();


    /**
     * get the underlying config IEntry or create one.
     */
    IEntry getEntry(String name);

    /**
     * Returns the registered field names of the config entries.
     */
    List<String> getKeys();

    /**
     * Remove an entry, what is analogous to a reset. Note, that this does not affect the registered keys.
     */
    void remove(String k);

    /**
     * Some underlying storages may deploy a transaction mode, so you may perform multiple changes and
     * afterwards store them.
     */
    void commit();

    /**
     * Tells the abstraction layer about all the default keys and their default values, so they are
     * lazily consumed.
     */
    void registerFields(AbsCWConfigAbstraction.Field[] fields);

    /**
     * Persists the configuration to the given file; implementations may ignore it.
     */
    void save(File f);
}
