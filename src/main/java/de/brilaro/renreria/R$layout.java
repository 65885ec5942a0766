/*
 * Holds generated integer resource identifiers for three layouts that code can inflate.
 */
package de.brilaro.renreria;

public final class R$layout {
    public static final int drawing_pensettings_layout = 0x7f0e0075;
    public static final int drawing_tool_width_picker = 0x7f0e0076;
    public static final int drawing_toolbar_layout = 0x7f0e0077;
}
