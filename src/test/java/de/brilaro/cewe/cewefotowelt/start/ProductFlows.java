package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

/**
 * The product flows of the start screen's tiles, from the app's start (see {@link AppHost}): each
 * job test of a tile (one start of the app each, in a process of its own) goes from the tile through
 * the product choices to the first screen of the product.
 */
final class ProductFlows {
    private static final long START_TIMEOUT = 300_000;

    private ProductFlows() {
    }

    /**
     * Starts the app, taps the given texts one after the other (each once it is shown) and returns
     * the UI state reached; the screen then shows the text {@code expected}. A step naming a UI state
     * ("UIS_...") waits for that state instead, where the next tap's view stands on both screens.
     */
    static String flow(String expected, String... taps) throws Exception {
        return flow(host -> { }, expected, taps);
    }

    /** As {@link #flow(String, String...)}, then hands the host to the check before it stops. */
    static String flow(java.util.function.Consumer<AppHost> check, String expected, String... taps) throws Exception {
        AppHost host = AppHost.start();
        try {
            host.awaitStart(START_TIMEOUT);
            assertEquals("UIS_MainStart", stateName(host));
            for (String tap : taps) {
                if (tap.startsWith("UIS_")) { // no tap: waits until the tap before has opened that screen
                    waitForState(host, tap);
                    continue;
                }
                waitFor(host, tap);
                waitUntilLaidOut(host, tap);
                host.tap(tap);
                host.settle(2000);
            }
            waitFor(host, expected);
            check.accept(host);
            return stateName(host);
        } finally {
            host.stop();
        }
    }

    /**
     * Waits until the text itself is shown (tiles and lists fill in the background), not only a text
     * that contains it (the page before may still show "Postcards" where "Postcard" comes); fails after 30 s.
     */
    private static void waitFor(AppHost host, String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; host.settle(500)) {
            try {
                View v = host.find(text);
                if (!(v instanceof TextView) || text.startsWith("@id/") || ((TextView) v).getText().toString().trim().equalsIgnoreCase(text.trim())) {
                    return;
                }
            } catch (AssertionError notYet) {
                // not shown yet
            }
        }
        host.find(text);
    }

    /** Waits until the UI state of the given simple name is shown; fails after 30 s. */
    private static void waitForState(AppHost host, String state) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !state.equals(stateName(host)); host.settle(500)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + state + " within 30 s; screen: " + host.describe());
            }
        }
    }

    /**
     * Waits until the view stays where it is (tiles above it fill in and grow in the background),
     * so that the tap hits it; at most 10 s.
     */
    private static void waitUntilLaidOut(AppHost host, String text) throws InterruptedException {
        int[] before = new int[2];
        int[] now = new int[2];
        scrollIntoView(host.find(text));
        host.find(text).getLocationOnScreen(before);
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; before = now.clone()) {
            host.settle(500);
            scrollIntoView(host.find(text));
            host.find(text).getLocationOnScreen(now);
            if (now[0] == before[0] && now[1] == before[1]) {
                return;
            }
        }
    }

    /** Scrolls the scroll views around the view so that it lies in them (the last tiles of a long page). */
    private static void scrollIntoView(android.view.View v) {
        int top = 0;
        for (android.view.View child = v; child.getParent() instanceof android.view.View; child = (android.view.View) child.getParent()) {
            top += child.getTop();
            android.view.View parent = (android.view.View) child.getParent();
            if (parent instanceof android.widget.ScrollView || parent instanceof androidx.core.widget.NestedScrollView) {
                int y = top;
                if (y < parent.getScrollY() || y + v.getHeight() > parent.getScrollY() + parent.getHeight()) {
                    parent.scrollTo(0, Math.max(0, y - parent.getHeight() / 3));
                }
                top -= parent.getScrollY();
            }
        }
    }

    private static String stateName(AppHost host) {
        return host.state() == null ? "none" : host.state().getClass().getSimpleName();
    }
}
