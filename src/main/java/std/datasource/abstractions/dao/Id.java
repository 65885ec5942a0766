package std.datasource.abstractions.dao;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

import org.slf4j.LoggerFactory;

import std.FeaturesLang;
import std.HashCalculator;
import std.Hashable;
import std.Optional;
import std.Panic;
import std.Strings;
import std.datasource.DataSource;

/**
 * An Id or any other object must be equivalent if an element is equivalent as defined by {@link #equals(Object)}. So
 * some implementations may use canonical datastructures.
 * <p/>
 * Note: this type is designed so that the elements are comparable as strings, so a / must never occur
 * within such a name.
 * <p/>
 * If extracted from an {@link de.brilaro.core.json.JSONObject} this class is safe and {@link Optional} will be returned.
 * If extracted from a freetext {@link CharSequence}, this Id must always have at least one segment, (at least room for
 * a data source id) and the data source id may not be empty. If the Id is parsed from a free text, an Optional value
 * will be returned.
 */
public final class Id implements Iterable<Id>, Comparable<Id>, Serializable, Hashable {

    private static final String[] EMPTY = new String[0];
    private final String mDataSourceId;
    private final String[] mElements;
    private final String mFragment;

    /**
     * The data source id must be non-empty and non-null, since an empty one is rejected here and a
     * null one fails on isEmpty. Null elements or fragment become empty values, so later code
     * never sees null arrays.
     */
    Id(String dataSourceId, String[] elements, String fragment) {
        if (dataSourceId.isEmpty()) {
            throw new RuntimeException("empty vfsid is reserved");
        }
        if (elements == null) {
            elements = EMPTY;
        }
        if (fragment == null) {
            fragment = "";
        }
        mDataSourceId = dataSourceId;
        mElements = elements;
        mFragment = fragment;
        // Element checks run only in debug mode, so in release builds null or slash-containing
        // segments are stored unchecked.
        if (FeaturesLang.Debug.isActive()) {
            for (String el : elements) {
                if (el == null) {
                    throw new IllegalArgumentException("the elements are invalid " + Arrays.toString(elements));
                }
                if (el.indexOf('/') != -1) {
                    throw new IllegalArgumentException("segments may not contain / " + el);
                }
            }
        }
    }

    public static Id createEmpty(String dataSourceId) {
        return new Id(dataSourceId, EMPTY, "");
    }

    /**
     * The varargs array is copied so that later changes to the caller's array cannot alter this
     * Id.
     */
    public static Id create(String dataSourceId, String... elements) {
        String[] els = new String[elements.length];
        System.arraycopy(elements, 0, els, 0, elements.length);
        return new Id(dataSourceId, els, "");
    }

    public static Id create(DataSource dataSource, String... elements) {
        return create(dataSource.getId(), elements);
    }

    public static Id create(String dataSourceId, Path path) {
        // The path's array is shared without copying.
        return new Id(dataSourceId, path.getElementsInternal(), "");
    }

    /**
     * Merges the path elements of the given ids in one operation into a new id of the given data source.
     */
    public static Id merge(String dataSourceId, Id... ids) {
        // The total length is summed first so that the merged array is allocated once; for
        // example, ids with 2 and 3 elements give 5 slots. Only elements are merged, and fragments
        // are dropped.
        int N = 0;
        for (Id id : ids) {
            N += id.mElements.length;
        }
        String merged[] = new String[N];
        int idx = 0;
        for (Id id : ids) {
            for (String el : id.mElements) {
                merged[idx] = el;
                idx++;
            }
        }

        return new Id(dataSourceId, merged, "");
    }

    public String getDataSourceId() {
        return mDataSourceId;
    }

    public Path toPath() {
        return new Path(mElements);
    }

    /**
     * The parent's fragment is not carried over to the child.
     */
    public static Id createChild(Id parent, String... childs) {
        String[] tmp = new String[parent.mElements.length + childs.length];
        System.arraycopy(parent.mElements, 0, tmp, 0, parent.mElements.length);
        System.arraycopy(childs, 0, tmp, parent.mElements.length, childs.length);
        return new Id(parent.mDataSourceId, tmp, "");
    }

    public static Optional<Id> parse(JSONObject json) {
        try {
            String i = json.getString("i");
            JSONArray p = json.getJSONArray("p");

            // The fragment key "f" is required, so JSON without it yields none.
            String f = json.getString("f"); // TODO handle fragment backward compatible, this will throw an exception!
            String[] elements = new String[p.length()];
            for (int k = 0; k < elements.length; k++) {
                elements[k] = p.getString(k);
            }
            return Optional.some(new Id(i, elements, f));
        } catch (JSONException e) {
            if (FeaturesLang.Debug.isActive()) {
                LoggerFactory.getLogger(Id.class).warn("cannot parse as a json Id: {} reason: {}", json, e);
            }
            return Optional.none();
        }
    }


