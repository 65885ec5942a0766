/*
 * Writes a DesignCollection as one JSON object with the keys meta, stylesheets, parts and
 * potentiallyUsedFonts, and streams it to the caller's OutputStream. Each helper turns one model
 * type into a JSONObject or a list of them, using the same key names that
 * DesignCollectionDeserializer expects.
 */
package de.brilaro.cewe.svg_designs.collection.json;

import de.brilaro.android_native.vut_jni.vec2f;
import de.brilaro.cewe.svg_designs.collection.DesignCollection;
import de.brilaro.cewe.svg_designs.collection.DesignCollectionMeta;
import de.brilaro.cewe.svg_designs.collection.DesignCollectionPart;
import de.brilaro.cewe.svg_designs.collection.Stylesheet;
import de.brilaro.cewe.svg_designs.elements.DesignDocument;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DesignCollectionSerializer {

	/**
	 * All four root keys must be present, because the deserializer reads each one of them as
	 * required.
	 */
	public static void serialize(DesignCollection collection, OutputStream outputStream) throws IOException {
		JSONObject root = new JSONObject();

		root.put("meta", serializeDesignMeta(collection.getMeta()));
		root.put("stylesheets", serializeStylesheets(collection.getStylesheets()));
		root.put("parts", serializeDesignCollectionParts(collection.getParts()));
		// The font list is put as it is; the deserializer reads it back one string per index.
		root.put("potentiallyUsedFonts", collection.getPotentiallyUsedFonts());

		root.write(outputStream);
	}

	private static JSONObject serializeDesignMeta(DesignCollectionMeta meta) {
		JSONObject jsonMeta = new JSONObject();
		jsonMeta.put("designId", meta.getDesignId());
		jsonMeta.put("designElementId", meta.getDesignElementId());
		// Paths are written with toString and read back with Path.parse, so that string form must
		// be one Path.parse accepts.
		jsonMeta.put("designPath", meta.getDesignPath().toString());
		return jsonMeta;
	}

	private static List<JSONObject> serializeDesignCollectionParts(List<DesignCollectionPart> parts) {
		List<JSONObject> result = new ArrayList<>();

		for (DesignCollectionPart part : parts) {
			result.add(serializeDesignCollectionPart(part));
		}

		return result;
	}

	private static JSONObject serializeDesignCollectionPart(DesignCollectionPart part) {
		JSONObject jsonPart = new JSONObject();
		// The deserializer rebuilds the variant with DesignVariant.valueOf, so the written value
		// must come out as the constant's exact name.
		jsonPart.put("variant", part.getVariant());
		jsonPart.put("documents", serializeDesignDocuments(part.getAlternatives()));
		return jsonPart;
	}

	private static JSONArray serializeDesignDocuments(List<DesignDocument> documents) {
		JSONArray jsonDesign = new JSONArray();

		for (DesignDocument document : documents) {
			JSONObject jsonDocument = new JSONObject();
			// Each document is written as its file path plus its metadata; the paths later let the
			// deserializer build the Design before any Document is recreated.
			jsonDocument.put("filePath", document.getFilePath().toString());
			jsonDocument.put("meta", serializeDesignMetaData(document.getMetaData()));
			jsonDesign.put(jsonDocument);
		}

		return jsonDesign;
	}

	private static JSONObject serializeVector(vec2f vector) {
		JSONObject jsonVector = new JSONObject();
		jsonVector.put("x", vector.getX());
		jsonVector.put("y", vector.getY());
		return jsonVector;
	}

	private static JSONObject serializeDesignMetaData(DesignDocument.MetaData metaData) {
		JSONObject jsonMetaData = new JSONObject();
		// These keys (size, images, texts, imageSizes) mirror deserializeMetaData, and the vectors
		// are written as x/y objects that deserializeVector reads back as doubles.
		jsonMetaData.put("size", serializeVector(metaData.svgSize));
		jsonMetaData.put("images", metaData.imageAreas);
		jsonMetaData.put("texts", metaData.textAreas);

		JSONArray imageSizes = new JSONArray();
		// The array is attached before it is filled; the loop then adds entries to the same object
		// that is already held under imageSizes.
		jsonMetaData.put("imageSizes", imageSizes);
		for (vec2f v : metaData.imageAreaSizes) {
			imageSizes.put(serializeVector(v));
		}

		return jsonMetaData;
	}

	private static List<JSONObject> serializeStylesheets(List<Stylesheet> stylesheets) {
		List<JSONObject> result = new ArrayList<>();

		for (Stylesheet stylesheet : stylesheets) {
			result.add(serializeStyleSheet(stylesheet));
		}

		return result;
	}

	private static JSONObject serializeStyleSheet(Stylesheet stylesheet) {
		JSONObject jsonStylesheet = new JSONObject();
		jsonStylesheet.put("fileName", stylesheet.getFileName());
		jsonStylesheet.put("alternate", stylesheet.isAlternate());
		jsonStylesheet.put("title", stylesheet.getTitle());
		return jsonStylesheet;
	}
}
