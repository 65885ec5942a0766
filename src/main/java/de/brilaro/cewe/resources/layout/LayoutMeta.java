/*
 * Holds per-layout filter metadata as one string array per FilterEnum category, indexed by the
 * category's id, together with the layout id and an optional collection. Instances are built from
 * a Template, which fills the categories from the template's filter and layout, or by File.load;
 * File.store writes an array of them as shared string and value dictionaries. compileFilters turns
 * provider filters into a UnaryPredicate that filterByPredicate applies. Integers are kept as
 * eight-digit hex strings, so compareByAreaCount, range filters and parsing all work on the same
 * text.
 */
package de.brilaro.cewe.resources.layout;

import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.xtci.model.InnerElementString;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// this class is written to and read from a binary meta data store (see File),
// changes to its fields change the stored format.
public class LayoutMeta {

    /**
     * One array per FilterEnum category, indexed by FilterEnum.getId(). The constructor puts an
     * empty array in every slot. File.store and File.load walk exactly FilterEnum.enumCount()
     * slots, so the length must equal that count.
     */
    String[][] meta;
    String layout_id;

    String layout_collection;

    /**
     * Tolerance around a width-to-height ratio of 1 inside which guessOrientations reports
     * "quadratic".
     */
    protected static final float sQuadraticLayoutMargin = 0.2f;

    public LayoutMeta(String id) {
        this(id, null);
    }

    public LayoutMeta(String id, String layoutCollection) {
        layout_id = id;
        layout_collection = layoutCollection;
        // Empty arrays instead of null let hasMeta, the filter predicate and File.store iterate
        // every category without null checks.
        meta = new String[FilterEnum.enumCount()][];

        for (int i = 0; i < meta.length; ++i) {
            meta[i] = new String[0];
        }
    }

    public String getLayoutCollection() {
        return layout_collection;
    }

