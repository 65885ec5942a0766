package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.brilaro.android.core.ui.mvw.widgets.MVW_BasicScrollList;
import de.brilaro.android.filepicker.ViewSource;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ViewProjectInCart;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;

import org.robolectric.util.ReflectionHelpers;

/**
 * The product flows of the start screen's tiles, from the app's start (see {@link AppHost}): each
 * job test of a tile (one start of the app each, in a process of its own) goes from the tile through
 * the product choices to the first screen of the product.
 */
final class ProductFlows {
    /**
     * The bound of each wait for a screen, a text or a state: on a machine loaded with other work
     * (other starts of the app beside the test) a download, an upload or an editor's render takes
     * minutes where it takes seconds alone.
     */
    static final long TIMEOUT = 300_000;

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

    /** What the job does on the product's first screen before the app stops. */
    interface Then {
        void on(AppHost host) throws Exception;
    }

    /** As {@link #flow(String, String...)}, then does {@code then} on the screen reached. */
    static String flow(Then then, String expected, String... taps) throws Exception {
        AppHost host = AppHost.start();
        try {
            String reached = flow(host, expected, taps);
            then.on(host);
            return reached;
        } finally {
            host.stop();
        }
    }

    /** The same on a host that the caller started and stops (to go on from the screen reached). */
    static String flow(AppHost host, String expected, String... taps) throws Exception {
        host.awaitStart(TIMEOUT);
        assertEquals("UIS_MainStart", stateName(host));
        steps(host, taps);
        waitFor(host, expected);
        return stateName(host);
    }

    /** The result of work on the app's background pool, the main looper running meanwhile (the workspace answers through it). */
    static <T> T await(AppHost host, java.util.concurrent.Callable<T> work) throws Exception {
        java.util.concurrent.Future<T> result = de.brilaro.core.concurrent.GCD.submit("test", work);
        waitUntil(host, "the work on the background pool did not end", result::isDone);
        return result.get();
    }

    /** Goes on from the screen reached as {@link #flow} goes: taps the texts in turn; "UIS_..." waits for that screen. */
    static void steps(AppHost host, String... taps) throws InterruptedException {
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
    }

    /**
     * In the editor reached: taps its page until the photo bar shows the photo sources, opens the
     * camera roll and taps its first photo until an image area of the project holds that photo
     * (the device's first camera photo, see {@link AppHost#addPhotos}); {@link #TIMEOUT} at most for each.
     */
    static void placeFirstPhoto(AppHost host) throws InterruptedException {
        UIS_Editor<?, ?, ?, ?> editor = (UIS_Editor<?, ?, ?, ?>) host.state();
        View page = editor.getPrjEngineCtrl().getView(host.activity());
        for (long end = System.currentTimeMillis() + TIMEOUT; !host.shown("Camera roll"); host.settle(1500)) {
            assertTrue("the photo bar with the photo sources did not open", System.currentTimeMillis() < end);
            host.tap(page);
        }
        host.tap("Camera roll");
        for (long end = System.currentTimeMillis() + TIMEOUT; !holdsFirstPhoto(editor.getProject().getModel().get()); host.settle(1500)) {
            assertTrue("no photo in an image area; screen: " + host.describe(), System.currentTimeMillis() < end);
            View photo = firstTile(host.activity().getWindow().getDecorView());
            if (photo != null) {
                host.tap(photo);
            }
        }
    }

