package de.brilaro.cewe.cewefotowelt.start;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The store finder of My account's "Your store", from the app's start (see {@link ProductFlows}):
 * it lists the order service's stores near the device (in Oldenburg) and, once a postcode or town is
 * searched, near that place; the store chosen there becomes the account's store.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StoreFinderJobTest {
    private static DrawerLayout drawer(View v) {
        if (v instanceof DrawerLayout) {
            return (DrawerLayout) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            DrawerLayout d = drawer(((ViewGroup) v).getChildAt(i));
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void aStoreNearASearchedTownBecomesTheAccountsStore() throws Exception {
        AppHost.setDeviceLocation(53.1205, 8.2355);
        AppHost host = AppHost.start();
        try {
            host.awaitStart(300_000);
            DrawerLayout drawer = drawer(host.activity().getWindow().getDecorView());
            drawer.openDrawer(GravityCompat.START, false); // the side menu, as its button opens it
            ProductFlows.steps(host, "My account");
            ProductFlows.waitFor(host, "Reset password");
            host.type("E-mail address", "demo@example.com");
            host.type("Password", "secret");
            ProductFlows.steps(host, "@id/login_button");
            ProductFlows.waitFor(host, "Photo Shop Central\nHauptstrasse 1\n26121 Oldenburg"); // the account's store

            ProductFlows.steps(host, "Your store");
            ProductFlows.waitFor(host, "Photo Shop Central"); // the store near the device
            for (String[] search : new String[][] {{"28195", "Photo Shop Station"}, {"Oldenburg", "Photo Shop Central"}, {"Bremen", "Photo Shop Station"}}) {
                host.type("@class/DelayAutoCompleteTextView", search[0]); // a postcode or town of the geocoder's table
                host.imeAction("@class/DelayAutoCompleteTextView");
                ProductFlows.waitFor(host, search[1]); // the list changes from the other store's to this one's
            }
            ProductFlows.steps(host, "Photo Shop Station");
            ProductFlows.steps(host, "Change store");
            ProductFlows.waitFor(host, "Photo Shop Station\nBahnhofsplatz 5\n28195 Bremen");
        } finally {
            host.stop();
        }
    }
}
