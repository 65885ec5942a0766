/*
 * Builds one gift-shop tile for a RecyclerView from a ShopJourney entry that holds either a
 * category or a product, showing an image, a title, an HTML subtitle and a price line. The
 * constructor inflates the tile layout, caches its child views and swaps the content into a
 * LoadingFrame root on the main thread. setupWith does the binding work through mViewThreads, and
 * every view change is posted back with mViewThreads.main. The static articleFirst flag is shared
 * by all holders: it alternates landscape padding between tiles and later enables the
 * rounded-corner image background.
 */
package de.brilaro.applib_giftshop;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.applib.core.utils.WDYHtml;
import de.brilaro.cewe.resources.shop.ShopJourney;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.shop_system.Category;
import de.brilaro.cewe.xtci.model.shop_system.Image;
import de.brilaro.cewe.xtci.model.shop_system.Product;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.log.Log;
import de.brilaro.core.text.UtilText;
import de.brilaro.http_utils.HeaderTimestamp;
import de.brilaro.uni_image.UniImage;
import de.brilaro.uni_image.impl.HttpIOBinding;

public class ViewHolderGifts extends RecyclerView.ViewHolder {

    /**
     * Shared by every instance: stays null until a holder is built in landscape, then flips on
     * each landscape construction; setupWith treats any non-null value as the cue to set the
     * rounded-corner background.
     */
    private static Boolean articleFirst;
    /**
     * Bound to itemView; all view mutations in this class go through its main call.
     */
    private ViewThreads mViewThreads;
    private FrameLayout mImageFrame;
    private TextView mTitle;
    private HtmlTextView mSubtitle;
    private HtmlTextView mPrice;
    private FrameLayout mInfoButton;
    /**
     * Prefix that setFullSubtitle prepends to every price text before HTML parsing.
     */
    private String mDeviderString;

