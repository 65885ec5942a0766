package de.brilaro.cewe.xtci.model;

/**
 * Marker base class for CEWE-specific locations.
 */
public abstract class CEWESpecificLocation {

}
