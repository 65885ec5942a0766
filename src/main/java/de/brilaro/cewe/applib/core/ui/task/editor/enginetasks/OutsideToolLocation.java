package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks;

public enum OutsideToolLocation
{
    LEFT, TOP, RIGHT, BOTTOM,
    /**
     * The first four constants must keep their clockwise order LEFT, TOP, RIGHT, BOTTOM, because
     * rotate and convertToOutside index values() by ordinal.
     */
    RIGHT_INSIDE, BOTTOM_INSIDE;

    /**
     * Rotate the location by the given degrees. Inside locations are treated as their outside twin.
     *
     * @param degree
     * @return
     */
    public OutsideToolLocation rotate(float degree)
    {
        OutsideToolLocation l = this;
        if (l == RIGHT_INSIDE)
        {
            l = RIGHT;
        }
        else if (l == BOTTOM_INSIDE)
        {
            l = BOTTOM;
        }

        // Java's % keeps the sign of the operand, so negative angles are lifted into the range 0
        // to 360 afterwards. For example -90 becomes 270.
        degree = degree % 360f;
        while (degree < 0)
        {
            degree += 360;
        }

        // Each 90 degrees moves one step clockwise, with the boundaries at 45, 135, 225 and 315.
        // For example TOP rotated by 100 gives RIGHT.
        int ordinalOffset = l.ordinal();
        if (degree <= 45f || degree > 315f)
        {
            // do nothing
        }
        else if (degree <= 135f)
        {
            ordinalOffset++;
        }
        else if (degree <= 225f)
        {
            ordinalOffset += 2;
        }
        else if (degree <= 315f)
        {
            ordinalOffset += 3;
        }

        ordinalOffset = ordinalOffset % 4;

        return OutsideToolLocation.values()[ordinalOffset];
    }

    /**
     * Normalize to pure outside locations, that is: convert the inside locations back to the outside twin: Take RIGHT_INSIDE and return RIGHT
     *
     * @return
     */
    public OutsideToolLocation convertToOutside()
    {
        if (ordinal() >= 4)
        {
            // Maps 4 to 2 (RIGHT) and 5 to 3 (BOTTOM). This depends on the inside constants
            // following the outside ones in the same order.
            return OutsideToolLocation.values()[2 + (ordinal() % 4)];
        }
        else
        {
            return OutsideToolLocation.values()[ordinal()];
        }
    }
}
