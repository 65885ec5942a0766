/*
 * Connects the print creative model to the project framework. parseModel reads "project.ppm" from
 * the transaction, unmarshals it and scans it. getArticleIds works on the model already installed.
 * initEmpty builds a fresh document through PrintCreativeEditor, installs it, derives the article
 * list from it, and writes the name and articles in one auto-save. Orders are exported with the
 * order text converter and producer, with no postprocessor and an empty migration list.
 */
package de.brilaro.cewe.printcreative;

import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIPostprocessor;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.ordertxt.OrderTxTConverter;
import de.brilaro.cewe.ordertxt.OrderTxTMultipleModelGenerator;
import de.brilaro.cewe.ordertxt.OrderTxTProducer;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.projectmanager.Migration;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

/**
 * Print creative project (a row of prints of free width) backed by a "project.ppm" XML model.
 */
public class CWProjectPrintCreative extends CWProjectPPM<ProjectDocumentCreativePrint> {
    public static final String ID = "cwprintcreative";

    @Override
    public Optional<ProjectDocumentCreativePrint> parseModel(DataSourceTransaction ds) {
        // Any failure, including the IOException from parseProject, is printed and turned into an
        // empty Optional, so callers get no model instead of an exception.
        try {
            return Optional.some(parseProject(ds, Path.create("project.ppm")));
        } catch (Throwable e) {
            e.printStackTrace();
            return Optional.none();
        }
    }

    private ProjectDocumentCreativePrint parseProject(DataSourceTransaction ds, Path path) throws IOException {
        Result<ProjectDocumentCreativePrint, DSErr> res = DS.read(ds, path, inputStream -> {
            try {
                Document doc = XMLHelper.load(inputStream);
                ProjectDocumentCreativePrint projectDoc = new XMLUnmarshaller().unmarshal(doc.getDocumentElement(), ProjectDocumentCreativePrint.class);
                // scanDocument runs inside the read callback, so its failures also become a DSErr.
                projectDoc.scanDocument();
                return Result.ok(projectDoc);
            } catch (Throwable throwable) {
                return Result.err(DSErr.auto(throwable));
            }
        });
        // The error result becomes an IOException, which parseModel catches.
        if (!res.isOk()) {
            throw new IOException(res.getErr().asException());
        }
        return res.get();
    }

    @Override
    protected List<Migration> getProjectMigrations() {
        return new ArrayList<Migration>();
    }

    /**
     * The order documents come from a generator of one document per print.
     */
    @Override
    public <E> Optional<E> getAbstraction(Class<E> genType) {
        // Both the generic generator type and the concrete class get a new generator on each call;
        // any other type gets none. The cast is unchecked.
        if (genType.equals(OrderTxTMultipleModelGenerator.class) || genType.equals(PrintCreativeOrderTxTModelGenerator.class)) {
            return Optional.some((E) new PrintCreativeOrderTxTModelGenerator(getCWResources(), this));
        }
        return Optional.none();
    }

    /**
     * The articles of the prints, each once, in the order of the prints.
     */
    @Override
    public List<Integer> getArticleIds() {
        List<Integer> res = new ArrayList<>();
        // getModel().get() needs an installed model. Example: prints with articles 5, 7, 5 give
        // [5, 7].
        for (ProjectDocumentCreativePrint.Print print : getModel().get().getPrints()) {
            if (!res.contains(print.articleId)) {
                res.add(print.articleId);
            }
        }
        return res;
    }

    @Override
    public Class<ProjectDocumentCreativePrint> getProjectModelType() {
        return ProjectDocumentCreativePrint.class;
    }

    /**
     * Installs a new print creative as the model and saves the name and the article list in one
     * auto-save.
     */
    public void initEmpty(String name) throws Exception {
        // The model must be installed before getArticleIds, which reads it.
        setModel(PrintCreativeEditor.create(getCWResources()).getDocument());

        List<Integer> articleIds = getArticleIds();
        String[] articles = new String[articleIds.size()];
        for (int i = 0; i < articleIds.size(); i++) {
            articles[i] = "" + articleIds.get(i);
        }
        DTArticles dtArticles = new DTArticles(DTArticles.CWArticles.create(articles));

        // The articles are written only if writing the name succeeded. An error from either write
        // is thrown as an Exception.
        Result<None, DSErr> saveResult = save(CWProject.SafeKind.Auto, ds -> Scrapers.writeProjectName(ds, name).ifOk(u -> CWProjectIndex.writeProjectArticles(ds, dtArticles)));
        if (!saveResult.isOk()) {
            throw new Exception(saveResult.getErr().asException());
        }
    }

    @Override
    public XTCIConverter createXTCIConverter() {
        return new OrderTxTConverter();
    }

    @Override
    public XTCIProducer createXTCIProducer() {
        return new OrderTxTProducer();
    }

    @Override
    public XTCIPostprocessor createXTCIPostprocessor() {
        return null;
    }

    @Override
    public String getProjectModelKind() {
        return ID;
    }
}
