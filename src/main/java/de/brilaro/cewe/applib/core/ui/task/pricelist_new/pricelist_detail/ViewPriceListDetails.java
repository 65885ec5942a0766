/*
 * Builds a scrollable price-list detail view for the selected article categories or for one fixed
 * article, with a table of label and price rows, a footnote text, a price disclaimer and the date
 * the prices were last updated. The constructor fetches the disclaimer on a forked thread, then
 * builds the layout on the main thread and releases any waiting initLazy call. Each spinner change
 * calls onChangeTable. That method rebuilds the rows on a replaceable background thread and passes
 * them to the table and footnote view. Rows go into two parallel string lists, labels and prices,
 * which base-article, add-on, video-storage, shipping and delivery-time steps append to in that
 * order.
 */
package de.brilaro.cewe.applib.core.ui.task.pricelist_new.pricelist_detail;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.RefinementData;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.AbsViewPriceList;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListFootnoteManager;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.UtilArticles;
import de.brilaro.cewe.applib.core.utils.WDYHtml;
import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.cewe.xtci.enums.InputSource;
import de.brilaro.cewe.xtci.enums.ShipmentMethod;
import de.brilaro.cewe.xtci.model.AddOn;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.cewe.xtci.model.Price;
import de.brilaro.cewe.xtci.model.PricesContainer;
import de.brilaro.cewe.xtci.model.Transfer;
import de.brilaro.core.collections.Arrays;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.core.i18n.CurrencyCode;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.lang.InterruptedRuntimeException;
import de.brilaro.core.lang.Pair;
import de.brilaro.core.text.UtilText;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.LoggerFactory;

/**
 * The ScrollView holds one vertical LinearLayout, created in initUI. All other views sit inside
 * it, so a long table scrolls as a whole.
 */
public class ViewPriceListDetails extends ScrollView {

    /**
     * Shared small text size for the footnote, disclaimer and update-date views, computed once
     * when the class loads.
     */
    public static final int PRICE_LIST_TEXT_SIZE_SMALL = UIProperties.pix(12, 10);
    public static final String PRODUCT_DEFAULT_STRING = "";
    /**
     * Background job that is currently rebuilding the table. onChangeTable passes it to
     * ThreadUtils.switchThread and stores the returned thread, so a new selection replaces the
     * running job. That job treats interruption as being replaced.
     */
    Thread mChangeTable;
    /**
     * Stays null until initUI runs on the main thread. If the currency lookup fails there, it is
     * never created.
     */
    private ViewPriceListSpinner mViewPriceListSpinner;
    /**
     * Receives the title, the optional subtitle and the parallel label and price lists from each
     * rebuild.
     */
    private ViewPriceListTable mTableProduct;
    /**
     * HTML-capable view for the footnote text. setFootnoteText hides it when a rebuild produces no
     * footnotes.
     */
    private TextView mFootnoteTv;


    /**
     * Written on the forked thread before initUI is posted to the main thread, so initUI reads the
     * finished text.
     */
    private String mPriceDisclaimer;
    /**
     * Read from the article provider in initUI. Shipping rows use it to turn raw transfer amounts
     * into Money.
     */
    private CurrencyCode mCurrency;
    private Context mController;
    private AbsViewPriceList.IStringProviderPriceList mStringProvider;
    /**
     * Passed unchanged to the spinner when initUI creates it.
     */
    private boolean mHideUnnecessarySpinners;
    /**
     * Resolved once from the application's module manager. Every article, price, add-on, paper and
     * transfer lookup in this view goes through its article provider.
     */
    private CWResources mCWResources;
    /**
     * Gate between construction and initLazy: initLazy registers work with then(), and the UI
     * callback signals it once the spinner exists. It is given main::runLater as the way to run
     * that work.
     */
    private TriggerCondition mInit = new TriggerCondition(main::runLater);
    /**
     * Reset at the start of each rebuild and asked for markers while rows are labelled. It then
     * renders the footnote text at the end, so markers and text come from the same rebuild.
     */
    private PriceListFootnoteManager mFootnoteManager;
    /**
     * Decides in addBaseArticle whether it writes an article's base rows itself instead of the
     * generic title-and-price row.
     */
    private PriceCalculatorPhotos mPriceCalculatorPhotos;

    /**
     * The constructor returns before any child view exists. It stores the arguments, resolves
     * resources and the photo price calculator, and leaves the rest to a forked job.
     * articleToSelect is -1 when no single article is fixed; onChangeTable uses that value to
     * choose between one article and the whole category.
     */
    public ViewPriceListDetails(Context controller, int articleToSelect,
                                final ArticleCategory[] categoryToSelect,
                                boolean hideUnnecessarySpinners,
                                AbsViewPriceList.IStringProviderPriceList stringProvider,
                                final PriceListFootnoteManager priceListFootnoteManager) {
        super(controller);

        mHideUnnecessarySpinners = hideUnnecessarySpinners;
        mController = controller;
        mStringProvider = stringProvider;

        // Walks from the application singleton to the CWMResources module and takes its factory.
        // All later provider calls depend on this object.
        mCWResources = AbsApplicationCewe.getInstance(getContext()).getCEWEModuleManager().getModule(CWMResources.class).getFactory();
        mFootnoteManager = priceListFootnoteManager;

        mPriceCalculatorPhotos = new PriceCalculatorPhotos(mCWResources.getArticleProvider(), getContext());

        // The disclaimer lookup can throw InterruptedException, so it runs off the main thread.
        // The layout is built only after that lookup has returned or been interrupted.
        Forked.fork(() -> {

            try {

                // For Instant Print categories the pricelist disclaimer is requested with the true
                // flag and an in-store price note is appended. For example, "A" becomes "A "
                // followed by that note.
                if (Arrays.contains(categoryToSelect, ArticleCategory.InstantPrint)) {
                    mPriceDisclaimer = PriceDisclaimer.getPriceDisclaimer(mController, PriceDisclaimer.DisclaimerType.PRICELIST,
                            true) + " " + getContext().getString(R.string.c_price_vary_in_store);
                } else {
                    mPriceDisclaimer = PriceDisclaimer.getPriceDisclaimer(mController, PriceDisclaimer.DisclaimerType.PRICELIST,
                            false);
                }

            } catch (InterruptedException e) {
                // Nothing to do
            }

            // main.run moves initUI onto the UI thread, because views may only be built there.
            // mPriceDisclaimer was assigned just before on this thread.
            main.run(() -> {
                initUI(articleToSelect, categoryToSelect);
                // Calls to initLazy made before the UI exists are held until this signal, which
                // only fires when initUI built the spinner.
                if (mViewPriceListSpinner != null) {
                    mInit.signal();
                }
            });
        });

    }

