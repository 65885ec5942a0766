/*
 * Holds one generated integer resource identifier for a dimension value.
 */
package de.brilaro.renreria;

public final class R$dimen {
    public static final int abc_action_bar_default_height_material = 0x7f070002;
}
