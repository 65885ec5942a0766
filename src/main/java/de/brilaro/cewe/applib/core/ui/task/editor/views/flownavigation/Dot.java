/*
 * Holds the mutable state of one dot: a float position, a size, a rotation angle as double, three
 * flags and a group state, each read and written through plain accessors. The constructor resets
 * through clear(), so a new dot and a cleared one start from the same values. copy() overwrites
 * every field from another dot, so one instance can take over another's values without a new
 * allocation.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views.flownavigation;

import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;

/**
 * One page dot of the storyboard navigation: its position (-1 while not placed yet), size,
 * rotation, the state of its page group and how it is drawn.
 */
class Dot
{
    /**
     * -1 in both coordinates is the not-placed marker that clear() sets, so it stays distinct from
     * a dot placed at 0.
     */
    private float   mXPosition;
    private float   mYPosition;
    private float   mSize;
    private double  mAngle;
    private boolean mSelected;
    private boolean mVisible;
    private boolean mDrawBitmap;

    /**
     * null after clear(); getGroupState() may therefore return null for a dot that has not been
     * set up.
     */
    private UIS_Editor.IProjectNavigation.GroupState mGroupState;

    Dot()
    {
        // Running clear() here keeps the defaults in one place, so a fresh dot equals a cleared
        // one.
        clear();
    }

    /**
     * Back to a dot that is not placed yet.
     */
    void clear()
    {
        mXPosition = -1;
        mYPosition = -1;
        mSize = 0f;
        mAngle = 0.0;
        // A cleared dot is neither selected, visible nor drawn as a bitmap until a setter turns
        // these on.
        mSelected = false;
        mVisible = false;
        mDrawBitmap = false;
        mGroupState = null;
    }

    /**
     * Takes over every value of the other dot.
     */
    void copy(Dot other)
    {
        mXPosition = other.mXPosition;
        mYPosition = other.mYPosition;
        mSize = other.mSize;
        mAngle = other.mAngle;
        mSelected = other.mSelected;
        mVisible = other.mVisible;
        mDrawBitmap = other.mDrawBitmap;
        // Only the reference is taken, so both dots then point to the same group state object.
        mGroupState = other.mGroupState;
    }

    float getxPosition()
    {
        return mXPosition;
    }

    void setxPosition(float xPosition)
    {
        mXPosition = xPosition;
    }

    float getyPosition()
    {
        return mYPosition;
    }

    void setyPosition(float yPosition)
    {
        mYPosition = yPosition;
    }

    float getSize()
    {
        return mSize;
    }

    void setSize(float size)
    {
        mSize = size;
    }

    double getAngle()
    {
        return mAngle;
    }

    void setAngle(double angle)
    {
        mAngle = angle;
    }

    boolean isSelected()
    {
        return mSelected;
    }

    void setSelected(boolean selected)
    {
        mSelected = selected;
    }

    boolean isVisible()
    {
        return mVisible;
    }

    void setVisible(boolean visible)
    {
        mVisible = visible;
    }

    boolean isDrawBitmap()
    {
        return mDrawBitmap;
    }

    void setDrawBitmap(boolean drawBitmap)
    {
        mDrawBitmap = drawBitmap;
    }

    UIS_Editor.IProjectNavigation.GroupState getGroupState()
    {
        return mGroupState;
    }

    void setGroupState(UIS_Editor.IProjectNavigation.GroupState groupState)
    {
        mGroupState = groupState;
    }
}
