/*
 * Holds markers as string lists grouped by namespace, parsed from a JSON object whose keys are
 * namespaces and whose values are arrays of marker names, and serialized back to the same shape.
 * ImplMarkers keeps one ImplMarkerSet per namespace, sorted by namespace. Each set keeps its
 * markers sorted, and every change swaps in a new list rather than editing the current one, so an
 * iterator handed out earlier keeps walking the old list. EnumMaskSet is a typed view that reads
 * and writes its parent set's strings through enum constant names. Empty sets count as absent in
 * equals, hashCode and serialize.
 */
package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
 * Sorted.
 */
class ImplMarkers implements Markers {
    /**
     * Null until a namespace is parsed or requested through get. It is kept sorted by namespace,
     * so hashCode folds the sets in the same order for equal objects; get replaces the whole list
     * rather than adding to it.
     */
    private ArrayList<ImplMarkerSet> mMarkerSets;

    /**
     * Parses the given {@link de.brilaro.core.json.JSONObject} as markers.<br>
     * The {@link de.brilaro.core.json.JSONObject} must be structured like that:<br>
     * <code>{"NAMESPACE1": [ "marker0", "marker1", "markerN" ], "NAMESPACE2":
     * [...]}</code>
     */
    ImplMarkers(String markers) {
        // A null or empty string leaves mMarkerSets null, which every method treats as having no
        // namespaces.
        if(markers == null || markers.isEmpty()){
            return;
        }
        JSONObject markersJson = new JSONObject(markers);
        // The list is created only when the object has keys; for {} it stays null and the loop
        // below does nothing.
        if (markersJson.length() > 0) {
            mMarkerSets = new ArrayList<ImplMarkerSet>();
        }
        for (String namespace : markersJson.keySet()) {
            // A value that is not an array gives null here, and its namespace is skipped.
            JSONArray tmp = markersJson.optJSONArray(namespace);
            if (tmp != null) {
                mMarkerSets.add(new ImplMarkerSet(namespace, tmp));
            }
        }
        if (mMarkerSets != null) {
            Collections.sort(mMarkerSets);
        }
    }

