package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A project link from the app's start (see {@link AppHost}): the app started by
 * photoworld://editor?project_android=&lt;url&gt; downloads the project file from that URL (a postcard
 * that the app exported, on the download host's replacement), imports it and opens it in its editor.
 * Links handed to the running app after it: an editor link opens a new photo book of its article,
 * then photoworld://transfer-complete shows the start screen (neither goes to the project again).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ProjectLinkJobTest {

    @Test
    public void aProjectLinkDownloadsThePostcardAndOpensIt() throws Exception {
        AppHost host = AppHost.start("photoworld://editor?project_android=https://downloads.example/postcard.cwx");
        try {
            host.awaitStart(300_000);
            for (int i = 0; i < 60 && !(host.state() instanceof UIS_Editor); i++) {
                host.settle(1000);
            }
            host.show("project link");
            assertTrue(host.versionCheck.requests.toString(), host.versionCheck.requests.contains("downloads.example/postcard.cwx 200"));
            assertEquals("UIS_EditorPostcard", host.state().getClass().getSimpleName());

            host.openLink("photoworld://editor/6812?content=%7B%7D");
            ProductFlows.steps(host, "UIS_EditorPhotobook");
            host.show("editor link");
            assertEquals("UIS_EditorPhotobook", host.state().getClass().getSimpleName());
            host.openLink("photoworld://transfer-complete");
            ProductFlows.steps(host, "UIS_MainStart");
            host.show("transfer complete link");
            assertEquals("UIS_MainStart", host.state().getClass().getSimpleName());
        } finally {
            host.stop();
        }
    }
}
