/*
 * Builds and edits the ProjectDocumentCase of a case project. create copies the article, device
 * and variant metadata into a new document. initEmpty then makes one single-page group per page
 * area, with cut, bleed and safe planes and three areas: the user image, an SVG mask named
 * "<group>Mask" and a phone image named "<group>Phone". All area rectangles are scaled by 3.527778
 * and shifted so the page area's top-left lands at the origin. The accessor methods later find
 * these areas by the USER subgroup or by those names, so they depend on the layout that initEmpty
 * creates.
 */
package de.brilaro.cewe.cases;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.ModelEditor;
import de.brilaro.cewe.wci.Product;
import de.brilaro.cewe.wci.ProductInfo;
import de.brilaro.cewe.wci.VariantData;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaImageArtwork;
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.core.lang.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;

public class CaseEditor implements ModelEditor {

    /**
     * Used only by getPhysicalDimensions. For example, a raw page width of 100 gives 35.27778.
     */
    private static final double PT_TO_MM_FACTOR = 0.3527778;

    /**
     * Assigned only in create.
     */
    private ProductInfo productInfo;
    /**
     * The document that every method reads and changes in place.
     */
    private ProjectDocumentCase ppm;

    public CaseEditor(ProjectDocumentCase ppm) {
        this.ppm = ppm;
    }

    /**
     * productInfo is kept on the editor, not on the document. Any exception from building the
     * editor or from the layout, including the missing-pages check, is wrapped in EditorException.
     */
    public static CaseEditor create(final int articleId, final String deviceMarketingName, final VariantData variantData, final ProductInfo productInfo, final Product.Variant variant, final String model, final String supplier, final String translatedDescription) throws CaseEditor.EditorException {
        ProjectDocumentCase project = ProjectDocumentCase.createEmpty();
        project.setArticleId(articleId + "");
        project.setDeviceMarketingName(deviceMarketingName);
        project.setVariantData(variantData);
        project.setVariant(variant);
        project.setSupplier(supplier);
        project.setModel(model);
        project.setTranslatedDescription(translatedDescription);
        try {
            CaseEditor caseEditor = new CaseEditor(project);
            caseEditor.productInfo = productInfo;
            caseEditor.initEmpty();
            return caseEditor;
        } catch (Exception e) {
            throw new CaseEditor.EditorException(e);
        }
    }

    public List<Group> getGroups() {
        List<Group> groups = new ArrayList<>(ppm.getGroups());
        // Sorts a copy by logical page number in ascending order, so the document's own group list
        // keeps its order. Page numbers are compared by subtraction.
        Collections.sort(groups, (o1, o2) -> o1.getId().getLogicalPageNumber() - o2.getId().getLogicalPageNumber());
        return groups;
    }


    /**
     * Wraps an existing document without running initEmpty, so the areas must already exist for
     * the getters to find them.
     */
    public static CaseEditor edit(ProjectDocumentCase ppm) {
        return new CaseEditor(ppm);
    }

    @Override
    public void setModel(ProjectDocument ppm) {
        // A document that is not a ProjectDocumentCase makes this cast throw ClassCastException.
        this.ppm = (ProjectDocumentCase) ppm;
    }

    public ProjectDocumentCase getModel() {
        return ppm;
    }

