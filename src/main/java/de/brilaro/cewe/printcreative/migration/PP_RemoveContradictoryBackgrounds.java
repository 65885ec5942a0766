/*
 * Loads the project XML from the transaction, keeps only the first area whose type is
 * ProductionBackground, deletes the others, and saves the document back. The area query covers the
 * whole document on every pass over the groups, so only the first pass can find more than one.
 */
package de.brilaro.cewe.printcreative.migration;

import de.brilaro.cewe.resources.internal.XMLDoc;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.xml.dom.XMLElement;
import de.brilaro.projectmanager.ProjectProcessor;

import java.util.List;

import org.slf4j.LoggerFactory;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

public class PP_RemoveContradictoryBackgrounds implements ProjectProcessor {
    @Override
    public Result apply(DataSourceTransaction dataSourceTransaction) {
        try {
            XMLDoc doc = XMLDoc.parse(dataSourceTransaction);
            if (doc == null) {
                return Result.none();
            }

            List<XMLElement> bgs = doc.match("//group");

            for (XMLElement grp : bgs) {
                List<XMLElement> grpBgs = doc.match("//area[@type=\'ProductionBackground\']");
                // Removes from the end of the list, so the element at index 0 is the one kept.
                while (grpBgs.size() > 1) {
                    LoggerFactory.getLogger(getClass())
                            .warn("found additional background, deleting prior background {}", grpBgs.get(grpBgs.size() - 1).getAttribute("id"));

                    XMLElement bg = grpBgs.remove(grpBgs.size() - 1);
                    bg.delete();
                }
            }

            doc.save(dataSourceTransaction);
            return Result.none();
        } catch (Throwable e) {
            return Result.err(DSErr.auto(e));
        }
    }

    @Override
    public JSONObject describe() {
        return new JSONObject();
    }
}
