package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brilaro.wiz.MergeStrategy;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.connector.datasource.WIZDataSource;

import de.brilaro.cewe.applib.core.ui.task.AbsUIS_Editor;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.CWVersion;
import de.brilaro.cewe.cmp2.Client;
import de.brilaro.cewe.cmp2.account.session.CMPLoginWithPassword;
import de.brilaro.cewe.cmp2.compat.CompatSession;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.wiz.CMPRemotePackRepository;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import std.datasource.DataSource;

/**
 * A project's way through the cloud from the app's start (see {@link AppHost}): signed in, a
 * postcard made on the device with a camera photo is uploaded from its overlay on the Open tab (the
 * project job service's push, whose transfer service posts its conclusion) and is then listed on
 * the online side; its device copy deleted, the online side still lists it; renamed on another
 * device (its copy pulled, changed and pushed with the app's sync code), it is downloaded from the
 * online side, and the device's copy, with the new name, opens in the postcard editor with its photo.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CloudProjectsJobTest {
    @Test
    public void aProjectIsUploadedAndDownloadedAgain() throws Exception {
        AppHost.addPhotos(1);
        AppHost host = AppHost.start();
        try {
            host.awaitStart(300_000);
            CloudPhotosJobTest.signIn(host);
            ProductFlows.flow(host, "Layouts", "Products", "Postcards", "Postcard", "Frei_Klassik", "UIS_EditorPostcard");
            ProductFlows.placeFirstPhoto(host);
            ProjectsListJobTest.home(host);
            host.tap(host.activity().getString(R.string.nav_open));
            host.settle(1500);
            host.tap(ProjectsListJobTest.onScreen(host, "@id/local_projects"));
            host.settle(1500);
            String upToDate = host.activity().getString(R.string.online_projects_state_up_to_date);
            overlayAction(host, host.activity().getString(R.string.online_projects_upload));
            ProductFlows.waitFor(host, upToDate);
            NotificationManager notifications = (NotificationManager) host.activity().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification uploaded = shadowOf(notifications).getNotification(R.id.notification_cmp_upload_conclusion);
            assertNotNull("the transfer service's conclusion", uploaded);

            host.tap(ProjectsListJobTest.onScreen(host, "@id/online_projects"));
            // the online side lists the project (its tile tells no size on the device)
            ProductFlows.waitUntil(host, "the online side lists no project", () -> onlineTile(host));
            // the device's copy deleted, the online copy stays
            host.tap(ProjectsListJobTest.onScreen(host, "@id/local_projects"));
            host.settle(1500);
            overlayAction(host, host.activity().getString(R.string.editor_contextmenu_delete));
            ProductFlows.waitUntil(host, "the device's copy was not deleted", () -> name(host).isEmpty());
            host.tap(ProjectsListJobTest.onScreen(host, "@id/online_projects"));
            ProductFlows.waitUntil(host, "the online copy is gone", () -> onlineTile(host));
            renameOnAnotherDevice(host, "Renamed on the tablet");
            overlayAction(host, host.activity().getString(R.string.online_projects_download));
            // the download ends with the transfer service's next conclusion (the tile's own message may give way
            // to a progress report that its bus hands on later); the device's side then lists the project
            ProductFlows.waitUntil(host, "the project was not downloaded", () -> shadowOf(notifications).getNotification(R.id.notification_cmp_upload_conclusion) != uploaded);
            host.settle(3000); // the online side takes in the job's end
            host.tap(ProjectsListJobTest.onScreen(host, "@id/local_projects"));
            ProductFlows.waitUntil(host, "the device's list shows no project", () -> deviceTile(host, "Renamed on the tablet") != null);
            overlayAction(host, deviceTile(host, "Renamed on the tablet").findViewById(R.id.project_preview), host.activity().getString(R.string.open));
            ProductFlows.waitForState(host, "UIS_EditorPostcard"); // the downloaded project opens
            assertEquals("Renamed on the tablet", ((AbsUIS_Editor<?, ?, ?>) host.state()).getProject().getDisplayName());
            ProductFlows.redCentre(host); // the page shows the camera photo
        } finally {
            host.stop();
        }
    }

    /** The listed project's name, or "" while the list shows none. */
    private static String name(AppHost host) {
        try {
            return ProjectsListJobTest.text(host, "@id/project_name");
        } catch (AssertionError none) {
            return "";
        }
    }

    private static boolean onlineTile(AppHost host) {
        if (name(host).isEmpty()) {
            return false;
        }
        View tile = (View) ProjectsListJobTest.onScreen(host, "@id/project_name").getParent();
        return ((TextView) tile.findViewById(R.id.project_size)).getText().length() == 0;
    }

    /** The listed tile of the project of that name with its size on the device (the list may show only a part of it), or null. */
    private static View deviceTile(AppHost host, String name) {
        for (int n = 1; host.shown("@id/project_name#" + n); n++) {
            TextView shown = (TextView) host.find("@id/project_name#" + n);
            View tile = (View) shown.getParent();
            if (shown.getText().toString().equals(name) && ((TextView) tile.findViewById(R.id.project_size)).getText().length() > 0) {
                return tile;
            }
        }
        return null;
    }

    /** Taps the listed project and, in its overlay, the action (confirming the app's question about mobile data). */
    private static void overlayAction(AppHost host, String action) throws InterruptedException {
        overlayAction(host, ProjectsListJobTest.onScreen(host, "@id/project_preview"), action);
    }

    /** Taps the project's preview and, in its overlay, the action. */
    private static void overlayAction(AppHost host, View preview, String action) throws InterruptedException {
        host.tap(preview);
        ProductFlows.waitFor(host, action);
        host.settle(1500); // the overlay switches from its loading view to the actions
        host.tap(action);
        host.settle(1500);
        if (host.shown(host.activity().getString(R.string.yes))) {
            host.tap(host.activity().getString(R.string.yes));
        }
    }

    /**
     * Another device of the same cloud account: it pulls the cloud's project into a copy of its
     * own, renames it there and pushes the change, with the app's sync code.
     */
    private static void renameOnAnotherDevice(AppHost host, String name) throws Exception {
        API api = new API("photoworld-android", "3.2.1-20240701-test-tablet", host.cmp.discoveryUrl());
        api.setClient(new Client("photoworld-android", "Photo World", CWVersion.parse("3.2.1-20240701-test-tablet"), "Tablet", 6822));
        api.setSession(api.account.session.post(new CMPLoginWithPassword("demo@example.com", "Tablet", "secret", true)).get());
        CompatSession cloud = new CompatSession(api);
        String remoteId = cloud.getProjects().get().get(0).getId();
        CMPRemotePackRepository remote = CMPRemotePackRepository.open(cloud, remoteId, null).get();
        Options options = Options.OptionsBuilder.createDefaultV1().create();
        File copy = Files.createTempDirectory("tablet").toFile();
        WIZDataSource tablet = WIZDataSource.createOrOpen("tablet", options, copy, "master").get();
        tablet.getWiz().pull("master", remote, MergeStrategy.AUTO_MERGE_OVERWRITE, false, null);
        tablet.destroy();
        tablet = WIZDataSource.createOrOpen("tablet", options, copy, "master").get();
        assertTrue(tablet.execute(DataSource.IsolationLevel.Best, tx -> Scrapers.writeProjectName(tx, name)).isOk());
        tablet.getWiz().push("master", remote, true, MergeStrategy.AUTO_MERGE_OVERWRITE, null);
        tablet.destroy();
    }
}
