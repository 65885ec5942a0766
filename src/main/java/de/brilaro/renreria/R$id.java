/*
 * Holds generated integer identifiers that code uses to find views inside inflated layouts. Each
 * constant here is distinct, and the values only have meaning together with the matching compiled
 * resources.
 */
package de.brilaro.renreria;

public final class R$id {
    public static final int drawing_tool_color = 0x7f0b0197;
    public static final int drawing_tool_delete = 0x7f0b0198;
    public static final int drawing_tool_redo = 0x7f0b0199;
    public static final int drawing_tool_undo = 0x7f0b019a;
    public static final int drawing_tool_width = 0x7f0b019b;
    public static final int drawing_tools_spinner = 0x7f0b019c;
    public static final int pen_alpha = 0x7f0b0392;
    public static final int pen_color = 0x7f0b0393;
    public static final int pen_width = 0x7f0b0394;
    public static final int sample_point = 0x7f0b042b;
    public static final int width_edit = 0x7f0b0595;
    public static final int width_seeker = 0x7f0b0596;
}
