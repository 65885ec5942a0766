/*
 * Loads, creates and saves a wall-decoration project stored in a "project.ppm" XML file, mirroring
 * the poster project but with wall-decoration document, editor and generator types. parseModel
 * reads and unmarshals the file, scans the result and returns none on any failure. initEmpty
 * creates a document with the wall-decoration editor, sets it as the model, then saves the project
 * name followed by the article list derived from that model. Order export uses the order-text
 * converter and producer.
 */
package de.brilaro.cewe.poster;

import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIPostprocessor;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.ordertxt.OrderTxTConverter;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.OrderTxTProducer;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.core.collections.Collections;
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

public class CWProjectWallDeco extends CWProjectPPM<ProjectDocumentWallDeco> {
    private static final boolean DEBUG = true;
    public static final String ID = "cwwalldeco";

    @Override
    public Optional<ProjectDocumentWallDeco> parseModel(DataSourceTransaction ds) {
        try {
            // Catching Throwable turns every failure of parseProject, checked or not, into an
            // empty Optional.
            return Optional.some(parseProject(ds, Path.create("project.ppm")));
        } catch (Throwable e) {
            e.printStackTrace();
            return Optional.none();
        }
    }

    @Override
    protected List<Migration> getProjectMigrations() {
        // A new, empty list on each call: no migrations are defined.
        return new ArrayList<Migration>();
    }

    @Override
    public <E> Optional<E> getAbstraction(Class<E> genType) {
        // Requests for any of these three types return a new generator tied to this project;
        // everything else returns none. The cast is unchecked.
        if (genType.equals(WallDecoOrderModel.class) || genType.equals(WallDecoOrderTxTModelGenerator.class) || genType.equals(OrderTxTModelGenerator.class)) {
            return Optional.some((E) new WallDecoOrderTxTModelGenerator(getCWResources(), this));
        }

        return Optional.none();
    }

    @Override
    public List<Integer> getArticleIds() {
        // Reads the single article id from the model, so a model must already be set.
        return Collections.asList(getModel().get().getArticleIdAsInt());
    }

    @Override
    public Class<ProjectDocumentWallDeco> getProjectModelType() {
        return ProjectDocumentWallDeco.class;
    }

    public void initEmpty(int articleId, String name, UtilWDYPPM.Orientation orientation) throws Exception {

        ProjectDocumentWallDeco doc = WallDecoEditor.create(getCWResources(), articleId, orientation).getDocument();
        // Set before getArticleIds, which depends on the model.
        setModel(doc);

        // Initialisiere Artikel
        List<Integer> articleIds = getArticleIds();
        String[] articles = new String[articleIds.size()];
        for (int i = 0; i < articleIds.size(); i++) {
            articles[i] = "" + articleIds.get(i);
        }

        DTArticles.CWArticles cwArticles = DTArticles.CWArticles.create(articles);
        DTArticles dtArticles = new DTArticles(cwArticles);

        // Articles are written only when writing the name succeeds; the first error ends up in
        // saveResult.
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

    private ProjectDocumentWallDeco parseProject(DataSourceTransaction ds, Path path) throws IOException {
        // Errors inside the stream callback are captured as DSErr rather than thrown, leaving
        // DS.read to report them through its Result.
        Result<ProjectDocumentWallDeco, DSErr> res = DS.read(ds, path, inputStream -> {
            try {
                Document doc = XMLHelper.load(inputStream);
                ProjectDocumentWallDeco projectDoc = new XMLUnmarshaller().unmarshal(doc.getDocumentElement(), ProjectDocumentWallDeco.class);
                // Scanning happens on every successful parse before the document is returned.
                projectDoc.scanDocument();
                return Result.ok(projectDoc);
            } catch (Throwable throwable) {
                return Result.err(DSErr.auto(throwable));
            }
        });

        if (!res.isOk()) {
            // Rethrown as IOException, which parseModel catches and turns into none.
            throw new IOException(res.getErr().asException());
        }

        return res.get();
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
