/*
 * Maps a project's metadata, kept as small JSON files under the "meta" directory, to typed index
 * values and back. When the class loads, its serializers are registered with the shared DTOFactory
 * and DTDependencies.ensure() is called. The scraper factories pair each meta file path with a
 * serializer and a parse lambda, and getDefaultIndex collects them into one workspace index
 * definition. The read and write helpers use the same paths and JSON keys directly through a
 * DataSourceTransaction. Writers and scrapers must stay in step on both the path and the key.
 */
package de.brilaro.cewe.project;

import de.brilaro.cewe.wdyppm.v1.DTDependencies;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.Scraper;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.projectmanager.WorkspaceIndexBuilder;

import java.io.IOException;

import org.slf4j.LoggerFactory;

import std.Function;
import std.None;
import std.Optional;
import std.Panic;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTOFactory;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.dao.Path;

public class CWProjectIndex {
	/**
	 * Each constant is both the single JSON key written inside its meta file and the field name
	 * its serializer reports, so renaming one stops existing files from being read under the new
	 * key.
	 */
	static final String FNAME_ARTICLES = "articles";
	static final String FNAME_ORDERINFORMATIONS = "orderInformations";
	static final String FNAME_REMOTEID = "remoteProjectId";
	static final String FNAME_PHOTOPAPERTYPE = "photoPaperType";
	static final String FNAME_REMOTECOMMITHASH = "remoteProjectCommitHash";
	static final String FNAME_STORELOCATION = "storeLocation";

	/**
	 * Hand-written because articles are a structured CWArticles value rather than a plain string
	 * or enum; reading and writing both go through CWArticles under the FNAME_ARTICLES key.
	 */
	static final DTOFactory.DTOJSONSerializer<DTArticles>
					S_DTARTICLES =
					new DTOFactory.DTOJSONSerializer<DTArticles>() {
						@Override
						public Function getFactory() {
							// The factory receives an untyped value and casts it, so it must be
							// given a CWArticles instance or the cast fails with
							// ClassCastException.
							return values -> new DTArticles((DTArticles.CWArticles) values);
						}

						@Override
						public Class<DTArticles> getType() {
							return DTArticles.class;
						}

						@Override
						public DTArticles read(JSONObject jsonObject) {
							// An empty Optional from CWArticles.read is turned into null, which is
							// how this read reports that nothing usable was found.
							Optional<DTArticles.CWArticles> temp = DTArticles.CWArticles.read(getFieldName(), jsonObject);
							if (temp.isPresent()) {
								return new DTArticles(temp.get());
							} else {
								return null;
							}
						}

						@Override
						public void write(DTArticles value, JSONObject jsonObject) {
							value.getValue().write(getFieldName(), jsonObject);
						}

						@Override
						public String getFieldName() {
							return FNAME_ARTICLES;
						}
					};

	/**
	 * Same shape as S_DTARTICLES, but for CWOrderInformations under the FNAME_ORDERINFORMATIONS
	 * key.
	 */
	static final DTOFactory.DTOJSONSerializer<DTOrderInformation>
					S_DTORDERINFORMATION =
					new DTOFactory.DTOJSONSerializer<DTOrderInformation>() {
						@Override
						public Function getFactory() {
							return values -> new DTOrderInformation((DTOrderInformation.CWOrderInformations) values);
						}

						@Override
						public Class<DTOrderInformation> getType() {
							return DTOrderInformation.class;
						}

						@Override
						public DTOrderInformation read(JSONObject jsonObject) {
							Optional<DTOrderInformation.CWOrderInformations> temp = DTOrderInformation.CWOrderInformations.read(getFieldName(), jsonObject);
							if (temp.isPresent()) {
								return new DTOrderInformation(temp.get());
							} else {
								return null;
							}
						}

						@Override
						public void write(DTOrderInformation value, JSONObject jsonObject) {
							value.getValue().write(getFieldName(), jsonObject);
						}

						@Override
						public String getFieldName() {
							return FNAME_ORDERINFORMATIONS;
						}
					};

