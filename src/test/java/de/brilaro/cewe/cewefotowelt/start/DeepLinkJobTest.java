package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.book.ProjectDocumentBook;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A deep link from the app's start (see {@link AppHost}): the app started by an editor link
 * (photoworld://editor/&lt;article&gt;?content=&lt;json&gt;, which the start activity's intent filter
 * takes) opens a new project of that article in its editor; a photo book whose link names no design
 * style gets the style the code falls back to (125105, from the design service).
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
            for (int i = 0; i < 60 && !(host.state() instanceof UIS_Editor); i++) {
                host.settle(1000);
            }
            host.show("editor link");
            assertEquals("UIS_EditorPhotobook", host.state().getClass().getSimpleName());
            CWProjectBook book = (CWProjectBook) ((UIS_Editor<?, ?, ?, ?>) host.state()).getProject();
            assertEquals(Collections.singletonList(6812), book.getArticleIds());
            assertEquals("125105", ((ProjectDocumentBook) book.getModel().get()).getDesignStyle());
        } finally {
            host.stop();
        }
    }
}
