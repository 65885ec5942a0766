/*
 * Holds the documents of a design grouped into parts by page kind, plus the stylesheets and fonts
 * found for them. Its lists are filled once by the constructor. The lookups scan them in stored
 * order and return the first match, so the order the builder adds parts and stylesheets in decides
 * which one wins.
 */
package de.brilaro.cewe.svg_designs.collection;

import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.svg_designs.elements.DesignDocument;

import java.util.ArrayList;
import java.util.List;

import std.Optional;
import std.Result;

/**
 * The documents of a calendar design grouped by the kind of page they are for, with the
 * stylesheets and fonts that they may use.
 */
public class DesignCollection {
    private final DesignCollectionMeta mMeta;
    private final List<DesignCollectionPart> mParts;
    private final List<Stylesheet> mStylesheets;
    private final List<String> mPotentiallyUsedFonts;

    public DesignCollection(DesignCollectionMeta meta, List<DesignCollectionPart> parts, List<Stylesheet> stylesheets, List<String> potentiallyUsedFonts) {
        mMeta = meta;
        // The lists are shallow copies of the arguments, but the getters hand out these copies
        // themselves, so changing a returned list changes the collection.
        mParts = new ArrayList<>(parts);
        mStylesheets = new ArrayList<>(stylesheets);
        mPotentiallyUsedFonts = new ArrayList<>(potentiallyUsedFonts);
    }

    public DesignCollectionMeta getMeta() {
        return mMeta;
    }

    public List<DesignCollectionPart> getParts() {
        return mParts;
    }

    public List<Stylesheet> getStylesheets() {
        return mStylesheets;
    }

    public List<String> getPotentiallyUsedFonts() {
        return mPotentiallyUsedFonts;
    }

    /**
     * An unmatched variant comes back as an error result rather than a thrown exception; if two
     * parts share a variant, only the first is found.
     */
    public Result<DesignCollectionPart, Exception> getPartByVariant(DesignVariant variant) {
        for (DesignCollectionPart part : mParts) {
            if (part.getVariant() == variant) {
                return Result.ok(part);
            }
        }
        return Result.err(new IllegalArgumentException("no part for " + variant));
    }

    /**
     * The first stylesheet that is no alternate one.
     */
    public Optional<Stylesheet> getDefaultStylesheet() {
        for (Stylesheet stylesheet : mStylesheets) {
            if (!stylesheet.isAlternate()) {
                return Optional.some(stylesheet);
            }
        }
        return Optional.none();
    }

    /**
     * The design that the documents were loaded by.
     */
    public Optional<Design> getUnderlyingDesign() {
        // The inner loop returns on its first document, so this is the design of the first
        // document of the first non-empty part; it is none only when every part is empty.
        for (DesignCollectionPart part : mParts) {
            for (DesignDocument document : part.getAlternatives()) {
                return Optional.some(document.getDesign());
            }
        }
        return Optional.none();
    }
}
