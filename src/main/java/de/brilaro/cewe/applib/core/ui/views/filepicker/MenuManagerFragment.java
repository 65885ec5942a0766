/*
 * Inflates a menu resource into the host's options menu and applies per-item visibility flags and
 * click listeners taken from a MenuManager.MenuParams object. Params and menu can arrive in either
 * order: setMenuParams, onCreateOptionsMenu and onPrepareOptionsMenu all call update, which acts
 * only once both are present. onDestroyOptionsMenu drops the menu reference so update stops
 * touching a discarded menu. An instance attached without params removes itself.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import de.brilaro.core.log.Log;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Fragment that handles the options menu of the application bar.
 */
public class MenuManagerFragment extends Fragment {
    /**
     * Menu.
     */
    private Menu mMenu;

    /**
     * Params for menu actions.
     */
    private MenuManager.MenuParams mMenuParams;

    // *********************************************************************************************
    // PUBLIC METHODS
    // *********************************************************************************************

    /**
     * Sets the params for the menu.
     *
     * @param menuParams menu params
     */
    public void setMenuParams(@Nonnull MenuManager.MenuParams menuParams) {
        // Calling update here applies the new flags at once if the menu already exists; otherwise
        // they are applied when the menu is created.
        this.mMenuParams = menuParams;
        update();
    }

    /**
     * Returns whether the menu params have been set.
     *
     * @return is setup done
     */
    public boolean isSetupDone() {
        return mMenuParams != null;
    }

    // *********************************************************************************************
    // INTERNAL METHODS
    // *********************************************************************************************

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Without params there is no menu id to inflate, so nothing is added and mMenu stays null,
        // which keeps update inert.
        if (!isSetupDone()) {
            Log.d(MenuManagerFragment.class, "setup not done");
            return;
        }
        inflater.inflate(mMenuParams.getMenuId(), menu);
        // The menu must be stored before update, because update does nothing while mMenu is null.
        this.mMenu = menu;
        update();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Re-applies the current params before each display of the menu.
        update();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        // Cleared so later setMenuParams calls do not write into a menu that is no longer shown.
        this.mMenu = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!isSetupDone()) {
            Log.d(MenuManagerFragment.class, "Remove self, setup not done");
            // mMenuParams is not saved anywhere, so an instance that is attached before
            // setMenuParams removes itself instead of staying in the fragment manager.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /**
     * Visibility is applied first and listeners second; both loops look items up by id in the
     * inflated menu.
     */
    private void update() {
        if (mMenu != null && mMenuParams != null) {

            for (Map.Entry<Integer, Boolean> entry : mMenuParams.getItemVisibility().entrySet()) {
                // Ids that are absent from the inflated menu give null and are skipped rather than
                // failing.
                MenuItem menuItem = mMenu.findItem(entry.getKey());

                if (menuItem != null) {
                    menuItem.setVisible(entry.getValue());
                }
            }

            for (Map.Entry<Integer, MenuItem.OnMenuItemClickListener> entry : mMenuParams.getListener().entrySet()) {
                MenuItem menuItem = mMenu.findItem(entry.getKey());

                if (menuItem != null) {
                    menuItem.setOnMenuItemClickListener(entry.getValue());
                }
            }
        }
    }
}
