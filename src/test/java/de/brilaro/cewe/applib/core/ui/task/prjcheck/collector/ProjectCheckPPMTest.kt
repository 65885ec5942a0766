/*
 * Builds a document with a cover group, a user subgroup, a single-page cut plane and one image
 * area with nothing in it. It then runs a ProjectCheckPPM implemented inline. The check is
 * expected to report exactly three issues: the empty area itself, its page as empty and the
 * project as empty.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector

import com.brilaro.wdg.RectF
import com.brilaro.wdg.skia.SkiaGraphics
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.PageProductionType
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.AreaEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.PageEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ProjectEmptyIssue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaType
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.wdyppm.v1.ProjectDocument
import de.brilaro.cewe.wdyppm.v1.SubGroupId
import de.brilaro.wdg.android.AndroidGraphics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import std.datasource.DataSourcePool
import std.datasource.VFS

/**
 * The project check finds what it is made for: an image area left empty on the cover is reported
 * with its page and the project as empty.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectCheckPPMTest {

    @Test
    fun emptyImageAreaEmptyPageAndEmptyProjectAreFound() {
        // The app hands its graphics to the plane geometry at start.
        SkiaGraphics.setReplacementDelegate(AndroidGraphics.getInstance())
        // The cover group is added first, because the subgroup, plane and area calls after it all
        // name GroupId.Cover.
        val doc = ProjectDocument.createEmpty()
        doc.addGroup(GroupId.Cover)
        doc.addSubGroup(GroupId.Cover, SubGroupId.USER())
        // The plane spans 2100 by 2970; the area set below lies inside it, from 100 to 2000 across
        // and from 100 to 1500 down.
        doc.putPlane(GroupId.Cover, PlaneType.SinglePageCut, Plane(RectF(0f, 0f, 2100f, 2970f)))
        val image = doc.addArea(GroupId.Cover, SubGroupId.USER(), AreaType.Image)
        // The area gets a rectangle but never an image, which is what makes it empty.
        image.set(RectF(100f, 100f, 2000f, 1500f))

        // The overrides let every issue through: no group is ignored, empty areas count on every
        // plane, and pages use PageIsEmptyWarning. The minimum DPI of 150 has no image to apply
        // to.
        val check = object : ProjectCheckPPM {
            override val document: ProjectDocument = doc
            override val dataSourcePool: DataSourcePool = DataSourcePool.create(VFS.getDefault())
            override fun isGroupIgnored(group: Group) = false
            override fun getMinDpi(area: Area) = 150.0
            override fun isEmptyAreaIssueIgnoredOnPlane(plane: Plane) = false
            override fun getPageProductionType(plane: Plane) = PageProductionType.PageIsEmptyWarning
        }

        // check is called with a null argument.
        val issues = check.check(null)

        assertEquals(3, issues.size)
        // assertSame requires the issue to point to the very area object added above, not to an
        // equal copy.
        assertSame(image, issues.filterIsInstance<AreaEmptyIssue>().single().area)
        assertEquals(1, issues.filterIsInstance<PageEmptyIssue>().size)
        assertEquals(1, issues.filterIsInstance<ProjectEmptyIssue>().size)
    }
}
