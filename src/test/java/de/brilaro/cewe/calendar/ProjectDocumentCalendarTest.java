/*
 * Sends a ProjectDocumentCalendar through XML with the marshaller and unmarshaller for project
 * files, then checks its groups, settings, designs and that copies are independent. A second test
 * checks the order of the overview's preview elements. saveAndLoad writes the document to bytes
 * and parses them again. Every check on the loaded document therefore sees only what the file
 * format kept.
 */
package de.brilaro.cewe.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.previews.PreviewElement;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import std.datasource.abstractions.dao.Path;

@RunWith(RobolectricTestRunner.class)
public class ProjectDocumentCalendarTest {

    /** Writes the document as project.ppm (root "calendar", as Migrate510 writes it) and reads it back. */
    private static ProjectDocumentCalendar saveAndLoad(ProjectDocumentCalendar doc) throws Exception {
        Document xml = XMLHelper.createDocument("calendar");
        new XMLMarshaller().marshal(xml.getDocumentElement(), doc);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Going through bytes rather than handing the DOM over makes the check cover the text form
        // that is written and read again.
        XMLHelper.transform(xml, file);
        return new XMLUnmarshaller().unmarshal(
                XMLHelper.load(new ByteArrayInputStream(file.toByteArray())).getDocumentElement(), ProjectDocumentCalendar.class);
    }

    /**
     * A calendar as CalendarEditor builds it (cover and twelve months, the settings, a design per
     * page) keeps its settings and designs through the project file, and a copy is independent.
     */
    @Test
    public void calendarWithMonthsIsSavedAndLoadedBack() throws Exception {
        ProjectDocumentCalendar doc = ProjectDocumentCalendar.createEmpty();
        doc.setArticleId("3001");
        CalendariumSettings settings = new CalendariumSettings();
        settings.setStartYear(2026);
        settings.setStartMonth(CalendariumSettings.Month.OCTOBER);
        settings.setLocale(Locale.GERMANY);
        settings.setHolidays(true);
        settings.setDesignElementId("4711");
        settings.setDesignId("CAL-CLASSIC");
        doc.setSettings(settings);
        String coverSvg = Path.create("designs", "4711", "CAL-CLASSIC", "cover.svg").toString();
        String monthSvg = Path.create("designs", "4711", "CAL-CLASSIC", "month.svg").toString();
        // Thirteen pages: page 0 is the cover, pages 1 to 12 the months from GroupId.getMonth;
        // each gets a user subgroup and a design, the cover cover.svg and each month month.svg.
        for (int page = 0; page <= 12; page++) {
            GroupId id = page == 0 ? GroupId.Cover : GroupId.getMonth(page);
            doc.addGroup(id);
            doc.addSubGroup(id, SubGroupId.USER());
            doc.setDesign(id, new ProjectDocumentCalendar.DesignEntry("4711", page == 0 ? coverSvg : monthSvg));
        }

        ProjectDocumentCalendar loaded = saveAndLoad(doc);

        // 13 = the cover plus twelve months.
        assertEquals(13, loaded.getGroups().size());
        // Equality across the round trip depends on CalendariumSettings comparing its fields; the
        // month and locale are then checked one by one.
        assertEquals(settings, loaded.getSettings());
        assertEquals(CalendariumSettings.Month.OCTOBER, loaded.getSettings().getStartMonth());
        assertEquals(Locale.GERMANY, loaded.getSettings().getLocale());
        ProjectDocumentCalendar.DesignEntry month = loaded.getDesign(GroupId.Month5);
        // The path designs/4711/CAL-CLASSIC/month.svg is split back apart: the file name is the
        // last segment, the design id the one before it, and the base path designs/4711.
        assertEquals("4711", month.designElementId);
        assertEquals("month.svg", month.getDesignFilename());
        assertEquals("CAL-CLASSIC", month.getDesignId());
        assertEquals(Path.create("designs", "4711"), month.getDesignBasePath());
        // getDesign also takes a page index, where 0 is the cover.
        assertEquals("cover.svg", loaded.getDesign(0).getDesignFilename());
        // Index 13 lies past the pages 0 to 12, so no design is returned.
        assertNull(loaded.getDesign(13));

        // the settings handed out and a copy of the document do not write through
        loaded.getSettings().setStartYear(1999);
        ProjectDocumentCalendar copy = ProjectDocumentCalendar.createCopy(loaded);
        // Giving the copy another design element id must leave the loaded document's Month5 at
        // 4711.
        copy.setDesign(GroupId.Month5, new ProjectDocumentCalendar.DesignEntry("4712", monthSvg));
        assertEquals(2026, loaded.getSettings().getStartYear());
        assertEquals("4711", loaded.getDesign(GroupId.Month5).designElementId);
    }

    /** The calendar overview shows the pages in calendar order (cover, then the months), whatever order they were added in. */
    @Test
    public void overviewListsCoverThenMonthsInOrder() {
        ProjectDocumentCalendar doc = ProjectDocumentCalendar.createEmpty();
        // Added out of order (month 2, cover, month 1), so the result shows that the overview
        // sorts pages rather than keeping the order they were added in.
        for (GroupId id : new GroupId[]{GroupId.getMonth(2), GroupId.Cover, GroupId.getMonth(1)}) {
            doc.addGroup(id);
        }

        List<PreviewElement> pages = doc.getProductPreviewElements();

        assertEquals(3, pages.size());
        assertEquals(GroupId.Cover, pages.get(0).getGroup());
        assertEquals(GroupId.getMonth(1), pages.get(1).getGroup());
        assertEquals(GroupId.getMonth(2), pages.get(2).getGroup());
        // The month pages come out as single-page-cut planes.
        assertEquals(PlaneType.SinglePageCut, pages.get(2).getPlane());
    }
}
