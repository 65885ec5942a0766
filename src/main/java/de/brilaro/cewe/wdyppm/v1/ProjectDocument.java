/*
 * Holds a project document read from and written to a "ppm" XML root: planes keyed by plane type
 * and group id, groups that contain subgroups that contain areas, editor settings, and typed
 * property objects stored as JSON strings. Lookups go through three lazily built transient caches
 * (the plane map, the area-by-id map and the live property objects), each rebuilt from the
 * serialized lists while it is null. Area operations keep a z order inside each subgroup by
 * shifting neighbouring z values. Live property objects are turned back into JSON only in
 * beforeMarshal, which equals, hashCode, hash and copying also call. Most methods synchronize on
 * the document instance.
 */
package de.brilaro.cewe.wdyppm.v1;

import com.brilaro.wdg.RectF;

import de.brilaro.core.collections.IteratorReadOnly;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Hashable;
import de.brilaro.core.log.Log;
import de.brilaro.property.PropertyObserver;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertySet;
import de.brilaro.property.PropertyWrite;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.MarshalledObject;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.UnmarshalledObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.LoggerFactory;

import std.Function;

/**
 * Iterating a document yields its groups in list order, and getResources answers the
 * ProjectResourceAccess contract.
 */
@Root(name = "ppm")
public class ProjectDocument implements Iterable<Group>, Hashable, UnmarshalledObject, MarshalledObject, ProjectResourceAccess {
	private static final boolean DEBUG = false;


	/**
	 * Composite key of planesCache; a null group stands for a plane not bound to any group, which
	 * getPlane uses as a fallback for every group.
	 */
	private static class PlaneTypeGroupIdKey {
		PlaneType plane;
		GroupId group;

