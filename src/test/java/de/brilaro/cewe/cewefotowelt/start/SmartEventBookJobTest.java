/*
 * Adds 40 camera photos, starts the app and polls its start screen until the smart event book tile
 * shows an event with its cover. It then taps through the event choice to the book overview and
 * checks that the working project's book holds camera photos. The search helper finds views, the
 * cover check reads visibility up the view tree, and the state-name helper turns the host's state
 * into a comparable string. The host is stopped in every case, so each run ends its started app.
 */
package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.maic.views.ViewMaicEvent;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.tap_tap_wow.TapTapWowTile;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The smart event book from the app's start (see {@link AppHost}): the camera's photos of the day
 * make a top event, which the tile after the photo books shows with its cover and name; the tile
 * opens the event choice (UIS_ChooseMaicAutogeneratorEvent), the event the making of its book
 * (UIS_MaicAutogenerator) and the book its overview.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SmartEventBookJobTest {
    /** An event is a top event from 40 photos on (EventKt.isMeaningful). */
    private static final int PHOTOS = 40;

    /**
     * Returns "none" rather than failing when the host has no state yet, so a state assertion
     * reports a readable mismatch.
     */
    private static String stateName(AppHost host) {
        return host.state() == null ? "none" : host.state().getClass().getSimpleName();
    }

    /**
     * Depth-first, pre-order search: the view itself is tested before its children, children in
     * index order, and the first match wins; null when nothing in the tree matches.
     */
    private static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the event view shows its cover: its (faded-in) image holds a picture. */
    private static boolean showsCover(View event) {
        // Checks the event view and each ancestor up to and including the tile; a zero alpha (a
        // fade-in not yet run) or any visibility other than VISIBLE means no cover yet.
        for (View parent = event; parent instanceof View; parent = (View) parent.getParent()) {
            if (parent.getAlpha() == 0 || parent.getVisibility() != View.VISIBLE) {
                return false;
            }
            if (parent instanceof TapTapWowTile) {
                break;
            }
        }
        // The cover counts only when the event's first image view is shown and already holds a
        // drawable, not just when the view exists.
        ImageView image = first(event, ImageView.class);
        return image != null && image.isShown() && image.getDrawable() != null;
    }

    @Test
    public void theTileOfTheTopEventMakesItsBookAndOpensTheOverview() throws Exception {
        // Photos must be added before the start, and 40 is the least count that makes a top event.
        AppHost.addPhotos(PHOTOS);
        AppHost host = AppHost.start();
        try {
            // Waits up to 300 000 ms, five minutes, for the start screen.
            host.awaitStart(300_000);
            assertEquals("UIS_MainStart", stateName(host));
            View decor = host.activity().getWindow().getDecorView();
            TapTapWowTile tile = null;
            // Polls until ProductFlows.TIMEOUT, settling 1000 ms per pass; the loop can end with a
            // tile whose cover never showed, which the assertions below report.
            for (long end = System.currentTimeMillis() + ProductFlows.TIMEOUT; System.currentTimeMillis() < end; host.settle(1000)) {
                tile = first(decor, TapTapWowTile.class);
                if (tile != null) {
                    // Scrolls the tile's whole bounds onto the screen without animation on every
                    // pass, in case the start screen's list has moved.
                    tile.requestRectangleOnScreen(new android.graphics.Rect(0, 0, tile.getWidth(), tile.getHeight()), true);
                    ViewMaicEvent event = first(tile, ViewMaicEvent.class);
                    if (event != null && showsCover(event)) {
                        break;
                    }
                }
            }
            host.show("smart event book tile");
            assertNotNull("no smart event book tile: " + host.describe(), tile);
            // The event is looked up again because the loop's variable is out of scope and may be
            // stale after a timeout.
            ViewMaicEvent event = first(tile, ViewMaicEvent.class);
            assertTrue("the tile shows no event with its cover: " + host.describe(), event != null && showsCover(event));
            host.find("Smart event book");

            host.tap("Create photo book");
            host.settle(3000);
            assertEquals("UIS_ChooseMaicAutogeneratorEvent", stateName(host));
            // the event choice's action bar offers the toggle to all events
            androidx.appcompat.widget.Toolbar bar = first(decor, androidx.appcompat.widget.Toolbar.class);
            assertTrue("the event choice has no toggle to all events: " + host.describe(),
                    bar != null && bar.getMenu().findItem(R.id.menuitem_show_all) != null);
            // The event's entry is labelled with its photo count, so "40 photos" picks the event
            // built from the added photos.
            host.tap(PHOTOS + " photos");
            host.settle(3000);
            // The book is made in the background, so a fixed settle is not enough and the overview
            // state is awaited.
            ProductFlows.waitForState(host, "UIS_PhotobookOverview");
            host.show("smart event book");

            // the book holds the event's photos
            CWProjectBook book = (CWProjectBook) AbsApplicationCewe.getInstance(host.activity()).getWorkingProject(null);
            // Counts filled image areas over all groups whose image names a camera photo;
            // String.valueOf turns a null image into "null", which does not match.
            int placed = 0;
            for (Group group : book.getModel().get().getGroups()) {
                for (Area area : group.getSortedAreas()) {
                    if (area.hasAbstraction(AreaImage.class) && !area.isEmpty()
                            && String.valueOf(area.getAbstraction(AreaImage.class).getImage()).contains("IMG_")) {
                        placed++;
                    }
                }
            }
            assertFalse("no photo of the event in the book", placed == 0);
        } finally {
            // Runs even when an assertion fails, so the app's process does not outlive the test.
            host.stop();
        }
    }
}
