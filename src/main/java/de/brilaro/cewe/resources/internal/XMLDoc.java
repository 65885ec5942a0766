/*
 * Holds a parsed XML document together with the path it came from, so it can be queried with match
 * and written back to that same path through a transaction.
 */
package de.brilaro.cewe.resources.internal;

import de.brilaro.core.xml.dom.XML;
import de.brilaro.core.xml.dom.XMLDocument;
import de.brilaro.core.xml.dom.XMLElement;

import java.io.IOException;
import java.util.List;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

public class XMLDoc {
    private final XMLDocument mDoc;
    private final Path mPath;

    private XMLDoc(XMLDocument doc, Path tree) {
        mDoc = doc;
        mPath = tree;
    }

    public static XMLDoc parse(DataSourceTransaction tx, Path p) {
        Result<XMLDocument, DSErr> r = DS.read(tx, p, in -> {
            try {
                return Result.ok(XML.load(in));
            } catch (Exception e) {
                // Parse failures are wrapped in IOException; any error result is logged, and parse
                // then returns null.
                throw new IOException(e);
            }
        });
        r.logErr();
        if (r.isOk()) {
            return new XMLDoc(r.get(), p);
        }
        return null;
    }

    public static XMLDoc parse(DataSourceTransaction tx) {
        // Tries project.ppm, then prints.xml, and parses the first that exists; a failed exists
        // check moves on to the next, and null is returned if neither qualifies.
        for (Path p : new Path[]{Path.create("project.ppm"), Path.create("prints.xml")}) {
            Result<Boolean, DSErr> r = DS.exists(tx, p);
            if (r.isOk() && r.get()) {
                return parse(tx, p);
            }
        }

        return null;
    }

    /**
     * Overwrites the source path with the current document.
     */
    public Result<None, DSErr> save(DataSourceTransaction tx) {
        return DS.write(tx, mPath, out -> {
            XML.write(mDoc, out);
            return Result.none();
        });
    }

    public XMLDocument getDocument() {
        return mDoc;
    }

    public List<XMLElement> match(String path) {
        return mDoc.match(path);
    }


}
