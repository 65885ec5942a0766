/*
 * A product tile on the start screen's choice page that shows the product's image and tile title
 * and navigates when the next choice is taken. initContent builds the product view and fills it
 * from a forked thread, which onDetachedFromWindow interrupts if the tile leaves the window.
 * switchToNextChoice treats a gifts selection state specially: it makes sure gift shop data is
 * loaded, then opens the gift shop screen for the gifts category. Every other state is handed to
 * UtilSelectionState.switchToChoice.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.applib_giftshop.UIS_GiftShop_Frag;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.UtilErrorQueue;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.gifts.SelectionStateGifts;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileProduct;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.shop.ShopArticleData;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.TransferModel;
import de.brilaro.core.concurrent.Forked;

import java.util.List;

public class ViewTile_Product extends AbsViewSelStateTile<ISelectionState> {


    /**
     * Thread filling in the product view, kept so it can be interrupted on detach.
     */
    Thread mSetter;


    public ViewTile_Product(ViewContext viewContext, ISelectionState values, ViewSelStateChoicePage.ListenerSwitchToNextState nextStateListener) {
        super(viewContext, values, nextStateListener);
    }

    @Override
    protected View initContent() {
        ViewContext initViewContext = getViewContext();
        Product product = getState().getProduct();
        ViewTileProduct productView = new ViewTileProduct(getContext());
        // Image and title lookups run on a forked thread; the view is returned right away and
        // filled in when they finish.
        mSetter = Forked.fork(() -> {
            productView.setImage(product.getImageRes(initViewContext));
            productView.setTitle(product.getTileTitle(initViewContext));
        });
        return productView;
    }


    @Override
    public void switchToNextChoice() {
        if ((getState())instanceof SelectionStateGifts) {
            Context context = getContext();
            // Loading runs inside a waiting dialog that logs errors and ignores interrupts.
            UtilErrorQueue.runLogErrorInWaitingDialogIgnoreInterrupt(context, () -> {
                CWResources cwResources = AbsApplicationCewe.getCeweResources(context);
                ShopArticleData data = cwResources.getGiftDataProvider().getCurrentData();
                // Only when the provider holds no current data is it fetched through the XTCI
                // service, using the article provider's discount types and every transfer model.
                if (data == null) {
                    XTCIService xtciService = AbsApplicationCewe.getXtciService(context);
                    List<TransferModel> transferModelList = TransferModel.all();
                    data = cwResources.getGiftDataProvider().updateFromXTCI(xtciService, cwResources.getArticleProvider().getDiscountTypes(), transferModelList).getCurrentData();
                }
                // Copied into a final local because the lambda below can only capture effectively
                // final variables.
                final ShopArticleData finalData = data;

                // Navigation is posted to the main thread because this block runs inside the
                // loading task.
                main.runLater(() -> {
                    Bundle bundle = UIS_GiftShop_Frag.createBundle(finalData.journeyForCategoryKey("gifts"));
                    UIStates.setGoing(UIStates.UIDirection.Forward, UIController.getInstance(getContext()), () -> new UIS_GiftShop_Frag(UIController.getInstance(getContext()), bundle));
                });
            });
        } else {

            UtilSelectionState.switchToChoice(getViewContext(), getState());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSetter != null) {
            mSetter.interrupt();
        }
    }
}
