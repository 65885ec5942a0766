/*
 * Acts as a stored marker whose presence is what counts: getValue is fixed at 1. A static
 * serializer named "picasaUrisMigrated" is registered with the DTO factory when the class loads.
 * write serializes an instance into JSON and stores it as UTF-8 at meta/picasaUrisMigrated.json
 * inside the given transaction, and read parses that file back through the same serializer.
 */
package de.brilaro.cewe.project;

import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTOFactory;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.FieldLong;
import std.datasource.abstractions.dao.Path;

/**
 * This Wrapper for the Resource: <picasaUrisMigrated>
 * </picasaUrisMigrated>
 */
public class DTPicasaUrisMigrated implements FieldLong {

	/**
	 * The factory lambda ignores its JSON argument and builds a fresh instance, so reading never
	 * restores any field data.
	 */
	static DTOFactory.DTOJSONSerializer<DTPicasaUrisMigrated> sSerializer = new DTOFactory.DTOJSLong<DTPicasaUrisMigrated>(
			DTPicasaUrisMigrated.class, "picasaUrisMigrated", js -> {
		return new DTPicasaUrisMigrated();
	});

	static {
		DTOFactory.getFactory().registerSerializer(getSerializer());
	}

	@Override
	public Long getValue() {
		return 1L;
	}

	public static Path getIndexPath() {
		return Path.create("meta", "picasaUrisMigrated.json");
	}

	public static Result<None, DSErr> write(DataSourceTransaction tx, DTPicasaUrisMigrated picasaUrisMigrated) {
		JSONObject json = new JSONObject();
		getSerializer().write(picasaUrisMigrated, json);
		return DS.writeUTF8(tx, getIndexPath(), json.toString());
	}

	public static Result<DTPicasaUrisMigrated, DSErr> read(DataSourceTransaction tx) {

		return DS.read(tx, getIndexPath(), is -> {
			JSONObject json = JSONObject.read(is);

			DTPicasaUrisMigrated picasaUrisMigrated = getSerializer().read(json);

			return Result.ok(picasaUrisMigrated);
		});
	}

	/**
	 * Always returns a present Optional; a JSON problem surfaces as JSONException, not as an empty
	 * result.
	 */
	public static Optional<DTPicasaUrisMigrated> scrape(JSONObject jsonObject) throws JSONException {
		DTPicasaUrisMigrated not = getSerializer().read(jsonObject);
		return Optional.some(not);
	}

	public static DTOFactory.DTOJSONSerializer<DTPicasaUrisMigrated> getSerializer() {
		return sSerializer;
	}
}
