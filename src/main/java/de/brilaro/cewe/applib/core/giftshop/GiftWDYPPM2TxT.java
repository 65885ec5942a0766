/*
 * Converts a gift model into an order-text document with one page per group. convert copies the
 * producer context's project model, scans the copy and then converts each group through the
 * inherited generic page conversion, using the group's bleed plane and cut plane. Each content
 * object on a page is then tagged with the model's design element id as its template property.
 */
package de.brilaro.cewe.applib.core.giftshop;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.model.TxTContent;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTObject;
import de.brilaro.cewe.ordertxt.model.TxTPage;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.core.lang.RefInt;

import java.util.ArrayList;
import java.util.List;

public class GiftWDYPPM2TxT extends WDYPPM2OrderTxT{

	public TxTDocument convert(ProducerContext ctx, int numCopies) throws Exception{
		// Working on a copy means scanDocument and the conversion act on a separate instance, not
		// the project's own model.
		ProjectDocumentGift project = ProjectDocumentGift.createCopy((ProjectDocumentGift) ctx.getProject().getModel().get());
		project.scanDocument();
		// The same counter and total area count are passed to every page's conversion, so they
		// span the whole document, not one group.
		RefInt processed = new RefInt();
		float numAreas = project.getAreaCount();
		TxTDocument out = new TxTDocument();
		out.setQuantity(numCopies);
		out.setArticleId(project.getArticleIdAsInt());
		List<TxTPage> pages = new ArrayList<>();
		String templateId = project.getDesignElementId();
		for(Group g : project.getGroups()){
			// Each group is converted with an amount of 1.
			pages.add(convert(ctx, g, 1, processed, numAreas, templateId));
		}
		out.setPages(pages);
		// Page count matches the number of groups converted.
		out.setPageCount(pages.size());
		setProjectMetaFile(out, ctx);
		return out;
	}

	private TxTPage convert(ProducerContext ctx, Group g, int amount, RefInt processed, float numAreas, final String templateId) throws Exception{
		// crop and inset bounds both use the cut plane
		RectF bleed = g.getPlane(PlaneType.SinglePageBleed).getInset().asRectF();
		PlaneType pt = PlaneType.SinglePageCut;
		RectF cropBounds = g.getPlane(pt).getInset().asRectF();
		RectF insetBounds = g.getPlane(pt).getInset().asRectF();
		TxTPage out = convertGenericPage(ctx, null, g, amount, bleed, cropBounds, insetBounds, processed, numAreas);

		for(TxTObject obj : out.getObjects()){
			if(obj instanceof TxTContent){
				// The value is null when the project was created without a design id.
				obj.addProperty("template", templateId);
			}
		}
		return out;
	}

}
