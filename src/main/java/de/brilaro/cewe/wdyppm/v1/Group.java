/*
 * Models one group of a project document as a serialized XML element holding an id string, a list
 * of plane ids and a list of subgroups, and offers lookups, edits and area traversals over them.
 * The plane strings are parsed into a lazily rebuilt set of PlaneType values, and every plane edit
 * refreshes that set. Setting the parent document pushes the document and this group down into
 * every subgroup, and area reads reattach each returned area to the document. Most public reads
 * lock the parent document first and the group second; with no parent they lock a fresh object, so
 * only the group monitor, where taken, guards them.
 */
package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.core.collections.IteratorReadOnly;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Hashable;
import de.brilaro.core.lang.Predicate;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import std.Function;

@Root(name = "group")
public class Group implements Iterable<SubGroup>, Hashable, Serializable {
  @Attribute
  private String id;
  /**
   * Transient, so it is null after deserialization or copying until setParentDocument is called.
   */
  private transient ProjectDocument parent;
  @ElementList(entry = "planeid")
  private List<InnerElementString> planes;
  /**
   * Derived from planes and never serialized; null means it must be rebuilt before use.
   */
  private transient Set<PlaneType> planesCache;

  @ElementList(entry = "subgroup")
  private List<SubGroup> subgroups;

  Group() {

  }

  /**
   * Deep-copies the id, plane strings and subgroups, but leaves the parent document and plane
   * cache unset, so the copy is detached until setParentDocument is called.
   */
  static Group createCopy(Group other){
    Group ret = new Group();
    ret.id = other.id;
    if(other.planes!=null){
      ret.planes = new ArrayList<>();
      for(InnerElementString s : other.planes)
        ret.planes.add(new InnerElementString(s.getValue()));
    }

    if(other.subgroups!=null){
      ret.subgroups = new ArrayList<>();
      for(SubGroup s : other.subgroups)
        ret.subgroups.add(SubGroup.createCopy(s));
    }

    return ret;
  }
  /**
   * Also links each subgroup to both the document and this group, so call it again after replacing
   * the subgroup list.
   */
  synchronized void setParentDocument(ProjectDocument parent) {
    this.parent = parent;
    if (subgroups != null)
      for (SubGroup t : subgroups) {
        t.setParent(parent, this);
      }
  }

  public synchronized ProjectDocument getParentDocument() {
    return parent;
  }

  public synchronized GroupId getId() {
    return GroupId.fromString(id);
  }

  synchronized void setId(GroupId id) {
    this.id = id.name();
  }

  /**
   * Parses each stored plane string with PlaneType.fromString and replaces the cache with an
   * unmodifiable set, so duplicates collapse and callers cannot change it.
   */
  private synchronized void rebuildCache() {
    Set<PlaneType> tmp = new HashSet<PlaneType>();
    if (planes != null) {
      for (InnerElementString v : planes) {
        PlaneType s = PlaneType.fromString(v.getValue());
        tmp.add(s);
      }
    }
    planesCache = Collections.unmodifiableSet(tmp);
  }

  public synchronized Collection<PlaneType> getPlanes() {
    if (planesCache == null) {
      rebuildCache();
    }
    return planesCache;
  }

  public List<SubGroupId> filterSubgroupIds(Predicate<SubGroupId> predicate) {
    return de.brilaro.core.collections.Collections.filter(getSubGroupIds(), predicate);
  }

