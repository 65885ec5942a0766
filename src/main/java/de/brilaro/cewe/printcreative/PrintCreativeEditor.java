package de.brilaro.cewe.printcreative;

import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.ModelEditor;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.printcreative.ConstructionManualPrintCreative;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.printcreative.Page;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.BackgroundAlignment;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.math.Fraction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import std.datasource.abstractions.dao.Id;

import static com.brilaro.wdg.Scalar.UnitLength.TenthsOfAMillimeter;

/**
 * Edits a print creative: a row of prints, one per group from Page0 on. Every print has an article,
 * which fixes its height, a width that may vary between the article's minimum and maximum width,
 * and a quantity. All lengths are in tenths of a millimetre. Not thread safe.
 */
public class PrintCreativeEditor implements ModelEditor<ProjectDocumentCreativePrint> {

    /** The heights a print creative comes in, lowest first. */
    static final ArticleCategory[] HEIGHT_CATEGORIES = {
            ArticleCategory.P9er, ArticleCategory.P10er, ArticleCategory.P11er, ArticleCategory.P13er};

    private final CWResources resources;
    private ProjectDocumentCreativePrint ppm;

    public PrintCreativeEditor(CWResources resources, ProjectDocumentCreativePrint ppm) {
        this.resources = resources;
        this.ppm = ppm;
    }

    public static PrintCreativeEditor edit(CWResources resources, ProjectDocumentCreativePrint ppm) {
        return new PrintCreativeEditor(resources, ppm);
    }

    /**
     * A new print creative with one print of the first offered print creative article, as wide as
     * the smallest of its aspect ratios allows, with one photo area over the whole print.
     */
    public static PrintCreativeEditor create(CWResources resources) throws EntityNotFoundException {
        List<Integer> articles = resources.getArticleProvider().getArticles(ArticleCategory.PrintCreative);
        if (articles.isEmpty()) {
            throw new EntityNotFoundException("no print creative article is offered");
        }
        int articleId = articles.get(0);
        ProjectDocumentCreativePrint doc = ProjectDocumentCreativePrint.createEmpty();
        doc.setArticleId(articleId + "");
        doc.setVersionModel(1);
        doc.setVersionSpecification(resources.getConstructionManualsProvider().getConstructionManualsPrintCreative(articleId).getVersion());
        PrintCreativeEditor editor = new PrintCreativeEditor(resources, doc);
        editor.addGroup(GroupId.Page0, articleId, 1);
        List<Fraction> fractions = editor.getFractions(GroupId.Page0);
        if (!fractions.isEmpty()) {
            editor.setNewRight(GroupId.Page0, fractions.get(0).floatValue() * editor.getBottom(GroupId.Page0));
        }
        editor.addFullPageLayout(GroupId.Page0);
        return editor;
    }

    /**
     * Gives each print whose article is no longer offered the offered article of the same height,
     * so that an older project keeps its prints when the assortment changed.
     */
    public static void convertPrintQuality(ArticleProvider articleProvider, CWProjectPrintCreative project) {
        ProjectDocumentCreativePrint doc = project.getModel().get();
        List<Integer> offered = articleProvider.getArticles(ArticleCategory.PrintCreative);
        for (ProjectDocumentCreativePrint.Print print : doc.getPrints()) {
            if (offered.contains(print.articleId)) {
                continue;
            }
            ArticleCategory height = getHeightCategory(articleProvider, print.articleId);
            if (height != null) {
                List<Integer> sameHeight = articleProvider.getArticles(ArticleCategory.PrintCreative, height);
                if (!sameHeight.isEmpty()) {
                    print.articleId = sameHeight.get(0);
                }
            }
        }
    }

    private static ArticleCategory getHeightCategory(ArticleProvider articleProvider, int articleId) {
        try {
            List<ArticleCategory> categories = articleProvider.getArticleCategories(articleId);
            for (ArticleCategory height : HEIGHT_CATEGORIES) {
                if (categories.contains(height)) {
                    return height;
                }
            }
        } catch (EntityNotFoundException e) {
            // unknown article: no height
        }
        return null;
    }

