package de.brilaro.cewe.ppm.migration.common;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.internal.XMLDoc;
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.xml.dom.XMLElement;
import de.brilaro.projectmanager.ProjectProcessor;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * Rewrites the vfs uris of the video and preview of each {@link PropertiesVideo} into the json form of data source
 * ids.
 */
public class Migrate_RewriteUrisInVideoProperties implements ProjectProcessor<None> {
    private static final String[] URI_PROPERTIES = {"videoURI", "previewURI"};

    public Migrate_RewriteUrisInVideoProperties(CWProject<?> project) {
    }

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction tx) {
        try {
            XMLDoc doc = XMLDoc.parse(tx);
            if (doc == null) {
                return Result.none();
            }
            boolean changed = false;
            // The selector is built from the fully qualified class name, so it matches only
            // elements that store exactly that name.
            for (XMLElement p : doc.match("//p[@th='" + PropertiesVideo.class.getName() + "']")) {
                String text = p.getTextContent();
                if (text == null || text.isEmpty()) {
                    continue;
                }
                JSONObject json = new JSONObject(text);
                boolean jsonChanged = false;
                for (String name : URI_PROPERTIES) {
                    // A missing key gives null, for which rewrite returns null, so absent
                    // properties are left out.
                    String id = Migrate_RewriteVirtualFileSystemToDataSource.rewrite(json.optString(name, null), i -> i, true);
                    if (id != null) {
                        json.put(name, id);
                        jsonChanged = true;
                    }
                }
                // The element's text is rewritten only when at least one of the two properties
                // changed.
                if (jsonChanged) {
                    p.setValue(json.toString());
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
