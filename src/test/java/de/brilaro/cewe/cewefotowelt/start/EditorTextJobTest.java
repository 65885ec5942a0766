package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A text box typed onto a page, from the app's start (see {@link ProductFlows}): in the wall art
 * editor a text box of the Text bar is dragged onto the page, selected, and its keyboard button's
 * text field takes the text, which the project holds and the page shows.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EditorTextJobTest {
    private static final String KEYBOARD = "Tap to add a signature";

    @Test
    public void aTextBoxDraggedOntoThePageTakesTheTypedText() throws Exception {
        ProductFlows.flow(host -> {
            ProductFlows.dropTextBox(host);
            for (long end = System.currentTimeMillis() + ProductFlows.TIMEOUT; !host.shown(KEYBOARD); host.settle(1500)) {
                assertTrue("the text box's menu bar did not open; screen: " + host.describe(), System.currentTimeMillis() < end);
                host.tap("@class/ViewPrjEngineCewe");
            }
            // the selected text box's bounds on the page
            RectF box = ((UIS_Editor<?, ?, ?, ?>) host.state()).getPrjEngineCtrl().getSelAreaWindowBounds();
            host.tap(KEYBOARD);
            host.settle(1500);
            host.type("@class/EmojiAppCompatEditText", "Hello World");
            host.tap("OK");
            host.settle(3000);
            assertEquals("[Hello World]", texts((ProjectDocument) ((UIS_Editor<?, ?, ?, ?>) host.state()).getProject().getModel().get()).toString());
            // a second tap on the selected text box opens its text again (the finger lifts before the long press)
            host.tap("@class/ViewPrjEngineCewe");
            host.settle(1500);
            assertEquals("Hello World", ((TextView) host.find("@class/EmojiAppCompatEditText")).getText().toString());
            host.tap("OK");
            host.settle(3000);
            // the text box shows the text (black): its hint is gone once it holds a text
            int shown = 0;
            for (long end = System.currentTimeMillis() + ProductFlows.TIMEOUT; shown < 10 && System.currentTimeMillis() < end; host.settle(1000)) {
                shown = dark(ProductFlows.page(host), box);
            }
            assertTrue("dark pixels in the text box " + box + ": " + shown, shown >= 10);
        }, "Layouts", "Wall art", "Print on canvas", "Rectangular", "Next", "30 x 40 cm", "Next");
    }

    private static List<String> texts(ProjectDocument doc) {
        List<String> texts = new ArrayList<>();
        doc.eachArea(area -> {
            AreaHtml html = area.getAbstractionOrNull(AreaHtml.class);
            if (html != null) {
                texts.add(IHtmlTextEditorPPM.editHTML(html).getText());
            }
            return true;
        });
        return texts;
    }

    /** The number of dark pixels (the text's default colour is black) in the box. */
    private static int dark(Bitmap page, RectF box) {
        int n = 0;
        for (int y = Math.max(0, (int) box.top); y < Math.min(page.getHeight(), (int) box.bottom); y++) {
            for (int x = Math.max(0, (int) box.left); x < Math.min(page.getWidth(), (int) box.right); x++) {
                int c = page.getPixel(x, y);
                n += Color.red(c) < 128 && Color.green(c) < 128 && Color.blue(c) < 128 ? 1 : 0;
            }
        }
        return n;
    }
}
