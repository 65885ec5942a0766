/*
 * Turns a wall deco project into an order text document. convertDocument builds the document
 * straight from the project model, setting article, quantity and title, and adds the wall-holder
 * supplement plus the supplements produced from the document's areas. produceDocument instead
 * starts from the output of WallDecoWDYPPM2TxT and appends the wall-holder supplement. Both
 * methods share getSupplements, which checks the holder against the article's add-ons.
 */
package de.brilaro.cewe.poster;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTSupplement;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.AddOn;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WallDecoOrderTxTModelGenerator implements OrderTxTModelGenerator,
		WallDecoOrderModel {
	public static final int INTERNATIONAL_PORTO = 8616;
	public static final int NATIONAL_PORTO = 8615;
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	private CWProjectPPM<ProjectDocumentWallDeco> project;
	private CWResources resources;
	
	
	public WallDecoOrderTxTModelGenerator(CWResources resources, CWProjectPPM<ProjectDocumentWallDeco> project) {
		this.project = project;
		this.resources = resources;
	}
	
	@Override
	public TxTDocument convertDocument(int quantity) throws EntityNotFoundException, ProjectDocument.ValidationException {
		ProjectDocumentWallDeco doc = project.getModel().get();
		
		TxTDocument txtdoc = new TxTDocument();
		
		
		// The document stores the article id as a string; a non-numeric id makes parseInt throw
		// NumberFormatException.
		txtdoc.setArticleId(Integer.parseInt(doc.getArticleId()));
		txtdoc.setQuantity(quantity);
		txtdoc.setTitle(project.getDisplayName());

		
		txtdoc.setSupplements(getSupplements(doc));
		txtdoc.getSupplements().addAll(WDYPPM2OrderTxT.produceAreaSupplements(doc));
		
		return txtdoc;
	}



	/**
	 * Returns an empty list when no wall holder is set. Otherwise exactly one add-on of the
	 * holder's category must exist for the article: none or several throw ValidationException, and
	 * a single match becomes one supplement with quantity 1.
	 */
	private List<TxTSupplement> getSupplements(ProjectDocumentWallDeco doc) throws EntityNotFoundException, ProjectDocument.ValidationException {
		
		List<TxTSupplement> supplements = new ArrayList<TxTSupplement>(0);
		
		
		AddonCategory holder = doc.getWallHolder();
		if(holder != null) {
			List<AddOn> addons = resources.getArticleProvider().getAddOnsByArticle(doc.getArticleIdAsInt(), holder);
			if(addons == null || addons.size() == 0) {
				
				throw new ProjectDocument.ValidationException("wall-holder " + holder.getName() + " not available for article " + doc.getArticleId());
			} else if(addons.size() > 1) {
				throw new ProjectDocument.ValidationException("wall-holder " + holder.getName() + " produced " + addons.size() + " matches for article " + doc.getArticleId());
			} else {
				TxTSupplement supp = new TxTSupplement();
				supp.setQuantity(1);
				supp.setArticleId(addons.get(0).getId());

				supplements.add(supp);
			}
			
		}
		

		
		return supplements;
	}

	@Override
	public TxTDocument produceDocument(ProducerContext context, int quantity) throws Exception {
		ProjectDocumentWallDeco doc = project.getModel().get();
		
		TxTDocument txtdoc =  new WallDecoWDYPPM2TxT().convert(context, quantity);
		
		// If the converter left the supplements null, a new list is set; otherwise the holder
		// supplement is appended to the existing ones.
		if (txtdoc.getSupplements()==null)
		{
			txtdoc.setSupplements(getSupplements(doc));
		} else {
			txtdoc.getSupplements().addAll(getSupplements(doc));
		}
		return txtdoc;
	}

	

}
