/*
 * Edits a poster project document. The static factories look up the poster construction manual for
 * an article. create builds a new document with one Cover group, every subgroup, cut, bleed and
 * safe planes in tenths of a millimetre, and a starting layout picked from the article's size
 * categories. changeArticleId loads the construction manual for another article and rewrites the
 * planes. It can also scale every Cover area and image matrix by the ratio of the page sizes, and
 * it rebuilds the production background over the new bleed plane. The document and manual are
 * mutable fields with no synchronisation, and setModel replaces only the document.
 */
package de.brilaro.cewe.poster;

import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.ModelEditor;
import de.brilaro.cewe.ppm.UtilEditor;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.poster.ConstructionManualPoster;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.BackgroundAlignment;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.Rect;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.datasource.abstractions.dao.Id;

import static com.brilaro.wdg.Scalar.UnitLength.TenthsOfAMillimeter;

/**
 * Not thread safe
 */
public class PosterEditor implements Iterable<Group>, ModelEditor<ProjectDocumentPoster> {
    /**
     * Area id of the single production background area; setProductionBackground and
     * getBackgroundId find the area by this name.
     */
    private static final String PRODUCTION_BACKGROUND = "PRODUCTION_BACKGROUND";

    private CWResources resources;

    /**
     * Document being edited; setModel replaces it without touching prodParam.
     */
    private ProjectDocumentPoster ppm;

    /**
     * Construction manual of the current article; applyNewParams replaces it only after the planes
     * and areas have been rewritten.
     */
    private ConstructionManualPoster prodParam;


    /**
     * Stores the three references as given, without checking them.
     */
    public PosterEditor(CWResources resources, ProjectDocumentPoster ppm, ConstructionManualPoster prodParam) throws EntityNotFoundException {
        this.resources = resources;
        this.ppm = ppm;
        this.prodParam = prodParam;
    }


    /**
     * Uses the document's existing article id to find its construction manual; a missing manual is
     * rethrown as the unchecked PosterEditorException.
     */
    public static PosterEditor edit(CWResources resources, ProjectDocumentPoster ppm) throws PosterEditorException {
        try {
            int articleId = ppm.getArticleIdAsInt();
            ConstructionManualPoster prodParam = resources.getConstructionManualsProvider().getConstructionManualPoster(articleId);

            return new PosterEditor(resources, ppm, prodParam);
        } catch (EntityNotFoundException ex) {
            throw new PosterEditorException(ex);
        }
    }

    /**
     * The category check runs before the manual lookup, so an article outside the Poster category
     * fails with IllegalArgumentException even if it has a manual.
     */
    public static PosterEditor create(CWResources resources, int articleId, UtilWDYPPM.Orientation orientation) throws PosterEditorException {
        ConstructionManualPoster prodParam;

        List<ArticleCategory> articleCategories;
        try {
            articleCategories = resources.getArticleProvider().getArticleCategories(articleId);
        } catch (EntityNotFoundException ex) {
            throw new PosterEditorException(ex);
        }
        if(!articleCategories.contains(ArticleCategory.Poster)){
            throw new IllegalArgumentException("can only create poster");
        }

        try {
            prodParam = resources.getConstructionManualsProvider().getConstructionManualPoster(articleId);
        } catch (EntityNotFoundException ex) {
            throw new PosterEditorException(ex);
        }

        ProjectDocumentPoster ppmAdapted = ProjectDocumentPoster.createEmpty();

        // The id is stored as a string, e.g. 1234 becomes "1234"; addLayout and getArticleIdAsInt
        // parse it back to an int.
        ppmAdapted.setArticleId(articleId + "");
        ppmAdapted.setVersionModel(1);

        ppmAdapted.setVersionSpecification(prodParam.getVersion());
        try {
            PosterEditor editor = new PosterEditor(resources, ppmAdapted, prodParam);
            // initEmpty runs after construction because it reads the ppm and prodParam fields; any
            // failure in it is wrapped in PosterEditorException.
            editor.initEmpty(orientation);
            return editor;
        } catch (Exception e) {
            throw new PosterEditorException(e);
        }
    }

