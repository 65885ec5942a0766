/*
 * Converts a single card group into an order-text page by reading its plane insets and delegating
 * to the inherited convertGenericPage.
 */
package de.brilaro.cewe.card.designs;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.model.TxTPage;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.core.lang.RefInt;

public class Card2OrderTxt extends WDYPPM2OrderTxT {

    public TxTPage convertCardPage(ProducerContext c, Group group, int orderTxtPageNumber) throws Exception {
        // A fresh counter per call, so counts do not carry over between pages.
        RefInt countAccumulator = new RefInt(0);
        RectF bleedRect = group.getPlane(PlaneType.SinglePageBleed).getInset().asRectF();
        RectF cutRect = group.getPlane(PlaneType.SinglePageCut).getInset().asRectF();
        // The preview rectangle comes from the same SinglePageCut inset as the cut rectangle,
        // converted a second time.
        RectF previewRect = group.getPlane(PlaneType.SinglePageCut).getInset().asRectF();
        return convertGenericPage(c, null, group, orderTxtPageNumber, bleedRect, cutRect, previewRect, countAccumulator, group.getParentDocument().getAreaCount());
    }

}
