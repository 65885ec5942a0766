package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.content.Context;
import android.view.View;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.UtilUpload;
import de.brilaro.cewe.applib.print.ui.task.b_listprints.AbsUIS_PrintList;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.shoppingcart.Cart;

/**
 * The photo prints tile: photos, the device's camera roll, all its photos chosen, the settings for
 * all prints, the print list; the first print edited (UIS_EditPrint: the whole photo printed instead
 * of the classic crop) and kept in the list when going back; then to the cart, whose upload size (as
 * the checkout measures it on a mobile connection) counts the three photos; the cart's Edit opens the
 * prints' options, whose Delete takes them out of the cart, from the app's start (see {@link ProductFlows}).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PhotoPrintsFlowJobTest {
    @Test
    public void photoPrintsOfTheCameraRollAreEditedInTheListAndReachTheCart() throws Exception {
        AppHost.addPhotos(3);
        assertEquals("UIS_XTCIPrintList", ProductFlows.flow(host -> {
            View bar = host.find("@class/ViewButtonNavigationBottomBar"); // the list's bottom bar, at its own height
            assertEquals(bar.getMeasuredHeight(), bar.getHeight());
            ProductFlows.steps(host, "@id/format_textview", "UIS_EditPrint", "Classic", "Original");
            host.back();
            ProductFlows.steps(host, "UIS_XTCIPrintList");
            CWProjectAbstractPrints prints = (CWProjectAbstractPrints) ((AbsUIS_PrintList<?, ?>) host.state()).getProject();
            assertEquals(PrintAspectRatio.ORIGINAL, prints.getPrints().get(0).aspectRatio().get());
            ProductFlows.steps(host, "@id/next_button_icon", "UIS_Shoppingcart");
            ProductFlows.waitFor(host, "0.57 €"); // three prints 10x15 at the order service's 0.19 € each
            ProductFlows.waitFor(host, "1×#2"); // the count beside the title, as on the stepper
            Context context = host.activity();
            Cart cart = ((CWMCart) UIController.getInstance(context).getCEWE().getModule(CWMCart.class)).getCartmanager().getCart();
            assertEquals(3, ProductFlows.await(host, () -> UtilUpload.getMegaBytesToUpload(AbsApplicationCewe.getWorkspace(context), cart)).numberOfFiles);
            ProductFlows.steps(host, "Edit", "Delete", "Yes");
            ProductFlows.waitUntil(host, "the prints stayed in the cart", () -> ((CWMCart) UIController.getInstance(context).getCEWE()
                    .getModule(CWMCart.class)).getCartmanager().getCart().getOrders().isEmpty());
        }, "@id/format_textview", "Photo prints", "Photos", "Camera roll", "Select all",
                "@id/next_button", "UIS_SettingsForAllPrints", "@id/next_button", "UIS_XTCIPrintList"));
    }
}
