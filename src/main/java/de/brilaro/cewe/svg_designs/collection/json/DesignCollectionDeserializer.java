/*
 * Rebuilds a DesignCollection from JSON with the same key layout that DesignCollectionSerializer
 * writes. Parsing runs in two stages: first the meta, stylesheets, fonts and parts are read into
 * plain values and small DTOs; then a Design is created from the meta ids and every document path,
 * and only after that are the DTOs turned into Document objects bound to that Design. Malformed
 * values raise DeserializationException, which names the failing key where the code knows it.
 */
package de.brilaro.cewe.svg_designs.collection.json;

import de.brilaro.android_native.vut_jni.vec2f;
import de.brilaro.cewe.svg_designs.CalendarDesignFactory;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.svg_designs.collection.DesignCollection;
import de.brilaro.cewe.svg_designs.collection.DesignCollectionMeta;
import de.brilaro.cewe.svg_designs.collection.DesignCollectionPart;
import de.brilaro.cewe.svg_designs.collection.DesignVariant;
import de.brilaro.cewe.svg_designs.collection.Stylesheet;
import de.brilaro.cewe.svg_designs.elements.DesignDocument;
import de.brilaro.cewe.svg_designs.elements.impl.Document;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.json.JSONTokener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import std.datasource.DataSource;
import std.datasource.abstractions.dao.Path;

public class DesignCollectionDeserializer {

	/**
	 * Deserializes the JSON representation of a {@link DesignCollection}
	 * @param datasource datasource to design element
	 * @param inputStream json input stream
	 * @return {@link DesignCollection}
	 * @throws DeserializationException if the json input stream is invalid or a design file could not be loaded from the collection
	 */
	public static DesignCollection deserialize(DataSource datasource, InputStream inputStream) throws DeserializationException {
		// JSON errors and design load failures are wrapped in one DeserializationException; a
		// DeserializationException thrown by a helper is already of the declared type and passes
		// through unchanged.
		try {
			JSONObject rootJson = new JSONObject(new JSONTokener(inputStream));

			// The meta is read first because its designElementId and designId are needed later,
			// both to create the Design and to stamp every document.
			DesignCollectionMeta meta = deserializeDesignMeta(rootJson.getJSONObject("meta"));
			List<Stylesheet> stylesheets = deserializeStyleSheets(rootJson.getJSONArray("stylesheets"));
			List<String> potentiallyUsedFonts = deserializePotentiallyUsedFonts(rootJson.getJSONArray("potentiallyUsedFonts"));

			// Parts stay DTOs at this point: a Document cannot be built until the Design it
			// belongs to exists.
			List<DesignCollectionPartDTO> dtoParts = deserializeDesignCollectionParts(rootJson.getJSONArray("parts"));

			// The factory receives every document path of every part in one flat list, so the
			// Design knows all its files before any Document refers to it.
			Design design = CalendarDesignFactory.createCalendarDesign(datasource, meta.getDesignElementId(), meta.getDesignId(), reduceDesignPartPaths(dtoParts));
			List<DesignCollectionPart> parts = getDesignCollectionPartsFromDTOs(meta, design, dtoParts);

			return new DesignCollection(meta, parts, stylesheets, potentiallyUsedFonts);

		} catch (JSONException | Design.LoadException exc) {
			throw new DeserializationException(exc);
		}
	}

	/**
	 * Produces one DesignCollectionPart per DTO, in input order; each document of a part becomes
	 * one alternative of that part, in the order it was listed.
	 */
	private static List<DesignCollectionPart> getDesignCollectionPartsFromDTOs(DesignCollectionMeta meta, Design design, List<DesignCollectionPartDTO> dtoParts) {

		List<DesignCollectionPart> parts = new ArrayList<>();
		for (DesignCollectionPartDTO dtoPart : dtoParts) {
			DesignCollectionPart part = new DesignCollectionPart(dtoPart.variant);

			for (DesignDocumentDTO dtoDocument : dtoPart.documents) {
				// Each Document takes the design's own file resolver and design path, so its
				// filePath is resolved relative to that design.
				DesignDocument document = new Document(
					design,
					design.getFileResolver(),
					design.getDesignPath(),
					dtoDocument.filePath
				);
				document.setMetaData(dtoDocument.metaData);
				// The element id comes from the collection meta, not from the document JSON, so
				// every document in the collection gets the same id.
				document.setDesignElementId(meta.getDesignElementId());
				part.addAlternative(document);
			}
			parts.add(part);
		}

		return parts;
	}

	/**
	 * Flattens part by part, then document by document, and keeps duplicates; parts [A: p1, p2]
	 * and [B: p3] give [p1, p2, p3].
	 */
	private static List<Path> reduceDesignPartPaths(List<DesignCollectionPartDTO> dtoParts) {
		List<Path> paths = new ArrayList<>();
		for (DesignCollectionPartDTO dtoPart : dtoParts) {
			for (DesignDocumentDTO dtoDocument : dtoPart.documents) {
				paths.add(dtoDocument.filePath);
			}
		}
		return paths;
	}

	private static List<DesignCollectionPartDTO> deserializeDesignCollectionParts(JSONArray partsJson) throws DeserializationException {
		List<DesignCollectionPartDTO> parts = new ArrayList<>();
		int maxIndex = partsJson.length();
		for (int i = 0; i < maxIndex; i++) {
			parts.add(deserializeDesignCollectionPart(partsJson.getJSONObject(i)));
		}
		return parts;
	}

