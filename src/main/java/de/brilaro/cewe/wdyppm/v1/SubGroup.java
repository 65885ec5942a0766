package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.core.collections.IteratorReadOnly;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Hashable;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import std.Function;

@Root(name = "subgroup")
public class SubGroup implements Comparable<SubGroup>, Iterable<Area>,
        Hashable, Serializable {

    @ElementList(entry = "area")
    private List<Area> areas;
    @Attribute
    private int groupZOrder;
    @Attribute
    private String id;

    private transient ProjectDocument parent;


    SubGroup() {
        //intentinally empty
    }

    /**
     * Binds every area back to this subgroup, its group and the document; the document reference
     * is transient, so this must run again after deserializing before eachArea can lock on it.
     */
    SubGroup setParent(ProjectDocument doc, Group group) {
        parent = doc;
        if (areas != null) {
            for (Area a : areas) {
                a.setParentSubGroup(this);
                a.setParentGroup(group);
                a.setParentDocument(doc);
            }
        }
        return this;

    }

    /**
     * Creates a copy of the given subgroup, including copies of all its areas.
     */
    public static SubGroup createCopy(SubGroup subgroup) {
        // Areas are copied one by one; the parent is not set and must be bound with setParent.
        SubGroup subgroup2 = new SubGroup();
        subgroup2.groupZOrder = subgroup.groupZOrder;
        subgroup2.id = subgroup.id;
        if (subgroup.areas != null) {
            subgroup2.areas = new ArrayList<Area>();
            for (Area a : subgroup.areas) {
                subgroup2.areas.add(Area.createCopy(a));
            }
        }
        return subgroup2;
    }

    /**
     * Returns the z-order of the subgroup.
     *
     * @return The z-order.
     */
    public int getGroupZOrder() {
        return groupZOrder;
    }

    void setGroupZOrder(int groupZOrder) {
        this.groupZOrder = groupZOrder;
    }

    /**
     * Returns the areas of the subgroup.
     *
     * @return the areas.
     */
    List<Area> getAreas() {
        return areas;
    }

    void setAreas(List<Area> areas) {
        this.areas = areas;
    }

    public SubGroupId getId() {
        // Stored as the enum name so the XML attribute reads as text; an unknown name throws.
        return id == null ? null : SubGroupId.valueOf(id);
    }

    public void setId(SubGroupId other) {
        if (other == null) {
            id = null;
        } else {

            id = other.name();
        }
    }

    @Override
    public Iterator<Area> iterator() {
        // Creates the list on first iteration so callers never get a null iterator; the returned
        // iterator cannot remove.
        if (areas == null) {
            areas = new ArrayList<Area>();
        }
        return new IteratorReadOnly<Area>(getAreas().iterator());
    }

    @Override
    public int compareTo(SubGroup another) {
        // Subtraction is fine for the small z-order values used, but values far apart in sign
        // could overflow and invert the order.
        return groupZOrder - another.groupZOrder;
    }

    /**
     * Gets all areas in this subgroup by the given markers. This iterates through all items
     * each single call and thus is not saving any memory.
     * @param markerNamespace the namespace of the marker to filter
     * @param markers the markers to accept
     * @param <T> the marker namespace enum
     * @return a list of items
     */
    public <T extends Enum<?>> List<Area> collectAreasByMarker(Markers.Namespace markerNamespace, T... markers) {
        String[] values = new String[markers.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = markers[i].name();
        }
        return collectAreasByMarker(markerNamespace, values);
    }

    public List<Area> collectAreasByMarker(Markers.Namespace markerNamespace, String... markers) {
        final List<Area> res = new ArrayList<Area>();
        eachArea(new Function<Boolean, Area>() {
            @Override
            public Boolean apply(Area area) {
                for (String marker : markers) {
                    // An area matching several of the given markers is added once per match, so
                    // the result can hold duplicates.
                    if (area.getMarkers().get(markerNamespace).has(marker)) {
                        res.add(area);
                    }
                }
                return true;
            }
        });
        return res;
    }

    /**
     * Utility-method for each area in subgroup.
     * The given Function can return true for next/false for break.
     * Sets for each area parentDocument!
     */
    public void eachArea(Function<Boolean, Area> fn) {
        // Locks the document before this subgroup so every caller takes the two monitors in one
        // order; with no parent a fresh object is used, which no other thread can hold.
        Object internalSync = parent != null ? parent : new Object();
        //keep locking order
        synchronized (internalSync) {
            synchronized (this) {
                if (getAreas() == null) {
                    return;
                }
                // Re-reads the list on each step, so changes to the list made by fn on this thread
                // are seen by the loop.
                for (int i = 0; i < getAreas().size(); i++) {
                    Area a = getAreas().get(i);
                    a.setParentDocument(parent);
                    Boolean cont = fn.apply(a);
                    // A null result from fn throws on unboxing; false stops the walk early.
                    if (!cont) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns a sorted copy of the areas.
     */
    public List<Area> getSortedAreas() {
        List<Area> res = new ArrayList<Area>();
        if (areas == null) {
            return res; //return empty list
        }
        for (Area o : getAreas()) {
            res.add(o);
        }
        Collections.sort(res);
        return res;
    }

    @Override
    public void hash(HashCalculator hashMe) {
        // Same lock order as eachArea, so hashing cannot deadlock against a concurrent walk.
        Object internalSync = parent != null ? parent : new Object();
        //keep locking order
        synchronized (internalSync) {
            synchronized (this) {
                hashMe.update(id);
                hashMe.update(groupZOrder);

                if (areas != null) {
                    for (Area area : areas) {
                        hashMe.update(area);
                    }
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SubGroup subGroup = (SubGroup) o;

        if (groupZOrder != subGroup.groupZOrder) return false;
        // A null list and an empty list count as equal, matching hashCode which gives both 0.
        if (areas != null && !areas.isEmpty() ? !areas.equals(subGroup.areas) : subGroup.areas != null && !subGroup.areas.isEmpty())
            return false;
        return !(id != null ? !id.equals(subGroup.id) : subGroup.id != null);

    }

    @Override
    public int hashCode() {
        int result = groupZOrder;
        // Empty and null lists hash alike to stay consistent with equals.
        result = 31 * result + (areas != null && !areas.isEmpty() ? areas.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }
}
