/*
 * Holds an ordered list of string segments as an immutable path with no data source; it is built
 * by copying factories or parsed from JSON or text, and turns into an Id through toId. merge,
 * createChild, getParent and setName each build a fresh array and a new instance, and no method
 * here writes to an existing segment array. getElementsInternal and toId hand the backing array
 * out without copying. Ordering, equality and hashing all go by segment contents alone.
 */
package std.datasource.abstractions.dao;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

import org.slf4j.LoggerFactory;

import std.FeaturesLang;
import std.HashCalculator;
import std.Hashable;
import std.Optional;
import std.Strings;
import std.datasource.implementations.VFSUnix;

/**
 * Meaningless minimal path implementation, holds a list of node information, represented as a string. The meaning and
 * semantics are user defined and opaque for the dao layer.
 */
public final class Path implements Iterable<Path>, Comparable<Path>, Serializable, Hashable {

    private static final String[] EMPTY = new String[0];
    /**
     * A single shared instance over the empty array, so getRoot returns the same object on every
     * call.
     */
    private static final Path ROOT = new Path(EMPTY);
    private final String[] mElements;

    /**
     * Takes the array as given, without copying, and turns null into the empty array. Segments are
     * checked only while debug mode is active: a null or empty segment, or one containing '/',
     * throws IllegalArgumentException.
     */
    Path(String[] elements) {
        if (elements == null) {
            elements = EMPTY;
        }
        mElements = elements;
        if (FeaturesLang.Debug.isActive()) {
            for (String el : elements) {
                if(el == null || el.length() == 0){
                    throw new IllegalArgumentException("the elements are invalid " + Arrays.toString(elements));
                }
                if (el.indexOf('/') != -1) {
                    throw new IllegalArgumentException("segments may not contain / " + el);
                }
            }
        }
    }

    /**
     * Returns the backing array itself, so Id can be built over it without a copy; callers must
     * not change its contents, or both objects change.
     */
    String[] getElementsInternal() {
        return mElements;
    }

    public static Path getRoot() {
        return ROOT;
    }

    public Id toId(String dataSourceId) {
        return new Id(dataSourceId, mElements, "");
    }

    public static Path create(String... elements) {
        // Copies the varargs array, so later changes to the caller's array cannot reach the new
        // path.
        String[] els = new String[elements.length];
        System.arraycopy(elements, 0, els, 0, elements.length);
        return new Path(els);
    }

    public static Path fromFile(File file) {
        return VFSUnix.createFromFile(file);
    }

    public static Path merge(Path... paths) {
        // Two passes, first counting the total length and then filling in order; e.g. a/b merged
        // with c gives a/b/c.
        int N = 0;
        for (Path id : paths) {
            N += id.mElements.length;
        }
        String merged[] = new String[N];
        int idx = 0;
        for (Path id : paths) {
            for (String el : id.mElements) {
                merged[idx] = el;
                idx++;
            }
        }

        return new Path(merged);
    }

    public static Path createChild(Path id, String... childs) {
        // Copies the parent segments first and then the children after them, e.g. parent a/b with
        // children c, d gives a/b/c/d.
        String[] tmp = new String[id.mElements.length + childs.length];
        System.arraycopy(id.mElements, 0, tmp, 0, id.mElements.length);
        System.arraycopy(childs, 0, tmp, id.mElements.length, childs.length);
        return new Path(tmp);
    }

    public static Optional<Path> parse(JSONObject json) {
        // Reads only the "p" array. A missing or malformed entry throws JSONException, which is
        // logged only in debug mode and then turned into none.
        try {
            JSONArray p = json.getJSONArray("p");

            String[] elements = new String[p.length()];
            for (int k = 0; k < elements.length; k++) {
                elements[k] = p.getString(k);
            }
            return Optional.some(new Path(elements));
        } catch (JSONException e) {
            if (FeaturesLang.Debug.isActive()) {
                LoggerFactory.getLogger(Id.class).warn("cannot parse as a json Id: {} reason: {}", json, e);
            }
            return Optional.none();
        }
    }


    /**
     * Parses a path as defined in {@link Path#toJson(JSONObject)}. The other formats supported
     * are vfs://xyz, where the first segment is skipped, and a plain /-separated path.
     */
    public static Optional<Path> parse(CharSequence freetext) {
        if (freetext == null) {
            return Optional.none();
        }

        String txt = freetext.toString();
        if (txt.startsWith("{")) { // parse as json object
            try {
                JSONObject json = new JSONObject(txt);
                return Path.parse(json);
            } catch (JSONException e) {
                if (FeaturesLang.Debug.isActive()) {
                    LoggerFactory.getLogger(Path.class).warn("cannot parse as a json Id: {} reason: {}", freetext, e);
                }
                return Optional.none();
            }
        } else {
            if (txt.startsWith("vfs://")) {
                txt = txt.substring(6);
                String[] all = Strings.split(txt, '/');
                if (all.length == 0) {
                    return Optional.none();
                }

                String dsid = all[0];
                String[] paths = new String[all.length - 1];
                for (int i = 0; i < paths.length; i++) {
                    paths[i] = all[i + 1];
                }
                return Optional.some(new Path(paths));
            } else {
                // Any other text, including text that does not start with '/', is split on '/' as
                // a whole.
                String[] all = Strings.split(txt, '/');
                if (all.length == 0) {
                    return Optional.none();
                }


                return Optional.some(new Path(all));
            }
        }
    }

