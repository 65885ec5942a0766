/*
 * Converts DTO objects to and from JSON by giving each field type its own serializer, which maps
 * one JSON key to one field class. The private constructor registers a fixed set of serializers in
 * the singleton's lookup map. toJson writes a "dsid" entry and then asks the serializer for each
 * field in the DTO to write its own key. fromJson goes the other way and lets every registered
 * serializer try to read its key from the object. Each read builds the typed field from the
 * decoded raw value through the serializer's factory function.
 */
package std.datasource;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

import std.FeaturesLang;
import std.Function;
import std.Optional;
import std.Result;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTCategory;
import std.datasource.abstractions.dao.DTCount;
import std.datasource.abstractions.dao.DTCreatedAt;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTHashMD5;
import std.datasource.abstractions.dao.DTHashSHA1;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.DTMonth;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.DTPaths;
import std.datasource.abstractions.dao.DTPixelRotatedDimension;
import std.datasource.abstractions.dao.DTPixelUnrotatedDimension;
import std.datasource.abstractions.dao.DTRating;
import std.datasource.abstractions.dao.DTRepresentatives;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.DTSnapshot;
import std.datasource.abstractions.dao.DTTags;
import std.datasource.abstractions.dao.DTTakenAt;
import std.datasource.abstractions.dao.DTVersion;
import std.datasource.abstractions.dao.DTYear;
import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.dao.FieldEnum;
import std.datasource.abstractions.dao.FieldFile;
import std.datasource.abstractions.dao.FieldId;
import std.datasource.abstractions.dao.FieldList;
import std.datasource.abstractions.dao.FieldLong;
import std.datasource.abstractions.dao.FieldPath;
import std.datasource.abstractions.dao.FieldString;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.dao.Snapshot;

public class DTOFactory {

    /**
     * Contract for one field type: read returns the field decoded from its own key, or null when
     * the key is absent or unusable. write puts the field under getFieldName(). getType() is the
     * map key that toJson uses to find the serializer for a DTO entry.
     */
    public interface DTOJSONSerializer<T extends Field<?>> {
        Function getFactory();

        String getFieldName();

        Class<T> getType();

        T read(JSONObject jsonObject);

        void write(T field, JSONObject jsonObject);
    }

    public static abstract class AbsDTOJS<T extends Field<?>> implements DTOJSONSerializer<T> {
        private final Class<T> mType;
        private final String mFieldName;
        /**
         * Turns the decoded raw value (a Long, String, File, Id and so on) into the field
         * instance. It is stored with a wildcard result and exposed raw, so each subclass applies
         * it to its own value type and casts the result to T.
         */
        private final Function<T, ?> mFactory;

        public AbsDTOJS(Class<T> type, String fieldName, Function<T, ?> factory) {
            mType = type;
            mFieldName = fieldName;
            mFactory = factory;
        }

        @Override
        public Class<T> getType() {
            return mType;
        }

        @Override
        public String getFieldName() {
            return mFieldName;
        }

        @Override
        public Function getFactory() {
            return mFactory;
        }


    }

    /**
     * Used for scalar numeric fields such as size, count, timestamps, rating and year.
     */
    public static class DTOJSLong<T extends FieldLong> extends AbsDTOJS<T> {
        public DTOJSLong(Class<T> type, String fieldName, Function<T, Long> factory) {
            super(type, fieldName, factory);
        }

        @Override
        public T read(JSONObject jsonObject) {
            // Long.MAX_VALUE serves as a sentinel for "absent". When it comes back, has()
            // separates a missing key from a key that really stores Long.MAX_VALUE, so that stored
            // value still round-trips.
            long value = jsonObject.optLong(getFieldName(), Long.MAX_VALUE);
            if (value == Long.MAX_VALUE && !jsonObject.has(getFieldName())) {
                return null;
            } else {
                // The unchecked cast holds only if the registered factory builds an instance of T.
                return (T) getFactory().apply(value);
            }

        }

        @Override
        public void write(T field, JSONObject jsonObject) {
            jsonObject.put(getFieldName(), field.getValue());
        }
    }

    /**
     * Shared by the rotated and unrotated dimension fields. Both keep a
     * DTPixelRotatedDimension.Dimension and are stored as a nested object {"w": width, "h":
     * height}.
     */
    public static class DTOJSDimension<T extends Field<DTPixelRotatedDimension.Dimension>> extends AbsDTOJS<T> {

        public DTOJSDimension(Class<T> type, String fieldName, Function<T, DTPixelRotatedDimension.Dimension> factory) {
            super(type, fieldName, factory);
        }

