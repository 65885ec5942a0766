package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib_book.assistent.photobook.StyleSelectionFragmentPhotobook;
import de.brilaro.cewe.applib_book.assistent.photobook.UIS_AssistentTitlePB;
import de.brilaro.cewe.applib_book.assistent.photobook.UIS_StyleSelectionPhotobook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The photo book assistant from the start (see {@link AppHost}): the title screen of a photo book
 * takes a title, and its next button leads to the style selection with that title.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PhotobookAssistantTest {
    private static final long START_TIMEOUT = 300_000;
    /** The photo book A4 of the resource database (assets/cwresources.sql). */
    private static final int PHOTO_BOOK_A4 = 6812;

    @Test
    public void titleThenStyleSelection() throws Exception {
        AppHost host = AppHost.start();
        try {
            host.awaitStart(START_TIMEOUT);
            UIController controller = UIController.getInstance(host.activity());
            InfoAssistent settings = new InfoAssistent();
            settings.setIdArticle(PHOTO_BOOK_A4);
            settings.setNumTotalPages(26);
            ProjectSpecifics.switchToUISPhotobookTitle(UIStates.UIDirection.Forward, controller, settings);
            host.settle(2000);
            assertEquals(UIS_AssistentTitlePB.class, host.state().getClass());

            host.type("@id/pb_assist_title_input", "Summer 2026");
            host.tap("Next");
            // the style selection loads the styles before it shows
            ProductFlows.waitUntil(host, "the title page stays", () -> !(host.state() instanceof UIS_AssistentTitlePB));
            host.show("photobook style selection");
            assertEquals(UIS_StyleSelectionPhotobook.class, host.state().getClass());
            String[] name = new String[1];
            ((UIS_StyleSelectionPhotobook) host.state()).getFragmentView().withFragment(
                    (StyleSelectionFragmentPhotobook f) -> { name[0] = f.getInfoAssistant().getName(); return kotlin.Unit.INSTANCE; });
            host.settle(500);
            assertEquals("Summer 2026", name[0]);
        } finally {
            host.stop();
        }
    }
}