		private PlaneTypeGroupIdKey(PlaneType plane, GroupId group) {
			this.plane = plane;
			this.group = group;
		}


		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((group == null) ? 0 : group.hashCode());
			result = prime * result + ((plane == null) ? 0 : plane.hashCode());
			return result;
		}


		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			PlaneTypeGroupIdKey other = (PlaneTypeGroupIdKey) obj;
			// Group and plane are compared with != rather than equals, so two keys only match when
			// they hold the very same GroupId and PlaneType instances.
			if (group != other.group) {
				return false;
			}
			if (plane != other.plane) {
				return false;
			}
			return true;
		}


	}

	/**
	 * Unchecked, so the throws clauses on the methods below do not force callers to catch it.
	 */
	public static class ValidationException extends RuntimeException {


        private static final long serialVersionUID = 7986842031860475955L;

		public ValidationException(){

		}
		public ValidationException(String msg, Throwable t) {
			super(msg, t);
		}

		public ValidationException(String msg) {
			super(msg);
		}

		public ValidationException(Throwable t) {
			super(t);
		}

	}

	/**
	 * Kept as an XML attribute; getArticleIdAsInt parses it as an int.
	 */
	@Attribute
	@Deprecated
	String articleId;
	@Attribute
	@Deprecated
	int versionModel;

	@Attribute
	@Deprecated
	int versionSpecification;

	/** modeltype encoded at {@link PlaneType} */
	@ElementList(entry = "plane")
	List<Plane> planes;

	/**
	 * May be absent after reading XML; unmarshalComplete and getEditorSettings create a default
	 * instance.
	 */
	@Element
	EditorSettings editorSettings;

	/**
	 * Live list that stays null until a group is added or getGroups runs; getGroupsInternal and
	 * setGroups hand it out and replace it without copying.
	 */
	@ElementList(entry = "group")
	protected List<Group> groups;

	/**
	 * Serialized form of mAutoPropertiesCache: each entry holds an id, a class name used as type
	 * hint and JSON data; it lags behind the live objects until serializeProperties runs.
	 */
	@ElementList(entry = "p")
	List<Properties> properties;

	// all members that starts with prefix mAutoProperties is part of an construction to support managed and typed key-value pairs
	private transient ArrayList<TransientPropertyEntry> mAutoPropertiesCache;
	/**
	 * Dirty flag: set by the observer on any property assignment and by adding or removing an
	 * entry, cleared only by serializeProperties.
	 */
	private transient boolean mAutoPropertiesChanged;
	/**
	 * One observer per document, attached to every writable property of every live property
	 * object, so editing such an object marks this document for reserialization.
	 */
	private transient final PropertyObserver mGenericPropertyObserver = new PropertyObserver() {
		@Override
		public void onAssigned(PropertyWrite emitter, Object oldValue, Object newValue) {
			mAutoPropertiesChanged = true;
		}
	};
	/**
	 * Pairs a live property object with its id and the class name that ensureAutoproperties and
	 * serializeProperties pass to Class.forName.
	 */
	private static class TransientPropertyEntry {
		private final String mId;
		private final String mTypeName;
		private final Object mInstance;

		public TransientPropertyEntry(String id, String typeName, Object object) {
			mId = id;
			mTypeName = typeName;
			mInstance = object;
		}

		public String getId() {
			return mId;
		}

		public String getTypeName() {
			return mTypeName;
		}

		public Object getInstance() {
			return mInstance;
		}
	}

	/**
	 * @param typeResult: the compiler resolved type. It is required that the given type can be instantiated for JSON in the same sense
	 * @param id          : a arbitrary, active id. Note that currently two different types cannot use the same id.
	 * @return a non null, cached instance. Changes are forwarded to the internal string representation. Do never instantiate them, but getProperties. You cannot read back other property types.
	 */
	public <E> E getProperties(Class<E> typeResult, String id) throws ValidationException {
		// Linear search by id; the first match decides, so an id is bound to one type, and a match
		// whose instance is not assignable to typeResult throws instead of adding a second entry
		// under the same id.
		synchronized (this){
			ArrayList<TransientPropertyEntry> auto = ensureAutoproperties();
			for (int i = 0, l = auto.size(); i < l; i++) {
				if (auto.get(i).getId().equals(id)) {
					if (!typeResult.isAssignableFrom(auto.get(i).getInstance().getClass())) {
						throw new ValidationException("the property " + id + " already exists with type '" + auto.get(i).getTypeName() + "' but is not compatible with the given type '" + typeResult + "'");
					} else {
						return (E) auto.get(i).getInstance();
					}
				}
			}
			// Copy-on-write: a new list gets the entry and replaces the cache, so the previous
			// list object is left unchanged.
			ArrayList<TransientPropertyEntry> newTransient = new ArrayList<>(auto);
			// The class name stored next to the new instance is what serializeProperties later
			// uses to write it and ensureAutoproperties uses to read it back.
			Object instance = de.brilaro.property.Properties.autoImplement(typeResult);
			TransientPropertyEntry transientPropertyEntry = new TransientPropertyEntry(id, typeResult.getName(), instance);
			newTransient.add(transientPropertyEntry);
			mAutoPropertiesCache = newTransient;
			mAutoPropertiesChanged = true;
			// Observers are attached before returning, so assignments on the new object from now
			// on set the dirty flag.
			propertiesSetListeners(instance);
			return (E) instance;
		}
	}

	/**
	 * A random UUID as id makes a new entry each call; the id is not returned, so the object can
	 * later be found through getProperties(Class) or removed with propertiesRemove.
	 */
	public <E> E createProperties(Class<E> typeResult) throws ValidationException {
		return getProperties(typeResult, UUID.randomUUID().toString());
	}

	/**
	 * The first call of any property method parses all stored JSON, so even this check can throw
	 * ValidationException.
	 */
	public boolean propertiesExist(String id) {
		synchronized (this){
			ArrayList<TransientPropertyEntry> auto = ensureAutoproperties();
			for (int i = 0, l = auto.size(); i < l; i++) {
				if (auto.get(i).getId().equals(id)) {
					return true;
				}
			}
			return false;
		}
	}

	public <E> void propertiesRemove(E object) {
		synchronized (this){
			ArrayList<TransientPropertyEntry> auto = ensureAutoproperties();
			for (int i = 0, l = auto.size(); i < l; i++) {
				// An object not in the cache is ignored silently; a match replaces the cache with
				// a copy lacking that entry and sets the dirty flag.
				if (auto.get(i).getInstance() == object) { // cannot compare by details, might be compound or other types
					ArrayList<TransientPropertyEntry> newTransient = new ArrayList<>(auto);
					newTransient.remove(i);
					mAutoPropertiesCache = newTransient;
					mAutoPropertiesChanged = true;
				}
			}

		}
	}

	private void propertiesSetListeners(Object propertiesInstance) {
		synchronized (this){
			// Wraps the plain object in a PropertySet so the overload below can walk its
			// properties.
			propertiesSetListeners(PropertySet.create(propertiesInstance));
		}
	}


	/**
	 * Walks nested property sets depth-first, so observers also sit on properties of nested sets;
	 * read-only properties get no observer.
	 */
	private void propertiesSetListeners(PropertySet set) {
		synchronized (this){
			for (PropertyRead read : set) {
				if (read instanceof PropertyWrite) {
					PropertyWrite w = (PropertyWrite) read;
					w.addObserver(mGenericPropertyObserver);
				}
			}
			for (PropertySet psc : set.getPropertySets()) {
				propertiesSetListeners(psc);
			}
		}
	}

	/**
	 * @return the list of modifyable instances which inherit or extend the given result type
	 */
	public <E> List<E> getProperties(Class<E> typeResult) throws ValidationException {
		// Filters by type, not id: every cached instance whose class is typeResult or a subtype is
		// returned in cache order in a new list, and the objects are the live ones, so writing to
		// them marks the document dirty.
		synchronized (this){
			ArrayList<TransientPropertyEntry> auto = ensureAutoproperties();
			ArrayList<E> res = new ArrayList<>(auto.size());
			for (int i = 0, s = auto.size(); i < s; i++) {
				Class clazz = auto.get(i).getInstance().getClass();
				if (typeResult.isAssignableFrom(clazz)) {
					res.add((E) auto.get(i).getInstance());
				}
			}
			return res;
		}
	}

	/**
	 * create internal entries from json if required.
	 *
	 * @return the internal entries as a array, for performance
	 */
	private ArrayList<TransientPropertyEntry> ensureAutoproperties() throws ValidationException {
		synchronized (this){
			// Built only once: while the cache is non-null, later changes to the properties field
			// are not read back, and the field is instead regenerated from the cache by
			// serializeProperties.
			if (mAutoPropertiesCache == null) {
				ArrayList<TransientPropertyEntry> arr = new ArrayList<>();
				if (properties != null) {

					for (Properties p : properties) {
						String typeHint = p.getTypeHint();
						JSONObject json = new JSONObject(p.getData());
						try {
							Class<?> clz = Class.forName(typeHint);
							Object o = de.brilaro.property.Properties.read(clz, json).get();
							TransientPropertyEntry entry = new TransientPropertyEntry(p.getId(),p.getTypeHint(),o);
							propertiesSetListeners(o);
							arr.add(entry);
						} catch (Exception e) {
							// Any failure aborts the whole load; mAutoPropertiesCache stays null,
							// so the next call parses every entry again from the start.
							throw new ValidationException("unable to create auto property from " + p.getId() + " of type " + p.getTypeHint() + " with data " + p.getData(), e);
						}

					}
				}
				mAutoPropertiesCache = arr;
			}
			return mAutoPropertiesCache;
		}
	}

	/**
	 * Rebuilds the properties list from the live objects in cache order and clears the dirty flag;
	 * the list is replaced only after every entry has been written.
	 */
	private void serializeProperties() throws ValidationException {
		synchronized (this){
			ArrayList<TransientPropertyEntry> auto = ensureAutoproperties();
			ArrayList<Properties> arr = new ArrayList<>(auto.size());
			for (int i = 0, s = auto.size(); i < s; i++) {
				TransientPropertyEntry transientPropertyEntry = auto.get(i);
				Properties p = new Properties();
				p.setId(transientPropertyEntry.getId());
				p.setTypeHint(transientPropertyEntry.getTypeName());
				try {
					// Writes the instance through the class named in its type hint, so a type that
					// Class.forName cannot load fails here.
					JSONObject o = (JSONObject) de.brilaro.property.Properties.write((Class) Class.forName(transientPropertyEntry.getTypeName()), transientPropertyEntry.getInstance(), JSONObject.class).get();
					p.setData(o.toString());

				} catch (Exception e) {
					// A failure leaves properties and the dirty flag as they were before the call.
					throw new ValidationException("failed to serialize properties " + p.getId() + " of type " + p.getTypeHint(), e);
				}
				arr.add(p);
			}
			properties = arr;
			mAutoPropertiesChanged = false;
		}
	}


	/**
	 * A new instance with all members copied to the new instance.
	 *
	 * @return a <b>completely</b> new instance.
	 */
	public static ProjectDocument createCopy(ProjectDocument o) {
		// Locks the source so its lists cannot change while they are copied.
		synchronized (o){
			ProjectDocument cp = new ProjectDocument();
			return createCopyInternal(o, cp);
		}
	}

	protected static <E extends ProjectDocument> E createCopyInternal(E o, E cp) {
		synchronized (o){
			synchronized (cp){
				// beforeMarshal first makes the source's properties list reflect every live
				// property object; the copy receives only the serialized entries and builds its
				// own live objects lazily from them.
				o.beforeMarshal();
				cp.articleId = o.articleId;
				cp.editorSettings = EditorSettings.createCopy(o.editorSettings);
				cp.versionModel = o.versionModel;
				cp.versionSpecification = o.versionSpecification;
				// Groups are copied one by one and pointed at the copy; the plane and area caches
				// of the copy stay null and are built on first use from the copied lists.
				if (o.groups != null) {
					cp.groups = new ArrayList<Group>();
					for (Group group : o.groups) {
						Group cpGroup = Group.createCopy(group);
						cp.groups.add(cpGroup);
						cpGroup.setParentDocument(cp);
					}
				}
				if (o.planes != null) {
					cp.planes = new ArrayList<Plane>();
					for (Plane plane : o.planes) {
						cp.planes.add(Plane.createCopy(plane));
					}
				}
				cp.editorSettings = EditorSettings.createCopy(o.editorSettings);
				if (o.properties != null) {
					ArrayList<Properties> arr = new ArrayList<>(o.properties.size());
					for (Properties p : o.properties) {
						Properties cpp = Properties.createCopy(p);
						arr.add(cpp);
					}
					cp.properties = arr;
				}
			}
		}
		return cp;

	}

	/**
	 * @return An instance, which has been created with an empty constructor and no data is holding.
	 * This is the same as using the constructor explicitly.
	 */
	public static ProjectDocument createEmpty() {
		return new ProjectDocument();
	}

	/**
	 * Leaves every list null; createEmpty, createCopy and subclasses reach it.
	 */
	protected ProjectDocument() {
	}


	public String getArticleId() {
		synchronized (this){
			return articleId;
		}
	}

	public int getArticleIdAsInt() {
		// Integer.parseInt throws NumberFormatException when the id is null or not a decimal
		// integer.
		return Integer.parseInt(getArticleId());
	}
	
	
	
	public void setArticleId(String articleId) {
		synchronized (this){
			this.articleId = articleId;
		}
	}

	@Deprecated
	public int getVersionModel() {
		synchronized (this){
			return versionModel;
		}
	}
	@Deprecated
	public void setVersionModel(int versionModel) {
		synchronized (this){
			this.versionModel = versionModel;
		}
	}
	@Deprecated
	public int getVersionSpecification() {
		synchronized (this){
			return versionSpecification;
		}
	}
	@Deprecated
	public void setVersionSpecification(int versionSpecification) {
		synchronized (this){
			this.versionSpecification = versionSpecification;
		}
	}


	public void connectPlane(GroupId destGroupId, PlaneType planeType) throws ValidationException {
		synchronized (this){
			// getPlane throws when neither the exact pair nor a group-less plane of that type
			// exists; it returns null only when the document has no planes list, which ends in
			// InternalError.
			Plane plane = getPlane(destGroupId, planeType);
			if (plane == null) {
				throw new InternalError();
			}
			// Registers the plane type on the group; getGroup throws for an unknown group.
			getGroup(destGroupId).addPlane(planeType);
		}
	}

	public void putPlane(GroupId groupId, PlaneType planeType, Plane plane) throws ValidationException {
		if (planeType == null) {
			throw new IllegalArgumentException();
		}
		if (plane == null) {
			throw new IllegalArgumentException();
		}
		// Keeps at most one plane per (type, group): an older plane under the same key is dropped
		// from the list before the new one is stored.
		synchronized (this){
			if (planes == null) {
				planes = new ArrayList<>();
			}
			initCache();
			Plane buf = planesCache.get(new PlaneTypeGroupIdKey(planeType, groupId));
			if (buf != null) {
				planes.remove(buf);
			}
			// A null groupId stores a group-less plane that getPlane offers as fallback for every
			// group; a non-null groupId must name an existing group, else getGroup throws before
			// the new plane is stored.
			if (groupId != null) {
				getGroup(groupId).addPlane(planeType);
			}

			// The plane's own id and group id are overwritten so its fields agree with its cache
			// key, since initCache rebuilds keys from these fields.
			plane.setId(planeType);
			plane.setGroupId(groupId);
			planesCache.put(new PlaneTypeGroupIdKey(planeType, groupId), plane);
			planes.add(plane);
		}

	}

	public void removePlane(Plane plane) throws ValidationException {
		if (plane == null) {
			throw new IllegalArgumentException();
		}
		synchronized (this){
			// The plane must be in the list by equals and belong to an existing group, so a
			// group-less plane cannot be removed here.
			initCache();
			if (planes == null || !planes.contains(plane)) {
				throw new ValidationException("Plane does not exist: " + plane);
			}
			GroupId groupId = plane.getGroupId();
			if (groupId == null) {
				throw new ValidationException("HAVOC! Existing plane has no group id!");
			}
			Group group = getGroup(groupId);
			if (group == null) {
				throw new ValidationException("TERROR! Existing plane has null-group!");
			}
			group.removePlane(plane.getId());
			planes.remove(plane);
			// The cache is dropped and rebuilt from the list rather than patched.
			planesCache = null;
			initCache();
		}
	}

	public Plane getPlane(GroupId groupId, PlaneType planeType) throws ValidationException {
		// This null check runs before taking the lock; a null return means the document has no
		// planes list at all.
		if (planes == null) {
			return null;
		}
		synchronized (this){
			initCache();
			// Exact key first, then the group-less plane of the same type: with no plane under
			// (G1, T) but one under (null, T), the latter is returned; otherwise a miss throws.
			Plane res = planesCache.get(new PlaneTypeGroupIdKey(planeType, groupId));
			if (res == null && groupId != null) {
				res = planesCache.get(new PlaneTypeGroupIdKey(planeType, null));
			}
			if (res == null) {
				throw new ValidationException("no such specification: " + groupId + "." + planeType);
			} else {
				return res;
			}
		}
	}

	public RectF getPlaneBounds(GroupId groupId, PlaneType planeType) throws ValidationException {
		// Bounds come from the plane's inset converted to a RectF.
		return getPlane(groupId, planeType).getInset().asRectF();
	}


	/**
	 * Derived from planes and never serialized; methods that change planes or their group ids set
	 * it to null and call initCache.
	 */
	private transient Map<PlaneTypeGroupIdKey, Plane> planesCache;

	private void initCache() {
		synchronized (this){
			// The map stays null while there is no planes list.
			if (planes == null) {
				return;
			}
			if (planesCache == null) {

				planesCache = new HashMap<PlaneTypeGroupIdKey, Plane>();

				// Iterates a copy because planes.remove inside the loop would otherwise break the
				// ArrayList iterator; for duplicate keys the later plane in list order wins and
				// the earlier one is removed, so building the cache also deduplicates the list.
				for (Plane plane : new ArrayList<>(planes)) {
					Plane buf = planesCache.put(new PlaneTypeGroupIdKey(plane.getId(), plane.getGroupId()), plane);
					if (buf != null) {
						LoggerFactory.getLogger(getClass()).warn("already contains a definition for {} AND {}. Removed existing plane.", plane.getGroupId(), plane.getId());
						planes.remove(buf);
					}
				}
			}
		}

	}

	/**
	 * to avoid any event listener issues it is only allowed to access the groups list directly within this package
	 */
	List<Group> getGroupsInternal() {
		synchronized (this){
			// Returns the live, mutable list, which may be null.
			return groups;
		}
	}

	public List<Group> getGroups() {
		synchronized (this){
			// Creates the list on first use and reattaches each group's parent; the unmodifiable
			// view still shows later addGroup and removeGroup changes.
			if (groups == null) {
				groups = new ArrayList<>();
			}
			int s = groups.size();
			for (int i = 0; i < s; i++) {
				groups.get(i).setParentDocument(this);
			}
			return Collections.unmodifiableList(groups);
		}

	}

	void setGroups(List<Group> groups) {
		synchronized (this){
			// Replaces the list as given; areaCache and planesCache are not reset here.
			this.groups = groups;
		}
	}

	public int getAreaCount() {
		synchronized (this){
			// Counts ids in areaCache, so areas that share an id count once.
			ensureAreaCache();
			return areaCache.size();
		}
	}

	public String nextUUID() {
		return UUID.randomUUID().toString();
	}


	/**
	 * Sorts the given areas into the correct z order for each group. It is not allowed to sort areas from different groups, because the list has no meaning at that case
	 */
	public void sort(final List<Area> _areas) throws ValidationException {
		synchronized (this){
			// An empty list returns at once; each area must resolve through areaCache to the same
			// group, and an unknown id throws ValidationException.
			if (_areas.size() == 0) {
				return;
			}
			// beware for same group check
			Group group = null;
			for (int i = 0; i < _areas.size(); i++) {
				Area area = _areas.get(i);
				if (group == null) {
					group = getGroupOfArea(area.getId());
				} else {
					Group buf = getGroupOfArea(area.getId());
					if (group != buf) {
						throw new ValidationException("it is only possible to sort areas from the same group: " + group + " vs " + getGroupOfArea(area.getId()));
					}
				}
			}

			// and sort only within their subgroup
			Collections.sort(_areas, new Comparator<Area>() {
				@Override
				public int compare(Area area, Area area2) {
					SubGroup sg = getSubGroupOfArea(area.getId());
					SubGroup sg2 = getSubGroupOfArea(area2.getId());
					// Descending order: higher subgroup z order first, then higher area z; with an
					// area of z 5 in a subgroup of order 1 and one of z 3 in a subgroup of order
					// 2, the z 3 area sorts first.
					int res = Integer.compare(sg2.getGroupZOrder(), sg.getGroupZOrder());
					if (res != 0) {
						return res;
					}

					res = Integer.compare(area2.getZ(), area.getZ());

					return res;
				}
			});
		}
	}

	public <T extends Enum<?>> List<Area> collectAreasByMarker(Markers.Namespace namespace, final T... strings) {
		synchronized (this){
			// Enum constants are matched by name() against the markers.
			int size = strings.length;
			final String[] mapped = new String[size];
			for (int i = 0; i < size; i++) {
				mapped[i] = strings[i].name();
			}
			return collectAreasByMarker(namespace, mapped);
		}
	}

	public List<Area> collectAreasByMarker(final Markers.Namespace namespace, final String... strings) {
		synchronized (this){
			final ArrayList<Area> res = new ArrayList<>();
			eachArea(new Function<Boolean, Area>() {
				@Override
				public Boolean apply(Area area) {
					// An area is added once per matching marker, so an area carrying two of the
					// given markers appears twice in the result.
					for (int i = 0, s = strings.length; i < s; i++) {
						if (area.getMarkers().get(namespace).has(strings[i])) {
							res.add(area);
						}
					}
					return true;
				}
			});
			return res;
		}
	}

	/**
	 * Delivers each area associated with this document. It will also ensure, that the parent reference is set correctly.
	 */
	public void eachArea(Function<Boolean, Area> areaFunction) {
		synchronized (this){
			// Walks groups, subgroups and areas in list order, skipping null lists; a false return
			// from the function stops the whole walk, not just the current subgroup.
			if (groups == null) {
				return;
			}
			for (int i = 0; i < groups.size(); i++) {
				Group g = groups.get(i);
				if (g.getSubGroups() == null) {
					continue;
				}

				for (int j = 0; j < g.getSubGroups().size(); j++) {
					SubGroup sg = g.getSubGroups().get(j);
					if (sg.getAreas() == null) {
						continue;
					}
					for (int k = 0; k < sg.getAreas().size(); k++) {
						Area a = sg.getAreas().get(k);
						a.setParentDocument(this);
						if (!areaFunction.apply(a)) {
							return;
						}
					}
				}
			}

		}
	}

	public void validateUniqueIds() throws ValidationException {

		synchronized (this){
			// The first id seen twice across all subgroups of all groups throws; a HashSet also
			// holds null, so two areas with null ids fail as well.
			HashSet<String> ids = new HashSet<>();
			if (groups == null) {
				return;
			}
			for (int i = 0; i < groups.size(); i++) {
				Group g = groups.get(i);
				if (g.getSubGroups() == null) {
					continue;
				}
				for (int j = 0; j < g.getSubGroups().size(); j++) {
					SubGroup sg = g.getSubGroups().get(j);
					if (sg.getAreas() == null) {
						continue;
					}
					for (int k = 0; k < sg.getAreas().size(); k++) {
						Area a = sg.getAreas().get(k);
						String id = a.getId();
						if (ids.contains(id)) {
							throw new ValidationException("id is not unique " + id);
						} else {
							ids.add(id);
						}
					}
				}
			}
		}

	}

	/**
	 * Maps area id to area over every subgroup; built lazily and kept in step by the add, remove
	 * and id-changing methods below.
	 */
	transient Map<String, Area> areaCache;

	private void ensureAreaCache() {
		synchronized (this){
			// Built only when a groups list exists; if ids repeat, the later area in walk order
			// takes the slot, and every visited area gets this document as parent.
			if (areaCache == null && groups != null) {
				HashMap<String, Area> buf = new HashMap<>();
				for (int i = 0; i < groups.size(); i++) {
					Group g = groups.get(i);
					if (g.getSubGroups() == null) {
						continue;
					}
					for (int j = 0; j < g.getSubGroups().size(); j++) {
						SubGroup sg = g.getSubGroups().get(j);
						if (sg.getAreas() == null) {
							continue;
						}
						for (int k = 0; k < sg.getAreas().size(); k++) {
							Area a = sg.getAreas().get(k);
							buf.put(a.getId(), a);
							a.setParentDocument(this);
						}
					}
				}
				areaCache = buf;
			}
		}

	}

	public boolean hasGroup(GroupId id) {
		synchronized (this){
			if (groups == null) {
				return false;
			}
			for (int i = 0; i < groups.size(); i++) {
				// GroupId values are compared by identity.
				if (groups.get(i).getId() == id) {
					return true;
				}
			}
			return false;
		}
	}

	public boolean hasSubGroup(GroupId groupId, SubGroupId subGroupId) {
		synchronized (this){
			// getGroup throws for an unknown group before the subgroup is checked.
			return getGroup(groupId).hasSubGroup(subGroupId);
		}
	}

	public Group getGroup(GroupId groupId) throws ValidationException {
		synchronized (this){
			// ensureAreaCache runs first, so each area already has its parent document set when
			// reached through the returned group.
			ensureAreaCache();
			if (groups == null) {
				// No groups list gives a plain RuntimeException; an unknown id gives
				// ValidationException below.
				throw new RuntimeException("no groups, thus no " + groupId);
			}
			for (int i = 0; i < groups.size(); i++) {
				if (groups.get(i).getId() == groupId) {
					groups.get(i).setParentDocument(this);
					return groups.get(i);
				}
			}
			throw new ValidationException("unkown group " + groupId);
		}
	}

	/*
	Please note, that it is NOT silently modifiable by the plain iterator.
	 */
	@Override
	public Iterator<Group> iterator() {
		// Iterates the live list in order without the setParentDocument pass that getGroups makes.
		return new IteratorReadOnly<>(groups.iterator());
	}

	public SubGroup getSubGroupOfArea(String id) throws ValidationException {
		synchronized (this){
			ensureAreaCache();
			// Resolved through areaCache, so the answer is the parent subgroup stored in the area
			// itself.
			Area a = areaCache.get(id);
			if (a == null) {
				throw new ValidationException("area not found " + id);
			} else {
				return a.getParentSubGroup();
			}
		}
	}

	public Group getGroupOfArea(String id) throws ValidationException {
		synchronized (this){
			ensureAreaCache();
			Area a = areaCache.get(id);
			if (a == null) {
				throw new ValidationException("area not found " + id);
			} else {
				return a.getParentGroup();
			}
		}
	}

	public Group addGroup(GroupId type) throws ValidationException {
		synchronized (this){
			// The new group is built before the duplicate check and thrown away when an equal id
			// is found; on success it is appended at the end.
			Group g = new Group();
			g.setParentDocument(this);
			g.setId(type);
			if (groups == null) {
				groups = new ArrayList<>();
			}
			for (int i = 0; i < groups.size(); i++) {
				if (groups.get(i).getId() == type) {
					throw new ValidationException("contains already a group of " + type);
				}
			}
			groups.add(g);
			return g;
		}
	}

	public Group addGroupOrdered(GroupId type) throws ValidationException {
		synchronized (this){
			Group g = new Group();
			g.setParentDocument(this);
			g.setId(type);
			if (groups == null) {
				groups = new ArrayList<>();
			}
			for (int i = 0; i < groups.size(); i++) {
				if (groups.get(i).getId() == type) {
					throw new ValidationException("contains already a group of " + type);
				}
			}
			// Binary search by logical page number, so the list must already be sorted by it for
			// the insert position to make sense.
			int idx = Collections.binarySearch(groups, g, new Comparator<Group>() {

				@Override
				public int compare(Group lhs, Group rhs) {
					return lhs.getId().getLogicalPageNumber() - rhs.getId().getLogicalPageNumber();
				}
			});
			// Another group with the same logical page but a different id also counts as a hit and
			// is rejected.
			if (idx >= 0) {
				throw new ValidationException("?! found an entry for type " + type);
			}
			// binarySearch returns -(insertion point) - 1 on a miss; with pages 1 and 3 present,
			// inserting 2 gives -2, idx becomes -1 and ins 1, between them.
			idx += 1;
			// negate the index +/- 1 to negative insert index
			int ins = -idx;
			groups.add(ins, g);
			return g;
		}
	}

	public void removeGroup(GroupId groupId, boolean orphaned) throws ValidationException {
		synchronized (this){
			Group group = getGroup(groupId);
			if (group == null) {
				throw new InternalError();
			}

			// Detaches the group, then removes each of its areas through removeArea so areaCache
			// follows.
			group.setParentDocument(null);
			// remove all areas associated with the group
			List<Area> areas = group.getSortedAreas();
			for (Area area : areas) {
				removeArea(area.getId());
			}
			// With orphaned false, planes keyed to this group id stay, so a group later added with
			// the same id finds them again.
			if (orphaned && planes != null) {
				ArrayList<Plane> ps = new ArrayList<>();
				for (Plane plane : planes) {

					if (plane.getGroupId() == group.getId()) {
						ps.add(plane);
					}
				}
				planes.removeAll(ps);
				planesCache = null;
			}
			groups.remove(group);
		}
	}

	public void removeGroup(GroupId groupId) throws ValidationException {
		removeGroup(groupId, false);
	}

	public SubGroup addSubGroup(GroupId groupId, SubGroupId id) throws ValidationException {
		synchronized (this){
			Group group = getGroup(groupId);
			// A duplicate subgroup id throws; getGroup throws for an unknown group.
			if (group.hasSubGroup(id)) {
				throw new ValidationException("subgroup " + id + " is already available in " + groupId);
			}

			int idx = getLargestZOfSubgroups(groupId);
			// the new subgroup is placed above all existing subgroups
			SubGroup sg = new SubGroup();


			group.putSubGroup(id, sg);
			// The new subgroup takes the largest existing group z order plus one: orders 0 and 2
			// give 3, and a group without subgroups gives 1.
			sg.setGroupZOrder(idx + 1);

			return sg;
		}
	}

	public void swapGroups(GroupId groupIdA, GroupId groupIdB) throws ValidationException {
		synchronized (this){
			if (!hasGroup(groupIdA)) {
				throw new ValidationException("group is unkown " + groupIdA);
			}
			if (!hasGroup(groupIdB)) {
				throw new ValidationException("group is unkown " + groupIdB);
			}
			Group ga = getGroup(groupIdA);
			Group gb = getGroup(groupIdB);
			// Only the ids are exchanged; both groups keep their subgroups, areas and list
			// position, and planes stay keyed to the old ids.
			ga.setId(groupIdB);
			gb.setId(groupIdA);
		}

	}

	/**
	 * Removes the area from its subgroup and returns it.
	 */
	public Area removeArea(String id) throws ValidationException {
		// These checks run before the lock; hasArea also builds areaCache, so the remove below has
		// a map.
		if (groups == null){
			throw new ValidationException("no such area to remove " + id);
		}
		if (!hasArea(id)) {
			throw new ValidationException("no such area to remove " + id);
		}

		synchronized (this){
			// The cache entry goes first; the walk then removes the first list entry with that id
			// and leaves the area's parent fields as they were.
			areaCache.remove(id);
			for (int i = 0; i < groups.size(); i++) {
				Group group = groups.get(i);
				if (group.getSubGroups() == null) {
					continue;
				}
				for (int j = 0; j < group.getSubGroups().size(); j++) {
					SubGroup sg = group.getSubGroups().get(j);
					if (sg == null || sg.getAreas() == null) {
						continue;
					}
					for (int k = 0; k < sg.getAreas().size(); k++) {
						Area a = sg.getAreas().get(k);
						if (a.getId().equals(id)) {
							return sg.getAreas().remove(k);
						}
					}
				}
			}
			// Reached only when areaCache knew the id but no subgroup list holds it.
			throw new InternalError();
		}

	}

	/**
	 * The area is attached to the group or sub group. It's z index will be set to the highest index.
	 */
	public Area addArea(GroupId groupId, SubGroupId subGroupId, String areaId, AreaType areaType) throws ValidationException {
		synchronized (this){
			// Checks run in order (group exists, subgroup exists, id unused) and the area is
			// inserted only after all pass.
			if (!hasGroup(groupId)) {
				throw new ValidationException("group is unkown " + groupId);
			}
			ensureAreaCache();


			Group group = getGroup(groupId);
			Area area = new Area();
			area.setId(areaId);
			area.setType(areaType);
			area.setParentDocument(this);
			area.setParentGroup(group);

			if (!group.hasSubGroup(subGroupId)) {
				throw new ValidationException("group " + groupId + " has no subgroup " + subGroupId);
			}

			if (hasArea(areaId)) {
				throw new ValidationException("document already contains " + areaId);
			}
			SubGroup subGroup = group.getSubGroup(subGroupId);
			area.setParentSubGroup(subGroup);
			int largest = getLargestZ(subGroup);

			if (subGroup.getAreas() == null) {
				subGroup.setAreas(new ArrayList<Area>());
			}
			subGroup.getAreas().add(area);
			// z becomes the largest z of the subgroup plus one: existing 1 and 4 give 5, an empty
			// subgroup gives 1.
			largest += 1;
			area.setZ(largest);
			areaCache.put(areaId, area);
			return area;
		}
	}

	public Area addArea(GroupId groupId, SubGroupId subGroupId, Area area) throws ValidationException {
		synchronized (this){
			if (!hasGroup(groupId)) {
				throw new ValidationException("group is unkown " + groupId);
			}

			// Meant for areas from createDetachedArea; any z set on the area is overwritten with
			// the subgroup's largest z plus one.
			if (hasArea(area.getId())) {
				throw new ValidationException("area exists " + area.getId());
			}
			ensureAreaCache();

			Group group = getGroup(groupId);
			area.setParentDocument(this);
			area.setParentGroup(group);

			SubGroup subGroup = group.getSubGroup(subGroupId);
			area.setParentSubGroup(subGroup);
			int largest = getLargestZ(subGroup);
			if (subGroup.getAreas() == null) {
				subGroup.setAreas(new ArrayList<Area>());
			}
			subGroup.getAreas().add(area);
			largest += 1;
			area.setZ(largest);
			areaCache.put(area.getId(), area);
			return area;
		}

	}

	public static int getLargestZ(SubGroup subGroup) {
		synchronized (subGroup){
			// Starts at 0, so an empty subgroup or one with only negative z values yields 0.
			int bestZ = 0;
			if (subGroup.getAreas() == null) {
				return bestZ;
			}
			for (int i = 0; i < subGroup.getAreas().size(); i++) {
				bestZ = Math.max(bestZ, subGroup.getAreas().get(i).getZ());
			}
			return bestZ;
		}
	}

	public int getSmallestZ(SubGroup subGroup) {
		synchronized (this){
			// 0 for a missing or empty area list, otherwise the true minimum, negatives included.
			if (subGroup.getAreas() == null) {
				return 0;
			}
			int s = Integer.MAX_VALUE;
			for (int i = 0; i < subGroup.getAreas().size(); i++) {
				s = Math.min(s, subGroup.getAreas().get(i).getZ());
			}
			if (s == Integer.MAX_VALUE) {
				return 0;
			}

			return s;
		}
	}

	public int getLargestZOfSubgroups(GroupId groupId) {
		synchronized (this){
			// Floors at 0 like getLargestZ; getGroup throws for an unknown group.
			int bestZ = 0;
			Group g = getGroup(groupId);
			if (g.getSubGroups() == null) {
				return 0;
			}

			for (int i = 0; i < g.getSubGroups().size(); i++) {
				bestZ = Math.max(bestZ, g.getSubGroups().get(i).getGroupZOrder());
			}

			return bestZ;
		}
	}

	/**
	 * The area is attached to the group or sub group. It's z index will be set to the highest index.
	 */
	public Area addArea(GroupId groupId, SubGroupId subGroupId, AreaType areaType) throws ValidationException {
		// The area gets a random UUID as its id.
		return addArea(groupId, subGroupId, nextUUID(), areaType);
	}

	public void changeGroupId(GroupId oldGroupId, GroupId newGroupId) throws ValidationException {
		synchronized (this){
			Group g = getGroup(oldGroupId);
			// An unknown old id throws in getGroup, a taken new id throws here, both before
			// anything changes.
			if (hasGroup(newGroupId)) {
				throw new ValidationException("another group with the id " + newGroupId + " already exists");
			}
			g.setId(newGroupId);
			if (planes != null) {
				for (Plane p : planes) {
					if (p.getGroupId() == oldGroupId) {
						p.setGroupId(newGroupId);
					}
				}
			}
			// Plane keys include the group id, so the cache is rebuilt after the planes were
			// re-pointed.
			planesCache = null;
			initCache();
		}
	}

	/**
	 * Detached areas must be moved to the approriate subgroup manually using {@link #addArea(GroupId, SubGroupId, Area)}.
	 * If released without calling this, this area will be lost.
	 */
	public Area createDetachedArea(AreaType type, int z) {
		synchronized (this){
			// Not added to areaCache and given no parents, so lookups by id fail until it is
			// attached.
			Area a = new Area();
			a.setId(nextUUID());
			a.setType(type);
			a.setZ(z);
			return a;
		}
	}

	public void areaSendToFront(String areaId) throws ValidationException {
		synchronized (this){
			Area a = getArea(areaId);
			// Only the target changes: with z 1, 2, 3 and target at 1, it becomes 4.
			a.setZ(getLargestZ(a.getParentSubGroup()) + 1);
		}
	}

	public synchronized void areaSendToBack(String areaId) throws ValidationException {
		Area a = getArea(areaId);
		SubGroup subGroup = a.getParentSubGroup();
		// Every area in the subgroup, target included, shifts up by one, then the target takes the
		// old minimum: z 1, 2, 3 with target at 3 become 2, 3 and target 1.
		int l = subGroup.getAreas().size();
		int smallestZ = getSmallestZ(subGroup);
		for (int i = 0; i < l; i++) {
			Area tmp = subGroup.getAreas().get(i);
			tmp.setZ(tmp.getZ() + 1);
		}
		a.setZ(smallestZ);
	}

	public synchronized void areaBringForward(String areaId) throws ValidationException {
		Area a = getArea(areaId);
		SubGroup subGroup = a.getParentSubGroup();
		int l = subGroup.getAreas().size();

		Area nextHigherZ = null;
		// Finds the area with the smallest z above the target, shifts everything above that one up
		// and puts the target just above it: z A1, B2, C3 with target A give B2, A3, C4.
		for (int i = 0; i < l; i++) {
			Area above = subGroup.getAreas().get(i);
			if (above.getZ() > a.getZ()) {
				if (nextHigherZ == null || nextHigherZ.getZ() > above.getZ()) {
					nextHigherZ = above;
				}
			}
		}
		if (nextHigherZ == null) {
			// already the front-most area of its subgroup
			return;
		}
		int znew = nextHigherZ.getZ();
		for (int i = 0; i < l; i++) {
			Area above = subGroup.getAreas().get(i);
			if (above.getZ() > nextHigherZ.getZ()) {
				above.setZ(above.getZ() + 1);
			}
		}
		znew += 1;
		a.setZ(znew);
	}

	public synchronized void areaSendBackward(String areaId) throws ValidationException {
		Area a = getArea(areaId);
		SubGroup subGroup = a.getParentSubGroup();
		int l = subGroup.getAreas().size();

		// Despite the name, this holds the nearest area below the target.
		Area nextHigherZ = null;
		for (int i = 0; i < l; i++) {
			Area below = subGroup.getAreas().get(i);
			if (below.getZ() < a.getZ()) {
				if (nextHigherZ == null || nextHigherZ.getZ() < below.getZ()) {
					nextHigherZ = below;
				}
			}
		}
		if (nextHigherZ == null) {
			// already the back-most area of its subgroup
			return;
		}
		int znew = nextHigherZ.getZ();
		for (int i = 0; i < l; i++) {
			Area below = subGroup.getAreas().get(i);
			// That area and everything above it, target included, move up one, then the target
			// takes that area's old z: z A1, B2, C3 with target C give A1, C2, B3.
			if (below.getZ() >= nextHigherZ.getZ()) {
				below.setZ(below.getZ() + 1);
			}
		}
		a.setZ(znew);
	}

	public synchronized void areaInFrontOf(String self, String area) throws ValidationException {
		Area a = getArea(self);
		Area inFrontOf = getArea(area);
		if (a.getParentSubGroup() != inFrontOf.getParentSubGroup()) {
			throw new ValidationException("both areas must be children of the same subgroup");
		}
		int z = inFrontOf.getZ();
		synchronized (a.getParentSubGroup()) {
			// increase all higher z indices to move them out
			for (int i = 0, l = a.getParentSubGroup().getAreas().size(); i < l; i++) {
				Area tmp = a.getParentSubGroup().getAreas().get(i);
				// Only areas above the reference shift, then the target takes the reference z plus
				// one: reference 2 and another area at 3 give target 3 and the other 4.
				if (tmp.getZ() > inFrontOf.getZ()) {
					tmp.setZ(tmp.getZ() + 1);
				}
			}
			z += 1;
			a.setZ(z);
		}
	}

	public synchronized void areaBehindOf(String self, String area) throws ValidationException {
		Area a = getArea(self);
		Area behind = getArea(area);
		if (a.getParentSubGroup() != behind.getParentSubGroup()) {
			throw new ValidationException("both areas must be children of the same subgroup");
		}
		int z = behind.getZ();
		synchronized (a.getParentSubGroup()) {
			// increase all equal or higher z indices to move them out

			for (int i = 0, l = a.getParentSubGroup().getAreas().size(); i < l; i++) {
				Area tmp = a.getParentSubGroup().getAreas().get(i);
				synchronized (tmp) {
					// The reference itself also moves up, so the target can take its old z:
					// reference 2 and another area at 3 give reference 3, other 4, target 2.
					if (tmp.getZ() >= z) {
						tmp.setZ(tmp.getZ() + 1);
					}
				}
			}
			a.setZ(z);
		}
	}

	public synchronized void swapAreasZ(String idA, String idB) throws ValidationException {
		if (idA == null) {
			throw new IllegalArgumentException();
		}
		if (idB == null) {
			throw new IllegalArgumentException();
		}
		if (idA.equals(idB)) {
			throw new IllegalArgumentException("your swapping-call does not make sense, ids must be different: " + idA);
		}
		Area a1 = getArea(idA);
		Area a2 = getArea(idB);
		SubGroup subGroup1 = getSubGroupOfArea(idA);
		SubGroup subGroup2 = getSubGroupOfArea(idB);

		// Both areas must share one subgroup and have distinct z values, or ValidationException is
		// thrown.
		if (subGroup1 != subGroup2) {
			Group g1 = getGroupOfArea(idA);
			Group g2 = getGroupOfArea(idB);
			throw new ValidationException("expected siblings, but they are not: " + g1.getId() + "." + subGroup1.getId() + "." + idA + " <=>. " + g2.getId() + "." + subGroup2.getId() + "." + idB);
		}
		int z1 = a1.getZ();
		int z2 = a2.getZ();
		if (z1 == z2) {
			throw new ValidationException("unexpected internal error: z index is the same on " + idA + " and " + idB);
		}
		a1.setZ(z2);
		a2.setZ(z1);

	}


	public synchronized void swapParents(String idA, String idB) throws ValidationException {
		if (idA == null) {
			throw new IllegalArgumentException();
		}
		if (idB == null) {
			throw new IllegalArgumentException();
		}
		if (idA.equals(idB)) {
			throw new IllegalArgumentException("your swapping-call does not make sense, ids must be different: " + idA);
		}
		Area a1 = getArea(idA);
		Area a2 = getArea(idB);


		SubGroup subGroup1 = getSubGroupOfArea(idA);
		SubGroup subGroup2 = getSubGroupOfArea(idB);

		Group group1 = a1.getParentGroup();
		Group group2 = a2.getParentGroup();
		// Swaps the two areas slot for slot between their subgroups' lists, then updates each
		// area's parent subgroup and group; z values move with the areas.
		int i1 = subGroup1.getAreas().indexOf(a1);
		int i2 = subGroup2.getAreas().indexOf(a2);
		subGroup1.getAreas().set(i1, a2);
		subGroup2.getAreas().set(i2, a1);
		a1.setParentSubGroup(subGroup2);
		a2.setParentSubGroup(subGroup1);
		a1.setParentGroup(group2);
		a2.setParentGroup(group1);
	}


	public synchronized void swapId(String idA, String idB) throws ValidationException {
		if (idA == null) {
			throw new IllegalArgumentException();
		}
		if (idB == null) {
			throw new IllegalArgumentException();
		}
		if (idA.equals(idB)) {
			throw new IllegalArgumentException("your swapping-call does not make sense, ids must be different: " + idA);
		}
		Area a1 = getArea(idA);
		Area a2 = getArea(idB);

		String tmpId = a1.getId();
		a1.setId(a2.getId());
		a2.setId(tmpId);
		// keep the id lookup in line with the swapped ids
		areaCache.put(a1.getId(), a1);
		areaCache.put(a2.getId(), a2);
	}

	public synchronized void swapMarkers(String idA, String idB) throws ValidationException {
		if (idA == null) {
			throw new IllegalArgumentException();
		}
		if (idB == null) {
			throw new IllegalArgumentException();
		}
		if (idA.equals(idB)) {
			throw new IllegalArgumentException("your swapping-call does not make sense, ids must be different: " + idA);
		}
		Area a1 = getArea(idA);
		Area a2 = getArea(idB);

		// The marker objects themselves are exchanged, not copied.
		ImplMarkers tmpId = a1.getInternalMarkers();
		a1.setInternalMarkers(a2.getInternalMarkers());
		a2.setInternalMarkers(tmpId);
	}


	public synchronized Area setZ(String a, int z) throws ValidationException {
		Area area = getArea(a);
		SubGroup subGroup = getSubGroupOfArea(a);
		// Only areas in the same subgroup are checked, so areas elsewhere may share the z.
		for (int i = 0; i < subGroup.getAreas().size(); i++) {
			Area other = subGroup.getAreas().get(i);
			if (other != area) {
				if (other.getZ() == z) {
					throw new ValidationException("failed to set z-position for " + a + "because the area " + other.getId() + " has already the same z-position " + z);
				}
			}
		}
		area.setZ(z);
		return area;
	}