	/**
	 * Remote id and commit hash are plain strings, so the generic string serializer is enough, and
	 * the paper type uses the enum serializer. The store location needs the custom
	 * DTOJSStoreLocation below because its value is a nested JSON object that may be null.
	 */
	static final DTOFactory.DTOJSONSerializer<DTRemoteProjectId> S_DTREMOTEID = new DTOFactory.DTOJSString<>(DTRemoteProjectId.class, FNAME_REMOTEID, DTRemoteProjectId::new);
	static final DTOFactory.DTOJSONSerializer<DTPhotoPaperType> S_DTPHOTOPAPERTYPE = new DTOFactory.DTOJSEnum<>(DTPhotoPaperType.class, FNAME_PHOTOPAPERTYPE, DTPhotoPaperType::new);
	static final DTOFactory.DTOJSONSerializer<DTRemoteProjectCommitHash> S_DTREMOTECOMMITHASH = new DTOFactory.DTOJSString<>(DTRemoteProjectCommitHash.class, FNAME_REMOTECOMMITHASH, DTRemoteProjectCommitHash::new);
	static final DTOFactory.DTOJSONSerializer<DTStoreLocation> S_DTSTORELOCATION = new DTOJSStoreLocation<>(DTStoreLocation.class, FNAME_STORELOCATION, DTStoreLocation::new);

	static {
		// Registration runs once, when the class is loaded, so any code that expects DTOFactory to
		// know these types must first cause this class to load, for example by calling one of its
		// static methods.
		DTOFactory.getFactory().registerSerializer(S_DTARTICLES);
		DTOFactory.getFactory().registerSerializer(S_DTORDERINFORMATION);
		DTOFactory.getFactory().registerSerializer(S_DTREMOTEID);
		DTOFactory.getFactory().registerSerializer(S_DTPHOTOPAPERTYPE);
		DTOFactory.getFactory().registerSerializer(S_DTREMOTECOMMITHASH);
		DTOFactory.getFactory().registerSerializer(S_DTSTORELOCATION);

		DTDependencies.ensure();
	}

	private CWProjectIndex() {
		// Throwing rather than leaving an empty body also stops instances from being created by
		// reflection; only the static members are meant to be used.
		throw new Panic(); // just a "namespace"
	}


	/**
	 * Returns the recommended index definition.
	 */
	public static WorkspaceIndexBuilder.WorkspaceIndexDefinition getDefaultIndex(String name) {

		// The argument after the path is "1" for every scraper built in this class, while the
		// Picasa scraper passes "0" along with the path, serializer and scrape function supplied
		// by DTPicasaUrisMigrated.
		return WorkspaceIndexBuilder.declare(name)
						.add(Scrapers.createProjectStatusScraper())
						.add(Scrapers.createProjectTypeScraper())
						.add(Scrapers.createProjectVersionScraper())
						.add(Scrapers.createProjectCreatedAtScraper())
						.add(Scrapers.createProjectNameScraper())
						.add(Scrapers.createProjectLastModScraper())
						.add(createProjectArticlesScraper())
						.add(createRemoteProjectIdScraper())
						.add(createRemoteProjectCommitIdScraper())
						.add(createProjectOrderInformationScraper())
						.add(createDependencyScraper())
						.add(createStoreLocationScraper())
						.add(createPhotoPaperTypeScraper())
						.add(Scrapers.createJsonScraper(DTPicasaUrisMigrated.getIndexPath(), "0", DTPicasaUrisMigrated.getSerializer(), DTPicasaUrisMigrated::scrape))
						.createDefinition();
	}

	/**
	 * Reads meta/articles.json and parses it with the same key that writeProjectArticles writes;
	 * wrap returns an empty Optional when the articles cannot be read.
	 */
	public static Scraper<DTArticles> createProjectArticlesScraper() {
		return Scrapers.createJsonScraper(Path.create(
						"meta",
						"articles.json"),
						"1",
						S_DTARTICLES,
						jsonObject -> wrap(DTArticles.CWArticles.read(FNAME_ARTICLES, jsonObject)));
	}