        @Override
        public T read(JSONObject jsonObject) {
            // A missing key, or a value that is not a JSON object, gives null and the field is
            // left out of the DTO.
            JSONObject dim = jsonObject.optJSONObject(getFieldName());
            if (dim != null) {
                int w = dim.optInt("w", Integer.MIN_VALUE);
                int h = dim.optInt("h", Integer.MIN_VALUE);
                // Same sentinel idea as the long reader: Integer.MIN_VALUE is treated as absent
                // only when the key is really missing. If either "w" or "h" is missing, the whole
                // dimension is dropped, so no half-built Dimension is ever made.
                if (w == Integer.MIN_VALUE && !dim.has("w")) {
                    return null;
                }
                if (h == Integer.MIN_VALUE && !dim.has("h")) {
                    return null;
                }
                DTPixelRotatedDimension.Dimension dimension = new DTPixelRotatedDimension.Dimension(w, h);
                return (T) getFactory().apply(dimension);
            }
            return null;
        }

        @Override
        public void write(T dtBlobSize, JSONObject jsonObject) {
            JSONObject dim = new JSONObject();
            dim.put("w", dtBlobSize.getValue().getWidth());
            dim.put("h", dtBlobSize.getValue().getHeight());
            jsonObject.put(getFieldName(), dim);
        }
    }


    public static class DTOJSString<T extends FieldString> extends AbsDTOJS<T> {
        public DTOJSString(Class<T> type, String fieldName, Function<T, String> factory) {
            super(type, fieldName, factory);
        }

        @Override
        public T read(JSONObject jsonObject) {
            // A null default marks absence, so an empty string that is present still yields a
            // field with value "".
            String val = jsonObject.optString(getFieldName(), null);
            if (val != null) {
                return (T) getFactory().apply(val);
            } else {
                return null;
            }

        }

        @Override
        public void write(T dtName, JSONObject jsonObject) {
            jsonObject.put(getFieldName(), dtName.getValue());
        }
    }

    /**
     * Stores a local file as its absolute path string and rebuilds a File from that string on
     * read.
     */
    public static class DTOJSFile<T extends FieldFile> extends AbsDTOJS<T> {
        public DTOJSFile(Class<T> type, String fieldName, Function<T, File> factory) {
            super(type, fieldName, factory);
        }

        @Override
        public T read(JSONObject jsonObject) {
            String val = jsonObject.optString(getFieldName(), null);
            if (val != null) {
                return (T) getFactory().apply(new File(val));
            } else {
                return null;
            }

        }

        @Override
        public void write(T dtFileObjectObject, JSONObject jsonObject) {
            // Writing the absolute path means a relative File comes back from read as an absolute
            // one.
            jsonObject.put(getFieldName(), dtFileObjectObject.getValue().getAbsolutePath());
        }
    }

    /**
     * Ids are kept as a nested JSON object, and the layout is left to Id.toJson and Id.parse.
     */
    public static class DTOJSId<T extends FieldId> extends AbsDTOJS<T> {
        public DTOJSId(Class<T> type, String fieldName, Function<T, Id> factory) {
            super(type, fieldName, factory);
        }

        @Override
        public T read(JSONObject jsonObject) {
            JSONObject obj = jsonObject.optJSONObject(getFieldName());
            if (obj != null) {
                Optional<Id> id = Id.parse(obj);
                // If the nested object is present but Id.parse rejects it, the result is null and
                // the field is left out, not reported as an error.
                return id.isPresent() ? (T) getFactory().apply(id.get()) : null;
            } else {
                return null;
            }

        }

        @Override
        public void write(T dtValue, JSONObject jsonObject) {
            JSONObject idObj = new JSONObject();
            dtValue.getValue().toJson(idObj);
            jsonObject.put(getFieldName(), idObj);
        }
    }

    /**
     * Stores an enum-valued field as the constant's name() and reads it back by exact,
     * case-sensitive name match.
     */
    public static class DTOJSEnum<E extends Enum<E>, T extends FieldEnum<E>> extends AbsDTOJS<T> {
        private final E[] mConstants;

        public DTOJSEnum(Class<T> type, String fieldName, Function<T, E> factory) {
            super(type, fieldName, factory);
            // Precondition: the first interface the field class directly declares must be
            // parameterized with the enum type as its first type argument, for example
            // FieldEnum<SomeEnum>. Any other shape fails here with a ClassCastException or an
            // index error when the serializer is built.
            Class<E> enumClass = (Class<E>) ((ParameterizedType) type.getGenericInterfaces()[0]).getActualTypeArguments()[0];
            mConstants = enumClass.getEnumConstants();
        }

