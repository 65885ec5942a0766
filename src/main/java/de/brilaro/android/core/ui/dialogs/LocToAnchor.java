package de.brilaro.android.core.ui.dialogs;

/**
 * Location of a dialog relative to an anchor
 */

public enum LocToAnchor
{
    /**
     * Which side of the anchor view the dialog is placed on.
     */
    BELOW_ANCHOR, ABOVE_ANCHOR, RIGHT_OF_ANCHOR, LEFT_OF_ANCHOR
}
