package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.postcard.ui.task.editor.UIS_EditorPostcard;
import de.brilaro.cewe.applib.postcard.ui.task.editor.cwprjenginectrl.PrjEngineCtrlPostcard;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * A project link from the app's start (see {@link AppHost}): the app started by
 * photoworld://editor?project_android=&lt;url&gt; downloads the project file from that URL (a postcard
 * that the app exported, on the download host's replacement), imports it and opens it in its editor; the card's
 * address side shows its stamp, a file of the project (which the import names in the new project's data source).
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
            ProductFlows.waitUntil(host, "no editor", () -> host.state() instanceof UIS_Editor);
            host.show("project link");
            assertTrue(host.versionCheck.requests.toString(), host.versionCheck.requests.contains("downloads.example/postcard.cwx 200"));
            assertEquals("UIS_EditorPostcard", host.state().getClass().getSimpleName());
            PrjEngineCtrlPostcard ctrl = ((UIS_EditorPostcard<?>) host.state()).getPrjEngineCtrl();
            PostcardAddressJobTest.turnToAddressSide(host, ctrl);
            host.settle(3000);
            ProjectDocument doc = (ProjectDocument) ((UIS_EditorPostcard<?>) host.state()).getProject().getModel().get();
            PostcardAddressJobTest.assertStampShown(ctrl, doc, ctrl.getView(host.activity()));
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                assertTrue("the stamp's file was not found: " + item.throwable, item.throwable == null || !String.valueOf(item.throwable.getMessage()).startsWith("not able to load imagedata"));
            }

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
