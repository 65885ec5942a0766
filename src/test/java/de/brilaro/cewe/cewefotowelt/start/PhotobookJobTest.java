package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AbsEngineTask;
import de.brilaro.cewe.applib_book.assistent.photobook.StyleSelectionFragmentPhotobook;
import de.brilaro.cewe.applib_book.assistent.photobook.UIS_StyleSelectionPhotobook;
import de.brilaro.cewe.applib_book.overview.components.book.ViewPhotobookOverviewHalfpage;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.edit.PEE_CewePhotobook;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import std.datasource.abstractions.dao.Id;

/**
 * The photo book from the start screen (see {@link AppHost}): the "Photo books" tile opens the
 * photo book configuration (format, cover, paper) of the default photo book with its price; its
 * next button leads to the photo selection, where the camera roll's photos are chosen; after the
 * title, the style (one of the design service's, chosen from its list) and the number of pages the
 * book is made from them and shown in the overview.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PhotobookJobTest {
    private static final long START_TIMEOUT = 300_000;
    private static final int PHOTOS = 8;

    private static String stateName(AppHost host) {
        return host.state() == null ? "none" : host.state().getClass().getSimpleName();
    }

    /** Settles until the screen is no longer the given one; at most {@link ProductFlows#TIMEOUT}. */
    private static void leave(AppHost host, String state) throws InterruptedException {
        ProductFlows.waitUntil(host, "the screen stays " + state, () -> !stateName(host).equals(state));
    }

    /** Waits until the text is shown (the screen fills in in the background); at most {@link ProductFlows#TIMEOUT}. */
    private static void waitFor(AppHost host, String text) throws InterruptedException {
        ProductFlows.waitUntil(host, "no \"" + text + "\"", () -> host.shown(text));
    }

    /** Taps the bottom bar's next button once it is enabled (the screen fills in first). */
    private static void next(AppHost host) throws InterruptedException {
        ProductFlows.waitUntil(host, "the next button stays disabled", () -> host.find("@id/next_button").isEnabled());
        host.tap("Next");
    }

    /** The image areas of the group, as their places on the page. */
    private static String imageAreas(AppHost host, GroupId id) {
        CWProjectBook book = (CWProjectBook) AbsApplicationCewe.getInstance(host.activity()).getWorkingProject(null);
        StringBuilder places = new StringBuilder();
        for (Area area : book.getModel().get().getGroup(id).getSortedAreas()) {
            if (area.hasAbstraction(AreaImage.class)) {
                places.append(area.getLeft()).append(',').append(area.getTop()).append(' ').append(area.getWidth()).append('x').append(area.getHeight()).append("; ");
            }
        }
        return places.toString();
    }

    /** The number of text areas of the group. */
    private static int textAreas(AppHost host, GroupId id) {
        CWProjectBook book = (CWProjectBook) AbsApplicationCewe.getInstance(host.activity()).getWorkingProject(null);
        int n = 0;
        for (Area area : book.getModel().get().getGroup(id).getSortedAreas()) {
            n += area.hasAbstraction(AreaHtml.class) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void thePhotoBooksTileLeadsFromTheChosenPhotosToAMadeBook() throws Exception {
        AppHost.addPhotos(PHOTOS);
        AppHost host = AppHost.start();
        try {
            host.awaitStart(START_TIMEOUT);
            assertEquals("UIS_MainStart", stateName(host));
            host.tap("Photo books");
            host.settle(3000);
            assertEquals("UIS_PhotobookPIP", stateName(host));
            host.find("Choose format");
            String price = String.valueOf(((TextView) host.find("@id/info_text")).getText());
            assertTrue("price shown: " + price, price.contains("€"));

            host.tap("Next");
            host.settle(4000);
            assertEquals("UIS_AutogeneratorPhotoselection", stateName(host));
            waitFor(host, "Your events");
            host.tap("Camera roll"); // the first touch closes the events hint over the sources, as on a device
            host.settle(1000);
            host.tap("Camera roll");
            waitFor(host, "Select all");
            host.settle(2000); // the list's header lays out with its photos
            host.tap("Select all");
            waitFor(host, "Next");
            assertEquals(PHOTOS + " photos", String.valueOf(((TextView) host.find("@id/next_button_text_small")).getText()));
            host.tap("Next");
            leave(host, "UIS_AutogeneratorPhotoselection");

            assertEquals("UIS_AssistentTitlePB", stateName(host));
            // the events hint that the photo selection showed closed with its screen
            assertTrue("the events hint is still shown: " + host.describe(), !host.shown("Your events"));
            host.type("@id/pb_assist_title_input", "Summer 2026");
            host.tap("Next");
            leave(host, "UIS_AssistentTitlePB");
            assertEquals("UIS_StyleSelectionPhotobook", stateName(host));
            // the design service's photo book styles, read by the app's own connectivity check and design list
            // (in the order the service's previews arrive: the list is scrolled until the style shows)
            waitFor(host, "@id/designName");
            View list = host.find("@id/designName");
            while (!(list instanceof RecyclerView)) {
                list = (View) list.getParent();
            }
            for (int i = 0; i < 5 && !host.shown("Summer Journey"); i++) {
                list.scrollBy(0, list.getHeight() / 2);
                host.settle(1000);
            }
            host.tap("Summer Journey");
            host.settle(1000);
            // the style's preview fills the frame above its name
            View name = host.find("Summer Journey");
            ImageView preview = ((View) name.getParent()).findViewById(de.brilaro.cewe.cewefotowelt.R.id.imageView);
            for (long end = System.currentTimeMillis() + ProductFlows.TIMEOUT; (preview == null || preview.getDrawable() == null) && System.currentTimeMillis() < end; ) {
                host.settle(1000);
                preview = ((View) name.getParent()).findViewById(de.brilaro.cewe.cewefotowelt.R.id.imageView);
            }
            int[] at = new int[2];
            int[] nameAt = new int[2];
            preview.getLocationOnScreen(at);
            name.getLocationOnScreen(nameAt);
            assertTrue("preview " + preview.getDrawable() + " at " + at[1] + "+" + preview.getHeight() + ", name at " + nameAt[1],
                    preview.getDrawable() != null && preview.getHeight() > 0 && at[1] + preview.getHeight() <= nameAt[1]);
            String[] style = new String[1];
            ((UIS_StyleSelectionPhotobook) host.state()).getFragmentView().withFragment(
                    (StyleSelectionFragmentPhotobook f) -> { style[0] = f.getInfoAssistant().getStyle(); return kotlin.Unit.INSTANCE; });
            host.settle(500);
            assertEquals(PhotobookOverviewJobTest.DESIGN_STYLE, style[0]);
            next(host);
            leave(host, "UIS_StyleSelectionPhotobook");
            assertEquals("UIS_AutoGenConfigurePages", stateName(host));
            waitFor(host, PHOTOS + " photos on 26 pages");
            next(host);
            leave(host, "UIS_AutoGenConfigurePages");
            host.show("made book");
            assertEquals("UIS_PhotobookOverview", stateName(host));
            // the overview's pages show their photos: a page's middle holds a photo's colour (the camera's
            // photos are strongly coloured, a page without its preview only its pale decoration); so does the cover's
            boolean photoShown = false;
            boolean coverShown = false;
            for (long end = System.currentTimeMillis() + ProductFlows.TIMEOUT; !(photoShown && coverShown) && System.currentTimeMillis() < end; ) {
                host.settle(1000);
                List<ViewPhotobookOverviewHalfpage> pages = new ArrayList<>();
                PhotobookOverviewJobTest.halfPages(host.activity().getWindow().getDecorView(), pages);
                for (ViewPhotobookOverviewHalfpage page : pages) {
                    Bitmap shot = Bitmap.createBitmap(Math.max(1, page.getWidth()), Math.max(1, page.getHeight()), Bitmap.Config.ARGB_8888);
                    page.draw(new Canvas(shot));
                    float[] hsv = new float[3];
                    Color.colorToHSV(shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2), hsv);
                    photoShown |= hsv[1] > 0.4f && hsv[2] > 0.5f;
                    coverShown |= page == pages.get(0) && hsv[1] > 0.4f && hsv[2] > 0.5f;
                }
            }
            host.show("overview pages");
            assertTrue("no page of the overview shows a photo", photoShown);
            assertTrue("the overview's cover shows no photo", coverShown);

            // the book's image areas hold the chosen photos
            CWProjectBook book = (CWProjectBook) AbsApplicationCewe.getInstance(host.activity()).getWorkingProject(null);
            Set<Id> placed = new HashSet<>();
            for (Group group : book.getModel().get().getGroups()) {
                for (Area area : group.getSortedAreas()) {
                    // besides the photos the book holds its own images (the pages that cannot be edited)
                    if (area.hasAbstraction(AreaImage.class) && !area.isEmpty()
                            && area.getAbstraction(AreaImage.class).getImage().getDataSourceId().equals("mediastore")) {
                        placed.add(area.getAbstraction(AreaImage.class).getImage());
                    }
                }
            }
            assertEquals("photos in the book: " + placed, PHOTOS, placed.size());

            // a page opened in the editor offers its shuffle button (its page has another fitting layout):
            // beside the left page's bottom corner; the first tap closes the Photos bar, the next lays the
            // page out anew
            host.scroll();
            host.settle(2000);
            List<ViewPhotobookOverviewHalfpage> pages = new ArrayList<>();
            PhotobookOverviewJobTest.halfPages(host.activity().getWindow().getDecorView(), pages);
            host.tap(pages.get(2));
            leave(host, "UIS_PhotobookOverview");
            host.settle(5000);
            UIS_Editor<?, ?, ?, ?> editor = (UIS_Editor<?, ?, ?, ?>) host.state();
            PEE_CewePhotobook edit = (PEE_CewePhotobook) editor.getPrjEngineCtrl().getEngineEdit();
            ProductFlows.waitUntil(host, "no shuffle button", edit::isButtonShufflePageLayoutLeftEnabled);
            GroupId shown = (GroupId) editor.getPrjEngineCtrl().getCurrentPrjGrpId();
            // each photo stays inside its area: beside the area's left and right edges no photo is drawn
            host.show("page in the editor");
            Bitmap drawnPage = ProductFlows.page(host);
            int sides = 0;
            for (Area area : book.getModel().get().getGroup(shown).getSortedAreas()) {
                if (area.hasAbstraction(AreaImage.class) && !area.isEmpty()) {
                    com.brilaro.wdg.RectF r = PostcardAddressJobTest.boundsOnPage(edit, area);
                    int y = Math.round(r.centerY());
                    for (int x : new int[] {Math.round(r.left) - 3, Math.round(r.right) + 3}) {
                        if (x < 0 || x >= drawnPage.getWidth() || y < 0 || y >= drawnPage.getHeight()) {
                            continue; // that side of the spread lies outside the view
                        }
                        float[] hsv = new float[3];
                        Color.colorToHSV(drawnPage.getPixel(x, y), hsv);
                        assertTrue("a photo is drawn beside its area " + r + " at " + x + "," + y, !(hsv[1] > 0.4f && hsv[2] > 0.5f));
                        sides++;
                    }
                }
            }
            assertTrue("no photo's area on the page", sides > 0);
            String before = imageAreas(host, shown);
            for (int tap = 0; tap < 2; tap++) {
                host.settle(2000);
                View view = editor.getPrjEngineCtrl().getView(host.activity());
                int[] viewAt = new int[2];
                view.getLocationOnScreen(viewAt);
                Field x = AbsEngineTask.class.getDeclaredField("mViewMatrixX");
                Field y = AbsEngineTask.class.getDeclaredField("mViewMatrixY");
                x.setAccessible(true);
                y.setAccessible(true);
                Rect button = edit.getViewHitRectBtnShufflePageLayoutLeft();
                host.tap("@" + (viewAt[0] + (int) x.getFloat(edit) + button.centerX()) + "," + (viewAt[1] + (int) y.getFloat(edit) + button.centerY()));
            }
            ProductFlows.waitUntil(host, "the page kept its layout: " + before, () -> !imageAreas(host, shown).equals(before));
            host.show("shuffled page");

            // the Layouts bar offers the book's layouts for the page's photos: each of its two dragged onto the page
            // lays the photos out there
            Set<String> laidOut = new HashSet<>();
            host.tap("Layouts");
            for (String layout : new String[] {"@class/ViewLayout#1", "@class/ViewLayout#2"}) {
                ProductFlows.waitUntil(host, "the Layouts bar shows no two layouts", () -> host.shown("@class/ViewLayout#2"));
                host.drag(layout, "@class/ViewPrjEngineCewe");
                host.settle(3000);
                laidOut.add(imageAreas(host, shown));
            }
            host.show("laid out page");
            assertEquals("the page's photo areas after each layout: " + laidOut, 2, laidOut.size());
            // the Text bar offers the style's text boxes: one dragged onto the page is a text area there
            int texts = textAreas(host, shown);
            host.tap("Text");
            ProductFlows.waitUntil(host, "the Text bar shows no text box", () -> host.shown("@class/TextBoxPreview"));
            host.drag("@class/TextBoxPreview", "@class/ViewPrjEngineCewe");
            host.settle(3000);
            host.show("text box on the page");
            assertEquals("text areas on the page", texts + 1, textAreas(host, shown));
        } finally {
            host.stop();
        }
    }
}
