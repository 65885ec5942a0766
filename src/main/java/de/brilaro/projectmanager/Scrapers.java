/*
 * Builds scrapers that each read one small JSON file under the project's "meta" folder and turn it
 * into a typed field, plus write and read helpers for the same files. Each factory joins four
 * things: a path, the scraper version "1", a serializer from Workspaces, and a lambda that pulls
 * one key from the parsed object. JsonScraper.apply reads the file as UTF-8 inside the caller's
 * transaction, parses it and runs that lambda. Each write helper stores a one-key object under the
 * same key its scraper reads, so a file written here can be read back by the matching scraper.
 * uniqueId and desc build an identity and a description from a scraper's path, version and
 * serializer.
 */
package de.brilaro.projectmanager;

import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.projectmanager.meta.DTProjectType;

import org.slf4j.LoggerFactory;

import std.ExceptionalFunction;
import std.HashCalculator;
import std.Lang;
import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTOFactory;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTCreatedAt;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTVersion;
import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.dao.Path;

/**
 * Factory and helper methods for scrapers which read project metadata from JSON files below "meta",
 * together with the matching read and write helpers for those files.
 */
public class Scrapers {
    /**
     * The class only holds static members, and throwing here makes even a reflective instantiation
     * fail.
     */
    private Scrapers() {
        throw new InternalError();
    }

    /**
     * The scrape function returns Optional, so it can report an unusable value as none instead of
     * an error. A JSONException it throws becomes a DSErr in JsonScraper.apply.
     */
    public static <T extends Field<?>> Scraper<T> createJsonScraper(final Path path,
                                                                    final String version,
                                                                    final DTOFactory.DTOJSONSerializer<T> serializer,
                                                                    ExceptionalFunction<Optional<T>, JSONObject,
                                                                            JSONException> scraper) {
        return new JsonScraper<>(path, version, serializer, scraper);
    }

    public static Scraper<DTVersion> createProjectVersionScraper() {
        // The "1" is the scraper's own version, not the project version read from the file. It is
        // hashed into uniqueId, so changing it changes the revision of every index definition that
        // uses this scraper.
        return new JsonScraper<>(Path.create("meta", "version.json"), "1", Workspaces.S_DTVERSION, (jsonObject) -> Optional.some(new DTVersion(jsonObject.getLong("version"))));
    }

