/*
 * Holds the single int resource ID of the nav_graph navigation graph.
 */
package de.brilaro.applib_giftshop;

public final class R$navigation {
    public static final int nav_graph = 2131820544;
}
