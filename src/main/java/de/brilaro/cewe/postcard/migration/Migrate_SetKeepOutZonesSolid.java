/*
 * For each area, reads the JSON text in its "m" child and gets the restriction flag array stored
 * under the Markers namespace id. When that array holds "KEEP_OUT_ZONE", the flag is appended, and
 * the JSON is written back to "m" before the document is saved through the transaction.
 */
package de.brilaro.cewe.postcard.migration;

import de.brilaro.cewe.resources.internal.XMLDoc;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.xml.dom.XMLElement;
import de.brilaro.projectmanager.ProjectProcessor;

import java.util.List;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * Adds the "SOLID" flag to every area whose restriction flags contain "KEEP_OUT_ZONE".
 */
public class Migrate_SetKeepOutZonesSolid implements ProjectProcessor<None> {
		@Override
		public Result<None, DSErr> apply(DataSourceTransaction transaction) {
				try {
						XMLDoc doc = XMLDoc.parse(transaction);
						if (doc == null) {
								return Result.none();
						}
						List<XMLElement> areas = doc.match("//area");
						for (XMLElement area : areas) {

								if (areas.size() < 1) {
										return Result.none();
								}

								XMLElement m = area.getChildElement("m");
								// Areas without an "m" child, with empty text, or without the flag
								// array are left unchanged.
								if (m == null) {
										continue;
								}

								String json = m.getTextContent();
								if (json == null || json.length() < 1) {
										continue;
								}
								// Invalid JSON throws; the catch below returns an error and the
								// save is never reached, so no area of this document is written.
								JSONObject obj = new JSONObject(json);
								JSONArray restrictionFlags = obj.optJSONArray(Markers.Namespace.AREA_RESTRICTION_FLAGS.getId());
								if (restrictionFlags == null) {
										continue;
								}
								// Stops at the first KEEP_OUT_ZONE, so one run appends at most one
								// entry per area; it does not look for a SOLID entry that is
								// already there.
								for (int i = 0; i < restrictionFlags.length(); i++) {
										String item = restrictionFlags.getString(i);
										if (item.equals("KEEP_OUT_ZONE")) {
												restrictionFlags.put("SOLID");
												break;
										}
								}
								// Runs for every area that has a flag array, so "m" is
								// reserialized even when no flag was added.
								m.setValue(obj.toString());
						}

						doc.save(transaction);
						return Result.none();
				} catch (Throwable th) {
						return Result.err(DSErr.auto(th));
				}
		}

		@Override
		public JSONObject describe() {
				return new JSONObject();
		}
}
