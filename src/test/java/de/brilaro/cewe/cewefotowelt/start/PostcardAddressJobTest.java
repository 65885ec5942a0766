package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AbsEngineTask;
import de.brilaro.cewe.applib.core.ui.task.editor.views.IViewNavigation;
import de.brilaro.cewe.applib.postcard.ui.task.editor.UIS_EditorPostcard;
import de.brilaro.cewe.applib.postcard.ui.task.editor.cwprjenginectrl.PrjEngineCtrlPostcard;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtmlWithAddress;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.UID;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The postcard's address, from the app's start (see {@link ProductFlows}): in the postcard editor
 * the navigation's next button turns the card to its address side, where the address block opens
 * the address form; the form refuses the address without its last name, and the typed address
 * is then shown on the card.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PostcardAddressJobTest {
    @Test
    public void aTypedAddressIsShownOnTheCard() throws Exception {
        AppHost host = AppHost.start();
        try {
            ProductFlows.flow(host, "Layouts", "Postcards", "Postcard", "Frei_Klassik", "UIS_EditorPostcard");
            UIS_EditorPostcard<?> editor = (UIS_EditorPostcard<?>) host.state();
            PrjEngineCtrlPostcard ctrl = editor.getPrjEngineCtrl();
            ProjectDocument doc = (ProjectDocument) editor.getProject().getModel().get();
            View page = ctrl.getView(host.activity());
            turnToAddressSide(host, ctrl);
            host.settle(3000);
            assertStampShown(ctrl, doc, page);
            RectF block = boundsOnPage(ctrl.getEngineEdit(), doc.getArea(UID.ARTWORK_ADDRESS));
            Bitmap example = drawn(page, block); // the address example that the empty card shows
            int[] at = new int[2];
            page.getLocationOnScreen(at);
            String center = "@" + Math.round(at[0] + block.centerX()) + "," + Math.round(at[1] + block.centerY());
            for (long end = System.currentTimeMillis() + ProductFlows.TIMEOUT; !host.shown("Use this address"); host.settle(1500)) {
                assertTrue("the address block opened no address form", System.currentTimeMillis() < end);
                host.tap(center); // selects the block, then opens its form
            }
            host.settle(2000);
            host.type("First name", "Erika");
            host.type("Street", "Heidestraße 17");
            host.type("Postal code", "51147");
            host.type("City", "Köln");
            host.tap("Use this address");
            host.settle(1500);
            assertTrue("the form without the last name was taken", host.shown("Please fill in this field."));
            AreaHtmlWithAddress address = doc.getArea(UID.ARTWORK_ADDRESS).getAbstraction(AreaHtmlWithAddress.class);
            assertTrue(address.isPlaceholderAddress());
            host.type("Last name", "Mustermann");
            host.tap("Use this address");
            ProductFlows.waitUntil(host, "the complete address was not taken", () -> !host.shown("Use this address"));
            host.settle(3000);
            assertFalse(address.isPlaceholderAddress());
            assertEquals("Mustermann", address.getAddress().getLastname());
            assertEquals("Heidestraße 17", address.getAddress().getStreet());
            assertEquals("51147", address.getAddress().getZip());
            assertEquals("Köln", address.getAddress().getCity());
            Bitmap typed = drawn(page, block);
            assertTrue("the card shows no text in the address block", ink(typed) > 0);
            assertNotEquals("the card still shows the address example", ink(example), ink(typed));
        } finally {
            host.stop();
        }
    }

    /**
     * Turns the editor's card to its address side with the navigation's next button, once the card is
     * laid out (a tap while it is not selects the card, whose colour panel then covers the navigation);
     * each tap has 10 s to turn it (a second tap turns it back), {@link ProductFlows#TIMEOUT} in all.
     */
    static void turnToAddressSide(AppHost host, PrjEngineCtrlPostcard ctrl) throws InterruptedException {
        turnTo(host, ctrl, GroupId.AddressSide);
    }

    /** The same to either side: on the address side the navigation's right button is the one back to the image side. */
    static void turnTo(AppHost host, PrjEngineCtrlPostcard ctrl, GroupId side) throws InterruptedException {
        host.settle(3000);
        for (long end = System.currentTimeMillis() + ProductFlows.TIMEOUT; ctrl.getCurrentPrjGrpId() != side; ) {
            assertTrue("the card did not turn to its " + side + "; screen: " + host.describe(), System.currentTimeMillis() < end);
            host.tap(nextButton(host.activity().getWindow().getDecorView()));
            for (int i = 0; i < 10 && ctrl.getCurrentPrjGrpId() != side; i++) {
                host.settle(1000);
            }
        }
    }

    /** The next button of the editor's page navigation: the right one of its two buttons. */
    static View nextButton(View v) {
        if (v instanceof IViewNavigation) {
            View next = null;
            for (View b : buttons(v, new java.util.ArrayList<>())) {
                if (next == null || b.getLeft() > next.getLeft()) {
                    next = b;
                }
            }
            return next;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = nextButton(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static java.util.List<View> buttons(View v, java.util.List<View> out) {
        if (v instanceof Button && v.isShown()) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                buttons(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The stamp's area shows its motive (the app's asset motive_postcard_01.png, dark blue) on the stamp. */
    static void assertStampShown(PrjEngineCtrlPostcard ctrl, ProjectDocument doc, View page) throws ReflectiveOperationException {
        Bitmap stamp = drawn(page, boundsOnPage(ctrl.getEngineEdit(), doc.getArea(UID.STAMP_USERAREA)));
        int motive = stamp.getPixel(stamp.getWidth() / 2, stamp.getHeight() / 2);
        assertTrue("the stamp shows no motive: " + Integer.toHexString(motive), Color.blue(motive) > 2 * Color.red(motive) + 40);
    }

    /** Where the page shows the area (the editor's own mapping: the card's orientation and the view's scale). */
    static RectF boundsOnPage(AbsEngineTask edit, Area area) throws ReflectiveOperationException {
        Method bounds = AbsEngineTask.class.getDeclaredMethod("getBoundsWnd", Area.class);
        bounds.setAccessible(true);
        return (RectF) bounds.invoke(edit, area);
    }

    /** The part of the page that the bounds cover, as drawn. */
    static Bitmap drawn(View page, RectF r) {
        Bitmap all = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(all));
        int left = Math.max(0, Math.round(r.left));
        int top = Math.max(0, Math.round(r.top));
        return Bitmap.createBitmap(all, left, top, Math.min(all.getWidth(), Math.round(r.right)) - left,
                Math.min(all.getHeight(), Math.round(r.bottom)) - top);
    }

    /** The number of dark (text) pixels. */
    private static int ink(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int c = b.getPixel(x, y);
                n += Color.red(c) + Color.green(c) + Color.blue(c) < 200 ? 1 : 0;
            }
        }
        return n;
    }
}
