/*
 * Converts a book project into an order text document with one page entry per printed page. The
 * original model is scanned first, then a copy is made and scanned, and all further reading goes
 * through the copy and a BookEditor over it. The cover is added first, then each group's non-empty
 * left and right pages in turn. A shared RefInt page counter is passed through every page
 * conversion.
 */
package de.brilaro.cewe.book;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.model.TxTBackground;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTPage;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.core.lang.RefInt;

import java.util.ArrayList;
import java.util.List;

public class BookWDYPPM2TxT extends WDYPPM2OrderTxT {
	public static final String PROPERTY_STYLE_DESIGN_ELEMENT_ID="style";

	public TxTDocument convert(ProducerContext ctx, int quantity) throws Exception {
		RefInt pageCounter = new RefInt();
		((ProjectDocumentBook) ctx.getProject().getModel().get()).scanDocument();

		ProjectDocumentBook projectModel = ProjectDocumentBook.createCopy((ProjectDocumentBook) ctx.getProject().getModel().get());

		projectModel.scanDocument();


		BookEditor be = BookEditor.edit(ctx.getCWResources(), projectModel, null);
		TxTDocument doc;
		doc = new TxTDocument();
		doc.setPages(new ArrayList<>());
		doc.setQuantity(quantity);
		doc.setArticleId(projectModel.getArticleIdAsInt());

		doc.setTitle(ctx.getProject().getDisplayName());
		String artStyle = projectModel.getDesignStyle();
		if(artStyle != null) {
			// The style property is written with a null first argument, and only when the model
			// has a design style.
			doc.setProperty(null,PROPERTY_STYLE_DESIGN_ELEMENT_ID,artStyle);
		}

		TxTPage cover = convertCover(ctx, projectModel.getGroup(GroupId.Cover), be, pageCounter);
		doc.getPages().add(cover);

		for (Group group : be.getGroups(false)) {
			List<TxTPage> pages = convertDoublePage(ctx, group, be, pageCounter);
			doc.getPages().addAll(pages);
		}

		// The cover is the first entry and is not counted; for example, a cover plus 24 pages
		// gives a page count of 24.
		doc.setPageCount(doc.getPages().size() - 1);
		setProjectMetaFile(doc, ctx);
		return doc;
	}

	private TxTPage convertCover(ProducerContext ctx, Group coverGroup, BookEditor be, RefInt pageCounter) throws Exception {
		RectF bleed = coverGroup.getPlane(PlaneType.SinglePageBleed).getInset().asRectF();
		RectF cut = coverGroup.getPlane(PlaneType.SinglePageCut).getInset().asRectF();
		// The cover has a single cut plane, so a second RectF built from the same inset is passed
		// as the third rectangle.
		RectF cut2 = coverGroup.getPlane(PlaneType.SinglePageCut).getInset().asRectF();

		// The cover always uses page index 0.
		return convertGenericPage(ctx, null, coverGroup, 0, bleed, cut, cut2, pageCounter, be.getDocument().getAreaCount());
	}

	private List<TxTPage> convertDoublePage(ProducerContext ctx, Group group, BookEditor be, RefInt pageCounter) throws Exception {
		ArrayList<TxTPage> result = new ArrayList<>();

		RectF bleed = group.getPlane(PlaneType.LeftPageBleed).getInset().asRectF();
		RectF cut = group.getPlane(PlaneType.LeftPageCut).getInset().asRectF();
		// A left page gets its own counter starting at -1. It shares pageCounter only when its
		// right page is empty; otherwise only the right page receives the shared counter.
		RefInt order = new RefInt(-1);
		if (!be.isLeftPageEmpty(group.getId())) {
			if (be.isRightPageEmpty(group.getId())) {
				order = pageCounter;
			}
			// The index is (logical page number - 1) * 2 for the left page and one more for the
			// right; for example, logical page 3 gives 4 and 5.
			TxTPage leftPage = convertGenericPage(ctx, null, group, (group.getId().getLogicalPageNumber() - 1) * 2, bleed, cut, group.getPlane(PlaneType.LeftPageCut).getInset().asRectF(), order, be.getDocument().getAreaCount());
			TxTBackground bg = leftPage.getBackground();
			if (bg != null) {
				bg.setPageStyle(be.getDesignStyle().getDesignElementId());
			}
			result.add(leftPage);
		}
		if (!be.isRightPageEmpty(group.getId())) {
			// Moves the left bleed to the right side for the right page, after the left page has
			// already been converted. For example, left -3 and right 0 become left 0 and right 3.
			float x = -bleed.left;
			bleed.left = 0f;
			bleed.right += x;

			TxTPage rightPage = convertGenericPage(ctx, null, group, (group.getId().getLogicalPageNumber() - 1) * 2 + 1, bleed, cut, group.getPlane(PlaneType.RightPageCut).getInset().asRectF(), pageCounter, be.getDocument().getAreaCount());
			TxTBackground bg = rightPage.getBackground();
			if (bg != null) {
				bg.setPageStyle(be.getDesignStyle().getDesignElementId());
			}
			result.add(rightPage);

		}
		return result;
	}
}
