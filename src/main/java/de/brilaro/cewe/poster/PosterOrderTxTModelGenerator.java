/*
 * Turns a poster project into order text documents. convertDocument fills a TxTDocument directly
 * from the project's model: article id, quantity, display name and area supplements.
 * produceDocument instead delegates the page conversion to PosterWDYPPM2TxT, which reads the
 * project from the producer context. It then appends the result of getSupplements, which always
 * returns an empty list.
 */
package de.brilaro.cewe.poster;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTSupplement;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PosterOrderTxTModelGenerator implements OrderTxTModelGenerator, PosterOrderModel {
    public static final int INTERNATIONAL_PORTO = 8616;
    public static final int NATIONAL_PORTO = 8615;

    private Logger logger = LoggerFactory.getLogger(getClass());

    private CWProjectPPM<ProjectDocumentPoster> project;
    private CWResources resources;


    public PosterOrderTxTModelGenerator(CWResources resources, CWProjectPPM<ProjectDocumentPoster> project) {
        this.project = project;
        this.resources = resources;
    }

    @Override
    public TxTDocument convertDocument(int documentcount) throws EntityNotFoundException, ProjectDocument.ValidationException {
        ProjectDocument document = project.getModel().get();
        TxTDocument ret = new TxTDocument();
        // The article id is stored as a string; parseInt throws NumberFormatException if it is not
        // numeric.
        ret.setArticleId(Integer.parseInt(document.getArticleId()));
        ret.setQuantity(documentcount);
        ret.setTitle(project.getDisplayName());
        ret.setSupplements(WDYPPM2OrderTxT.produceAreaSupplements(document));
        return ret;
    }

    private List<TxTSupplement> getSupplements(ProjectDocument doc) throws EntityNotFoundException, ProjectDocument.ValidationException {
        return new ArrayList<>(0);
    }

    @Override
    public TxTDocument produceDocument(ProducerContext context, int documentcount) throws Exception {
        ProjectDocument document = project.getModel().get();

        // The converter reads the project from context rather than from this.project, so the
        // document fetched above only feeds getSupplements.
        TxTDocument ret = new PosterWDYPPM2TxT().convert(context, documentcount);
        // Supplements may come back null, in which case a new list is set; otherwise the list is
        // appended to and must be mutable.
        if (ret.getSupplements() == null) {
            ret.setSupplements(getSupplements(document));
        } else {
            ret.getSupplements().addAll(getSupplements(document));
        }

        return ret;
    }
}
