/*
 * Produces the full order text document of a calendar. It works on a scanned copy of the editor's
 * model, orders the groups by logical page number and converts each into a page through the
 * inherited convertGenericPage. All pages share one object id counter and the document's area
 * count. It then adds quantity, article, page list and count, and the project meta file taken from
 * the context.
 */
package de.brilaro.cewe.calendar;

import com.brilaro.wdg.RectF;
import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTPage;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.RefInt;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a calendar into its order text document: one page per group in logical page order
 * (the cover is page 1, the months follow).
 */
public class CalendarWDYPPM2TxT extends WDYPPM2OrderTxT {

    public TxTDocument convert(ProducerContext context, int quantity) throws Exception {
        // Works on a scanned copy, so producing leaves the editor's document unchanged.
        ProjectDocument document = ProjectDocumentCalendar.createCopy((ProjectDocumentCalendar) context.getProject().getModel().get());
        document.scanDocument();
        // One mutable counter is passed to every page conversion, so object ids keep counting
        // across pages instead of restarting on each page.
        RefInt nextObjectId = new RefInt();
        float areaCount = document.getAreaCount();

        // Sorting a copy leaves the document's own group list in its stored order.
        List<Group> groups = new ArrayList<>(document.getGroups());
        // Ascending logical page number, so the cover (logical 0) comes first and the months
        // follow.
        groups.sort((a, b) -> a.getId().getLogicalPageNumber() - b.getId().getLogicalPageNumber());
        List<TxTPage> pages = new ArrayList<>();
        for (Group group : groups) {
            RectF bleed = group.getPlane(PlaneType.SinglePageBleed).getInset().asRectF();
            RectF cut = group.getPlane(PlaneType.SinglePageCut).getInset().asRectF();
            RectF safe = group.getPlane(PlaneType.SinglePageCut).getInset().asRectF();
            // The page number is the 1-based position in the sorted list, not the logical number:
            // the cover becomes page 1 and the third group page 3.
            pages.add(convertGenericPage(context, null, group, pages.size() + 1, bleed, cut, safe, nextObjectId, areaCount));
        }

        TxTDocument txt = new TxTDocument();
        txt.setQuantity(quantity);
        txt.setArticleId(document.getArticleIdAsInt());
        txt.setPages(pages);
        // Equals the number of groups, one page each.
        txt.setPageCount(pages.size());
        WDYPPM2OrderTxT.setProjectMetaFile(txt, context);
        return txt;
    }
}
