/*
 * An empty marker type handed to drag-and-drop touch mode and to filtered setContent.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks;

public interface ISelectionFilter
	{
	}
