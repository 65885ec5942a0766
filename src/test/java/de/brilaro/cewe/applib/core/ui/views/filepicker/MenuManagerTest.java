/*
 * Drives MenuManager against a real FragmentActivity under Robolectric. A menu is added with its
 * item hidden, shown after an update, clicked through the listener held in its params, and then
 * removed. The helper optionsMenu builds the activity's options menu anew on each call. Each check
 * therefore sees what the activity would put in its bar at that moment.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.Window;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.brilaro.cewe.cewefotowelt.R;

/**
 * A view's menu reaches the activity's bar through MenuManager and MenuManagerFragment: items
 * shown or hidden as the params say, clicks going to the params' listeners, gone once removed.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuManagerTest {

    @Test
    public void menuShownUpdatedAndRemoved() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicBoolean clicked = new AtomicBoolean();
        MenuManager.MenuParams params = new MenuManager.MenuParams(R.menu.hint_action)
                .setItemVisibility(R.id.hintAction, false)
                .addMenuItemListener(R.id.hintAction, item -> {
                    clicked.set(true);
                    return true;
                });

        MenuManager.addMenu(activity, params);
        // Idles the main looper so anything addMenu queued there has run before the menu is built;
        // the removal below is followed by the same idle.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = optionsMenu(activity);
        assertFalse(menu.findItem(R.id.hintAction).isVisible());

        // The update is checked on the Menu built before, without building a new one, so
        // updateMenu has to change the visibility of that item in place.
        params.setItemVisibility(R.id.hintAction, true);
        MenuManager.updateMenu(activity, params);
        assertTrue(menu.findItem(R.id.hintAction).isVisible());
        // performIdentifierAction takes the item's click path, which reaches the listener
        // registered through addMenuItemListener and sets the flag.
        menu.performIdentifierAction(R.id.hintAction, 0);
        assertTrue(clicked.get());

        MenuManager.removeMenu(activity, params);
        shadowOf(Looper.getMainLooper()).idle();
        // After removal, a freshly built menu lacks the item altogether, so findItem returns null
        // rather than a hidden item.
        assertNull(optionsMenu(activity).findItem(R.id.hintAction));
    }

    /**
     * onCreatePanelMenu fills a new MenuBuilder and onPreparePanel then applies the prepare step,
     * in the order a bar uses; each call returns a separate Menu.
     */
    private static Menu optionsMenu(FragmentActivity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }
}
