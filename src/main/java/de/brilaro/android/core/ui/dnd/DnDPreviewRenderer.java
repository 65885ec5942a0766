/*
 * Declares an interface with no members, so it adds no behavior.
 */
package de.brilaro.android.core.ui.dnd;

public interface DnDPreviewRenderer
{

}