    public void setLayoutCollection(String layoutCollection) {
        this.layout_collection = layoutCollection;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this meta.
     */
    public String[] getMetas(FilterEnum meta) {
        return this.meta[meta.getId()];
    }

    public void setMeta(FilterEnum meta, String[] value) {
        this.meta[meta.getId()] = value;
    }

    public void setMeta(FilterEnum meta, String value) {
        // Wraps the single value in a one-element array and replaces anything stored before.
        setMeta(meta, new String[]{value});
    }

    public void setMeta(FilterEnum meta, int value) {
        setMeta(meta, formatInteger(value));
    }

    public void setMeta(FilterEnum meta, boolean value) {
        setMeta(meta, value ? "true" : "false");
    }

    /**
     * Zero-padded to eight hex digits, so non-negative values order the same as strings as they do
     * as numbers. For example, "00000003" (3) sorts before "0000000a" (10) because '3' precedes
     * 'a'. The range filter in compileFilters relies on this.
     */
    public static String formatInteger(int value) {
        return String.format("%08x", Integer.valueOf(value));
    }

    /**
     * Reverses formatInteger by parsing base 16, so "0000001a" gives 26, while a decimal string
     * such as "26" would give 38.
     */
    public static int parseInteger(String intval) {
        return Integer.parseInt(intval, 16);
    }

    /**
     * True when any value in the category equals "true", ignoring case, which is the form
     * setMeta(FilterEnum, boolean) writes; an empty category gives false.
     */
    public boolean hasMeta(FilterEnum meta) {
        for (int i = 0; i < this.meta[meta.getId()].length; ++i) {
            if ("true".equalsIgnoreCase(this.meta[meta.getId()][i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares ignoring case against each stored entry; value must not be null, because
     * equalsIgnoreCase is called on it.
     */
    public boolean hasMeta(FilterEnum meta, String value) {
        for (int i = 0; i < this.meta[meta.getId()].length; ++i) {
            if (value.equalsIgnoreCase(this.meta[meta.getId()][i])) {
                return true;
            }
        }

        return false;
    }

    public String getLayoutId() {
        return layout_id;
    }

    /**
     * Predicate type returned by compileFilters and applied by filterByPredicate.
     */
    public static interface UnaryPredicate {
        boolean appliesTo(LayoutMeta data);
    }


    /**
     * Both metas need at least one hex entry in ImageAreas and TextAreas, as the Template
     * constructor sets. A meta built from an id alone has empty arrays there, and the comparator
     * would throw ArrayIndexOutOfBoundsException.
     */
    public static Comparator<LayoutMeta> compareByAreaCount() {
        return new Comparator<LayoutMeta>() {
            @Override
            public int compare(LayoutMeta layoutMeta, LayoutMeta layoutMeta2) {
                int a_image = Integer.parseInt(layoutMeta.getMetas(FilterEnum.ImageAreas)[0], 16);
                int a_text = Integer.parseInt(layoutMeta.getMetas(FilterEnum.TextAreas)[0], 16);
                int b_image = Integer.parseInt(layoutMeta2.getMetas(FilterEnum.ImageAreas)[0], 16);
                int b_text = Integer.parseInt(layoutMeta2.getMetas(FilterEnum.TextAreas)[0], 16);

                // fewer total areas are "lower" than many
                int diff = (a_image + a_text) - (b_image + b_text);
                if (diff < 0) {
                    return -1;
                }
                if (diff > 0) {
                    return 1;
                }

                // if both layouts have the same number of total areas, use image areas to sort ascending by image area count
                if (a_image > b_image) {
                    return 1;
                }
                if (a_image < b_image) {
                    return -1;
                }

                return 0;
            }
        };
    }

    /**
     * store and load share one order: a sorted string dictionary (int count, then UTF strings),
     * then the distinct index arrays (int count, then a short length and int indices for each).
     * Last comes each meta's UTF id followed by FilterEnum.enumCount() int indices into the
     * arrays. layout_collection is not written, so loaded metas have a null collection.
     */
    public static class File {
        public static void store(DataOutputStream stream, LayoutMeta[] metadata) throws IOException {

            // build a sorted dictionary of all strings, values are later stored as references into it
            ArrayList<String> stringDict = new ArrayList<String>(16384);
            // This pass must finish before any index is looked up, because each insertion into the
            // sorted list shifts the indices after it.
            for (int iMeta = 0, numMeta = metadata.length; iMeta < numMeta; ++iMeta) {
                for (String[] valueCollection : metadata[iMeta].meta) {
                    for (String valueString : valueCollection) {
                        stringDict_add(stringDict, valueString);
                    }
                }
            }

            // build another dictionary containing only unique arrays of string indices
            ArrayList<int[]> valuesDict = new ArrayList<int[]>();

            // build a seperate map to map the meta.data index to the arrays within valuesDict
            Map<Integer, int[]> metaIndex = new TreeMap<Integer, int[]>();
            for (int iMeta = 0, numMeta = metadata.length; iMeta < numMeta; ++iMeta) {
                LayoutMeta meta = metadata[iMeta];

                // every layoutMeta has n-arrays of strings assigned
                int[] valueIndices = new int[FilterEnum.enumCount()];
                for (int i = 0; i < valueIndices.length; ++i) {
                    // for every string array, determine the dictionary entry
                    int[] dictEntry = stringDict_get(stringDict, meta.meta[i]);

                    // this particular dictEntry might have been used early, so there is a global index of the valuesDict available
                    valueIndices[i] = valuesDict_get(valuesDict, dictEntry);
                }

                // add the indices of the valuesDict associated with this meta element
                metaIndex.put(iMeta, valueIndices);
            }


            // save dictionary containing all relevant strings
            stream.writeInt(stringDict.size());
            for (String string : stringDict) {
                stream.writeUTF(string);
            }

            // save dictionary containing only the arrays of actually used strings
            stream.writeInt(valuesDict.size());
            for (int[] dictEntry : valuesDict) {
                stream.writeShort(dictEntry.length);
                for (int element : dictEntry) {
                    stream.writeInt(element);
                }
            }

            // TreeMap keys run from 0 in input order, so metas are written, and later loaded, in
            // the order of the given array.
            stream.writeInt(metaIndex.size());
            for (Map.Entry<Integer, int[]> entry : metaIndex.entrySet()) {
                stream.writeUTF(metadata[entry.getKey()].layout_id);

                int[] valueIndices = entry.getValue();
                for (int index : valueIndices) {
                    stream.writeInt(index);
                }
            }
        }

        public static LayoutMeta[] load(DataInputStream stream) throws IOException {
            // load dictionary containing all individual strings
            int dict1Size = stream.readInt();
            String[] stringDict = new String[dict1Size];
            for (int i = 0; i < dict1Size; ++i) {
                stringDict[i] = stream.readUTF();
            }

            // load the ordered dictionary containing only the actually used unique collections of used strings
            int dict2Size = stream.readInt();
            String[][] valuesDict = new String[dict2Size][];
            for (int i = 0; i < dict2Size; ++i) {
                short len = stream.readShort();
                valuesDict[i] = new String[len];
                for (int j = 0; j < len; ++j) {
                    int strIndex = stream.readInt();
                    // Each index refers to the string dictionary read just above.
                    valuesDict[i][j] = stringDict[strIndex];
                }
            }

            // load metaIndex to create the metadata array
            int metaSize = stream.readInt();
            LayoutMeta[] metas = new LayoutMeta[metaSize];
            for (int i = 0; i < metaSize; ++i) {
                String id = stream.readUTF();

                // for every layout_id, create a new meta data instance using the id
                metas[i] = new LayoutMeta(id);

                // and add all value-arrays from the valuesDict associated when writing, using the stored indices to restore the references
                for (int j = 0; j < FilterEnum.enumCount(); ++j) {
                    int collectionIndex = stream.readInt();
                    // Every meta that stored the same combination receives the same String[]
                    // instance. Changing an element of one loaded array therefore changes all of
                    // them, while replacing it through setMeta affects only that meta.
                    metas[i].meta[j] = valuesDict[collectionIndex];
                }
            }

            return metas;
        }

        /**
         * Keeps dict sorted and free of duplicates. For a missing string binarySearch returns
         * minus the insertion point minus one, so -1 - i is the insertion point. For example,
         * adding b to [a, c] gives -2, and b goes to index 1.
         */
        static void stringDict_add(ArrayList<String> dict, String string) {
            int i = Collections.binarySearch(dict, string);
            if (i >= 0) {
                return;
            }

            dict.add(-1 - i, string);
        }

        static int stringDict_get(ArrayList<String> dict, String string) {
            return Collections.binarySearch(dict, string);
        }

        /**
         * Throws if a string was not first added by stringDict_add, which the first pass in store
         * ensures.
         */
        static int[] stringDict_get(ArrayList<String> dict, String[] strings) {
            int[] result = new int[strings.length];
            for (int i = 0; i < strings.length; ++i) {
                result[i] = stringDict_get(dict, strings[i]);

                if (result[i] < 0) {
                    throw new RuntimeException("String was not added to dict: " + strings[i]);
                }
            }

            Arrays.sort(result);

            return result;
        }

        /**
         * A linear search with Arrays.equals compares contents, so equal index arrays from
         * different metas map to one index. A new array is appended, and its index is the previous
         * size.
         */
        static int valuesDict_get(ArrayList<int[]> dict, int[] entry) {
            for (int i = 0; i < dict.size(); ++i) {
                if (Arrays.equals(dict.get(i), entry)) {
                    return i;
                }
            }

            // add new entry to dict and return index
            int index = dict.size();
            dict.add(entry);
            return index;
        }
    }

    /**
     * Keeps input order; the result is trimmed to the matches, so 2 matches out of 5 give an array
     * of length 2.
     */
    public static LayoutMeta[] filterByPredicate(LayoutMeta[] data, UnaryPredicate predicate) {
        LayoutMeta[] filteredMetas = new LayoutMeta[data.length];

        int length = 0;
        for (LayoutMeta meta : data) {
            if (predicate.appliesTo(meta)) {
                filteredMetas[length++] = meta;
            }
        }

        return Arrays.copyOfRange(filteredMetas, 0, length, LayoutMeta[].class);
    }

    public static UnaryPredicate compileFilters(List<LayoutProvider.Filter> filters) {
        // A null or empty filter list gives a predicate that accepts every meta.
        if (filters == null || filters.size() == 0) {
            return new UnaryPredicate() {
                @Override
                public boolean appliesTo(LayoutMeta data) {
                    return true;
                }
            };
        }

        final String[][] values = new String[filters.size()][];
        final int[] fields = new int[filters.size()];
        final String[][] betweenValues = new String[filters.size()][];

        final int size = filters.size();

        // Every filter must match. Within a value filter, any listed value equal to any stored
        // value (ignoring case) is enough. A range filter needs a stored value within [min, max]
        // by case-insensitive string comparison. A category with no values fails any filter on it.
        UnaryPredicate result = new UnaryPredicate() {
            @Override
            public boolean appliesTo(LayoutMeta data) {
                for (int i = 0; i < size; ++i) {
                    String[] metaValues = data.meta[fields[i]];

                    // A non-null betweenValues[i] marks a range filter; otherwise values[i] holds
                    // the accepted values.
                    String[] temp = betweenValues[i];
                    boolean exists = false;
                    if (temp == null) {
                        temp = values[i];
                        for (int x = 0; x < temp.length; ++x) {
                            String value = temp[x];
                            // check if filter's value exists in the data
                            for (int j = 0; j < metaValues.length; ++j) {
                                if (value.equalsIgnoreCase(metaValues[j])) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (exists) {
                                break;
                            }
                        }
                        if (!exists) {
                            return false;
                        }
                    } else {
                        for (int j = 0; j < metaValues.length && !exists; ++j) {
                            String value = metaValues[j];
                            // Compares hex strings: the range 2..5 becomes "00000002".."00000005",
                            // and a stored "00000003" lies between them.
                            if (temp[0].compareToIgnoreCase(value) <= 0 && temp[1].compareToIgnoreCase(value) >= 0) {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            return false;
                        }
                    }
                }
                return true;
            }
        };

        // The predicate captures these arrays by reference, so filling them here, before it is
        // returned, is enough.
        for (int i = 0; i < filters.size(); ++i) {
            LayoutProvider.Filter filter = filters.get(i);
            fields[i] = filter.getType().getId();

            if (filter instanceof LayoutProvider.FilterOR) {
                LayoutProvider.FilterOR fsplit = (LayoutProvider.FilterOR) filter;
                values[i] = convertValue(filter.getType(), fsplit.getValues());
            } else if (filter instanceof LayoutProvider.FilterBetween) {
                LayoutProvider.FilterBetween fbetween = (LayoutProvider.FilterBetween) filter;
                betweenValues[i] = new String[2];
                betweenValues[i][0] = formatInteger(fbetween.getMin());
                betweenValues[i][1] = formatInteger(fbetween.getMax());
            } else {
                // A filter that is neither FilterOR nor FilterBetween contributes only its single
                // getValue().
                values[i] = convertValue(filter.getType(), new String[]{filter.getValue()});
            }
        }

        return result;

    }

    /**
     * Area-count values arrive as decimal text and are converted to the stored hex form, so "12"
     * becomes "0000000c". Other categories are compared as given.
     */
    private static String[] convertValue(FilterEnum type, String[] values) {
        switch (type) {
            case ImageAreas:
            case TextAreas:
                final String[] result = new String[values.length];
                for (int i = 0; i < result.length; ++i) {
                    result[i] = formatInteger(Integer.parseInt(values[i]));
                }
                return result;
            default:
                return values;
        }
    }

    /**
     * Uses the orientations of the template's filter if there are any. Otherwise the orientation is
     * derived from the ratio between width and height: if it is only a bit off perfect,
     * we will call it quadratic.. Otherwise we call it portrait or landscape
     *
     * @param t the current XML template
     * @return the orientations of the template
     */
    protected static String[] guessOrientations(Template t) {
        if (t.getFilter() != null && t.getFilter().getOrientations() != null && t.getFilter().getOrientations().size()>0) {
            return elements2Strings(t.getFilter().getOrientations());
        } else {
            Layout l = t.getLayout();
            // The ratio is width/height minus 1, so landscape needs a width above 1.2 times the
            // height and portrait a width below 0.8 times it. For example, 1200x800 gives 0.5
            // (landscape), 1000x900 about 0.11 (quadratic), and 800x1200 about -0.33 (portrait).
            float ratio = (1f*l.getWidth()/l.getHeight())-1;
            if (ratio<-sQuadraticLayoutMargin ) {
                return new String[]{ "portrait" };
            } else if (ratio>sQuadraticLayoutMargin ) {
                return new String[]{ "landscape" };
            } else {
                return new String[]{ "quadratic" };
            }
        }
    }

    protected static String[] guessPageTypes(Template t) {
        if (t.getFilter() != null && t.getFilter().getPageTypes() != null && t.getFilter().getPageTypes().size()>0) {
            return elements2Strings(t.getFilter().getPageTypes());
        } else {
            // With no page types in the filter, the layout is offered as both page types.
            return new String[]{"fullcover","normalpage"};
        }
    }

    /**
     * A null list gives an empty array, so callers here never store null.
     */
    private static String[] elements2Strings(List<InnerElementString> helper) {
        if (helper == null) {
            return new String[0];
        }

        String[] result = new String[helper.size()];
        for (int i = 0; i < helper.size(); ++i) {
            result[i] = helper.get(i).getValue();
        }
        return result;
    }

    /**
     * Requires t.getLayout() to be non-null, since it is read without a check.
     */
    public LayoutMeta(Template t) {
        this(t.getId());

        Filter filter = t.getFilter();
        if (filter != null) {
            setMeta(FilterEnum.Theme, elements2Strings(filter.getThemes()));
            setMeta(FilterEnum.Type, elements2Strings(filter.getTypes()));
            if (filter.getOrientations() != null && filter.getOrientations().size()>0) {
                setMeta(FilterEnum.Orientation, elements2Strings(filter.getOrientations()));
            } 
            setMeta(FilterEnum.Subcategory, elements2Strings(filter.getSubCategories()));
            setMeta(FilterEnum.Product, elements2Strings(filter.getProducts()));
            setMeta(FilterEnum.IntendedAlignment, elements2Strings(filter.getIntendedAlignments()));
            setMeta(FilterEnum.Style, elements2Strings(filter.getStyles()));
            setMeta(FilterEnum.Ratio, elements2Strings(filter.getRatios()));
        }

        List<Area> images = t.getLayout().getImageAreas();
        // A missing image list counts as zero areas, stored as "00000000".
        setMeta(FilterEnum.ImageAreas, images == null ? 0 : images.size());
        
        List<Area> cliparts = t.getLayout().getClipartAreas();
        setMeta(FilterEnum.HasClipartAreas, cliparts!=null && cliparts.size()>0);
        
        setMeta(FilterEnum.IsUsableByAssistant,t.getUsableByAssistant());

        // Text and free-text areas are counted together under TextAreas; for example, 2 text areas
        // plus 1 free-text area stores "00000003".
        List<Area> text = t.getLayout().getTextAreas();
        List<Area> freetext = t.getLayout().getFreeTextAreas();
        int len = 0;
        if (text != null) {
            len += text.size();
        }
        if (freetext != null) {
            len += freetext.size();
        }

        setMeta(FilterEnum.TextAreas, len);
        
        setMeta(FilterEnum.ArticleCategory, new String[0]);
        
        setMeta(FilterEnum.PageType, guessPageTypes(t));
        
        // Runs last, so it sets Orientation whether or not the filter block ran. When the filter
        // lists orientations it writes the same values; otherwise it derives them from the
        // layout's proportions.
        setMeta(FilterEnum.Orientation, guessOrientations(t));
    }


}