    /**
     * Groups come first, then planes, then the layout, because addLayout reads the plane bounds of
     * the Cover group.
     */
    private void initEmpty(UtilWDYPPM.Orientation orientation) throws EntityNotFoundException, IOException {
        ppm.addGroup(GroupId.Cover);
        for (SubGroupId subGrp : SubGroupId.values()) {
            ppm.addSubGroup(GroupId.Cover, subGrp);
        }

        // Every page dimension is converted to tenths of a millimetre and narrowed to float.
        float pageWidth = (float) prodParam.getProduction().getPage().getWidth().getAs(TenthsOfAMillimeter).getValue();
        float pageHeight = (float) prodParam.getProduction().getPage().getHeight().getAs(TenthsOfAMillimeter).getValue();
        float bleedWidth = (float) prodParam.getProduction().getPage().getBleedMarginHorizontal().getAs(TenthsOfAMillimeter).getValue();
        float bleedHeight = (float) prodParam.getProduction().getPage().getBleedMarginVertical().getAs(TenthsOfAMillimeter).getValue();
        float safeWidth = (float) prodParam.getProduction().getPage().getSafeMarginHorizontal().getAs(TenthsOfAMillimeter).getValue();
        float safeHeight = (float) prodParam.getProduction().getPage().getSafeMarginVertical().getAs(TenthsOfAMillimeter).getValue();


        // The cut plane runs from the origin to the page size, the bleed plane grows outward by
        // the bleed margins and the safe plane shrinks inward; e.g. page 3000x2000 with bleed 30
        // gives (-30,-30,3030,2030), and safe 50 gives (50,50,2950,1950).
        ppm.putPlane(GroupId.Cover, PlaneType.SinglePageCut, new Plane(new RectF(0, 0, pageWidth, pageHeight)));

        ppm.putPlane(GroupId.Cover, PlaneType.SinglePageBleed, new Plane(new RectF(-bleedWidth, -bleedHeight, pageWidth + bleedWidth, pageHeight + bleedHeight)));
        ppm.putPlane(GroupId.Cover, PlaneType.SinglePageSafe, new Plane(new RectF(safeWidth, safeHeight, pageWidth - safeWidth, pageHeight - safeHeight)));


        addLayout(orientation);


    }

    /**
     * size is the new article id. If its manual is missing, nothing is changed and
     * PosterEditorException is thrown; the id is written only after applyNewParams returns.
     */
    public void changeArticleId(int size, boolean scale) {
        int currentSize = ppm.getArticleIdAsInt();
        try {
            LoggerFactory.getLogger(getClass()).info("trying to change Poster Size");
            ConstructionManualPoster prodParams = resources.getConstructionManualsProvider().getConstructionManualPoster(size);

            applyNewParams(prodParams, scale);

            ppm.setArticleId(size + "");

            LoggerFactory.getLogger(getClass()).info("changed from {} to {}", currentSize, size);
        } catch (EntityNotFoundException e) {
            throw new PosterEditorException(e);
        }
    }

