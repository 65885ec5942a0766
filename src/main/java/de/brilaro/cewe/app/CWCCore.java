/*
 * Declares three core settings, the cache base dir, the private base dir and a debug flag, and
 * exposes typed accessors over them. The constructor runs init() so the delegate's entries carry
 * these defaults before any accessor is used. The directory getters read the stored value or its
 * default, create the directory if missing, and throw if it still does not exist.
 */
package de.brilaro.cewe.app;

import com.brilaro.wdg.RuntimeContext;

import java.io.File;

public class CWCCore extends AbsCWConfigAbstraction {

    public static final String CORE_CACHE_BASE_DIR = "CORE_CACHE_BASE_DIR";
    public static final String CORE_PRIVATE_BASE_DIR = "CORE_PRIVATE_BASE_DIR";
    public static final String CORE_DEBUG = "CORE_DEBUG";

    public CWCCore(CWConfigAbstraction d) {
        super(d);
        // Must run before the accessors so that unset entries resolve to the defaults below.
        init();
    }

    @Override
    protected Field[] getDeclaredFields() {
        // Defaults are recomputed on each call, and init() and getKeys() both call this; for
        // example, the cache default is the runtime cache directory plus "cwtmp".
        return new Field[]{
                new Field(CORE_CACHE_BASE_DIR, new File(RuntimeContext.getInstance().getCacheDirectory(), "cwtmp").getAbsolutePath(), File.class, "The base dir where other components can deploy massive temp files and caches. Stuff may get deleted unexpectedly at runtime."),
                new Field(CORE_PRIVATE_BASE_DIR,RuntimeContext.getInstance().getPrivateDirectory().getAbsolutePath(), File.class, "The base dir where private important stuff is saved. Normally it is not deleted."),
                new Field(CORE_DEBUG,Boolean.toString(false), boolean.class, "if set to true, debug output and behavior is enabled")
        };
    }

    public File getCacheDirectory(){
        // getDerivedValue yields the stored value, or the default when nothing is stored, so an
        // unset entry resolves to the "cwtmp" path.
        File file = new File(getEntry(CORE_CACHE_BASE_DIR).getDerivedValue());

        if(!file.exists()){
            // The result of mkdirs is not checked here; the exists test that follows decides
            // success.
            file.mkdirs();
        }

        if(!file.exists()){
            throw new RuntimeException("path not accessible: "+ file);
        }

        return file;
    }

    public File getPrivateDirectory(){
        File file = new File(getEntry(CORE_PRIVATE_BASE_DIR).getDerivedValue());

        if(!file.exists()){
            file.mkdirs();
        }

        if(!file.exists()){
            throw new RuntimeException("path not accessible: "+ file);
        }

        return file;
    }

    public boolean isDebug(){
        // The false argument is only the fallback for when the entry has no stored value.
        return getEntry(CORE_DEBUG).getBoolean(false);
    }

    public void setDebug(boolean value){
        getEntry(CORE_DEBUG).setBoolean(value);
    }

    @Override
    public String getAbstractionName() {
        return "CWCORE";
    }
}
