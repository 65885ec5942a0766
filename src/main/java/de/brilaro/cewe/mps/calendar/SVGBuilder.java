/*
 * Writes calendar data for one year and month into an SVG DOM document in place and returns the
 * same document. Two CalendarUpdater instances are created lazily and reused: one with built-in
 * holidays and a resource bundle for the locale, one plain. Each call runs setup and then update
 * on the updater it picks. A cached updater keeps the locale it was built with, so the language
 * argument counts only on the call that creates it.
 */
package de.brilaro.cewe.mps.calendar;

import de.torviria.xsvg.CeWeSVGDocumentException;
import de.torviria.xsvg.calendar.ResourceBundleProvider;
import de.torviria.xsvg.calendar.ResourceProvider;
import de.torviria.xsvg.calendar.holiday.Holidays;
import de.torviria.xsvg.calendar.updater.CalendarUpdater;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.w3c.dom.Document;

public class SVGBuilder {

    private CalendarUpdater normalUpdater;
    private CalendarUpdater holidayUpdater;


    public SVGBuilder() {

    }


    public Document buildSVG(Document document, Locale language, int year, int month, boolean showHolidays) throws URISyntaxException, CeWeSVGDocumentException {
        // Year 0 is rejected; month is passed on unchecked.
        if (year == 0) {
            throw new IllegalArgumentException();
        }

        if (showHolidays) {
            if (holidayUpdater == null) {
                Holidays holidays = Holidays.getBuiltInHolidays(language);
                ResourceProvider rp = ResourceBundleProvider.getDefault(language);
                this.holidayUpdater = new CalendarUpdater(rp, language, holidays);
            }
            this.holidayUpdater.setup(year, month);
            // The document URI is parsed with new URI, so a malformed URI throws
            // URISyntaxException before the update runs.
            this.holidayUpdater.update(document.getDocumentElement(),
                    new URI(document.getDocumentURI()));
        } else {
            if (normalUpdater == null) {
                normalUpdater = new CalendarUpdater(language);
            }
            normalUpdater.setup(year, month);

            normalUpdater.update(document.getDocumentElement(),
                    new URI(document.getDocumentURI()));
        }
        return document;
    }
}
