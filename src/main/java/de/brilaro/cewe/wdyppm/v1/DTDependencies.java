/*
 * Holds the sets of resource ids a document depends on, one per category (fonts, clipart, designs,
 * design styles, layout collections, backgrounds), plus a contract version. DTDependencies wraps a
 * CWDependencies value without changing it, and CCWDependencies is the mutable implementation
 * built up with set and add calls. Serializer stores everything under the JSON key "cwdeps", and
 * ensure() registers it with the shared DTOFactory. The Type enum reaches any single category
 * generically through paired getter and setter references.
 */
package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.core.collections.Arrays;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;

import std.Function;
import std.datasource.DTOFactory;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

public final class DTDependencies extends ImmutableDataTransfer<DTDependencies.CWDependencies> {
    /**
     * One shared serializer instance, handed out by both serializer() and ensure().
     */
    private static final DTOFactory.DTOJSONSerializer sSerializer = new Serializer();

    public DTDependencies(CWDependencies cwDependencies) {
        super(cwDependencies);
    }

    /**
     * Returns a new wrapper rather than changing this one, so a DTDependencies never swaps its
     * wrapped value.
     */
    @Override
    public ImmutableDataTransfer<CWDependencies> setValue(CWDependencies cwDependencies) {
        return new DTDependencies(cwDependencies);
    }

    /**
     * contractVersion is an implicit interface constant (1) and is the version a new
     * CCWDependencies starts with.
     */
    public interface CWDependencies {
        // Version History
        /*
            v1: base
         */
        int contractVersion = 1;

        /**
         * @return the internal fonts set
         */
        String[] getFonts();

        /**
         * @return the internal clipart set
         */
        String[] getClipart();

        /**
         * @return the internal designs set
         */
        String[] getDesigns();

        /**
         * @return the internal designsStyles set
         */
        String[] getDesignStyles();

        /**
         * @return the internal layout collections set
         */
        String[] getLayoutCollections();

        /**
         * @return the internal backgrounds set
         */
        String[] getBackgrounds();


        /**
         * This returns the contract version at which this set was created.
         */
        int getVersion();

        /**
         * @return always a copy of the given set
         */
        CWDependencies clone();

    }

    /**
     * Maps a DTDependencies to a nested JSON object under FIELD_NAME, with one string array per
     * category and an int "version".
     */
    static class Serializer implements DTOFactory.DTOJSONSerializer<DTDependencies>{
        public static String FIELD_NAME = "cwdeps";

        @Override
        public String getFieldName() {
            return FIELD_NAME;
        }

        @Override
        public Class<DTDependencies> getType() {
            return DTDependencies.class;
        }

        @Override
        public Function getFactory() {
            // The factory casts its argument to CWDependencies, so any other object type fails
            // with a ClassCastException.
            return o -> new DTDependencies((CWDependencies) o);
        }

        /**
         * A field that is missing, or that optJSONArray does not return as an array, becomes an
         * empty array rather than null, which the copying setters need.
         */
        private String[] readJsonArray(JSONObject obj, String field){
            final JSONArray jsonArray = obj.optJSONArray(field);
            if(jsonArray == null){
                return new String[0];
            }

            final ArrayList<String> include = new ArrayList<>(64);
            for (int i = 0; i < jsonArray.length(); i++) {
                final String value = jsonArray.getString(i);
                include.add(value);
            }
            return include.toArray(new String[include.size()]);
        }

        /**
         * Null or empty arrays are not written at all; read turns the absent field back into an
         * empty array, so empty sets survive a round trip.
         */
        void writeJsonArray(final JSONObject obj,String field, String[] list) {
            if(list==null || list.length==0){
                return;
            }
            obj.put(field, new JSONArray(list));
        }

        @Override
        public DTDependencies read(JSONObject jsonObject) {
            // Without a "cwdeps" object, read returns null rather than an empty dependency set.
            final JSONObject obj = jsonObject.optJSONObject(FIELD_NAME);
            if(obj == null){
                return null;
            }

            // "version" falls back to 0 when absent, unlike a freshly constructed CCWDependencies,
            // which starts at 1.
            final CCWDependencies cwDependencies = new CCWDependencies()
                    .setFonts(readJsonArray(obj, "fonts"))
                    .setClipart(readJsonArray(obj, "clipart"))
                    .setDesigns(readJsonArray(obj, "designs"))
                    .setDesignStyles(readJsonArray(obj, "designStyles"))
                    .setLayoutCollections(readJsonArray(obj, "layoutCollections"))
                    .setBackgrounds(readJsonArray(obj, "backgrounds"))
                    .setVersion(obj.optInt("version", 0));

            return new DTDependencies(cwDependencies);

        }