    public Path concate(Path... children) {
        // The children are merged first and then appended to this; with no children the result is
        // a new path equal to this.
        return Path.merge(this, Path.merge(children));
    }

    public Path relativeTo(Path common) {
        // check how many have value commonality to this id
        int N = Math.min(mElements.length, common.mElements.length);
        int commonN = 0;
        // Counts the leading segments that match, stopping at the first mismatch, so common does
        // not need to be a full prefix. For example, a/b/c relative to a/b/x gives c, because two
        // segments match.
        for (int i = 0; i < N; i++) {
            if (mElements[i].equals(common.mElements[i])) {
                commonN++;
            } else {
                break;
            }
        }

        if (commonN == 0) { // share instance, do not copy unnecessarily
            // With no shared leading segment, the same instance is returned instead of a copy.
            return this;
        }

        String[] elements = new String[mElements.length - commonN];
        for (int i = commonN; i < mElements.length; i++) {
            elements[i - commonN] = mElements[i];
        }

        return new Path(elements);
    }

    @Override
    public Iterator<Path> iterator() {
        // Yields the prefixes in growing length and ends with this instance itself; for a/b/c it
        // yields a, then a/b, then this. The root yields nothing.
        return new Iterator<Path>() {
            int idx = 0;

            @Override
            public boolean hasNext() {
                return idx < mElements.length;
            }

            @Override
            public Path next() {
                if (idx == mElements.length - 1) {
                    idx++;
                    return Path.this; // share instance
                }
                String[] elements = new String[idx + 1];
                System.arraycopy(mElements, 0, elements, 0, idx + 1);
                idx++;
                return new Path(elements);
            }
        };
    }

    public String join(String delimiter) {
        // Puts the delimiter in front of each segment, so a and b joined with "/" give "/a/b", and
        // the root gives just the delimiter.
        StringBuilder tmp = new StringBuilder();
        for (String s : mElements) {
            tmp.append(delimiter).append(s);
        }
        if (mElements.length == 0) {
            tmp.append(delimiter);
        } else {
            // Removes a trailing one-character delimiter, which appears when the last segment is
            // empty or ends with that character; e.g. a and an empty segment give "/a/" and then
            // "/a".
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

    public boolean startsWith(Path prefix) {
        if (prefix.mElements.length > mElements.length) {
            return false;
        }

        // Compares whole segments, so a/bc does not start with a/b.
        for (int i = 0; i < prefix.mElements.length; i++) {
            String a = prefix.mElements[i];
            String b = mElements[i];
            if (!a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    public Optional<Path> getParent() {
        // The root has no parent and gives none.
        if (mElements.length == 0) {
            return Optional.none();
        }
        String[] elements = new String[mElements.length - 1];
        System.arraycopy(mElements, 0, elements, 0, mElements.length - 1);
        return Optional.some(new Path(elements));
    }

    public String getName() {
        // The root has no name and gives the empty string.
        if (mElements.length == 0) {
            return "";
        }
        return mElements[mElements.length - 1];
    }

    public int getSegmentCount() {
        return mElements.length;
    }

    public String getSegment(int idx) throws IndexOutOfBoundsException {
        return mElements[idx];
    }

    public Path setName(String name) {
        // Needs at least one segment: on the root the last index is -1, and the assignment throws
        // ArrayIndexOutOfBoundsException.
        String[] elements = new String[mElements.length];
        System.arraycopy(mElements, 0, elements, 0, mElements.length);
        elements[elements.length - 1] = name;
        return new Path(elements);
    }

    public void toJson(JSONObject json) {
        json.put("p", new JSONArray(mElements));
    }

    @Override
    public String toString() {
        return join("/");
    }


    @Override
    public int compareTo(Path other) {


        // Segments are compared one by one as strings, and then the shorter path sorts first. For
        // example, a/b before a/c, and a/b before a/b/c, because N1 - N2 is -1.
        int N1 = this.mElements.length;
        int N2 = other.mElements.length;
        int N = Math.min(N1, N2);
        String[] a1 = this.mElements;
        String[] a2 = other.mElements;

        int comp;
        for (int i = 0; i < N; i++) {
            comp = a1[i].compareTo(a2[i]);
            if (comp != 0) {
                return comp;
            }
        }
        return N1 - N2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Path path = (Path) o;

        return Arrays.equals(mElements, path.mElements);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mElements);
    }

    @Override
    public void hash(HashCalculator hc) {
        // Feeds the segments in order, so a/b and b/a give different input. This matches equals
        // and hashCode, which both look only at the segment contents.
        for (String s : mElements) {
            hc.update(s);
        }
    }
}
