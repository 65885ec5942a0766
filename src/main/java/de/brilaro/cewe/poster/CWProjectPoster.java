/*
 * Loads, creates and saves a poster project whose content lives in a "project.ppm" XML file,
 * plugging it into a generic project base class. parseModel reads that file inside a data-source
 * transaction, unmarshals it into the poster document and scans it, turning any failure into an
 * empty Optional after printing the stack trace. initEmpty builds a fresh document through the
 * poster editor, installs it as the model, then saves with a callback that writes the project name
 * and, only if that succeeds, the article list taken from the model. getArticleIds reads the
 * current model, so a model must be set before it is called. Order export uses the order-text
 * converter and producer, and getAbstraction hands out one model generator for three requested
 * types.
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

public class CWProjectPoster extends CWProjectPPM<ProjectDocumentPoster> {
    private static final boolean DEBUG = true;
    public static final String ID = "cwposter";

    // 20x80cm
    public static final int P20x80PPG = 7142;
    public static final int P20x80PPM = 7144;
    public static final int P20x80PPP = 7146;
    // 20x100cm
    public static final int P20x100PPG = 7143;
    public static final int P20x100PPM = 7145;
    public static final int P20x100PPP = 7147;

    //30x90cm
    public static final int P30x90PPG = 7064;
    public static final int P30x90PPM = 7074;
    public static final int P30x90PPP = 7084;

    @Override
    public Optional<ProjectDocumentPoster> parseModel(DataSourceTransaction ds) {
        try {
            // parseProject throws IOException on read or parse errors; catching Throwable here
            // means any error, unchecked ones included, yields none instead of propagating.
            return Optional.some(parseProject(ds, Path.create("project.ppm")));
        } catch (Throwable e) {
            e.printStackTrace();
            return Optional.none();
        }
    }

    @Override
    protected List<Migration> getProjectMigrations() {
        // No migrations apply: a new, empty, mutable list is returned on each call.
        return new ArrayList<Migration>();
    }

    @Override
    public <E> Optional<E> getAbstraction(Class<E> genType) {
        // Each of these three class tokens gets a new generator bound to this project and its
        // resources; any other type yields none. The unchecked cast relies on the generator being
        // usable as whichever of the three types was asked for.
        if (genType.equals(PosterOrderModel.class) || genType.equals(PosterOrderTxTModelGenerator.class) || genType.equals(OrderTxTModelGenerator.class)) {
            return Optional.some((E) new PosterOrderTxTModelGenerator(getCWResources(), this));
        }

        return Optional.none();
    }

    @Override
    public List<Integer> getArticleIds() {
        // Assumes a model has already been set by parseModel or initEmpty; the list holds the
        // document's single article id.
        return Collections.asList(getModel().get().getArticleIdAsInt());
    }

    @Override
    public Class<ProjectDocumentPoster> getProjectModelType() {
        return ProjectDocumentPoster.class;
    }

    public void initEmpty(int articleId, String name, UtilWDYPPM.Orientation orientation) throws Exception {

        ProjectDocumentPoster doc = PosterEditor.create(getCWResources(), articleId, orientation).getDocument();
        // The model must be set first, because getArticleIds below reads it.
        setModel(doc);

        // Initialisiere Artikel
        List<Integer> articleIds = getArticleIds();
        String[] articles = new String[articleIds.size()];
        for (int i = 0; i < articleIds.size(); i++) {
            // Each id becomes its decimal string, e.g. 42 becomes "42".
            articles[i] = "" + articleIds.get(i);
        }

        DTArticles.CWArticles cwArticles = DTArticles.CWArticles.create(articles);
        DTArticles dtArticles = new DTArticles(cwArticles);

        // ifOk chains the article write only after the name write succeeds, so a failed name write
        // skips the articles and its error becomes saveResult.
        Result<None, DSErr> saveResult = save(CWProject.SafeKind.Auto, ds -> Scrapers.writeProjectName(ds, name).ifOk(u -> CWProjectIndex.writeProjectArticles(ds, dtArticles)));
        if (!saveResult.isOk()) {
            // The DSErr's exception is kept as the cause.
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

    private ProjectDocumentPoster parseProject(DataSourceTransaction ds, Path path) throws IOException {
        // Any Throwable from loading, unmarshalling or scanning is turned into a DSErr, so the
        // callback returns a Result instead of throwing.
        Result<ProjectDocumentPoster, DSErr> res = DS.read(ds, path, inputStream -> {
            try {
                Document doc = XMLHelper.load(inputStream);
                ProjectDocumentPoster projectDoc = new XMLUnmarshaller().unmarshal(doc.getDocumentElement(), ProjectDocumentPoster.class);
                // Every parsed document is scanned before it is returned, so callers only ever see
                // scanned documents.
                projectDoc.scanDocument();
                return Result.ok(projectDoc);
            } catch (Throwable throwable) {
                return Result.err(DSErr.auto(throwable));
            }
        });

        if (!res.isOk()) {
            // Converts the error into the IOException that parseModel catches.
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
