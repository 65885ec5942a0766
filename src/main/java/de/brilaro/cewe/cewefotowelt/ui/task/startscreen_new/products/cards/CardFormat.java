/*
 * Describes the card formats shown on the start screen. Each Config constant binds an article id
 * to its drawables and string resources, and CardFormat wraps one constant with a ViewContext to
 * resolve texts and the price. getValidValues orders all constants through a shared ProductSorter,
 * using the summer and winter order arrays. It keeps only the formats whose article the view
 * context's article provider has. getByConfig rebuilds that list on every call and picks the entry
 * for one constant.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.ProductSorter;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.core.lang.Objects;

import java.util.ArrayList;
import java.util.List;

public class CardFormat {
    private final ViewContext mViewContext;
    private final Config mConfig;


    /**
     * A single sorter is shared by all calls to getValidValues. Its type parameter ties it to
     * Config constants.
     */
    static private ProductSorter<Config> sProductSorter = new ProductSorter<Config>();

    CardFormat(ViewContext viewContext, Config config) {
        mViewContext = viewContext;
        mConfig = config;
    }


    public Config getConfig() {
        return mConfig;
    }

    public int getArticleId() {
        return mConfig.mArticleId;
    }

    public int getImageRes() {
        return mConfig.mImageId;
    }
   
    public int getBlankImageRes() {
       return mConfig.mBlankImageId;
    }

    public String getTitle() {
        // Resolved through the context on every call rather than stored, unlike the price.
        return mViewContext.getContext().getString(mConfig.mTitleRes);
    }

    public String getSubtitle() {
        return mViewContext.getContext().getString(mConfig.mSubtitleRes);
    }

    public String getInfoText() {
        // The porto text is appended only when the configured locale's code, lowercased, equals
        // "deu". In every other case the info text is returned alone.
        String infoText = mViewContext.getContext().getString(mConfig.mInfoTextRes);
        UIController controller = UIController.getInstance(mViewContext.getContext());
        CWMXTCIService mXTCI = controller.getCEWE().getModule(CWMXTCIService.class);
        // getISO3Country returns the three-letter country code, so despite the variable's name
        // this compares the locale's country, not its language.
        String lang = mXTCI.getConfigurationAbstraction().getXTCIClientData().getLocale().getISO3Country().toLowerCase();
        if(lang.equals("deu")){
           String porto = mViewContext.getContext().getString(mConfig.mPortoTextRes);
           return infoText + porto;
        } else {
           return infoText;
        }
    }

    private String mPrice;
    public String getPrice() {
        // The price is fetched once through UtilProductInfo and cached for the life of this
        // object. A null result triggers another fetch on the next call.
        if (mPrice == null) {
            mPrice = UtilProductInfo.getPrice(mConfig.mArticleId, true, mViewContext.getContext(), mViewContext.getArticleProvider(), true);
        }

        return mPrice;
    }

    public boolean isValid() {
        // A format counts as valid only if the view context's article provider has its article id.
        return mViewContext.getArticleProvider().hasArticle(mConfig.mArticleId);
    }

    public static  List<CardFormat> getValidValues(ViewContext viewContext) {
        ArrayList<CardFormat> list = new ArrayList<>();
        // The sorter receives both order arrays and every Config constant, and returns the
        // constants in display order.
        List<Config> sortedProducts = sProductSorter.getSortedProducts(viewContext,
                R.array.startscreen_card_order_summer,
                R.array.startscreen_card_order_winter,
                Config.values());
        for (Config p : sortedProducts) {
            CardFormat cardConfig = new CardFormat(viewContext, p);
            // Formats whose article is missing are dropped, so the list can be shorter than
            // Config.values() and may be empty.
            if (cardConfig.isValid())
                list.add(cardConfig);
        }
        return list;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        CardFormat that = (CardFormat) o;
        // Two formats are equal when they wrap the same Config constant, whatever their
        // ViewContext or cached price.
        return Objects.equals(mConfig, that.mConfig);

    }

    /**
     * Each constant lists, in constructor order: the article id, preview drawable, blank preview
     * drawable, and the title, subtitle, info text and porto text resources. Declaration order is
     * the order passed to the sorter.
     */
    public enum Config {
        CLASSIC_STATIONARY(
                7235, 
                R.drawable.prod_gk_karte_klassik_01, 
                R.drawable.prod_gk_karte_klassik_blank_01, 
                R.string.st_tile_title_card_pc_classic,
               R.string.st_tile_subtitle_card_ec_classic,
                R.string.st_tile_title_card_pc_infotext, 
                R.string.empty),
        QUADRATIC_STATIONARY(
                7496,
                R.drawable.prod_gk_karte_quad_01, 
                R.drawable.prod_gk_karte_quad_blank_01,
                R.string.st_tile_title_card_pc_square,
               R.string.st_tile_subtitle_card_ec_square,
                R.string.st_tile_title_card_pc_infotext,
                R.string.st_tile_title_card_ec_infotext_porto_addon),

        CLASSIC(
                9101,
                R.drawable.prod_gk_klappkarte_klassik_01, 
                R.drawable.prod_gk_klappkarte_klassik_blank_01,
                R.string.st_tile_title_card_ec_classic,
               R.string.st_tile_subtitle_card_ec_classic,
                R.string.st_tile_title_card_ec_infotext,
                R.string.empty),

        XL_SHORT(
                9393,
                R.drawable.prod_gk_klappkarte_xl_fk_01,
                R.drawable.prod_gk_klappkarte_xl_fk_blank_01,
                R.string.st_tile_title_card_ec_xl_short_fold,
               R.string.st_tile_subtitle_card_ec_xl_short_fold,
                R.string.st_tile_title_card_ec_infotext,
                R.string.empty),

        XL_LONG(
                9394, 
                R.drawable.prod_gk_klappkarte_xl_fl_01, 
                R.drawable.prod_gk_klappkarte_xl_fl_blank_01,
                R.string.st_tile_title_card_ec_xl_long_fold,
               R.string.st_tile_subtitle_card_ec_xl_long_fold,
                R.string.st_tile_title_card_ec_infotext,
                R.string.empty),

        QUADRATIC(
                8584, 
                R.drawable.prod_gk_klappkarte_14x14_01,
                R.drawable.prod_gk_klappkarte_14x14_blank_01,
                R.string.st_tile_title_card_ec_square,
               R.string.st_tile_subtitle_card_ec_square,
                R.string.st_tile_title_card_ec_infotext,
                R.string.st_tile_title_card_ec_infotext_porto_addon),


   
        ;
        int mArticleId;
        int mImageId;
        int mBlankImageId;
        int mTitleRes;
        int mSubtitleRes;
        int mInfoTextRes;
        int mPortoTextRes;
        
        
        
        Config(
                int articleId, 
                int imageId, 
                int blankImageId, 
                int titleRes,
               int subtitleRes, 
                int infoTextRes,
                int portoTextRes) {
            mArticleId = articleId;
            mImageId = imageId;
            mBlankImageId = blankImageId;
            mTitleRes = titleRes;
            mSubtitleRes = subtitleRes;
            mInfoTextRes = infoTextRes;
            mPortoTextRes = portoTextRes;
        }
    }

    public static CardFormat getByConfig( ViewContext viewContext, Config config )
    {
       // Runs getValidValues on each call, so every lookup sorts and filters all formats again. A
       // Config whose article is unavailable yields null.
       List<CardFormat> validValues = getValidValues(viewContext);
       for(CardFormat format : validValues){
          // Comparing by identity is enough here because each enum constant exists once.
          if(format.getConfig()==config){
             return format;
          }
       }
       return null;
    }
}
