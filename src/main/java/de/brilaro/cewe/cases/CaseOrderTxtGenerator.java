/*
 * Order-text generator for a case project, handed out by CWProjectCase.getAbstraction.
 * produceDocument delegates page conversion to CaseWDYPPM2OrderTxt and then adds the supplements
 * from getSupplements. convertDocument builds a simpler document from the model fields plus the
 * area supplements. Both methods read the project's model, so the project must have one set.
 */
package de.brilaro.cewe.cases;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTSupplement;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.ArrayList;
import java.util.List;

public class CaseOrderTxtGenerator implements OrderTxTModelGenerator {

    /**
     * The project whose model is read on each call, so the latest model set on the project is
     * used.
     */
    CWProjectCase mProject;

    public CaseOrderTxtGenerator(CWProjectCase project) {
        this.mProject = project;
    }

    public TxTDocument convertDocument(int cnt) throws Exception {

        ProjectDocumentCase pdc = mProject.getModel().get();
        TxTDocument document = new TxTDocument();

        // The article id is stored as a string. create fills it from an int, so parsing succeeds
        // for documents made there.
        document.setArticleId(Integer.parseInt(pdc.getArticleId()));
        document.setQuantity(cnt);
        document.setTitle(pdc.getTranslatedDescription());

        document.setSupplements(WDYPPM2OrderTxT.produceAreaSupplements(pdc));
        return document;
    }

    /**
     * Returns a new empty list and does not read the document argument, so appending it adds
     * nothing.
     */
    private List<TxTSupplement> getSupplements(ProjectDocument document) throws EntityNotFoundException, ProjectDocument.ValidationException {
        return new ArrayList<>(0);
    }

    public TxTDocument produceDocument(final ProducerContext ctx, final int quantity) throws Exception {

        ProjectDocument ppm = mProject.getModel().get();

        TxTDocument document = new CaseWDYPPM2OrderTxt().convert(ctx, quantity);
        /*
         * Supplements sind nicht in der PPM definiert, wir benötigen sie zum
         * Ausgeben daher setzen wir sie hier manuell ein
         */

        if (document.getSupplements() == null) {
            // If the converter left no supplement list, a new one is set; otherwise the entries
            // are appended to the existing list.
            document.setSupplements(getSupplements(ppm));
        } else {
            document.getSupplements().addAll(getSupplements(ppm));
        }

        return document;
    }
}
