package de.brilaro.cewe.ppm.migration.common;

import de.brilaro.cewe.applib.core.ui.task.workspace.UtilProjectDump;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.internal.XMLDoc;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.xml.dom.XML;
import de.brilaro.core.xml.dom.XMLDocument;
import de.brilaro.core.xml.dom.XMLElement;
import de.brilaro.projectmanager.ProjectProcessor;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

import std.Function;
import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Id;

/**
 * Rewrites the old virtual file system uris (vfs://host/path) of the area data into the json form of data source ids.
 * The ids of the project's own files (a "data" source, also another project's, e.g. of the project that a copy or an
 * imported archive was made from) then name the data source of the project it runs upon, as do the hrefs of its
 * copied svgs.
 */
public class Migrate_RewriteVirtualFileSystemToDataSource implements ProjectProcessor<None> {
    /**
     * The attributes of an area's data element which hold an id.
     */
    static final String[] ID_ATTRIBUTES = {"file", "styleSheet", "mask", "clipartOverlay"};
    private static final String XLINK = "http://www.w3.org/1999/xlink";
    /**
     * The name of a project's own data source is this and the project's id.
     */
    private static final String PROJECT_DATA = "data";

    public Migrate_RewriteVirtualFileSystemToDataSource(CWProject<?> project) {
    }

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction tx) {
        Id doc = UtilProjectDump.docId(tx);
        if (doc == null) {
            return Result.none();
        }
        Function<Id, Id> toOwn = id -> id.getDataSourceId().startsWith(PROJECT_DATA) ? id.setDataSourceId(doc.getDataSourceId()) : id;
        List<Id> svgs = new ArrayList<>();
        Result<None, DSErr> res = rewriteIds(tx, id -> {
            Id own = toOwn.apply(id);
            if (!own.equals(id) && own.getLastSegment().endsWith(".svg")) {
                svgs.add(own);
            }
            return own;
        }, true);
        for (Id svg : svgs) {
            rewriteHrefs(tx, svg, toOwn, false);
        }
        return res;
    }

    /**
     * Applies the mapping to every id held by the data elements of the document (vfs uris are read as ids too). The
     * document is saved only if an id changed, or a vfs uri was written as an id when vfsToId is set.
     */
    static Result<None, DSErr> rewriteIds(DataSourceTransaction tx, Function<Id, Id> mapping, boolean vfsToId) {
        try {
            XMLDoc doc = XMLDoc.parse(tx);
            if (doc == null) {
                return Result.none();
            }
            boolean changed = false;
            for (XMLElement data : doc.match("//data")) {
                for (String name : ID_ATTRIBUTES) {
                    String value = data.getAttribute(name);
                    String rewritten = rewrite(value, mapping, vfsToId);
                    if (rewritten != null) {
                        data.setAttribute(name, rewritten);
                        changed = true;
                    }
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
     * @return the json form of the mapped id, or null if the value is no id or stays as it is (with vfsToId a vfs uri
     * never stays)
     */
    static String rewrite(String value, Function<Id, Id> mapping, boolean vfsToId) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        Optional<Id> id = Id.parse(value);
        if (id.isEmpty()) {
            return null;
        }
        Id mapped = mapping.apply(id.get());
        if (mapped.equals(id.get()) && !(vfsToId && value.startsWith("vfs://"))) {
            return null;
        }
        return mapped.toJson();
    }

    /**
     * A file copied into the project (e.g. an svg) may refer to its images by vfs uris: these hrefs are rewritten
     * into ids of the data source the file has been copied from. Files which are no xml are left alone.
     */
    public static void substituteHref(DataSourceTransaction tx, Id file, String dataSourceId) {
        rewriteHrefs(tx, file, old -> Id.create(dataSourceId, old.toPath()), true);
    }

    /**
     * Applies the mapping to the hrefs of the images of the file (only to vfs uris if vfsOnly is set) and saves the
     * file if one changed. Files which are no xml are left alone.
     */
    static void rewriteHrefs(DataSourceTransaction tx, Id file, Function<Id, Id> mapping, boolean vfsOnly) {
        Result<XMLDocument, DSErr> read = DS.read(tx, file.toPath(), in -> {
            try {
                return Result.ok(XML.load(in));
            } catch (Exception e) {
                return Result.err(DSErr.auto(e));
            }
        });
        if (read.hasErr()) {
            return;
        }
        XMLDocument doc = read.get();
        NodeList images = doc.getDocumentElement().getDelegate().getElementsByTagName("image");
        boolean changed = false;
        for (int i = 0; i < images.getLength(); i++) {
            Element image = (Element) images.item(i);
            boolean namespaced = image.hasAttributeNS(XLINK, "href");
            String href = namespaced ? image.getAttributeNS(XLINK, "href") : image.getAttribute("href");
            if (vfsOnly && !href.startsWith("vfs://")) {
                continue;
            }
            String id = rewrite(href, mapping, true);
            if (id == null) {
                continue;
            }
            if (namespaced) {
                image.setAttributeNS(XLINK, "xlink:href", id);
            } else {
                image.setAttribute("href", id);
            }
            changed = true;
        }
        if (changed) {
            DS.write(tx, file.toPath(), out -> {
                XML.write(doc, out);
                return Result.none();
            }).logErr();
        }
    }

    @Override
    public JSONObject describe() {
        return new JSONObject();
    }
}
