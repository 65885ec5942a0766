package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The photo gift box's photo selection, left by Back from the design choice and built again from its
 * saved state, keeps the photo picked first in front (see {@link EventBoxFlowJobTest}).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EventBoxReopenJobTest {
    @Test
    public void theFirstPickedPhotoStaysInFrontWhenThePhotoSelectionIsOpenedAgain() throws Exception {
        AppHost.addPhotos(4);
        ProductFlows.flow(host -> {
            host.tap("Camera roll");
            List<View> tiles = new ArrayList<>();
            for (long end = System.currentTimeMillis() + ProductFlows.TIMEOUT; tiles.size() < 2; host.settle(1000)) {
                assertTrue("no photo tiles; screen: " + host.describe(), System.currentTimeMillis() < end);
                tiles.clear();
                EventBoxFlowJobTest.photoTiles(host.activity().getWindow().getDecorView(), tiles);
            }
            host.settle(2000);
            tiles.clear();
            EventBoxFlowJobTest.photoTiles(host.activity().getWindow().getDecorView(), tiles);
            host.tap(tiles.get(0)); // the newer photo picked first
            host.settle(1000);
            host.tap(tiles.get(1));
            EventBoxFlowJobTest.waitFor(host, "2/2");
            host.tap("Next");
            EventBoxFlowJobTest.waitFor(host, "Choose a design");
            Set<Integer> front = shownPhotos(host);
            host.back();
            EventBoxFlowJobTest.waitFor(host, "2 photos");
            host.tap("Next");
            EventBoxFlowJobTest.waitFor(host, "Choose a design");
            assertEquals(front, shownPhotos(host));
        }, "Skip", "Photo gift box", "Design now");
    }

    /** The camera photos (by n) whose colour the screen shows, once it shows one. */
    private static Set<Integer> shownPhotos(AppHost host) throws InterruptedException {
        host.settle(3000); // the screen change is over
        Set<Integer> shown = new TreeSet<>();
        ProductFlows.waitUntil(host, "no photo shown", () -> {
            android.graphics.Bitmap frame = ProductFlows.drawn(host.activity().getWindow().getDecorView());
            shown.clear();
            for (int n = 1; n <= 4; n++) {
                if (ProductFlows.shows(frame, AppHost.photoColour(n))) {
                    shown.add(n);
                }
            }
            return !shown.isEmpty();
        });
        return shown;
    }
}
