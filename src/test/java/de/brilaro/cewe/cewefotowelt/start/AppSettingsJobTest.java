package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.utils.push.FirebasePushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app settings of the side menu from the app's start (see {@link AppHost}): the push switch
 * (shown where the order service lets the key account push) switches push on, which is kept when
 * the settings are left and opened again, and shown off on return once the system blocks the
 * app's notifications; the home address is set on the map through its place
 * search and deleted again.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp-mdpi") // tall enough for the whole side menu
public class AppSettingsJobTest {

    private static CompoundButton pushSwitch(AppHost host) throws InterruptedException {
        ProductFlows.waitUntil(host, "no push switch", () -> host.shown("@id/setting_switch")); // the row loads the stored settings first
        return (CompoundButton) host.find("@id/setting_switch");
    }

    private static String homeAddress(AppHost host) {
        return String.valueOf(((TextView) host.find("@id/home_address")).getText()).trim();
    }

    @Test
    public void thePushSwitchIsKeptAndTheHomeAddressIsSetOnTheMap() throws Exception {
        SideMenuJobTest.developmentMode(false);
        AppHost host = AppHost.start();
        try {
            host.awaitStart(300_000);
            assertEquals("UIS_MainStart", host.state().getClass().getSimpleName());

            SideMenuJobTest.sideMenu(host, "App settings");
            // Firebase's push service runs on the device
            assertTrue(FirebasePushManager.isPushServiceEnabled(host.activity()));
            boolean on = pushSwitch(host).isChecked();
            host.tap("@id/setting_switch");
            host.settle(3000);
            assertEquals(!on, pushSwitch(host).isChecked());
            host.back();
            host.settle(2000);
            SideMenuJobTest.sideMenu(host, "App settings");
            host.settle(2000);
            assertEquals("push is kept: " + host.describe(), !on, pushSwitch(host).isChecked());
            if (!pushSwitch(host).isChecked()) {
                host.tap("@id/setting_switch"); // push on again
                host.settle(3000);
            }
            assertTrue("push is on", pushSwitch(host).isChecked());
            // the device's notifications are then blocked in the system's settings
            Shadows.shadowOf(host.activity().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);

            // the home address: a place searched on the map, applied, then deleted
            assertEquals("No home address chosen", homeAddress(host));
            host.tap("Set");
            host.settle(3000);
            assertEquals("MapActivity", host.activity().getClass().getSimpleName());
            host.type("Search", "Meerweg Oldenburg");
            host.imeAction("@id/autocomplete_fragment");
            host.settle(3000);
            host.tap("Apply");
            host.settle(3000);
            assertEquals("Meerweg 30, 26133 Oldenburg, Germany", homeAddress(host));
            // back from the map, the settings show push switched off, as the system blocks it
            assertFalse("push blocked: " + host.describe(), pushSwitch(host).isChecked());
            host.tap("Delete");
            host.settle(3000);
            assertEquals("No home address chosen", homeAddress(host));
        } finally {
            host.stop();
        }
    }
}
