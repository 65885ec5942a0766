/*
 * Replaces the book's design style id. parseModel loads the typed model, translateDesignStyle maps
 * the old id through a fixed table, and saveProjectData writes the model back to project.ppm.
 */
package de.brilaro.cewe.book.migration;

import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.core.json.JSONObject;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

public class Migrate_SubstituteDesignStyles extends BookMigration<None> {

	static class StyleMapEntry {
		String sourceStyle;
		String targetStyle;

		public StyleMapEntry(String sourceStyle, String targetStyle) {
			this.sourceStyle = sourceStyle;
			this.targetStyle = targetStyle;
		}
	}

	/**
	 * Each source id appears once, so the order of the entries does not change any lookup result.
	 */
	static final StyleMapEntry[] sStyleMap = new StyleMapEntry[] {
		new StyleMapEntry("102", "126482"),
		new StyleMapEntry("103", "126483"),
		new StyleMapEntry("107", "126481"),
		new StyleMapEntry("108", "126489"),
		new StyleMapEntry("109", "126485"),
		new StyleMapEntry("110", "126486"),
		new StyleMapEntry("111", "126484"),
		new StyleMapEntry("112", "126487"),
		new StyleMapEntry("113", "126490"),
		new StyleMapEntry("172", "126488"),
		new StyleMapEntry("201", "126491"),
		new StyleMapEntry("203", "126493"),
		new StyleMapEntry("206", "126496"),
		new StyleMapEntry("207", "126494"),
		new StyleMapEntry("210", "126495"),
		new StyleMapEntry("211", "126480"),
		new StyleMapEntry("212", "126492"),
	};

	/**
	 * Linear scan of the table: a known id returns its target, e.g. "107" gives "126481". Any
	 * unknown id, null included, falls back to "125104", so the result is never null and every
	 * project ends up with a style.
	 */
	public static String translateDesignStyle(String sourceStyle) {
		for (StyleMapEntry entry : sStyleMap) {
			if (entry.sourceStyle.equals(sourceStyle)) {
				return entry.targetStyle;
			}
		}
		return "125104";
	}

	@Override
	public Result<None, DSErr> apply(DataSourceTransaction trans) {
		try {
			ProjectDocumentBook model = parseModel(trans);
			// The translation runs unconditionally, so a style id that is already a target value
			// is not in the table and is reset to the fallback.
			model.setDesignStyle(translateDesignStyle(model.getDesignStyle()));
			saveProjectData(trans, Path.create("project.ppm"), model);
			return Result.none();
		} catch (Exception e) {
			return Result.err(DSErr.auto(e));
		}
	}

	@Override
	public JSONObject describe() {
		return new JSONObject();
	}
}
