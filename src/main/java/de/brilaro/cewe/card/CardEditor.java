package de.brilaro.cewe.card;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.ModelEditor;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.DesignDefinition;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.card.ConstructionManualCard;
import de.brilaro.cewe.svg_designs.CardDesign;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaBase;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.BackgroundAlignment;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import std.Result;
import std.concurrent.AsyncErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;

/**
 * Edits a card project. A card has up to four pages, each a group: outer front, outer back, inner
 * back and inner front (GroupId.getCardGroup). The article's construction manual gives the number
 * of printed pages, their size and bleed; a simplex card still shows its back, which is not printed
 * ("not real") until the card is made duplex. Every card may carry a design (the document's design
 * entry of the card's index); the designs are loaded when the model is set.
 */
public class CardEditor implements ModelEditor<ProjectDocumentCard> {

    static final String PRODUCTION_BACKGROUND_ = "PRODUCTION_BACKGROUND_";

    /** Folding categories of a card article; a card of none of them is unfolded. */
    static final ArticleCategory[] FOLDINGS = {
            ArticleCategory.Unfold, ArticleCategory.LongFold, ArticleCategory.ShortFold, ArticleCategory.LeftFold};

    private final CWResources mResources;
    private ProjectDocumentCard mDocument;
    private ConstructionManualCard mManual;
    private final List<Design> mDesigns = new ArrayList<>();

    public CardEditor(CWResources resources, ProjectDocumentCard document) {
        mResources = resources;
        setModel(document);
    }

    public ProjectDocumentCard getDocument() {
        return mDocument;
    }

    /**
     * Takes up the document (again): reads its article's construction manual and loads the designs
     * it names. A design that can't be loaded is left out (its card counts as without design).
     */
    @Override
    public synchronized void setModel(ProjectDocumentCard document) {
        mDocument = document;
        mManual = null;
        mDesigns.clear();
        if (document == null) {
            return;
        }
        if (document.getArticleId() != null) {
            try {
                mManual = mResources.getConstructionManualsProvider().getConstructionManualCard(document.getArticleIdAsInt());
            } catch (EntityNotFoundException e) {
                Log.w(CardEditor.class, "no construction manual for card article " + document.getArticleId(), e);
            }
        }
        for (int i = 0; i < document.getNumDesigns(); i++) {
            mDesigns.add(loadDesign(document.getDesign(i)));
        }
    }

    private Design loadDesign(String designElementId) {
        if (designElementId == null) {
            return null;
        }
        try {
            Result<DesignDefinition, AsyncErr> definition = mResources.getDlcManager().getDesign(designElementId).await();
            if (definition.hasErr()) {
                Log.w(CardEditor.class, "design " + designElementId + " is not available: " + definition.getErr());
                return null;
            }
            return new CardDesign(definition.get());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Design.LoadException e) {
            Log.w(CardEditor.class, "design " + designElementId + " can't be loaded", e);
        }
        return null;
    }

    // ------------------------------------------------------------------ creation

    /**
     * Makes the document a blank card of the article: one card with a group for each page the
     * article prints, and, for a simplex card, its (unprinted) back.
     */
    public synchronized void initEmpty(int articleId) throws EditorException {
        ConstructionManualCard manual;
        try {
            manual = mResources.getConstructionManualsProvider().getConstructionManualCard(articleId);
        } catch (EntityNotFoundException e) {
            throw new EditorException(e);
        }
        mDocument.setArticleId(Integer.toString(articleId));
        mDocument.setVersionModel(1);
        mDocument.setVersionSpecification(manual.getVersion());
        mManual = manual;
        if (mDocument.getNumDesigns() < 1) {
            mDocument.setNumDesigns(1);
        }
        addMissingGroups(0);
        setModel(mDocument);
    }

