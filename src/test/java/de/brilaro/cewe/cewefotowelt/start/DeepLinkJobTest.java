package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.postcard.ui.task.editor.UIS_EditorPostcard;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.book.ProjectDocumentBook;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * A deep link from the app's start (see {@link AppHost}): the app started by an editor link
 * (photoworld://editor/&lt;article&gt;?content=&lt;json&gt;, which the start activity's intent filter
 * takes) opens a new project of that article in its editor; a photo book whose link names no design
 * style gets the style the code falls back to (125105, from the design service); a postcard's link
 * without content makes a card without a template, whose address side renders its message area.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class DeepLinkJobTest {

    @Test
    public void anEditorLinkOpensAPhotoBookOfItsArticleInTheFallbackStyle() throws Exception {
        AppHost host = AppHost.start("photoworld://editor/6812?content=%7B%7D");
        try {
            host.awaitStart(300_000);
            ProductFlows.waitUntil(host, "no editor", () -> host.state() instanceof UIS_Editor);
            host.show("editor link");
            assertEquals("UIS_EditorPhotobook", host.state().getClass().getSimpleName());
            CWProjectBook book = (CWProjectBook) ((UIS_Editor<?, ?, ?, ?>) host.state()).getProject();
            assertEquals(Collections.singletonList(6812), book.getArticleIds());
            assertEquals("125105", ((ProjectDocumentBook) book.getModel().get()).getDesignStyle());

            // a link to a postcard without content makes the card without a template (PostcardEditor.initEmpty): the
            // message area of its address side, in the postcard text style, renders (on the page and in its preview)
            host.openLink("photoworld://editor/8838?content=%7B%7D");
            ProductFlows.steps(host, "UIS_EditorPostcard");
            PostcardAddressJobTest.turnToAddressSide(host, ((UIS_EditorPostcard<?>) host.state()).getPrjEngineCtrl());
            host.settle(3000);
            host.show("postcard link's address side");
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                assertTrue("a render failed: " + item.tag, item.msg == null || !item.msg.contains("failed to render"));
            }
        } finally {
            host.stop();
        }
    }
}