	public static Scraper<DTOrderInformation> createProjectOrderInformationScraper() {
		return Scrapers.createJsonScraper(Path.create(
						"meta",
						"orderinfos.json"),
						"1",
						S_DTORDERINFORMATION,
						jsonObject -> wrapInfos(DTOrderInformation.CWOrderInformations.read(FNAME_ORDERINFORMATIONS, jsonObject)));
	}

	/**
	 * Unlike the articles and order-info scrapers, this lambda always returns a present Optional
	 * wrapping whatever getString yields for the key.
	 */
	public static Scraper<DTRemoteProjectId> createRemoteProjectIdScraper() {
		return Scrapers.createJsonScraper(Path.create(
						"meta",
						"remoteProjectId.json"),
						"1",
						S_DTREMOTEID,
						jsonObject -> Optional.some(new DTRemoteProjectId(jsonObject.getString(FNAME_REMOTEID))));
	}

	/**
	 * Enum valueOf requires the exact constant name and throws IllegalArgumentException otherwise;
	 * writeProjectPhotoPaperType stores name(), so the two round-trip.
	 */
	public static Scraper<DTPhotoPaperType> createPhotoPaperTypeScraper() {
		return Scrapers.createJsonScraper(Path.create(
						"meta",
						"photoPaperType.json"),
						"1",
						S_DTPHOTOPAPERTYPE,
						jsonObject -> Optional.some(new DTPhotoPaperType(DTPhotoPaperType.PhotoPaperType.valueOf(jsonObject.getString(FNAME_PHOTOPAPERTYPE)))));
	}

	public static Scraper<DTRemoteProjectCommitHash> createRemoteProjectCommitIdScraper() {
		return Scrapers.createJsonScraper(Path.create(
						"meta",
						"remoteProjectCommitHash.json"),
						"1",
						S_DTREMOTECOMMITHASH,
						jsonObject -> Optional.some(new DTRemoteProjectCommitHash(jsonObject.getString(FNAME_REMOTECOMMITHASH))));
	}

	/**
	 * The stored object sits under FNAME_STORELOCATION and is passed to StoreLocation.fromJSON
	 * exactly as optJSONObject returns it.
	 */
	public static Scraper<DTStoreLocation> createStoreLocationScraper() {
		return Scrapers.createJsonScraper(Path.create(
						"meta",
						"storeLocation.json"),
						"1",
						S_DTSTORELOCATION,
						jsonObject -> Optional.some(new DTStoreLocation(StoreLocation.fromJSON(jsonObject.optJSONObject(FNAME_STORELOCATION)))));
	}

	/**
	 * The serializer owned by DTDependencies is used both here and in writeProjectDependencies and
	 * readProjectDependencies, so indexing and direct access agree on the format.
	 */
	public static Scraper<DTDependencies> createDependencyScraper() {
		return Scrapers.createJsonScraper(Path.create(
						"meta",
						"dependencies.json"),
						"1",
						DTDependencies.serializer(),
						jsonObject -> Optional.some(DTDependencies.serializer().read(jsonObject))); // the serializer does implicitly wrap
	}

	/**
	 * Shared by the articles scraper and readProjectArticles, so both treat the same JSON as valid
	 * or missing.
	 */
	private static Optional<DTArticles> wrap(Optional<DTArticles.CWArticles> value) {
		if (value.isPresent()) {
			return Optional.some(new DTArticles(value.get()));
		} else {
			return Optional.none();
		}
	}

	/**
	 * Counterpart of wrap for order information, used by its scraper and by
	 * readProjectOrderInformations.
	 */
	private static Optional<DTOrderInformation> wrapInfos(Optional<DTOrderInformation.CWOrderInformations> value) {
		if (value.isPresent()) {
			return Optional.some(new DTOrderInformation(value.get()));
		} else {
			return Optional.none();
		}
	}


	/**
	 * Builds a new object holding only the articles key and stores it at the path the articles
	 * scraper reads.
	 */
	public static Result<None, DSErr> writeProjectArticles(DataSourceTransaction tx, DTArticles articles) {
		JSONObject object = new JSONObject();
		articles.getValue().write(FNAME_ARTICLES, object);
		return DS.writeUTF8(tx, Path.create("meta", "articles.json"), object.toString());
	}

