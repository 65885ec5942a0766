package de.brilaro.cewe.applib.core.ui.views;

/**
 * Implemented by screens that handle the back button themselves.
 */
public interface IBackButtonDispatchable {

    /**
     * Returns whether the back click was handled.
     */
    boolean dispatchBackButtonClick();

    /**
     * Returns a runnable which should perform the same action as the hierarchy up button.
     */
    Runnable getHierarchyUpAction();
}
