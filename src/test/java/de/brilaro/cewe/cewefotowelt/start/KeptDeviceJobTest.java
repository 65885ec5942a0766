package de.brilaro.cewe.cewefotowelt.start;

import de.brilaro.cewe.applib.postcard.ui.task.editor.UIS_EditorPostcard;
import de.brilaro.cewe.wdyppm.v1.GroupId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A project of the app's earlier process on the same device: the start command in a process of its
 * own (with a device directory and a camera photo) makes a postcard with the camera photo and a
 * recipient, then the developer mode's Reload (which deletes the downloadable resources, the fonts
 * among them) ends the process (as in {@link UpdateCheckNewVersionJobTest}); the app's next process,
 * on the kept device storage, opens the postcard (whose address text needs its font) from the Open
 * tab with the photo drawn, and orders it: the order is made (its photo area's mask among its files)
 * and the card payment page names it (a postcard is not paid by invoice: the checkout withholds it
 * for a direct article).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON) // created after the first process's storage is in place
public class KeptDeviceJobTest {

    @Test
    public void theNextProcessOpensTheSavedPostcardWithItsPhotoAndOrdersIt() throws Exception {
        AppHost host = DeviceStorage.nextProcess("device-kept", 1, "tap:Postcards;wait:3;tap:Postcard;wait:3;tap:Frei_Klassik;wait:10;"
                + "tap:Photos;wait:3;tap:Camera roll;wait:5;tap:@35,143;wait:3;tap:@35,143;wait:5;" // the photo
                + "tap:@334,614;wait:10;tap:@140,466;wait:3;tap:@140,466;tap:Edit address;wait:3;" // the address side's block
                + "type:First name=Erika;type:Last name=Mustermann;type:Street=Heidestrasse 17;type:Postal code=51147;"
                + "type:City=Koeln;tap:Use this address;wait:5;tap:Photo World;wait:3;tap:Home;wait:5;"
                + "tap:Customer service;wait:3;hold:@class/AppCompatImageView;type:@class/AppCompatEditText=c3w3secret;tap:OK;"
                + "tap:Photo World;tap:Home;tap:Photo World;tap:Developer settings;tap:Execute#38;wait:60"); // Reload
        try {
            ProductFlows.steps(host, "Startscreen", "Open", "@id/project_preview", "Open", "UIS_EditorPostcard"); // the tab, then the overlay's entry
            // the card opens on the side last shown, its address side: its front shows the camera photo
            PostcardAddressJobTest.turnTo(host, ((UIS_EditorPostcard<?>) host.state()).getPrjEngineCtrl(), GroupId.ImageSide);
            ProductFlows.redCentre(host);
            ProductFlows.steps(host, "@id/action_cart", "Next", "@id/next_button_icon");
            host.type("E-mail address", "demo@example.com");
            host.type("Password", "secret");
            ProductFlows.steps(host, "@id/login_button", "OK", "VISA", "Apply");
            ProductFlows.steps(host, "I accept the terms and conditions.", "I have read the privacy policy.", "Buy");
            ProductFlows.waitFor(host, "Pay"); // the payment page's form
            host.find("Order 543001-");
        } finally {
            host.stop();
        }
    }
}
