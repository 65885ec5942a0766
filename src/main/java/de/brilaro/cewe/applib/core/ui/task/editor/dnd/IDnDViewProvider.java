/*
 * Supplies the draggable view that represents an item during drag-and-drop.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import de.brilaro.android.core.ui.dnd.DnDAbleView;

public interface IDnDViewProvider {
    DnDAbleView getDnDView();
}
