/*
 * Turns a case project into an order-text document. The document is copied and scanned first, then
 * each single-page group is converted in page order with a page crop sized from the physical
 * dimensions. Device, model, supplier and variant go into both the document properties and a
 * semicolon-separated form string. The inherited convertGenericPage and setProjectMetaFile do the
 * page content and the meta file.
 */
package de.brilaro.cewe.cases;

import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTPage;
import de.brilaro.cewe.ordertxt.model.TxTPagecrop;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.core.lang.RefInt;

import java.util.ArrayList;
import java.util.List;

public class CaseWDYPPM2OrderTxt extends WDYPPM2OrderTxT {

    public TxTDocument convert(ProducerContext ctx, int cnt) throws Exception {

        final ProjectDocumentCase ppmOrig = (ProjectDocumentCase) ctx.getProject().getModel().get();
        // Works on a copy, so scanDocument and any editing do not change the project's stored
        // model.
        ProjectDocumentCase ppm = ProjectDocumentCase.createCopy(ppmOrig);
        ppm.scanDocument();
        CaseEditor caseEditor = CaseEditor.edit(ppm);

        RefInt refInt = new RefInt();
        // The area count is passed to every page conversion as a float.
        float areaCnt = ppm.getAreaCount();

        final TxTDocument txtDoc = new TxTDocument();

        txtDoc.setTitle(ppm.getTranslatedDescription());
        txtDoc.setQuantity(cnt);
        txtDoc.setArticleId(ppm.getArticleIdAsInt());

        List<TxTPage> pages = new ArrayList<>();

        // Lowercases the text and replaces only ordinary spaces, so "My Model X" becomes
        // "my_model_x". Tabs and other characters stay as they are.
        String escapedModel = ppm.getModel().toLowerCase().replace(' ', '_');
        String escapedSupplier = ppm.getSupplier().toLowerCase().replace(' ', '_');
        String escapedVariant = ppm.getVariant().variant.toLowerCase().replace(' ', '_');
        // For example "foreignproductcode:P1;model:my_model_x;supplier:acme;variant:matte". The
        // product code is not escaped.
        String formAttr = "foreignproductcode:" + ppm.getVariant().productCode + ";" +
                "model:" + escapedModel + ";" +
                "supplier:" + escapedSupplier + ";" +
                "variant:" + escapedVariant;


        for (Group g : caseEditor.getGroups()) {
            TxTPage page;

            // Pages are numbered from 1: logical page 0 becomes page 1.
            page = convert(ctx, g, g.getId().getLogicalPageNumber() + 1, refInt, areaCnt);
            TxTPagecrop pagecrop = new TxTPagecrop();
            pagecrop.setCropX1(Scalar.UnitLength.length(0, Scalar.UnitLength.TenthsOfAMillimeter));
            pagecrop.setCropY1(Scalar.UnitLength.length(0, Scalar.UnitLength.TenthsOfAMillimeter));

            // The physical size is turned into tenths of a millimetre. A width of 35.27778 gives
            // 352.7778. The dimensions are recomputed for each coordinate.
            pagecrop.setCropX2(Scalar.UnitLength.length(caseEditor.getPhysicalDimensions(g.getId()).width * 10, Scalar.UnitLength.TenthsOfAMillimeter));
            pagecrop.setCropY2(Scalar.UnitLength.length(caseEditor.getPhysicalDimensions(g.getId()).height * 10, Scalar.UnitLength.TenthsOfAMillimeter));

            page.setPagecrop(pagecrop);
            page.setRemovePageSizeFromDocument(true);

            pages.add(page);
        }

        {
            // The pages count comes from the document's groups. Every group becomes one page, so
            // it equals pages.size().
            txtDoc.setProperty(null, "pages", String.valueOf(ppm.getGroups().size()));
            txtDoc.setProperty(null, "backdrop", "transparent");
            txtDoc.setProperty(null, "description", ppm.getTranslatedDescription());
            txtDoc.setProperty(null, "device", ppm.getDeviceMarketingName());
            txtDoc.setProperty(null, "foreignproductcode", ppm.getVariant().productCode);
            txtDoc.setProperty(null, "model", escapedModel);
            txtDoc.setProperty(null, "supplier", escapedSupplier);
            txtDoc.setProperty(null, "variant", escapedVariant);
            txtDoc.setProperty(null, "version", ppm.getVariant().version);

        }
        txtDoc.setForm(formAttr);
        txtDoc.setPages(pages);
        txtDoc.setPageCount(pages.size());

        // Runs after the pages and properties are filled in.
        WDYPPM2OrderTxT.setProjectMetaFile(txtDoc, ctx);

        return txtDoc;
    }

    private TxTPage convert(ProducerContext ctx, Group group, int groupIndex, RefInt pageCount, float groupCnt) throws Exception {

        AreaCustomizer phonePageName = null;
        // The crop comes from the bleed plane and both content rectangles from the cut plane. For
        // documents laid out by CaseEditor.initEmpty, these planes have equal rectangles.
        RectF pagecrop = group.getPlane(PlaneType.SinglePageBleed).getInset().asRectF();
        PlaneType planeType = PlaneType.SinglePageCut;

        return convertGenericPage(ctx, phonePageName, group, groupIndex, pagecrop, group.getPlane(planeType).getInset().asRectF(),
                group.getPlane(planeType).getInset().asRectF(), pageCount, groupCnt);
    }


}
