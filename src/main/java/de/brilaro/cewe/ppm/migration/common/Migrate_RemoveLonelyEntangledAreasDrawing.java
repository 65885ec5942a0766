/*
 * Reads the entangled markers of every area first, then deletes each drawing area that has such
 * markers but shares none with any other area. All markers are gathered before any deletion, so
 * whether a drawing has a partner is judged against the document as parsed. Two drawings sharing a
 * marker therefore keep each other. The document is saved only if an area was deleted, and any
 * throwable comes back as an error result.
 */
package de.brilaro.cewe.ppm.migration.common;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.internal.XMLDoc;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.xml.dom.XMLElement;
import de.brilaro.projectmanager.ProjectProcessor;

import java.util.ArrayList;
import java.util.List;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * A drawing area is entangled with the area it is drawn upon: both carry the same marker in
 * {@link Markers.Namespace#AREA_SET_ENTANGLED}. Drawing areas whose markers of that namespace no other area of the
 * document carries are left alone and removed.
 */
public class Migrate_RemoveLonelyEntangledAreasDrawing implements ProjectProcessor<None> {

    public Migrate_RemoveLonelyEntangledAreasDrawing(CWProject<?> project) {
    }

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction tx) {
        try {
            XMLDoc doc = XMLDoc.parse(tx);
            if (doc == null) {
                return Result.none();
            }
            List<XMLElement> areas = doc.match("//area");
            // This list runs parallel to areas: entry i holds the markers of area i, and
            // hasBrother relies on that indexing.
            List<List<String>> entangled = new ArrayList<>(areas.size());
            for (XMLElement area : areas) {
                entangled.add(entangledMarkers(area));
            }
            boolean changed = false;
            for (int i = 0; i < areas.size(); i++) {
                // The type is compared with the enum constant's name. A drawing without entangled
                // markers is skipped and never deleted.
                if (!AreaType.Drawing.name().equals(areas.get(i).getAttribute("type")) || entangled.get(i).isEmpty()) {
                    continue;
                }
                if (!hasBrother(i, entangled)) {
                    areas.get(i).delete();
                    changed = true;
                }
            }
            if (changed) {
                return doc.save(tx);
            }
            return Result.none();
        } catch (Throwable t) {
            return Result.err(DSErr.auto(t));
        }
    }

    /**
     * Compares every marker of the area with the lists of all other areas, and one shared marker
     * is enough. The cost grows with the square of the number of areas.
     */
    private static boolean hasBrother(int index, List<List<String>> entangled) {
        for (int j = 0; j < entangled.size(); j++) {
            if (j == index) {
                continue;
            }
            for (String marker : entangled.get(index)) {
                if (entangled.get(j).contains(marker)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<String> entangledMarkers(XMLElement area) {
        List<String> result = new ArrayList<>();
        XMLElement m = area.getChildElement("m");
        String text = m == null ? null : m.getTextContent();
        if (text == null || text.isEmpty()) {
            return result;
        }
        // optJSONArray gives null when the namespace key is absent, and the loop condition turns
        // that into an empty list. Marker text that is not valid JSON throws here and fails the
        // whole run through the catch in apply.
        JSONArray set = new JSONObject(text).optJSONArray(Markers.Namespace.AREA_SET_ENTANGLED.getId());
        for (int i = 0; set != null && i < set.length(); i++) {
            result.add(set.getString(i));
        }
        return result;
    }

    @Override
    public JSONObject describe() {
        return new JSONObject();
    }
}