    /**
     * A blank card of the article with the design laid onto its pages.
     *
     * @param data the project's data, which receives the parts the design extracts
     */
    public synchronized void initWithDesign(int articleId, DesignDefinition designDefinition, DataSource data) throws EditorException {
        initEmpty(articleId);
        try {
            Design design = new CardDesign(designDefinition);
            mDocument.setDesign(0, design.getDesignElementId());
            List<GroupId> groups = new ArrayList<>();
            for (int position = 0; position < 4; position++) {
                GroupId group = getCardGroup(0, position);
                if (mDocument.hasGroup(group)) {
                    groups.add(group);
                }
            }
            design.applyToPPM(mDocument, groups.toArray(new GroupId[groups.size()]), data);
        } catch (Design.DesignException e) {
            throw new EditorException(e);
        }
        setModel(mDocument);
    }

    /** Adds the groups of the card that the article shows and the document lacks. */
    private void addMissingGroups(int card) {
        int pages = Math.max(getNumPages(), 2);
        for (int position = 0; position < pages && position < 4; position++) {
            GroupId group = getCardGroup(card, position);
            if (mDocument.hasGroup(group)) {
                continue;
            }
            mDocument.addGroupOrdered(group);
            for (SubGroupId subGroup : SubGroupId.values()) {
                mDocument.addSubGroup(group, subGroup);
            }
            setPlanes(group);
        }
    }

    private void setPlanes(GroupId group) {
        float width = mManual.getPageSize().getWidth();
        float height = mManual.getPageSize().getHeight();
        float bleedX = mManual.getBleedMargin().getX();
        float bleedY = mManual.getBleedMargin().getY();
        mDocument.putPlane(group, PlaneType.SinglePageCut, new Plane(new RectF(0, 0, width, height)));
        mDocument.putPlane(group, PlaneType.SinglePageBleed, new Plane(new RectF(-bleedX, -bleedY, width + bleedX, height + bleedY)));
        // the editors keep content inside the page's safe area; a card's definition gives no safe margin
        mDocument.putPlane(group, PlaneType.SinglePageSafe, new Plane(new RectF(0, 0, width, height)));
    }

    /** The group of the card's page: 0 outer front, 1 outer back, 2 inner back, 3 inner front. */
    static GroupId getCardGroup(int card, int position) {
        return GroupId.getCardGroup(card, position < 2, position == 0 || position == 3);
    }

    // ------------------------------------------------------------------ structure

    /** Pages a card of the article prints; 0 while the document has no article. */
    private int getNumPages() {
        return mManual != null ? mManual.getNumPages() : 0;
    }

    /** The number of cards, counted from the highest card that has a group. */
    public synchronized int getNumCards() {
        int cards = 0;
        for (de.brilaro.cewe.wdyppm.v1.Group group : mDocument.getGroups()) {
            if (isCardGroup(group.getId())) {
                cards = Math.max(cards, group.getId().getLogicalPageNumber() / 4 + 1);
            }
        }
        return cards;
    }

    private static boolean isCardGroup(GroupId group) {
        return group.name().startsWith("Exterior_") || group.name().startsWith("Interior_");
    }

    /** Whether the group is a page that the article prints (a simplex card's back is not). */
    public synchronized boolean isRealGroup(GroupId group) {
        return group != null && mDocument.hasGroup(group) && group.getLogicalPageNumber() % 4 < getNumPages();
    }

    // ------------------------------------------------------------------ designs

    /** The design of the group's card, null when it has none. */
    public synchronized Design getDesign(GroupId group) {
        if (group == null || !isCardGroup(group)) {
            return null;
        }
        int card = group.getLogicalPageNumber() / 4;
        return card < mDesigns.size() ? mDesigns.get(card) : null;
    }

    public boolean groupHasDesign(GroupId group) {
        return getDesign(group) != null;
    }

