/*
 * Shows a selection tile for the wall art material in a SelectionStateWallArt and can open a
 * product info dialog for it. initContent returns an empty ViewTileArticle at once. One forked
 * task fills in the image, texts and info action, and a second fills in the price. The info action
 * builds a new ViewProductInfo_WallArtMaterial each time it is used.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart;

import android.view.View;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.core.concurrent.Forked;

public class ViewTile_WallArtMaterial extends AbsViewSelStateTile<SelectionStateWallArt>
{
    public ViewTile_WallArtMaterial(ViewContext viewContext, SelectionStateWallArt state, ViewSelStateChoicePage.ListenerSwitchToNextState switchListener)
    {
        super(viewContext, state, switchListener);
    }

    @Override
    public View initContent()
    {
        final WallArtMaterial wallArtMaterial = getState().getMaterial();
        final ViewTileArticle tile = new ViewTileArticle(getContext());
        Forked.fork(() -> {
            tile.setImage(wallArtMaterial.getImageRes());
            tile.setTitle(wallArtMaterial.getTitle());
            tile.setSubtitle(wallArtMaterial.getSubtitle());
            tile.setInfoAction(() -> showProductInfo());
        });
        // The price runs in its own task because getPrice may compute it on its first call, and
        // the texts need not wait for that.
        Forked.fork(() -> tile.setPrice(wallArtMaterial.getPrice()));

        return tile;
    }

    private void showProductInfo()
    {
        Forked.fork(() -> {
            ViewProductInfo_WallArtMaterial viewProductInfo_wallArtMaterial = new ViewProductInfo_WallArtMaterial(getContext());
            try
            {
                // Reads the material from the state again at tap time, not the one captured in
                // initContent. If this is interrupted, the exception is ignored and no dialog
                // appears.
                viewProductInfo_wallArtMaterial.setMaterial(getViewContext(), getState().getMaterial());
                viewProductInfo_wallArtMaterial.showAsDialog();
            } catch (InterruptedException e)
            {
                // dont care
            }
        });

    }


}
