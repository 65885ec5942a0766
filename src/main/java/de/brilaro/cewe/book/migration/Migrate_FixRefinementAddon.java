package de.brilaro.cewe.book.migration;

import de.brilaro.cewe.book.BookEditor;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.xtci.model.AddOn;
import de.brilaro.cewe.xtci.model.Form;
import de.brilaro.cewe.xtci.model.Forms;
import de.brilaro.core.json.JSONObject;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

public class Migrate_FixRefinementAddon extends BookMigration<None> {
	private CWResources mRes;
	private CWProjectBook mBook;

	public Migrate_FixRefinementAddon(CWResources res, CWProjectBook book) {
		mRes = res;
		mBook = book;
	}

	@Override
	public Result<None, DSErr> apply(final DataSourceTransaction transaction) {
		try {
			ProjectDocumentBook model = parseModel(transaction);
			BookEditor editor = BookEditor.edit(mRes, model, mBook);
			int articleId = model.getArticleIdAsInt();
			// Projects without a refinement need no fixing.
			RefinementType refinement = model.getRefinementType();
			int refinementAddon = model.getRefinementAddon();
			if(refinement==RefinementType.NONE){
				return Result.none();
			}

			// Add-ons are checked in provider order; the first add-on holding a form for the
			// current refinement is chosen.
			for (AddOn addOn : mRes.getArticleProvider().getAddOnByArticle(articleId)) {
				// when the addon was ok, do nothing
				if (addOn.getId() == refinementAddon) {
					// When the stored add-on is among those for the article, the project is left
					// untouched.
					return Result.none();
				}

				Forms forms = addOn.getForms();
				// An add-on without forms is skipped and the search goes on with later add-ons.
				if (forms == null) {
					continue;
				}

				for (Form form : forms.getForms()) {
					RefinementType t = RefinementType.fromString(form.getValue());
					if (t == refinement) {
						// now its possible to fix the refinement
						editor.setRefinement(refinement, addOn.getId());

						// dont forget to save project
						saveProjectData(transaction, Path.create("project.ppm"), model);

						return Result.none();
					}
				}
			}

			// When we reach this line, there is no suitable refinement addon, so reset to none
			editor.setRefinement(RefinementType.NONE, 0);
			// and again dont forget to save project
			saveProjectData(transaction, Path.create("project.ppm"), model);
			return Result.none();
		} catch (Exception e) {
			return Result.err(DSErr.auto(e));
		}

	}

	@Override
	public JSONObject describe() {
		return null;
	}
}