    public ProjectDocumentCreativePrint getDocument() {
        return ppm;
    }

    @Override
    public void setModel(ProjectDocumentCreativePrint projectDocument) {
        this.ppm = projectDocument;
    }

    /**
     * Takes up the document as it is after an undo or redo.
     */
    public void invalidate(ProjectDocumentCreativePrint projectDocument) {
        setModel(projectDocument);
    }

    // ------------------------------------------------------------------ prints

    /**
     * The groups by page number, first print first.
     */
    public List<Group> getGroups() {
        List<Group> groups = new ArrayList<>(ppm.getGroups());
        Collections.sort(groups, (lhs, rhs) -> lhs.getId().getLogicalPageNumber() - rhs.getId().getLogicalPageNumber());
        return groups;
    }

    public int getGroupCount() {
        return ppm.getGroups().size();
    }

    public GroupId getLastGroupId() {
        List<Group> groups = getGroups();
        return groups.get(groups.size() - 1).getId();
    }

    /**
     * Adds a print of the same article and size after the given one; the prints behind it move one
     * page on. With a layout the new print gets one photo area over the whole print, else it stays
     * empty.
     *
     * @return the group of the new print
     */
    public GroupId addPrint(GroupId after, boolean withLayout) {
        int index = after.getLogicalPageNumber() + 1;
        for (int i = getGroupCount() - 1; i >= index; i--) {
            renameGroup(GroupId.getSinglePage(i), GroupId.getSinglePage(i + 1));
        }
        GroupId created = GroupId.getSinglePage(index);
        addGroup(created, getArticleId(after), 1);
        setPlanes(created, getRight(after));
        if (withLayout) {
            addFullPageLayout(created);
        }
        return created;
    }

    /**
     * Removes the print; the prints behind it move one page back.
     */
    public void removePrint(GroupId group) {
        ppm.removeGroup(group, true);
        ppm.getPrints().remove(ppm.getPrint(group));
        for (int i = group.getLogicalPageNumber() + 1; ppm.hasGroup(GroupId.getSinglePage(i)); i++) {
            renameGroup(GroupId.getSinglePage(i), GroupId.getSinglePage(i - 1));
        }
    }

    /**
     * Moves the print to the page of the other; the prints between them move one page towards the
     * page it left.
     */
    public void movePrint(GroupId from, GroupId to) {
        int a = from.getLogicalPageNumber();
        int b = to.getLogicalPageNumber();
        if (a == b) {
            return;
        }
        // Cover is no page of a print creative, so it holds the moved print meanwhile
        renameGroup(from, GroupId.Cover);
        int step = a < b ? 1 : -1;
        for (int i = a + step; i != b + step; i += step) {
            renameGroup(GroupId.getSinglePage(i), GroupId.getSinglePage(i - step));
        }
        renameGroup(GroupId.Cover, to);
    }

    private void renameGroup(GroupId from, GroupId to) {
        ppm.changeGroupId(from, to);
        ProjectDocumentCreativePrint.Print print = ppm.getPrint(from);
        if (print != null) {
            print.group = to.name();
        }
    }

    private void addGroup(GroupId group, int articleId, int quantity) {
        ppm.addGroupOrdered(group);
        for (SubGroupId subGrp : SubGroupId.values()) {
            ppm.addSubGroup(group, subGrp);
        }
        ppm.getPrints().add(new ProjectDocumentCreativePrint.Print(group, articleId, quantity));
        setPlanes(group, getPage(articleId).getMinWidth().getAs(TenthsOfAMillimeter).floatValue());
    }

    private void addFullPageLayout(GroupId group) {
        Area area = ppm.addArea(group, SubGroupId.USER(), AreaType.Image);
        area.set(ppm.getPlaneBounds(group, PlaneType.SinglePageBleed));
    }

    // ------------------------------------------------------------------ articles and quantities

    public int getArticleId(GroupId group) {
        return ppm.getPrint(group).articleId;
    }