    /**
     * Parses an id as defined in {@link std.datasource.abstractions.dao.Id#toJson()}. The other formats supported
     * are vfs://xyz or /path/to/file. For that to work, the supported file system must have this defined,
     * otherwise the deserialization will fail.
     */
    public static Optional<Id> parse(CharSequence freetext) {
        if (freetext == null) {
            return Optional.none();
        }

        String txt = freetext.toString();
        // Text starting with "{" is treated only as JSON; if it is malformed, none is returned and
        // no other format is tried.
        if (txt.startsWith("{")) { // parse as json object
            try {
                JSONObject json = new JSONObject(txt);
                return Id.parse(json);
            } catch (JSONException e) {
                if (FeaturesLang.Debug.isActive()) {
                    LoggerFactory.getLogger(Id.class).warn("cannot parse as a json Id: {} reason: {}", freetext, e);
                }
                return Optional.none();
            }
        } else {
            if (FeaturesLang.Debug.isActive()
                    && txt.startsWith("id://")) {
                throw new Panic("deserializing a string starting with id:// indicates a usage-error, use toJson() instead");
            }

            if (txt.startsWith("vfs://") || txt.startsWith("id://")) {
                int idx = txt.indexOf("//");
                txt = txt.substring(idx + 2);
                String[] all = Strings.split(txt, '/');
                if (all.length == 0) {
                    return Optional.none();
                }

                String dsid = all[0];
                String[] paths = new String[all.length - 1];
                for (int i = 0; i < paths.length; i++) {
                    paths[i] = all[i + 1];
                }
                return Optional.some(new Id(dsid, paths, ""));
            } else if (txt.startsWith("/")) {
                String[] all = Strings.split(txt, '/');
                if (all.length == 0) {
                    return Optional.none();
                }

                // A plain absolute path is always assigned to the "local-fs" data source, and all
                // split segments become elements.
                String dsid = "local-fs";
                String[] paths = all;
                return Optional.some(new Id(dsid, paths, ""));
            } else {
                if (FeaturesLang.Debug.isActive()) {
                    LoggerFactory.getLogger(Id.class).warn("cannot parse as a Id: {}", freetext);

                }
                return Optional.none();
            }
        }
    }

    public Id setDataSourceId(String id) {
        return new Id(id, mElements, mFragment);
    }

    /**
     * Leading elements are stripped only while they match common from index 0. With no match, only
     * the data source id changes and the elements array is shared.
     */
    public Id relativeTo(String dataSourceId, Id common) {
        // check how many have value commonality to this id
        int N = Math.min(mElements.length, common.mElements.length);
        int commonN = 0;
        for (int i = 0; i < N; i++) {
            if (mElements[i].equals(common.mElements[i])) {
                commonN++;
            } else {
                break;
            }
        }

        if (commonN == 0) { // share instance, do not copy unnecessarily
            return setDataSourceId(dataSourceId);
        }

        String[] elements = new String[mElements.length - commonN];
        for (int i = commonN; i < mElements.length; i++) {
            elements[i - commonN] = mElements[i];
        }

        return new Id(dataSourceId, elements, mFragment);
    }

    @Override
    public Iterator<Id> iterator() {
        return new Iterator<Id>() {
            int idx = 0;

            @Override
            public boolean hasNext() {
                return idx < mElements.length;
            }

            @Override
            public Id next() {
                // Prefixes are yielded from shortest to longest. For [a, b, c], the result is [a],
                // then [a, b], then this same instance. Only the final item keeps the fragment;
                // earlier prefixes have an empty one.
                if (idx == mElements.length - 1) {
                    idx++;
                    return Id.this; // share instance
                }
                String[] elements = new String[idx + 1];
                System.arraycopy(mElements, 0, elements, 0, idx + 1);
                idx++;
                return new Id(mDataSourceId, elements, "");
            }
        };
    }

    /**
     * Every element is preceded by the delimiter, so [a, b] with "/" gives "/a/b". No elements
     * gives just the delimiter. A single trailing delimiter character is trimmed only when the
     * last element is empty or ends with it.
     */
    public String join(String delimiter) {
        StringBuilder tmp = new StringBuilder();
        for (String s : mElements) {
            tmp.append(delimiter).append(s);
        }
        if (mElements.length == 0) {
            tmp.append(delimiter);
        } else {
            if (delimiter.length() == 1) {
                char c = delimiter.charAt(0);
                int last = tmp.length() - 1;
                if (tmp.charAt(last) == c) {
                    tmp.setLength(tmp.length() - 1);
                }
            }
        }
        return tmp.toString();
    }

