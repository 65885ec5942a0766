package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.views.flownavigation.ViewAbsFlowNavPage;
import de.brilaro.cewe.applib.core.ui.task.editor.views.flownavigation.ViewFlowVectorNavPage;
import de.brilaro.cewe.applib.postcard.ui.task.editor.UIS_EditorPostcard;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.UIS_MainStart;
import de.brilaro.cewe.wdyppm.v1.GroupId;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * A deep link from the app's start (see {@link AppHost}): the app started by an editor link
 * (photoworld://editor/&lt;article&gt;?content=&lt;json&gt;, which the start activity's intent filter
 * takes) opens a new project of that article in its editor; a photo book whose link names no design
 * style gets the style the code falls back to (125105, from the design service); a postcard's link
 * without content makes a card without a template, whose address side renders its message area.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class DeepLinkJobTest {

    @Test
    public void anEditorLinkOpensAPhotoBookOfItsArticleInTheFallbackStyle() throws Exception {
        AppHost host = AppHost.start("photoworld://editor/6812?content=%7B%7D");
        try {
            host.awaitStart(300_000);
            ProductFlows.waitUntil(host, "no editor", () -> host.state() instanceof UIS_Editor);
            host.show("editor link");
            assertEquals("UIS_EditorPhotobook", host.state().getClass().getSimpleName());
            CWProjectBook book = (CWProjectBook) ((UIS_Editor<?, ?, ?, ?>) host.state()).getProject();
            assertEquals(Collections.singletonList(6812), book.getArticleIds());
            assertEquals("125105", ((ProjectDocumentBook) book.getModel().get()).getDesignStyle());

            // a link to a postcard without content makes the card without a template (PostcardEditor.initEmpty): the
            // message area of its address side, in the postcard text style, renders (on the page and in its preview)
            host.openLink("photoworld://editor/8838?content=%7B%7D");
            ProductFlows.steps(host, "UIS_EditorPostcard");
            PostcardAddressJobTest.turnToAddressSide(host, ((UIS_EditorPostcard<?>) host.state()).getPrjEngineCtrl());
            host.settle(3000);
            host.show("postcard link's address side");
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                assertTrue("a render failed: " + item.tag, item.msg == null || !item.msg.contains("failed to render"));
            }

            // the navigation loads the card's pages on a thread of its own: a load superseded by a newer one while it
            // handed over its pages (its thread paused there, as on a loaded machine) kept the navigation's lock, so the
            // navigation never learnt the pages and its next button turned nothing (the CI run's "did not turn")
            UIS_EditorPostcard<?> postcard = (UIS_EditorPostcard<?>) host.state();
            ViewAbsFlowNavPage pages = new ViewFlowVectorNavPage(UIController.getInstance(host.activity()),
                    ReflectionHelpers.callInstanceMethod(UIS_Editor.class, postcard, "getPrjNavigation"));
            pages.setListenerNavBar(((ViewAbsFlowNavPage) ReflectionHelpers.getField(ReflectionHelpers.getField(postcard, "mViewNavigation"), "mViewNavPage")).getListenerNavBar());
            CountDownLatch paused = new CountDownLatch(1);
            CountDownLatch resumed = new CountDownLatch(1);
            PrintStream log = ShadowLog.stream;
            ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
                @Override
                public void println(String line) { // the load's last step before it hands over its pages logs their count
                    if (line.contains("set count:") && paused.getCount() > 0) {
                        paused.countDown();
                        try {
                            resumed.await();
                        } catch (InterruptedException superseded) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            };
            try {
                pages.setGrpId(GroupId.AddressSide);
                assertTrue("the navigation's load did not run", paused.await(ProductFlows.TIMEOUT, TimeUnit.MILLISECONDS));
                pages.setGrpId(GroupId.AddressSide);
                resumed.countDown();
            } finally {
                ShadowLog.stream = log;
            }
            ProductFlows.waitUntil(host, "the navigation did not learn the card's pages", () -> ReflectionHelpers.<Integer>getField(pages, "mDotCount") == 2);
            pages.switchToNextGroup();
            ProductFlows.waitUntil(host, "the navigation's next did not turn the card back", () -> ((UIS_EditorPostcard<?>) host.state()).getPrjEngineCtrl().getCurrentPrjGrpId() == GroupId.ImageSide);

            // an editor link whose article is no number (a mistyped link) goes to the start screen, not into a crash
            host.openLink("photoworld://editor/abc?content=%7B%7D");
            ProductFlows.waitUntil(host, "a link without an article number did not go to the start screen", () -> host.state() instanceof UIS_MainStart);
        } finally {
            host.stop();
        }
    }
}
