package de.brilaro.cewe.svg_designs.collection;

/**
 * The kinds of pages of a calendar design: the cover and the normal (month) pages.
 */
public enum DesignVariant {
    COVER,
    NORMAL
}
