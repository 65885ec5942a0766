package de.brilaro.cewe.book.migration;

import de.brilaro.cewe.resources.internal.XMLDoc;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.xml.dom.XMLElement;
import de.brilaro.projectmanager.ProjectProcessor;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * Adds the EDITOR_HINT restrictions to the empty image and text areas of a book
 */
public class Migrate_AddEditorHintRestriction implements ProjectProcessor<None> {
	@Override
	public Result<None, DSErr> apply(DataSourceTransaction trans) {
		try {
			XMLDoc doc = XMLDoc.parse(trans);
			if (doc == null) {
				return Result.none();
			}
			// Throws, and so fails the migration, if no document element exists.
			XMLElement document = doc.match("//document").get(0);
			// search for empty image page area

			for (XMLElement area : doc.match("//area")) {
				// An area without an id throws here and fails the whole migration.
				String areaId = area.getAttribute("id");
				if (areaId.equals("ARTWORK_IMAGE_EMPTY_PAGE_FIRST") || areaId.equals("ARTWORK_IMAGE_EMPTY_PAGE_LAST") ||
						areaId.contains("ARTWORK_EMPTY_PAGE_TEXT_")) {
					XMLElement areaMeta = area.getChildElement("m");
					if (areaMeta == null) {
						// there's no meta data, so it clearly can't be one of the pages we are looking for
						continue;
					}
					String strAreaMeta = areaMeta.getTextContent();
					// Only areas whose meta JSON already has an "r" array are changed; running
					// again adds a duplicate hint.
					if (strAreaMeta != null && strAreaMeta.length() >= 1) {
						JSONObject json = new JSONObject(strAreaMeta);
						JSONArray restrictions = json.optJSONArray("r");
						if (restrictions == null) {
							continue;
						}
						restrictions.put("EDITOR_HINT"); // add hint to restrictions
						areaMeta.setValue(json.toString());
					}
				}
			}
			
			doc.save(trans);
			return Result.none();
		} catch (Throwable t) {
			return Result.err(DSErr.auto(t));
		}
	}

	@Override
	public JSONObject describe() {
		return new JSONObject();
	}
}
