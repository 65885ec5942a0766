/*
 * Turns a gift project's model into an order-text document in two ways. convertDocument maps the
 * model directly through the shared WDYPPM2OrderTxT helpers, keeping only groups whose logical
 * page number is below the page count captured at construction. produceDocument sets the
 * production density from the model's dpi, runs GiftWDYPPM2TxT over the producer context and then
 * appends this class's supplements. The constructor reads the model, so the model must be loaded
 * first, and later page-count changes are not seen.
 */
package de.brilaro.cewe.applib.core.giftshop;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTPage;
import de.brilaro.cewe.ordertxt.model.TxTSupplement;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.ArrayList;
import java.util.List;

public class GiftOrderTxTModelGenerator implements OrderTxTModelGenerator{


	private int mNumPages;
	private CWResources mResources;
	private CWProjectPPM<ProjectDocumentGift> project;
	public static final int NATIONAL_PORTO = 8615;
	public static final int INTERNATIONAL_PORTO = 8616;

	public GiftOrderTxTModelGenerator(CWResources db, CWProjectPPM<ProjectDocumentGift> project){
		this.project = project;
		this.mResources = db;
		this.mNumPages =  project.getModel().get().getPageCount();
	}

	protected boolean isRealGroup(GroupId gid){
		// Example: with a page count of 2, groups on logical pages 0 and 1 pass and anything
		// numbered 2 or higher is dropped.
		return gid.getLogicalPageNumber() < mNumPages;
	}

	private List<TxTSupplement> getSupplements(ProjectDocument pDoc) throws EntityNotFoundException, ProjectDocument.ValidationException{
		// Always returns an empty list, so produceDocument adds nothing beyond the supplements the
		// converter set.
		return new ArrayList<>(0);
	}

	@Override
	public TxTDocument convertDocument(int quantity) throws EntityNotFoundException, ProjectDocument.ValidationException{
		ProjectDocumentGift document = project.getModel().get();
		TxTDocument out = new TxTDocument();
		final int articleNumber;
		// The article id is stored as a string, so a non-numeric value throws
		// NumberFormatException here.
		articleNumber = Integer.parseInt(document.getArticleId());
		out.setArticleId(articleNumber);
		out.setQuantity(quantity);
		out.setTitle(project.getDisplayName());

		out.setSupplements(WDYPPM2OrderTxT.produceAreaSupplements(document));

		List<TxTPage> pages = WDYPPM2OrderTxT.transformProjectGroups(document, this::isRealGroup, mResources);
		// Pages and page count are set only when at least one group passed isRealGroup; otherwise
		// the document keeps its defaults.
		if(!pages.isEmpty()){
			out.setPages(pages);
			out.setPageCount(pages.size());
		}
		return out;
	}

	@Override
	public TxTDocument produceDocument(ProducerContext ctx, int quantity) throws Exception{
		ProjectDocument document = project.getModel().get();
		ctx.setProductionDensity(project.getModel().get().getDpi());
		GiftWDYPPM2TxT converter = new GiftWDYPPM2TxT();
		TxTDocument out = converter.convert(ctx, quantity);
		// The converter may leave supplements null, in which case a new list is set; otherwise the
		// extra entries are appended.
		if(out.getSupplements() == null){
			out.setSupplements(getSupplements(document));
		} else{
			out.getSupplements().addAll(getSupplements(document));
		}
		return out;
	}
}
