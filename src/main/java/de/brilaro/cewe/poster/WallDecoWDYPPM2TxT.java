/*
 * Converts a wall deco project into an order text document with exactly one page. convert copies
 * the project model, scans the copy, and turns its Cover group into page side 1 through the
 * inherited convertGenericPage. A text-block counter and the area count serve as the bound for the
 * page conversion, and project meta data is attached last.
 */
package de.brilaro.cewe.poster;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTPage;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.Rect;
import de.brilaro.core.lang.RefInt;

import java.util.ArrayList;
import java.util.List;

public class WallDecoWDYPPM2TxT extends WDYPPM2OrderTxT {
	
	public WallDecoWDYPPM2TxT() {
		
	}


	public TxTDocument convert(ProducerContext producerContext, int quantity) throws Exception {
		// work on a copy of the project model
		ProjectDocument doc = ProjectDocumentWallDeco.createCopy(((ProjectDocumentWallDeco)producerContext.getProject().getModel().get()));

		doc.scanDocument();
		
		RefInt currentTextBlockIndex = new RefInt();
		// The whole area count, as a float, is the bound passed together with the RefInt counter
		// into the page conversion.
		float maxTextBlocks = doc.getAreaCount();

		TxTDocument txtdoc = new TxTDocument();
		txtdoc.setQuantity(quantity);

		txtdoc.setArticleId(doc.getArticleIdAsInt());

		List<TxTPage> pages = new ArrayList<TxTPage>();


		pages.add(convert(producerContext, doc.getGroup(GroupId.Cover), 1, currentTextBlockIndex, maxTextBlocks));

		txtdoc.setPages(pages);
		txtdoc.setPageCount(1);

		setProjectMetaFile(txtdoc, producerContext); 
		
		return txtdoc;
	}



	/**
	 * Maps the group to one page, with the bleed plane as the outer rectangle and the cut plane as
	 * the inner one.
	 */
	private TxTPage convert(ProducerContext producerContext,Group group, int PageSide, RefInt currentTextBlockIndex, float maxTextBlocks) throws Exception {
		TxTPage txtpage = null;
		Rect innerRect;
		Rect outerRect;
		Rect leftPageRect;
		
		
		outerRect = group.getPlane(PlaneType.SinglePageBleed).getInset();
		innerRect = group.getPlane(PlaneType.SinglePageCut).getInset();
		leftPageRect = innerRect; // single page: the cut plane is used for both
		
		txtpage = convertGenericPage(producerContext, null, group, PageSide, outerRect.asRectF(), innerRect.asRectF(), leftPageRect.asRectF(), currentTextBlockIndex, maxTextBlocks);
		
		return txtpage;
	}
	
	
	
}
