/*
 * Base for migrations that work on the typed book model. parseModel reads project.ppm in the given
 * transaction and unmarshals its root element into a ProjectDocumentBook. saveProjectData marshals
 * a ProjectDocument under a "document" root and writes it to a path. Subclasses implement apply
 * and describe, typically by parsing, editing and saving within one transaction.
 */
package de.brilaro.cewe.book.migration;

import de.brilaro.cewe.book.ProjectDocumentBook;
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

public abstract class BookMigration<T> implements ProjectProcessor<T> {
	protected ProjectDocumentBook parseModel(DataSourceTransaction trans) throws Exception {
		Result<ProjectDocumentBook, DSErr> result = DS.read(trans, Path.create("project.ppm"), in -> {
			try {
				Document doc = XMLHelper.load(in);
				XMLUnmarshaller xm = new XMLUnmarshaller();
				ProjectDocumentBook root = xm.unmarshal(doc.getDocumentElement(), ProjectDocumentBook.class);
				return Result.ok(root);
			} catch (Throwable t) {
				return Result.err(DSErr.auto(t));
			}
		});
		// A failed read is turned back into a thrown exception for the caller.
		if (!result.isOk()) {
			throw result.getErr().asException();
		}
		return result.get();
	}

	protected void saveProjectData(DataSourceTransaction trans, Path path, ProjectDocument document) throws IOException {
		Result<None, DSErr> res = DS.write(trans, path, (out) -> {
			try {
				XMLMarshaller m = new XMLMarshaller();
				Document doc = XMLHelper.createDocument("document");
				m.marshal(doc.getDocumentElement(), document);

				XMLHelper.transform(doc, out);
				return Result.none();
			} catch (Throwable t) {
				return Result.err(DSErr.auto(t));
			}
		});
		if(!res.isOk()){
			// Write failures are wrapped in IOException so callers only need to handle one checked
			// type.
			throw new IOException(res.getErr().asException());
		}
	}
	
	@Override
	public abstract Result<T, DSErr> apply(DataSourceTransaction transaction);

	@Override
	public abstract JSONObject describe();
}
