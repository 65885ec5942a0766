/*
 * Converts an advent calendar project into an order document with a single page built from the
 * Cover group. The page itself comes from the generic page conversion inherited from
 * WDYPPM2OrderTxT.
 */
package de.brilaro.cewe.adventcalendar;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTPage;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.RefInt;

import java.util.ArrayList;
import java.util.List;

public class AdventCalendarWDYPPM2TxT extends WDYPPM2OrderTxT {

    /**
     * Works on the document returned by createCopy, scanned before use, rather than on the
     * project's model itself. The area count is passed down to the page conversion, page 1 is the
     * only page, and project metadata is attached last.
     */
    public TxTDocument convert(ProducerContext producerContext, int quantity) throws Exception {

        ProjectDocument document = ProjectDocumentAdventCalendar.createCopy((ProjectDocumentAdventCalendar) producerContext.getProject().getModel().get());
        document.scanDocument();

        RefInt num = new RefInt();
        float areaCount = document.getAreaCount();
        TxTDocument txDocument = new TxTDocument();
        txDocument.setQuantity(quantity);
        txDocument.setArticleId(document.getArticleIdAsInt());
        List<TxTPage> pages = new ArrayList<TxTPage>();
        pages.add(convert(producerContext, document.getGroup(GroupId.Cover), 1, num, areaCount));
        txDocument.setPages(pages);
        txDocument.setPageCount(1);
        setProjectMetaFile(txDocument, producerContext);
        return txDocument;
    }

    /**
     * Reads the bleed and cut plane insets of the group and passes them to convertGenericPage,
     * with null as its second argument.
     */
    private TxTPage convert(ProducerContext context, Group group, int page, RefInt nextObjectId, float areaCount) throws Exception {

        RectF bleed = group.getPlane(PlaneType.SinglePageBleed).getInset().asRectF();
        RectF cut = group.getPlane(PlaneType.SinglePageCut).getInset().asRectF();
        RectF bleedWhite = group.getPlane(PlaneType.SinglePageCut).getInset().asRectF();

        return convertGenericPage(context, null, group, page, bleed, cut, bleedWhite, nextObjectId, areaCount);
    }
}