    public static Result<None, DSErr> writeProjectVersion(DataSourceTransaction tx, long ver) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("version", ver);
        // For ver 3 this writes {"version":3} to the path that createProjectVersionScraper and
        // readProjectVersion read.
        return DS.writeUTF8(tx, Path.create("meta", "version.json"), jsonObject.toString());
    }

    public static Result<Long, DSErr> readProjectVersion(DataSourceTransaction tx) {
        // Reads the same file as the version scraper but returns the raw long, with no DTVersion
        // or Optional around it.
        return DS.read(tx, Path.create("meta", "version.json"), inputStream -> Result.ok(JSONObject.read(inputStream).getLong("version")));
    }

    public static Scraper<DTProjectType> createProjectTypeScraper() {
        return new JsonScraper<>(Path.create("meta", "type.json"), "1", Workspaces.S_DTPROJECT_TYPE,
                (jsonObject) -> Optional.some(new DTProjectType(jsonObject.getString("type"))));
    }

    public static Result<None, DSErr> writeProjectType(DataSourceTransaction tx, String projectTypeId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", projectTypeId);
        return DS.writeUTF8(tx, Path.create("meta", "type.json"), jsonObject.toString());
    }

    public static Result<String, DSErr> readProjectType(DataSourceTransaction tx) {
        return DS.read(tx, Path.create("meta", "type.json"), inputStream -> Result.ok(JSONObject.read(inputStream).getString("type")));
    }

    public static Scraper<DTProjectStatus> createProjectStatusScraper() {
        return new JsonScraper<>(Path.create("meta", "status.json"), "1", Workspaces.S_DTPROJECT_STATUS,
                (jsonObject) -> {
                    String status = jsonObject.getString("status");
                    try {
                        // valueOf needs an exact, case-sensitive constant name, which is what
                        // writeProjectStatus stores via name().
                        DTProjectStatus.ProjectStatus value = DTProjectStatus.ProjectStatus.valueOf(status);
                        return Optional.some(new DTProjectStatus(value));

                    } catch (IllegalArgumentException ex) {
                        // A text that names no constant is only logged, and the scraper yields
                        // ok(none) instead of an error result.
                        LoggerFactory.getLogger(Scrapers.class).warn("not a projectStatus: {}", status);
                        return Optional.none();
                    }
                });
    }

    public static Result<None, DSErr> writeProjectStatus(DataSourceTransaction tx, DTProjectStatus.ProjectStatus status) {
        JSONObject jsonObject = new JSONObject();
        // Storing name() rather than toString() keeps the value parseable by the valueOf call in
        // the status scraper.
        jsonObject.put("status", status.name());
        return DS.writeUTF8(tx, Path.create("meta", "status.json"), jsonObject.toString());
    }

    public static Scraper<DTCreatedAt> createProjectCreatedAtScraper() {
        return new JsonScraper<>(Path.create("meta", "createdAt.json"), "1", Workspaces.S_DTCREATEDAT,
                (jsonObject) -> Optional.some(new DTCreatedAt(jsonObject.getLong("createdAt"))));
    }

    public static Result<None, DSErr> writeProjectCreatedAt(DataSourceTransaction tx, long timestamp) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("createdAt", timestamp);
        return DS.writeUTF8(tx, Path.create("meta", "createdAt.json"), jsonObject.toString());
    }

    public static Scraper<DTLastMod> createProjectLastModScraper() {
        return new JsonScraper<>(Path.create("meta", "lastMod.json"), "1", Workspaces.S_DTLASTMOD,
                (jsonObject) -> Optional.some(new DTLastMod(jsonObject.getLong("lastMod"))));
    }

    public static Result<None, DSErr> writeProjectLastMod(DataSourceTransaction tx, long timestamp) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("lastMod", timestamp);
        return DS.writeUTF8(tx, Path.create("meta", "lastMod.json"), jsonObject.toString());
    }

    public static Scraper<DTDisplayName> createProjectNameScraper() {
        return new JsonScraper<>(Path.create("meta", "name.json"), "1", Workspaces.S_DTDISPLAYNAME,
                (jsonObject) -> Optional.some(new DTDisplayName(jsonObject.getString("name"))));
    }

    public static Result<None, DSErr> writeProjectName(DataSourceTransaction tx, String name) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", name);
        return DS.writeUTF8(tx, Path.create("meta", "name.json"), jsonObject.toString());
    }

    public static Result<String, DSErr> readProjectName(DataSourceTransaction tx) {
        return DS.read(tx, Path.create("meta", "name.json"), inputStream -> Result.ok(JSONObject.read(inputStream).getString("name")));
    }

    /**
     * Hashes the path, the version, the serializer's field name and the serializer type's class
     * name, in that order. WorkspaceIndexBuilder hashes these ids into an index revision, so
     * changing any of the four parts changes that revision.
     */
    public static String uniqueId(final Scraper<?> scraper) {
        HashCalculator hasher = Lang.getHashCalculator();
        hasher.update(scraper.getPath());
        hasher.update(scraper.getVersion());
        hasher.update(scraper.getSerializer().getFieldName());
        hasher.update(scraper.getSerializer().getType().getName());
        return hasher.getHash();
    }

    /**
     * Covers the same four properties as uniqueId, in readable form, with the version stored under
     * "rev".
     */
    private static JSONObject desc(Scraper<?> scraper) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rev", scraper.getVersion());
        jsonObject.put("path", scraper.getPath().toString());
        jsonObject.put("type", scraper.getSerializer().getType().getName());
        jsonObject.put("field", scraper.getSerializer().getFieldName());

        return jsonObject;
    }

    /**
     * All state is final and set once in the constructor, so one instance can be shared between
     * index definitions.
     */
    private final static class JsonScraper<T extends Field<?>> implements Scraper<T> {
        private final Path mPath;
        private final DTOFactory.DTOJSONSerializer<T> mSerializer;
        private final String mVersion;
        private final ExceptionalFunction<Optional<T>, JSONObject, JSONException> mScrapeFunction;

        public JsonScraper(Path path, String version, DTOFactory.DTOJSONSerializer<T> serializer, ExceptionalFunction<Optional<T>, JSONObject, JSONException> scrapeFunction) {
            mPath = path;
            mSerializer = serializer;
            mVersion = version;
            mScrapeFunction = scrapeFunction;
        }

        @Override
        public String getVersion() {
            return mVersion;
        }

        @Override
        public final Result<Optional<T>, DSErr> apply(DataSourceTransaction tx) {
            // Only a successful read reaches the parsing lambda. Malformed JSON, or a
            // JSONException from the scrape function, becomes an error result, while a function
            // returning none yields ok(none).
            return DS.readUTF8(tx, mPath).ifOk(s -> {
                try {
                    final JSONObject jsonObject = new JSONObject(s);
                    return Result.ok(mScrapeFunction.apply(jsonObject));
                } catch (JSONException e) {
                    return Result.err(DSErr.auto(e));
                }
            });
        }

        @Override
        public JSONObject describe() {
            // Delegates to Scrapers.desc, so every JsonScraper is described in the same format.
            return Scrapers.desc(this);
        }

        @Override
        public final DTOFactory.DTOJSONSerializer<T> getSerializer() {
            return mSerializer;
        }

        @Override
        public Path getPath() {
            return mPath;
        }
    }
}
