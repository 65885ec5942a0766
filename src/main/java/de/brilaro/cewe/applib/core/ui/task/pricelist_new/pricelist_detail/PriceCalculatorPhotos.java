package de.brilaro.cewe.applib.core.ui.task.pricelist_new.pricelist_detail;

import android.content.Context;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.internal.ImplArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.cewe.xtci.model.Price;
import de.brilaro.core.collections.Arrays;
import de.brilaro.core.i18n.Money;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The price table rows of photo prints whose price depends on the number of photos: a base package
 * with a price for each additional photo (discount prices "W"/"w"), or a price per photo that falls
 * with the quantity (discount prices "B").
 */
public class PriceCalculatorPhotos {
    private final ArticleProvider mArticleProvider;
    private final Context mContext;

    public PriceCalculatorPhotos(ArticleProvider articleProvider, Context context) {
        mArticleProvider = articleProvider;
        mContext = context;
    }

    /** Photo prints sold as a base package plus additional photos. */
    public boolean handlesAddingBasePrice(DeliveryType deliveryType, Article article, ArticleCategory[] category) {
        if (!Arrays.contains(category, ArticleCategory.Photoprint)) {
            return false;
        }
        for (Price price : article.getDiscountPricesOfType(DiscountType.PHOTO_BASE_PRICE.getId())) {
            if (price.getDeliveryType() == deliveryType.getId()) {
                return true;
            }
        }
        return false;
    }

    /** Photo prints with a price per photo by quantity. */
    public boolean handlesAddingPhotoBPrices(Article article, ArticleCategory[] category) {
        return Arrays.contains(category, ArticleCategory.Photoprint)
                && !article.getDiscountPricesOfType(DiscountType.QUANTITY.getId()).isEmpty();
    }

    /** Adds the base package's row and the row of the price for each additional photo. */
    public void addBaseArticle(List<String> content, List<String> priceContent, DeliveryType deliveryType, Article article) throws EntityNotFoundException {
        int basePackageSize = ImplArticleProvider.getBasePackageSize(article.getDiscountPrices(), deliveryType,
                mArticleProvider.getInputSource().getId());
        // one photo more than the package gives the package's price and the additional photo's
        List<ImplArticleProvider.PriceWithQuantity> prices = mArticleProvider.getArticlePricesWithQuantity(article.getId(),
                basePackageSize + 1, deliveryType, false);
        content.add(mContext.getString(R.string.basic_price_x_photos_for, basePackageSize, ProjectSpecifics.getArticleTitle(mContext, article.getId())));
        priceContent.add(format(prices.get(0).getPrice().getPrice()));
        if (prices.size() > 1) {
            content.add(mContext.getString(R.string.each_additional_photo));
            priceContent.add(mContext.getString(R.string.every_photo_price, format(prices.get(1).getPrice().getPrice())));
        }
    }

    /** Adds a row for each quantity from which a lower price per photo applies. */
    public void addNonBaseArticle(List<String> content, List<String> priceContent, DeliveryType deliveryType, Article article) throws EntityNotFoundException {
        int inputSource = mArticleProvider.getInputSource().getId();
        List<Price> scales = new ArrayList<>();
        for (Price price : article.getDiscountPricesOfType(DiscountType.QUANTITY.getId())) {
            if (price.getDeliveryType() == deliveryType.getId() && price.getInputSource() == inputSource) {
                scales.add(price);
            }
        }
        Collections.sort(scales, (a, b) -> Integer.compare(a.getQuantity(), b.getQuantity()));
        if (scales.isEmpty() || scales.get(0).getQuantity() > 1) {
            addRow(content, priceContent, 1, mArticleProvider.getCheapestPossibleArticlePrice(article.getId(), 1, deliveryType).getValue());
        }
        for (Price scale : scales) {
            addRow(content, priceContent, scale.getQuantity(), scale.getPrice());
        }
    }

    private void addRow(List<String> content, List<String> priceContent, int fromQuantity, long unitPrice) throws EntityNotFoundException {
        content.add(mContext.getString(R.string.c_price_of_string, String.valueOf(fromQuantity), mContext.getString(R.string.fotos), ""));
        priceContent.add(mContext.getString(R.string.every_photo_price, format(unitPrice)));
    }

    private String format(long subunits) throws EntityNotFoundException {
        return Formatter.formatMoney(mContext, Money.moneyOf(mArticleProvider.getCurrency(), subunits));
    }
}
