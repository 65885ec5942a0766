/*
 * Contract for views that can switch between filling their parent and wrapping content.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.effects;

public interface AbleToMatchParent
{
    void setMatchParent();

    void setWrapContent();
}
