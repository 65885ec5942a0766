/*
 * Builds the order text document for a book project, together with supplements for extra pages and
 * refinement. convertDocument fills only the header fields and adds area supplements.
 * produceDocument lets BookWDYPPM2TxT convert every page, then appends the supplements with spot
 * color set. Both reject quantities below 1 and clean invalid refinement from the model before
 * reading it.
 */
package de.brilaro.cewe.book;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTSupplement;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesRefinement;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.AddOn;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BookOrderTxtModelGenerator implements OrderTxTModelGenerator {
	private Logger logger = LoggerFactory.getLogger(getClass());
	private CWResources resources;
	private CWProject<?> project;

	public BookOrderTxtModelGenerator(CWResources resources, CWProject<?> project) {
		this.project = project;

		this.resources = resources;
	}

	@Override
	public TxTDocument convertDocument(int quantity) throws Exception {

		if (quantity < 1) {
			throw new IllegalArgumentException("quantity not supported " + quantity);
		}
		ProjectDocumentBook book = (ProjectDocumentBook) project.getModel().get();
		book.cleanupInvalidRefinement();

		TxTDocument doc;
		doc = new TxTDocument();
		// The article id is held as a string; a non-numeric id makes parseInt throw
		// NumberFormatException.
		doc.setArticleId(Integer.parseInt(book.getArticleId()));
		doc.setQuantity(quantity);
		doc.setTitle(project.getDisplayName());

		doc.setSupplements(getSupplements(book, false));
		// addAll works because getSupplements returns a new, mutable ArrayList.
		doc.getSupplements().addAll(WDYPPM2OrderTxT.produceAreaSupplements(book));
		return doc;
	}

	@Override
	public TxTDocument produceDocument(ProducerContext ctx, int quantity) throws Exception {
		if (quantity < 1) {
			throw new IllegalArgumentException("quantity not supported " + quantity);
		}
		ProjectDocumentBook book = (ProjectDocumentBook) project.getModel().get();
		book.cleanupInvalidRefinement();

		TxTDocument doc = new BookWDYPPM2TxT().convert(ctx, quantity);

		// Covers a converted document whose supplement list is null: the list is set instead of
		// appended to.
		if (doc.getSupplements() == null) {
			doc.setSupplements(getSupplements(book, true));
		} else {
			doc.getSupplements().addAll(getSupplements(book, true));
		}

		return doc;
	}

	/** the page pack supplement and the refinement supplement, if any */
	private List<TxTSupplement> getSupplements(ProjectDocumentBook book, boolean spotcolor) throws EntityNotFoundException, ProjectDocument.ValidationException {
		BookEditor be = BookEditor.edit(resources, book, null);
		// Counts the extra single pages beyond the production minimum; a page count below the
		// minimum throws.
		int delta = be.getSinglePages() - be.getConstructionManual().getProduction().getPages().getMinSinglePages();
		if (delta < 0) {
			throw new RuntimeException("delta is " + delta);
		}

		int max = be.getPageStep();
		// Extra pages must come in whole page packs. For example, 32 pages with a minimum of 24
		// and a step of 8 give delta 8 and one pack, while 28 pages give delta 4 and throw.
		if (delta % max != 0) {
			throw new RuntimeException("page pack should be multiple of " + max + " but is " + delta);
		}

		int pagePacks = delta / max;


		AddonCategory addOnAreaCategory = AddonCategory.getAddonPagesForPageStep(max);
		// Looks up the page-pack add-ons for the page step. Exactly one is required, but only when
		// packs are ordered.
		List<AddOn> addOns = resources.getArticleProvider().getAddOnsByArticle(book.getArticleIdAsInt(),
				addOnAreaCategory);
		ArrayList<TxTSupplement> result = new ArrayList<>();

		if (pagePacks != 0) {
			if (addOns.size() != 1) {
				throw new ProjectDocument.ValidationException("got unexpected page addons for " + book.getArticleIdAsInt() + " having " + addOns.size());
			}
			TxTSupplement pages = new TxTSupplement();
			// The quantity is the number of packs, not of pages.
			pages.setQuantity(pagePacks);
			pages.setArticleId(addOns.get(0).getId());
			result.add(pages);
		}

		PropertiesRefinement refinement = book.getPropertiesRefinementOrNull();
		if (refinement != null) {
			// A refinement of type NONE adds nothing; any other type adds one supplement for its
			// add-on article.
			if (refinement.getRefinementType() != RefinementType.NONE) {
				TxTSupplement refine = new TxTSupplement();
				refine.setQuantity(1);
				refine.setArticleId(refinement.getRefinementAddon());
				// Only the production path carries the refinement type's value as the spot color.
				if (spotcolor) {
					refine.setSpotColor(refinement.getRefinementType().getValue());
				}
				result.add(refine);
			}

		}
		return result;
	}


}