	public static Result<None, DSErr> writeProjectOrderInformations(DataSourceTransaction tx, DTOrderInformation infos) {
		JSONObject object = new JSONObject();
		infos.getValue().write(FNAME_ORDERINFORMATIONS, object);
		return DS.writeUTF8(tx, Path.create("meta", "orderinfos.json"), object.toString());
	}

	public static Result<None, DSErr> writeProjectDependencies(DataSourceTransaction tx, DTDependencies dependencies) {
		JSONObject object = new JSONObject();
		DTDependencies.serializer().write(dependencies, object);
		return DS.writeUTF8(tx, Path.create("meta", "dependencies.json"), object.toString());
	}

	/**
	 * A null result from the serializer becomes an explicit DSErr wrapping a JSONException, not a
	 * thrown exception.
	 */
	public static Result<DTDependencies, DSErr> readProjectDependencies(DataSourceTransaction tx) {
		return DS.read(tx, Path.create("meta", "dependencies.json"), inputStream -> {
			JSONObject jsonObject = JSONObject.read(inputStream);
			DTDependencies d = DTDependencies.serializer().read(jsonObject);
			if (d != null) {
				return Result.ok(d);
			} else {
				return Result.err(DSErr.auto(new JSONException("dependencies not parseable")));
			}
		});
	}

	/**
	 * Lets callers tell a missing dependencies file apart from one whose content cannot be parsed
	 * before calling readProjectDependencies.
	 */
	public static Result<Boolean, DSErr> hasProjectDependencies(DataSourceTransaction tx) {
		return DS.exists(tx, Path.create("meta", "dependencies.json"));
	}

	/**
	 * On a parse failure this reader throws IOException from inside the callback instead of
	 * returning an error Result; how that surfaces depends on DS.read.
	 */
	public static Result<DTArticles, DSErr> readProjectArticles(DataSourceTransaction tx) {
		return DS.read(tx, Path.create("meta", "articles.json"), inputStream -> {
			JSONObject jsonObject = JSONObject.read(inputStream);
			Optional<DTArticles> temp = wrap(DTArticles.CWArticles.read(FNAME_ARTICLES, jsonObject));
			if (temp.isPresent()) {
				return Result.ok(temp.get());
			} else {
				throw new IOException("cannot read articles");
			}
		});
	}

	public static Result<DTOrderInformation, DSErr> readProjectOrderInformations(DataSourceTransaction tx) {
		return DS.read(tx, Path.create("meta", "orderinfos.json"), inputStream -> {
			JSONObject jsonObject = JSONObject.read(inputStream);
			Optional<DTOrderInformation> temp = wrapInfos(DTOrderInformation.CWOrderInformations.read(FNAME_ORDERINFORMATIONS, jsonObject));
			if (temp.isPresent()) {
				return Result.ok(temp.get());
			} else {
				throw new IOException("cannot read orderinfos");
			}
		});
	}

	/**
	 * Writes {"remoteProjectId": remoteId}, the layout that both readRemoteProjectId and the
	 * remote id scraper expect.
	 */
	public static Result<None, DSErr> writeRemoteProjectId(DataSourceTransaction tx, String remoteId) {
		JSONObject object = new JSONObject();
		object.put(FNAME_REMOTEID, remoteId);
		return DS.writeUTF8(tx, Path.create("meta", "remoteProjectId.json"), object.toString());
	}

	public static Result<String, DSErr> readRemoteProjectId(DataSourceTransaction tx) {
		return DS.read(tx, Path.create("meta", "remoteProjectId.json"), inputStream -> {
			return Result.ok(JSONObject.read(inputStream).getString(FNAME_REMOTEID));
		});
	}

	/**
	 * Logs at info level on every call, before the file is written.
	 */
	public static Result<None, DSErr> writeProjectPhotoPaperType(DataSourceTransaction tx, DTPhotoPaperType.PhotoPaperType photoPaperType) {
		LoggerFactory.getLogger(CWProjectIndex.class).info("SAVING PHOTOPAPERTYPE SOMEWHERE");
		JSONObject object = new JSONObject();
		object.put(FNAME_PHOTOPAPERTYPE, photoPaperType.name());
		return DS.writeUTF8(tx, Path.create("meta", "photoPaperType.json"), object.toString());
	}

