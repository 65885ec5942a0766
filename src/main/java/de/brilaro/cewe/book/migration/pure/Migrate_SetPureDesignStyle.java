/*
 * Reads project.ppm inside the given transaction, unmarshals it into a ProjectDocumentBook, and
 * sets a fixed design style when the current one is missing, empty or one specific earlier value.
 * It then marshals the document back to the same path. Exceptions thrown anywhere in apply are
 * caught and returned as an error result.
 */
package de.brilaro.cewe.book.migration.pure;

import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.ProjectProcessor;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import org.w3c.dom.Document;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

public class Migrate_SetPureDesignStyle implements ProjectProcessor<None> {
	@Override
	public Result<None, DSErr> apply(DataSourceTransaction tx) {
		try {

			std.datasource.abstractions.dao.Path path = Path.create("project.ppm");
			// Parse failures become an error result inside the reader instead of escaping as
			// exceptions.
			ProjectDocumentBook doc = DS.read(tx, path, (in)->{
				try{
					XMLUnmarshaller xmlUnmarshaller = new XMLUnmarshaller();
					Document xmlDoc = XMLHelper.load(in);
					ProjectDocumentBook project = xmlUnmarshaller.unmarshal(xmlDoc.getDocumentElement(), ProjectDocumentBook.class);
					return Result.ok(project);
				}catch (Exception e){
					return Result.err(DSErr.auto(e));
				}
			}).get();

			// a missing or the previous design style is replaced by the pure one
			if (doc.getDesignStyle() == null || doc.getDesignStyle().isEmpty() || "125104".equals(doc.getDesignStyle())){
				doc.setDesignStyle("129138");
			}


			// The document is written back even when its style was left unchanged.
			DS.write(tx, path, (out)->{
				try {
					Document xmlDoc = XMLHelper.createDocument("document");
					new XMLMarshaller().marshal(xmlDoc.getDocumentElement(), doc);
					XMLHelper.transform(xmlDoc, out);
					return Result.none();
				}catch(Throwable t){
					return Result.err(DSErr.auto(t));
				}
			}).assertOk();
			return Result.none();
		}catch(Throwable t){
			return Result.err(DSErr.auto(t));
		}
	}

	@Override
	public JSONObject describe() {
		return new JSONObject();
	}
}
