/*
 * Holds generated integer resource identifiers for four drawables, used by code to refer to them.
 */
package de.brilaro.renreria;

public final class R$drawable {
    public static final int bg_checked = 0x7f080087;
    public static final int spinner_background = 0x7f080368;
    public static final int uis_editor_tool_edit = 0x7f080426;
    public static final int uis_editor_tool_ic_pen = 0x7f08042c;
}
