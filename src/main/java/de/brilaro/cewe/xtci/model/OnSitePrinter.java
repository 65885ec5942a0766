/*
 * Models an on-site printer, which XML fills with a condition list and two attributes. toJSON and
 * fromJSON convert it to and from a JSON object with the same key names. Each condition is
 * converted by PrinterCondition's own toJSON and fromJSON. No setters exist, so fields are set
 * only by the serializer or by fromJSON.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Root(name = "onsite_printer")
public class OnSitePrinter implements Serializable {

	@ElementList(entry = "condition")
	private List<PrinterCondition> conditions;

	/**
	 * Kept as a nullable Integer without the boolNumber flag, so its raw numeric value is exposed
	 * instead of a boolean.
	 */
	@Attribute(name = "wlan_enabled")
	private Integer wlanEnabled;

	@Attribute(name = "apex_enabled", boolNumber = true)
	private Boolean apexEnabled;

	public List<PrinterCondition> getConditions() {
		return conditions;
	}

	public Integer getWlanEnabled() {
		return wlanEnabled;
	}

	/**
	 * A null value, such as an absent attribute, reads as false.
	 */
	public boolean isApexEnabled() {
		return apexEnabled != null ? apexEnabled.booleanValue() : false;
	}

	/**
	 * Yields an empty condition array when conditions is null, which happens when the object was
	 * deserialized without any condition element.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();

		JSONArray array = new JSONArray();
		if (conditions != null) {
			for (PrinterCondition condition : conditions) {
				array.put(condition.toJSON());
			}
		}
		json.put("condition", array);
		json.put("wlan_enabled", wlanEnabled);
		json.put("apex_enabled", apexEnabled);

		return json;
	}

	public static OnSitePrinter fromJSON(JSONObject json) {

		// A null input gives a null printer rather than an empty one.
		if (json == null) {
			return null;
		}

		OnSitePrinter onSitePrinter = new OnSitePrinter();

		List<PrinterCondition> conditions = new ArrayList<PrinterCondition>();

		JSONArray conditionArray = json.optJSONArray("condition");

		if (conditionArray != null) {

			// Entries are read by index, each through getJSONObject, in array order, so the list
			// keeps the JSON order.
			for (int i = 0; i < conditionArray.length(); i++) {
				JSONObject printerConditionJson = conditionArray.getJSONObject(i);
				conditions.add(PrinterCondition.fromJSON(printerConditionJson));
			}

		}
		// Always a non-null list after fromJSON, possibly empty, whereas XML deserialization can
		// leave it null.
		onSitePrinter.conditions = conditions;

		// Both flags are filled from optInt and optBoolean even when their keys are absent, taking
		// whatever those methods yield for a missing key.
		onSitePrinter.wlanEnabled = json.optInt("wlan_enabled");

		onSitePrinter.apexEnabled = json.optBoolean("apex_enabled");

		return onSitePrinter;
	}

}