    /**
     * Gives the print another article, i.e. another height. It keeps its aspect ratio as far as the
     * new article's widths allow, and its areas are scaled with it.
     */
    public void setArticleId(GroupId group, int articleId) {
        float ratio = getRight(group) / getBottom(group);
        ppm.getPrint(group).articleId = articleId;
        float height = getPage(articleId).getHeight().getAs(TenthsOfAMillimeter).floatValue();
        setNewRight(group, ratio * height, true);
    }

    public int getPrintQuantity(GroupId group) {
        return ppm.getPrint(group).quantity;
    }

    public void changePrintQuantity(GroupId group, int quantity) {
        ppm.getPrint(group).quantity = quantity;
    }

    /**
     * One offered article per height, lowest height first: article id to its height.
     */
    public Map<Integer, ArticleCategory> getHeightCategories() {
        Map<Integer, ArticleCategory> res = new LinkedHashMap<>();
        ArticleProvider provider = resources.getArticleProvider();
        for (ArticleCategory height : HEIGHT_CATEGORIES) {
            List<Integer> articles = provider.getArticles(ArticleCategory.PrintCreative, height);
            if (!articles.isEmpty()) {
                res.put(articles.get(0), height);
            }
        }
        return res;
    }

    /**
     * The number of prints ordered per height, every offered height listed, lowest first.
     */
    public Map<ArticleCategory, Integer> getArticleQuantities() {
        Map<ArticleCategory, Integer> res = new LinkedHashMap<>();
        for (ArticleCategory height : getHeightCategories().values()) {
            res.put(height, 0);
        }
        for (ProjectDocumentCreativePrint.Print print : ppm.getPrints()) {
            ArticleCategory height = getHeightCategory(resources.getArticleProvider(), print.articleId);
            if (height != null) {
                Integer qty = res.get(height);
                res.put(height, (qty == null ? 0 : qty) + print.quantity);
            }
        }
        return res;
    }

    // ------------------------------------------------------------------ size

    /**
     * Width of the print (right edge of its cut plane).
     */
    public float getRight(GroupId group) {
        return ppm.getPlaneBounds(group, PlaneType.SinglePageCut).right;
    }

    /**
     * Height of the print (bottom edge of its cut plane).
     */
    public float getBottom(GroupId group) {
        return ppm.getPlaneBounds(group, PlaneType.SinglePageCut).bottom;
    }

    /**
     * The aspect ratios (width to height) the print snaps to, smallest first.
     */
    public List<Fraction> getFractions(GroupId group) {
        List<Fraction> fractions = new ArrayList<>(getManual(getArticleId(group)).getEditor().getRatios().getFractions());
        Collections.sort(fractions, (a, b) -> Float.compare(a.floatValue(), b.floatValue()));
        return fractions;
    }

    public void setNewRight(GroupId group, float width) {
        setNewRight(group, width, false);
    }

    /**
     * Sets the print's width, kept between the article's minimum and maximum width. With
     * scaleAreas the areas are scaled to the new size, else they stay where they are.
     */
    public void setNewRight(GroupId group, float width, boolean scaleAreas) {
        RectF old = ppm.getPlaneBounds(group, PlaneType.SinglePageCut);
        Page page = getPage(getArticleId(group));
        float min = page.getMinWidth().getAs(TenthsOfAMillimeter).floatValue();
        float max = page.getMaxWidth().getAs(TenthsOfAMillimeter).floatValue();
        float newWidth = Math.max(min, Math.min(max, width));
        setPlanes(group, newWidth);
        if (scaleAreas) {
            RectF now = ppm.getPlaneBounds(group, PlaneType.SinglePageCut);
            scaleAreas(group, now.width() / old.width(), now.height() / old.height());
        }
    }

