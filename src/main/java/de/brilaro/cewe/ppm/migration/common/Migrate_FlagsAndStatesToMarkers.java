/*
 * Moves the area names held in the flags and states attributes into the JSON in each area's "m"
 * child element. It parses the project document from the transaction and walks every area that has
 * either attribute. For each name, split puts it into constant form, isConstant checks it against
 * one of the marker enums, and add appends it once to that namespace's array. The document is
 * saved only if some area matched. Any throwable, from parsing to saving, comes back as an error
 * result.
 */
package de.brilaro.cewe.ppm.migration.common;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.internal.XMLDoc;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.xml.dom.XMLElement;
import de.brilaro.projectmanager.ProjectProcessor;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * Moves the old "flags" and "states" attributes of the areas (names separated by '|', e.g. "fixedAutoRotation") into
 * the markers of the area: restriction flags into {@link Markers.Namespace#AREA_RESTRICTION_FLAGS}, the other flags
 * into {@link Markers.Namespace#AREA_FLAGS} and the states into {@link Markers.Namespace#AREA_STATES}. Names that
 * none of these know are dropped with the attributes.
 */
public class Migrate_FlagsAndStatesToMarkers implements ProjectProcessor<None> {

    public Migrate_FlagsAndStatesToMarkers(CWProject<?> project) {
    }

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction tx) {
        try {
            XMLDoc doc = XMLDoc.parse(tx);
            if (doc == null) {
                return Result.none();
            }
            boolean changed = false;
            // The XPath picks only areas with at least one of the attributes, so changed becomes
            // true for every match, even when no name was recognized.
            for (XMLElement area : doc.match("//area[@flags or @states]")) {
                XMLElement m = area.getChildElement("m");
                if (m == null) {
                    m = area.createChildElement("m");
                }
                String text = m.getTextContent();
                // Existing marker text is parsed and extended, so markers already present are
                // kept. A missing or empty text starts from an empty object.
                JSONObject markers = text == null || text.isEmpty() ? new JSONObject() : new JSONObject(text);
                for (String name : split(area.getAttribute("flags"))) {
                    // Restriction flags are checked first, so a name that is a constant of both
                    // enums goes only into the restriction namespace.
                    if (isConstant(Markers.AreaRestrictionFlag.class, name)) {
                        add(markers, Markers.Namespace.AREA_RESTRICTION_FLAGS, name);
                    } else if (isConstant(Markers.AreaFlag.class, name)) {
                        add(markers, Markers.Namespace.AREA_FLAGS, name);
                    }
                }
                for (String name : split(area.getAttribute("states"))) {
                    if (isConstant(Markers.AreaState.class, name)) {
                        add(markers, Markers.Namespace.AREA_STATES, name);
                    }
                }
                area.setAttribute("flags", null);
                area.setAttribute("states", null);
                // When no name was recognized and the element held no markers, the "m" element
                // (possibly just created above) is deleted, so no empty marker element is left
                // behind.
                if (markers.length() == 0) {
                    m.delete();
                } else {
                    m.setValue(markers.toString());
                }
                changed = true;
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
     * Splits the '|' separated names and turns each into the name of its constant ("fixedAutoRotation" becomes
     * "FIXED_AUTO_ROTATION").
     */
    static String[] split(String names) {
        if (names == null || names.isEmpty()) {
            return new String[0];
        }
        // The pipe is escaped because String.split takes a regex. Empty segments such as the
        // middle of "a||b" become empty names that match no constant. Trailing empty segments are
        // dropped by split.
        String[] result = names.split("\\|");
        for (int i = 0; i < result.length; i++) {
            // Example: " fixedAutoRotation " trims to "fixedAutoRotation". The regex puts an
            // underscore before each capital that follows a lowercase letter or digit, giving
            // "fixed_Auto_Rotation", which becomes "FIXED_AUTO_ROTATION" in upper case. A run of
            // capitals gets no underscores inside it.
            result[i] = result[i].trim().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase(java.util.Locale.ROOT);
        }
        return result;
    }

    /**
     * This is a linear scan with exact name comparison. Unlike Enum.valueOf, it returns false for
     * an unknown name instead of throwing.
     */
    private static <E extends Enum<E>> boolean isConstant(Class<E> type, String name) {
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static void add(JSONObject markers, Markers.Namespace namespace, String name) {
        // The array is created on first use for the namespace. The loop below keeps each name
        // once, so "fixed|fixed" adds a single entry.
        JSONArray set = markers.optJSONArray(namespace.getId());
        if (set == null) {
            set = new JSONArray();
            markers.put(namespace.getId(), set);
        }
        for (int i = 0; i < set.length(); i++) {
            if (name.equals(set.getString(i))) {
                return;
            }
        }
        set.put(name);
    }

    @Override
    public JSONObject describe() {
        return new JSONObject();
    }
}
