/*
 * Builds the shopping cart screen as a scrollable list of cart projects grouped by type, followed
 * by a total price view. init stores the controller, cart and price provider, shows a waiting view
 * and calls createView. createView then builds and sorts the project models on a worker thread and
 * hands the view building to main.runNow. Groups that need summarized prices become one entry that
 * opens a shared fullscreen dialog listing the group's projects. Other groups get one entry per
 * project, whose quantity buttons and edit action go through ProjectActionCallback and a per-entry
 * product details dialog.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.dialogs.WaitingView;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.ProductData;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.events.state.checkout.CartOverviewState;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.ProjectType;
import de.brilaro.cewe.applib.core.utils.UtilGlossMat;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.DTPhotoPaperType;
import de.brilaro.cewe.resources.internal.ImplArticleProvider;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.lang.RefObject;
import de.brilaro.shoppingcart.Cart;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.slf4j.LoggerFactory;

public class ViewShoppingCartNew extends FrameLayout {
    /**
     * Cart read by createView; init overwrites it with its own argument.
     */
    private Cart mCart;
    private ViewTotal mViewTotal;
    /**
     * Worker thread building the current models, passed back into switchThreadIgnoreInterrupt on
     * each rebuild so every build goes through this one slot.
     */
    private Thread mCreateModels;
    private PricelistPriceProvider mPricelistProvider;
    private Bitmap mNoPreview;
    private CartStateCallback mCartStateCallback;
    /**
     * Single scroll view reused as the content of mRefDialog for every summarized group; its only
     * child is the vertical list that initDialogView refills.
     */
    private ScrollView mProjectListDialogView;
    /**
     * Non-null while an edit dialog is open, so createEntry can push refreshed models into it;
     * parentCloseView resets it to null.
     */
    private ViewProductDetails mViewProductDetails;
    /**
     * Holder for the shared summary dialog, so the back-button lambda can reach a dialog that is
     * created after the lambda itself.
     */
    private RefObject<Dialog> mRefDialog;
    private ScrollView mCartContent;
    private UIController mController;

    private ProjectActionCallback mProjectActionCallback;
    protected ThreadGroup mThreads = new ThreadGroup(ViewShoppingCartNew.class.getName());
    protected WaitingView mWaitingView;

    public ViewShoppingCartNew(Context context) {
        super(context);
    }

    public ViewShoppingCartNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewShoppingCartNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProjectActionCallback(ProjectActionCallback cb) {
        mProjectActionCallback = cb;
    }

    /**
     * Must run before anything else: createView and createEntry depend on mController,
     * mPricelistProvider and mNoPreview being set here. removeAllViews clears an earlier screen
     * before the waiting view is added again.
     */
    public void init(final UIController controller, CWWorkspace ws, Cart cart, UIS_Shoppingcart.CartNavigationListener rCartNavigationListener) {
        removeAllViews();
        mController = controller;
        addView(mWaitingView = new WaitingView(getContext()));
        mNoPreview = BitmapFactory.decodeResource(controller.getContext().getResources(),
                R.drawable.global_project_no_image);
        mPricelistProvider = new PricelistPriceProvider(getContext(),
                ws);
        mCart = cart;
        createView();
    }

    /**
     * Loads the models for the cart and sorts them. Any failure other than an interruption is
     * logged and rethrown unchecked.
     */
    private static List<ModelProject> createSortedProjectModels(PricelistPriceProvider prov, Cart cart) throws InterruptedException {
        List<ModelProject> modelProjects;
        try {
            modelProjects = prov.createProjectModels(cart);
        } catch (Exception e) {
            // Called before logging, so an interruption can leave through the declared
            // InterruptedException instead of being logged as an error.
            Interrupt.rethrow(e);
            LoggerFactory.getLogger(ViewShoppingCartNew.class).error("Error creating View", e);
            throw new RuntimeException(e);
        }

        // projects without summarized prices first, then by project id
        Collections.sort(modelProjects, (l, r) -> {
            // Entries with a null model or a null project id compare as equal to everything and
            // keep no defined order.
            if (l == null || l.getProjectId() == null || r == null || r.getProjectId() == null) {
                return 0;
            }
            boolean lb = UtilArticleSummaries.needsSummarizePrices(l);
            boolean rb = UtilArticleSummaries.needsSummarizePrices(r);
            // Example: l needs summarized prices and r does not, so Boolean.compare(true, false)
            // returns 1 and r sorts before l. Only when both flags match does the project id
            // decide.
            int boolCompare = Boolean.compare(lb, rb);

            if (boolCompare != 0) {
                return boolCompare;
            } else {
                return l.getProjectId().compareTo(r.getProjectId());
            }
        });
        return modelProjects;
    }

    private void createView() {

        // A rebuild keeps the old scroll offset; -1 marks that there was no earlier content to
        // restore.
        final int scrollPosition = (mCartContent != null)
                ? mCartContent.getScrollY()
                : -1;
        final ScrollView cartContent = mCartContent = new ScrollView(getContext());

        LinearLayout l = new LinearLayout(getContext());
        l.setOrientation(LinearLayout.VERTICAL);

        // The price lookups and tracking run off the caller's thread, and only the view
        // construction is passed to main.runNow.
        mCreateModels = ThreadUtils.switchThreadIgnoreInterrupt(mThreads, mCreateModels, () -> {
            List<ModelProject> modelProjects = createSortedProjectModels(mPricelistProvider, mCart);

            final Money totalPrice = UtilArticleSummaries.getTotalPrice(getContext(), modelProjects);
            final List<Integer> ids = UtilArticleSummaries.getArticleAndAddonIds(modelProjects);

            // Reports the article and add-on ids of the whole cart as the overview state each time
            // the models are rebuilt.
            CartOverviewState cartOverviewState = new CartOverviewState(ids);
            Tracking.trackState(cartOverviewState);

            main.runNow(() -> {
                LinearLayout lay = new LinearLayout(getContext());
                lay.setOrientation(LinearLayout.VERTICAL);
                // One shipping group view per type name, in the order groupBy meets the first
                // project of each name in the sorted list.
                Collection<List<ModelProject>> groups = CollectionsKt.groupBy(modelProjects, ModelProject::getTypeName).values();

                for (List<ModelProject> groupedModels : groups) {
                    lay.addView(createShippingGroupView(groupedModels));
                }

                // The shared summary dialog stays open if any group's first project is of type
                // PHOTODESK_XTCI; otherwise it is dismissed after the rebuild.
                boolean dismissDialog = true;
                Collection<List<ModelProject>> withPrice = CollectionsKt.groupBy(modelProjects, ModelProject::getTypeName).values();

                for (List<ModelProject> groupedModels : withPrice) {
                    if (groupedModels.get(0).getType().getId().equals(ProjectType.PHOTODESK_XTCI.getId())) {
                        dismissDialog = false;
                    }
                }

                if (dismissDialog)
                    dismissRefDialog();

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 0);
                l.addView(lay, layoutParams);
                // Tapping the shipping costs in the total view opens the price list, the same
                // target as the disclaimer in the details dialog.
                mViewTotal = new ViewTotal(mController, new ViewTotal.Callbacks() {
                    @Override
                    public void onClickShippingCosts(ViewTotal view) {
                        ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward,
                                mController,
                                "",
                                mController.getPriceListCategoriesForStandardSideMenu(),
                                null,
                                null);
                    }
                }, 12, 16);

                mViewTotal.setPrice(totalPrice);
                l.addView(mViewTotal);

                cartContent.addView(l);

                addView(cartContent);

                // An empty cart still builds the total view; the callback is only told afterwards,
                // and only if one was set.
                if (modelProjects.size() == 0) {
                    if (mCartStateCallback != null) mCartStateCallback.onCartEmpty();
                }

                // Scrolling is posted so it runs after the new content has been added and laid
                // out; scrolling straight away could be clamped to an empty view.
                if (scrollPosition != -1)
                    post(() -> cartContent.scrollTo(0, scrollPosition));
            });
        });
    }

    protected void showWait() {
        mWaitingView.showWait();
    }

    protected void hideWait() {
        mWaitingView.hideWait();
    }

    /**
     * Only stores the cart; it does not start a rebuild.
     */
    public void setCart(Cart cart) {
        mCart = cart;
    }


    public boolean canChangeQuantity() {
        return true;
    }

    public void setCartStateCallback(CartStateCallback cartStateCallback){
        mCartStateCallback = cartStateCallback;
    }

    /**
     * Builds the views for one type group. If any project in the group needs summarized prices,
     * the first project stands for the whole group; otherwise each project gets its own entry.
     */
    private LinearLayout createShippingGroupView(List<ModelProject> groupedModels) {
        LinearLayout shippingGroupView = new LinearLayout(getContext());
        shippingGroupView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, UIProperties.dipToPix(1));

        boolean showPopUp = de.brilaro.core.collections.Collections.any(groupedModels, UtilArticleSummaries::needsSummarizePrices);

        if (showPopUp) {

            // summarized groups get a single entry that opens a dialog listing all projects of the group
            initDialogView(groupedModels);

            initRefDialog(groupedModels);

            String title = groupedModels.get(0).getTitle();
            ViewProjectInCart viewProjectInCart = createEntry(groupedModels.get(0), true);
            shippingGroupView.addView(viewProjectInCart);
            // Titles other than the default photo print name get a matt or glossy suffix, taken
            // from the cart-wide gloss setting.
            if (!title.equals(ProductData.getDefaultPhotoprintProductName(getContext()))) {
                if (DTPhotoPaperType.PhotoPaperType.MATT.equals(UtilGlossMat.getGlossSettingOfCart(getContext()))) {
                    viewProjectInCart.setTitle(title + " " + getResources().getString(R.string.mat));
                } else {
                    viewProjectInCart.setTitle(title + " " + getResources().getString(R.string.glossy));
                }
            } else {
                viewProjectInCart.setTitle(title);
            }
            // Adds the article quantities of every project in the group. Example: projects with
            // quantity maps {a:2, b:3} and {a:1} give 6 copies.
            int quantity = CollectionsKt.sumOfInt(CollectionsKt.flatMap(groupedModels, modelProject -> modelProject.getArticleQuantityMap().values()));
            String quantityText = getContext().getResources().getQuantityString(R.plurals.copies_x_capital_letter, quantity, quantity);
            viewProjectInCart.setDescription(quantityText);
            ViewThreads viewThreads = new ViewThreads(viewProjectInCart);
            // The copies text appears at once; the per-article summary and the group price are
            // worked out in the background and then appended to it.
            viewThreads.switchThreadIgnoreInterrupt(() -> {
                String text = createArticleSummariesText(getContext(), groupedModels);
                Money shippingPrice = UtilArticleSummaries.getTotalPrice(getContext(), groupedModels);
                viewThreads.main(() -> {
                    viewProjectInCart.setDescription(quantityText + "\n\n" + text);
                    viewProjectInCart.setTotalPrice(Formatter.formatMoney(getContext(), shippingPrice));
                });
            });
            // A group with only one project has no list to show, so its entry gets no click
            // listener.
            if (groupedModels.size() > 1)
                viewProjectInCart.setOnClickListener(v -> {
                    // The list is rebuilt on each click because one dialog view is shared by all
                    // summarized groups and may still hold another group's projects.
                    initDialogView(groupedModels);
                    mRefDialog.get().show();
                });
        } else {
            for (ModelProject modelProject : groupedModels) {
                ViewProjectInCart viewProjectInCart = createEntry(modelProject, true);
                shippingGroupView.addView(viewProjectInCart, layoutParams);
            }
        }
        return shippingGroupView;
    }

    /**
     * Fills the shared dialog list with one entry per project. The first call creates the scroll
     * view and list; later calls either dismiss the dialog or clear the list and refill it.
     */
    private void initDialogView(List<ModelProject> rProjects) {
        LinearLayout dialogEntries;
        if (mProjectListDialogView == null) {
            mProjectListDialogView = new ScrollView(getContext());
            dialogEntries = new LinearLayout(getContext());
            dialogEntries.setOrientation(LinearLayout.VERTICAL);
            mProjectListDialogView.addView(dialogEntries);
        } else {
            // With fewer than two projects there is nothing to pick from, so the dialog is closed
            // and the old list stays as it was.
            if (rProjects.size() < 2) {
                mRefDialog.get().dismiss();
                return;
            }
            dialogEntries = ((LinearLayout) mProjectListDialogView.getChildAt(0));
            dialogEntries.removeAllViews();
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, UIProperties.dipToPix(1));
        for (ModelProject mp : rProjects) {
            ViewProjectInCart vip = createEntry(mp, true);
            dialogEntries.addView(vip, layoutParams);
        }
    }

    /**
     * The dialog is created only once. Later calls only close it when it is showing and the group
     * is empty.
     */
    private void initRefDialog(List<ModelProject> rProjects) {
        if (mRefDialog == null) {
            mRefDialog = new RefObject<>();
            Dialog dialog = UtilDialog.createFullscreen(
                            mController.getContext(),
                            mProjectListDialogView,
                            getContext().getResources().getString(R.string.product_options_detail_title))
                    .setCancelButtonVisible(true)
                    .setBackButtonListener(dialog1 -> mController.postIn(10, () -> mRefDialog.get().dismiss()))
                    .create();
            mRefDialog.set(dialog);
        } else {
            if (mRefDialog.get().isShowing() && rProjects.size() == 0)
                mRefDialog.get().dismiss();
        }
    }

    private void dismissRefDialog() {
        if (mRefDialog != null) mRefDialog.get().dismiss();
    }

    /**
     * Creates one cart entry for a project and wires its quantity and edit actions. withDivider is
     * passed straight to ViewProjectInCart.
     */
    private ViewProjectInCart createEntry(ModelProject mp, boolean withDivider) {
        // If the open details dialog shows this same project, it gets the fresh model, so it stays
        // in step with the rebuilt list.
        if (mViewProductDetails != null && mp.getProjectId().equals(mViewProductDetails.getProjectId())) {
            try {
                mViewProductDetails.setModelProject(mp);
            } catch (InterruptedException e) {
                LoggerFactory.getLogger(getClass()).error("Error while setting model", e);
            }
        }

        ViewProjectInCart viewProjectInCart = new ViewProjectInCart(getContext(), withDivider, mNoPreview);
        viewProjectInCart.setModel(mp);
        // Projects whose prices are summarized show no price of their own; their price is shown in
        // the group entry's total.
        viewProjectInCart.setPriceVisible(!UtilArticleSummaries.needsSummarizePrices(mp));
        viewProjectInCart.setProjectActionCallback(mProjectActionCallback);
        viewProjectInCart.setBackground(getContext().getResources().getDrawable(R.drawable.button_project_in_cart_background));
        viewProjectInCart.setQuantityListener(new ViewProjectInCart.QuantityListener() {
            @Override
            public void editModel(ModelProject modelProject) {

                final RefObject<Dialog> rDialog = new RefObject<>();
                // The details view is a new instance for every edit, and its overrides close the
                // dialog held in rDialog, which is filled in below.
                mViewProductDetails = new ViewProductDetails(mController, mController.getCEWE().getModule(AbsCWMWorkspace.class).getServiceWorkspace(), mProjectActionCallback, ViewShoppingCartNew.this) {

                    @Override
                    public void parentCloseView() {
                        rDialog.get().dismiss();
                        // Clearing the field stops createEntry from refreshing a view that is no
                        // longer on screen.
                        mViewProductDetails = null;
                    }

                    @Override
                    void onClickShipmentPriceDisclaimer(View v) {
                        ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward,
                                mController,
                                "",
                                mController.getPriceListCategoriesForStandardSideMenu(),
                                null,
                                null);
                    }
                };

                try {
                    mViewProductDetails.setModelProject(modelProject);
                } catch (InterruptedException e) {
                    LoggerFactory.getLogger(getClass()).error("Error while setting model", e);
                }

                String dialogTitle = getContext().getResources().getString(R.string.product_options_detail_title);
                final Dialog dialog = UtilDialog.createFullscreen(
                                mController.getContext(),
                                mViewProductDetails,
                                dialogTitle)
                        .setCancelButtonVisible(true)
                        .setBackButtonListener(dialog1 -> mController.postIn(10, () -> rDialog.get().dismiss()))
                        .create();
                rDialog.set(dialog);
                rDialog.get().show();
            }

            @Override
            public void increaseQuantity(ModelProject project) {
                WaitingDialog.forRunnable(getContext(), false, getContext().getString(R.string.my_account_change_billing_address_progress), () -> {
                    try {
                        main.ran(() -> {
                            // Capped at the maximum. Example: quantity 5 with maximum 5 stays 5,
                            // so the callback gets the unchanged value.
                            int increasedQuantity = Math.min(project.getQuantity()+1, project.getMaximumQuantity());
                            // mProjectActionCallback is used without a null check, so
                            // setProjectActionCallback must be called before quantities can be
                            // changed.
                            mProjectActionCallback.onQuantityChange(project, increasedQuantity);
                        });
                    } catch (Throwable e) {
                    }
                });
            }

            @Override
            public void decreaseQuantity(ModelProject project) {
                WaitingDialog.forRunnable(getContext(), false, getContext().getString(R.string.my_account_change_billing_address_progress), () -> {
                    try {
                        main.ran(() -> {
                            // Floored at the minimum. Example: quantity 1 with minimum 1 is sent
                            // as 1.
                            int decreasedQuantity = Math.max(project.getQuantity()-1, project.getMinimumQuantity());
                           mProjectActionCallback.onQuantityChange(project, decreasedQuantity);
                        });
                    } catch (Throwable e) {
                    }
                });
            }
        });
        return viewProjectInCart;
    }

    /**
     * Builds the text listing the group's articles for the summary entry: a "3× title" style line
     * for each article, then one line per price tier.
     */
    private static String createArticleSummariesText(Context context, List<ModelProject> groupedModels) throws InterruptedException {
        StringBuilder text = new StringBuilder();
        List<ModelArticleSummary> modelArticleSummaries = UtilArticleSummaries.getSortedArticleSummaries(context, groupedModels);

        for (ModelArticleSummary mas : modelArticleSummaries) {
            int quantity = mas.getQuantity();
            String title = ProjectSpecifics.getArticleTitle(context, mas.getArticleId());
            text.append(String.format("%d\u00d7 %s\n", quantity, title));

            for (ImplArticleProvider.PriceWithQuantity priceWithQuantity : mas.getPriceWithQuantities()) {
                text.append(UtilArticleSummaries.getPriceText(context, priceWithQuantity));
                text.append('\n');
            }
            // Adds a blank line between article blocks but none after the last one. indexOf finds
            // the first equal element, so this relies on the summaries being distinct.
            if (modelArticleSummaries.indexOf(mas) < modelArticleSummaries.size() - 1) {
                text.append('\n');
            }
        }
        return text.toString();
    }
}
