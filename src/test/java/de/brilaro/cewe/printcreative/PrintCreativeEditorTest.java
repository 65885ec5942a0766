/*
 * Builds a creative-print document with one single-page group per given width, each holding a cut
 * plane of that width and height 1000 and a print of quantity 1. It wraps the document in an
 * editor with a null first argument, then checks right edges and article ids by page position
 * after a move and a remove.
 */
package de.brilaro.cewe.printcreative;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Moving and removing prints in the print creative editor renumbers the pages, each print keeping its size and article. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrintCreativeEditorTest {

    /**
     * For widths 1500, 2000 and 3000 this yields Page0 to Page2 with cuts of those widths and
     * articles 7000, 7001 and 7002.
     */
    private static PrintCreativeEditor editorWithPrints(int... widths) {
        ProjectDocumentCreativePrint doc = ProjectDocumentCreativePrint.createEmpty();
        for (int i = 0; i < widths.length; i++) {
            GroupId group = GroupId.getSinglePage(i);
            doc.addGroupOrdered(group);
            doc.putPlane(group, PlaneType.SinglePageCut, new Plane(new RectF(0, 0, widths[i], 1000)));
            doc.getPrints().add(new ProjectDocumentCreativePrint.Print(group, 7000 + i, 1));
        }
        return new PrintCreativeEditor(null, doc);
    }

    @Test
    public void movedAndRemovedPrintsKeepTheirSizeAndArticle() {
        PrintCreativeEditor editor = editorWithPrints(1500, 2000, 3000);

        // Page0 goes to the end and the others shift down one place, so the right edges become
        // 2000, 3000 and 1500, and article 7000 follows its print to Page2.
        editor.movePrint(GroupId.Page0, GroupId.Page2);
        assertEquals(2000f, editor.getRight(GroupId.Page0), 0f);
        assertEquals(3000f, editor.getRight(GroupId.Page1), 0f);
        assertEquals(1500f, editor.getRight(GroupId.Page2), 0f);
        assertEquals(7000, editor.getArticleId(GroupId.Page2));

        // Removing the 2000-wide print at Page0 moves 3000 to Page0 and the 1500-wide print with
        // article 7000 to Page1, now the last of two groups.
        editor.removePrint(GroupId.Page0);
        assertEquals(2, editor.getGroupCount());
        assertEquals(GroupId.Page1, editor.getLastGroupId());
        assertEquals(3000f, editor.getRight(GroupId.Page0), 0f);
        assertEquals(7000, editor.getArticleId(GroupId.Page1));
    }
}
