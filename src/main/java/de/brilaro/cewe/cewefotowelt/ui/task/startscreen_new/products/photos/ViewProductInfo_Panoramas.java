/*
 * Product info view for panorama poster formats, built on the photo info view. setPhotoFormat
 * fills in the titles, the panorama sub-products and the delivery and disclaimer text, and records
 * the format's config as reconstruction data. setPhotoConfig, registered as the reconstruction
 * method, resolves a config back to a format on a background task and then calls setPhotoFormat.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos;

import android.content.Context;
import android.util.AttributeSet;

import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct.SubProductInfo;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.core.concurrent.Forked;

public class ViewProductInfo_Panoramas extends ViewProductInfo_Photo {

    public ViewProductInfo_Panoramas(Context context) {
        this(context, null);
    }

    public ViewProductInfo_Panoramas(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewProductInfo_Panoramas(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registers the reconstruction method before any format is set, hence the null config.
        setReconstructionMethod(this::setPhotoConfig, null);
    }

    @Override
    public void setPhotoConfig(ViewContext viewContext, PhotoFormat.Config config) {
        // Runs forked because setPhotoFormat waits. An interruption, or a config that matches no
        // format, leaves the view unchanged.
        Forked.fork(() -> {
            try {
                PhotoFormat photoFormat = PhotoFormat.getByConfig(viewContext, config);
                if (photoFormat != null) {
                    setPhotoFormat(viewContext, photoFormat);
                }
            } catch (InterruptedException e) {
            }
        });
    }

    @Override
    public void setPhotoFormat(ViewContext viewContext, PhotoFormat photoFormat) throws InterruptedException {
        // The config is recorded before the wait, so it is kept even if the wait is interrupted.
        setReconstructionMethod(this::setPhotoConfig, photoFormat.getConfig());
        // Blocks until mLoaded is released; titles and sub-products are added only after that.
        mLoaded.await();
        setTitle(photoFormat.getTitle());
        setSubtitle(photoFormat.getSubtitle());
        for (SubProductInfo subProduct : UtilProductInfo.getSortedSubProductInfos(viewContext.getArticleProvider(), viewContext.getContext(), ArticleCategory.PosterPanorama, false, false, true, false, true)) {
            addSubProductInfo(subProduct, true);
        }
        setInfoArticleDeliveryAndDisclaimer(viewContext, photoFormat.getArticleCategory());
    }
}