    private void initEmpty() {

        // At least one page area is required. An empty array aborts the layout, and create then
        // wraps the error.
        if (ppm.getVariantData().pageAreas.length <= 0) {
            throw new IllegalStateException("There are no pages defined");
        }

        // One template rectangle is shared: every page's mask area is built from it.
        VariantData.Area template = ppm.getVariantData().templateArea;


        // Page area i becomes the single-page group i, which is what lets getPhysicalDimensions
        // index pageAreas by logical page number. Each group gets every SubGroupId.
        for (int i = 0; i < ppm.getVariantData().pageAreas.length; i++) {
            VariantData.PageArea pageArea = ppm.getVariantData().pageAreas[i];
            GroupId groupId = GroupId.getSinglePage(i);
            ppm.addGroup(groupId);
            for (SubGroupId subGroupId : SubGroupId.values()) {
                ppm.addSubGroup(groupId,subGroupId);
            }

            // template. single page
            {
                VariantData.Rect rect = pageArea.rectangle;
                // Every plane starts at the origin. A width of 50 gives a right edge of 50 ×
                // 3.527778 = 176.3889. The bleed and safe margins are zero, so all three planes
                // cover the same rectangle.
                float mmToPt = 3.527778F;
                float max_x = rect.width * mmToPt;
                float max_y = rect.height * mmToPt;
                ppm.putPlane(groupId, PlaneType.SinglePageCut, new Plane(new RectF(0, 0, max_x, max_y)));
                ppm.putPlane(groupId, PlaneType.SinglePageBleed, new Plane(new RectF(-0.0F, -0.0F, max_x + 0, max_y + 0)));
                ppm.putPlane(groupId, PlaneType.SinglePageSafe, new Plane(new RectF(0, 0, max_x - 0, max_y - 0)));
            }

            // zur korrektur falls übersteht
            Pair<Float, Float> shift = getArea(pageArea, 3.527778F);


            {
                {
                    // After scaling and shifting, the user image area always equals the cut plane
                    // rectangle, (0, 0, width × 3.527778, height × 3.527778).
                    Area area = ppm.addArea(groupId, SubGroupId.USER(), AreaType.Image);

                    VariantData.Rect rect = pageArea.rectangle;

                    float left = rect.left;
                    float top = rect.top;
                    float width = rect.width;
                    float height = rect.height;

                    RectF finalArea = new RectF(left, top, left + width, top + height);

                    scale(finalArea, 3.527778F);

                    applyShift(finalArea, shift);

                    area.set(finalArea);
                }
                {
                    // getMaskArea finds this area by the name groupId.name() + "Mask", so the two
                    // must stay in step.
                    Area area = ppm.addArea(groupId, SubGroupId.ARTWORK_FOREGROUND(), groupId.name() + "Mask", AreaType.SVGArtwork);

                    VariantData.Rect rect = template.rectangle;

                    float left = rect.left;
                    float top = rect.top;
                    float width = rect.width;
                    float height = rect.height;

                    RectF finalArea = new RectF(left, top, left + width, top + height);

                    scale(finalArea, 3.527778F);

                    applyShift(finalArea, shift);


                    area.set(finalArea);
                }

                {
                    // The phone area is laid out from the page's own preview rectangle.
                    // getPhoneImageArea finds it by the name "Phone".
                    Area area = ppm.addArea(groupId, SubGroupId.ARTWORK_FOREGROUND(), groupId.name() + "Phone", AreaType.ImageArtwork);

                    VariantData.Rect rect = pageArea.previewArea.rectangle;

                    float left = rect.left;
                    float top = rect.top;
                    float width = rect.width;
                    float height = rect.height;

                    RectF finalArea = new RectF(left, top, left + width, top + height);

                    scale(finalArea, 3.527778F);
                    applyShift(finalArea, shift);

                    area.set(finalArea);
                }
            }

        }
    }


    /**
     * Changes the rectangle in place; no copy is made.
     */
    private void applyShift(RectF rectF, Pair<Float, Float> shift) {
        rectF.offset(shift.getFirst(), shift.getSecond());
    }

    /**
     * Takes the page area as a VariantData.Area and uses only its rectangle. It returns the offset
     * that moves the scaled top-left corner to (0, 0).
     */
    private Pair<Float, Float> getArea(VariantData.Area area, float factor) {

        VariantData.Rect rect = area.rectangle;

        float left = rect.left;
        float top = rect.top;
        float width = rect.width;
        float height = rect.height;

        RectF rectF = new RectF(left, top, left + width, top + height);
        scale(rectF, factor);

        return new Pair<>(-rectF.left, -rectF.top);
    }

