/*
 * Side-menu entry for the shopping cart. Its click records a forward move to the cart state on the
 * UIController and closes the current activity if it is not the main one. Its row is clickable
 * only if the item's own enabled flag is set and the cart holds something. The cart lookup runs
 * inside switchThreadIgnoreInterrupt, and the view change is handed back through threads.main.
 */
package de.brilaro.cewe.applib.core.ui.views.sidemenu.items;

import android.content.Context;

import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.views.ViewMenuItemIconText;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.ui.views.sidemenu.UISNavigationMenuItem;
import de.brilaro.cewe.applib.core.utils.UtilContextKt;
import de.brilaro.cewe.applib.core.utils.ViewThreads;

public class MenuItemShoppingCart extends UISNavigationMenuItem {

    public MenuItemShoppingCart() {
        super(R.drawable.ic_ico_menu_cart, R.string.cart, v -> {
            UIStates.setGoingForward(AbsApplicationCewe.getInstance(v.getContext()), UIController.class, UIS_Shoppingcart::new);
            UtilContextKt.closeNonMainActivity(v.getContext());
        });
    }

    @Override
    public void bindViewInternal(ViewMenuItemIconText view) {
        super.bindViewInternal(view);
        // The row starts disabled, so an empty cart, or a lookup that never reaches the main
        // callback, leaves it disabled.
        view.setEnabled(false);
        final ViewThreads threads = new ViewThreads(view);
        threads.switchThreadIgnoreInterrupt(() -> {
            boolean shoppingCartEmpty = isShoppingCartEmpty(view.getContext());
            if (!shoppingCartEmpty) {
                // super.isEnabled() is the item's flag, so an item turned off with
                // setEnabled(false) stays off even when the cart has contents.
                threads.main(() -> view.setEnabled(super.isEnabled()));
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Without a bound view there is nothing to check, so only the item flag is set and the
        // later bind decides the view state.
        if (enabled && null != mView) {
            final ViewThreads threads = new ViewThreads(mView);
            threads.switchThreadIgnoreInterrupt(() -> {
                boolean shoppingCartEmpty = isShoppingCartEmpty(mView.getContext());
                threads.main(() -> {
                    // The flag becomes true either way, so a later bind checks the cart again;
                    // only the bound view is forced off while the cart is empty.
                    super.setEnabled(true);
                    if (shoppingCartEmpty) {
                        mView.setEnabled(false);
                    }
                });
            });
        } else {
            // Disabling needs no cart lookup.
            super.setEnabled(enabled);
        }
    }

    private boolean isShoppingCartEmpty(Context context) throws InterruptedException {
        return AbsApplicationCewe.getMCart(context).isCartEmpty();
    }
}
