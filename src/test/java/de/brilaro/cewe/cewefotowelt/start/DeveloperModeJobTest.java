package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The developer mode from the app's start (see {@link AppHost}), switched on as the user does: a
 * long press on the Customer service tab's header image opens the management console's code prompt,
 * where a wrong code does nothing and the developer mode's code switches it; the side menu then
 * leads to the developer settings, whose "Set PFC threads" run by its Execute button (no number)
 * shows its usage, and to the developer view and its deeplink tool.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class DeveloperModeJobTest {

    @Test
    public void theConsolesCodeSwitchesOnTheDeveloperViewWhoseDeeplinkToolOpens() throws Exception {
        AppHost host = AppHost.start();
        try {
            ProductFlows.flow(host, "We are happy to help you.", "Customer service");
            host.hold("@class/AppCompatImageView");
            host.settle(1000);
            host.type("@class/AppCompatEditText", "open.sesame");
            host.tap("OK");
            host.settle(1000);
            host.find("open.sesame"); // the prompt stays
            host.type("@class/AppCompatEditText", "c3w3secret");
            ProductFlows.steps(host, "OK", "Photo World", "Home", "Photo World", "Developer settings", "Execute#67"); // Set PFC threads
            assertEquals("Usage: pfc.threads <number>", ShadowToast.getTextOfLatestToast());
            host.back();
            ProductFlows.steps(host, "Photo World", "Developer view");
            assertEquals("UIS_Development", host.state().getClass().getSimpleName());
            host.tap("Send custom Deeplink");
            host.settle(1000);
            assertEquals("ActivityDeveloperSendDeeplink", host.activity().getClass().getSimpleName());
        } finally {
            host.stop();
        }
    }
}