    private void setPlanes(GroupId group, float width) {
        Page page = getPage(getArticleId(group));
        float height = page.getHeight().getAs(TenthsOfAMillimeter).floatValue();
        float bleedWidth = page.getBleedMarginHorizontal().getAs(TenthsOfAMillimeter).floatValue();
        float bleedHeight = page.getBleedMarginVertical().getAs(TenthsOfAMillimeter).floatValue();
        float safeWidth = page.getSafeMarginHorizontal().getAs(TenthsOfAMillimeter).floatValue();
        float safeHeight = page.getSafeMarginVertical().getAs(TenthsOfAMillimeter).floatValue();
        ppm.putPlane(group, PlaneType.SinglePageCut, new Plane(new RectF(0, 0, width, height)));
        ppm.putPlane(group, PlaneType.SinglePageBleed, new Plane(new RectF(-bleedWidth, -bleedHeight, width + bleedWidth, height + bleedHeight)));
        ppm.putPlane(group, PlaneType.SinglePageSafe, new Plane(new RectF(safeWidth, safeHeight, width - safeWidth, height - safeHeight)));
    }

    private void scaleAreas(GroupId group, float scaleWidth, float scaleHeight) {
        for (Area area : ppm.getGroup(group).getSortedAreas()) {
            RectF r = new RectF();
            area.get(r);
            area.setTop(r.top * scaleHeight);
            area.setHeight(r.height() * scaleHeight);
            area.setLeft(r.left * scaleWidth);
            area.setWidth(r.width() * scaleWidth);
            if (area.hasAbstraction(AreaImage.class)) {
                AreaImage areaImage = area.getAbstraction(AreaImage.class);
                float[] matrix = new float[9];
                areaImage.getImageMatrix(matrix);
                IMatrix iMatrix = SkiaGraphics.getInstance().createMatrix();
                iMatrix.setValues(matrix);
                iMatrix.postScale(scaleWidth, scaleHeight);
                iMatrix.getValues(matrix);
                areaImage.setImageMatrix(matrix);
            }
        }
    }

    // ------------------------------------------------------------------ background

    private Area getBackgroundArea(GroupId group) {
        for (Area area : ppm.getGroup(group).getSortedAreas()) {
            if (area.hasAbstraction(AreaProductionBackground.class)) {
                return area;
            }
        }
        return null;
    }

    /**
     * File name of the print's background, null when it has none.
     */
    public String getBackgroundId(GroupId group) {
        Area area = getBackgroundArea(group);
        if (area != null) {
            Id background = area.getAbstraction(AreaProductionBackground.class).getBackground();
            if (background != null) {
                return background.toPath().getName();
            }
        }
        return null;
    }

    /**
     * Replaces the print's background by one over its bleed plane; with null the current one is
     * laid anew, and a print without one stays without.
     *
     * @return the id of the new background area, or an empty list
     */
    public List<String> setProductionBackground(Id background, GroupId group) {
        Area old = getBackgroundArea(group);
        if (old != null) {
            if (background == null) {
                background = old.getAbstraction(AreaProductionBackground.class).getBackground();
            }
            ppm.removeArea(old.getId());
        }
        if (background == null) {
            return new ArrayList<>(0);
        }
        Area area = ppm.addArea(group, SubGroupId.BACKGROUND(), AreaType.ProductionBackground);
        AreaProductionBackground abstraction = area.getAbstraction(AreaProductionBackground.class);
        abstraction.setBackground(background);
        abstraction.setAlignment(BackgroundAlignment.CENTER2);
        area.set(ppm.getPlaneBounds(group, PlaneType.SinglePageBleed));
        List<String> list = new ArrayList<>(1);
        list.add(area.getId());
        return list;
    }

    // ------------------------------------------------------------------ construction manuals

    private ConstructionManualPrintCreative getManual(int articleId) {
        try {
            return resources.getConstructionManualsProvider().getConstructionManualsPrintCreative(articleId);
        } catch (EntityNotFoundException e) {
            throw new PrintCreativeEditorException(e);
        }
    }

    private Page getPage(int articleId) {
        return getManual(articleId).getProduction().getPage();
    }

    /**
     * Unchecked, so that it can carry a failed lookup of a print's article.
     */
    public static class PrintCreativeEditorException extends RuntimeException {
        private static final long serialVersionUID = 3954094221877216011L;

        public PrintCreativeEditorException(Throwable throwable) {
            super(throwable);
        }
    }
}
