/*
 * Holds generated integer resource identifiers for three strings used by code.
 */
package de.brilaro.renreria;

public final class R$string {
    public static final int pb_button_effects_change_color = 0x7f1407be;
    public static final int tool_brush = 0x7f140c90;
    public static final int tool_pen = 0x7f140c92;
}
