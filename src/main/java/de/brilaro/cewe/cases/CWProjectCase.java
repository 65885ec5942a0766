/*
 * Project type "cwcases", whose model is a ProjectDocumentCase unmarshalled from the XML file
 * project.ppm. A new project starts in initEmpty: CaseEditor builds the model, and then one
 * maintenance save writes the project name and the article list. Order output goes through the
 * OrderTxT converter and producer. getAbstraction hands out a CaseOrderTxtGenerator bound to this
 * project, and that generator reads the model set here. The article list has at most one entry,
 * taken from the model.
 */
package de.brilaro.cewe.cases;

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
import de.brilaro.cewe.wci.Product;
import de.brilaro.cewe.wci.ProductInfo;
import de.brilaro.cewe.wci.VariantData;
import de.brilaro.projectmanager.Migration;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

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

public class CWProjectCase extends CWProjectPPM<ProjectDocumentCase> {
    /**
     * Also returned as the model kind by getProjectModelKind.
     */
    public static final String ID = "cwcases";

    private final static String PROJECT_FILE = "project.ppm";

    @Override
    public Optional<ProjectDocumentCase> parseModel(final DataSourceTransaction trx) {

        try {
            // The lambda parses the stream into a DOM. A parse exception becomes a DSErr inside
            // the Result instead of being thrown.
            final Result<Document, DSErr> projectDoc = DS.read(trx, Path.create(PROJECT_FILE), is -> {
                try {
                    return Result.ok(XMLHelper.load(is));
                } catch (Exception e) {
                    return Result.err(DSErr.auto(e));
                }
            });

            // Any exception thrown from here down to the unmarshal call is caught below.
            projectDoc.assertOk();

            final XMLUnmarshaller unmarshaller = new XMLUnmarshaller();

            return Optional.some(unmarshaller.unmarshal(projectDoc.get().getDocumentElement(), ProjectDocumentCase.class));

        } catch (Throwable t) {
               // A failure while reading, parsing or unmarshalling gives none, so the caller
               // cannot tell which step failed.
               return Optional.none();
        }
    }

    @Override
    protected List<Migration> getProjectMigrations() {
        // No migrations are registered. A new empty list is returned on each call.
        return new ArrayList<>();
    }

    public XTCIConverter createXTCIConverter() {
        return new OrderTxTConverter();
    }

    public XTCIProducer createXTCIProducer() {
        return new OrderTxTProducer();
    }

    @Override
    public XTCIPostprocessor createXTCIPostprocessor() {
        // This project type has no postprocessor, and null is returned rather than an instance.
        return null;
    }

    @Override
    public <E> Optional<E> getAbstraction(final Class<E> candidate) {
        // Only the two generator types are served. Each call builds a new CaseOrderTxtGenerator
        // bound to this project, and the unchecked cast holds because that class implements
        // OrderTxTModelGenerator.
        if (!candidate.equals(OrderTxTModelGenerator.class) && !candidate.equals(CaseOrderTxtGenerator.class)) {
            return Optional.none();
        }
        return Optional.some((E) new CaseOrderTxtGenerator(this));

    }

    @Override
    public List<Integer> getArticleIds() {
        // Holds at most one id. If no model is set, the list is empty.
        final List<Integer> result = new ArrayList<>();
        if (getModel().isPresent()) {
            result.add(getModel().get().getArticleIdAsInt());
        }

        return result;
    }

    @Override
    public String getProjectModelKind() {
        return ID;
    }

    @Override
    public Class<ProjectDocumentCase> getProjectModelType() {
        return ProjectDocumentCase.class;
    }

    protected DTArticles getDTArticles() {
        // Needs a model. Without one, getArticleIds is empty and get(0) throws. With a model,
        // article id 1234 becomes the string "1234".
        return new DTArticles(DTArticles.CWArticles.create(getArticleIds().get(0) + ""));
    }

    public ProjectDocumentCase initEmpty(int articleId, String projectName, String deviceMarketingName, VariantData variantData, ProductInfo productInfo, Product.Variant variant, String model, String supplier, String translatedDescription)
            throws CaseEditor.EditorException {
        CaseEditor caseEditor = CaseEditor.create(articleId, deviceMarketingName, variantData, productInfo, variant, model, supplier, translatedDescription);
        // The model must be set before save, because getDTArticles inside the save lambda reads
        // the article id from it.
        setModel(caseEditor.getModel());

        Result<None, DSErr> result = save(CWProject.SafeKind.Maintenance, tr -> {
            // The project name is written first. If that fails, the error is returned at once and
            // the articles are not written.
            Result<None, DSErr> projectNameResult = Scrapers.writeProjectName(tr, projectName);

            if (projectNameResult.hasErr()) {
                return projectNameResult;
            }

            return CWProjectIndex.writeProjectArticles(tr, getDTArticles());
        });

        // On failure the model is cleared, so the project is not left holding a model whose name
        // and articles were not saved. The data-source error becomes the cause of the thrown
        // exception.
        if (result.hasErr()) {
            setModel(null);
            throw new CaseEditor.EditorException(result.getErr().asException());
        }
        return caseEditor.getModel();
    }
}
