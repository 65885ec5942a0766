/*
 * A single-method callback that receives a boolean for moving the storyboard to the foreground.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views.flownavigation;

public interface ListenerStoryboard {
    public void moveStoryboardToForeground(boolean show);
}