    public ViewHolderGifts(Context context) {
        // The LoadingFrame is the real item view; the inflated tile only becomes its content at
        // the end of the constructor.
        super(new LoadingFrame(context));

        ((LoadingFrame) itemView).setFixedAxis(1);
        mViewThreads = new ViewThreads(itemView);

        // Inflated with a null parent, so layout params are supplied later when the view is handed
        // to switchToView.
        View view = LayoutInflater.from(context).inflate(R.layout.tile_article, null);

        // set layout for landscape and different layout for every second item (left and right)
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example: with a padding of 16, a tile built while articleFirst is true gets (16, 16,
            // 8, 0) and the next one gets (8, 16, 16, 0), so two neighbours share one full gap in
            // the middle.
            int padding = (int) context.getResources().getDimension(R.dimen.largePadding);

            if (articleFirst == null) {
                articleFirst = true;
            }
            if (articleFirst) {
                view.setPadding(padding, padding, padding / 2, 0);
            } else {
                view.setPadding(padding / 2, padding, padding, 0);
            }
            // The alternation follows construction order, not adapter position, because the flag
            // is flipped once per landscape holder.
            articleFirst = !articleFirst;
        }

        mImageFrame = view.findViewById(R.id.image_frame);
        // Clipping to the outline lets the image child follow the background's shape, for example
        // the rounded-corner drawable set during binding.
        mImageFrame.setClipToOutline(true);

        mTitle = view.findViewById(R.id.product_title);
        mSubtitle = view.findViewById(R.id.product_subtitle_text);
        mPrice = view.findViewById(R.id.product_subtitle_price);

        mInfoButton = view.findViewById(R.id.info_button);

        mDeviderString = context.getString(R.string.devider_with_spaces);

        // The content swap is posted to the main thread, while the cached child references above
        // are already usable by setupWith.
        mViewThreads.main(() -> ((LoadingFrame)itemView).switchToView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
    }

    public void setupWith(ShopJourney e) {
        mViewThreads.switchThreadIgnoreInterrupt(()-> {
            // A category wins when an entry carries both a category and a product.
            if(e.getCategory() != null) {
                final Category category = e.getCategory();

                // A fresh UniImage is built on every bind, and the old one is dropped by
                // removeAllViews below.
                final UniImage image = new UniImage(itemView.getContext());
                image.setIOBinding(new HttpIOBinding());
                image.setPreviewScale(1.0f);
                // Interruption checkpoint placed before the subtitle lookups.
                Interrupt.check();

                // categorySubtitle posts its own main-thread update, separate from the title and
                // image post below.
                categorySubtitle(category);

                mViewThreads.main(() -> {
                    mTitle.setText(category.getTitle());
                    // Only the first category image is used; with no images the UniImage is added
                    // without a URI.
                    if(!category.getImages().isEmpty()) {
                        Image temp = category.getImages().get(0);
                        image.setImageURI(temp.getUrl(), HeaderTimestamp.create(temp.getTimestamp()));
                    }
                    mImageFrame.removeAllViews();
                    if(articleFirst != null) {
                        mImageFrame.setBackground(itemView.getContext().getDrawable(R.drawable.rounded_corners));
                    }
                    mImageFrame.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                });

            } else if(e.getProduct() != null) {
                final Product product = e.getProduct();
                final UniImage image = new UniImage(itemView.getContext());
                image.setIOBinding(new HttpIOBinding());
                image.setPreviewScale(1.0f);
                Interrupt.check();

                productSubtitle(product);

                mViewThreads.main(() -> {
                    mTitle.setText(product.getTitle());
                    if(!product.getImages().isEmpty()) {
                        // Each tile-flagged image is applied in turn, so the last one in the list
                        // is the one shown; without a tile image no URI is set.
                        for (Image tempImage : product.getImages()) {
                            if (tempImage.isTile()) {
                                image.setImageURI(tempImage.getUrl(), HeaderTimestamp.create(tempImage.getTimestamp()));
                            }
                        }
                    }
                    mImageFrame.removeAllViews();
                    if(articleFirst != null) {
                        mImageFrame.setBackground(itemView.getContext().getDrawable(R.drawable.rounded_corners));
                    }
                    mImageFrame.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                });

            } else {
                // The tile keeps whatever the previous bind left in it.
                Log.e(ViewHolderGifts.class, "False Data inside a Item");
            }
        });
    }

    /**
     * Price is the article base price from the article provider, formatted with a level-one
     * asterisk. If the entity is missing or the lookup is interrupted, the stack trace is printed
     * and setFullSubtitle is skipped, so the previous subtitle and price stay visible.
     */
    private void productSubtitle(Product product) {
        try {
            String subtitle = product.getSubtitle();
            Money minPrice = AbsApplicationCewe.getCeweResources(itemView.getContext()).getArticleProvider().getArticleBasePrice(product.getArticleId());

            String priceText = Formatter.formatMoneyOf(itemView.getContext(), minPrice, Asterisks.LEVEL_ONE, false, true);

            setFullSubtitle(subtitle, priceText);
        } catch (EntityNotFoundException | InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The category subtitle is decoded from HTML to plain text here and then parsed as HTML again
     * in setFullSubtitle; the price text comes from UtilGiftShop.getCategoryFromPrice.
     */
    private void categorySubtitle(Category category) {
        setFullSubtitle(
            WDYHtml.fromHtml(category.getSubtitle(), Html.FROM_HTML_MODE_COMPACT, null, new CustomTagHandler()).toString(),
            UtilGiftShop.getCategoryFromPrice(itemView.getContext(), category)
        );
    }

    /**
     * All parsing runs on the calling thread, and only the text and visibility changes are posted.
     * Example: subtitle "" and price "9,99 €" hide the subtitle and show the divider followed by
     * the price.
     */
    private void setFullSubtitle(String subtitle, String priceText) {
        final String finalPriceText = mDeviderString + priceText;
        final CharSequence finalSubtitle = WDYHtml.fromHtml(subtitle, Html.FROM_HTML_MODE_COMPACT, null, new CustomTagHandler());
        final CharSequence finalPrice = WDYHtml.fromHtml(finalPriceText, Html.FROM_HTML_MODE_COMPACT, null, new CustomTagHandler());
        final boolean subtitleNotEmpty = UtilText.isNotEmpty(subtitle.toString());
        // Emptiness is tested on the raw price, so an empty price hides the line even though
        // finalPriceText still holds the divider.
        final boolean priceTextNotEmpty = UtilText.isNotEmpty(priceText);

        mViewThreads.main(() -> {
            if(subtitleNotEmpty) {
                mSubtitle.setText(finalSubtitle);
                mSubtitle.setVisibility(View.VISIBLE);
            } else {
                mSubtitle.setVisibility(View.GONE);
            }
            if(priceTextNotEmpty) {
                mPrice.setText(finalPrice);
                mPrice.setVisibility(View.VISIBLE);
            } else {
                mPrice.setVisibility(View.GONE);
            }
        });
    }
}
