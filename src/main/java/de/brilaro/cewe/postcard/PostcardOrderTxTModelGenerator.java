/*
 * Builds the order-text model (TxTDocument) for a postcard project and gives out its shipping
 * address. Both build paths allow only quantity 1 and add one stamp supplement picked from the
 * address area's country: convertDocument fills the document straight from the project model,
 * while produceDocument lets PostcardWDYPPM2TxT build the pages first and then adds the stamp.
 * Both paths also attach a predefined project when the editor settings carry an id. The resources'
 * article provider decides which stamp articles exist.
 */
package de.brilaro.cewe.postcard;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTSupplement;
import de.brilaro.cewe.ordertxt.model.TxtPredefinedProject;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.Address;
import de.brilaro.cewe.wdyppm.v1.AreaHtmlWithAddress;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.UID;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.i18n.CountryCode;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Optional;

public class PostcardOrderTxTModelGenerator implements OrderTxTModelGenerator, PostcardOrderModel {

    /**
     * Article ids checked with hasAddon and used as the stamp supplement's article id.
     */
    public static final int INTERNATIONAL_PORTO = 8616;
    public static final int NATIONAL_PORTO = 8615;
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Every method casts project.getModel().get() to ProjectDocument, so the model must be of that
     * type.
     */
    private CWProject<?> project;
    private CWResources resources;

    public PostcardOrderTxTModelGenerator(CWResources resources, CWProject<?> project) {
        this.project = project;
        this.resources = resources;
    }

    @Override
    public TxTDocument convertDocument(int quantity) throws EntityNotFoundException, ProjectDocument.ValidationException {
        // Any quantity other than 1 throws IllegalArgumentException before the model is read.
        if (quantity != 1) {
            throw new IllegalArgumentException("quantity not supported " + quantity);
        }

        ProjectDocument projectDocument = (ProjectDocument) project.getModel().get();

        TxTDocument txTDocument = new TxTDocument();
        // The model keeps the article id as a string; Integer.parseInt throws
        // NumberFormatException when it is not numeric.
        txTDocument.setArticleId(Integer.parseInt(projectDocument.getArticleId()));
        txTDocument.setQuantity(quantity);
        txTDocument.setTitle(project.getDisplayName());
        // The stamp list is set first and the area supplements are then appended to that same
        // list. getSupplements returns an ArrayList, so the stamp is the first entry, for example
        // [stamp, area1, area2].
        txTDocument.setSupplements(getSupplements(projectDocument));
        txTDocument.getSupplements().addAll(WDYPPM2OrderTxT.produceAreaSupplements(projectDocument));
        TxtPredefinedProject txTPredefinedProject = getPredefinedProject();
        // The document's predefined project stays unset when the editor settings have no
        // predefined project id.
        if (txTPredefinedProject != null) {
            txTDocument.setPredefinedProject(getPredefinedProject());
        }
        return txTDocument;
    }

    /**
     * Returns a new, changeable list holding one supplement, with quantity 1, for the stamp that
     * matches the ARTWORK_ADDRESS area's address. Callers may append to it.
     */
    private List<TxTSupplement> getSupplements(ProjectDocument projectDocument) throws EntityNotFoundException, ProjectDocument.ValidationException {
        List<TxTSupplement> supplements = new ArrayList<>(1);
        int articleId = getStampArticle(projectDocument.getArea(UID.ARTWORK_ADDRESS).getAbstraction(AreaHtmlWithAddress.class).getAddress());
        TxTSupplement txTSupplement = new TxTSupplement();
        txTSupplement.setArticleId(articleId);
        txTSupplement.setQuantity(1);
        supplements.add(txTSupplement);
        return supplements;
    }

    /**
     * Returns null when the model is absent or carries no predefined project id; otherwise it
     * returns a project whose style id is that id.
     */
    private TxtPredefinedProject getPredefinedProject() {
        Optional<?> optprojectDocument = project.getModel();
        if (optprojectDocument.isPresent()) {
            ProjectDocument projectDocument = (ProjectDocument) optprojectDocument.get();
            String predefinedProjectId = projectDocument.getEditorSettings().getPredefinedProjectId();
            if (predefinedProjectId != null) {
                TxtPredefinedProject txTPredefinedProject = new TxtPredefinedProject();
                txTPredefinedProject.setStyleId(predefinedProjectId);
                return txTPredefinedProject;
            }
        }
        return null;
    }

    @Override
    public TxTDocument produceDocument(ProducerContext context, int quantity) throws Exception {
        if (quantity != 1) {
            throw new IllegalArgumentException("quantity not supported " + quantity);
        }

        ProjectDocument projectDocument = (ProjectDocument) project.getModel().get();
        TxTDocument txTDocument = new PostcardWDYPPM2TxT().convert(context, quantity);
        // The converter may leave supplements null; in that case a new list is set, otherwise the
        // stamp is appended after the entries that are already there.
        if (txTDocument.getSupplements() == null) {
            txTDocument.setSupplements(getSupplements(projectDocument));
        } else {
            txTDocument.getSupplements().addAll(getSupplements(projectDocument));
        }
        TxtPredefinedProject txTPredefinedProject = getPredefinedProject();
        if (txTPredefinedProject != null) {
            txTDocument.setPredefinedProject(getPredefinedProject());
        }
        return txTDocument;
    }

    /**
     * Picks NATIONAL_PORTO only when that addon exists and the address country matches the primary
     * country; every other case needs INTERNATIONAL_PORTO. Example: primary country DE with ISO
     * country "FR" fails the match and gives INTERNATIONAL_PORTO, while an ISO code that getByCode
     * cannot resolve counts as DE and gives NATIONAL_PORTO.
     */
    private int getStampArticle(Address address) throws EntityNotFoundException {
        if (address == null) {
            throw new RuntimeException("cannot sent to a null address");
        }
        // A missing national addon is only logged; the method then goes on to the international
        // check.
        boolean thereIsANationalPorto = resources.getArticleProvider().hasAddon(NATIONAL_PORTO);
        if (!thereIsANationalPorto) {
            logger.warn("no national porto available " + NATIONAL_PORTO);
        }
        CountryCode primaryCountry = resources.getArticleProvider().getPrimaryCountry();
        CountryCode addressCountry = CountryCode.getByCode(address.getIsoCountry());
        if (addressCountry == null) {
            addressCountry = primaryCountry;
        }

        if (thereIsANationalPorto) {
            // The countries are compared by identity (==), not with equals.
            if (primaryCountry == addressCountry) {
                return NATIONAL_PORTO;
            }
        }
        //for the rest in the world, take international porto
        if (resources.getArticleProvider().hasAddon(INTERNATIONAL_PORTO)) {
            return INTERNATIONAL_PORTO;
        } else {
            // Fails when neither stamp article applies; the message names the key account and the
            // address's ISO country.
            throw new RuntimeException("needs international porto " + INTERNATIONAL_PORTO + " but is not available for " + resources.getArticleProvider().getKeyaccount() + " into country " + address.getIsoCountry());
        }
    }

    @Override
    public de.brilaro.cewe.xtci.model.Address getShippingAddress() {
        try {
            de.brilaro.cewe.xtci.model.Address address = UtilPostcard.convertAddresses(((ProjectDocument) project.getModel().get()).getArea(UID.ARTWORK_ADDRESS).getAbstraction(AreaHtmlWithAddress.class).getAddress());
            address.fillNullWithEmptyStrings();
            return address;
        } catch (ProjectDocument.ValidationException e) {
            throw new RuntimeException(e);
        }
    }
}
