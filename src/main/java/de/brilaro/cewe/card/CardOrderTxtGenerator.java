/*
 * Builds order-text documents for a card project. The constructor reads the card's construction
 * manual once and keeps its card count, duplex flag and page count. isRealGroup uses those values
 * to decide which project groups are printable pages. convertDocument passes that filter to
 * WDYPPM2OrderTxT.transformProjectGroups. produceDocument walks the groups itself, converts each
 * kept one with Card2OrderTxt and tags its content objects with the first design id.
 */
package de.brilaro.cewe.card;

import de.brilaro.cewe.card.designs.Card2OrderTxt;
import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.model.TxTContent;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTObject;
import de.brilaro.cewe.ordertxt.model.TxTPage;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.card.ConstructionManualCard;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.ArrayList;
import java.util.List;

public class CardOrderTxtGenerator implements OrderTxTModelGenerator {


    /**
     * All manual-derived fields below are set only in the constructor and are then read by
     * isRealGroup.
     */
    CWResources mResources;
    CWProjectCard mProject;
    int mNumCards;
    boolean mIsCombi;
    boolean mIsDuplex;
    int mNumPages;

    public CardOrderTxtGenerator(CWResources res, CWProjectCard proj) {
        mResources = res;
        mProject = proj;

        // A missing manual for the article id is rethrown as an unchecked RuntimeException, so no
        // generator exists without manual data.
        try {
            ConstructionManualCard manual = mResources.getConstructionManualsProvider().getConstructionManualCard(mProject.getModel().get().getArticleIdAsInt());
            mNumCards = manual.getNumCards();
            mIsCombi = manual.isCombiSet();
            mIsDuplex = manual.isDuplexType();
            mNumPages = manual.getNumPages();
        } catch (EntityNotFoundException e) {
            throw new RuntimeException("No manual for " + mProject.getModel().get().getArticleIdAsInt());
        }
    }

    /**
     * In duplex mode a group is kept when its logical page number is below mNumPages. Otherwise
     * pages come in blocks of four per card and only the first two of each block count. For
     * example, page 9 gives 9 % 4 = 1 and card 9 / 4 = 2, so it is kept when mNumCards > 2; page 6
     * gives 6 % 4 = 2 and is dropped.
     */
    protected boolean isRealGroup(GroupId id) {
        int pageNo = id.getLogicalPageNumber();


        if (mIsDuplex) {
            if (pageNo >= mNumPages) {
                return false;
            }
        } else {
            if (pageNo % 4 >= 2) {
                return false;
            }

            int cardNo = pageNo / 4;

            if (cardNo >= mNumCards) { // skip pages beyond the card count
                return false;
            }
        }


        return true;
    }

    @Override
    public TxTDocument convertDocument(int numCopies) throws Exception {
        ProjectDocument doc = mProject.getModel().get();

        TxTDocument txt = new TxTDocument();

        txt.setArticleId(doc.getArticleIdAsInt());

        txt.setQuantity(numCopies);

        List<TxTPage> pages = WDYPPM2OrderTxT.transformProjectGroups(doc, this::isRealGroup, mResources);

        // With no surviving pages, the document's pages and page count are left as TxTDocument's
        // defaults.
        if (!pages.isEmpty()) {
            txt.setPages(pages);
            txt.setPageCount(pages.size());
        }

        return txt;
    }

    @Override
    public TxTDocument produceDocument(ProducerContext c, int quantity) throws Exception {
        ProjectDocumentCard doc = mProject.getModel().get();

        TxTDocument txt = new TxTDocument();
        txt.setQuantity(quantity);
        txt.setPages(new ArrayList<>());
        txt.setArticleId(doc.getArticleIdAsInt());
        // Order-text page numbers start at 1 and advance only for groups that pass isRealGroup. A
        // group whose conversion returns null still uses up a number, because the increment
        // happens in the call.
        int pageNo = 1;
        for (Group g : doc.getGroups()) {
            if (!isRealGroup(g.getId())) {
                continue;
            }

            TxTPage page = new Card2OrderTxt().convertCardPage(c, g, pageNo++);
            if (page != null) {
                // getDesign(0) throws IndexOutOfBoundsException when the document has no design
                // entries, so this path needs at least one entry. A null id only skips the
                // tagging.
                String template = doc.getDesign(0);

                if (template != null) {
                    // Only TxTContent objects receive the template property; other page objects
                    // are left unchanged.
                    for (TxTObject o : page.getObjects()) {
                        if (o instanceof TxTContent) {
                            ((TxTContent) o).addProperty("template", template);
                        }
                    }
                }
                txt.getPages().add(page);
            }
        }
        // The page count is fixed at -1 here, unlike convertDocument, which uses the page list
        // size.
        txt.setPageCount(-1);

        WDYPPM2OrderTxT.setProjectMetaFile(txt, c);

        return txt;
    }


}
