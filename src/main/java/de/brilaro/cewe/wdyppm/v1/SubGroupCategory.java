package de.brilaro.cewe.wdyppm.v1;

/**
 * Category to indicate within which circumstances the area is allowed
 * to be rearranged and modified.
 */
public enum SubGroupCategory {
    /**
     * The areas in the subgroup are unmodifiable.
     */
    UNMODIFIABLE,
    /**
     * The areas in the subgroup are editable.
     */
    EDITABLE;

}
