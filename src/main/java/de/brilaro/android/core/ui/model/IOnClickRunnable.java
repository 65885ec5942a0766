package de.brilaro.android.core.ui.model;

/**
 * Implemented by items that perform their own action when clicked.
 */
public interface IOnClickRunnable {

    /**
     * Executes the runnable when the item shall be executed.
     */
    void runOnClick();

}
