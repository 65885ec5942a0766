package de.brilaro.cewe.svg_designs.collection;

import de.brilaro.cewe.svg_designs.elements.DesignDocument;

import java.util.ArrayList;
import java.util.List;

import std.Optional;

/**
 * The documents of a design that may be used for one kind of page; the first is the default.
 */
public class DesignCollectionPart {
    private final DesignVariant mVariant;
    private final List<DesignDocument> mAlternatives = new ArrayList<>();

    public DesignCollectionPart(DesignVariant variant) {
        mVariant = variant;
    }

    public DesignVariant getVariant() {
        return mVariant;
    }

    public void addAlternative(DesignDocument document) {
        mAlternatives.add(document);
    }

    public List<DesignDocument> getAlternatives() {
        return mAlternatives;
    }

    public Optional<DesignDocument> getDefault() {
        return mAlternatives.isEmpty() ? Optional.none() : Optional.some(mAlternatives.get(0));
    }
}
