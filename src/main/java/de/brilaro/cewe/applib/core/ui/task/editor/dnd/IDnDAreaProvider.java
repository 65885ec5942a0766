/*
 * Declares one method that returns the drag-and-drop object id source string.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

public interface IDnDAreaProvider {
    String getDnDObjIdSource();
}
