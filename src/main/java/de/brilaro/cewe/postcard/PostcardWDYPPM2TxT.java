/*
 * Turns the postcard model held by a ProducerContext into a two-page TxTDocument. The image side
 * becomes page 1 and the address side page 2. Each page is built by the inherited
 * convertGenericPage from that side's bleed and cut plane insets. Both page calls share one
 * counter and the document's area count, and the project meta file is attached last.
 */
package de.brilaro.cewe.postcard;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTPage;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.core.lang.RefInt;

import java.util.ArrayList;
import java.util.List;

public class PostcardWDYPPM2TxT extends WDYPPM2OrderTxT {
    public TxTDocument convert(ProducerContext context, int quantity) throws Exception {
        // Works on a separate ProjectDocumentPostcard made by createCopy, and scanDocument runs on
        // it before its area count is read.
        ProjectDocumentPostcard projectDocumentPostcard = ProjectDocumentPostcard.createCopy((ProjectDocumentPostcard) context.getProject().getModel().get());
        projectDocumentPostcard.scanDocument();

        // The same RefInt and total are passed to both page conversions, so the counter carries
        // over from the image side to the address side.
        RefInt counter = new RefInt();
        float maxCount = projectDocumentPostcard.getAreaCount();

        TxTDocument doc = new TxTDocument();
        doc.setQuantity(quantity);
        doc.setArticleId(projectDocumentPostcard.getArticleIdAsInt());
        //now we assume, that we have just an ImageSide and a AddressSide

        List<TxTPage> pages = new ArrayList<>();
        // Page order and indices are fixed: ImageSide is page 1 and AddressSide page 2, which
        // matches the page count of 2 set below.
        pages.add(convert(context, projectDocumentPostcard.getGroup(GroupId.ImageSide), 1, counter, maxCount));
        pages.add(convert(context, projectDocumentPostcard.getGroup(GroupId.AddressSide), 2, counter, maxCount));
        doc.setPages(pages);
        doc.setPageCount(2);
        setProjectMetaFile(doc, context);


        return doc;
    }

    /**
     * Builds one page from a side group; the group must have both a SinglePageBleed and a
     * SinglePageCut plane.
     */
    private TxTPage convert(ProducerContext context, Group group, int pageIdx, RefInt counter, float maxCount) throws Exception {
        //bleed size comes from the bleed plane, cut and trim size both from the cut plane
        RectF bleedSize = group.getPlane(PlaneType.SinglePageBleed).getInset().asRectF();
        RectF cutSize = group.getPlane(PlaneType.SinglePageCut).getInset().asRectF();
        RectF trimSize = group.getPlane(PlaneType.SinglePageCut).getInset().asRectF();
        return convertGenericPage(context, null, group, pageIdx, bleedSize, cutSize, trimSize, counter, maxCount);
    }
}
