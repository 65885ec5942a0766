/*
 * Holds the resources module's three settings, the H2 filesystem type, a prefetch switch and a
 * free-form H2 tweak string, as declared fields of a configuration abstraction on top of a parent
 * configuration. getDeclaredFields gives each key its default, value type and description, and the
 * typed getters and setters read or write those entries through getEntry.
 */
package de.brilaro.cewe.resources.module;

import de.brilaro.cewe.app.AbsCWConfigAbstraction;
import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.cewe.resources.CWResourcesFactory;

public class CWCResources extends AbsCWConfigAbstraction {
    public static final String CWRES_H2FS       = "CWRES_H2FS";
    /**
     * If set to true, some parameterless databases are initialized early to avoid later lags/hickups
     */
    public static final String CWRES_PREFETCH   = "CWRES_PREFETCH";
    public static final String CWRES_H2TWEAKS   = "CWRES_H2TWEAKS";

    public CWCResources(CWConfigAbstraction parent) {
        super(parent);
        init();
    }

    @Override
    protected Field[] getDeclaredFields() {
        // CWRES_H2FS defaults to the enum's DEFAULT constant in string form, CWRES_PREFETCH to
        // "true", and CWRES_H2TWEAKS to null.
        return new Field[]{
                new Field(CWRES_H2FS, CWResourcesFactory.H2Filesystem.DEFAULT.toString(), String.class,
                        "The type of the filesystem for H2, which influences performance, features and stability. Allowed values are DEFAULT, zip, split, nio, nioMapped, memFS, memLZF."),
                new Field(CWRES_PREFETCH, Boolean.toString(true), boolean.class,
                        "If set to true, the module will init some parameterless databases (e.g. keyaccountgroups or countries) to avoid later laggs or hickups."),
                new Field(CWRES_H2TWEAKS, null, String.class, "Some additional parameters to tweak H2. Can make the db unreliable, e.g. LOG=0;CACHE_SIZE=4096;LOCK_MODE=0;UNDO_LOG=0")
        };
    }

    public void setH2Tweaks(String args) {
        getEntry(CWRES_H2TWEAKS).setValue(args);
    }

    public String getH2Tweaks() {
        // With no value set, the null default is what the caller receives.
        return getEntry(CWRES_H2TWEAKS).getString(null);
    }

    public void setH2Filesystem(CWResourcesFactory.H2Filesystem fs) {
        getEntry(CWRES_H2FS).setValue(fs.toString());
    }

    public CWResourcesFactory.H2Filesystem getH2Filesystem() {
        // The setter stores the enum's toString form, and this getter parses the derived string
        // back with fromString.
        return CWResourcesFactory.H2Filesystem.fromString(getEntry(CWRES_H2FS).getDerivedValue());
    }

    public void setPrefetch(boolean b) {
        getEntry(CWRES_PREFETCH).setBoolean(b);
    }

    public boolean isPrefetch() {
        // False is only the fallback passed to getBoolean; the declared default for this key is
        // true.
        return getEntry(CWRES_PREFETCH).getBoolean(false);
    }

    @Override
    public String getAbstractionName() {
        return "cwresources";
    }
}
