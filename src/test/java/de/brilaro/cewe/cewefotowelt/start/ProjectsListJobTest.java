package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
 * an empty name.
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
            // back to the start screen through the side menu
            host.settle(3000);
            host.tap("Photo World");
            for (long end = System.currentTimeMillis() + 30_000; !shown(host, "Home"); host.settle(500)) {
                assertTrue("the side menu did not open", System.currentTimeMillis() < end);
                host.show("side menu"); // the drawer slides in with the frames drawn
            }
            host.tap("Home");
            waitFor(host, host.activity().getString(R.string.nav_open));
            host.tap(host.activity().getString(R.string.nav_open));
            waitFor(host, "@id/project_name");
            for (long end = System.currentTimeMillis() + 30_000; text(host, "@id/project_product_name").isEmpty(); host.settle(500)) {
                assertTrue("the project's tile stays empty", System.currentTimeMillis() < end);
            }
            String name = text(host, "@id/project_name");
            assertEquals("Postcard classic", text(host, "@id/project_product_name"));
            for (long end = System.currentTimeMillis() + 30_000; ((ImageView) host.find("@id/project_preview")).getDrawable() == null; host.settle(500)) {
                assertTrue("the project has no preview", System.currentTimeMillis() < end);
            }

            rename(host, "");
            assertEquals(name, text(host, "@id/project_name"));
            rename(host, "Holiday card");
            for (long end = System.currentTimeMillis() + 30_000; !"Holiday card".equals(text(host, "@id/project_name")); host.settle(500)) {
                assertTrue("the list shows " + text(host, "@id/project_name"), System.currentTimeMillis() < end);
            }
        } finally {
            host.stop();
        }
    }

    /** The project's overlay, its Rename, the new name typed and confirmed. */
    private static void rename(AppHost host, String newName) throws InterruptedException {
        host.tap("@id/project_preview");
        waitFor(host, "Rename");
        host.tap("Rename");
        waitFor(host, host.activity().getString(R.string.dlg_rename_project_message));
        host.type(text(host, "@id/project_name"), newName);
        host.tap("Rename"); // the dialog's button, above the overlay's entry
        host.settle(3000);
    }

    private static String text(AppHost host, String what) {
        TextView v = (TextView) host.find(what);
        assertNotNull(v);
        return v.getText().toString();
    }

    private static void waitFor(AppHost host, String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !shown(host, text); host.settle(500)) {
            assertTrue("no \"" + text + "\" within 30 s; screen: " + host.describe(), System.currentTimeMillis() < end);
        }
    }

    private static boolean shown(AppHost host, String text) {
        try {
            return host.find(text) != null;
        } catch (AssertionError notShown) {
            return false;
        }
    }
}