  /**
   * Locks the document before the group, the same order used by the other area and subgroup reads;
   * new code should keep that order.
   */
  public List<SubGroup> filterSubgroups(Predicate<SubGroupId> predicate) {
    Object lock = getParentDocument();
    if (lock == null) {
      lock = new Object();
    }
    synchronized (lock) {
      synchronized (this) {
        List<SubGroupId> list = de.brilaro.core.collections.Collections.filter(getSubGroupIds(), predicate);
        List<SubGroup> ret = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
          SubGroupId id = list.get(i);
          ret.add(getSubGroup(id));
        }
        return ret;
      }
    }
  }

  public List<Area> filterAreasBySubGroupId(Predicate<SubGroupId> predicate) {
    Object lock = getParentDocument();
    if (lock == null) {
      lock = new Object();
    }
    synchronized (lock) {
      synchronized (this) {
        List<SubGroup> subgroups = filterSubgroups(predicate);
        return getSortedAreasInternal(subgroups);
      }
    }
  }

  /**
   * Filters the cached plane set, so the result has no duplicates and its order follows the set's
   * iteration.
   */
  public synchronized List<PlaneType> filterPlaneTypes(Predicate<PlaneType> predicate) {
    return de.brilaro.core.collections.Collections.filter(getPlanes(), predicate);
  }

  public List<Plane> filterPlanes(Predicate<PlaneType> predicate) {
    ProjectDocument doc = getParentDocument();
    Object lock = doc;
    if (lock == null) {
      lock = new Object();
    }
    synchronized (lock) {
      synchronized (this) {
        List<PlaneType> list = filterPlaneTypes(predicate);
        List<Plane> ret = new ArrayList<>();
        for (PlaneType type : list) {
          ret.add(getPlane(type));
        }
        return ret;
      }
    }
  }

  /**
   * Returns null when the group is detached; otherwise the document resolves the plane from this
   * group's id and the given type.
   */
  public Plane getPlane(PlaneType type) {
    if (parent == null) {
      return null;
    } else {
      return getParentDocument().getPlane(getId(), type);
    }
  }

  public synchronized boolean hasPlane(PlaneType type) {
    // A group that has never had a plane reports false without building the cache.
    if (planes == null) return false;
    if (planesCache == null) {
      rebuildCache();
    }
    return planesCache.contains(type);
  }

  /**
   * Removes any existing entry for the type first, so repeated adds leave one entry; the result is
   * always true.
   */
  synchronized boolean addPlane(PlaneType type) {
    if (planes == null) {
      planes = new ArrayList<>();
    } else {
      removePlane(type);
    }

    planes.add(new InnerElementString(type.toString()));
    rebuildCache();
    return true;
  }

  synchronized boolean removePlane(PlaneType type) {
    if (planes == null) return false;

    Iterator<InnerElementString> it = planes.iterator();
    while (it.hasNext()) {
      InnerElementString v = it.next();
      // Matches by enum name, stops after the first match and rebuilds the cache only when
      // something was removed.
      if (type.name().equals(v.getValue())) {
        it.remove();
        rebuildCache();
        return true;
      }
    }

    return false;
  }

  public synchronized boolean hasSubGroup(SubGroupId id) {
    if (subgroups == null) return false;
    for (int i = 0; i < subgroups.size(); i++) {
      SubGroup g = subgroups.get(i);
      // Enum ids are compared by identity.
      if (g.getId() == id) {
        return true;
      }
    }

    return false;
  }

  public synchronized SubGroup getSubGroup(SubGroupId id) {
    for (int i = 0; i < subgroups.size(); i++) {
      SubGroup g = subgroups.get(i);
      if (g.getId() == id) {
        return subgroups.get(i);
      }
    }
    // A missing id ends in an exception rather than a null result.
    throw new RuntimeException("no such subgroup " + id);
  }

  synchronized boolean removeSubGroup(SubGroupId id) {
    if (subgroups == null) return false;
    Iterator<SubGroup> it = subgroups.iterator();
    while (it.hasNext()) {
      SubGroup g = it.next();
      if (g.getId() == id) {
        it.remove();
        return true;
      }
    }

    return false;
  }

  @Override
  public synchronized Iterator<SubGroup> iterator() {
    // A null subgroup list yields an empty iterator rather than an error.
    return new IteratorReadOnly<>(subgroups == null ? Collections.<SubGroup>emptyIterator() : getSubGroups().iterator());
  }

  /**
   * Stamps the id onto the subgroup and drops any existing subgroup with that id, so each id
   * appears at most once; the new one goes to the end of the list.
   */
  synchronized void putSubGroup(SubGroupId id, SubGroup g) {
    g.setId(id);
    removeSubGroup(id);

    if (subgroups == null) {
      subgroups = new ArrayList<>(2);
    }

    subgroups.add(g);
    g.setParent(parent, this);
  }

  synchronized List<SubGroup> getSubGroups() {
    return subgroups;
  }

  synchronized void setSubGroups(List<SubGroup> subgroups) {
    this.subgroups = subgroups;
  }

  /**
   * Always returns a new list, empty when there are no subgroups, so callers can modify it freely.
   */
  public List<SubGroupId> getSubGroupIds() {
    Object lock = getParentDocument();
    if (lock == null) {
      lock = new Object();
    }
    synchronized (lock) {
      synchronized (this) {
        if (subgroups == null) {
          return new ArrayList<>(0);
        }
        List<SubGroupId> ret = new ArrayList<>(subgroups.size());
        for (int i = 0; i < subgroups.size(); i++) {
          SubGroup g = subgroups.get(i);
          ret.add(g.getId());
        }
        return ret;
      }
    }
  }


  /**
   * Converts each enum marker to its name and delegates to the string overload.
   */
  public <T extends Enum<?>> List<Area> collectAreasByMarker(Markers.Namespace namespace, T... markers) {
    Object lock = getParentDocument();
    if (lock == null) {
      lock = new Object();
    }
    synchronized (lock) {
      synchronized (this) {
        int length = markers.length;
        String[] s = new String[length];
        for (int i = 0; i < length; i++) {
          s[i] = markers[i].name();
        }
        return collectAreasByMarker(namespace, s);
      }
    }
  }

  public List<Area> collectAreasByMarker(Markers.Namespace namespace, final String... markers) {
    Object lock = getParentDocument();
    if (lock == null) {
      lock = new Object();
    }
    synchronized (lock) {
      synchronized (this) {
        final ArrayList<Area> ret = new ArrayList<Area>();
        eachArea(new Function<Boolean, Area>() {
          @Override
          public Boolean apply(Area area) {
            // An area carrying several of the requested markers is added once per match, so with
            // markers "a" and "b" both present it appears twice.
            for (String m : markers) {
              if (area.getMarkers().get(namespace).has(m)) {
                ret.add(area);
              }
            }
            return true;
          }
        });
        return ret;
      }
    }
  }

  /**
   * Visits areas in stored subgroup and area order, attaching each to the parent document before
   * the callback; a false result stops the whole walk, not just the current subgroup.
   */
  public void eachArea(Function<Boolean, Area> f) {
    Object lock = getParentDocument();
    if (lock == null) {
      lock = new Object();
    }
    synchronized (lock) {
      if (getSubGroups() == null) {
        return;
      }
      for (int i = 0; i < getSubGroups().size(); i++) {
        SubGroup subgroup = getSubGroups().get(i);
        if (subgroup.getAreas() == null) {
          continue;
        }
        for (int j = 0; j < subgroup.getAreas().size(); j++) {
          Area area = subgroup.getAreas().get(j);
          area.setParentDocument(parent);
          if (!f.apply(area)) {
            return;
          }
        }
      }
    }
  }

  /**
   * Returns areas ordered for drawing; the subgroup list itself is not reordered.
   */
  public List<Area> getSortedAreas() {
    Object lock = getParentDocument();
    if (lock == null) {
      lock = new Object();
    }
    synchronized (lock) {
      synchronized (this) {
        return getSortedAreasInternal(getSubGroups());
      }
    }
  }

  private List<Area> getSortedAreasInternal(List<SubGroup> inputgroups) {
    Object lock = getParentDocument();
    if (lock == null) {
      lock = new Object();
    }
    synchronized (lock) {
      synchronized (this) {
        final List<Area> ret = new ArrayList<Area>();
        if (inputgroups == null) {
          return ret;
        }
        // Sorts a copy so the stored subgroup order is left unchanged.
        List<SubGroup> subgroups = new ArrayList<SubGroup>(inputgroups);
        Collections.sort(subgroups);
        List<Area> bgAreas = new ArrayList<>();
        List<Area> fgAreas = new ArrayList<>();
        for (SubGroup s : subgroups) {
          if (s.getAreas() == null) {
            continue;
          }
          // Foreground areas are sorted per subgroup, while background areas accumulate across all
          // subgroups.
          fgAreas.clear();
          for (Area a : s.getAreas()) {
            if (a.getType() == AreaType.ProductionBackground) {
              bgAreas.add(a);
            } else {
              fgAreas.add(a);
            }
          }
          Collections.sort(fgAreas);
          ret.addAll(fgAreas);
        }

        // Each background area is inserted at the front, so they end up first in reverse order of
        // collection: with A from subgroup 1 and B from subgroup 2 the result starts B, A.
        for (Area a : bgAreas) {
          ret.add(0, a);
        }

        for (int i = 0; i < ret.size(); i++) {
          Area a = ret.get(i);
          a.setParentDocument(parent);
        }
        return ret;
      }
    }
  }

  public boolean hasArea(String internalItemId) {
    ProjectDocument document = getParentDocument();
    if (document == null) {
      return false;
    }
    synchronized (document) {
      // The area must both exist in the document and belong to this exact group instance.
      return getParentDocument().hasArea(internalItemId) &&
              getParentDocument().getArea(internalItemId).getParentGroup() == this;
    }
  }

  @Override
  public void hash(HashCalculator calculator) {
    Object lock = getParentDocument();
    if (lock == null) {
      lock = new Object();
    }
    synchronized (lock) {
      // Feeds the id, then planes, then subgroups in list order, so reordering either list changes
      // the hash.
      calculator.update(id);
      if (planes != null)
        for (InnerElementString s : planes) {
          calculator.update(s);
        }
      if (subgroups != null)
        for (SubGroup g : subgroups) {
          calculator.update(g);
        }
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Group group = (Group) o;
    Object lock = getParentDocument();
    if (lock == null) {
      lock = new Object();
    }
    synchronized (lock) {
      // Compares id, plane strings and subgroups; the parent document and plane cache are ignored.
      if (id != null ? !id.equals(group.id) : group.id != null) return false;
      if (planes != null ? !planes.equals(group.planes) : group.planes != null) return false;
      if (subgroups != null ? !subgroups.equals(group.subgroups) : group.subgroups != null) return false;

      return true;
    }
  }

  @Override
  public int hashCode() {
    Object lock = getParentDocument();
    if (lock == null) {
      lock = new Object();
    }
    synchronized (lock) {
      // Combines as 31 * idHash + contentHashCode(); a group with all fields null hashes to 0.
      int result = id != null ? id.hashCode() : 0;
      result = 31 * result + contentHashCode();
      return result;
    }
  }

  /**
   * Excludes the id, giving 31 * planesHash + subgroupsHash, so groups with equal content but
   * different ids share this value.
   */
  public int contentHashCode() {
    Object lock = getParentDocument();
    if (lock == null) {
      lock = new Object();
    }
    synchronized (lock) {
      int result = planes != null ? planes.hashCode() : 0;
      result = 31 * result + (subgroups != null ? subgroups.hashCode() : 0);
      return result;
    }
  }
}
