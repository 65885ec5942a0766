/*
 * Builds the order documents for a print creative project, one for each print group, in the order
 * the editor lists its groups. convertDocument reads the live model and returns documents without
 * pages. produceDocument works on a scanned copy and gives each document one page, converted from
 * its group's bleed and cut planes. Both get their prints from printsInOrder and build each
 * document's article, quantity and title in createDocument.
 */
package de.brilaro.cewe.printcreative;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.OrderTxTMultipleModelGenerator;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTPage;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.core.lang.RefInt;

import java.util.ArrayList;
import java.util.List;

/**
 * The order documents of a print creative: one per print, with the print's article and its quantity
 * times the number of ordered copies, in the order of the prints.
 */
public class PrintCreativeOrderTxTModelGenerator extends WDYPPM2OrderTxT implements OrderTxTMultipleModelGenerator {

    private final CWResources resources;
    private final CWProjectPrintCreative project;

    public PrintCreativeOrderTxTModelGenerator(CWResources resources, CWProjectPrintCreative project) {
        this.resources = resources;
        this.project = project;
    }

    /**
     * The editor is built without resources only to read the group order, so the list has one
     * entry for each group, in that order.
     */
    private static List<ProjectDocumentCreativePrint.Print> printsInOrder(ProjectDocumentCreativePrint doc) {
        List<ProjectDocumentCreativePrint.Print> res = new ArrayList<>();
        for (Group group : new PrintCreativeEditor(null, doc).getGroups()) {
            res.add(doc.getPrint(group.getId()));
        }
        return res;
    }

    private TxTDocument createDocument(ProjectDocumentCreativePrint.Print print, int documentcount) {
        TxTDocument ret = new TxTDocument();
        ret.setArticleId(print.articleId);
        // The print's quantity is multiplied by the number of ordered copies: a print with
        // quantity 3 ordered twice gives 6.
        ret.setQuantity(print.quantity * documentcount);
        ret.setTitle(project.getDisplayName());
        return ret;
    }

    @Override
    public List<TxTDocument> convertDocument(int documentcount) {
        List<TxTDocument> res = new ArrayList<>();
        for (ProjectDocumentCreativePrint.Print print : printsInOrder(project.getModel().get())) {
            TxTDocument doc = createDocument(print, documentcount);
            // The supplements list is set only here; produceDocument leaves it unset.
            doc.setSupplements(new ArrayList<>());
            res.add(doc);
        }
        return res;
    }

    /**
     * Works on a scanned copy, so that the editor's document is not changed while producing; each
     * print is one page from its bleed plane.
     */
    @Override
    public List<TxTDocument> produceDocument(ProducerContext context, int documentcount) throws Exception {
        ProjectDocumentCreativePrint copy = ProjectDocumentCreativePrint.createCopy(project.getModel().get());
        copy.scanDocument();
        // One counter is passed to every convertGenericPage call, so its count runs across all
        // prints and does not restart for each document.
        RefInt overallPages = new RefInt();
        float overallAreaCount = copy.getAreaCount();
        List<TxTDocument> res = new ArrayList<>();
        for (ProjectDocumentCreativePrint.Print print : printsInOrder(copy)) {
            // The production density comes from the first print's article when the context has
            // none yet, so later prints do not change it.
            if (context.getProductionDensity() == null) {
                context.setProductionDensity(resources.getConstructionManualsProvider().getProductionDensity(print.articleId));
            }
            Group group = copy.getGroup(GroupId.valueOf(print.group));
            RectF bleed = group.getPlane(PlaneType.SinglePageBleed).getInset().asRectF();
            RectF cut = group.getPlane(PlaneType.SinglePageCut).getInset().asRectF();
            TxTDocument doc = createDocument(print, documentcount);
            List<TxTPage> pages = new ArrayList<>();
            // Each document gets a single page numbered 1, which matches the page count of 1 set
            // below.
            pages.add(convertGenericPage(context, null, group, 1, bleed, cut, cut, overallPages, overallAreaCount));
            doc.setPages(pages);
            doc.setPageCount(1);
            WDYPPM2OrderTxT.setProjectMetaFile(doc, context);
            res.add(doc);
        }
        return res;
    }
}