    /** The editor's page as a frame of it shows it now. */
    static android.graphics.Bitmap page(AppHost host) {
        View page = ((UIS_Editor<?, ?, ?, ?>) host.state()).getPrjEngineCtrl().getView(host.activity());
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(page.getWidth(), page.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        page.draw(new android.graphics.Canvas(frame));
        return frame;
    }

    /**
     * Waits up to {@link #TIMEOUT} for the editor's page to show the first camera photo's red (see
     * {@link AppHost#addPhotos}) in its centre, and returns the centre's colour.
     */
    static int redCentre(AppHost host) throws InterruptedException {
        int centre = 0;
        for (long end = System.currentTimeMillis() + TIMEOUT; System.currentTimeMillis() < end && !red(centre); host.settle(1000)) {
            android.graphics.Bitmap page = page(host);
            centre = page.getPixel(page.getWidth() / 2, page.getHeight() / 2);
        }
        assertTrue("page centre " + Integer.toHexString(centre), red(centre));
        return centre;
    }

    private static boolean red(int colour) {
        return android.graphics.Color.red(colour) > 200 && android.graphics.Color.green(colour) < 130 && android.graphics.Color.blue(colour) < 130;
    }

    /** In the editor reached: opens its Text bar and drags a text box of it onto the page. */
    static void dropTextBox(AppHost host) throws InterruptedException {
        host.tap("Text");
        host.settle(3000);
        host.drag("@class/ViewTextbox", "@class/ViewPrjEngineCewe");
        host.settle(3000);
    }

    static boolean holdsFirstPhoto(ProjectDocument doc) {
        boolean[] found = {false};
        doc.eachArea(area -> {
            AreaImage image = area.getAbstractionOrNull(AreaImage.class);
            found[0] |= image != null && String.valueOf(image.getImage()).contains("IMG_0001");
            return !found[0];
        });
        return found[0];
    }

    /**
     * The picture of the cart's row whose title begins with the text, once the cart shows one with a
     * picture (the project's preview); null after {@link #TIMEOUT}.
     */
    static android.graphics.Bitmap cartPicture(AppHost host, String title) throws InterruptedException {
        for (long end = System.currentTimeMillis() + TIMEOUT; System.currentTimeMillis() < end; host.settle(500)) {
            ViewProjectInCart row = cartRow(host.activity().getWindow().getDecorView(), title);
            android.graphics.drawable.Drawable picture = row == null ? null
                    : ((android.widget.ImageView) ReflectionHelpers.getField(row, "mPreview")).getDrawable();
            if (picture instanceof android.graphics.drawable.BitmapDrawable) {
                return ((android.graphics.drawable.BitmapDrawable) picture).getBitmap();
            }
        }
        return null;
    }

    private static ViewProjectInCart cartRow(View v, String title) {
        if (v instanceof ViewProjectInCart && v.isShown() && titled(v, title)) {
            return (ViewProjectInCart) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewProjectInCart found = cartRow(((ViewGroup) v).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean titled(View v, String title) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(title)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (titled(((ViewGroup) v).getChildAt(i), title)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the picture holds the colour (a pixel {@link #near} it), as a photo or a background shows it. */
    static boolean shows(android.graphics.Bitmap picture, int color) {
        for (int y = 0; picture != null && y < picture.getHeight(); y += 2) {
            for (int x = 0; x < picture.getWidth(); x += 2) {
                if (near(picture.getPixel(x, y), color)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the pixel shows the colour: opaque, each channel within 12 of it. */
    static boolean near(int p, int color) {
        return Math.abs(android.graphics.Color.red(p) - android.graphics.Color.red(color)) <= 12
                && Math.abs(android.graphics.Color.green(p) - android.graphics.Color.green(color)) <= 12
                && Math.abs(android.graphics.Color.blue(p) - android.graphics.Color.blue(color)) <= 12
                && android.graphics.Color.alpha(p) == 255;
    }

    /**
     * Whether one of the views, drawn as a frame draws it (a texture view: what its surface shows),
     * shows the colour (see {@link #shows}) within {@link #TIMEOUT}.
     */
    static boolean drawnShows(AppHost host, int color, View... views) throws InterruptedException {
        for (long end = System.currentTimeMillis() + TIMEOUT; System.currentTimeMillis() < end; host.settle(500)) {
            for (View view : views) {
                if (shows(drawn(view), color)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The view as a frame draws it (a texture view: what its surface shows). */
    static android.graphics.Bitmap drawn(View view) {
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(frame));
        return frame;
    }

    /** The first tile of the shown photo list, or null while it has none. */
    private static View firstTile(View v) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof MVW_BasicScrollList) { // the list's tiles lie in its one view group; not the sources' list
            ViewGroup tiles = (ViewGroup) ((ViewGroup) v).getChildAt(0);
            return tiles == null || tiles.getChildCount() == 0 || tiles.getChildAt(0) instanceof ViewSource ? null : tiles.getChildAt(0);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = firstTile(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits until the text itself is shown (tiles and lists fill in the background), not only a text
     * that contains it (the page before may still show "Postcards" where "Postcard" comes); an empty
     * field shows its hint, "#n" names the n-th such view (see {@link AppHost#find}); fails after
     * {@link #TIMEOUT}.
     */
    static void waitFor(AppHost host, String text) throws InterruptedException {
        waitUntil(host, "no \"" + text + "\"", () -> {
            try {
                View v = host.find(text);
                CharSequence shown = v instanceof android.widget.EditText && ((TextView) v).length() == 0 ? ((TextView) v).getHint()
                        : v instanceof TextView ? ((TextView) v).getText() : null;
                return shown == null || text.startsWith("@id/") || shown.toString().trim().equalsIgnoreCase(text.replaceAll("#\\d+$", "").trim());
            } catch (AssertionError notYet) {
                return false; // not shown yet
            }
        });
    }

    /** Waits until the UI state of the given simple name is shown; fails after {@link #TIMEOUT}. */
    static void waitForState(AppHost host, String state) throws InterruptedException {
        waitUntil(host, "no " + state, () -> state.equals(stateName(host)));
    }

    /**
     * Waits until the condition holds (a screen, a list or a project that the app's threads fill in),
     * the main looper running; fails with the message (what is still missing) after {@link #TIMEOUT}.
     */
    static void waitUntil(AppHost host, String message, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + TIMEOUT; !condition.getAsBoolean(); host.settle(500)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(message + " within " + TIMEOUT / 1000 + " s; screen: " + host.describe());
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
