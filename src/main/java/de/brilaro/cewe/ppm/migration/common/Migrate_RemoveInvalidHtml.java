/*
 * Parses the project document and tries to load the text of each area's data markup as XML. Markup
 * elements that fail to load are deleted, and blank markup is skipped. The document is saved only
 * when some markup was deleted, and any throwable comes back as an error result.
 */
package de.brilaro.cewe.ppm.migration.common;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.internal.XMLDoc;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.xml.dom.XML;
import de.brilaro.core.xml.dom.XMLElement;
import de.brilaro.projectmanager.ProjectProcessor;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * Removes the markup of the text areas which is no well formed xml, so the areas become empty instead of failing.
 */
public class Migrate_RemoveInvalidHtml implements ProjectProcessor<None> {

    public Migrate_RemoveInvalidHtml(CWProject<?> project) {
    }

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction tx) {
        try {
            XMLDoc doc = XMLDoc.parse(tx);
            if (doc == null) {
                return Result.none();
            }
            boolean changed = false;
            for (XMLElement markup : doc.match("//area/data/markup")) {
                String html = markup.getTextContent();
                if (html == null || html.trim().isEmpty()) {
                    continue;
                }
                try {
                    // The loaded result is discarded, because the call only checks that the markup
                    // is well formed. Any exception it throws counts as invalid markup.
                    XML.load(html);
                } catch (Exception e) {
                    markup.delete();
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

    @Override
    public JSONObject describe() {
        return new JSONObject();
    }
}
