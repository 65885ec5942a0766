package de.brilaro.cewe.applib.core.ui.views;

/**
 * Implemented by screens that change their action bar in action mode.
 */
public interface IActionBarConfigurable {
    /**
     * Is called when the action mode is entered
     */
    void enterActionMode();

    /**
     * Is called when the action mode is left
     */
    void exitActionMode();
}
