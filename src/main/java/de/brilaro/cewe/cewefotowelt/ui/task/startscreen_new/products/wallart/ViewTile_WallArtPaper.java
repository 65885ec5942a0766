/*
 * Shows a selection tile for the wall art paper in a SelectionStateWallArt. It returns the
 * ViewTileArticle at once, fills image and title in one forked task and fills the cached price in
 * another.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart;

import android.view.View;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.core.concurrent.Forked;

public class ViewTile_WallArtPaper extends AbsViewSelStateTile<SelectionStateWallArt>
{
    public ViewTile_WallArtPaper(ViewContext viewContext, SelectionStateWallArt state, ViewSelStateChoicePage.ListenerSwitchToNextState switchListener)
    {
        super(viewContext, state, switchListener);
    }

    @Override
    public View initContent()
    {
        WallArtPaper wallArtPaper = getState().getPaper();
        ViewTileArticle tile = new ViewTileArticle(getContext());
        Forked.fork(() -> {
            tile.setImage(wallArtPaper.getImageRes());
            tile.setTitle(wallArtPaper.getTitle());
            // Papers have no subtitle resource, so the subtitle is set to an empty string, and
            // unlike the material tile there is no info action.
            tile.setSubtitle("");
        });

        Forked.fork(() -> tile.setPrice(wallArtPaper.getPrice()));
        return tile;
    }


}
