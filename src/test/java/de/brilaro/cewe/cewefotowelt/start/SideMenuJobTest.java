package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.intents.procedures.ProcedureOrderId;
import de.brilaro.cewe.applib.core.modules.SharedPreferencesConfig;
import de.brilaro.cewe.applib.core.ui.form.CheckboxWithInfoButton;
import de.brilaro.cewe.applib.core.ui.task.order_status.OrderInfoQueryActivity;
import de.brilaro.cewe.cewefotowelt.ActivityCeweFotowelt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app settings, the info screen, the price list (Photos at a store and by post, the photo book's type, the square desk calendar's table), the account (a wrong password first; its Delete account page, the newsletter page's advertising switch) and the order status
 * through the side menu, from the app's start (see {@link AppHost}).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp-mdpi") // tall enough for the whole side menu
public class SideMenuJobTest {
    private static final long START_TIMEOUT = 300_000;

    /** Sets the configuration's developer mode (its default follows the build type) before the start. */
    static void developmentMode(boolean on) {
        SharedPreferencesConfig config = SharedPreferencesConfig.getInstance();
        // entry name of CWMConfiguration.PhotoworldConfiguration.DEVELOPMENT_MODE
        config.getEntry("DEVELOPMENT_MODE").setBoolean(on);
        config.commit();
    }

    private static String stateName(AppHost host) {
        return host.state() == null ? "none" : host.state().getClass().getSimpleName();
    }

    private static DrawerLayout drawer(View v) {
        if (v instanceof DrawerLayout) {
            return (DrawerLayout) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                DrawerLayout d = drawer(((ViewGroup) v).getChildAt(i));
                if (d != null) {
                    return d;
                }
            }
        }
        return null;
    }

    /** Opens the side menu (the drawer the action bar's menu button opens) and taps an item. */
    static void sideMenu(AppHost host, String item) throws Exception {
        DrawerLayout d = drawer(host.activity().getWindow().getDecorView());
        if (d == null) {
            throw new AssertionError("no side menu on the screen: " + host.describe());
        }
        d.openDrawer(GravityCompat.START, false);
        host.settle(500);
        host.tap(item);
        host.settle(2000);
    }

    /** The view's alpha as drawn: its own times its parents'. */
    private static float shownAlpha(View v) {
        float alpha = v.getAlpha();
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            alpha *= ((View) p).getAlpha();
        }
        return alpha;
    }

    /** Opens the newsletter page and waits until it shows the stored user (its hidden status updates box, stored on, ticked). */
    private static void openNewsletter(AppHost host) throws InterruptedException {
        ProductFlows.steps(host, "Newsletter and notifications");
        ProductFlows.waitUntil(host, "the user did not load", () -> ((CheckboxWithInfoButton) host.find("@id/checkbox_container")
                .findViewById(R.id.cb_order_related_status_updates)).isChecked());
        host.settle(1000); // the switch's fades
    }

    @Test
    public void theSideMenuOpensTheAppSettingsTheInfoTheAccountAndTheOrderStatus() throws Exception {
        developmentMode(false);
        AppHost host = AppHost.start();
        try {
            host.awaitStart(START_TIMEOUT);
            assertEquals("UIS_MainStart", stateName(host));

            sideMenu(host, "App settings");
            assertEquals("UIS_AppSettings", stateName(host));
            host.back();
            host.settle(2000);
            sideMenu(host, "Info");
            assertEquals("UIS_Info", stateName(host));
            host.back();
            host.settle(2000);

            // the price list: Photos lists its print with its price per photo from each quantity step (below its quantity
            // and delivery choices, Spinners of AdapterArray), at a store first, by post once chosen;
            // the photo book lists its type, named as a book, with the price of the type's article
            sideMenu(host, "Prices");
            ProductFlows.waitFor(host, "Photos");
            host.tap("Photos");
            ProductFlows.waitFor(host, "Photo 10x15");
            ProductFlows.waitFor(host, "Collect at 23617");
            ProductFlows.waitFor(host, "from 100 Photos");
            ProductFlows.waitFor(host, "0.13 € per photo");
            ProductFlows.steps(host, "Collect at 23617", "Delivery by post");
            ProductFlows.waitFor(host, "0.15 € per photo");
            host.back();
            ProductFlows.waitFor(host, "Photo book");
            host.tap("Photo book");
            ProductFlows.waitFor(host, "Large photo book");
            ProductFlows.waitFor(host, "from 29.95 €*");
            host.back();
            host.settle(1000);
            // the square desk calendar goes through its paper step to its table with a price
            ProductFlows.steps(host, "Calendars", "Desk calendars", "Square desk calendar", "Print paper, matt");
            ProductFlows.waitFor(host, "13.95 €");
            for (int i = 0; i < 4; i++) {
                host.back();
                host.settle(1000);
            }
            host.back();
            ProductFlows.waitUntil(host, "the price list did not close", () -> host.activity() instanceof ActivityCeweFotowelt);

            // the account: a wrong password is told as such; the login screen's result opens the account's overview
            sideMenu(host, "My account");
            host.type("E-mail address", "demo@example.com");
            host.type("Password", "wrong");
            host.tap("Log in");
            host.settle(3000);
            host.find("E-mail address or password is not correct for 23617 (Germany).");
            host.tap("OK");
            host.settle(1000);
            host.type("wrong", "secret");
            host.tap("Log in");
            host.settle(5000);
            assertEquals("UIS_MyAccount", stateName(host));
            host.find("Hello Erika Muster");
            host.tap("Delete account");
            host.settle(2000);
            host.find("Deleting your account removes all your data."); // the code fills in no account name
            host.back();
            host.settle(2000);

            // the newsletter page: its switch turned off locks advertising and fades the checkboxes; saved, the page
            // reopens so (the stored state goes through the switch's listener); turned on and saved, it reopens enabled
            openNewsletter(host);
            assertTrue(((CompoundButton) host.find("I want to receive advertising.")).isChecked());
            host.tap("I want to receive advertising.");
            ProductFlows.waitUntil(host, "the checkboxes did not fade", () -> shownAlpha(host.find("@id/cb_newsletter")) == 0f);
            host.tap("Save");
            ProductFlows.waitFor(host, "Your settings were saved.");
            openNewsletter(host); // the save went back to the overview
            assertFalse(((CompoundButton) host.find("I want to receive advertising.")).isChecked());
            assertEquals(0f, shownAlpha(host.find("@id/cb_newsletter")), 0f);
            host.tap("@id/cb_newsletter");
            host.settle(1000);
            assertFalse("the faded newsletter box was ticked", ((CheckboxWithInfoButton) host.find("@id/cb_newsletter")).isChecked());
            host.tap("I want to receive advertising.");
            ProductFlows.waitUntil(host, "the checkboxes did not show", () -> shownAlpha(host.find("@id/cb_newsletter")) == 1f);
            host.tap("Save");
            ProductFlows.waitFor(host, "Your settings were saved.");
            openNewsletter(host);
            assertTrue(((CompoundButton) host.find("I want to receive advertising.")).isChecked());
            assertEquals(1f, shownAlpha(host.find("@id/cb_newsletter")), 0f);
            host.tap("@id/cb_newsletter");
            ProductFlows.waitUntil(host, "the newsletter box was not ticked", () -> ((CheckboxWithInfoButton) host.find("@id/cb_newsletter")).isChecked());
            host.back();
            host.settle(2000);
            host.back();
            host.settle(2000);

            // an order number that the running app is handed (not at its start) opens the order status once
            Bundle order = new Bundle();
            order.putString(ProcedureOrderId.KEY_ORDER_ID, "543001-000999");
            new ProcedureOrderId().apply(host.activity(), order, false);
            int opened = 0;
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100)) {
                ShadowLooper.idleMainLooper();
                for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    opened += new ComponentName(RuntimeEnvironment.getApplication(), OrderInfoQueryActivity.class).equals(i.getComponent()) ? 1 : 0;
                }
            }
            assertEquals(1, opened);

            // the order status of a number that the order service does not know
            sideMenu(host, "Order status");
            host.type("@id/edit_order_id", "543001-000999");
            host.tap("@id/select");
            host.settle(3000);
            host.find("This order number is unknown.");
        } finally {
            host.stop();
        }
    }
}
