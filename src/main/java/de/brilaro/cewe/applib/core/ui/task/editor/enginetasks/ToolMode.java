/*
 * Describes what an edit gesture is doing to the selected area or the view, as a TMType plus an
 * optional id. Most modes are shared constants built once. ANY_AREA_INFO instead builds a new
 * instance on every call and is the only mode that fills the id. Equality looks only at the type,
 * so ANY_AREA_INFO instances with different ids are equal to each other. isAreaScale hands off to
 * the enum's switch so that instances and raw TMType values follow one rule.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks;

import std.Optional;

/**
 * The mode of the currently edited element
 */
public class ToolMode
{
    public enum TMType
    {
        NONE,

        SEL_AREA_ROTATE,

        SEL_AREA_MOVE,

        SEL_AREA_SCALE_TOPLEFT,

        SEL_AREA_SCALE_TOP,

        SEL_AREA_SCALE_TOPRIGHT,

        SEL_AREA_SCALE_LEFT,

        SEL_AREA_SCALE_RIGHT,

        SEL_AREA_SCALE_BOTTOMLEFT,

        SEL_AREA_SCALE_BOTTOM,

        SEL_AREA_SCALE_BOTTOMRIGHT,

        SEL_AREA_INNER_MATRIX,

        SEL_AREA_CUSTOM,

        SEL_AREA_SWAP_CONTENT,

        /**
         * Has a friend: {@link ToolMode#ANY_AREA_INFO(String)}
         */
        ANY_AREA_INFO,

        VIEW_CUSTOM,

        VIEW_VIEW,

        UNDECIDED;

        /**
         * The scale modes and the inner matrix mode count as area scaling.
         */
        public static boolean isAreaScale(TMType t)
        {
            // A null t throws NullPointerException when the switch reads it.
            switch (t)
            {
                // The eight edge and corner scale modes count as scaling, and so does the inner
                // matrix mode.
                case SEL_AREA_SCALE_TOPLEFT:
                case SEL_AREA_SCALE_TOP:
                case SEL_AREA_SCALE_TOPRIGHT:
                case SEL_AREA_SCALE_LEFT:
                case SEL_AREA_SCALE_RIGHT:
                case SEL_AREA_SCALE_BOTTOMLEFT:
                case SEL_AREA_SCALE_BOTTOM:
                case SEL_AREA_SCALE_BOTTOMRIGHT:
                case SEL_AREA_INNER_MATRIX:
                    return true;

                case NONE:
                case SEL_AREA_ROTATE:
                case SEL_AREA_MOVE:
                case SEL_AREA_CUSTOM:
                case SEL_AREA_SWAP_CONTENT:
                case ANY_AREA_INFO:
                case VIEW_CUSTOM:
                case VIEW_VIEW:
                case UNDECIDED:
                // Any constant not listed above also falls through to false.
                default:
                    return false;
            }

        }
    }

    /**
     * Set at construction and never changed. It decides both equality and isAreaScale.
     */
    public final TMType type;

    /**
     * Empty for every shared constant. It holds the abstraction id only for modes made by
     * ANY_AREA_INFO(String), and because equals ignores it, callers must read it directly.
     */
    public final Optional<String> id;

    public static final ToolMode NONE = new ToolMode(TMType.NONE);

    public static final ToolMode SEL_AREA_ROTATE = new ToolMode(TMType.SEL_AREA_ROTATE);

    public static final ToolMode SEL_AREA_MOVE = new ToolMode(TMType.SEL_AREA_MOVE);

    public static final ToolMode SEL_AREA_SCALE_TOPLEFT = new ToolMode(TMType.SEL_AREA_SCALE_TOPLEFT);
    public static final ToolMode SEL_AREA_SCALE_TOP = new ToolMode(TMType.SEL_AREA_SCALE_TOP);
    public static final ToolMode SEL_AREA_SCALE_TOPRIGHT = new ToolMode(TMType.SEL_AREA_SCALE_TOPRIGHT);
    public static final ToolMode SEL_AREA_SCALE_LEFT = new ToolMode(TMType.SEL_AREA_SCALE_LEFT);
    public static final ToolMode SEL_AREA_SCALE_RIGHT = new ToolMode(TMType.SEL_AREA_SCALE_RIGHT);
    public static final ToolMode SEL_AREA_SCALE_BOTTOMLEFT = new ToolMode(TMType.SEL_AREA_SCALE_BOTTOMLEFT);
    public static final ToolMode SEL_AREA_SCALE_BOTTOM = new ToolMode(TMType.SEL_AREA_SCALE_BOTTOM);
    public static final ToolMode SEL_AREA_SCALE_BOTTOMRIGHT = new ToolMode(TMType.SEL_AREA_SCALE_BOTTOMRIGHT);

    public static final ToolMode SEL_AREA_INNER_MATRIX = new ToolMode(TMType.SEL_AREA_INNER_MATRIX);

    public static final ToolMode SEL_AREA_CUSTOM = new ToolMode(TMType.SEL_AREA_CUSTOM);

    public static final ToolMode SEL_AREA_SWAP_CONTENT = new ToolMode(TMType.SEL_AREA_SWAP_CONTENT);

    /**
     * Creates an {@link TMType#ANY_AREA_INFO} mode carrying the given id
     */
    public static ToolMode ANY_AREA_INFO(String abstractionId)
    {
        // Each call allocates a new instance, so compare with equals rather than ==. Two results
        // made with different ids still compare equal.
        return new ToolMode(TMType.ANY_AREA_INFO, abstractionId);
    }

    public static final ToolMode VIEW_CUSTOM = new ToolMode(TMType.VIEW_CUSTOM);

    public static final ToolMode VIEW_VIEW = new ToolMode(TMType.VIEW_VIEW);

    public static final ToolMode UNDECIDED = new ToolMode(TMType.UNDECIDED);

    /**
     * Both constructors are private, so instances come only from the constants and the
     * ANY_AREA_INFO factory.
     */
    private ToolMode(TMType type)
    {
        this.type = type;
        this.id = Optional.none();
    }

    private ToolMode(TMType type, String id)
    {
        this.type = type;
        this.id = Optional.some(id);
    }

    // only the type is compared, the id is ignored
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof ToolMode))
        {
            return false;
        }
        // Compares enum constants by identity. For example, SEL_AREA_MOVE.equals(SEL_AREA_ROTATE)
        // is false because the types differ.
        return this.type == ((ToolMode) o).type;
    }

    public boolean isAreaScale()
    {
        return TMType.isAreaScale(type);
    }
}
