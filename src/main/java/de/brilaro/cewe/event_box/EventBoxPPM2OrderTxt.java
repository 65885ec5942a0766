/*
 * Converts one event box page group into an order text page. It reads the page's bleed and cut
 * insets and passes them to the shared generic page conversion.
 */
package de.brilaro.cewe.event_box;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.model.TxTPage;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.core.lang.RefInt;

class EventBoxPPM2OrderTxt extends WDYPPM2OrderTxT {

   public TxTPage convertEventBoxPage(ProducerContext context, Group page, int pageIndex) throws Exception {
      // The id counter for this page's elements starts at 0 on each call.
      RefInt uid = new RefInt(0);


      RectF bleed = page.getPlane(PlaneType.SinglePageBleed).getInset().asRectF();
      // The inner bleed and the draw area are both taken from the cut plane's inset.
      RectF innerBleed = page.getPlane(PlaneType.SinglePageCut).getInset().asRectF();
      RectF draw = page.getPlane(PlaneType.SinglePageCut).getInset().asRectF();

      return convertGenericPage(context, null, page, pageIndex, bleed, innerBleed, draw, uid, page.getParentDocument().getAreaCount());

   }
}
