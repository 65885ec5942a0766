/*
 * Sets the type of every area whose type attribute is "Spen" to the image area type, leaving its
 * data and children untouched. The document is saved only if at least one area matched, and any
 * throwable comes back as an error result.
 */
package de.brilaro.cewe.ppm.migration.common;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.internal.XMLDoc;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.xml.dom.XMLElement;
import de.brilaro.projectmanager.ProjectProcessor;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * The Spen library has been removed: the areas of its type ("Spen") become image areas, which show the image file
 * their data already refers to.
 */
public class Migrate_SpenToImage implements ProjectProcessor<None> {
    private static final String TYPE_SPEN = "Spen";

    public Migrate_SpenToImage(CWProject<?> project) {
    }

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction tx) {
        try {
            XMLDoc doc = XMLDoc.parse(tx);
            if (doc == null) {
                return Result.none();
            }
            boolean changed = false;
            for (XMLElement area : doc.match("//area[@type='" + TYPE_SPEN + "']")) {
                // Only the type attribute changes, so the area keeps whatever file its data
                // element already names.
                area.setAttribute("type", AreaType.Image.name());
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

    @Override
    public JSONObject describe() {
        return new JSONObject();
    }
}
