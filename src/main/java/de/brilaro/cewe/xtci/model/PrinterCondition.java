/*
 * Represents a printer condition tied to an article id, read from the art_id XML attribute and
 * convertible to and from a JSON object with the same art_id key.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.core.json.JSONObject;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "condition")
public class PrinterCondition implements Serializable {

	@Attribute(name = "art_id")
	Integer artId;

	public Integer getArtId() {
		return artId;
	}

	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		obj.put("art_id", artId);
		return obj;
	}

	public static PrinterCondition fromJSON(JSONObject obj) {
		// A null object yields a null condition instead of an empty one.
		if (obj == null) {
			return null;
		}
		PrinterCondition printerCondition = new PrinterCondition();
		printerCondition.artId = obj.optInt("art_id");
		return printerCondition;
	}

}
