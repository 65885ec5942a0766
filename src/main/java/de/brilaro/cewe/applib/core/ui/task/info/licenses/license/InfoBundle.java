/*
 * Collects the Bundle.xml descriptors of a fixed list of modules from the classpath and unmarshals
 * each one into a Bundle. getXMLBundles walks allDependencies in order, turns each dotted name
 * into a resource path, loads it through the class loader of InfoBundle, and adds the parsed
 * result to the returned list. Modules whose descriptor is not on the classpath are skipped
 * silently.
 */
package de.brilaro.cewe.applib.core.ui.task.info.licenses.license;

import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class InfoBundle {
    private static final boolean DEBUG = false;

    /**
     * list of all known dependencies
     */
    private final static String[] allDependencies = new String[]{
            "de.brilaro.cewe.cewefotowelt",
            "de.brilaro.cewe.cewefotowelt",
            "de.brilaro.cewe.cewefotos",
            "de.brilaro.cewe.cewecalendar",
            "de.brilaro.cewe.cewepostcard",
            "de.brilaro.athentech.welrano",

            "de.brilaro.core",
            "de.brilaro.vfsapi",
            "de.brilaro.projectmanager",
            "de.brilaro.supportiety.client",
            "de.brilaro.history",
            "de.brilaro.shoppingcart",
            "de.brilaro.imageeffectsapi",
            "de.brilaro.html",
            "de.brilaro.metadata",
            "de.brilaro.jkvc",
            "de.brilaro.gplus",
            "de.brilaro.wdsvg",
            "de.brilaro.bitmapapi",
            "de.brilaro.xmlserializer",




            // android module
            "de.brilaro.android.vfsmediastore2fs",
            "de.brilaro.android.bitmap",
            "de.brilaro.android.android_core",
            "de.brilaro.android.views",
            "de.brilaro.android.wdgandroid",
            "de.brilaro.android.runtimeand",
            "de.brilaro.android.vfsresources",



            // cewe modules
            "de.brilaro.cewe.xtci",
            "de.brilaro.cewe.cwresources",
            "de.brilaro.cewe.cwcart",
            "de.brilaro.cewe.cwPPM",
            "de.brilaro.cewe.wdyPPM",
            "de.brilaro.cewe.wdyMCF47",
            "de.brilaro.cewe.cref",
            "de.brilaro.cewe.cwpostcard",
            "de.brilaro.cewe.cwcalendar",
            "de.brilaro.cewe.cwbook",
            "de.brilaro.cewe.cwmobilecase",
            "de.brilaro.cewe.cwLocFinder",
            "de.brilaro.cewe.cwOMS",
            "de.brilaro.cewe.cwprint",
            "de.brilaro.cewe.cwresgeneric",
            "de.brilaro.cewe.cwcore",

            // pen stuff
            "de.brilaro.renreria.renreria",
            "com.brilaro.wdg2api",

            //acv
            "de.brilaro.acvlib",

    };

    /**
     * Exists only to supply an object whose class loader getXMLBundles uses; the instance keeps no
     * state.
     */
    private static InfoBundle newInstance() { return new InfoBundle(); }

    /**
     * Unmarshal all available Bundle.xml of known dependencies
     * @return list of all unmarshalled dependency
     */
    public static List<Bundle> getXMLBundles() {
        // The result follows allDependencies order, one Bundle per descriptor found; if none are
        // found it is empty, never null.
        List<Bundle> all = new ArrayList<Bundle>();

        try {
            XMLUnmarshaller um = new XMLUnmarshaller();

            InputStream is = null;
            // Resource lookup goes through the loader that loaded InfoBundle, so only descriptors
            // visible to that loader are found.
            ClassLoader ca = newInstance().getClass().getClassLoader();

            for (String modulename : allDependencies) {
                // Each module name is mapped to a resource folder, so "de.brilaro.core" becomes
                // "de/brilaro/core/Bundle.xml"; the first name is listed twice and is loaded
                // twice.
                String path = modulename.replace(".", "/");
                is = ca.getResourceAsStream(path + "/Bundle.xml");
                if(is != null) {
                    // XMLHelper.load parses the stream, and its root element is unmarshalled as a
                    // Bundle.
                    all.add(um.unmarshal(XMLHelper.load(is).getDocumentElement(), Bundle.class));
                }

            }
        }
        catch (Exception e) {
            // Any exception, such as a malformed descriptor, ends the whole loop: bundles parsed
            // before it stay in the list, later modules are not tried, and the trace is only
            // printed.
            e.printStackTrace();
        }
        return all;
    }
}
