/*
 * Static factories for the app's side menu entries and for whole SideMenuView instances. Each
 * getItem method returns a new item whose click lambda works with the clicked view's Context,
 * closing the side menu or calling closeNonMainActivity, and then navigating. getDefaultSideMenu
 * picks entries by boolean resources and sets them at once, then checks the development-mode flag
 * through ViewThreads and, when it is set, replaces the list with one extended by three developer
 * entries. getItemDevLeave clears that flag and installs a freshly built default menu.
 */
package de.brilaro.cewe.applib.core.ui.views.sidemenu;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.appsettings.UIS_AppSettings;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole;
import de.brilaro.cewe.applib.core.ui.task.info.UIS_Info;
import de.brilaro.cewe.applib.core.ui.task.my_account.UIS_MyAccount;
import de.brilaro.cewe.applib.core.ui.task.my_account.UtilMyAccount;
import de.brilaro.cewe.applib.core.ui.task.order_status.OrderInfoQueryActivity;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PricelistActivity;
import de.brilaro.cewe.applib.core.ui.task.startscreen.UtilStartscreenNew;
import de.brilaro.cewe.applib.core.ui.task.workspace.UIS_Workspace;
import de.brilaro.cewe.applib.core.ui.views.sidemenu.items.MenuItemShoppingCart;
import de.brilaro.cewe.applib.core.utils.UtilContextKt;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.xtci.CodeException;
import de.brilaro.dsError.UtilDSError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StandardSideMenu {
    /**
     * Returns PriceListCategories.allCategories() unchanged; the pricelist entry passes this list
     * when it launches PricelistActivity.
     */
    public static List<PriceListCategories> getPriceListCategoriesForStandardSideMenu(){
        return PriceListCategories.allCategories();
    }

    @NonNull
    public static UISNavigationMenuItem getItemHome() {
        return new UISNavigationMenuItem(
            R.drawable.global_icon_menu_home,
            R.string.nav_home,
            v -> {
                // Home clears the saved start screen tab and selection state first, then switches
                // forward to the start state, then calls closeNonMainActivity.
                UtilStartscreenNew.removeSavedActiveTab(v.getContext());
                UtilStartscreenNew.clearSavedStartScreenSelectionState(v.getContext());
                ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Forward, UIController.getInstance(v.getContext()));
                UtilContextKt.closeNonMainActivity(v.getContext());
            });
    }

    @NonNull
    public static UISNavigationMenuItem getItemProjects() {
        return new UISNavigationMenuItem(
            R.drawable.global_icon_menu_project,
            R.string.nav_open,
            v -> {
                // Requests a forward move to UIS_Workspace through setGoingForward, passing the
                // UIController and ServiceProjects classes and the UIS_Workspace constructor
                // reference.
                UIStates.setGoingForward(AbsApplicationCewe.getInstance(v.getContext()), UIController.class, ServiceProjects.class, UIS_Workspace::new);
                UtilContextKt.closeNonMainActivity(v.getContext());
            });
    }

  @NonNull
  public static UISNavigationMenuItem getItemShoppingCart() {
    // The cart entry is its own subclass, MenuItemShoppingCart, instead of a lambda built here.
    return new MenuItemShoppingCart();
  }

    @NonNull
    public static DefaultMenuItem getItemOrderStatus()
    {
        return new DefaultMenuItem(
            R.drawable.ic_ico_track_order,
            R.string.nav_order_status,
            view -> {
                // Order status and pricelist close the side menu and start a separate activity,
                // while the UIS navigation entries call closeNonMainActivity instead.
                UtilSideMenu.closeSideMenu(view.getContext());
                OrderInfoQueryActivity.start(view.getContext());
            }
        );
    }

    @NonNull
    public static DefaultMenuItem getItemPricelist(){
        return new DefaultMenuItem(
            R.drawable.global_icon_menu_pricelist,
            R.string.nav_prices,
            v -> {
                UtilSideMenu.closeSideMenu(v.getContext());
                PricelistActivity.launch(v.getContext(), getPriceListCategoriesForStandardSideMenu(), null);
            });
    }

    @NonNull
    public static UISNavigationMenuItem getItemInfo() {
        return new UISNavigationMenuItem(
                R.drawable.global_icon_menu_info,
                R.string.nav_info,
                v -> {
                    // The second UIS_Info argument differs between entries: 1 here for info, 0 in
                    // the customer service entry below; both go forward to UIS_Info.
                    UIStates.setGoingForward(AbsApplicationCewe.getInstance(v.getContext()), UIController.class, (uiCont) -> { return new UIS_Info(uiCont, 1);});
                    UtilContextKt.closeNonMainActivity(v.getContext());
                });
    }

    @NonNull
    public static UISNavigationMenuItem getItemCustomerService() {
        return new UISNavigationMenuItem(
                R.drawable.global_icon_menu_support,
                R.string.customer_service,
                v -> {
                    UIStates.setGoingForward(AbsApplicationCewe.getInstance(v.getContext()), UIController.class, (uiCont) -> { return new UIS_Info(uiCont, 0);});
                    UtilContextKt.closeNonMainActivity(v.getContext());
                });
    }

    @NonNull
    public static UISNavigationMenuItem getItemMyAccount(){
        return new UISNavigationMenuItem(
            R.drawable.global_icon_menu_account,
            R.string.nav_account,
            v -> WaitingDialog.forRunnable(v.getContext(), true, null, () -> {
                try {
                    // UtilDSError.handleErrors wraps the link call; a null link leads to the
                    // in-app UIS_MyAccount state, any other value is opened in the browser.
                    String startUrl = UtilDSError.handleErrors(v.getContext(), () -> UtilMyAccount.getMyAccountLink(v.getContext()));
                    if (startUrl == null){
                        UIStates.setGoingForward(AbsApplicationCewe.getInstance(v.getContext()), UIController.class, (uiCont) -> {
                            return new UIS_MyAccount<>(uiCont, "Going to my account via sidemenu");
                        });
                        UtilContextKt.closeNonMainActivity(v.getContext());
                    }else{
                        UIController.openBrowser(v.getContext(), startUrl);
                    }
                } catch (InterruptedException | CodeException ignored) {
                }
            }));
    }

    @NonNull
    public static UISNavigationMenuItem getItemSettings() {
        return new UISNavigationMenuItem(
                R.drawable.ic_ico_menu_settings,
                R.string.app_settings_uis_title,
                v -> {
                    // Unlike the other UIS entries, settings calls closeNonMainActivity before
                    // setGoingForward rather than after it.
                    UtilContextKt.closeNonMainActivity(v.getContext());
                    UIStates.setGoingForward(AbsApplicationCewe.getInstance(v.getContext()), UIController.class, (uiCont) -> {
                        return new UIS_AppSettings(uiCont);
                    });
                }
        );
    }

    @NonNull
    public static UISNavigationMenuItem getItemDevView(){
        return new UISNavigationMenuItem(
            R.drawable.global_icon_menu_info,
            R.string.dev_view,
            v -> {
                // Uses the same icon as the info entry; this and the next two entries are added
                // only in development mode, see getDefaultSideMenu.
                UtilContextKt.closeNonMainActivity(v.getContext());
                ProjectSpecifics.switchToUISDevelopment(UIStates.UIDirection.Forward, UIController.getInstance(v.getContext()));
            });
    }

    @NonNull
    public static DefaultMenuItem getItemDevSetting(){
        return new DefaultMenuItem(
            R.drawable.global_icon_menu_info,
            R.string.dev_settings,
            v -> {
                UtilContextKt.closeNonMainActivity(v.getContext());
                // Shows the management console as a dialog on the UIController found for the
                // clicked view's context.
                ViewManagementConsole.showAsDialog(UIController.getInstance(v.getContext()));
            });
    }

    @NonNull
    public static DefaultMenuItem getItemDevLeave(){
        return new DefaultMenuItem(
            R.drawable.global_icon_menu_info,
            R.string.dev_leave,
            v -> WaitingDialog.forRunnable(v.getContext(), false, null, () -> {
                try {
                    // Clears the development flag and commits the configuration; an IOException
                    // from commit is only printed, and the menu is rebuilt anyway.
                    CWMConfiguration cwmConf = AbsApplicationCewe.getMConfiguration(v.getContext());
                    cwmConf.getPhotoworldConfiguration().setDevelopmentMode(false);
                    try {
                        cwmConf.commit();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Rebuilds the default menu from the same context and installs it on the
                    // activity found for that context; with the flag now false, the rebuilt menu's
                    // development-mode check adds no developer entries.
                    main.runNow(() -> UtilSideMenu.addSideMeu((AppCompatActivity) UtilContextKt.findActivity(v.getContext()), getDefaultSideMenu(v.getContext())));
                } catch (InterruptedException ignored) { }
            }));
    }

    /**
     * Returns the full menu with the home entry allowed; typed as View, although the overload it
     * calls returns a SideMenuView.
     */
    public static View getDefaultSideMenu(Context context){
        return getDefaultSideMenu(context, true);
    }

    /**
     * backToStartscreen false drops the home entry whatever its resource says; every other entry
     * depends only on its own boolean resource, and the order of the checks is the order of the
     * list.
     */
    public static SideMenuView getDefaultSideMenu(Context context, boolean backToStartscreen){
        final Resources res = context.getResources();

        final ArrayList<SideMenuItem<? extends View>> items = new ArrayList<>();

        if(backToStartscreen && res.getBoolean(R.bool.sidemenuitem_home_visible)){
            items.add(getItemHome());
        }
        if(res.getBoolean(R.bool.sidemenuitem_projects_visible)){
            items.add(getItemProjects());
        }
        if(res.getBoolean(R.bool.sidemenuitem_shopping_cart_visible)){
      items.add(getItemShoppingCart());
    }
        if(res.getBoolean(R.bool.sidemenuitem_my_account_visible)){
            items.add(getItemMyAccount());
        }
        if(res.getBoolean(R.bool.sidemenuitem_order_status_visible)){
            items.add(getItemOrderStatus());
        }
        if(res.getBoolean(R.bool.sidemenuitem_appsettings_visible)) {
            items.add(getItemSettings());
        }
        if(res.getBoolean(R.bool.sidemenuitem_pricelist_visible)){
            items.add(getItemPricelist());
        }
        if (res.getBoolean(R.bool.sidemenuitem_info_visible)) {
            items.add(getItemInfo());
        }
        if (res.getBoolean(R.bool.sidemenuitem_customer_service_visible)) {
            items.add(getItemCustomerService());
        }

        // Example: with only the projects and info resources true and backToStartscreen false,
        // items holds those two entries, projects first.
        final SideMenuView sideMenu = new SideMenuView(context);
        sideMenu.setItems(items);

        // developer areas:
        final ViewThreads threads = new ViewThreads(sideMenu);
        // The development-mode check goes through switchThreadIgnoreInterrupt and the following
        // setItems through threads.main, so the developer entries are added only when the flag is
        // set.
        threads.switchThreadIgnoreInterrupt(() -> {
            if(AbsApplicationCewe.getMConfiguration(sideMenu.getContext()).getPhotoworldConfiguration().isDevelopmentMode()){
                // Copies items instead of appending to it, so the list already passed to setItems
                // stays as it was and the adapter gets a separate list.
                final ArrayList<SideMenuItem<? extends View>> items2 = new ArrayList<>(items);

                items2.add(getItemDevView());
                items2.add(getItemDevSetting());
                items2.add(getItemDevLeave());

                threads.main(() -> sideMenu.setItems(items2));
            }
        });

        return sideMenu;
    }

    @NonNull
    public static View getSideMenu(@NonNull Context context, @NonNull List<SideMenuItem<? extends View>> items) {
        final SideMenuView sideMenu = new SideMenuView(context);
        sideMenu.setItems(items);

        return sideMenu;

    }
}
