package de.brilaro.cewe.wdyppm.v1.border;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of border classes, keyed by lowercased border id.
 */
public class BorderFactory {
    private Map<String,FactoryBorder> registeredBorders;

    private static BorderFactory sInstance = new BorderFactory();


    private BorderFactory(){
        // Sized for about 100 borders, with concurrency level 1, since few threads are expected to
        // write.
        registeredBorders = new ConcurrentHashMap<>(100, 0.9f, 1);
    }

    private static BorderFactory getInstance(){
        return sInstance;
    }

    /**
     * Registers the given Class as Border to the BorderFactory.
     *
     * @param border
     */
    public static void register(Class<? extends Border> border) throws BorderException{
        getInstance().registerInternal(border);
    }

    /**
     * @see {@link #register(Class)}
     * @param border
     * @throws BorderException
     */
    private void registerInternal(Class<? extends Border> border) throws BorderException{
        // Building the FactoryBorder instantiates the class once, so a class without a public
        // no-arg constructor fails here with BorderException.
        FactoryBorder factoryBorder = new FactoryBorder(border);
        // A second class with the same id silently replaces the earlier registration.
        registeredBorders.put(factoryBorder.getBorderId(),factoryBorder);
    }

    /**
     * Creates a border instance for the given identifier, if there is such a border
     * registered.
     *
     * @param border
     * @return
     */
    public static Border createBorder(String border) throws BorderException{
        return getInstance().createBorderInternal(border);
    }

    /**
     * Creates a border instance for the given Class (which either needs to be
     * registered for this to work, or it will be autoregistered.)
     *
     * If the Border is not registered, the Border will be Autoregistered
     * @param border
     * @param <E>
     * @return
     * @throws BorderException
     */
    public static <E extends Border<?>> E createBorder(Class<E> border) throws BorderException{
        // Lookup by class is a linear scan; two callers may both register, but the later put just
        // replaces an equal entry.
        if (getBorder(border) == null){
            register(border);
        }
        return (E)(getBorder(border).create());
    }

    /**
     * Returns the FactoryBorder registered for the given id, or null.
     * @param borderId
     * @return
     */
    public static FactoryBorder getBorder(String borderId){
        return getInstance().registeredBorders.get(borderId.toLowerCase());
    }

    /**
     * Returns a Factory Border for the given Borderclass, or null if
     * there is no  registered Border for this Class.
     * @param border
     * @return
     */
    public static FactoryBorder getBorder(Class<? extends Border<?>> border){
        // Compares Class identity, so a class loaded by another loader never matches.
        for (FactoryBorder factoryBorder: getInstance().registeredBorders.values()){
            if (factoryBorder.getBorder() == border){
                return factoryBorder;
            }
        }

        return null;
    }


    /**
     * Return a BorderSettings that can be modified.
     * By viewing the settings they still can not be modified.
     * @param border
     * @param <E>
     * @return
     */

    public static <E extends BorderSettings> E modifiableTemplate(Class<E> border) {
        // Returns a fresh, writable settings object for the first template whose settings class is
        // exactly the given one; null if none is registered.
        for (FactoryBorder factoryBorder: getInstance().registeredBorders.values()){
            for (BorderTemplate<?> template: factoryBorder.getTemplates()){
                if (template.getSettings() == border){
                    return (E) template.modifiableSettings();
                }
            }
        }
        return null;
    }

    public static List<BorderSettings> getTemplates(String... borderId) throws BorderException{
        ArrayList<BorderSettings> ret = new ArrayList<BorderSettings>();
        // Unknown ids and borders without templates are skipped, so the result can be shorter than
        // the input, or empty.
        for (String border: borderId){
            FactoryBorder factoryBorder = getBorder(border);
            if (factoryBorder != null ){
                if (factoryBorder.getTemplateSettings().size() > 0){
                    // Only the first template, the unmodifiable default, is taken per border.
                    ret.add(factoryBorder.getTemplateSettings().get(0));
                }
            }
        }

        return ret;
    }

    public static List<FactoryBorder> getBorders(){
        return new ArrayList<FactoryBorder>(getInstance().registeredBorders.values());
    }

    private Border createBorderInternal(String border) throws BorderException{
        // Lookup ignores case because ids are stored lowercased; a null id throws
        // NullPointerException here, not BorderException.
        border = border.toLowerCase();
        FactoryBorder factoryBorder = registeredBorders.get(border);
        if (factoryBorder == null){
            throw new BorderException("there is no border with the id " + border);
        }
        return factoryBorder.create();
    }

    private <E extends Border> Border createBorderInternal(Class<E> borderClass){
        try {
            Border border = borderClass.newInstance();
            return border;
        } catch (Exception t) {
            throw new BorderException("cannot create border, is there an empty and public constructor?", t);
        }
    }

    public static class FactoryBorder {
        private final String mBorderId;
        private final int mVersion;
        private final Class<?extends  Border> mBorder;
        private final List<BorderTemplate<? extends BorderSettings>> mTemplates;
        private final List<? extends  BorderSettings> mTemplateSettings;

        /**
         * Creates one throwaway instance only to read its id, version and templates.
         */
        private FactoryBorder(Class<? extends Border> border) throws BorderException{
            mBorder = border;

            try{
                Border instance = border.newInstance();

                this.mBorderId = instance.getId().toLowerCase();
                this.mVersion = instance.getVersion();
                this.mTemplates = instance.getTemplates();

                ArrayList<BorderSettings> templateSettings = new ArrayList<>(mTemplates.size());
                for (BorderTemplate<?> template: mTemplates){
                    // Settings are captured read-only once at registration and shared by every
                    // caller.
                    templateSettings.add(template.unmodifiableSettings());
                }
                this.mTemplateSettings = Collections.unmodifiableList(templateSettings);

            }catch (Exception t){
                throw new BorderException("cannot create border, is there an empty and public constructor?", t);
            }

        }

        public Class<? extends Border> getBorder(){
            return mBorder;
        }

        public List<BorderTemplate<? extends BorderSettings>> getTemplates(){
            return mTemplates;
        }

        public List<? extends BorderSettings> getTemplateSettings(){
            return mTemplateSettings;
        }

        public String getBorderId(){
            return mBorderId;
        }

        public int getVersion(){
            return mVersion;
        }


        public Border<?> create() throws BorderException{
            try {
                // Each call returns a new instance; instances are not cached.
                Border border = mBorder.newInstance();
                return border;
            } catch (Exception t) {
                throw new BorderException("cannot create border, is there an empty and public constructor?", t);
            }
        }

    }
}
