/*
 * Migrates older projects by rewriting the articleId attribute of the first "document" element.
 * Two old ids are mapped to ADV13 and ADV14, and every other id is left unchanged. The XML is
 * saved back whether or not anything changed.
 */
package de.brilaro.cewe.adventcalendar.migration;

import de.brilaro.cewe.adventcalendar.CWProjectAdventCalendar;
import de.brilaro.cewe.resources.internal.XMLDoc;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.xml.dom.XMLElement;
import de.brilaro.projectmanager.ProjectProcessor;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

public class Migrate_ChangeSmallAdventCalendarIds implements ProjectProcessor<None> {
    private static final int ADV11 = 7563;
    private static final int ADV6 = 7313;

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction cx) {
        try {
            XMLDoc xmlDoc = XMLDoc.parse(cx);
            // A project without parseable XML needs no migration and counts as success.
            if (xmlDoc == null) {
                return Result.none();
            }
            // Takes the first match, so the document must contain a "document" element.
            XMLElement documentE = xmlDoc.match("//document").get(0);
            String articleIdStr = documentE.getAttribute("articleId");
            if (articleIdStr != null) {
                // Compares against string literals holding the same values as ADV6 and ADV11
                // above.
                if (articleIdStr.equals("7313")) {
                    documentE.setAttribute("articleId", CWProjectAdventCalendar.ADV13);
                } else if (articleIdStr.equals("7563")) {
                    documentE.setAttribute("articleId", CWProjectAdventCalendar.ADV14);
                }
            }

            xmlDoc.save(cx);
            return Result.none();
        } catch (Throwable e) {
            return Result.err(DSErr.auto(e));
        }
    }

    @Override
    public JSONObject describe() {
        return null;
    }
}
