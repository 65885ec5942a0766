/*
 * Moves entries from an old XML config file into the new configuration, then deletes the old file.
 * All entries are first read into a DummyConfig, so a parse failure leaves the new config
 * untouched. They are copied over and committed only after the whole file has been read.
 */
package de.brilaro.cewe.applib.core.modules;

import android.util.Log;

import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.core.collections.IEntry;
import de.brilaro.xml.serializer.reflection.XMLHelper;

import java.io.File;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

class ConfigConverter {

    private File mOldConfig;
    private CWConfigAbstraction mNewConfig;

    /**
     * Setups a new converter between the old and the new config
     *
     * @param oldConfig old config file
     * @param newConfig new config object
     */
    ConfigConverter(File oldConfig, CWConfigAbstraction newConfig) {
        mOldConfig = oldConfig;
        mNewConfig = newConfig;
    }

    /**
     * Will try to read the old config file, convert its entries into the new config and delete the old file
     */
    void convertFromOldConfig() {
        // The lock keeps two imports on one converter from overlapping; once the file is gone, a
        // later call returns at the exists check.
        synchronized (this) {
            if (!mOldConfig.exists())
                return;

            Log.i(ConfigConverter.class.getName(), "Starting import of old config");
            // capture old config via helper
            CWConfigAbstraction oldConfigCapture = new DummyConfig(mNewConfig);
            try {
                // Only the children of the first entries element are read; each child carries a
                // name and optional value and type attributes.
                NodeList entries = XMLHelper.load(mOldConfig).getElementsByTagName("entries").item(0).getChildNodes();
                for (int i = 0; i < entries.getLength(); i++) {
                    Node nEntry = entries.item(i);
                    // omit indent whitespace
                    if (nEntry instanceof Text)
                        continue;

                    NamedNodeMap attributes = nEntry.getAttributes();
                    Node nName = attributes.getNamedItem("name");
                    Node nvalue = attributes.getNamedItem("value");
                    Node nType = attributes.getNamedItem("type");
                    if (nName == null)
                        throw new RuntimeException("failed to convert config. Entry without name");

                    String name = nName.getNodeValue();
                    // A missing value stays null and a missing type means String, so name="a"
                    // value="1" becomes the String entry "1".
                    String val = null;
                    Class<?> clazz = String.class;
                    if (nvalue != null)
                        val = nvalue.getNodeValue();
                    if (nType != null)
                        clazz = mapClazz(nType.getNodeValue());
                    IEntry entry = oldConfigCapture.getEntry(name);
                    entry.setType(clazz);
                    entry.setValue(val);
                }
            } catch (Throwable t) {
                // Any failure, such as a missing name or an unmappable type, drops the whole
                // import and deletes the old file.
                Log.e(ConfigConverter.class.getName(), "Failed to convert from old config. Will use a fresh config", t);
                mOldConfig.delete();
                return;
            }

            for (String key : oldConfigCapture.getKeys()) {
                IEntry entry = oldConfigCapture.getEntry(key);
                IEntry newEntry = mNewConfig.getEntry(key);
                try {
                    // An entry whose type the new config rejects is skipped, and the remaining
                    // entries are still copied.
                    newEntry.setType(entry.getType());
                } catch (ClassNotFoundException e) {
                    Log.e(ConfigConverter.class.getName(), "failed to convert config", e);
                    continue;
                }
                newEntry.setValue(entry.getValue());
            }
            // The commit comes before the delete, so the old file is removed only after the new
            // values are saved.
            mNewConfig.commit();
            mOldConfig.delete();
            Log.i(ConfigConverter.class.getName(), "Finished import of old config");
        }

    }

    /**
     * Maps the string to sth. we can work with Class.forName with
     *
     * @param input string that was converted from java.lang.Class.getName()
     * @return the corresponding mapped Class
     */
    private Class<?> mapClazz(String input) {
        // Primitive names map to wrapper classes because Class.forName("int") throws; "int" gives
        // Integer.class, while "java.lang.Long" goes through Class.forName, and an unknown name
        // becomes a RuntimeException.
        if ("byte".equals(input)) return java.lang.Byte.class;
        if ("char".equals(input)) return java.lang.Character.class;
        if ("short".equals(input)) return java.lang.Short.class;
        if ("int".equals(input)) return java.lang.Integer.class;
        if ("long".equals(input)) return java.lang.Long.class;
        if ("float".equals(input)) return java.lang.Float.class;
        if ("double".equals(input)) return java.lang.Double.class;
        if ("boolean".equals(input)) return java.lang.Boolean.class;
        try {
            return Class.forName(input);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("failed to map class", e);
        }
    }
}
