/*
 * Loads the project XML, takes the first area whose id is spinetext, appends fixedAutoRotation to
 * its flags attribute and saves. A missing document or spine area ends with success and no
 * changes, and any throwable is returned as an error result.
 */
package de.brilaro.cewe.book.migration;

import de.brilaro.cewe.resources.internal.XMLDoc;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.xml.dom.XMLElement;
import de.brilaro.projectmanager.ProjectProcessor;

import java.util.List;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * Adds the "fixedAutoRotation" flag to the spine text area.
 */
public class Migrate_5_6_DisableAutoRotForSpine implements ProjectProcessor<None> {
	@Override
	public Result<None, DSErr> apply(DataSourceTransaction trans) {
		try {
			XMLDoc doc = XMLDoc.parse(trans);
			if (doc == null) {
				return Result.none();
			}
			List<XMLElement> els = doc.match("//area[@id='spinetext']");
			if (els.size() < 1) {
				return Result.none();
			}
			XMLElement el = els.get(0);
			String flags = el.getAttribute("flags");
			if (flags == null) {
				flags = "";
			}
			// A flags value of zero or one character is replaced rather than extended: "" becomes
			// "fixedAutoRotation", while "bold" becomes "bold|fixedAutoRotation".
			el.setAttribute("flags", flags.length()>1?flags+"|fixedAutoRotation":"fixedAutoRotation");
			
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