        @Override
        public T read(JSONObject jsonObject) {
            String val = jsonObject.optString(getFieldName(), null);

            if (val != null) {
                // Linear scan over the constants cached in the constructor. An unknown name, such
                // as one left by a renamed constant, falls through and yields null, so the field
                // is dropped.
                for (E e : mConstants) {
                    String eName = e.name();
                    if (val.equals(eName)) {
                        return (T) getFactory().apply(e);
                    }
                }
            }
            return null;
        }

        @Override
        public void write(T dtValue, JSONObject jsonObject) {
            jsonObject.put(getFieldName(), dtValue.getValue().name());
        }
    }

    /**
     * Same nested-object layout as DTOJSId, but for a single Path, with the format delegated to
     * Path.parse and Path.toJson.
     */
    public static class DTOJSPath<T extends FieldPath> extends AbsDTOJS<T> {
        public DTOJSPath(Class<T> type, String fieldName, Function<T, Path> factory) {
            super(type, fieldName, factory);
        }

        @Override
        public T read(JSONObject jsonObject) {
            JSONObject obj = jsonObject.optJSONObject(getFieldName());
            if (obj != null) {
                Optional<Path> path = Path.parse(obj);
                return path.isPresent() ? (T) getFactory().apply(path.get()) : null;
            } else {
                return null;
            }

        }

        @Override
        public void write(T dtValue, JSONObject jsonObject) {
            JSONObject idObj = new JSONObject();
            dtValue.getValue().toJson(idObj);
            jsonObject.put(getFieldName(), idObj);
        }
    }

    /**
     * Stores a list of paths as a JSON array of nested objects.
     */
    public static class DTOJSPaths<T extends FieldList<Path>> extends AbsDTOJS<T> {
        public DTOJSPaths(Class<T> type, String fieldName, Function<T, List<Path>> factory) {
            super(type, fieldName, factory);
        }

        @Override
        public T read(JSONObject jsonObject) {
            JSONArray array = jsonObject.optJSONArray(getFieldName());
            if (array != null) {
                List<Path> items = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Optional<Path> path = Path.parse(obj);
                    // Elements that Path.parse rejects are skipped silently. An array of three
                    // where one fails to parse therefore gives a two-element list.
                    if (path.isPresent()) {
                        items.add(path.get());
                    }
                }
                // A present but empty array still gives a field holding an empty list. Only a
                // missing key gives null.
                return (T) getFactory().apply(items);
            } else {
                return null;
            }

        }

