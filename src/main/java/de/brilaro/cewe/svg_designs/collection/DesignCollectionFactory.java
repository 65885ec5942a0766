/*
 * Finds or builds the collection for a design element id. The load method reads collection.json
 * and deserializes it. The loadOrBuild method falls back to build on any load error, then writes
 * the result back so a later load finds it. The build step sorts documents into a cover and a
 * normal part, then parses each document for stylesheets and fonts, and each stylesheet file for
 * further fonts.
 */
package de.brilaro.cewe.svg_designs.collection;

import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.svg_designs.CalendarDesignFactory;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.svg_designs.collection.json.DesignCollectionDeserializer;
import de.brilaro.cewe.svg_designs.collection.json.DesignCollectionSerializer;
import de.brilaro.cewe.svg_designs.elements.DesignDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import std.ExceptionalSupplier;
import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Path;

/**
 * Loads the design collection of a calendar design from the resources, where it is kept beside
 * the design (designs/elements/&lt;design element id&gt;/collection.json), or builds it from the design.
 */
public final class DesignCollectionFactory {

    private DesignCollectionFactory() {
    }

    static Path getCollectionPath(int designElementId) {
        // For id 42, this is the file collection.json inside the design base path for "42".
        return Path.createChild(CalendarDesignFactory.getDesignBasePath(Integer.toString(designElementId)), "collection.json");
    }

    /**
     * Loads the stored collection of the design.
     */
    public static Result<DesignCollection, DSErr> load(CWResources resources, int designElementId) {
        DataSource ds = resources.getResources();
        return DS.read(ds, getCollectionPath(designElementId), in -> {
            try {
                return Result.ok(DesignCollectionDeserializer.deserialize(ds, in));
            } catch (DesignCollectionDeserializer.DeserializationException e) {
                // A deserialization failure becomes a DSErr, so loadOrBuild handles a malformed
                // file the same way as a missing one and rebuilds.
                return Result.err(DSErr.auto(e));
            }
        });
    }

    /**
     * Loads the stored collection of the design or, if there is none, builds it from the design
     * that the supplier loads and stores it.
     */
    public static Result<DesignCollection, DSErr> loadOrBuild(CWResources resources, int designElementId, ExceptionalSupplier<? extends Design, ? extends Exception> designSupplier) {
        Result<DesignCollection, DSErr> loaded = load(resources, designElementId);
        // Any load error, not only a missing file, leads on to a rebuild.
        if (loaded.isOk()) {
            return loaded;
        }
        DesignCollection collection;
        try {
            collection = build(designSupplier.supply());
        } catch (Exception e) {
            // Exceptions from the supplier and from parsing inside build are both returned as a
            // DSErr.
            return Result.err(DSErr.auto(e));
        }
        Result<None, DSErr> saved = DS.write(resources.getResources(), getCollectionPath(designElementId), os -> {
            DesignCollectionSerializer.serialize(collection, os);
            return Result.none();
        });
        // A write error is returned even though the collection was built, so callers only get a
        // collection that was also stored.
        if (saved.hasErr()) {
            return Result.castErr(saved);
        }
        return Result.ok(collection);
    }

    /**
     * Groups the documents of the design by page kind (documents whose file name contains
     * "cover" are for the cover; without such documents every document serves both kinds) and
     * gathers the stylesheets and fonts that they refer to.
     */
    static DesignCollection build(Design design) throws Exception {
        DesignCollectionPart cover = new DesignCollectionPart(DesignVariant.COVER);
        DesignCollectionPart normal = new DesignCollectionPart(DesignVariant.NORMAL);
        for (DesignDocument document : design.getDesignDocs()) {
            (isCover(document) ? cover : normal).addAlternative(document);
        }
        // The cover part is checked first. Files "cover.svg" and "jan.svg" leave neither part
        // empty. Files "jan.svg" and "feb.svg" leave cover empty, so it receives both. With no
        // documents at all, cover is chosen and both parts stay empty.
        DesignCollectionPart empty = cover.getAlternatives().isEmpty() ? cover : normal.getAlternatives().isEmpty() ? normal : null;
        for (DesignDocument document : design.getDesignDocs()) {
            if (empty != null) {
                empty.addAlternative(document);
            }
        }

        // Insertion-ordered sets drop repeats. Because Stylesheet equality uses only the file
        // name, the alternate flag and title of the first sighting of a name are the ones kept.
        Set<Stylesheet> stylesheets = new LinkedHashSet<>();
        Set<String> fonts = new LinkedHashSet<>();
        for (DesignDocument document : design.getDesignDocs()) {
            Path path = document.getFilePath();
            stylesheets.addAll(read(design, path, in -> SvgParser.get().getStylesheets(in)));
            fonts.addAll(Arrays.asList(read(design, path, in -> SvgParser.get().getPotentiallyUsedFontsOfSvg(in))));
        }
        for (Stylesheet stylesheet : stylesheets) {
            // Stylesheet file names are resolved relative to the design folder.
            Path path = Path.createChild(design.getDesignPath(), stylesheet.getFileName());
            fonts.addAll(Arrays.asList(read(design, path, in -> SvgParser.get().getPotentiallyUsedFontsOfCss(in))));
        }

        List<DesignCollectionPart> parts = new ArrayList<>();
        parts.add(cover);
        parts.add(normal);
        DesignCollectionMeta meta = new DesignCollectionMeta(design.getDesignElementId(), design.getDesignId(), design.getDesignPath());
        return new DesignCollection(meta, parts, new ArrayList<>(stylesheets), new ArrayList<>(fonts));
    }

    private static boolean isCover(DesignDocument document) {
        // The match ignores case, so "Cover_A.svg" counts as a cover.
        return document.getFilePath().getName().toLowerCase().contains("cover");
    }

    private static <T> T read(Design design, Path path, std.Function<T, java.io.InputStream> parser) throws Exception {
        // Each read goes through the data source that the design's file resolver gives for that
        // path. A read error is thrown as an exception, which aborts build.
        Result<T, DSErr> result = DS.read(design.getFileResolver().getDataSourceBehindPath(path), path, in -> Result.ok(parser.apply(in)));
        if (result.hasErr()) {
            throw result.getErr().asException();
        }
        return result.get();
    }
}
