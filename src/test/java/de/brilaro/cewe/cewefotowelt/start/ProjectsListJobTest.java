package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.brilaro.cewe.cewefotowelt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start screen's Open tab from the app's start (see {@link AppHost}): a postcard made from a
 * template is listed with its name, product and preview; its overlay renames it, after refusing
 * an empty name, and its export refuses a name that keeps a forbidden character while the user
 * types on.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ProjectsListJobTest {
    @Test
    public void aSavedProjectIsListedAndRenamed() throws Exception {
        AppHost host = AppHost.start();
        try {
            ProductFlows.flow(host, "Layouts", "Postcards", "Postcard", "Frei_Klassik", "UIS_EditorPostcard");
            home(host);
            host.tap(host.activity().getString(R.string.nav_open));
            ProductFlows.waitFor(host, "@id/project_name");
            ProductFlows.waitUntil(host, "the project's tile stays empty", () -> !text(host, "@id/project_product_name").isEmpty());
            String name = text(host, "@id/project_name");
            assertEquals("Postcard classic", text(host, "@id/project_product_name"));
            ProductFlows.waitUntil(host, "the project has no preview", () -> ((ImageView) onScreen(host, "@id/project_preview")).getDrawable() != null);

            rename(host, "");
            assertEquals(name, text(host, "@id/project_name"));
            rename(host, "Holiday card");
            ProductFlows.waitUntil(host, "the list shows no \"Holiday card\"", () -> "Holiday card".equals(text(host, "@id/project_name")));

            host.tap(onScreen(host, "@id/project_preview"));
            ProductFlows.waitFor(host, "Export");
            host.tap("Export");
            ProductFlows.waitFor(host, host.activity().getString(R.string.export_error_not_name));
            host.type("@class/EditText", "Holiday/card");
            ((EditText) host.find("@class/EditText")).append("s"); // one more letter typed
            assertFalse("export is offered for \"Holiday/cards\"", host.find("Export").isEnabled());
        } finally {
            host.stop();
        }
    }

    /**
     * Back to the start screen through the side menu's Home: the menu button opens the drawer,
     * which slides in with the frames drawn; a tap while the editor still builds is lost, so the
     * user taps again.
     */
    static void home(AppHost host) throws Exception {
        host.settle(3000);
        for (long end = System.currentTimeMillis() + ProductFlows.TIMEOUT; !"UIS_MainStart".equals(host.state().getClass().getSimpleName()); frames(host, 2500)) {
            assertTrue("the side menu's Home did not lead to the start screen", System.currentTimeMillis() < end);
            host.tap(host.shown("Home") ? "Home" : "Photo World");
        }
        frames(host, 3000); // the drawer slides out
    }

    /** Lets the given time pass with frames drawn, as a device draws them (a drawer moves with its frames). */
    private static void frames(AppHost host, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; host.settle(250)) {
            host.show("frame");
        }
    }

    /** The project's overlay, its Rename, the new name typed and confirmed. */
    private static void rename(AppHost host, String newName) throws InterruptedException {
        host.tap(onScreen(host, "@id/project_preview"));
        ProductFlows.waitFor(host, "Rename");
        host.tap("Rename");
        ProductFlows.waitFor(host, host.activity().getString(R.string.dlg_rename_project_message));
        host.type(text(host, "@id/project_name"), newName);
        host.tap("Rename"); // the dialog's button, above the overlay's entry
        host.settle(3000);
    }

    static String text(AppHost host, String what) {
        TextView v = (TextView) onScreen(host, what);
        assertNotNull(v);
        return v.getText().toString();
    }

    /**
     * The shown view of that id or text that lies on the screen: the start screen's pager keeps
     * its other pages, with their own project lists, beside the screen.
     */
    static android.view.View onScreen(AppHost host, String what) {
        for (int n = 1; ; n++) {
            android.view.View v = host.find(what + "#" + n);
            if (v.getGlobalVisibleRect(new android.graphics.Rect())) {
                return v;
            }
        }
    }
}
