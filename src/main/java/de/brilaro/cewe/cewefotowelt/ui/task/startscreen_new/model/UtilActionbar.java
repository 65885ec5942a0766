package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model;

import android.view.MenuItem;
import android.view.View;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.views.ViewActionbarStartScreen;

/** Static helper function to configure the Actionbar. */
public class UtilActionbar {

    /**
     * Convenience function to create the basic Actionbar configuration
     *
     * @param ctx                Current view context
     * @param onConfig           Optional configuration function after it has been cleared. Use to set specific Actionbar
     *                           views e.g.
     * @param onClickBackButton  If set, the back button is enabled and this function is called as onClickListener. If null the
     *                           back button is disabled and the sidemenu is enabled.
     */

    public static void configureActionbar(ViewContext ctx, Runnable onConfig, Runnable onClickBackButton) {
        // The configurator is shared, so clear() drops whatever an earlier screen set before this
        // screen adds its own items.
        UIController.CWActionbarConfigurator acfg = ctx.getActionbarConfigurator();
        acfg.clear();
        // A non-null back action replaces the side menu with an up action; with null, a
        // placeholder side menu is enabled instead.
        if (onClickBackButton != null) {
            acfg.setHierarchyUpAction(new StandardActionbarConfigurator.OnMenuItemClicked() {
                @Override
                public void onMenuItemClicked(MenuItem item) {
                    onClickBackButton.run();
                }
            });
        } else {
            // Enable a dummy side menu, that will be replaced with the real one later
            acfg.enableSideMenu(new View(ctx.getContext()));
        }
        // onConfig runs after clear() and the back/side-menu setup but before apply(), so whatever
        // it sets goes out in the same apply.
        if (onConfig != null) {
            onConfig.run();
        }
        acfg.apply();

        // The real side menu is built off the main thread and then installed on the main thread.
        // This happens even when a back action was set, so the side menu is enabled there as well.
        UIController.asyncViewInit(() -> {
            View sideMenu = ctx.getStandardSideMenu(true);
            main.run(() -> acfg.enableSideMenu(sideMenu).apply());
        });
    }


    /** Sets the main custom view of the Actionbar. */
    public static void setMain(ViewContext ctx, boolean summarizeCart) {
        UIController uic = UIController.getInstance(ctx.getContext());
        ctx.getActionbarConfigurator()
                .setCustomView(ViewActionbarStartScreen.createMain(uic, summarizeCart))
                .apply();
    }

    /** Sets a custom view with a title text. */
    private static void setTitle(ViewContext ctx, boolean summarizeCart, String text) {
        UIController uic = UIController.getInstance(ctx.getContext());
        ctx.getActionbarConfigurator()
                .setCustomView(ViewActionbarStartScreen.createWithTitle(uic, summarizeCart, text))
                .apply();
    }


    public static void configureMain(ViewContext ctx, boolean summarizeCart, Runnable onConfig, Runnable onClickBackButton) {
        // setMain runs inside onConfig, so the custom view survives the clear() in
        // configureActionbar. The caller's onConfig runs after it and may override it.
        configureActionbar(ctx, () -> {
            setMain(ctx, summarizeCart);
            if (onConfig != null) onConfig.run();
        }, onClickBackButton);
    }

    public static void configureWithTitle(ViewContext ctx, boolean summarizeCart, String title, Runnable onConfig, Runnable onClickBackButton) {
        configureActionbar(ctx, () -> {
            setTitle(ctx, summarizeCart, title);
            if (onConfig != null) onConfig.run();
        }, onClickBackButton);
    }

    public static void configureWithState(ViewContext ctx, ISelectionState state, Runnable onClickBackButton) {
        // The cart is always summarized here, and the title comes from the state.
        configureWithTitle(ctx, true, state.getActionBarTitle(ctx), null, onClickBackButton);
    }

}
