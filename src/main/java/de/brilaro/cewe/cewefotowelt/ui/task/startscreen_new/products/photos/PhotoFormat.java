/*
 * Wraps one Config constant together with a ViewContext and supplies the start-screen photo tile's
 * texts, image, prices and visibility. getValidValues orders all Config constants through a shared
 * ProductSorter, using separate summer and winter order arrays. It then keeps only the formats
 * whose isValid check passes for the current context, and getByConfig searches that filtered list.
 * Prices are looked up lazily and cached per instance under the instance's monitor. Instances
 * compare equal by Config alone.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos;

import android.util.Pair;

import de.brilaro.cewe.applib.core.ProductData;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.startscreen.model.PageType;
import de.brilaro.cewe.applib.core.utils.UtilGlossMat;
import de.brilaro.cewe.applib.print.util.printutils.UtilCreativePrintArticles;
import de.brilaro.cewe.applib.print.util.printutils.UtilXtciPrintArticles;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.ProductSorter;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.core.lang.Objects;

import java.util.ArrayList;
import java.util.List;

public class PhotoFormat {

    /**
     * A single static sorter is shared by every getValidValues call.
     */
    private static ProductSorter<Config> sProductSorter = new ProductSorter<>();
    private final ViewContext mViewContext;
    private final Config mConfig;

    /**
     * Null means the price has not been computed yet.
     */
    private String mPrice;

    private String mArticlePrice;

    /**
     * Filled together with mArticlePrice by getPriceWithArticle.
     */
    private Article mLowestPricedArticle;


    /**
     * Package-private, so instances come from getValidValues or other code in this package.
     */
    PhotoFormat(ViewContext viewContext, Config config) {
        mViewContext = viewContext;
        mConfig = config;
    }

    public PageType getPageType() {
        return mConfig.mPageType;
    }

    public ArticleCategory getArticleCategory() {
        return mConfig.mArticleCategory;
    }

    public ArticleCategory getAspectCategory() {
        // Only PANORAMAS has an aspect category, and it differs from its article category
        // (PosterPanorama). Every other config returns null, so callers must handle null.
        return mConfig == Config.PANORAMAS ? ArticleCategory.PhotoscreenPanorama : null;
    }

    public boolean isGloss() {
        // PHOTOS_MAT is the only config whose default is false.
        return mConfig.mDefaultGloss;
    }

    public int getImageRes() {
        return mConfig.mImageId;
    }

    public String getActionbarTitle() {
        return mViewContext.getContext().getString(mConfig.mActionbarTitleRes);
    }

    public String getTitle() {
        // The three Photoprint variants derive their title from the current photoprint product
        // name, and gloss and mat append a localized suffix after a space. CREATIVE_PHOTOS uses
        // the creative product name. PANORAMAS and INSTANT_PRINT fall to the default and use
        // mTitleRes.
        switch (mConfig) {
            case PHOTOS:
                return UtilXtciPrintArticles.getPhotoprintProductName(mViewContext.getContext());
            case PHOTOS_GLOSS:
                return UtilXtciPrintArticles.getPhotoprintProductName(mViewContext.getContext()) + " " + mViewContext.getContext().getString(R.string.gloss);
            case PHOTOS_MAT:
                return UtilXtciPrintArticles.getPhotoprintProductName(mViewContext.getContext()) + " " + mViewContext.getContext().getString(R.string.mat);
            case CREATIVE_PHOTOS:
                return UtilCreativePrintArticles.getPhotoprintProductName(mViewContext.getContext());
            default:
                return mViewContext.getContext().getString(mConfig.mTitleRes);
        }
    }

    public String getSubtitle() {
        return mViewContext.getContext().getString(mConfig.mSubtitleRes);
    }

    /**
     * Caches the first result in mPrice; getPriceWithArticle keeps its own cache in mArticlePrice
     * and mLowestPricedArticle. Synchronized so both methods fill their caches only once.
     */
    public synchronized String getPrice() {
        // INSTANT_PRINT never queries articles and never fills the cache.
        if (mConfig == Config.INSTANT_PRINT) {
            return "";
        }
        // If the lookup itself returns null, the cache stays empty and the lookup repeats on the
        // next call. Unlike getPriceWithArticle, the final flag is always true here.
        if (mPrice == null) {
            final ArticleCategory articleCategory = mConfig.mArticleCategory;
            mPrice = UtilProductInfo.getLowestPrice(ProjectSpecifics.getSupportedArticles(mViewContext.getContext(), articleCategory), mViewContext.getArticleProvider(), mViewContext.getContext(), true);
        }
        return mPrice;
    }

    public synchronized Pair<String, Article> getPriceWithArticle() {
        if (mConfig == Config.INSTANT_PRINT) {
            // The article is null for INSTANT_PRINT, so callers must not dereference pair.second
            // unchecked.
            return Pair.create("", null);
        }
        // Only the price field decides whether the cache is filled; a null price from the lookup
        // causes a new lookup on every call.
        if (mArticlePrice == null) {
            final ArticleCategory articleCategory = mConfig.mArticleCategory;
            // Here the final flag comes from a boolean resource instead of the fixed true used by
            // getPrice, so the two methods may return different prices for the same format.
            Pair<String, Article> result = UtilProductInfo.getLowestPriceWithArticle(ProjectSpecifics.getSupportedArticles(mViewContext.getContext(), articleCategory), mViewContext.getArticleProvider(), mViewContext.getContext(),
                    mViewContext.getContext().getResources().getBoolean(R.bool.startscreen_show_lowest_price_for_prints));
            mLowestPricedArticle = result.second;
            mArticlePrice = result.first;
        }
        // A new Pair is built from the cached fields on each call.
        return Pair.create(mArticlePrice, mLowestPricedArticle);
    }

    public String getInfoText() {
        // Zero means no info text; only INSTANT_PRINT has zero here. PANORAMAS points at the empty
        // string resource and so returns that string, not null.
        if (mConfig.mInfoTextRes == 0) {
            return null;
        }
        // The prefix is concatenated with no separator. PHOTOS_GLOSS, for example, yields its
        // gloss info text directly followed by the shared photos info text.
        if (mConfig.mInfoTextPreRes != 0) {
            return mViewContext.getContext().getString(mConfig.mInfoTextPreRes) + mViewContext.getContext().getString(mConfig.mInfoTextRes);
        } else {
            return mViewContext.getContext().getString(mConfig.mInfoTextRes);
        }

    }

    public boolean isValid() {
        boolean valid = false;
        // Every config except INSTANT_PRINT needs the article provider to offer its category.
        // INSTANT_PRINT instead needs a resource flag plus PageType.INSTANTPRINT among the
        // available products.
        switch (mConfig) {
            case PHOTOS:
                valid = mViewContext.getArticleProvider().hasCategory(mConfig.mArticleCategory);
                // PHOTOS and PHOTOS_GLOSS test the same name comparison with opposite results, so
                // at most one of them is valid in a given context.
                valid = valid && ProductData.getPhotoprintProductName(mViewContext.getContext()).equals(ProductData.getDefaultPhotoprintProductName(mViewContext.getContext()));
                break;
            case PHOTOS_GLOSS:
                valid = mViewContext.getArticleProvider().hasCategory(mConfig.mArticleCategory);
                valid = valid && !ProductData.getPhotoprintProductName(mViewContext.getContext()).equals(ProductData.getDefaultPhotoprintProductName(mViewContext.getContext()));
                break;
            case PHOTOS_MAT:
                valid = mViewContext.getArticleProvider().hasCategory(mConfig.mArticleCategory);
                valid = valid && UtilGlossMat.hasPremiumPhotosMat(mViewContext.getContext());
                break;
            case CREATIVE_PHOTOS:
                valid = mViewContext.getArticleProvider().hasCategory(mConfig.mArticleCategory);
                break;
            case INSTANT_PRINT:
                valid = mViewContext.getContext().getResources().getBoolean(R.bool.startscreen_show_instant_print_in_photo_area);
                valid = valid && mViewContext.getAvailableProducts().contains(PageType.INSTANTPRINT);
                break;
            case PANORAMAS:
                // The resource flag is tested first, and the short-circuiting && skips the
                // category query when the flag is false.
                valid = mViewContext.getContext().getResources().getBoolean(R.bool.startscreen_products_show_panoramas);
                valid = valid && mViewContext.getArticleProvider().hasCategory(mConfig.mArticleCategory);
                break;
            default:
                valid = mViewContext.getArticleProvider().hasCategory(mConfig.mArticleCategory);
                break;
        }
        return valid;
    }

    /**
     * Builds fresh instances on each call, so cached prices do not carry over between calls.
     */
    public static List<PhotoFormat> getValidValues(ViewContext viewContext) {
        List<PhotoFormat> list = new ArrayList<>();
        // The order comes from whichever of the summer or winter arrays the sorter picks;
        // filtering below keeps that order.
        List<Config> configs = sProductSorter.getSortedProducts(viewContext,
                R.array.startscreen_photos_order_summer, R.array.startscreen_photos_order_winter, Config.values());
        for (Config c : configs) {
            PhotoFormat format = new PhotoFormat(viewContext, c);
            if (format.isValid()) {
                list.add(format);
            }
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PhotoFormat that = (PhotoFormat) o;
        // Only the Config is compared, so two instances built with different ViewContexts are
        // equal when they share a Config.
        return Objects.equals(mConfig, that.mConfig);
    }

    public Config getConfig() {
        return mConfig;
    }

    /**
     * Rebuilds and filters the whole list on each call. Returns null when the given Config is not
     * valid in this context.
     */
    public static PhotoFormat getByConfig(ViewContext context, Config orientation) {
        for (PhotoFormat f: getValidValues(context)){
            if (f.mConfig == orientation) {
                return f;
            }
        }
        return null;
    }

    /**
     * Constructor arguments, in order: page type, article category, image, actionbar title, title,
     * subtitle, info prefix, info text, default gloss. A zero in the info fields means absent.
     */
    public enum Config {
        PHOTOS(PageType.FOTO,
                ArticleCategory.Photoprint,
                R.drawable.prod_foto_premium_01,
                R.string.empty,
                R.string.fotos,
                R.string.st_tile_subtitle_photos,
                0,
                R.string.st_tile_photos_infotext,
                true),
        /**
         * Only this config and PHOTOS_MAT carry an info prefix in front of the shared photos info
         * text.
         */
        PHOTOS_GLOSS(PageType.FOTO,
                ArticleCategory.Photoprint,
                R.drawable.prod_foto_premium_glanz_01,
                R.string.empty,
                R.string.fotos,
                R.string.st_tile_subtitle_photos_gloss,
                R.string.st_tile_photos_infotext_gloss,
                R.string.st_tile_photos_infotext,
                true),
        /**
         * The only config with default gloss set to false.
         */
        PHOTOS_MAT(PageType.FOTO,
                ArticleCategory.Photoprint,
                R.drawable.prod_foto_premium_matt_01,
                R.string.empty,
                R.string.fotos,
                R.string.st_tile_subtitle_photos_mat,
                R.string.st_tile_photos_infotext_mat,
                R.string.st_tile_photos_infotext,
                false),
        CREATIVE_PHOTOS(PageType.FOTO,
                ArticleCategory.PrintCreative,
                R.drawable.prod_foto_kreativ_01,
                R.string.empty,
                R.string.st_tile_title_creative,
                R.string.st_tile_subtitle_creative,
                0,
                R.string.st_tile_creative_infotext,
                true),
        PANORAMAS(PageType.FOTO,
                ArticleCategory.PosterPanorama,
                R.drawable.prod_foto_pano_01,
                R.string.pl_product_premium_poster,
                R.string.st_tile_title_panorama,
                R.string.st_tile_subtitle_panorama,
                0,
                R.string.empty,
                true),
        /**
         * Both info resources are zero, so getInfoText returns null, and the price methods return
         * empty values for this config.
         */
        INSTANT_PRINT(PageType.INSTANTPRINT,
                ArticleCategory.InstantPrint,
                R.drawable.start_cat_instant,
                R.string.st_subtop_fotos_immediately,
                R.string.st_subtop_fotos_immediately,
                R.string.st_tile_subtitle_photos_instant,
                0,
                0,
                true);

        private final PageType mPageType;
        private final ArticleCategory mArticleCategory;
        private final int mImageId;
        private final int mActionbarTitleRes;
        private final int mTitleRes;
        private final int mSubtitleRes;
        private final int mInfoTextPreRes;
        private final int mInfoTextRes;
        private final boolean mDefaultGloss;


        Config(PageType pageType, ArticleCategory articleCategory, int imageId, int actionbarTitleRes, int titleRes, int subtitleRes, int infoTextPreRes, int infoTextRes, boolean defaultGloss) {
            mPageType = pageType;
            mArticleCategory = articleCategory;
            mImageId = imageId;
            mActionbarTitleRes = actionbarTitleRes;
            mTitleRes = titleRes;
            mSubtitleRes = subtitleRes;
            mInfoTextPreRes = infoTextPreRes;
            mInfoTextRes = infoTextRes;
            mDefaultGloss = defaultGloss;
        }


    }
}
