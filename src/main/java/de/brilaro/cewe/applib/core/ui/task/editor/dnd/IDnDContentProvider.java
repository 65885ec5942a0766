/*
 * Supplies the content object that a drag-and-drop operation carries.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

public interface IDnDContentProvider {
    Object getDnDContent();
}
