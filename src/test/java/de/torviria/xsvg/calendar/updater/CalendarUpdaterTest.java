/*
 * Parses a small SVG whose text elements carry cewe:cal markers. A CalendarUpdater, set up for May
 * 2024 with German resources and the built-in German holidays, fills it in. The test then reads
 * each marked element back by XPath.
 */
package de.torviria.xsvg.calendar.updater;

import static org.junit.Assert.assertEquals;

import de.torviria.xsvg.calendar.ResourceBundleProvider;
import de.torviria.xsvg.calendar.holiday.Holidays;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class CalendarUpdaterTest {

    /**
     * The cewe prefix must be bound here for the namespace-aware parser to accept the cal
     * attributes.
     */
    private static final String HEAD = "<svg xmlns='http://www.w3.org/2000/svg' xmlns:cewe='urn:design' "
            + "xmlns:xlink='http://www.w3.org/1999/xlink' width='300' height='200'>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The month grid of a calendar design for May 2024 with the German holidays: the first week
     * starts on Wednesday the 1st, Labour Day is named and styled as a bank holiday.
     */
    @Test
    public void calendarGridIsFilledWithDaysAndHolidays() throws Exception {
        String svg = HEAD
                + "<text cewe:cal='month_full'>M</text><text cewe:cal='year'>Y</text>"
                + "<text cewe:cal='day00'>x</text><text cewe:cal='day02'>x</text><text cewe:cal='day02_style'>x</text>"
                + "<text cewe:cal='holiday020'>x</text><text cewe:cal='holiday020_style'>x</text>"
                + "<text cewe:cal='day36'>x</text></svg>";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)));

        CalendarUpdater updater = new CalendarUpdater(ResourceBundleProvider.getDefault(Locale.GERMANY), Locale.GERMANY,
                Holidays.getBuiltInHolidays(Locale.GERMANY));
        // Month 4 is May because months count from zero, as the asserted Mai shows.
        updater.setup(2024, 4);
        updater.update(doc.getDocumentElement(), tmp.getRoot().toURI());

        assertEquals("Mai", text(doc, "month_full"));
        assertEquals("2024", text(doc, "year"));
        // Day slots read as a week digit followed by a weekday digit, with Monday as 0. May 2024
        // starts on a Wednesday, so day00 stays empty and day02 is the 1st. day36, the Sunday of
        // the fourth week, is 1 + 3 * 7 + 4 = 26.
        assertEquals("", text(doc, "day00"));
        assertEquals("1", text(doc, "day02"));
        assertEquals("Tag der Arbeit", text(doc, "holiday020"));
        assertEquals("bank_holiday", XPathFactory.newInstance().newXPath()
                .evaluate("//*[@*[local-name()='cal']='holiday020_style']/@class", doc));
        assertEquals("26", text(doc, "day36"));
    }

    private static String text(Document doc, String cal) throws Exception {
        // Matches the cal attribute by its local name in any namespace and returns the string
        // value of the first such element.
        return XPathFactory.newInstance().newXPath().evaluate("//*[@*[local-name()='cal']='" + cal + "']", doc);
    }
}