        @Override
        public void write(DTDependencies dtDependencies, JSONObject jsonObject) {
            final JSONObject obj = new JSONObject();
            final CWDependencies val = dtDependencies.getValue();

            writeJsonArray(obj, "fonts", val.getFonts());
            writeJsonArray(obj, "clipart", val.getClipart());
            writeJsonArray(obj, "designs", val.getDesigns());
            writeJsonArray(obj, "designStyles", val.getDesignStyles());
            writeJsonArray(obj, "layoutCollections", val.getLayoutCollections());
            writeJsonArray(obj, "backgrounds", val.getBackgrounds());
            // The version is always written, even when every array was skipped.
            obj.put("version", val.getVersion());

            jsonObject.put(FIELD_NAME, obj);

        }
    }

    public static DTOFactory.DTOJSONSerializer<DTDependencies> serializer(){
        return sSerializer;
    }

    /**
     * Initialize the datatransfer factory engine with the de.brilaro.cewe.wdyppm.v1.DTDependencies
     * serialization process.
     */
    public static void ensure(){
        DTOFactory.getFactory().registerSerializer(sSerializer);
    }

    /**
     * A mutable data transfer object.
     */
    public static final class CCWDependencies implements CWDependencies {


        /**
         * Starts at contractVersion; set and setVersion overwrite it, while add leaves it
         * unchanged.
         */
        int mVersion = contractVersion;
        /**
         * The getters return these arrays directly, so a caller that modifies a returned array
         * changes this object.
         */
        String[] mFonts;
        String[] mClipart;
        String[] mDesigns;
        String[] mDesignStyles;
        String[] mLayoutCollections;
        String[] mBackgrounds;



        /**
         * Every category starts as an empty array, never null.
         */
        public CCWDependencies() {
            mFonts = new String[0];
            mClipart = new String[0];
            mDesigns = new String[0];
            mDesignStyles = new String[0];
            mLayoutCollections = new String[0];
            mBackgrounds = new String[0];
        }

        /**
         * Copies through set, so the new object gets its own arrays, though the strings themselves
         * are shared. A source whose getter returns null makes copyOf throw a
         * NullPointerException.
         */
        public CCWDependencies(CWDependencies cwd) {
            set(cwd);
        }

        /**
         * Holds this object's lock and then the source's lock while all seven fields are copied.
         */
        public synchronized CCWDependencies set(CWDependencies deps){
            synchronized (deps){
                setFonts(deps.getFonts());
                setClipart(deps.getClipart());
                setDesigns(deps.getDesigns());
                setDesignStyles(deps.getDesignStyles());
                setLayoutCollections(deps.getLayoutCollections());
                setBackgrounds(deps.getBackgrounds());
                setVersion(deps.getVersion());
                return this;
            }
        }

        /**
         * Merges each category of deps into this one with Arrays.joinSets; the version is left as
         * it was.
         */
        public synchronized CCWDependencies add(CWDependencies deps) {
            synchronized (deps) {
                addFonts(deps.getFonts());
                addCliparts(deps.getClipart());
                addDesigns(deps.getDesigns());
                addDesignStyles(deps.getDesignStyles());
                addLayoutCollections(deps.getLayoutCollections());
                addBackgrounds(deps.getBackgrounds());
                return this;
            }
        }

        @Override
        public CCWDependencies clone() {
            // Goes through the copy constructor, so the clone shares no arrays with this object.
            return new CCWDependencies(this);
        }

        public CCWDependencies addFonts(String... fonts) {
            // The joinSets result replaces the field, whereas the setters store a plain copy of
            // their argument.
            this.mFonts = Arrays.joinSets(mFonts, fonts);
            return this;
        }

        public CCWDependencies addCliparts(String... clipart) {
            this.mClipart = Arrays.joinSets(mClipart, clipart);
            return this;
        }

        public CCWDependencies addDesigns(String... designs) {
            this.mDesigns = Arrays.joinSets(mDesigns, designs);
            return this;
        }

        @Override
        public String[] getFonts() {
            return mFonts;
        }

        public CCWDependencies setFonts(String... fonts) {
            // copyOf over the full length gives an independent array in the caller's order; a null
            // argument throws a NullPointerException.
            this.mFonts = java.util.Arrays.copyOf(fonts, fonts.length);
            return this;
        }