    public boolean startsWith(Id prefix) {
        if (prefix.mElements.length > mElements.length) {
            return false;
        }

        for (int i = 0; i < prefix.mElements.length; i++) {
            String a = prefix.mElements[i];
            String b = mElements[i];
            if (!a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @deprecated use {@link #getStructuralParent()}
     */
    @Deprecated
    public Optional<Id> getParent() {
        return getStructuralParent();
    }

    /**
     * The fragment is dropped on the parent. The root has no parent.
     */
    public Optional<Id> getStructuralParent() {
        if (mElements.length == 0) {
            return Optional.none();
        }
        String[] elements = new String[mElements.length - 1];
        System.arraycopy(mElements, 0, elements, 0, mElements.length - 1);
        return Optional.some(new Id(mDataSourceId, elements, ""));
    }

    /**
     * For the root this returns "", which cannot be told apart from an empty last segment.
     */
    public String getLastSegment() {
        if (mElements.length == 0) {
            return "";
        }
        return mElements[mElements.length - 1];
    }


    /**
     * Returns a well defined json representation which can be used to store an id into a database.
     * <p/>
     * The JSONObject contains a key "i" which is the vfs id, a key "p" which is the list of path elements and a
     * key "f" which is the file system fragment.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        toJson(json);
        return json.toString();
    }

    public void toJson(JSONObject json) {
        json.put("i", mDataSourceId);
        json.put("p", new JSONArray(mElements));
        json.put("f", mFragment);
    }

    public int getSegmentCount() {
        return mElements.length;
    }

    public String getSegment(int idx) throws IndexOutOfBoundsException {
        return mElements[idx];
    }

    /**
     * Returns the json form, see {@link #toJson()}.
     */
    @Override
    public String toString() {
        return toJson();
    }

    /**
     * Should be only used for debugging. Returns id://a/b/c pretty format.
     */
    public String toDebug() {
        StringBuilder sb = new StringBuilder();
        sb.append("id://").append(mDataSourceId).append(join("/"));
        if (mFragment.length() > 0) {
            sb.append("#").append(mFragment);
        }
        return sb.toString();
    }

    @Override
    public int compareTo(Id other) {
        // Ordering is by data source first, then element by element, with a shorter prefix first.
        // The fragment is ignored here, unlike equals, so two unequal Ids can compare as 0.
        int comp = mDataSourceId.compareTo(other.mDataSourceId);
        if (comp != 0) {
            return comp;
        }

        int N1 = this.mElements.length;
        int N2 = other.mElements.length;
        int N = Math.min(N1, N2);
        String[] a1 = this.mElements;
        String[] a2 = other.mElements;

        for (int i = 0; i < N; i++) {
            comp = a1[i].compareTo(a2[i]);
            if (comp != 0) {
                return comp;
            }
        }
        // Length subtraction cannot overflow because array lengths are non-negative ints.
        return N1 - N2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Id id = (Id) o;

        if (!mDataSourceId.equals(id.mDataSourceId)) return false;
        if (!Arrays.equals(mElements, id.mElements)) return false;
        return mFragment.equals(id.mFragment);

    }

    /**
     * Compares equal if either
     * <ul>
     *     <li> the ids are equal </li>
     *     <li> android emulated 0 case </li>
     * </ul>
     */
    public boolean equalsParentId(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Id id = (Id) o;

        if (!mDataSourceId.equals(id.mDataSourceId)) return false;
        if (!Arrays.equals(mElements, id.mElements)) {
            // assume that /storage/emulated/0/ is the parent of the given id.mElements
            if (mElements.length == 3
                    && mElements[0].equals("storage")
                    && mElements[1].equals("emulated")
                    && mElements[2].equals("0")
                    && id.mElements.length == 0) {
            } else {
                return false;
            }

        }
        return mFragment.equals(id.mFragment);

    }

    @Override
    public int hashCode() {
        int result = mDataSourceId.hashCode();
        result = 31 * result + Arrays.hashCode(mElements);
        result = 31 * result + mFragment.hashCode();
        return result;
    }

    @Override
    public void hash(HashCalculator hc) {
        hc.update(mDataSourceId);
        for (String s : mElements) {
            hc.update(s);
        }
        hc.update(mFragment);
    }
}
