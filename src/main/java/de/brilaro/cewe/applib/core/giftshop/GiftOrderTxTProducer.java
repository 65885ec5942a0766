/*
 * Order-text producer that sets the production density to the gift model's dpi before the standard
 * production runs. The dpi is read once at construction, so the model must already be loaded.
 */
package de.brilaro.cewe.applib.core.giftshop;

import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.OrderTxTProducer;
import de.brilaro.cewe.xtci.model.OrderPosition;

import java.util.List;

public class GiftOrderTxTProducer extends OrderTxTProducer{

	private Scalar<Scalar.UnitDensity> mDpi;

	public GiftOrderTxTProducer(CWProjectGift projectGift){
		mDpi = projectGift.getModel().get().getDpi();
	}


	@Override
	public List<OrderPosition> produce(ProducerContext ctx, int numCopies) throws Exception{
		ctx.setProductionDensity(mDpi);
		return super.produce(ctx, numCopies);
	}
}