    /**
     * Callers keep using the same RectF afterwards, so the scaling must change it in place.
     */
    private void scale(RectF rectF, float factor) {
        // scale from mm to pt
        rectF.scale(factor);
    }

    public AreaImage getUserImageArea(GroupId groupId) {
        Group group = ppm.getGroup(groupId);
        // Uses the first sorted area of the USER subgroup. initEmpty puts exactly one area there
        // per group.
        Area area = group.getSubGroup(SubGroupId.USER()).getSortedAreas().get(0);
        return area.getAbstraction(AreaImage.class);
    }

    public void setUserImageCropCenter(final DataSourcePool rsrPool, final GroupId target, final Id image) throws IOException {
        // The rotated image size is read before the area is touched. If it cannot be read, an
        // IOException is thrown and the area stays unchanged.
        Dimension dim = UtilBitmap.getRotatedDimension(SkiaGraphics.getInstance(), rsrPool, image, VFS.getCache(), false)
                .getOrThrowCause(e -> new IOException("cannot get size of image: " + image, e));

        AreaImage area = getUserImageArea(target);
        area.setImage(image);

        // The crop is fitted to the rotated size measured above.
        UtilWDYPPM.scale_cropCenter(dim, area);
    }

    public void setUserImage(final DataSourcePool rsrPool, final GroupId target, final Id image) {
        final AreaImage area = getUserImageArea(target);
        area.setImage(image);

        // The image is already set when the size is looked up. Because the lookup runs inside the
        // callback, no checked exception reaches this method's caller, unlike in
        // setUserImageCropCenter.
        UtilWDYPPM.resetMatrixSafely(area, img -> UtilBitmap.getRotatedDimension(SkiaGraphics.getInstance(), rsrPool, image,
                VFS.getCache(), false)
                .getOrThrowCause(e -> new IOException("cannot get size of image: " + image, e)));
 }

    public AreaSVGArtwork getMaskArea(GroupId target) {
        // The lookup is by the name that initEmpty gives the mask area.
        Area area = ppm.getArea(target.name() + "Mask");
        AreaSVGArtwork abstraction = area.getAbstraction(AreaSVGArtwork.class);

        return abstraction;
    }

    public void setMask(GroupId target, Id mask, Id overlay) {
        AreaSVGArtwork area = getMaskArea(target);
        // The mask and the overlay both go on the same SVG artwork area.
        area.setMask(mask);
        area.setOverlay(overlay);
    }

    public AreaImageArtwork getPhoneImageArea(GroupId target) {
        Area area = ppm.getArea(target.name() + "Phone");
        AreaImageArtwork abstraction = area.getAbstraction(AreaImageArtwork.class);
        return abstraction;
    }

    public void setPhoneImage(GroupId target, Id image) {
        AreaImageArtwork abstraction = getPhoneImageArea(target);
        abstraction.setImage(image);
    }

    public ProductInfo.Dimension getPhysicalDimensions(GroupId groupId) {

        ProductInfo.Dimension dimension = new ProductInfo.Dimension();

        // Uses the unscaled page-area size, not the plane size in the document. For example, a
        // width of 100 gives 35.27778, which CaseWDYPPM2OrderTxt then multiplies by 10 for the
        // page crop.
        dimension.width = (float) (ppm.getVariantData().pageAreas[groupId.getLogicalPageNumber()].rectangle.width * PT_TO_MM_FACTOR);
        dimension.height = (float) (ppm.getVariantData().pageAreas[groupId.getLogicalPageNumber()].rectangle.height * PT_TO_MM_FACTOR);

        return dimension;
    }

    /**
     * Unchecked, but still listed in throws clauses so callers see it.
     */
    public static class EditorException extends RuntimeException {
        public EditorException(String message) {
            super(message);
        }

        public EditorException(String message, Throwable cause) {
            super(message, cause);
        }

        public EditorException(Throwable cause) {
            super(cause);
        }
    }
}