        @Override
        public void write(T dtValue, JSONObject jsonObject) {
            JSONArray array = new JSONArray();
            for (Path path : dtValue.getValue()) {
                JSONObject idObj = new JSONObject();
                path.toJson(idObj);
                array.put(idObj);
            }
            jsonObject.put(getFieldName(), array);
        }
    }

    /**
     * Mirrors DTOJSPaths for a list of Ids, including skipping entries that fail to parse and
     * returning an empty list for an empty array.
     */
    public static class DTOJSIds<T extends FieldList<Id>> extends AbsDTOJS<T> {
        public DTOJSIds(Class<T> type, String fieldName, Function<T, List<Id>> factory) {
            super(type, fieldName, factory);
        }

        @Override
        public T read(JSONObject jsonObject) {
            JSONArray array = jsonObject.optJSONArray(getFieldName());
            if (array != null) {
                List<Id> items = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Optional<Id> id = Id.parse(obj);
                    if (id.isPresent()) {
                        items.add(id.get());
                    }
                }
                return (T) getFactory().apply(items);
            } else {
                return null;
            }

        }

        @Override
        public void write(T dtValue, JSONObject jsonObject) {
            JSONArray array = new JSONArray();
            for (Id id : dtValue.getValue()) {
                JSONObject idObj = new JSONObject();
                id.toJson(idObj);
                array.put(idObj);
            }
            jsonObject.put(getFieldName(), array);
        }
    }

    /**
     * Stores string lists such as tags as a plain JSON array of strings, keeping element order.
     */
    public static class DTOJSStringList<T extends FieldList<String>> extends AbsDTOJS<T> {
        public DTOJSStringList(Class<T> type, String fieldName, Function<T, List<String>> factory) {
            super(type, fieldName, factory);
        }

        @Override
        public T read(JSONObject jsonObject) {
            JSONArray array = jsonObject.optJSONArray(getFieldName());
            if (array != null) {
                List<String> items = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.optString(i));
                }
                return (T) getFactory().apply(items);
            } else {
                return null;
            }

        }

        @Override
        public void write(T dtValue, JSONObject jsonObject) {
            JSONArray array = new JSONArray();
            for (String v : dtValue.getValue()) {
                array.put(v);
            }
            jsonObject.put(getFieldName(), array);
        }
    }

    /**
     * Stores a snapshot as a nested object with the keys id, name, msg, kind and time. The keys in
     * read and write must stay in step.
     */
    public static class DTOJSSnapshot<T extends Field<Snapshot>> extends AbsDTOJS<T> {
        public DTOJSSnapshot(Class<T> type, String fieldName, Function<T, Snapshot> factory) {
            super(type, fieldName, factory);
        }

        @Override
        public T read(JSONObject jsonObject) {
            JSONObject obj = jsonObject.optJSONObject(getFieldName());
            if (obj != null) {
                // Missing string keys fall back to "", so a partial snapshot object still builds.
                String id = obj.optString("id", "");
                String name = obj.optString("name", "");
                String msg = obj.optString("msg", "");
                String kind = obj.optString("kind", "");
                long time = obj.optLong("time");
                // valueOf throws IllegalArgumentException for a kind that is missing ("") or
                // unknown. A snapshot object that is present must therefore carry a valid
                // SnapshotKind name, or the whole fromJson call fails.
                Snapshot.SnapshotKind k = Snapshot.SnapshotKind.valueOf(kind);
                return (T) getFactory().apply(Snapshot.create(id, name, msg, time, k));
            } else {
                return null;
            }

        }

        @Override
        public void write(T dtSnapshot, JSONObject jsonObject) {
            JSONObject obj = new JSONObject();
            obj.put("id", dtSnapshot.getValue().getId());
            obj.put("name", dtSnapshot.getValue().getName());
            obj.put("msg", dtSnapshot.getValue().getMessage());
            obj.put("kind", dtSnapshot.getValue().getKind().name());
            obj.put("time", dtSnapshot.getValue().getTimestamp());

            jsonObject.put(getFieldName(), obj);
        }
    }

    /**
     * Eagerly created singleton. All callers share the one lookup map, so registerSerializer
     * affects every later toJson and fromJson call.
     */
    private static final DTOFactory sInstance = new DTOFactory();
    /**
     * Keyed by field class. Class does not override equals, so identity lookup gives the same
     * matches as equals would.
     */
    private Map<Class<?>, DTOJSONSerializer<?>> mTypeLookup = new IdentityHashMap<>();

    public static DTOFactory getFactory() {
        return sInstance;
    }

    /**
     * Each field type is registered once with its JSON key. A field type missing from this list,
     * and not registered later, is dropped with a warning by toJson and never read by fromJson.
     * The keys must also stay different from each other and from "dsid".
     */
    private DTOFactory() {
        registerSerializer(new DTOJSLong<>(DTBlobSize.class, "size", DTBlobSize::new));
        registerSerializer(new DTOJSLong<>(DTCount.class, "count", DTCount::new));
        registerSerializer(new DTOJSString<>(DTDisplayName.class, "name", DTDisplayName::new));
        registerSerializer(new DTOJSEnum<>(DTEntryType.class, "type", DTEntryType::new));
        registerSerializer(new DTOJSString<>(DTHashMD5.class, "md5", DTHashMD5::new));
        registerSerializer(new DTOJSString<>(DTHashSHA1.class, "sha1", DTHashSHA1::new));
        registerSerializer(new DTOJSId<>(DTId.class, "id", DTId::new));
        registerSerializer(new DTOJSLong<>(DTLastMod.class, "lastMod", DTLastMod::new));
        registerSerializer(new DTOJSFile<>(DTLocalFile.class, "localFile", DTLocalFile::new));
        registerSerializer(new DTOJSEnum<>(DTMimeType.class, "mimeType", DTMimeType::new));
        registerSerializer(new DTOJSEnum<>(DTMonth.class, "month", DTMonth::new));
        registerSerializer(new DTOJSId<>(DTParentId.class, "pId", DTParentId::new));
        registerSerializer(new DTOJSPath<>(DTParentPath.class, "pPath", DTParentPath::new));
        registerSerializer(new DTOJSPath<>(DTPath.class, "path", DTPath::new));
        registerSerializer(new DTOJSPaths<>(DTPaths.class, "paths", DTPaths::new));
        registerSerializer(new DTOJSDimension<>(DTPixelRotatedDimension.class, "dimRot", DTPixelRotatedDimension::new));
        registerSerializer(new DTOJSDimension<>(DTPixelUnrotatedDimension.class, "dim", DTPixelUnrotatedDimension::new));
        registerSerializer(new DTOJSLong<>(DTRating.class, "rating", DTRating::new));
        registerSerializer(new DTOJSIds<>(DTRepresentatives.class, "representatives", DTRepresentatives::new));
        registerSerializer(new DTOJSString<>(DTRevision.class, "rev", DTRevision::new));
        registerSerializer(new DTOJSLong<>(DTTakenAt.class, "takenAt", DTTakenAt::new));
        registerSerializer(new DTOJSLong<>(DTCreatedAt.class, "createdAt", DTCreatedAt::new));
        registerSerializer(new DTOJSLong<>(DTYear.class, "year", DTYear::new));
        registerSerializer(new DTOJSSnapshot<>(DTSnapshot.class, "snapshot", DTSnapshot::new));
        registerSerializer(new DTOJSLong<>(DTVersion.class, "version", DTVersion::new));
        registerSerializer(new DTOJSString<>(DTCategory.class, "category", DTCategory::new));
        registerSerializer(new DTOJSStringList<>(DTTags.class, "tags", DTTags::new));
    }

    /**
     * A second serializer for a type already registered is rejected with IllegalArgumentException,
     * so a type's first registration cannot be replaced.
     */
    public void registerSerializer(DTOJSONSerializer<?> serializer) {
        if (mTypeLookup.containsKey(serializer.getType())) {
            throw new IllegalArgumentException("already have a serializer for a type " + serializer.getType());
        }

        //verify that there are no conflicting names
        if (FeaturesLang.Debug.isActive()) {
            for (DTOJSONSerializer<?> other : mTypeLookup.values()) {
                if (other.getFieldName().equals(serializer.getFieldName())) {
                    throw new AssertionError("conflicting name " + serializer.getFieldName() + ": " + serializer + " vs " + other);
                }
            }
        }

        mTypeLookup.put(serializer.getType(), serializer);
    }

    /**
     * Matches on equals over all registered serializers and returns the first match. With the type
     * uniqueness from registerSerializer, at most one can match.
     */
    public <T extends Field<?>> Optional<DTOJSONSerializer<T>> getSerializer(Class<T> type) {
        for (DTOJSONSerializer<?> serializer : mTypeLookup.values()) {
            if (serializer.getType().equals(type)) {
                return Optional.some((DTOJSONSerializer<T>) serializer);
            }
        }
        return Optional.none();
    }

    /**
     * Returns the first serializer with this key in map iteration order. The key is unique only if
     * the debug check ran at registration.
     */
    public <T extends Field<?>> Optional<DTOJSONSerializer<?>> getSerializer(String fieldName) {
        for (DTOJSONSerializer<?> serializer : mTypeLookup.values()) {
            if (serializer.getFieldName().equals(fieldName)) {
                return Optional.some(serializer);
            }
        }
        return Optional.none();
    }


    /**
     * Reserves "dsid" for the data source id, and each field follows under its serializer's key. A
     * serializer whose key is "dsid" would overwrite it.
     */
    public JSONObject toJson(DTO dto) {
        JSONObject obj = new JSONObject();
        obj.put("dsid", dto.getDataSourceId());
        for (Map.Entry<Class<? extends Field>, Result<? extends Field, DSErr>> entry : dto.getInternalFields().entrySet()) {

            DTOJSONSerializer serializer = mTypeLookup.get(entry.getKey());
            // Entries with no registered serializer and entries whose Result is an error are both
            // skipped with the same warning, so an erroneous field simply does not appear in the
            // JSON.
            if (serializer == null || !entry.getValue().isOk()) {
                LoggerFactory.getLogger(DTOFactory.class).warn("unsupported type: {}", entry.getKey());
            } else {
                serializer.write(entry.getValue().get(), obj);
            }
        }

        return obj;
    }

    public DTO fromJson(JSONObject jsonObject) {
        // A missing "dsid" gives an empty data source id, not a failure.
        DTOBuilder builder = DTOBuilder.define(jsonObject.optString("dsid", ""));
        // Every registered serializer probes its own key, and keys no serializer knows are
        // ignored. The map's iteration order, which IdentityHashMap does not define, decides the
        // order of the builder.put calls.
        for (DTOJSONSerializer<?> serializer : mTypeLookup.values()) {
            Field<?> field = serializer.read(jsonObject);
            if (field != null) {
                // The raw Class cast lets the wildcard serializer type be passed to the builder's
                // generic put.
                builder.put((Class) serializer.getType(), field);
            }
        }
        return builder.create();
    }

    /**
     * Returns the map's live values view, so serializers registered later also appear in it.
     */
    public Collection<DTOJSONSerializer<?>> getSerializers() {
        return mTypeLookup.values();
    }

}
