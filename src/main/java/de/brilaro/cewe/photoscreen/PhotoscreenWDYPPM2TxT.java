/*
 * Turns the photoscreen model held by a producer context into an order-text document with one
 * page. It works on a copy made by createCopy, scans it, converts the Cover group as page 1
 * through the inherited generic page conversion, then adds area supplements and the project meta
 * file.
 */
package de.brilaro.cewe.photoscreen;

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

public class PhotoscreenWDYPPM2TxT extends WDYPPM2OrderTxT {

	public TxTDocument convert(ProducerContext producerContext,
							   int quantity) throws Exception {

		// The cast assumes that the context's project holds a ProjectDocumentPhotoscreen model.
		ProjectDocument ppm = ProjectDocumentPhotoscreen.createCopy((ProjectDocumentPhotoscreen) producerContext
				.getProject().getModel().get());
		// scanDocument runs before getAreaCount, whose value is passed to the page conversion.
		ppm.scanDocument();
		RefInt frameNumber = new RefInt();
		final float areaCount = ppm.getAreaCount();

		TxTDocument txd = new TxTDocument();
		txd.setQuantity(quantity);
		txd.setArticleId(ppm.getArticleIdAsInt());
		List<TxTPage> pages = new ArrayList<>();
		// The Cover group is the only group converted, so the page count is always 1.
		int i = 1;
		Group group = ppm.getGroup(GroupId.Cover);
		TxTPage page = convert(producerContext, group, i, frameNumber, areaCount);
		pages.add(page);
		txd.setPages(pages);
		txd.setPageCount(1);

		// A fresh TxTDocument is checked for an existing supplement list before appending, so
		// either case ends with the area supplements present.
		if (txd.getSupplements() == null) {
			txd.setSupplements(WDYPPM2OrderTxT.produceAreaSupplements(ppm));
		}
		else {
			txd.getSupplements().addAll(WDYPPM2OrderTxT.produceAreaSupplements(ppm));
		}
		WDYPPM2OrderTxT.setProjectMetaFile(txd, producerContext);

		return txd;
	}

	private TxTPage convert(ProducerContext producerContext, Group group, int pageNumber,
							RefInt frameNumber, float areaCount) throws Exception {
		// The bleed plane is the page sheet; the cut plane is passed for both of the next two rect
		// arguments.
		RectF sheet = group.getPlane(PlaneType.SinglePageBleed).getInset().asRectF();
		return convertGenericPage(producerContext, null, group, pageNumber, sheet, group.getPlane(
				PlaneType.SinglePageCut).getInset().asRectF(), group.getPlane(PlaneType.SinglePageCut)
																	.getInset().asRectF(),
								  frameNumber, areaCount);
	}
}