    /**
     * Creates a deep copy of the given object.
     */
    ImplMarkers(ImplMarkers toCopy) {
        // Each set goes through its copy constructor, so the copy owns new lists and a later put
        // on either side does not show on the other.
        if (toCopy.mMarkerSets != null) {
            mMarkerSets = new ArrayList<ImplMarkerSet>(toCopy.mMarkerSets.size());
            for (int i = 0; i < toCopy.mMarkerSets.size(); i++) {
                mMarkerSets.add(new ImplMarkerSet(toCopy.mMarkerSets.get(i)));
            }
            Collections.sort(mMarkerSets);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // Each list reference is read under its own object's lock, one lock at a time, so two
        // threads comparing a and b in opposite order never hold both locks.
        ArrayList<ImplMarkerSet> ml;
        synchronized (this) {
            ml = mMarkerSets;
        }
        ArrayList<ImplMarkerSet> mr;
        synchronized (o) {
            mr = ((ImplMarkers) o).mMarkerSets;
        }
        // Null and empty lists both mean no markers, so an object parsed from an empty string
        // equals one whose namespaces were all cleared.
        if ((ml == null || ml.size() == 0) && (mr == null || mr.size() == 0)) {
            return true;
        }
        if (ml == null) ml = new ArrayList<ImplMarkerSet>();
        if (mr == null) mr = new ArrayList<ImplMarkerSet>();
        // Namespaces and the markers inside them are compared, matching hashCode.
        if (!allNamespacesFromXinY(ml, mr)) return false;
        // The reverse pass catches sets found only on the right. Example: left {a:[x], b:[]} and
        // right {a:[x]} are equal, because b is empty and skipped in both passes.
        return allNamespacesFromXinY(mr, ml);
    }

    /**
     * Returns true if every non-empty set in the first list has an equal non-empty set (same
     * namespace and markers) in the second list.
     */
    private synchronized boolean allNamespacesFromXinY(ArrayList<ImplMarkerSet> ml, ArrayList<ImplMarkerSet> mr) {
        // The outer loop is labelled so that a match in the inner loop moves straight on to the
        // next left set. A left set with no markers needs no partner, and empty right sets are
        // never taken as partners. In the worst case there is one equals call per pair.
        nextMLSet:
        for (int mli = 0; mli < ml.size(); mli++) {
            ImplMarkerSet a = ml.get(mli);
            if (a.getSize() == 0) {
                continue;
            }
            for (int mri = 0; mri < mr.size(); mri++) {
                if (mr.get(mri).getSize() == 0) {
                    continue;
                }
                //test if we find something
                if (mr.get(mri).equals(a)) {
                    //found something, everything ok so far
                    continue nextMLSet;
                }
            }

            //found a result which cannot be found in the right markers
            return false;
        }

        //everything in the left is an a subset of the right, so its true
        return true;
    }

    @Override
    public synchronized int hashCode() {
        // Empty sets are skipped, as equals ignores them, and the sorted order keeps the fold
        // order the same for equal objects. Example: a single set with hash h gives 31 × 1 + h =
        // 31 + h.
        int result = 1;
        if (mMarkerSets != null && mMarkerSets.size() > 0) {
            for (int i = 0; i < mMarkerSets.size(); i++) {
                ImplMarkerSet tmp = mMarkerSets.get(i);
                if (tmp.getSize() > 0) {
                    result = 31 * result + tmp.hashCode();
                }
            }
        }
        return result;
    }

    @Override
    public synchronized ImplMarkerSet get(Namespace namespace) {
        // Lookup compares namespace.getId() with each stored namespace. A miss is not an error: it
        // creates an empty set, so get adds an entry as a side effect.
        ArrayList<ImplMarkerSet> marks = mMarkerSets;
        if (marks == null) {
            marks = new ArrayList<ImplMarkerSet>();
        }

        //check if already in
        for (int i = 0; i < marks.size(); i++) {
            ImplMarkerSet mark = marks.get(i);
            if (mark.getNamespace().equals(namespace.getId())) {
                return mark;
            }
        }

        //create new marker
        ArrayList<ImplMarkerSet> sortedMarksWithNull = new ArrayList<ImplMarkerSet>(marks.size() + 1);
        addAll(marks, sortedMarksWithNull);
        ImplMarkerSet mark = new ImplMarkerSet(namespace.getId());
        sortedMarksWithNull.add(mark);
        Collections.sort(sortedMarksWithNull);
        mMarkerSets = sortedMarksWithNull;
        return mark;
    }

    @Override
    public synchronized boolean remove(Namespace namespace) {
        // Removal clears the namespace's markers but keeps its set in the list, so a later get
        // returns the same set object. True means the namespace was present, even when it already
        // had no markers.
        if (mMarkerSets == null) {
            return false;
        }
        for (int i = 0; i < mMarkerSets.size(); i++) {
            ImplMarkerSet tmp = mMarkerSets.get(i);
            if (tmp.getNamespace().equals(namespace.getId())) {
                tmp.clear();
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized <M extends Enum<M>> MarkerSet<M> get(Namespace namespace, Class<M> have) {
        // get creates the namespace's set when it is missing, and asEnumSet hands back one cached
        // view per enum class.
        return get(namespace).asEnumSet(have);
    }

    synchronized String serialize() {
        if (mMarkerSets == null || mMarkerSets.size() == 0) {
            return null;
        }
        Collections.sort(mMarkerSets);
        JSONObject content = new JSONObject();
        //construct jsonarrays in objects for each namespace, but only if there are namespaces available
        for (int i = 0; i < mMarkerSets.size(); i++) {
            ImplMarkerSet mark = mMarkerSets.get(i);
            ArrayList<String> list = mark.mList;
            // Namespaces without markers are left out, so a document whose sets are all empty
            // serializes to null rather than to an empty object. Example: a:[] and b:[x] give an
            // object with only key b.
            if (list != null && list.size() > 0) {
                content.put(mark.getNamespace(), list);
            }
        }
        return content.length() != 0 ? content.toString() : null;
    }

    /**
     * Copies references in order into a target that callers create with spare room for one more
     * element before appending.
     */
    private static <E> void addAll(ArrayList<E> from, ArrayList<E> to) {
        for (int i = 0; i < from.size(); i++) {
            to.add(from.get(i));
        }
    }

    /**
     * One shared, stateless instance serves every element type through the unchecked create
     * method; hasNext is false, so loops over an empty set end at once.
     */
    private static class EmptyIterator<E> implements Iterator<E> {

        private static final EmptyIterator sEmptyIterator = new EmptyIterator();

        private static <E> Iterator<E> create() {
            return sEmptyIterator;
        }

        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public E next() {
            return null;
        }
    }

    /**
     * A synchronized, sorted set of the markers of one namespace. Modifications replace the
     * underlying list with a new copy.
     */
    class ImplMarkerSet implements MarkerSet<String>, Comparable<ImplMarkerSet> {
        /**
         * Fixed for the life of the set, and the key used by compareTo and equals.
         */
        private final String mNamespace;
        /**
         * Null until markers are parsed or first put. Every change replaces this reference with a
         * new sorted list, and EnumMaskSet views read and write it directly.
         */
        private ArrayList<String> mList;
        /**
         * Cache of typed views, one per enum class as found by asEnumSet. It is replaced by a
         * grown copy when a view is added.
         */
        private ArrayList<EnumMaskSet<?>> mEnumSet;

        ImplMarkerSet(ImplMarkerSet toCopy) {
            ArrayList<String> tmp;
            // The source is locked while its fields are read, so none of its synchronized methods
            // can swap its list midway through the copy.
            synchronized (toCopy) {
                mNamespace = toCopy.mNamespace;
                tmp = toCopy.mList;
                if (tmp != null) {
                    mList = new ArrayList<String>(tmp);
                }
                ArrayList<EnumMaskSet<?>> enumArray = toCopy.mEnumSet;
                if (enumArray != null) {
                    mEnumSet = new ArrayList<EnumMaskSet<?>>(enumArray.size());
                    for (int i = 0; i < mEnumSet.size(); i++) {
                        mEnumSet.add(new EnumMaskSet(this, enumArray.get(i).getEnumType()));
                    }
                }
                if (mList != null) {
                    Collections.sort(mList);
                }
            }
        }

        ImplMarkerSet(String namespace) {
            mNamespace = namespace;
        }

        /**
         * Entries for which optString gives null are left out, and the rest are sorted into the
         * order that put keeps.
         */
        ImplMarkerSet(String namespace, JSONArray jsonArray) {
            mNamespace = namespace;
            mList = new ArrayList<String>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                String sVal = jsonArray.optString(i, null);
                if (sVal != null) {
                    mList.add(sVal);
                }
            }
            Collections.sort(mList);
        }

        @Override
        public synchronized void removeAll() {
            if (mList != null) {
                mList = new ArrayList<String>(mList.size());
            }
        }

        @Override
        public synchronized int compareTo(ImplMarkerSet another) {
            // Plain String order of namespaces, used by Collections.sort on the outer list.
            return mNamespace.compareTo(another.mNamespace);
        }

        public synchronized String getNamespace() {
            return mNamespace;
        }

        synchronized <E extends Enum<E>> EnumMaskSet<E> asEnumSet(Class<E> type) {
            // Views are matched on the Class object itself. A miss builds a new view, appends it
            // to a copy of the cache and swaps the copy in.
            ArrayList<EnumMaskSet<?>> enumArray = mEnumSet;
            if (enumArray == null) {
                enumArray = new ArrayList<EnumMaskSet<?>>();
            }
            for (int i = 0; i < enumArray.size(); i++) {
                EnumMaskSet<E> enumMaskSet = (EnumMaskSet<E>) enumArray.get(i);
                if (enumMaskSet.getEnumType() == type) {
                    return enumMaskSet;
                }
            }
            ArrayList<EnumMaskSet<?>> newEnumArray = new ArrayList<EnumMaskSet<?>>(enumArray.size() + 1);
            addAll(enumArray, newEnumArray);
            EnumMaskSet<E> maskSet = new EnumMaskSet<E>(this, (Class) type);
            newEnumArray.add(maskSet);
            mEnumSet = newEnumArray;
            return maskSet;
        }

        @Override
        public synchronized int getSize() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public synchronized boolean has(String elem) {
            return mList != null && mList.contains(elem);
        }

        @Override
        public synchronized boolean remove(String elem) {
            // Like put, this remove swaps in a changed copy instead of changing the list in place.
            boolean result = mList != null && mList.contains(elem);
            if (result) {
                ArrayList<String> newMList = new ArrayList<String>(mList);
                newMList.remove(elem);
                Collections.sort(newMList);
                mList = newMList;
            }
            return result;
        }

        @Override
        public synchronized boolean put(String elem) {
            // The first put creates the list. The duplicate check runs before copying, so a
            // present element returns false and leaves the list alone. Otherwise the copy gets the
            // element, is sorted and replaces the old list. Example: [a, c] plus b becomes [a, b,
            // c].
            if (mList == null) {
                mList = new ArrayList<String>();
            }
            //check if elem is already in
            for (int i = 0; i < mList.size(); i++) {
                String tmp = mList.get(i);
                if (tmp.equals(elem)) {
                    return false;
                }
            }
            ArrayList<String> newMList = new ArrayList<String>(mList.size() + 1);
            addAll(mList, newMList);
            newMList.add(elem);
            Collections.sort(newMList);
            mList = newMList;
            return true;
        }

        @Override
        public synchronized Iterator<String> iterator() {
            // Because changes swap in new lists, the returned iterator walks the list as it was at
            // this call.
            if (mList == null || mList.size() == 0) {
                return EmptyIterator.create();
            }
            return mList.iterator();
        }

        /**
         * Deletes all markers from this namespace.
         */
        private synchronized void clear() {
            // Clearing a null or empty list does nothing; otherwise a new empty list is swapped
            // in.
            if (mList == null || mList.size() == 0) {
                return;
            }
            mList = new ArrayList<String>();
        }

        @Override
        public synchronized int hashCode() {
            // Empty and null lists both add 0, in line with equals, which treats them as equal.
            int result = mNamespace != null ? mNamespace.hashCode() : 0;
            result = 31 * result + (mList != null && mList.size() != 0 ? mList.hashCode() : 0);
            return result;
        }

        @Override
        public synchronized boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ImplMarkerSet left = this;
            ImplMarkerSet right = (ImplMarkerSet) o;
            if (left.mNamespace != null ? !left.mNamespace.equals(right.mNamespace) : right.mNamespace != null)
                return false;

            //list check
            ArrayList<String> ml = left.mList;
            ArrayList<String> mr = right.mList;
            // Null and empty count as the same. After this check, only two non-empty lists reach
            // the ordered element comparison, which works because both lists are kept sorted.
            if ((ml == null || ml.size() == 0) && (mr == null || mr.size() == 0)) {
                return true;
            }
            if (ml == null && mr != null) return false;
            if (ml != null && mr == null) return false;

            if (ml.size() != mr.size()) {
                return false;
            }

            return ml.equals(mr);
        }
    }

    /**
     * A special set view to a MarkerSet to provide a type safe access via a single enum type.
     */
    class EnumMaskSet<E extends Enum<E>> implements MarkerSet<E> {
        /**
         * The view stores no markers. Each method reads mParent.mList when called and writes by
         * replacing that reference.
         */
        private final ImplMarkerSet mParent;
        private final Class<Enum<?>> mEnumType;

        EnumMaskSet(ImplMarkerSet parent, Class<Enum<?>> enumType) {
            mParent = parent;
            mEnumType = enumType;
        }

        @Override
        public synchronized boolean has(E elem) {
            // Matching is by constant name, so a stored string that names no constant of this enum
            // is never reported.
            if (elem == null) {
                return false;
            }
            ArrayList<String> list = mParent.mList;
            if (list == null) {
                return false;
            }
            for (int i = 0; i < list.size(); i++) {
                String tmp = list.get(i);
                if (elem.name().equals(tmp)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public synchronized void removeAll() {
            //to prevent deleting our parent list, we must sort out everything else compatible
            ArrayList<String> list = mParent.mList;
            if (list == null) {
                return;
            }
            ArrayList<String> newList = new ArrayList<String>(list);
            // Only strings equal to a constant name of this enum are removed from the copy, and
            // other markers of the namespace stay. Example: [OTHER, X] with an enum whose only
            // constant is X leaves [OTHER].
            Enum<?>[] constants = mEnumType.getEnumConstants();
            for (int i = 0; i < list.size(); i++) {
                String tmp = list.get(i);
                for (Enum<?> constant : constants) {
                    if (constant.name().equals(tmp)) {
                        newList.remove(tmp);
                        break;
                    }
                }
            }
            mParent.mList = newList;
        }

        @Override
        public synchronized int getSize() {
            // Counts only strings that name a constant of this enum, so it can be smaller than the
            // parent's getSize.
            return wrapCompatibleStrings().size();
        }

        @Override
        public synchronized boolean remove(E elem) {
            if (elem == null) {
                return false;
            }
            ArrayList<String> list = mParent.mList;
            if (list == null) {
                return false;
            }
            // The first matching index is removed from a copy, which then replaces the parent
            // list. The copy keeps the parent's sorted order, so no sort is needed.
            for (int i = 0; i < list.size(); i++) {
                String tmp = list.get(i);
                if (elem.name().equals(tmp)) {
                    list = new ArrayList<String>(list);
                    list.remove(i);
                    mParent.mList = list;
                    return true;
                }
            }
            return false;
        }

        @Override
        public synchronized boolean put(E elem) {
            if (elem == null) {
                return false;
            }
            // The parent is locked as well, so this write cannot interleave with the parent's own
            // synchronized put or remove, which also replace mList.
            synchronized (mParent) {
                ArrayList<String> list = mParent.mList;
                if (list == null) {
                    list = new ArrayList<String>();
                }
                //check if elem is already in
                for (int i = 0; i < list.size(); i++) {
                    String tmp = list.get(i);
                    if (elem.name().equals(tmp)) {
                        return false;
                    }
                }

                ArrayList<String> newCopyList = new ArrayList<String>(list.size() + 1);
                addAll(list, newCopyList);
                newCopyList.add(elem.name());
                Collections.sort(newCopyList);
                mParent.mList = newCopyList;
                return true;
            }
        }

        @Override
        public Iterator<E> iterator() {
            // An empty parent gives the shared empty iterator. Otherwise wrapCompatibleStrings
            // builds a fresh list, so the iterator walks a snapshot that later changes do not
            // affect.
            ArrayList<String> list = mParent.mList;
            if (list == null || list.size() == 0) {
                return EmptyIterator.create();
            }
            //wrap them transparently and return underlying iterator
            return wrapCompatibleStrings().iterator();
        }

        synchronized ArrayList<E> wrapCompatibleStrings() {
            ArrayList<String> list = mParent.mList;
            if (list == null) {
                return new ArrayList<E>(0);
            }
            // Output follows the parent's sorted string order, not enum ordinal order, and strings
            // with no matching constant are skipped. Example: stored [A, B, Z] with constants A
            // and B yields [A, B].
            ArrayList<E> markers = new ArrayList<E>(list.size());
            for (int i = 0; i < list.size(); i++) {
                String tmp = list.get(i);
                Enum[] constants = mEnumType.getEnumConstants();
                for (Enum constant : constants) {
                    if (constant.name().equals(tmp)) {
                        E value = (E) constant;
                        markers.add(value);
                    }
                }
            }
            return markers;
        }

        Class<Enum<?>> getEnumType() {
            return mEnumType;
        }
    }
}
