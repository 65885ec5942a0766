package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.brilaro.cewe.applib.postcard.ui.task.editor.UIS_EditorPostcard;

/**
 * The postcard's style choice lists the resources' postcard templates; choosing one makes a
 * postcard of it and opens the postcard editor, from the app's start (see {@link AppHost}); in the
 * editor, the card's photo area leads to the photo selection (the photo bar's sources).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PostcardEditorJobTest {
    @Test
    public void choosingAStyleOpensThePostcardEditor() throws Exception {
        AppHost host = AppHost.start();
        try {
            host.awaitStart(300_000);
            assertEquals("UIS_MainStart", state(host));
            // the tiles fill in and move in with their page: a tap that comes too early is tapped again
            tapUntil(host, "Postcards", "UIS_MainStart", true);
            tapUntil(host, "Postcard", "UIS_Style", true);
            // the chosen template is copied in the background; it is chosen once
            tapUntil(host, "Frei_Klassik", "UIS_EditorPostcard", false);
            assertEquals("UIS_EditorPostcard", state(host));
            // a tap on the card's empty photo area selects it, a tap on the selected area opens the photo bar
            View page = ((UIS_EditorPostcard<?>) host.state()).getPrjEngineCtrl().getView(host.activity());
            for (long end = System.currentTimeMillis() + ProductFlows.TIMEOUT; !host.shown("Camera roll"); host.settle(1500)) {
                assertTrue("the photo bar with the photo sources did not open", System.currentTimeMillis() < end);
                host.tap(page);
            }
        } finally {
            host.stop();
        }
    }

    /** Taps the text once shown (again while the state stays another, if asked) until the state is reached; {@link ProductFlows#TIMEOUT} at most. */
    private static void tapUntil(AppHost host, String text, String state, boolean again) throws InterruptedException {
        boolean tapped = false;
        for (long end = System.currentTimeMillis() + ProductFlows.TIMEOUT; System.currentTimeMillis() < end; host.settle(1000)) {
            if (tapped && state.equals(state(host))) {
                return;
            }
            if (!tapped || again) {
                try {
                    host.tap(text);
                    tapped = true;
                } catch (AssertionError notYet) {
                    // not shown yet
                }
            }
        }
    }

    private static String state(AppHost host) {
        return host.state() == null ? "none" : host.state().getClass().getSimpleName();
    }
}
