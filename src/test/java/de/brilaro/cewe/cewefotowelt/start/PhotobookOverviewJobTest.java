/*
 * Checks that a stored photo book opens in the overview and that tapping one of its pages opens
 * the editor. The book is created and initialised on a worker thread while the test thread keeps
 * settling the host. The overview state is then pushed on the UI thread. The test polls the
 * window's view tree for visible half pages, taps the third one and polls until the state or
 * activity name contains "Editor".
 */
package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib_book.overview.UIS_PhotobookOverview;
import de.brilaro.cewe.applib_book.overview.components.book.ViewPhotobookOverviewHalfpage;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.projectmanager.meta.DTProjectStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The photo book overview from the app's start (see {@link AppHost}): a stored book of a design
 * style opens in the overview, which shows its pages; a tapped page opens in the editor.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PhotobookOverviewJobTest {
    /**
     * 300 s in milliseconds; bounds only the app's start, while later waits use
     * ProductFlows.TIMEOUT.
     */
    private static final long START_TIMEOUT = 300_000;
    /** The photo book A4 of the resource database (assets/cwresources.sql). */
    static final int PHOTO_BOOK_A4 = 6812;
    /** A design style of the design service replacement (stubs/servers/de/obberix/dlp/data). */
    static final String DESIGN_STYLE = "3001";

    /**
     * Depth-first, in child order, so the list's indexes follow the tree's order. A visible half
     * page is added without searching its children; any other view group is searched.
     */
    static void halfPages(View v, List<ViewPhotobookOverviewHalfpage> into) {
        if (v instanceof ViewPhotobookOverviewHalfpage && v.getVisibility() == View.VISIBLE) {
            into.add((ViewPhotobookOverviewHalfpage) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                halfPages(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    @Test
    public void aStoredBookOpensInTheOverviewAndATappedPageInTheEditor() throws Exception {
        AppHost host = AppHost.start();
        try {
            host.awaitStart(START_TIMEOUT);
            Context context = host.activity();
            UIController controller = UIController.getInstance(context);
            // the workspace is not to be used on the main thread
            CWProjectBook[] made = new CWProjectBook[1];
            Throwable[] failed = new Throwable[1];
            // One-element arrays let the lambda hand its result and any Throwable back to the test
            // thread, which rethrows the failure as an AssertionError.
            Thread maker = new Thread(() -> {
                try {
                    made[0] = AbsApplicationCewe.getWorkspace(context)
                            .create(CWProjectBook.class, "Holiday", DTProjectStatus.ProjectStatus.Normal).get();
                    made[0].initEmpty(PHOTO_BOOK_A4, "Holiday", "Holiday", 26, controller.getCEWE()
                            .getModule(CWMResources.class).getFactory().getDlcManager().getDesignStyle(DESIGN_STYLE));
                } catch (Throwable t) {
                    failed[0] = t;
                }
            });
            maker.start();
            // Settles in 200 ms steps instead of joining, so the main looper keeps running while
            // the worker creates the book.
            while (maker.isAlive()) {
                host.settle(200);
            }
            if (failed[0] != null) {
                throw new AssertionError("the book was not created", failed[0]);
            }
            CWProjectBook book = made[0];

            // The state change is posted to the UI thread; the supplier builds the overview for
            // the created book's id only when the state is entered.
            host.activity().runOnUiThread(() -> UIStates.setGoing(UIStates.UIDirection.Forward, controller,
                    () -> new UIS_PhotobookOverview(controller, book.getId())));
            List<ViewPhotobookOverviewHalfpage> pages = new ArrayList<>();
            // Polls once a second until at least three half pages are shown or the timeout passes.
            // The list is cleared each round because halfPages only appends.
            for (long end = System.currentTimeMillis() + ProductFlows.TIMEOUT; pages.size() < 3 && System.currentTimeMillis() < end; ) {
                host.settle(1000);
                pages.clear();
                halfPages(host.activity().getWindow().getDecorView(), pages);
            }
            // Checked after the loop even if it timed out, so a wrong state is reported before a
            // short page count.
            assertEquals("UIS_PhotobookOverview", host.state().getClass().getSimpleName());
            // the cover, then the first double page: its right side is the first page
            assertTrue("pages shown: " + pages.size() + "; " + host.describe(), pages.size() >= 3);

            // Index 2 is the third visible half page in tree order.
            pages.get(2).performClick();
            String shown = "";
            // Starts from an empty string so the loop runs at least once; "Editor" may match
            // either the state's or the activity's simple name.
            for (long end = System.currentTimeMillis() + ProductFlows.TIMEOUT; !shown.contains("Editor") && System.currentTimeMillis() < end; ) {
                host.settle(1000);
                shown = host.state().getClass().getSimpleName() + " in " + host.activity().getClass().getSimpleName();
            }
            assertTrue("editor expected, shown: " + shown, shown.contains("Editor"));
        } finally {
            // Runs in finally so the host is stopped even after a failed assertion or a creation
            // error.
            host.stop();
        }
    }
}
