/*
 * Produces order-text documents for a photoscreen project. convertDocument builds a page-less
 * document from the project's own model, while produceDocument hands the producer context to
 * PhotoscreenWDYPPM2TxT for a full single-page document and then appends this class's supplements.
 */
package de.brilaro.cewe.photoscreen;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTSupplement;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhotoscreenOrderTxTModelGenerator implements OrderTxTModelGenerator,
		PhotoscreenOrderModel {

	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Project whose model is read by both conversion paths; produceDocument takes the model for
	 * conversion from the producer context instead.
	 */
	private CWProjectPPM<ProjectDocumentPhotoscreen> project;
	private CWResources resources;
	public static final int NATIONAL_PORTO = 8615;
	public static final int INTERNATIONAL_PORTO = 8616;

	public PhotoscreenOrderTxTModelGenerator(CWResources resources,
											 CWProjectPPM<ProjectDocumentPhotoscreen> project) {
		super();
		this.project = project;
		this.resources = resources;
	}

	/**
	 * Converts the document to an order txt WITHOUT the filenames and pages (without
	 * Id, because no filepath mapping could be done)
	 */
	@Override
	public TxTDocument convertDocument(int quantity) throws EntityNotFoundException,
															ProjectDocument.ValidationException {
		ProjectDocument ppm = project.getModel().get();

		TxTDocument document = new TxTDocument();
		// The stored article id string must parse as an integer, or NumberFormatException is
		// thrown.
		document.setArticleId(Integer.parseInt(ppm.getArticleId()));
		document.setQuantity(quantity);
		document.setTitle(project.getDisplayName());
		// Only area-derived supplements are added, and no pages are set.
		document.setSupplements(WDYPPM2OrderTxT.produceAreaSupplements(ppm));
		return document;
	}

	/**
	 * Supplements specific to photoscreens; this returns an empty list, so appending it adds
	 * nothing.
	 */
	private List<TxTSupplement> getSupplements(ProjectDocument ppm)
			throws EntityNotFoundException, ProjectDocument.ValidationException {

		return new ArrayList<>(0);
	}

	@Override
	public TxTDocument produceDocument(ProducerContext pctx, int quantity) throws Exception {
		ProjectDocument ppm = project.getModel().get();
		TxTDocument document = new PhotoscreenWDYPPM2TxT().convert(pctx, quantity);
		// The converter's supplements are kept when present; this class's list is appended to them
		// or used in their place.
		if (document.getSupplements() == null) {
			document.setSupplements(getSupplements(ppm));
		} else {
			document.getSupplements().addAll((getSupplements(ppm)));
		}
		return document;
	}
}
