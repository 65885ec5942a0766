/*
 * Supplies the calendar's order model in two forms. convertDocument builds a page-less summary
 * from this generator's project, holding the article, quantity, display name and area supplements.
 * produceDocument hands off to CalendarWDYPPM2TxT, which builds the full paged document from the
 * project in the producer context.
 */
package de.brilaro.cewe.calendar;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.xtci.EntityNotFoundException;

/**
 * Builds the order model of a calendar: the article with its quantity and area supplements, and
 * for production every page (cover first, then the months).
 */
public class CalendarOrderTxTModelGenerator implements OrderTxTModelGenerator, CalendarOrderModel {

    private final CWProjectPPM<ProjectDocumentCalendar> project;
    private final CWResources resources;

    public CalendarOrderTxTModelGenerator(CWResources resources, CWProjectPPM<ProjectDocumentCalendar> project) {
        this.project = project;
        this.resources = resources;
    }

    @Override
    public TxTDocument convertDocument(int quantity) throws EntityNotFoundException, ProjectDocument.ValidationException {
        ProjectDocument document = project.getModel().get();
        TxTDocument ret = new TxTDocument();
        // The article id is stored as a string; Integer.parseInt throws NumberFormatException if
        // it is null or not numeric.
        ret.setArticleId(Integer.parseInt(document.getArticleId()));
        ret.setQuantity(quantity);
        ret.setTitle(project.getDisplayName());
        ret.setSupplements(WDYPPM2OrderTxT.produceAreaSupplements(document));
        return ret;
    }

    @Override
    public TxTDocument produceDocument(ProducerContext context, int quantity) throws Exception {
        // A fresh converter per call, reading the project from the context rather than from this
        // generator's project field.
        return new CalendarWDYPPM2TxT().convert(context, quantity);
    }
}