        @Override
        public String[] getClipart() {
            return mClipart;
        }

        public CCWDependencies setClipart(String... clipart) {
            this.mClipart = java.util.Arrays.copyOf(clipart, clipart.length);
            return this;
        }

        @Override
        public String[] getDesigns() {
            return mDesigns;
        }

        public CCWDependencies setDesigns(String... designs) {
            this.mDesigns = java.util.Arrays.copyOf(designs, designs.length);
            return this;
        }

        @Override
        public String[] getDesignStyles() {
            return mDesignStyles;
        }

        public CCWDependencies setDesignStyles(String... designStyles) {
            this.mDesignStyles = java.util.Arrays.copyOf(designStyles, designStyles.length);
            return this;
        }

        public CCWDependencies addDesignStyles(String... designStyles) {
            this.mDesignStyles = Arrays.joinSets(mDesignStyles, designStyles);
            return this;
        }

        public CCWDependencies addLayoutCollections(String... collections) {
            this.mLayoutCollections = Arrays.joinSets(mLayoutCollections, collections);
            return this;
        }

        public CCWDependencies setLayoutCollections(String... layoutCollections) {
            this.mLayoutCollections = java.util.Arrays.copyOf(layoutCollections, layoutCollections.length);
            return this;
        }

        @Override
        public String[] getLayoutCollections() {
            return mLayoutCollections;
        }

        @Override
        public String[] getBackgrounds() {
            return mBackgrounds;
        }

        public CCWDependencies setBackgrounds(String... backgrounds) {
            this.mBackgrounds = java.util.Arrays.copyOf(backgrounds, backgrounds.length);
            return this;
        }

        public CCWDependencies addBackgrounds(String... backgrounds) {
            this.mBackgrounds = Arrays.joinSets(mBackgrounds, backgrounds);
            return this;
        }

        public CCWDependencies setVersion(int version) {
            this.mVersion = version;
            return this;
        }

        @Override
        public int getVersion() {
            return mVersion;
        }
    }

    /**
     * Each constant selects one category through method references, so callers can read, replace,
     * test, merge or remove ids without a switch per category.
     */
    public static enum Type {
        DT_FONT(CWDependencies::getFonts, CCWDependencies::setFonts),
        DT_CLIPART(CWDependencies::getClipart, CCWDependencies::setClipart),
        DT_DESIGN(CWDependencies::getDesigns, CCWDependencies::setDesigns),
        DT_DESIGNSTYLE(CWDependencies::getDesignStyles, CCWDependencies::setDesignStyles),
        DT_LAYOUTCOLLECTION(CWDependencies::getLayoutCollections, CCWDependencies::setLayoutCollections),
        DT_BACKGROUND(CWDependencies::getBackgrounds, CCWDependencies::setBackgrounds);

        interface Getter {
            String[] get(CWDependencies cwDependencies);
        }

        interface Setter {
            /**
             * Writing needs the mutable CCWDependencies, while get and contain accept any
             * CWDependencies.
             */
            void set(CCWDependencies clone, String[] newSet);
        };

        Getter getter;
        Setter setter;

        Type(Getter getter, Setter setter) {
            this.getter = getter;
            this.setter = setter;
        }

        public String[] get(CWDependencies cwDependencies){
            return getter.get(cwDependencies);
        }

        public void set(CCWDependencies objects, String ... ids){
            setter.set(objects, ids);
        }

        /**
         * This scans the whole array, so the answer does not depend on the element order.
         * Arrays set via setX keep the caller's order, so the search does not rely on sorting.
         */
        public boolean contain(CWDependencies cwDependencies, String ref){
            final String[] strings = get(cwDependencies);
            return java.util.Arrays.asList(strings).contains(ref);
        }

        public void add(CCWDependencies cwDependencies, String ... ids){
            // Reads the current array, merges in ids with joinSets, and stores the result through
            // the setter, which copies it once more.
            final String[] joinSets = Arrays.joinSets( getter.get(cwDependencies), ids);
            setter.set(cwDependencies, joinSets);
        }

        public void remove(CCWDependencies cwDependencies, String ... ids){
            // Arrays.cow gets a callback that removes each given id from the collection it
            // receives; the array it returns is stored through the setter.
            final String[] joinSets = Arrays.cow( getter.get(cwDependencies), set -> {
                for (String id : ids) {
                    set.remove(id);
                }
            });
            setter.set(cwDependencies, joinSets);
        }
    }
}