    private void applyNewParams(ConstructionManualPoster prodParams, boolean scale) {
        // Reads the old cut rectangle before it is overwritten, because the scale ratios below
        // depend on it.
        Rect oldPageSize = ppm.getPlane(GroupId.Cover, PlaneType.SinglePageCut).getInset();

        float pageWidth = (float) prodParams.getProduction().getPage().getWidth().getAs(TenthsOfAMillimeter).getValue();
        float pageHeight = (float) prodParams.getProduction().getPage().getHeight().getAs(TenthsOfAMillimeter).getValue();
        float bleedWidth = (float) prodParams.getProduction().getPage().getBleedMarginHorizontal().getAs(TenthsOfAMillimeter).getValue();
        float bleedHeight = (float) prodParams.getProduction().getPage().getBleedMarginVertical().getAs(TenthsOfAMillimeter).getValue();
        float safeWidth = (float) prodParams.getProduction().getPage().getSafeMarginHorizontal().getAs(TenthsOfAMillimeter).getValue();
        float safeHeight = (float) prodParams.getProduction().getPage().getSafeMarginVertical().getAs(TenthsOfAMillimeter).getValue();

        // Width and height are scaled separately, so the aspect ratio can change; e.g. an old
        // width of 3000 and a new width of 4500 give 1.5.
        float scaleWidth = pageWidth / oldPageSize.getWidth();
        float scaleHeight = pageHeight / oldPageSize.getHeight();


        //scale Cover
        ppm.putPlane(GroupId.Cover, PlaneType.SinglePageCut, new Plane(new RectF(0, 0, pageWidth, pageHeight)));

        ppm.putPlane(GroupId.Cover, PlaneType.SinglePageBleed, new Plane(new RectF(-bleedWidth, -bleedHeight, pageWidth + bleedWidth, pageHeight + bleedHeight)));
        ppm.putPlane(GroupId.Cover, PlaneType.SinglePageSafe, new Plane(new RectF(safeWidth, safeHeight, pageWidth - safeWidth, pageHeight - safeHeight)));

        // Without scale, the areas keep their old coordinates while the planes change size.
        if (scale) {
            for (Area area : ppm.getGroup(GroupId.Cover).getSortedAreas()) {
                RectF r = new RectF();
                area.get(r);

                // The edges are multiplied rather than shifted because the cut plane starts at the
                // origin.
                area.setTop(r.top * scaleHeight);
                area.setHeight(r.height() * scaleHeight);

                area.setLeft(r.left * scaleWidth);
                area.setWidth(r.width() * scaleWidth);

                if (area.hasAbstraction(AreaImage.class)) {
                    AreaImage areaImage = area.getAbstraction(AreaImage.class);
                    // The image transform is a 3x3 matrix held as nine floats; postScale applies
                    // the page ratio after the existing transform, so the image stretches with its
                    // area.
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

        //reset background
        setProductionBackground(null);

        prodParam = prodParams;
    }

    /**
     * Returns the first category other than Poster, in the provider's order, or null if there is
     * none.
     */
    private ArticleCategory getSizeCategory(int articleId) {
        try {
            List<ArticleCategory> articleCategories = resources.getArticleProvider().getArticleCategories(articleId);
            for (ArticleCategory articleCategory : articleCategories) {
                if (articleCategory != ArticleCategory.Poster) {
                    return articleCategory;
                }
            }
            return null;
        } catch (EntityNotFoundException e) {
            throw new PosterEditorException(e);
        }
    }


    /**
     * Rebuilds the background area and returns a list holding its id, or an empty list if no
     * background results; null reuses the existing id, so it cannot remove a background.
     */
    public List<String> setProductionBackground(Id background) {

        if (ppm.hasArea(PRODUCTION_BACKGROUND)) {
            if(background == null){
                background = ppm.getArea(PRODUCTION_BACKGROUND).getAbstraction(AreaProductionBackground.class).getBackground();
            }
            // The old area is removed before the new one is added, so only one area carries the
            // id.
            ppm.removeArea(PRODUCTION_BACKGROUND);
        }

        if (background == null) {
            return new ArrayList<>(0);
        }


        Area area = ppm.addArea(GroupId.Cover, SubGroupId.USER(), PRODUCTION_BACKGROUND, AreaType.ProductionBackground);
        AreaProductionBackground abstraction = area.getAbstraction(AreaProductionBackground.class);
        abstraction.setBackground(background);
        abstraction.setAlignment(BackgroundAlignment.CENTER2);
        // The background covers the full bleed rectangle of the Cover.
        abstraction.getArea().set(ppm.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageBleed));

        List<String> list = new ArrayList<>(1);
        list.add(area.getId());
        return list;
    }

    /**
     * Returns the name of the background id's path, or null if there is no background area or it
     * holds no id.
     */
    public String getBackgroundId(){
        if(ppm.hasArea(PRODUCTION_BACKGROUND)){
            Area area = ppm.getArea(PRODUCTION_BACKGROUND);
            AreaProductionBackground abstraction = area.getAbstraction(AreaProductionBackground.class);
            Id background = abstraction.getBackground();
            if(background != null){
                return background.toPath().getName();
            }
        }
        return null;
    }

    /**
     * Right edge of the group's safe plane, not of the cut plane.
     */
    public float getRight(GroupId id) {
        return ppm.getPlaneBounds(id, PlaneType.SinglePageSafe).right;
    }

    /**
     * Bottom edge of the group's safe plane.
     */
    public float getBottom(GroupId id) {
        return ppm.getPlaneBounds(id, PlaneType.SinglePageSafe).bottom;

    }


    /**
     * The first matching flag in the if-chain picks the template; e.g. an article in both P40x40
     * and PosterQuadratic gets canvas_quad_69. A null template or any exception falls back to a
     * single full-bleed image area.
     */
    private void addLayout(UtilWDYPPM.Orientation orientation) {
        try {
            RectF oldP = ppm.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageCut);
            RectF oldS = ppm.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageSafe);
            RectF oldB = ppm.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageBleed);

            // Each flag queries the article categories again, from the id stored in the document.
            boolean isLandscape = resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.P50x75)
                    || resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.P40x60);

            boolean isQuadratic = resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.P40x40)
                    || resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.P50x50);

            boolean isPosterQuadratic = resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.PosterQuadratic);

            boolean is20x60 = resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.P20x60);
            boolean is20x80 = resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.P20x80);
            boolean is30x90 = resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.P30x90);
            boolean is20x100 = resources.getArticleProvider().getArticleCategories(Integer.valueOf(ppm.getArticleId())).contains(ArticleCategory.P20x100);

            Template layout;
            if (isLandscape) {
                layout = resources.getLayoutProvider().getTemplateById("canvas_landscape_122");
            } else if (isQuadratic) {
                layout = resources.getLayoutProvider().getTemplateById("canvas_quad_69");
            } else if (is20x60) {
                layout = resources.getLayoutProvider().getTemplateById("premiumposter_20x60_3_1");
            } else if (is30x90) {
                layout = resources.getLayoutProvider().getTemplateById("premiumposter_30x90_3_1");
            } else if (is20x80) {
                layout = resources.getLayoutProvider().getTemplateById("premiumposter_20x80_4_1");
            } else if (is20x100) {
                layout = resources.getLayoutProvider().getTemplateById("premiumposter_20x100_3_1");
            } else if (isPosterQuadratic) {
                layout = resources.getLayoutProvider().getTemplateById("canvas_quad_01");
            } else {
                layout = resources.getLayoutProvider().getTemplateById("canvas_landscape_28");
            }


            if (layout != null) {
                // The provider accepts every area for any box and resetMatrix does nothing; the
                // old plane bounds and the orientation are passed on to setTemplate.
                UtilEditor.setTemplate(ppm, GroupId.Cover, null, layout, null, new UtilEditor.TemplateProvider() {
                    @Override
                    public boolean isAreaInPlane(Area area, RectF box) {
                        return true;
                    }
                }, oldP, oldS, oldB, orientation, new UtilEditor.MatrixOperations() {
                    @Override
                    public void resetMatrix(Area a) {
                    }
                });
            } else {
                addFullPageLayout();
            }


        } catch (Exception e) {
            // Any exception, whether from a lookup, from parsing the id or from setTemplate, ends
            // in the full-page fallback.
            addFullPageLayout();

        }

    }

    /**
     * Adds one image area in the USER subgroup that covers the bleed plane.
     */
    private void addFullPageLayout() {
        Area area = ppm.addArea(GroupId.Cover, SubGroupId.USER(), AreaType.Image);
        area.set(ppm.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageBleed));
    }


    public ProjectDocumentPoster getDocument() {
        return ppm;
    }

    public ConstructionManualPoster getConstructionManual() {
        return prodParam;
    }

    public CWResources getResources() {
        return resources;
    }

    @Override
    public Iterator<Group> iterator() {
        // Iterates over a freshly sorted copy, not over the document's own group list.
        return getGroups().iterator();
    }

    /**
     * Returns a copy sorted by logical page number, highest first (rhs minus lhs); e.g. pages 0
     * and 2 come back as 2, 0.
     */
    public List<Group> getGroups() {
        List<Group> groups = new ArrayList<>(ppm.getGroups());
        Collections.sort(groups, new Comparator<Group>() {
            @Override
            public int compare(Group lhs, Group rhs) {
                return rhs.getId().getLogicalPageNumber() - lhs.getId().getLogicalPageNumber();
            }
        });
        return groups;
    }

    @Override
    public void setModel(ProjectDocumentPoster projectDocument) {
        this.ppm = projectDocument;
    }


    /**
     * Unchecked wrapper around lookup failures and initEmpty errors, so changeArticleId needs no
     * throws clause.
     */
    public static class PosterEditorException extends RuntimeException {


        private static final long serialVersionUID = 844194744045804838L;

        public PosterEditorException() {
        }

        public PosterEditorException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public PosterEditorException(String detailMessage) {
            super(detailMessage);
        }

        public PosterEditorException(Throwable throwable) {
            super(throwable);
        }

    }

}