	private static DesignCollectionPartDTO deserializeDesignCollectionPart(JSONObject partJson) throws DeserializationException {
		DesignCollectionPartDTO part = new DesignCollectionPartDTO();
		try {
			// valueOf needs the exact, case-sensitive name of an enum constant. Catching Throwable
			// means a missing key, a null value or an unknown name is reported under the key
			// "parts.variant".
			part.variant = DesignVariant.valueOf(partJson.getString("variant"));
		} catch (Throwable throwable) {
			throw new DeserializationException("parts.variant", throwable);
		}

		JSONArray documentsJson = partJson.getJSONArray("documents");
		int documentsMax = documentsJson.length();
		for (int i = 0; i < documentsMax; i++) {
			part.documents.add(deserializeDesignDocument(documentsJson.getJSONObject(i)));
		}

		return part;
	}

	private static DesignDocumentDTO deserializeDesignDocument(JSONObject documentJson) throws DeserializationException {
		DesignDocumentDTO dto = new DesignDocumentDTO();
		// getOrThrow raises the exception from the supplier when the text is not a valid Path,
		// naming the failing key.
		dto.filePath = Path
			.parse(documentJson.getString("filePath"))
			.getOrThrow(() -> new DeserializationException("parts.documents.filePath"));
		dto.metaData = deserializeMetaData(documentJson.getJSONObject("meta"));
		return dto;
	}

	private static vec2f deserializeVector(JSONObject vectorJson) {
		return new vec2f(vectorJson.getDouble("x"), vectorJson.getDouble("y"));
	}

	private static DesignDocument.MetaData deserializeMetaData(JSONObject metaJson) {
		DesignDocument.MetaData metaData = new DesignDocument.MetaData();
		metaData.svgSize = deserializeVector(metaJson.getJSONObject("size"));
		// The area counts are stored as given and are not checked against the number of entries in
		// imageSizes.
		metaData.imageAreas = metaJson.getInt("images");
		metaData.textAreas = metaJson.getInt("texts");

		JSONArray imageSizesJson = metaJson.getJSONArray("imageSizes");
		for (int i = 0; i < imageSizesJson.length(); i++) {
			metaData.imageAreaSizes.add(deserializeVector(imageSizesJson.getJSONObject(i)));
		}

		return metaData;
	}

	private static List<String> deserializePotentiallyUsedFonts(JSONArray potentiallyUsedFonts) {
		int maxIndex = potentiallyUsedFonts.length();
		List<String> fontFamilies = new ArrayList<>();
		for (int i = 0; i < maxIndex; i++) {
			fontFamilies.add(potentiallyUsedFonts.getString(i));
		}
		return fontFamilies;
	}

	private static List<Stylesheet> deserializeStyleSheets(JSONArray stylesheets) {
		int maxIndex = stylesheets.length();
		List<Stylesheet> listStylesheets = new ArrayList<>();
		for (int i = 0; i < maxIndex; i++) {
			listStylesheets.add(deserializeStylesheet(stylesheets.getJSONObject(i)));
		}
		return listStylesheets;
	}

	private static Stylesheet deserializeStylesheet(JSONObject stylesheet) {
		// All three fields are read as required; the values go to the Stylesheet constructor in
		// the order name, alternate, title.
		String fileName = stylesheet.getString("fileName");
		boolean alternate = stylesheet.getBoolean("alternate");
		String title = stylesheet.getString("title");
		return new Stylesheet(fileName, alternate, title);
	}

	private static DesignCollectionMeta deserializeDesignMeta(JSONObject metaJson) throws DeserializationException {
		String designId = metaJson.getString("designId");
		String designElementId = metaJson.getString("designElementId");
		// The design path is validated the same way as document paths, and a bad value is reported
		// as "meta.designPath".
		Path designPath = Path
			.parse(metaJson.getString("designPath"))
			.getOrThrow(() -> new DeserializationException("meta.designPath"));
		return new DesignCollectionMeta(designElementId, designId, designPath);
	}

	/**
	 * Two constructors carry only a generic message and two add the name of the JSON key that
	 * failed; the key is inserted into the message with String.format.
	 */
	public static class DeserializationException extends Design.DesignException {

		public DeserializationException() {
			super("failed to deserialize DesignCollection because of invalid JSON");
		}

		public DeserializationException(Throwable e) {
			super("failed to deserialize DesignCollection because of invalid JSON", e);
		}

		public DeserializationException(String key, Throwable e) {
			super(String.format("failed to deserialize DesignCollection because of invalid JSON at key '%s'", key), e);
		}

		public DeserializationException(String key) {
			super(String.format("failed to deserialize DesignCollection because of invalid JSON at key '%s'", key));
		}
	}

	/**
	 * A mutable holder for one parsed part; documents starts as an empty list so that
	 * deserializeDesignCollectionPart can append to it directly.
	 */
	static class DesignCollectionPartDTO {

		DesignVariant variant;

		List<DesignDocumentDTO> documents = new ArrayList<>();
	}

	/**
	 * Holds one parsed document entry until the Design exists and a Document can be built from it.
	 */
	static class DesignDocumentDTO {

		Path filePath;

		DesignDocument.MetaData metaData;
	}
}
