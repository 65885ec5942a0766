package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.sources.Common;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS_Editor;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.prints.PrintsEditor;
import de.brilaro.cewe.prints.model.PrintCollection;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import std.datasource.abstractions.dao.Id;

/**
 * The cloud from the app's start (see {@link AppHost}): the order service's offer names it, so the
 * start screen's Open tab has its online side with the cloud's sign-in, which refuses a wrong
 * password with the app's message and takes the right one (the cloud replacement's demo user);
 * signed in, the cloud is a source of the photo prints' photo selection, and its three photos
 * become the prints of the print list; the prints project then names the cloud as the online source
 * that its export and upload sign in to.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CloudPhotosJobTest {
    @Test
    public void signedInTheCloudsPhotosBecomePrints() throws Exception {
        AppHost host = AppHost.start();
        try {
            host.awaitStart(300_000);
            signIn(host);
            String cloud = host.activity().getString(R.string.vfs_cwcloud);
            String timeline = host.activity().getString(R.string.cmp_timeline);
            assertEquals("UIS_XTCIPrintList", ProductFlows.flow(host, "@id/info_text", "Products", "Photo prints", "Photos",
                    cloud, timeline, "Select all", "@id/next_button", "UIS_SettingsForAllPrints", "@id/next_button", "UIS_XTCIPrintList"));
            PrintCollection prints = (PrintCollection) ((AbsUIS_Editor<?, ?, ?>) host.state()).getProject().getModel().get();
            Set<Id> photos = PrintsEditor.wrap(null, prints).groupById().keySet();
            assertEquals(3, photos.size());
            for (Id photo : photos) {
                assertEquals(photo.toString(), "cwcloud", photo.getDataSourceId());
            }
            Context context = host.activity();
            String project = ((AbsUIS_Editor<?, ?, ?>) host.state()).getProject().getId();
            assertEquals(List.of("cwcloud"), ProductFlows.await(host, () -> Common.scanProjectForOnlineSources(AbsApplicationCewe.getWorkspace(context), project).get()));
        } finally {
            host.stop();
        }
    }

    /**
     * Signs in to the cloud on the Open tab's online side as the user does: first with a wrong
     * password, which the app refuses with its message, then with the right one, after which the
     * sign-in form is gone.
     */
    static void signIn(AppHost host) throws InterruptedException {
        host.tap(host.activity().getString(R.string.nav_open));
        host.settle(1500);
        host.tap(ProjectsListJobTest.onScreen(host, "@id/online_projects"));
        ProductFlows.waitFor(host, "E-mail address");
        host.type("E-mail address", "demo@example.com");
        host.type("Password", "wrong");
        host.tap("@id/login_button");
        String refused = host.activity().getString(R.string.cmp_login_error_invalid);
        ProductFlows.waitFor(host, refused);
        host.tap("OK");
        host.settle(1000);
        host.type("wrong", "secret");
        host.tap("@id/login_button");
        ProductFlows.waitUntil(host, "the sign-in did not end", () -> !host.shown("@id/login_button"));
        assertFalse(host.shown(refused));
    }
}
