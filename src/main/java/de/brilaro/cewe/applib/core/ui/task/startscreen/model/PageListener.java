/*
 * Lets a page request up or down navigation and read shared tile and text sizes.
 */
package de.brilaro.cewe.applib.core.ui.task.startscreen.model;

public interface PageListener {

    void goDown();

    void goUp();

    int getProductTileSize();

    int getSmallTextSize();

    int getMediumTextSize();

    int getBigTextSize();

}
