/*
 * Callback that receives a message string for the action bar.
 */
package de.brilaro.cewe.applib.core.ui.views;

public interface IActionBarCallback {

    void setActionBar(String msg);

}
