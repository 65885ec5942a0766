package de.brilaro.cewe.applib.core.ui.views.sidemenu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.UtilContextKt;
import de.brilaro.cewe.applib.core.utils.UtilViewGroup;

import std.RefObject;

/**
 * Util methods to change the appearance for the side menu
 */
public class UtilSideMenu {

    /**
     * If the given Activity has a SideMenu, the sideMenu will be replaced
     *
     * @param act   Activity
     * @param rView SideMenu
     * @return true, if the SideMenu is successfully replaced, otherwise false
     */
    public static boolean replaceSideMenu(AppCompatActivity act, View rView) {
        // Activities of type AbsActivityCewe manage their side menu through the action bar
        // configurator, so the view tree is not touched here and the call always reports success.
        if (act instanceof AbsActivityCewe) {
            UIController.getInstance(act).getActionbarConfigurator().enableSideMenu(rView);
            return true;
        }
        DrawerLayout drawerLayout = getDrawerLayoutOrNull(act);
        if (drawerLayout == null) {
            return false;
        }
        // Only the first child with START gravity is treated as the side menu; the content child
        // and any END drawer are left alone.
        for (int i = 0; i < drawerLayout.getChildCount(); i++) {
            View childAt = drawerLayout.getChildAt(i);
            if (((DrawerLayout.LayoutParams) childAt.getLayoutParams()).gravity == Gravity.START) {
                // The old drawer's layout params are reused so the replacement keeps the same
                // width and gravity.
                DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams)
                        childAt.getLayoutParams();
                drawerLayout.removeView(childAt);
                drawerLayout.addView(rView, layoutParams);
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the {@param newView} as side menu to the given Activity. If the Activity already has
     * a side menu, it is replaced. Otherwise the current content is moved into a new
     * DrawerLayout, which becomes the content view of the Activity.
     *
     * @param appCompatActivity Activity where the sideMenu is added
     * @param newView           Init view for the sideMenu
     */
    public static void addSideMeu(AppCompatActivity appCompatActivity, View newView) {
        // Read before replaceSideMenu, because on the fallback path its first child is moved into
        // the new DrawerLayout.
        ViewGroup contentRoot = appCompatActivity.findViewById(android.R.id.content);
        if (UtilSideMenu.replaceSideMenu(appCompatActivity, newView)) {
            return;
        }
        ViewGroup contentFrame = new DrawerLayout(appCompatActivity);
        // The id lets getDrawerLayoutOrNull find this layout with a direct lookup instead of
        // walking the tree.
        contentFrame.setId(R.id.drawer_layout);

        //have we a view which is not the sidemenu yet? re-parent it to the new layout:
        if (contentRoot.getChildCount() > 0) {
            // Only the first child is kept as drawer content; any further children are dropped by
            // removeAllViews.
            View childViewDefault = contentRoot.getChildAt(0);
            // The child must be detached before it can be added to another parent, otherwise
            // addView throws.
            contentRoot.removeAllViews();
            DrawerLayout.LayoutParams layoutParams =
                    new DrawerLayout.LayoutParams(
                            DrawerLayout.LayoutParams.MATCH_PARENT,
                            DrawerLayout.LayoutParams.MATCH_PARENT);
            contentFrame.addView(childViewDefault, layoutParams);
        }

        //add the side menu as start drawer
        final int transportSideWidth = appCompatActivity.getResources().
                getDimensionPixelSize(R.dimen.sidemenu_width_dp);
        DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(
                transportSideWidth, DrawerLayout.LayoutParams.MATCH_PARENT,
                Gravity.START);
        // The drawer is added after the content because DrawerLayout expects the content view
        // first and the drawers after it.
        contentFrame.addView(newView, layoutParams);
        appCompatActivity.setContentView(contentFrame);
    }

    /**
     * Searches for an Acitivity (unwrap context if it got a contextbased wrapper for I18N) within
     * the given Context {@param ctx}. Search the root content layout for an DrawerLayout.
     *
     * @param ctx Context in which an Activity will be searched for
     * @return DrawerLayout NULL if no DrawerLayout could be found in the layout
     */
    @Nullable
    public static DrawerLayout getDrawerLayoutOrNull(@NonNull Context ctx) {
        // The context may be a wrapper, so the owning Activity is unwrapped before any view
        // lookup.
        Activity act = UtilContextKt.findActivity(ctx);
        DrawerLayout drawerLayout = act.findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            return drawerLayout;
        }
        final RefObject<DrawerLayout> ro = new RefObject<>();
        // Fallback for drawers without the known id; when several DrawerLayouts exist, the last
        // one visited is returned.
        UtilViewGroup.recurseHierarchy(act.findViewById(android.R.id.content), view -> {
            if (view instanceof DrawerLayout) {
                ro.set((DrawerLayout) view);
            }
        });
        return ro.get();
    }

    /**
     * Close the sideMenu
     *
     * @param ctx Context where the got activity will be searched for
     */
    public static void closeSideMenu(@NonNull Context ctx) {
        DrawerLayout dl = getDrawerLayoutOrNull(ctx);
        if (dl != null) {
            dl.closeDrawers();
        }
    }

    /**
     * Get the current SideMenuView of the activity
     *
     * @param ctx Context where the got activity will be searched for
     * @return SideMenuView NULL if no sideMenu could be found in the view tree of the activity
     */
    @Nullable
    public static SideMenuView getCurrentSideMenuOrNull(@NonNull Context ctx) {
        Activity act = UtilContextKt.findActivity(ctx);
        SideMenuView v = act.findViewById(R.id.sidemenu);
        if (v != null) {
            return v;
        }

        final RefObject<SideMenuView> ro = new RefObject<>();
        // When several SideMenuView instances exist, the last one visited wins.
        UtilViewGroup.recurseHierarchy(act.findViewById(android.R.id.content), view -> {
            if (view instanceof SideMenuView) {
                ro.set((SideMenuView) view);
            }
        });
        return ro.get();
    }

    /**
     * Enable or disable the click listeners of the sideMenu
     *
     * @param ctx          Context where the got activity will be searched for
     * @param isEnabled    Should the navigations are enabled or disabled
     */
    public static void enableSideMenuNavigations(Context ctx, boolean isEnabled) {
        // Throws a NullPointerException when the activity has no side menu.
        for (SideMenuItem item : getCurrentSideMenuOrNull(ctx).getItems()) {
            if (item instanceof UISNavigationMenuItem) {
                ((UISNavigationMenuItem) item).setEnabled(isEnabled);
            }
        }
    }

    /**
     * Set the Action that should be performed before navigation starts
     *
     * @param ctx     Context where the got activity will be searched for
     * @param onClick Action that should be performed before navigation start
     */
    public static void setActionBeforeNavigation(Context ctx, View.OnClickListener onClick) {
        SideMenuView sideMenuView = getCurrentSideMenuOrNull(ctx);
        // The action runs only once: after it fires, the action is cleared on every navigation
        // item of the current menu.
        View.OnClickListener oc = null == onClick ? null : v -> {
            onClick.onClick(v);
            setActionBeforeNavigation(v.getContext(), null);
        };
        // Throws a NullPointerException when no side menu is found.
        for (SideMenuItem item : sideMenuView.getItems()) {
            if (item instanceof UISNavigationMenuItem) {
                ((UISNavigationMenuItem) item).setActionBeforeNavigation(oc);
            }
        }
    }

}
