/*
 * Builds order documents for an advent calendar project. convertDocument assembles a document from
 * the live model: area supplements, plus one page holding PDF content for Cover areas that carry
 * alternative production content. produceDocument instead runs the full AdventCalendarWDYPPM2TxT
 * conversion and then appends this class's own supplements, which are an empty list.
 */
package de.brilaro.cewe.adventcalendar;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.model.TxTContent;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTObject;
import de.brilaro.cewe.ordertxt.model.TxTPage;
import de.brilaro.cewe.ordertxt.model.TxTSupplement;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.lang.RefInt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdventCalendarOrderTxTModelGenerator
		implements OrderTxTModelGenerator, AdventCalendarOrderModel {

	private Logger logger = LoggerFactory.getLogger(getClass());

	private CWProjectPPM<ProjectDocumentAdventCalendar> project;

	private CWResources resources;

	public AdventCalendarOrderTxTModelGenerator(CWResources resources, CWProjectPPM<ProjectDocumentAdventCalendar> project) {
		this.project = project;
		this.resources = resources;
	}

	@Override
	public TxTDocument convertDocument(int quantity) throws EntityNotFoundException, ProjectDocument.ValidationException {
		ProjectDocument model = project.getModel().get();
		TxTDocument document = new TxTDocument();
		document.setArticleId(Integer.parseInt(model.getArticleId()));
		document.setQuantity(quantity);
		document.setTitle(project.getDisplayName());

		document.setSupplements(WDYPPM2OrderTxT.produceAreaSupplements(model));

		Group group = model.getGroup(GroupId.Cover);
		ArrayList<TxTObject> elements = new ArrayList<TxTObject>();

		// A single counter is passed to every content conversion, so consecutive areas draw object
		// ids from one sequence.
		RefInt nextObjectId = new RefInt(0);
		for (Area area : group.getSortedAreas()) {
			Markers markers = area.getMarkers();
			if(markers.get(Markers.Namespace.AREA_ALTERNATIVE_PRODUCTION_CONTENT).getSize()>0)
			{
				// The bleed plane's left and top are negative by the bleed margin, so negating
				// them shifts the content onto a page whose origin is the bleed corner. With a 30
				// bleed margin, both offsets are 30.
				RectF r = model.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageBleed);
				TxTContent elem = WDYPPM2OrderTxT.produceAlternativeContentAsPDF(resources, area, -r.left, -r.top, nextObjectId);
				// only content with an article id is ordered
				if(elem.getArticleId()!=null) {
					elements.add(elem);
				}
			}
		}
		// When no area yields orderable content, the document gets no pages and no page count.
		if(!elements.isEmpty()) {
			TxTPage elPage = new TxTPage();
			elPage.setObjects(elements);
			document.setPages(Collections.singletonList(elPage));
			document.setPageCount(1);
		}
		return document;
	}

	/**
	 * Adds no supplements; produceDocument still merges this empty list into the converted
	 * document.
	 */
	private List<TxTSupplement> getSupplements(ProjectDocument model) throws EntityNotFoundException, ProjectDocument.ValidationException {
		return new ArrayList<TxTSupplement>(0);
	}

	@Override
	public TxTDocument produceDocument(ProducerContext context, int quantity) throws Exception {
		ProjectDocument model = project.getModel().get();
		TxTDocument document = new AdventCalendarWDYPPM2TxT().convert(context, quantity);

		// The converter may leave the supplements null, so the list is either set fresh or
		// appended to.
		if(document.getSupplements() == null) {
			document.setSupplements(getSupplements(model));
		} else {
			document.getSupplements().addAll(getSupplements(model));
		}

		return document;
	}
}
