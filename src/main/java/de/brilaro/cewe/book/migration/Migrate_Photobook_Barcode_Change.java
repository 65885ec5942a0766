/*
 * Refreshes a photo book's barcode: parses project.ppm into the typed model, lets a BookEditor
 * update the barcode and writes the editor's document back. Unlike the BookMigration subclasses,
 * it carries private parse and save helpers. Parse failures are swallowed into an empty Optional,
 * so an unreadable project is skipped and still reported as success.
 */
package de.brilaro.cewe.book.migration;

import de.brilaro.cewe.book.BookEditor;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.ProjectProcessor;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.IOException;

import org.w3c.dom.Document;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

public class Migrate_Photobook_Barcode_Change implements ProjectProcessor<None> {
    private final CWResources mResources;
    private final CWProjectBook mProject;

    public Migrate_Photobook_Barcode_Change(CWResources resources, CWProjectBook project) {
        mResources = resources;
        mProject = project;
    }

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction trans) {
        try {
            Optional<ProjectDocumentBook> parsed = parseModel(trans);
            // Without a project or a parsed model, nothing is changed and the result is still
            // success.
            if (null != mProject && parsed.isPresent()) {
                BookEditor editor = BookEditor.edit(mResources, parsed.get(), mProject);
                editor.updateBarcode();
                // Writes editor.getDocument() rather than the parsed value, so the document the
                // editor holds is what gets saved.
                saveProjectData(trans, Path.create("project.ppm"), editor.getDocument());
            }

            return Result.none();
        } catch (Throwable t) {
            return Result.err(DSErr.auto(t));
        }
    }

    /**
     * Accepts any object and marshals it under a "document" root. A write failure is rethrown as
     * IOException, which apply turns into an error result.
     */
    private void saveProjectData(DataSourceTransaction trans, Path path, Object document) throws IOException {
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
        if (!res.isOk()) {
            throw new IOException(res.getErr().asException());
        }
    }

    /**
     * Every failure, whether from the read callback or from rethrowing its error, ends as
     * Optional.none. The caller therefore cannot tell a missing file from malformed XML.
     */
    private Optional<ProjectDocumentBook> parseModel(DataSourceTransaction trans) {
        try {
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

            if (!result.isOk()) {
                throw result.getErr().asException();
            }

            return Optional.some(result.get());
        } catch (Throwable e) {
            return Optional.none();
        }
    }


    @Override
    public JSONObject describe() {
        return new JSONObject();
    }
}
