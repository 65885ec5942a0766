/*
 * Rewrites the article id of a stored poster project in place. apply reads "project.ppm" from the
 * transaction and unmarshals it, then looks the current id up in the old-to-new table.
 * PosterEditor applies the replacement, and the model is marshalled back to the same path.
 * Projects whose id has no entry are left unwritten, and failures during reading, editing or
 * writing come back as an error Result rather than a thrown exception.
 */
package de.brilaro.cewe.poster.migrations;

import de.brilaro.cewe.poster.PosterEditor;
import de.brilaro.cewe.poster.ProjectDocumentPoster;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.ProjectProcessor;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.IOException;

import org.w3c.dom.Document;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

public class Migrate_newArticleIds implements ProjectProcessor<None> {

	private CWResources mRes;

	public Migrate_newArticleIds(CWResources res) {
		mRes = res;
	}

	@Override
	public Result<None, DSErr> apply(DataSourceTransaction tx) {
		try {
			ProjectDocumentPoster projectDocument = parseModel(tx);
			PosterEditor editor = new PosterEditor(mRes, projectDocument, null);
			// -1 stands for "no mapping". For example, id 7059 becomes 6235, while an already
			// migrated 6235 is not a key, so running the migration a second time changes nothing.
			int newArticleId = MappingArticleIds_Oct2020.getMapping().getOrDefault(projectDocument.getArticleIdAsInt(), -1);
			if(newArticleId == -1){
				return Result.none();
			}
			// The model is written only after the editor has changed it; parseModel and
			// saveProjectData both use tx, so the read and the write land in the same transaction.
			editor.changeArticleId(newArticleId, true);
			saveProjectData(tx, Path.create("project.ppm"), projectDocument);
			return Result.none();
		} catch(Exception e) {
			return Result.err(DSErr.auto(e));
		}
	}

	/**
	 * Failures inside the read callback, including XML parse errors, are returned as DSErr and
	 * rethrown here as its exception, so the catch in apply turns them back into an error Result.
	 */
	protected ProjectDocumentPoster parseModel(DataSourceTransaction tx) throws Exception {
		Result<ProjectDocumentPoster, DSErr> rprojectdoc = DS.read(tx, Path.create("project.ppm"), in -> {
			Document doc = null;
			try {
				doc = XMLHelper.load(in);
				return Result.ok(new XMLUnmarshaller().unmarshal(doc.getDocumentElement(), ProjectDocumentPoster.class));
			} catch(Throwable t) {
				return Result.err(DSErr.auto(t));
			}
		});
		if (!rprojectdoc.isOk()) {
			throw rprojectdoc.getErr().asException();
		}
		return rprojectdoc.get();
	}

	/**
	 * Marshals the model under a fresh "document" root element and streams it to path; a failed
	 * write surfaces as an IOException wrapping the DSErr's exception.
	 */
	protected void saveProjectData(DataSourceTransaction tx, Path path, ProjectDocument model) throws IOException {
		Result<None, DSErr> result = DS.write(tx, path, out -> {
			try {
				XMLMarshaller m = new XMLMarshaller();
				Document doc = XMLHelper.createDocument("document");
				m.marshal(doc.getDocumentElement(), model);
				XMLHelper.transform(doc, out);
				return Result.none();
			} catch(Throwable t) {
				return Result.err(DSErr.auto(t));
			}
		});
		if (!result.isOk()) {
			throw new IOException(result.getErr().asException());
		}
	}

	@Override
	public JSONObject describe() {
		return null;
	}
}
