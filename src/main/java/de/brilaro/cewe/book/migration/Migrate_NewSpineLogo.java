/*
 * Parses the typed book model and hands it to a BookEditor bound to the project and resources. The
 * editor first corrects the page count and then refreshes the cover areas. The model is saved back
 * to project.ppm in the same transaction, and any exception becomes an error result.
 */
package de.brilaro.cewe.book.migration;

import de.brilaro.cewe.book.BookEditor;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.core.json.JSONObject;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

public class Migrate_NewSpineLogo extends BookMigration<None> {

	CWProjectBook book;
	CWResources resources;

	public Migrate_NewSpineLogo(CWProjectBook book, CWResources resources) {
		this.book = book;
		this.resources = resources;
	}

	@Override
	public Result<None, DSErr> apply(DataSourceTransaction transaction) {
		try {
			ProjectDocumentBook model = parseModel(transaction);
			BookEditor editor = BookEditor.edit(resources,model, book);

			editor.fixPageCount();
			editor.updateCoverAreas();

			saveProjectData(transaction, Path.create("project.ppm"), model);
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
