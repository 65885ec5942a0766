package com.renreria.ink;

import android.util.Log;

/**
 * Loader of the WILL library.
 */
public class WILLLoader
{
    /**
     * System property key shared by setLibraryPath and loadLibrary.
     */
    public final static String WILL_LIBRARY_PATH = "will.library.path";

    /**
     * Sets the path of the WILL library.
     * @param path is the system dependent library path of the WILL library.
     */
    public static void setLibraryPath(final String path)
    {
        // Takes effect only if set before loadLibrary runs, for example before BoundaryBuilder is
        // first initialized.
        System.setProperty(WILL_LIBRARY_PATH, path);
    }

    /**
     * Loads the WILL library via a preset path or via its default library name.
     * If a path is specified by {@link WILLLoader#setLibraryPath(String)} the library will be loaded from the file
     * location. Otherwise it will try to load the library via its default library name.
     */
    public static void loadLibrary()
    {
        // A set property means an explicit file path; an unset one means the default library name
        // is used.
        String willLoadLib = System.getProperty(WILL_LIBRARY_PATH);
        boolean customLocation = true;
        if(null != willLoadLib)
        {
            try
            {
                // A failed load here is logged and not rethrown, and customLocation stays true, so
                // the default name is not tried as a fallback.
                Runtime.getRuntime().load(willLoadLib);
            }
            catch(UnsatisfiedLinkError e)
            {
                Log.e("WILL", "Failed to load WILL from custom location: " + willLoadLib);
                e.printStackTrace();
            }
        }
        else
        {
            customLocation = false;
        }
        if(! customLocation)
        {
            // Resolved by the platform from the library name, so no path or prefix is given.
            Runtime.getRuntime().loadLibrary("InkingEngine");
        }
    }
}