	/**
	 * The log line runs inside the callback, so it is emitted only once DS.read hands over an
	 * input stream.
	 */
	public static Result<DTPhotoPaperType.PhotoPaperType, DSErr> readPhotoPaperType(DataSourceTransaction tx) {
		return DS.read(tx, Path.create("meta", "photoPaperType.json"), inputStream -> {
			LoggerFactory.getLogger(CWProjectIndex.class).info("READING PHOTOPAPERTYPE SOMEWHERE");
			return Result.ok(DTPhotoPaperType.PhotoPaperType.valueOf(JSONObject.read(inputStream).getString(FNAME_PHOTOPAPERTYPE)));
		});
	}

	/**
	 * Same single-key layout as writeRemoteProjectId, under FNAME_REMOTECOMMITHASH.
	 */
	public static Result<None, DSErr> writeRemoteProjectCommitHash(DataSourceTransaction tx, String remoteCommitHash) {
		JSONObject object = new JSONObject();
		object.put(FNAME_REMOTECOMMITHASH, remoteCommitHash);
		return DS.writeUTF8(tx, Path.create("meta", "remoteProjectCommitHash.json"), object.toString());
	}

	public static Result<String, DSErr> readRemoteProjectCommitHash(DataSourceTransaction tx) {
		return DS.read(tx, Path.create("meta", "remoteProjectCommitHash.json"), inputStream -> {
			return Result.ok(JSONObject.read(inputStream).getString(FNAME_REMOTECOMMITHASH));
		});
	}

	public static Result<None, DSErr> writeStoreLocation(DataSourceTransaction tx, StoreLocation storeLocation) {
		JSONObject object = new JSONObject();
		// A null store location is still written, as a null value under the key, so the file
		// exists; readStoreLocation then reports NoData for it.
		object.put(FNAME_STORELOCATION,  storeLocation == null ? null : storeLocation.toJSON());
		return DS.writeUTF8(tx, Path.create("meta", "storeLocation.json"), object.toString());
	}

	public static Result<StoreLocation, DSErr> readStoreLocation(DataSourceTransaction tx) {
		return DS.read(tx, Path.create("meta", "storeLocation.json"), inputStream -> {
			JSONObject jsonObject = JSONObject.read(inputStream);
			// Any value that optJSONObject does not return as an object becomes DSErrType.NoData
			// instead of being passed to fromJSON.
			if (jsonObject.optJSONObject(FNAME_STORELOCATION) == null) {
				return Result.err(new DSErr(DSErr.DSErrType.NoData));
			}
			return Result.ok(StoreLocation.fromJSON(jsonObject.optJSONObject(FNAME_STORELOCATION)));
		});
	}

	/**
	 * Generic over any Field whose value is a StoreLocation. It uses the same nested-object layout
	 * as writeStoreLocation, so indexed values and directly read files share one format.
	 */
	public static class DTOJSStoreLocation<T extends Field<StoreLocation>> extends DTOFactory.AbsDTOJS<T> {

		public DTOJSStoreLocation(Class<T> type, String key, Function<T, StoreLocation> factory) {
			super(type, key, factory);
		}

		@Override
		public T read(JSONObject src) {
			// When fromJSON yields null, read returns null instead of building a field.
			StoreLocation tmp = StoreLocation.fromJSON(src.optJSONObject(getFieldName()));
			if (tmp != null) {
				// Unchecked cast: this relies on the factory given to the constructor producing an
				// instance of T.
				return (T) getFactory().apply(tmp);
			} else {
				return null;
			}
		}

		@Override
		public void write(T src, JSONObject dst) {
			// Mirrors writeStoreLocation by emitting a null value for a field that holds no
			// location.
			dst.put(getFieldName(), src.getValue() == null ? null : src.getValue().toJSON());
		}
	}
}
