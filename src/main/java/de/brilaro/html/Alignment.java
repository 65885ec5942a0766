/*
 * Holds an alignment mode for the HTML layouter and converts it to and from lowercase keyword
 * strings. parse maps a keyword to a mode, and toString maps the mode back to the same keyword, so
 * the ten known keywords round-trip.
 */
package de.brilaro.html;

public class Alignment
{
    /**
     * Defaults to TOP_LEFT until parse or setMode changes it.
     */
    private BlockElement.InlineElementLayouter.Mode mMode = BlockElement.InlineElementLayouter.Mode.TOP_LEFT;

    public void parse(String value)
    {
        // Null or shorter than 3 characters leaves the mode unchanged, as does any keyword that
        // matches none of the cases below. Matching ignores case, so "Center" becomes CENTER,
        // while "xy" or "middle" keeps the previous mode.
        if (value != null && value.length() >= 3)
        {
            value = value.toLowerCase();
            if (value.equals("left"))
            {
                mMode = de.brilaro.html.BlockElement.InlineElementLayouter.Mode.LEFT;
            }
            else if (value.equals("right"))
            {
                mMode = BlockElement.InlineElementLayouter.Mode.RIGHT;
            }
            else if (value.equals("center"))
            {
                mMode = BlockElement.InlineElementLayouter.Mode.CENTER;
            }
            else if (value.equals("justify"))
            {
                mMode = BlockElement.InlineElementLayouter.Mode.JUSTIFY;
            }
            else if (value.equals("top"))
            {
                mMode = BlockElement.InlineElementLayouter.Mode.TOP;
            }
            else if (value.equals("top_left"))
            {
                mMode = BlockElement.InlineElementLayouter.Mode.TOP_LEFT;
            }
            else if (value.equals("top_right"))
            {
                mMode = BlockElement.InlineElementLayouter.Mode.TOP_RIGHT;
            }
            else if (value.equals("bottom"))
            {
                mMode = BlockElement.InlineElementLayouter.Mode.BOTTOM;
            }
            else if (value.equals("bottom_left"))
            {
                mMode = BlockElement.InlineElementLayouter.Mode.BOTTOM_LEFT;
            }
            else if (value.equals("bottom_right"))
            {
                mMode = BlockElement.InlineElementLayouter.Mode.BOTTOM_RIGHT;
            }
        }
    }

    public BlockElement.InlineElementLayouter.Mode getMode()
    {
        return mMode;
    }

    public void setMode(BlockElement.InlineElementLayouter.Mode mode)
    {
        mMode = mode;
    }

    @Override
    public String toString()
    {
        switch (mMode)
        {
            case LEFT:
                return "left";
            case RIGHT:
                return "right";
            case CENTER:
                return "center";
            case JUSTIFY:
                return "justify";
            case TOP:
                return "top";
            case TOP_LEFT:
                return "top_left";
            case TOP_RIGHT:
                return "top_right";
            case BOTTOM:
                return "bottom";
            case BOTTOM_LEFT:
                return "bottom_left";
            case BOTTOM_RIGHT:
                return "bottom_right";
        }
        // Reached only for a mode that has no case above.
        return super.toString();
    }
}
