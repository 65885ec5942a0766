package de.brilaro.cewe.applib.core.ui.views.filepicker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

import de.brilaro.android.core.utils.UtilsAndroid;

/**
 * Puts menus into the application bar of the activity behind a context: each {@link MenuParams}
 * is held by its own {@link MenuManagerFragment}, which inflates the menu and applies the item
 * visibility and click listeners of the params.
 */
public final class MenuManager
{
    private MenuManager()
    {
    }

    /**
     * Adds the menu of the params to the activity's bar (updates it if it is there already).
     */
    public static void addMenu(@Nullable Context context, MenuParams params)
    {
        FragmentManager fm = fragmentManager(context);
        if (fm == null)
        {
            return;
        }
        if (params.mFragment == null)
        {
            params.mFragment = new MenuManagerFragment();
            params.mFragment.setHasOptionsMenu(true);
            // Committed asynchronously: callers may be inside a fragment transaction themselves.
            fm.beginTransaction().add(params.mFragment, null).commitAllowingStateLoss();
        }
        params.mFragment.setMenuParams(params);
        context2Activity(context).invalidateOptionsMenu();
    }

    /**
     * Applies changed visibility and listeners; adds the menu when it is not shown yet.
     */
    public static void updateMenu(@Nullable Context context, MenuParams params)
    {
        addMenu(context, params);
    }

    /**
     * Takes the menu of the params out of the activity's bar.
     */
    public static void removeMenu(@Nullable Context context, MenuParams params)
    {
        FragmentManager fm = fragmentManager(context);
        if (fm == null || params.mFragment == null)
        {
            return;
        }
        fm.beginTransaction().remove(params.mFragment).commitAllowingStateLoss();
        params.mFragment = null;
        context2Activity(context).invalidateOptionsMenu();
    }

    /**
     * Shows the menu while the view is attached to a window.
     */
    public static void createAndAddAttachStateListener(View view, MenuParams params)
    {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View v)
            {
                addMenu(v.getContext(), params);
            }

            @Override
            public void onViewDetachedFromWindow(View v)
            {
                removeMenu(v.getContext(), params);
            }
        });
        if (view.isAttachedToWindow())
        {
            addMenu(view.getContext(), params);
        }
    }

    private static Activity context2Activity(Context context)
    {
        return context == null ? null : UtilsAndroid.getActivityContext(context);
    }

    private static FragmentManager fragmentManager(Context context)
    {
        Activity activity = context2Activity(context);
        if (activity instanceof FragmentActivity && !activity.isFinishing())
        {
            return ((FragmentActivity) activity).getSupportFragmentManager();
        }
        return null;
    }

    /**
     * A menu resource with the visibility of its items and their click listeners.
     */
    public static class MenuParams
    {
        private final int                                              mMenuId;
        private final Map<Integer, Boolean>                            mItemVisibility = new HashMap<>();
        private final Map<Integer, MenuItem.OnMenuItemClickListener> mListener       = new HashMap<>();
        /** The fragment that shows this menu while it is added. */
        private MenuManagerFragment                                    mFragment;

        public MenuParams(int menuId)
        {
            mMenuId = menuId;
        }

        public int getMenuId()
        {
            return mMenuId;
        }

        public Map<Integer, Boolean> getItemVisibility()
        {
            return mItemVisibility;
        }

        public Map<Integer, MenuItem.OnMenuItemClickListener> getListener()
        {
            return mListener;
        }

        public MenuParams setItemVisibility(int itemId, boolean visible)
        {
            mItemVisibility.put(itemId, visible);
            return this;
        }

        public MenuParams addMenuItemListener(int itemId, MenuItem.OnMenuItemClickListener listener)
        {
            mListener.put(itemId, listener);
            return this;
        }

        /**
         * Saves the item visibility into a view's or fragment's saved state.
         */
        public void store(Bundle bundle)
        {
            Bundle visibility = new Bundle();
            for (Map.Entry<Integer, Boolean> entry : mItemVisibility.entrySet())
            {
                visibility.putBoolean(String.valueOf(entry.getKey()), entry.getValue());
            }
            bundle.putBundle(stateKey(), visibility);
        }

        /**
         * Takes the item visibility back from a saved state written by {@link #store}.
         */
        public void restore(Bundle bundle)
        {
            Bundle visibility = bundle.getBundle(stateKey());
            if (visibility != null)
            {
                for (String key : visibility.keySet())
                {
                    mItemVisibility.put(Integer.valueOf(key), visibility.getBoolean(key));
                }
            }
        }

        private String stateKey()
        {
            return "MenuManager.menu." + mMenuId;
        }
    }
}
