package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;

/**
 * The photo gift box tile: its product page, its photo selection (two camera photos tapped), the design
 * choice, the box's overview with both photos in the project and on its screen (back from its inside's editor, whose page shows a photo in its own colour
 * and where a drag of 60 px moves the photo in its area on the screen, kept by Done), and its
 * line in the cart, whose picture shows the box's front with a photo, from the app's start (see {@link ProductFlows}).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EventBoxFlowJobTest {
    @Test
    public void photoGiftBoxLeadsFromItsPhotoSelectionThroughTheDesignChoiceToTheOverviewWithBothPhotosAndTheCart() throws Exception {
        AppHost.addPhotos(4);
        ProductFlows.flow(host -> {
            host.tap("Camera roll");
            List<View> tiles = new ArrayList<>();
            for (long end = System.currentTimeMillis() + ProductFlows.TIMEOUT; tiles.size() < 2; host.settle(1000)) {
                assertTrue("no photo tiles; screen: " + host.describe(), System.currentTimeMillis() < end);
                tiles.clear();
                photoTiles(host.activity().getWindow().getDecorView(), tiles);
            }
            host.settle(2000); // the list is laid out anew once its photos are in
            tiles.clear();
            photoTiles(host.activity().getWindow().getDecorView(), tiles);
            for (View tile : tiles) { // the rows of tiles fill the list's width, none reaches past it
                assertTrue("tile " + tile.getLeft() + ".." + tile.getRight(), tile.getRight() <= ((View) tile.getParent()).getWidth());
            }
            View list = (View) tiles.get(0).getParent().getParent(); // the fast-scroll bar lies over the list, as high as it
            View bar = ((View) list.getParent()).findViewById(R.id.fastScrollView);
            assertTrue("bar " + bar.getTop() + ".." + bar.getBottom() + ", list " + list.getTop() + ".." + list.getBottom(),
                    bar.getTop() == list.getTop() && bar.getBottom() == list.getBottom() && bar.getBottom() > bar.getTop());
            host.tap(tiles.get(0));
            host.settle(1000);
            host.tap(tiles.get(tiles.size() - 1));
            waitFor(host, "2/2");
            tiles.clear();
            photoTiles(host.activity().getWindow().getDecorView(), tiles);
            int marked = 0; // the tapped tiles show their mark (the on icon has a size)
            for (View tile : tiles) {
                View on = tile.findViewById(R.id.selectionIconOn);
                marked += on.isShown() && on.getWidth() > 0 && on.getHeight() > 0 ? 1 : 0;
            }
            assertEquals(2, marked);
            host.tap("Next");
            waitFor(host, "Choose a design");
            host.tap("Next");
            waitFor(host, "To the cart");
            assertEquals("UIS_EventBoxOverview", host.state().getClass().getSimpleName());
            Set<String> photos = photos(host);
            assertEquals(2, photos.size());
            host.tap("@id/event_box_overview_inner"); // the inside's editor, and back to the overview, drawn anew
            waitFor(host, "Inside");
            View page = host.activity().findViewById(R.id.view_editor); // shows the inside's photo in the photo's own colour
            ProductFlows.waitUntil(host, "the inside's editor shows neither photo " + photos + " in its colour",
                    () -> photos.stream().anyMatch(photo -> ProductFlows.shows(ProductFlows.drawn(page), colour(photo))));
            java.util.Map<String, String> placed = matrices(host); // a drag of the photo by 60 px moves it in its area, Done keeps that
            View surface = host.find("@class/TextureViewWidget");
            int[] at = new int[2];
            surface.getLocationOnScreen(at);
            int x = at[0] + surface.getWidth() / 2;
            int y = at[1] + surface.getHeight() / 2;
            android.graphics.Bitmap before = ProductFlows.drawn(page);
            host.drag("@" + x + "," + y, "@" + (x - 60) + "," + (y - 60));
            ProductFlows.waitUntil(host, "the drag did not move the photo on the screen", () -> !ProductFlows.drawn(page).sameAs(before));
            host.tap("Done");
            ProductFlows.waitUntil(host, "the editor stays", () -> !host.describe().contains("Inside"));
            ProductFlows.waitUntil(host, "the drag did not move a photo: " + placed, () -> !matrices(host).equals(placed));
            for (String photo : photos) { // the screen (the outer cover, the inner) shows both photos
                assertTrue("the overview does not show " + photo, ProductFlows.drawnShows(host, colour(photo),
                        host.activity().getWindow().getDecorView()));
            }
            host.tap("To the cart");
            android.graphics.Bitmap picture = ProductFlows.cartPicture(host, "Photo gift box");
            boolean shown = false;
            for (String photo : photos) {
                shown |= ProductFlows.shows(picture, colour(photo));
            }
            assertTrue("no cart line of the box showing one of its photos " + photos + "; screen: " + host.describe(), shown);
        }, "Skip", "Photo gift box", "Design now");
    }

    /** The colour of the camera photo IMG_000n (AppHost.photoColour). */
    private static int colour(String photo) {
        return AppHost.photoColour(Integer.parseInt(photo.replaceAll(".*IMG_(\\d{4}).*", "$1")));
    }

    /** The camera photos that the image areas of the box's project hold, waiting {@link ProductFlows#TIMEOUT} at most. */
    private static Set<String> photos(AppHost host) throws InterruptedException {
        Set<String> photos = new TreeSet<>();
        for (long end = System.currentTimeMillis() + ProductFlows.TIMEOUT; photos.size() < 2 && System.currentTimeMillis() < end; host.settle(1000)) {
            photos.clear();
            ProjectDocument doc = (ProjectDocument) AbsApplicationCewe.getInstance(host.activity()).getWorkingProject(null).getModel().get();
            doc.eachArea(area -> {
                AreaImage image = area.getAbstractionOrNull(AreaImage.class);
                if (image != null && String.valueOf(image.getImage()).contains("IMG_")) {
                    photos.add(String.valueOf(image.getImage()));
                }
                return true;
            });
        }
        return photos;
    }

    /** The image matrices of the image areas of the box's project, by area id. */
    private static java.util.Map<String, String> matrices(AppHost host) {
        java.util.Map<String, String> matrices = new java.util.TreeMap<>();
        ProjectDocument doc = (ProjectDocument) AbsApplicationCewe.getInstance(host.activity()).getWorkingProject(null).getModel().get();
        doc.eachArea(area -> {
            AreaImage image = area.getAbstractionOrNull(AreaImage.class);
            if (image != null && image.getImage() != null) {
                float[] m = new float[9];
                image.getImageMatrix(m);
                matrices.put(area.getId(), java.util.Arrays.toString(m));
            }
            return true;
        });
        return matrices;
    }

    /** The photo list's tiles: its clickable rows (the date sections' headers are not). */
    static void photoTiles(View v, List<View> out) {
        if (v.isShown() && v.isClickable() && v.getParent() instanceof RecyclerView) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                photoTiles(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static void waitFor(AppHost host, String text) throws InterruptedException {
        ProductFlows.waitUntil(host, "'" + text + "' not shown", () -> host.describe().contains(text));
    }
}