/**
 * removes all areas of the given group
 *
 * @return a list of areas which have been removed.
 */
	public synchronized List<Area> clearGroup(GroupId dest) {

		// Each area is removed through removeArea so areaCache follows; the subgroups themselves
		// remain.
		List<Area> areas = getGroup(dest).getSortedAreas();
		for (Area area : areas) {
			removeArea(area.getId());
		}
		return areas;

	}

	public List<Area> clearGroup(GroupId dest, SubGroupId subGroupId) {
		// Not synchronized itself, so the lock is taken and released per removeArea call.
		List<Area> areas = getGroup(dest).getSubGroup(subGroupId).getSortedAreas();
		for (Area area : areas) {
			removeArea(area.getId());
		}
		return areas;
	}

	public synchronized boolean hasArea(String uuid) {
		if (groups == null) {
			return false;
		}
		// With no groups list this returns false before the cache is built.
		ensureAreaCache();
		return areaCache.containsKey(uuid);
	}

	public synchronized Area getArea(String uuid) throws ValidationException {
		// The cache is built before the null check, so a null id still triggers that build.
		ensureAreaCache();
		if (uuid == null) {
			throw new IllegalArgumentException("null is not a valid id");
		}
		Area a = areaCache.get(uuid);
		if (a == null) {
			throw new ValidationException("area does not exist " + uuid);
		} else {
			return a;
		}
	}

	public synchronized Area changeId(String uuidOld, String uuidNew) throws ValidationException {
		ensureAreaCache();
		if (!hasArea(uuidOld)) {
			throw new ValidationException("area with id " + uuidOld + " not in document");
		}
		// A new id equal to the old one counts as existing and throws.
		if (hasArea(uuidNew)) {
			throw new ValidationException("cannot change " + uuidOld + " to " + uuidNew + " because latter one already exists");
		}
		Area area = areaCache.remove(uuidOld);
		area.setId(uuidNew);
		areaCache.put(uuidNew, area);

		return area;
	}

	/**
	 * this will check, if there is any area which has no data. Any area which has no data is probably a serialization issue
	 *
	 * @throws ValidationException if an area has no data
	 */
	public void scanDocument() throws ValidationException {
		synchronized (this){
			// Rebuilds the plane cache, which also deduplicates planes, then sets each area's
			// parent and throws on the first area without data; it expects the groups and each
			// group's subgroup list to exist.
			planesCache = null;
			initCache();

			for (Group g : groups) {
				Iterator<SubGroup> it = g.getSubGroups().iterator();
				while (it.hasNext()) {
					SubGroup sg = it.next();
					List<Area> areas = sg.getSortedAreas();

					for (Area a : areas) {
						a.setParentDocument(this);
						if (a.getData() == null) {
							throw new ValidationException("has no data: " + a.toString());
						}
						if (a.hasAbstraction(AreaProductionBackground.class)) {
							AreaProductionBackground abstraction = a.getAbstraction(AreaProductionBackground.class);
						}
					}
				}
			}

		}
	}

	@Override
	public void unmarshalComplete() {
		synchronized (this){
			// Runs after reading XML: supplies default editor settings, builds the plane cache and
			// parses property objects now, so bad stored property data fails at load with
			// ValidationException.
			if (editorSettings == null) {
				editorSettings = new EditorSettings();
			}
			initCache();
			ensureAutoproperties();
			if (groups != null) {
				for (Group g : groups) {
					g.setParentDocument(this);
				}
			}
		}

	}


	@Override
	public void beforeMarshal() {
		synchronized (this){
			// Clean documents keep their stored property strings untouched.
			if (mAutoPropertiesChanged) {
				serializeProperties();
			}
		}


	}


	public EditorSettings getEditorSettings() {
		synchronized (this){
			if (editorSettings == null) {
				// Filling the default through unmarshalComplete also builds the plane cache and
				// parses property objects.
				unmarshalComplete();
			}
			editorSettings.parent = this;
			return editorSettings;
		}
	}


	/**
	 * Errors kept by message string; transient and not carried over by createCopy.
	 */
	transient Map<String, Throwable> exceptionsCache = new HashMap<>();

	public void putException(String msg, Throwable t) {
		synchronized (this){
			exceptionsCache.put(msg, t);
		}
	}

	public Throwable getException(String msg) {
		synchronized (this){
			return exceptionsCache.get(msg);
		}
	}

	public Throwable removeException(String msg) {
		synchronized (this){
			return exceptionsCache.remove(msg);
		}
	}

	public void clearExceptionsCache() {
		synchronized (this){
			exceptionsCache.clear();
		}
	}

	/**
	 * Only use this carefully.
	 *
	 * @deprecated sets the state of <code>this</code> from the given document. It is not a replacement, and does not impact any listeners.
	 * DO NOT USE AT ALL.
	 */
	@Deprecated
	protected void set(ProjectDocument o) {
		synchronized (this){
			synchronized (o) {
				// Shares lists and caches by reference, so both documents then see the same
				// objects; the shared property objects additionally get this document's observer,
				// and groups keep their old parent.
				this.articleId = o.articleId;
				this.versionModel = o.versionModel;
				this.versionSpecification = o.versionSpecification;
				this.planes = o.planes;
				this.planesCache = o.planesCache;
				this.editorSettings = o.editorSettings;
				this.groups = o.groups;
				this.areaCache = o.areaCache;
				this.properties = o.properties;
				mAutoPropertiesCache = o.mAutoPropertiesCache;
				mAutoPropertiesChanged = o.mAutoPropertiesChanged;
				if (mAutoPropertiesCache != null) {
					for (TransientPropertyEntry entry : mAutoPropertiesCache) {
						propertiesSetListeners(entry.getInstance());
					}
				}
			}
		}

	}


	/**
	 * Compares planes, editor settings, properties and groups after pending properties have been serialized.
	 */
	@Override
	public boolean equals(Object o) {
		// Both documents are locked in one order (by identity hash), so two threads comparing a
		// pair in opposite order do not deadlock.
		Object first = o != null && System.identityHashCode(o) < System.identityHashCode(this) ? o : this;
		synchronized (first){
			// Compares planes, editor settings, serialized properties and groups; articleId and
			// the version fields are left out, and both documents may have their properties
			// rewritten by beforeMarshal.
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}
			synchronized (first == this ? o : this) {

				ProjectDocument that = (ProjectDocument) o;


				beforeMarshal();
				that.beforeMarshal();
				if (planes != null ? !planes.equals(that.planes) : that.planes != null) {
					return false;
				}
				if (editorSettings != null ? !editorSettings.equals(that.editorSettings) : that.editorSettings != null) {
					return false;
				}

				// we can compare directly, because everything is normalized by beforeMarshal
				if (properties != null ? !properties.equals(that.properties) : that.properties != null) {
					return false;
				}

				if (groups != null ? !groups.equals(that.groups) : that.groups != null) {
					return false;
				}


				return true;
			}

		}
	}

	@Override
	public int hashCode() {
		synchronized (this){
			// Uses the same four fields as equals after the same serialization step, so equal
			// documents hash alike.
			beforeMarshal();
			int result = planes != null ? planes.hashCode() : 0;
			result = 31 * result + (editorSettings != null ? editorSettings.hashCode() : 0);
			result = 31 * result + (groups != null ? groups.hashCode() : 0);
			result = 31 * result + (properties != null ? properties.hashCode() : 0);
			return result;
		}
	}


	/**
	 * Returns a list of resources.
	 * 
	 * If an  area does not actually store any data (e.g. html, media), one must add its file resources via their properties for PPM mapped areas
	 * (e.g. Multimedia templates and their locales).
	 */
	@Override
	public synchronized List<ResourceHolder> getResources() {
		List<ResourceHolder> result = new ArrayList<ResourceHolder>();

		// An area with a ResourceHolder abstraction contributes a VideoResourceHolder for the
		// first PropertiesVideo whose areaSetMeta matches one of its AREA_SET_META markers, once
		// per such marker when its data has an id; areas in editable subgroups also contribute
		// their data, so one area can add two entries.
		for (Group group : getGroups()) {
			for (Area area : group.getSortedAreas()) {
				// check whether an Area stores a resource in itself..
				if (area.hasAbstraction(ResourceHolder.class)) {
					// check whether we have to reference PPM properties to find the resource..
					for (String areaSetMeta : area.getMarkers().get(Markers.Namespace.AREA_SET_META)) {
						for (PropertiesVideo propertiesVideo : area.getParentDocument().getProperties(PropertiesVideo.class)) {
							if (propertiesVideo.getAreaSetMeta().equals(areaSetMeta)) {
								if (area.getData().getId() != null) {
									result.add(new VideoResourceHolder(propertiesVideo));
									break;
								}
							}
						}
					}
				}
				if (area.getParentSubGroup().getId().is(SubGroupCategory.EDITABLE)) {
					result.add(area.getData());

				}
			}
		}

		return result;
	}

	@Override
	public synchronized void hash(HashCalculator h) {
		// Unlike equals and hashCode this includes articleId; the order is id, settings, planes,
		// groups, properties.
		beforeMarshal();
		h.update(articleId);
		h.update(editorSettings);
		if (planes != null) {
			for (Plane plane : planes) {
				h.update(plane);
			}
		}
		if (groups != null) {
			for (Group g : groups) {
				h.update(g);
			}
		}
		if (properties != null) {
			for (Properties p : properties) {
				h.update(p);
			}
		}
	}

	public synchronized void gatherDependencies(DTDependencies.CCWDependencies holder) {

		// Starts from the holder's fonts, keeps their order and appends each new font family found
		// in non-empty HTML areas once; other area types add nothing, and areas without a type are
		// only logged.
		ArrayList<String> deps = new ArrayList<String>(Arrays.asList(holder.getFonts()));
		for (Group group : getGroups()) {
			for (Area area : group.getSortedAreas()) {
				if (area.getType() != null) {
					switch (area.getType()) {
						case Html:
							AreaHtml areaHtml = area.getAbstraction(AreaHtml.class);
							if (!areaHtml.isEmpty()) {
								IHtmlTextEditorPPM htmlEditor = IHtmlTextEditorPPM.editHTML(areaHtml);

								List<String> fontFamilies = htmlEditor.getFontFamilies();
								if (fontFamilies != null && fontFamilies.size() > 0) {
									for (String family : fontFamilies) {
										if (family != null && !deps.contains(family)) {
											deps.add(family);
										}
									}
								}
							}
							break;
					}
				} else {
					Log.w(getClass(), "Area has no type! - " + area.getId());
				}

			}
		}
		holder.setFonts(deps.toArray(new String[deps.size()]));

	}
}
