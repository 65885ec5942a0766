/*
 * Migration that writes the text "true" to the marker blob whose presence isOldProject tests. The
 * write result and any exception are ignored, so apply always returns Result.none(), the same
 * result other migrations return on success.
 */
package de.brilaro.cewe.adventcalendar.migration;

import de.brilaro.cewe.adventcalendar.ProjectDocumentAdventCalendar;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.ProjectProcessor;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

public class Migrate_MarkOldAdventCalendars implements ProjectProcessor<None> {
    /**
     * Shared with CWProjectAdventCalendar.isOldProject, which only checks that this path exists,
     * not its content.
     */
    public static final Path MARKER_PATH = Path.create("oldMarker");

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction cx) {
        try {
            DS.write(cx, MARKER_PATH, outputStream -> {
                OutputStreamWriter osr = new OutputStreamWriter(outputStream);
                BufferedWriter bw = new BufferedWriter(osr);
                bw.write("true");
                // Flushes so the text reaches the output stream before the callback returns.
                bw.flush();
                return Result.ok(None.NIL);
            });
        } catch (Exception e) {
            return Result.none();
        }
        return Result.none();
    }

    @Override
    public JSONObject describe() {
        return null;
    }

    protected ProjectDocumentAdventCalendar parseModel(DataSourceTransaction data) throws Exception {
        return null;
    }
}
