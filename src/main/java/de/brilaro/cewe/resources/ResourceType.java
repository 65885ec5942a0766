/*
 * Lists four resource kinds, each with an ordinal set by its order.
 */
package de.brilaro.cewe.resources;

public enum ResourceType{
    ProductionBackground,
    Layout,
    Design,
    Clipart
}
