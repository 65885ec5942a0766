/*
 * Converts the poster model held in a producer context into a one-page TxTDocument. It copies the
 * project document, scans the copy and counts its areas. Only the Cover group is converted, as
 * page 1. Its bleed and cut planes provide the bounds for the inherited generic page conversion,
 * and the project meta file is attached last.
 */
package de.brilaro.cewe.poster;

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

public class PosterWDYPPM2TxT extends WDYPPM2OrderTxT {


    public PosterWDYPPM2TxT() {
    }

    public TxTDocument convert(ProducerContext context, int documentcount) throws Exception {
        // The cast assumes the context's model is a ProjectDocumentPoster; any other type throws
        // ClassCastException.
        ProjectDocument wdyppm = ProjectDocumentPoster.createCopy((ProjectDocumentPoster) context.getProject().getModel().get());
        wdyppm.scanDocument();
        RefInt overallPages = new RefInt();
        // The total area count of the scanned copy is passed to the page conversion as a float.
        float overallAreaCount = wdyppm.getAreaCount();

        TxTDocument doc = new TxTDocument();
        doc.setQuantity(documentcount);
        doc.setArticleId(wdyppm.getArticleIdAsInt());
        List<TxTPage> pages = new ArrayList<TxTPage>();
        // Only the Cover group is converted, as page number 1, which matches the fixed page count
        // of 1.
        pages.add(convert(context, wdyppm.getGroup(GroupId.Cover), 1, overallPages, overallAreaCount));
        doc.setPages(pages);
        doc.setPageCount(1);

        WDYPPM2OrderTxT.setProjectMetaFile(doc, context);
        return doc;
    }


    private TxTPage convert(ProducerContext context, Group group, int pageNumber, RefInt overallPages, float overallAreaCount) throws Exception {
        // The page bounds come from the bleed plane and the cut bounds from the cut plane, both
        // converted to RectF.
        RectF pageBounds = group.getPlane(PlaneType.SinglePageBleed).getInset().asRectF();
        RectF cutBounds = group.getPlane(PlaneType.SinglePageCut).getInset().asRectF();
        RectF safeBounds = group.getPlane(PlaneType.SinglePageCut).getInset().asRectF();

        return convertGenericPage(context, null, group, pageNumber, pageBounds, cutBounds, safeBounds, overallPages, overallAreaCount);
    }


}