    /**
     * Lays the background over the group's bleed plane, replacing the one it had; null removes it.
     *
     * @return the new background, null when none was laid
     */
    public synchronized AreaBase setProductionBackground(GroupId group, Id background) {
        String id = PRODUCTION_BACKGROUND_ + group.name();
        if (mDocument.hasArea(id)) {
            mDocument.removeArea(id);
        }
        if (background == null) {
            return null;
        }
        Area area = mDocument.addArea(group, SubGroupId.BACKGROUND(), id, AreaType.ProductionBackground);
        AreaProductionBackground production = area.getAbstraction(AreaProductionBackground.class);
        production.setBackground(background);
        production.setAlignment(BackgroundAlignment.CENTER2);
        area.set(mDocument.getPlaneBounds(group, PlaneType.SinglePageBleed));
        return production;
    }

    // ------------------------------------------------------------------ article

    /** The folding of the card's article: Unfold, LongFold, ShortFold or LeftFold. */
    public synchronized ArticleCategory getFolding() {
        try {
            List<ArticleCategory> categories = mResources.getArticleProvider().getArticleCategories(mDocument.getArticleIdAsInt());
            for (ArticleCategory folding : FOLDINGS) {
                if (categories.contains(folding)) {
                    return folding;
                }
            }
        } catch (EntityNotFoundException e) {
            Log.w(CardEditor.class, "unknown card article " + mDocument.getArticleId(), e);
        }
        return ArticleCategory.Unfold;
    }

    /**
     * The duplex article of a simplex card (same categories but duplex), 0 when the card is no
     * simplex card or no such article is offered.
     */
    public synchronized int getDuplexArticle() {
        ArticleProvider provider = mResources.getArticleProvider();
        try {
            Set<ArticleCategory> own = new HashSet<>(provider.getArticleCategories(mDocument.getArticleIdAsInt()));
            if (!own.remove(ArticleCategory.SimplexCard)) {
                return 0;
            }
            for (int candidate : provider.getArticles(ArticleCategory.DuplexCard)) {
                Set<ArticleCategory> other = new HashSet<>(provider.getArticleCategories(candidate));
                other.remove(ArticleCategory.DuplexCard);
                if (other.equals(own)) {
                    return candidate;
                }
            }
        } catch (EntityNotFoundException e) {
            Log.w(CardEditor.class, "unknown card article", e);
        }
        return 0;
    }

    /** Makes a simplex card duplex: its article becomes the duplex one, so its back is printed. */
    public synchronized void makeDuplex() {
        int duplex = getDuplexArticle();
        if (duplex == 0) {
            return;
        }
        mDocument.setArticleId(Integer.toString(duplex));
        setModel(mDocument);
        for (int card = 0; card < Math.max(getNumCards(), 1); card++) {
            addMissingGroups(card);
        }
    }

    // ------------------------------------------------------------------ orientation

    /** Degrees the group is shown turned by: a quarter turn while the card is turned. */
    public synchronized int getGroupRotation(GroupId group) {
        return mDocument.isNonDefaultOrientation() ? 90 : 0;
    }

    /**
     * Whether the open card lies side by side (folded on the left) rather than one page above the
     * other (folded on top): a left fold, a long fold of a portrait page or a short fold of a
     * landscape page; a turned card swaps it.
     */
    public synchronized boolean isOrientationHorizontal(GroupId group) {
        RectF cut = mDocument.getPlaneBounds(group, PlaneType.SinglePageCut);
        boolean portrait = cut.width() <= cut.height();
        boolean horizontal;
        switch (getFolding()) {
            case LeftFold:
                horizontal = true;
                break;
            case ShortFold:
                horizontal = !portrait;
                break;
            default:
                horizontal = portrait;
                break;
        }
        return horizontal != mDocument.isNonDefaultOrientation();
    }

    /**
     * A card could not be made or changed.
     */
    public static class EditorException extends Exception {
        private static final long serialVersionUID = -2207437114405734120L;

        public EditorException(Throwable cause) {
            super(cause);
        }
    }
}