    /**
     * The spinner is dereferenced only inside the action handed to mInit. That action must not run
     * before initUI has created the spinner, which is why the call goes through the trigger and
     * not straight to the spinner.
     */
    public void initLazy() {
        mInit.then(() -> {
            mViewPriceListSpinner.initLazy();
        });

    }

    /**
     * Builds the view tree in this order: the spinner and table block, then the footnote view, the
     * disclaimer and the update date. The spinner listener created here is the only path into
     * onChangeTable. It always passes the productToSelect captured at construction, not an id from
     * the spinner.
     */
    private void initUI(int productToSelect, final ArticleCategory[] categoryToSelect) {

        try {
            // Without a currency no UI is built, and mInit is not signalled afterwards.
            mCurrency = mCWResources.getArticleProvider().getCurrency();
        } catch (EntityNotFoundException e) {
            return;
        }

        Context context = getContext();

        // MATCH_PARENT width and WRAP_CONTENT height let the content grow past the screen, so the
        // ScrollView can scroll it.
        LinearLayout llMain = new LinearLayout(getContext());
        llMain.setOrientation(LinearLayout.VERTICAL);

        // 10 dp converted to pixels once. It is reused for the table's top margin and for the
        // paddings of the three text views.
        final int padding = UIProperties.dipToPix(10);

        addView(llMain, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        //header
        LinearLayout llWithTable = new LinearLayout(context);
        llWithTable.setOrientation(LinearLayout.VERTICAL);

        // init spinner
        mViewPriceListSpinner = new ViewPriceListSpinner(mController, productToSelect, categoryToSelect,
                mHideUnnecessarySpinners);
        mViewPriceListSpinner.setGravity(Gravity.CENTER_HORIZONTAL);
        // Each spinner change forwards the chosen categories, quantity, quantity list and
        // delivery-or-shipment pair. The table is rebuilt from scratch each time.
        mViewPriceListSpinner.setListener((category, quantity, quantities, deliveryType) -> {
            onChangeTable(productToSelect, category, quantity, quantities, deliveryType);
        });

        llWithTable.addView(mViewPriceListSpinner, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // init table
        mTableProduct = new ViewPriceListTable(mController);


        TableLayout.LayoutParams pLayout = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The top margin separates the table from the spinner above it.
        pLayout.topMargin = padding;


        llWithTable.addView(mTableProduct, pLayout);

        llMain.addView(llWithTable, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));


        //additional elements
        mFootnoteTv = new HtmlTextView(context);
        mFootnoteTv.setPadding(padding, padding, padding, padding);
        mFootnoteTv.setTextSize(PRICE_LIST_TEXT_SIZE_SMALL);
        mFootnoteTv.setTextColor(getContext().getResources().getColor(R.color.text_color_pricelist_very_light));

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.LEFT;
        llMain.addView(mFootnoteTv, llp);

        TextView tvPriceChange = new TextView(context);

        //TODO CLEAN EXTRA UTIL METHOD FOR HTML
        String pd = mPriceDisclaimer;
        // Underline tags are stripped only when both the opening and closing tags occur. For
        // example, "a <u>b</u> c" becomes "a b c", while a text with only "<u>" is passed to the
        // HTML parser unchanged.
        if (mPriceDisclaimer.contains("<u>") && mPriceDisclaimer.contains("</u>")) {
            pd = mPriceDisclaimer.replace("<u>", "").replace("</u>", "");
        }

        tvPriceChange.setText(WDYHtml.fromHtml(pd, 63, null, new CustomTagHandler()));
        tvPriceChange.setPadding(padding, padding, padding, 0);
        tvPriceChange.setTextSize(PRICE_LIST_TEXT_SIZE_SMALL);
        tvPriceChange.setTextColor(getContext().getResources().getColor(R.color.text_color_pricelist_very_light));

        LinearLayout.LayoutParams lPlayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The disclaimer is right-aligned, while the footnote above it is aligned left.
        lPlayout.gravity = Gravity.RIGHT;
        llMain.addView(tvPriceChange, lPlayout);

        TextView seeUpdatedDate = new TextView(context);
        seeUpdatedDate.setGravity(Gravity.RIGHT);
        seeUpdatedDate.setTextColor(getContext().getResources().getColor(R.color.text_color_pricelist_very_light));
        seeUpdatedDate.setPadding(padding, 0, padding, padding);
        //use same size as price disclaimer
        seeUpdatedDate.setTextSize(PRICE_LIST_TEXT_SIZE_SMALL);
        LinearLayout.LayoutParams llpUpdate = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        llpUpdate.gravity = Gravity.RIGHT;
        // The date view spans the full width, and its own right gravity pushes the text to the
        // right edge.
        llMain.addView(seeUpdatedDate, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        try {
            Date date = mCWResources.getArticleProvider().getLastUpdated();
            // A missing last-update date hides the date view.
            DateFormat df = UtilText.createSimpleDateFormat(context.getResources().getString(R.string.pl_update_date_datepattern));
            seeUpdatedDate.setText(df.format(date));

        } catch (EntityNotFoundException e) {
            seeUpdatedDate.setVisibility(View.GONE);
        }

    }


    /**
     * Rebuilds all rows for one selection on a background job. The steps are: resolve articles,
     * decide the photobook flag, sort, add base rows, add add-on rows, then shipping and
     * delivery-time rows, then title, table content and footnotes. Interrupt.check between steps
     * lets a newer selection stop this job before it writes stale data. The quantities argument is
     * not read in this method.
     */
    protected void onChangeTable(final int productIdToSelect, final ArticleCategory[] category, int quantity,
                                 List<Integer> quantities, Pair<String, ViewPriceListSpinner.DeliverySpinnerType> deliveryTypeOrShipmentType) {

        // The previous job goes in and the new one comes back, so the next call can replace this
        // job in turn.
        mChangeTable = ThreadUtils.switchThread(mChangeTable, () -> {

            // Local copy, because a null category is filled in when a single article is fixed.
            ArticleCategory[] selectedCategory = category;

            try {

                // content and priceContent are meant to stay index-aligned, one price string per
                // label. Every step below appends to both in pairs.
                ArrayList<String> content = new ArrayList<>();
                ArrayList<String> priceContent = new ArrayList<>();
                // Filled in addBaseArticle with the categories of articles that have no internet
                // price.
                final ArrayList<ArticleCategory> nonExistentCategoryForDeliveryType = new ArrayList<>();

                // The reset must come before any row asks for a footnote marker, otherwise markers
                // from an earlier selection would remain in the footnote text.
                mFootnoteManager.reset();
                Interrupt.check();

                // deliveryType
                DeliveryType deliveryType = getDeliveryType(deliveryTypeOrShipmentType);

                // shipment method
                ShipmentMethod shipmentMethod = getShipmentMethod(deliveryTypeOrShipmentType);

                try {

                    List<Integer> refinements;

                    // -1 means no fixed article, so the list is all supported articles of the
                    // selected categories. A fixed article gives a one-element list. If no
                    // category was passed, the first category of that article is used.
                    if (productIdToSelect != -1) {
                        refinements = Collections.singletonList(productIdToSelect);

                        if (selectedCategory == null) {
                            selectedCategory = new ArticleCategory[]{mCWResources.getArticleProvider().getArticleCategories(productIdToSelect).get(0)};
                        }
                    } else {
                        refinements = ProjectSpecifics.getSupportedArticles(getContext(), selectedCategory);
                    }

                    Interrupt.check();

                    // check if the currently selected types uploads photobooks
                    boolean isPhotobook = false;

                    // Only the first article decides whether the whole list is treated as a
                    // photobook; an empty article list is not one.
                    Set<ArticleCategory> articleCategories = refinements.isEmpty() ? Collections.emptySet() : UtilArticles.getArticleCategories(getContext(), refinements.get(0));
                    // The photobook flag is set only when the first article's categories include
                    // Photobook and exclude PureBook. It later selects page and refinement add-ons
                    // and the minimum-pages row.
                    if (articleCategories.contains(ArticleCategory.Photobook)
                            && !articleCategories.contains(ArticleCategory.PureBook)) {

                        isPhotobook = true;

                    }

                    Interrupt.check();
                    // The ids are resolved to Article objects and sorted in place by the
                    // category-specific rules, which sets the row order of the table.
                    List<Article> articles = UtilArticles.fromIds(getContext(), refinements);
                    sortArticles(selectedCategory, articles);

                    // For each article, addAddons runs first over the whole article list into
                    // scratch lists. Only whether those lists stay empty is used: it becomes the
                    // addonFound flag that selects formatMoneyOf over formatMoney for the base
                    // price.
                    for (Article article : articles) {

                        Interrupt.check();
                        List<String> baseAddons = new ArrayList<>();
                        List<String> baseAddonPricesTmp = new ArrayList<>();

                        addAddons(selectedCategory, quantity, baseAddons, baseAddonPricesTmp, deliveryType, articles,
                                isPhotobook);


                        addBaseArticle(quantity, content, priceContent, deliveryType, isPhotobook,
                                nonExistentCategoryForDeliveryType, article, baseAddons.isEmpty() ? false
                                        : true, selectedCategory);

                    }


                    Interrupt.check();
                    // Add-on rows are appended only after all base-article rows, so the table
                    // lists articles first and then their extras.
                    addAddons(selectedCategory, quantity, content, priceContent, deliveryType, articles,
                            isPhotobook);

                    Interrupt.check();
                    //hide shipping costs / info only if flag is set
                    if (getContext().getResources().getBoolean(R.bool.show_shipping_costs)) {
                        // transfers are only resolved for a single shown article
                        Article shippingInfoArticle = articles.size() == 1 ? articles.get(0) : null;

                        // A null article makes the transfer lookup fall back to the first article
                        // of the selected categories.
                        addTransferPrices(selectedCategory, quantity, content, priceContent, deliveryType, shipmentMethod, shippingInfoArticle);
                    }

                    Interrupt.check();
                    //show delivery time (in days)
                    addDeliveryTime(content, priceContent, articles, deliveryType);

                    Interrupt.check();
                    // The table title comes from the first selected category only, even when
                    // several are selected.
                    mTableProduct.setTitleTable(mStringProvider.getStringForProductCEWE(selectedCategory[0]));
                    Interrupt.check();
                    // Labels and prices are handed over together, so the table receives both lists
                    // from the same rebuild.
                    mTableProduct.setContent(content, priceContent);
                    Interrupt.check();


                } catch (EntityNotFoundException e) {
                    // A failed lookup leaves the table unchanged but still falls through to the
                    // footnote update below, because that update is outside this inner try.
                    LoggerFactory.getLogger(getClass()).warn("failed", e);
                }

                // Built after all rows, so it covers every marker that getFootnoteAddon handed out
                // in this rebuild.
                CharSequence footnoteText = mFootnoteManager.createFootnoteText();
                setFootnoteText(footnoteText);
            } catch (InterruptedException | InterruptedRuntimeException ie) {
                // a replaced job (also while it waits for the article provider): ignore
            }

        });

    }

    /**
     * Runs on the rebuild thread, so main.runNow moves the view change to the UI thread. Empty
     * text hides the view instead of leaving blank padding.
     */
    private void setFootnoteText(final CharSequence footnoteText) {
        main.runNow(() -> {
            mFootnoteTv.setVisibility(footnoteText.length()==0 ?View.GONE:View.VISIBLE);
            mFootnoteTv.setText(footnoteText);
        });
    }

    /**
     * Appends add-on rows for the given articles: base add-ons as name and price pairs, then video
     * storage options unless greeting cards are selected. For Postcards only the first article in
     * the list is handled. getBaseAddons may also write wall-holder rows straight into content for
     * material categories.
     */
    private void addAddons(ArticleCategory[] category, int quantity, List<String> content, List<String> priceContent,
                           DeliveryType deliveryType, List<Article> articles, boolean isPhotobook) throws EntityNotFoundException, InterruptedException {

        boolean alreadyContainsPostcardObj = false;

        for (Article article : articles) {

            // A fresh list per article stops one article's add-ons from being priced against the
            // next article.
            List<AddOn> baseAddonsTmp = new ArrayList<>();
            Money baseAddonPrice;

            // flag always if the content strings contain only one postcard obj
            if (Arrays.contains(category, ArticleCategory.Postcards)) {
                // With Postcards selected, only the first article reaches getBaseAddons. Later
                // ones are skipped, including their video storage rows.
                if (!alreadyContainsPostcardObj) {
                    alreadyContainsPostcardObj = true;
                } else {
                    //we have a multiple or addition postcard
                    continue;
                }
            }

            // Returns the same list it was given, with additions. An empty result skips the
            // article entirely, so material categories, whose rows are written directly, never
            // reach the video storage step.
            baseAddonsTmp = getBaseAddons(category, content, priceContent, isPhotobook,
                    article, baseAddonsTmp, deliveryType);

            if (baseAddonsTmp.isEmpty()) {
                continue;
            }

            for (AddOn addOn : baseAddonsTmp) {
                Interrupt.check();

                String name = addOn.getName();

                // Each add-on is priced as one unit at the selected article quantity. A null price
                // yields an empty price string, so the row pair stays aligned.
                baseAddonPrice = mCWResources.getArticleProvider().getAddonPrice(article.getId(), quantity, addOn.getId(), 1, deliveryType);
                String price = baseAddonPrice == null ? "" : Formatter.formatMoney(getContext(),
                        baseAddonPrice, Asterisks.LEVEL_NONE);


                // A repeated name is skipped only if the two lists are the same length and the
                // price at that name's last row is equal. For example, with content ["A","B"] and
                // prices ["1","2"], add-on A at "1" is skipped, while A at "3" is added as a
                // second A row.
                if (content.size() > 0 && content.contains(name)) {
                    if (content.size() == priceContent.size()) {
                        String lastPrice = priceContent.get(content.lastIndexOf(name));
                        if (lastPrice.equals(price)) {
                            continue;
                        }
                    }
                }

                content.add(name);
                priceContent.add(price);
            }

            // Greeting-card selections get no video storage rows.
            if (!Arrays.contains(category, ArticleCategory.GreetingCard)) {

                addVideoStorageOptions(quantity, content, priceContent, deliveryType, article);
            }
        }

    }

    /**
     * Builds one delivery-time row from the shipping time that UtilProductInfo computes over all
     * shown articles. The plural form uses a number parsed from a one-character result; any longer
     * result uses 5. For example, "3" gives count 3, and "10" gives count 5.
     */
    private void addDeliveryTime(List<String> content, List<String> priceContent,
                                 List<Article> articles, DeliveryType deliveryType) throws InterruptedException {
        List<Integer> articlesList = new ArrayList<>();

        for (Article a : articles) {
            Interrupt.check();
            articlesList.add(a.getId());
        }

        String timeString = UtilProductInfo.getFromToShippingTime(articlesList, mCWResources.getArticleProvider(), deliveryType);

        if (timeString == null || timeString.equals("0")) {
            //nothing to show
        } else {

            final int dayCount;
            if (timeString.length() == 1) {
                dayCount = Integer.valueOf(timeString);
            } else {
                dayCount = 5;
            }

            // The label carries the delivery-days footnote marker, so the footnote text explains
            // this row.
            content.add(getContext().getString(R.string.delivery_time) + mFootnoteManager.getFootnoteAddon(PriceListFootnoteManager.FootnoteType.DELIVERY_DAYS));
            // The helper's text is shown unchanged in front of the plural day word. dayCount only
            // picks the plural form.
            priceContent.add(timeString + " " + getContext().getResources().getQuantityString(R.plurals.day_x,
                    dayCount));

        }
    }

    /**
     * Appends the shipping rows built by getTransferOnCategoryOrArticle for the selected delivery
     * type and shipment method, after the add-on rows.
     */
    private void addTransferPrices(ArticleCategory[] category, int quantity, List<String> content,
                                   List<String> priceContent, DeliveryType deliveryType, ShipmentMethod shipmentMethodInt, Article shippingInfoArticle) throws InterruptedException {

        if (deliveryType == DeliveryType.ON_SITE) {
            return;//currently no transfer prices for On-Site
        }

        // No article for the categories gives empty lists, so no shipping rows are added.
        android.util.Pair<List<String>, List<String>> transfById = getTransferOnCategoryOrArticle(category,
                quantity, deliveryType, shipmentMethodInt, shippingInfoArticle);
        // The helper fills both lists in pairs, so appending them one after the other keeps labels
        // and prices aligned.
        content.addAll(transfById.first);
        priceContent.addAll(transfById.second);


    }

    /**
     * Collects the article's video storage add-ons from five categories in a fixed order: 1, 3, 5,
     * 10 and 30 years. Any add-on whose name is not already in content is added with its price for
     * one unit at the given quantity.
     */
    private void addVideoStorageOptions(final int quantity, final List<String> content, final List<String> priceContent,
                                        final DeliveryType deliveryType, final Article article) throws EntityNotFoundException {

        List<AddOn> videoStorageList = mCWResources.getArticleProvider().getAddOnsByArticle(
                article.getId(), AddonCategory.VideoStorage1Year);
        videoStorageList.addAll(mCWResources.getArticleProvider()
                .getAddOnsByArticle(article.getId(), AddonCategory.VideoStorage3Years));
        videoStorageList.addAll(mCWResources.getArticleProvider()
                .getAddOnsByArticle(article.getId(), AddonCategory.VideoStorage5Years));
        videoStorageList.addAll(mCWResources.getArticleProvider()
                .getAddOnsByArticle(article.getId(), AddonCategory.VideoStorage10Years));
        videoStorageList.addAll(mCWResources.getArticleProvider()
                .getAddOnsByArticle(article.getId(), AddonCategory.VideoStorage30Years));

        for (AddOn addOn : videoStorageList) {
            if (!content.contains(addOn.getName())) {
                Money videoStoragePrice = null;
                // The name is added before the price lookup. The catch below makes sure a price
                // entry, empty on failure, still follows, which keeps the lists paired.
                content.add(addOn.getName());
                try {
                    videoStoragePrice = mCWResources.getArticleProvider().getAddonPrice(article.getId(),
                            quantity, addOn.getId(),
                            1, deliveryType);
                } catch (EntityNotFoundException e) {
                    LoggerFactory.getLogger(getClass()).warn("failed to get video price", e);
                }
                priceContent.add(videoStoragePrice == null ? "" : Formatter.formatMoney(getContext(), videoStoragePrice,
                        Asterisks.LEVEL_NONE));
            }
        }

    }

    /**
     * Appends the article's add-ons once for each selected category. The photobook flag takes
     * precedence over the category kind. Calendars, gifts and greeting cards use design-content
     * add-ons, and postcards use postcard postage add-ons. Material categories add nothing to the
     * returned list; their wall-holder rows go straight into item and priceItem.
     */
    private List<AddOn> getBaseAddons(ArticleCategory[] category, List<String> item, List<String> priceItem,
                                      boolean isPhotobook, Article article, List<AddOn> addons, DeliveryType deliveryType) throws EntityNotFoundException,
            InterruptedException {

        Interrupt.check();

        for (ArticleCategory arg : category) {

            // TODO support for multiple categories with material and price

            if (isPhotobook) {

                ArticleProvider artProv = mCWResources.getArticleProvider();

                // Page add-ons are chosen by the article's page step, so the category used depends
                // on how pages are added to that book.
                addons.addAll(artProv
                        .getAddOnsByArticle(article.getId(),
                                AddonCategory.getAddonPagesForPageStep(article.getPageStep())));


                List<RefinementData> availableRefinements = UtilProductInfo.getAvailableRefinements(getContext(), article.getId());
                // Each refinement with a type other than NONE contributes its add-on, looked up by
                // id.
                for (RefinementData data : availableRefinements) {
                    if (data.getRefinementType() != RefinementType.NONE) {
                        AddOn addOnById = artProv.getAddOnById(data.getAddOnId());
                        addons.add(addOnById);
                    }
                }


            } else if (isCalendar(arg)) {
                addons.addAll(mCWResources.getArticleProvider().getAddOnsByArticle(
                        article.getId(), AddonCategory.DesignContent));

            } else if (arg.equals(ArticleCategory.Gift)) {
                addons.addAll(mCWResources.getArticleProvider().getAddOnsByArticle(
                        article.getId(),
                        AddonCategory.DesignContent));
                // Gifts and greeting cards share the design-content list, minus one fixed add-on
                // id.
                removePremiumDesignContent(addons);

            } else if (arg == ArticleCategory.Postcards) {
                addons.addAll(mCWResources.getArticleProvider().getAddOnsByArticle(
                        article.getId(),
                        AddonCategory.PortoPostcard));

            } else if (arg == ArticleCategory.GreetingCard) {
                addons.addAll(mCWResources.getArticleProvider().getAddOnsByArticle(
                        article.getId(),
                        AddonCategory.DesignContent));
                removePremiumDesignContent(addons);

            } else if (ArticleCategory.isMaterialCategory(arg)) {

                // filter the wall holder addons to the cheapest per editor name
                List<String> editorNames = new ArrayList<>();
                List<Money> priceList = new ArrayList<>();
                Set<AddonCategory> addonCategories = mCWResources.getArticleProvider().getAddonCategories(
                        article.getId());

                for (AddonCategory ac : addonCategories) {
                    if (AddonCategory.isWallHolder(ac)) {

                        Interrupt.check();
                        List<AddOn> tmp = mCWResources.getArticleProvider().getAddOnsByArticle(article.getId(), ac);

                        for (AddOn addon : tmp) {

                            // editorNames and priceList are parallel, so the index found here also
                            // addresses the stored price.
                            int index = editorNames.indexOf(addon.getEditorName());

                            try {
                                // Prices are looked up for one add-on unit at article quantity 0.
                                // Holders whose price lookup fails are left out.
                                Money price = mCWResources.getArticleProvider().getAddonPrice(
                                        article.getId(), 0, addon.getId(), 1, deliveryType);
                                if (index < 0) {
                                    editorNames.add(addon.getEditorName());
                                    priceList.add(price);
                                } else {
                                    Money oldPrice = priceList.get(index);
                                    // Only a strictly lower value replaces the stored price, so on
                                    // a tie the first holder's price stays.
                                    if (price.getValue() < oldPrice.getValue()) {
                                        priceList.set(index, price);
                                    }
                                }
                            } catch (EntityNotFoundException ex) {
                                //this is not supported, do nothing...
                            }
                        }
                    }
                }

                // Direct rows are written only when both target lists exist. The scratch call in
                // onChangeTable passes non-null lists too, so these rows also go into its scratch
                // lists.
                if (item != null && priceItem != null) {
                    for (int i = 0; i < editorNames.size(); i++) {
                        Interrupt.check();
                        item.add(editorNames.get(i));

                        priceItem.add(priceList.get(i) == null ? "" : Formatter.formatMoney(getContext(), priceList.get(i),
                                Asterisks.LEVEL_NONE));
                    }
                }
            }
        }
        return addons;

    }

    /**
     * Four calendar categories count as calendars. Any other category falls out of the switch and
     * returns false.
     */
    private boolean isCalendar(ArticleCategory arg) {
        switch (arg) {
            case AdventCalendar:
            case WallCalendar:
            case TableCalendar:
            case Calendar:
                return true;
        }
        return false;
    }

    /**
     * Removes every entry with one fixed add-on id. Matches are collected first and removed
     * afterwards, because removing while the for-each loop runs would throw a
     * ConcurrentModificationException.
     */
    private void removePremiumDesignContent(List<AddOn> addons) {
        List<AddOn> toRemove = new ArrayList<>();
        for (AddOn addOn : addons) {
            if (addOn.getId() == 8034) {
                toRemove.add(addOn);
            }
        }
        addons.removeAll(toRemove);
    }


    /**
     * Writes an article's base rows by one of three paths. The photo price calculator may write
     * base-price rows or other photo rows, and in both cases the quantity spinner is disabled and
     * the subtitle set. Otherwise a title row gets the cheapest price, with a kiosk price for pure
     * Instant Print selections and the internet price as fallback.
     */
    private void addBaseArticle(int quantity, List<String> content, List<String> priceContent,
                                DeliveryType deliveryType, boolean isPhotobook, List<ArticleCategory> nonExistentCategoryForDeliveryType,
                                Article article, boolean addonFound, ArticleCategory[] category) throws EntityNotFoundException {

        String articleTitle = ProjectSpecifics.getArticleTitle(getContext(), article.getId());
        if (ArticleCategory.GreetingCard.equals(category[0]) && !UtilOrientation.isDeviceInLandscapeMode(getContext())) {
            // In portrait mode, a greeting card title has its last comma, with surrounding spaces,
            // replaced by a line break. For example, "Card, square, matt" becomes "Card,
            // square<br/>matt".
            articleTitle = articleTitle.replaceFirst(" *, *([^,]*)$", "<br/>$1");
        }

        if (mPriceCalculatorPhotos.handlesAddingBasePrice(deliveryType, article, category)) {

            mViewPriceListSpinner.disableQuantitySpinner();

            mPriceCalculatorPhotos.addBaseArticle(content, priceContent, deliveryType, article);

            // This runs on the rebuild thread, so post() moves the subtitle change onto the view's
            // UI thread.
            post(() -> mTableProduct.setSubTitleTable(mStringProvider.getStringForArticle(article.getId())));

        } else if (mPriceCalculatorPhotos.handlesAddingPhotoBPrices(article, category)) {

            mViewPriceListSpinner.disableQuantitySpinner();

            mPriceCalculatorPhotos.addNonBaseArticle(content, priceContent, deliveryType, article);

            post(() -> mTableProduct.setSubTitleTable(mStringProvider.getStringForArticle(article.getId())));

        } else {

            // The title goes in first. It is removed again if no internet price exists, so no
            // label is left without its price.
            content.add(articleTitle);

            Money basePrice = null;

            // the instantprint exception!
            if (java.util.Arrays.equals(category, new
                    ArticleCategory[]{ArticleCategory.InstantPrint})) {

                // Only a selection of exactly Instant Print and nothing else reaches this call.
                // Any exception leaves basePrice null, which leads to the internet-price lookup
                // below.
                try {
                    basePrice = mCWResources.getArticleProvider().getCheapestPossibleArticlePrice(article.getId(),
                            quantity, deliveryType, InputSource.KIOSK);
                } catch (Exception e) {
                    // fall back to the internet price below
                }
            }

            if (basePrice == null) {


                try {
                    basePrice = mCWResources.getArticleProvider().getCheapestPossibleArticlePrice(article.getId(),
                            quantity, deliveryType, InputSource.INTERNET);
                } catch (EntityNotFoundException e) {
                    Log.i(this.getClass().getSimpleName(), e.getMessage());

                    // - remove the article from the resulting price list
                    content.remove(articleTitle);
                    // - cache for later notification
                    nonExistentCategoryForDeliveryType.addAll(mCWResources.getArticleProvider().getArticleCategories(
                            article.getId()));
                }
            }

            if (basePrice != null) {

                // On-site prices get first-level asterisks. All other delivery types get none.
                Asterisks asterisksLevel = deliveryType == DeliveryType.ON_SITE ? Asterisks.LEVEL_ONE : Asterisks.LEVEL_NONE;

                // addonFound comes from the scratch add-on check in onChangeTable and switches the
                // formatter to formatMoneyOf.
                if (addonFound) {
                    priceContent.add(Formatter.formatMoneyOf(getContext(), basePrice,
                            asterisksLevel));

                } else {
                    priceContent.add(Formatter.formatMoney(getContext(), basePrice,
                            asterisksLevel));
                }
                // add basicPriceForPages
                if (isPhotobook) {

                    content.add(getContext().getResources().getString(R.string.basic_price_for_pages_without_price,
                            article.getMinPages()));

                    priceContent.add(Formatter.formatMoney(getContext(), basePrice,
                            Asterisks.LEVEL_NONE));

                }
            }
        }

    }

    /**
     * Applies the category-specific sorts in a fixed order. Each one runs only when its category
     * is selected. Collections.sort is stable, so when several apply, the last one sets the order
     * and earlier orderings survive only among its ties.
     */
    private void sortArticles(ArticleCategory[] category, List<Article> articles) {
        sortPhotoscreensAndPosters(category, articles);

        sortPhotoprints(category, articles);

        sortAdventCalendars(category, articles);

        sortWallDecos(category, articles);

        sortGreetingCards(category, articles);
    }

    /**
     * A pair marked as shipment method has its first part parsed as a numeric id. For example,
     * ("2", ShipmentMethod) gives ShipmentMethod.fromId(2). Any other pair gives
     * STANDARD_DELIVERY, and a non-numeric first part throws NumberFormatException.
     */
    private ShipmentMethod getShipmentMethod(Pair<String, ViewPriceListSpinner.DeliverySpinnerType> deliveryTypeOrShipmentType) {
        ShipmentMethod shipmentMethodEnum = deliveryTypeOrShipmentType.getSecond() ==
                ViewPriceListSpinner.DeliverySpinnerType.ShipmentMethod ? ShipmentMethod.fromId(Integer
                .valueOf(deliveryTypeOrShipmentType.getFirst())) : ShipmentMethod.STANDARD_DELIVERY;

        return shipmentMethodEnum;
    }

    /**
     * A pair marked as delivery type has its first part parsed as the DeliveryType id. Any other
     * pair gives MAIL_ORDER.
     */
    private DeliveryType getDeliveryType(Pair<String, ViewPriceListSpinner.DeliverySpinnerType> deliveryTypeOrShipmentType) {
        DeliveryType deliveryType = deliveryTypeOrShipmentType.getSecond() ==
                ViewPriceListSpinner.DeliverySpinnerType.DeliveryType ? DeliveryType.fromId(Integer
                .valueOf(deliveryTypeOrShipmentType.getFirst())) : DeliveryType.MAIL_ORDER;

        return deliveryType;
    }

    private void sortPhotoprints(ArticleCategory[] category, List<Article> articles) {

        //shortest edge determines priority in list
        if (Arrays.contains(category, ArticleCategory.Photoprint)) {
            // Sorted ascending by shorter edge. For example, a 10x30 print (edge 10) comes before
            // a 13x18 print (edge 13).
            Collections.sort(articles, (lhs, rhs) -> {
                int minLhs = Math.min(lhs.getSize().getHeight(), lhs.getSize().getWidth());
                int minRhs = Math.min(rhs.getSize().getHeight(), rhs.getSize().getWidth());

                return Integer.compare(minLhs, minRhs);
            });
        }

    }

    private void sortAdventCalendars(ArticleCategory[] category, List<Article> articles) {

        if (Arrays.contains(category, ArticleCategory.AdventCalendar)) {
            // Cheaper base price comes first. At equal prices, an rhs whose editor name contains a
            // fixed lowercase word is placed after lhs. A price lookup failure counts as equal.
            Collections.sort(articles, ((lhs, rhs) -> {
                try {

                    Money basePriceLHS = mCWResources.getArticleProvider().getArticleBasePrice(lhs.getId());
                    Money basePriceRHS = mCWResources.getArticleProvider().getArticleBasePrice(rhs.getId());

                    if (basePriceLHS.getValue() < basePriceRHS.getValue()) {
                        return -1;
                    }
                    if (basePriceRHS.getValue() < basePriceLHS.getValue()) {
                        return 1;
                    }

                    if (rhs.getEditorName().toLowerCase().contains("ferrero")) {
                        return -1;
                    }

                } catch (EntityNotFoundException e) {
                    e.printStackTrace();
                }

                return 0;
            }));
        }
    }


    private void sortWallDecos(ArticleCategory[] category, List<Article> articles) {


        boolean containsMaterial = false;
        // The sort runs if any selected category is a material category.
        for (ArticleCategory cat : category) {
            if (ArticleCategory.isMaterialCategory(cat)) {
                containsMaterial = true;
            }
        }

        if (!containsMaterial) {
            return;
        }

        //sort by smallest height, then by smallest width

        Collections.sort(articles, (lhs, rhs) -> {

            // Height decides first and width breaks ties. For example, 20x30 comes before 30x20.
            int cmpHeight = Integer.compare(lhs.getSize().getHeight(), rhs.getSize().getHeight());

            if (cmpHeight != 0) {
                return cmpHeight;
            }

            return Integer.compare(lhs.getSize().getWidth(), rhs.getSize().getWidth());
        });

    }

    private void sortGreetingCards(ArticleCategory[] category, List<Article> articles) {
        if (Arrays.contains(category, ArticleCategory.GreetingCard)) {
            // Greeting cards are ordered by editor name using String.compareTo, which is
            // case-sensitive.
            Collections.sort(articles, (lhs, rhs) -> lhs.getEditorName().compareTo(rhs.getEditorName()));
        }


    }

    /**
     * Posters are ordered by paper rank, then height, then width, and photoscreens by height, then
     * width. If both categories are selected, only the poster branch runs.
     */
    private void sortPhotoscreensAndPosters(final ArticleCategory[] category, List<Article> articles) {
        if (Arrays.contains(category, ArticleCategory.Poster)) {

            // prepare article paper data
            final Map<Integer, ArticlePaper> posterPapers = new HashMap<>();
            for (Article art : articles) {
                try {
                    ArticlePaper paper = mCWResources.getArticleProvider().getPaper(art.getId());
                    if (paper != null) {
                        posterPapers.put(art.getId(), paper);
                    }
                } catch (EntityNotFoundException e) {
                    LoggerFactory.getLogger(ViewPriceListDetails.class).debug("failed to retrieve paper for Article: " + art.getId(), e);
                }
            }



            Collections.sort(articles, new Comparator<Article>() {

                // Rank of each paper in the poster order. Position in this array is the sort key.
                ArticlePaper[] paperOrder = new ArticlePaper[]{ArticlePaper.PPremiumGlossy, ArticlePaper.PPremiumMatt, ArticlePaper.PPremiumPerlmut, ArticlePaper.PSilkRaster,
                        ArticlePaper.PFineArtMatt};

                private int getPaperIndex(ArticlePaper paper) {
                    for (int i = 0; i < paperOrder.length; i++) {
                        if (paperOrder[i] == paper) {
                            return i;
                        }
                    }
                    // Papers not in the list, and articles whose paper lookup failed, get -1 and
                    // so sort before all ranked papers.
                    return -1;
                }

                @Override
                public int compare(Article lhs, Article rhs) {

                    ArticlePaper l = posterPapers.get(lhs.getId());
                    ArticlePaper r = posterPapers.get(rhs.getId());


                    // The difference of two small indices cannot overflow. For example, glossy (0)
                    // against matt (1) gives -1.
                    int cmp = getPaperIndex(l) - getPaperIndex(r);
                    if (cmp != 0) {
                        return cmp;

                    }


                    if (lhs.getSize().getHeight() < rhs.getSize().getHeight()) {
                        return -1;
                    }
                    if (lhs.getSize().getHeight() == rhs.getSize().getHeight()) {
                        if (lhs.getSize().getWidth() < rhs.getSize().getWidth()) {
                            return -1;
                        }
                    }
                    return 1;
                }
            });
        } else if (Arrays.contains(category, ArticleCategory.Photoscreen)) {
            Collections.sort(articles, (lhs, rhs) -> {

                if (lhs.getSize().getHeight() < rhs.getSize().getHeight()) {
                    return -1;
                }
                if (lhs.getSize().getHeight() == rhs.getSize().getHeight()) {
                    if (lhs.getSize().getWidth() < rhs.getSize().getWidth()) {
                        return -1;
                    }
                }
                return 1;

            });
        }
    }

    /**
     * Resolves the article for shipping, either the one passed in or the first article of the
     * categories, and reads its group. It then builds one label and one price per matching entry
     * for every transfer of that group. Model 2 transfers are priced from the article's base
     * prices. Other transfers are priced from quantity intervals with "up to" and "from" labels.
     */
    private android.util.Pair<List<String>, List<String>> getTransferOnCategoryOrArticle(ArticleCategory[] category, int quantity,
                                                                                         DeliveryType deliveryType, ShipmentMethod shipmentMethod, Article shippingArticle) throws InterruptedException {
        try {
            Article article;

            if (shippingArticle == null) {

                List<Integer> articlesByCategory = mCWResources.getArticleProvider().getArticles(
                        category);

                if (articlesByCategory.size() == 0) {
                    // When no article matches the categories this returns an empty pair.
                    return new android.util.Pair<>(new ArrayList<>(), new ArrayList<>());
                } else {
                    article = mCWResources.getArticleProvider().getArticleById(
                            articlesByCategory.get(0));

                }
            } else {

                article = shippingArticle;
            }

            // Only transfers whose group equals this article's group produce rows.
            final int articleGroup = article.getGroup();

            List<String> shippingCosts = new ArrayList<>();
            List<String> shippingPrices = new ArrayList<>();
            long transferPrice;

            for (Transfer transfer : mCWResources.getArticleProvider().getTransfers()) {
                Interrupt.check();

                if (transfer.getGroup() == articleGroup) {
                    if (transfer.getModel() == 2) {
                        for (Price price : article.getBasePrices().getPrices()) {
                            Interrupt.check();

                            // Only base prices for the provider's current input source and the
                            // chosen delivery type produce a row.
                            if (price.getInputSource() == mCWResources.getArticleProvider().getInputSource().getId() && price
                                    .getDeliveryType() == deliveryType.getId()) {

                                shippingCosts.add(transfer.getName() +
                                        mFootnoteManager.getFootnoteAddon(PriceListFootnoteManager.FootnoteType.SHIPPING_COSTS));

                                // The transfer base price covers the first item and the unit price
                                // each extra item. For example, base 390, unit 50 and quantity 3
                                // give 390 + 50 × 2 = 490, before any shipment fee.
                                transferPrice =
                                        price.getTransferBasePrice() + (price.getTransferUnitPrice() * (quantity - 1));

                                // When a shipment fee exists for this method, delivery type and
                                // input source, its value is added to the row price.
                                if (mCWResources.getArticleProvider().getShipmentFees(shipmentMethod, deliveryType,
                                        mCWResources.getArticleProvider().getInputSource().getId()) != null) {
                                    transferPrice +=
                                            mCWResources.getArticleProvider().getShipmentFees(shipmentMethod, deliveryType,
                                                    mCWResources.getArticleProvider().getInputSource().getId()).getValue();
                                }

                                shippingPrices.add(Formatter.formatMoney(getContext(), Money.moneyOf(mCurrency, transferPrice),
                                        Asterisks.LEVEL_NONE));
                            }
                        }

                    } else {

                        // Intervals are sorted by lower bound, so the first row is the
                        // lowest-quantity band.
                        List<PriceInterval> intervals = getPriceIntervals(transfer, deliveryType);
                        Collections.sort(intervals, ((lhs, rhs) -> lhs.minQuantity - rhs.minQuantity));

                        // the first interval type decides whether the limits are money thresholds or quantities
                        String inc = null;
                        for (PriceInterval interval : intervals) {
                            if (interval.type == null) {
                                continue;
                            }
                            inc = interval.type;
                            break;
                        }

                        for (int i = 0; i < intervals.size(); i++) {
                            String upOrFrom;
                            PriceInterval pi = intervals.get(i);

                            // For threshold transfers the limits are shown as money amounts,
                            // otherwise as plain numbers. The first row shows its upper limit and
                            // later rows their lower limit.
                            if (DiscountType.THRESHOLD_FOR_TRANSFER.getId().equals(inc)) {
                                if (i == 0) {
                                    upOrFrom = Formatter.formatMoney(getContext(), Money.moneyOf(mCurrency, pi.maxQuantity), Asterisks.LEVEL_NONE);
                                } else {
                                    upOrFrom = Formatter.formatMoney(getContext(), Money.moneyOf(mCurrency, pi.minQuantity), Asterisks.LEVEL_NONE);
                                }
                            } else {

                                if (i == 0) {
                                    upOrFrom = "" + pi.maxQuantity;
                                } else {
                                    upOrFrom = "" + pi.minQuantity;
                                }
                            }

                            // A single interval gets the plain transfer name. With several, the
                            // first reads "up to" and the rest "from". For example, bands 1–9 and
                            // 10+ give "up to 9" and "from 10".
                            if (i == 0) {
                                if (intervals.size() == 1) {
                                    shippingCosts.add(transfer.getName() +
                                            mFootnoteManager.getFootnoteAddon(PriceListFootnoteManager.FootnoteType.SHIPPING_COSTS));
                                } else {
                                    shippingCosts.add(getContext().getResources().getString(R.string.shipping_price_up_to,
                                            transfer.getName(), upOrFrom) +
                                            mFootnoteManager.getFootnoteAddon(PriceListFootnoteManager.FootnoteType.SHIPPING_COSTS));
                                }
                            } else {
                                shippingCosts.add(getContext().getResources()
                                        .getString(R.string.shipping_price_from, transfer.getName(), upOrFrom) +
                                        mFootnoteManager.getFootnoteAddon(PriceListFootnoteManager.FootnoteType.SHIPPING_COSTS));
                            }

                            // The interval's price, plus the shipment fee when one exists, gives
                            // the shown amount.
                            transferPrice =
                                    pi.price;

                            if (mCWResources.getArticleProvider().getShipmentFees(shipmentMethod, deliveryType,
                                    mCWResources.getArticleProvider().getInputSource().getId()) != null) {
                                transferPrice +=
                                        mCWResources.getArticleProvider().getShipmentFees(shipmentMethod, deliveryType,
                                                mCWResources.getArticleProvider().getInputSource().getId()).getValue();
                            }

                            shippingPrices.add(Formatter.formatMoney(getContext(), Money.moneyOf(mCurrency, transferPrice),
                                    Asterisks.LEVEL_NONE));
                        }
                    }
                }
            }
            return new android.util.Pair<>(shippingCosts, shippingPrices);
        } catch (EntityNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only after an entity lookup failed, so the caller adds no shipping rows.
        return new android.util.Pair<>(new ArrayList<>(), new ArrayList<>());
    }

    /**
     * Turns a price container into quantity bands. The first base price matching the delivery type
     * and input source opens the band 1 to Integer.MAX_VALUE. Each matching discount price then
     * closes the last band at its quantity minus one and opens a new open-ended band. For example,
     * base 490 and a discount at quantity 10 for 0 give 1–9 at 490 and 10+ at 0.
     */
    private List<PriceInterval> getPriceIntervals(PricesContainer pc, DeliveryType deliveryType)
            throws EntityNotFoundException {
        List<PriceInterval> intervals = new ArrayList<>();
        int inputSource = mCWResources.getArticleProvider().getInputSource().getId();


        List<Price> prices = pc.getBasePrices().getPrices();
        for (int i = 0; i < prices.size(); i++) {
            Price p = prices.get(i);

            if (p.getDeliveryType() == deliveryType.getId() && p.getInputSource() == inputSource) {
                intervals.add(new PriceInterval(1, Integer.MAX_VALUE, p.getPrice(), p.getType()));
                break;
            }
        }
        if (pc.getDiscountPrices() != null) {
            prices = pc.getDiscountPrices().getPrices();
            for (int i = 0; i < prices.size(); i++) {
                Price p = prices.get(i);

                if (p.getDeliveryType() == deliveryType.getId() && p.getInputSource() == inputSource) {
                    PriceInterval before;
                    int last = intervals.size() - 1;
                    before = intervals.get(last);


                    // Math.max keeps the closed band at a maximum of at least 1. For example, a
                    // discount starting at quantity 1 leaves the previous band as 1–1.
                    before.maxQuantity = Math.max(1, p.getQuantity() - 1);

                    PriceInterval current =
                            new PriceInterval(p.getQuantity(), Integer.MAX_VALUE, p.getPrice(), p.getType());

                    intervals.add(current);

                }
            }
        }

        return intervals;
    }

    /**
     * Mutable band of quantities with a price and the price type string. maxQuantity starts at
     * Integer.MAX_VALUE and is lowered when a following discount band is added.
     */
    private static class PriceInterval {
        private int minQuantity;
        private int maxQuantity;
        private int price;
        private String type;

        private PriceInterval(int minQuantity, int maxQuantity, int price, String type) {
            this.minQuantity = minQuantity;
            this.maxQuantity = maxQuantity;
            this.price = price;
            this.type = type;
        }

        /**
         * Both bounds are inclusive. For example, the band 1–9 contains 9 but not 10.
         */
        public boolean contains(int quantity) {
            return quantity >= minQuantity && quantity <= maxQuantity;
        }
    }

}
