package de.brilaro.cewe.calendar;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import std.Result;
import std.datasource.DS;
import std.datasource.DataSource;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Path;

@RunWith(RobolectricTestRunner.class)
public class CalendarEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A month built again after the copyright is switched off no longer shows the copyright image. */
    @Test
    public void templateIsBuiltAgainForAnotherCopyrightSetting() throws Exception {
        File svg = tmp.newFile("month.svg");
        Files.write(svg.toPath(), ("<svg xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'>"
                + "<image xlink:href='copyright.svg'/></svg>").getBytes(StandardCharsets.UTF_8));
        DataSource calendar = VFS.subDataSource("calendar", tmp.newFolder("calendar")).get();
        ProjectDocumentCalendar.DesignEntry entry = new ProjectDocumentCalendar.DesignEntry("4711", Path.fromFile(svg).toString());
        CalendariumSettings settings = new CalendariumSettings();
        settings.setLocale(Locale.GERMANY);
        // The first build's result is ignored; it only puts output for the same year, month and
        // design in place before the second call.
        CalendarEditor.instantiateSVGTemplate(VFS.getDefault(), calendar, settings, 2026, CalendariumSettings.Month.MARCH, entry);
        settings.setHasCopyright(false);
        Path template = CalendarEditor.instantiateSVGTemplate(VFS.getDefault(), calendar, settings, 2026, CalendariumSettings.Month.MARCH, entry);
        // DS.read opens the written template in the calendar data source and hands its stream to
        // the lambda, which decodes it as UTF-8.
        String written = DS.read(calendar, template, in -> Result.ok(new String(in.readAllBytes(), StandardCharsets.UTF_8))).get();
        assertFalse(written, written.contains("copyright.svg"));
    }
}
